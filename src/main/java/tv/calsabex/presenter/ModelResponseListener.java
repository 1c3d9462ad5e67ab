package tv.calsabex.presenter;

import android.os.Bundle;

import org.json.JSONObject;

import tv.calsabex.models.RequestTypes;

/**
 * Interface to send data to view
 */
public interface ModelResponseListener {

    /**
     * Delivers the model's result for the given request type, together with any extra data.
     */
    void getModelResponse(RequestTypes requestTypes, JSONObject result, Bundle data);
}
