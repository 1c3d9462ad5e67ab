/*
 * Wraps a login response in a Login model that Gson maps once in the constructor. Each getter
 * reads through that model's account, services or settings sections on every call. If Gson leaves
 * a section null, the getters that go through it throw NullPointerException.
 */
package tv.calsabex.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ObjectLoginInfo implements Serializable {

    private GsonBuilder builder = null;
    private Gson gson = null;

    private Context context;

    public ObjectLoginInfo(Context cont, JSONObject response) {

        this.context = cont;

        builder = new GsonBuilder();
        gson = builder.create();

        String str = response.toString();

        // Gson cannot read an empty "services" array as the object that getServices expects. It is
        // rewritten to an object with archive and vod both 0, so vodEnabled and archEnabled return
        // false. Only the exact text without spaces is matched, as JSONObject.toString writes it.
        str = str.contains("\"services\":[]") ? str.replace("\"services\":[]", "\"services\":{\"archive\":0,\"vod\":0}") : str;

        login = gson.fromJson(str, Login.class);
    }

    public boolean vodEnabled() {
        // Only the value 1 counts as enabled.
        return login.getServices().getVod() == 1;
    }

    public boolean archEnabled() {
        return login.getServices().getArchive() == 1;
    }

    public List<String> getBufferSet() {
        return login.getSettings().getHttpCaching().getList();
    }

    // bitrate set
    public List<String> getBitrateSet() {
        return login.getSettings().getBitrate().getNames();
    }

    // this set is also for bitrate
    public List<String> getBitrateValList() {
        return login.getSettings().getBitrate().getList();
    }

    // server titles
    public List<String> getStreamServerTitleList() {
        return login.getSettings().getStreamServer().getTitles();
    }

    // server ips
    public List<String> getStreamServerSet() {
        return login.getSettings().getStreamServer().getValues();
    }

    // time shifts list
    public List<String> getTimeshiftSet() {
        return login.getSettings().getTimeshift().getList();
    }

    public String getSid() {
        return login.getSid();
    }

    public String getLogin() {
        return login.getAccount().getLogin();
    }

    public String getSubscriptionName() {
        return login.getAccount().getPacketName();
    }

    public Long getSubscriptionExpireDate() {
        return login.getAccount().getPacketExpire();
    }

    // get current stream server [by id]

    public String getStreamServer() {
        return login.getSettings().getStreamServer().getValue();
    }

    // get current buffer value
    public String getBuffer() {
        return login.getSettings().getHttpCaching().getValue();
    }

    // get current Bitrate value
    public String getBitrateValue() {
        return login.getSettings().getBitrate().getValue();
    }

    // get current timeshift
    public String getTimeshift() {
        return login.getSettings().getTimeshift().getValue();
    }

    // get current Bitrate name
    public String getBitrateName(String val) {
        // Finding the name for a given bitrate value is left to the bitrate settings model.
        return login.getSettings().getBitrate().getBitrateNameByValue(val);
    }

    /**
     * Public; assigned only by the constructor and read by every getter above.
     */
    public Login login;
}
