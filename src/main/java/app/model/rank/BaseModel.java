/*
 * Empty abstract base from which subclasses inherit Serializable.
 */
package app.model.rank;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
