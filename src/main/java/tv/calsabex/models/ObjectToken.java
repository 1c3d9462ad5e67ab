/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package tv.calsabex.models;

public class ObjectToken {

    public ObjectToken() {

    }
}
