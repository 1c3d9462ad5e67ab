/*
 * Callback receiving a JSON response with its request type and bundle; it may throw JSONException.
 */
package tv.calsabex.interfaces;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.calsabex.models.RequestTypes;

public interface OnTaskCompleted {
    void onTaskCompleted(JSONObject object, RequestTypes type, Bundle bundle) throws JSONException;
}
