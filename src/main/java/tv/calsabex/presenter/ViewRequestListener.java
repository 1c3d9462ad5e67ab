package tv.calsabex.presenter;

import android.os.Bundle;

import tv.calsabex.models.RequestTypes;

/**
 * Interface to send request from view to model
 */
public interface ViewRequestListener {
    /**
     * Sends a typed request and its arguments from the view to the model.
     */
    void setViewRequest(RequestTypes requestTypes, Bundle data);
}
