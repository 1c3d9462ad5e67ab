/*
 * Callback told when authentication ends, with a network-error flag, returning a boolean.
 */
package tv.calsabex.interfaces;

public interface OnAuthCompleted {

    boolean onAuthCompleted(boolean network_error);
}
