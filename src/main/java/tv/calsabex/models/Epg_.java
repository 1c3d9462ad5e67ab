package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of a channel's current EPG; ts is its start as a Unix time in seconds.
 */
class Epg_ {

    @SerializedName("ts")
    @Expose
    private String ts;
    @SerializedName("progname")
    @Expose
    private String progname;

    public String getTs() {
        return ts;
    }

    public String getProgname() {
        return progname;
    }
}
