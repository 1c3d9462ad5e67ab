/*
 * Gson fills the id, name and channels of one group, and the getters return them as parsed.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one channel group with its channels.
 */
class Group {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Stays null when the group object has no channels key.
     */
    @SerializedName("channels")
    @Expose
    private java.util.List<Channel> channels = null;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public java.util.List<Channel> getChannels() {
        return channels;
    }
}
