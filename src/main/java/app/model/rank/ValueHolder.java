/*
 * Wraps any single object given at construction as a model.
 */
package app.model.rank;

public class ValueHolder extends BaseModel {
    public Object value;

    public ValueHolder(Object obj) {
        value = obj;
    }
}
