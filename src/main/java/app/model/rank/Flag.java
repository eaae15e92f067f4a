/*
 * Wraps a single boolean flag set at construction.
 */
package app.model.rank;

public class Flag {
    public boolean flag = false;

    public Flag(int label, boolean flag) {
        this.flag = flag;
    }
}
