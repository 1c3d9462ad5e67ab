package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the channel_list reply: the channel groups in server order.
 */
class ChannelList {

    @SerializedName("groups")
    @Expose
    private java.util.List<Group> groups = null;

    public java.util.List<Group> getGroups() {
        return groups;
    }
}
