/*
 * Parses a playback URL response into a main "url" and an "ad_url", each defaulting to "" when it
 * is missing or null. It then stores both in urls with the main URL at index 0 and the ad URL at
 * index 1.
 */
package tv.calsabex.models;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectVodUrl implements Serializable {
    /**
     * Transient, so serialization skips it, and a deserialized copy has a null context.
     */
    private transient Context context;
    public String url ="";
    public String adUrl="";
    public ArrayList<String> urls = new ArrayList<>();

    public ObjectVodUrl(Context context, JSONObject jsonObject) {
        this.context = context;
        try {
            if (jsonObject.has("url") && (jsonObject.isNull("url")==false)) this.url = jsonObject.getString("url");
            if (jsonObject.has("ad_url") && (jsonObject.isNull("ad_url")==false)) this.adUrl = jsonObject.getString("ad_url");
            // Both entries are added even when they are empty, so after a successful parse urls
            // always has two elements.
            this.urls.add(this.url);
            this.urls.add(this.adUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
