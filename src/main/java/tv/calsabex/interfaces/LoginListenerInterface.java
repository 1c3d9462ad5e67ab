package tv.calsabex.interfaces;

/**
 * <h1>LoginListenerInterface</h1>
 * <p>Login Listener Interface</p>
 */
public interface LoginListenerInterface {

    /**
     * Shows the message and resets the login input that produced it.
     */
    void displayErrorMessageAndClearElement(String message);
}
