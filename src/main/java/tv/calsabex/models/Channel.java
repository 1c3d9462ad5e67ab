/*
 * Holder that Gson fills from one channel object of the channel list; each getter returns its
 * field as parsed, with no conversion or default. Any key absent from the JSON leaves its field
 * null.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one channel of the channel list with the programme now on air. The flags are
 * kept as the server sends them ("1" or 1 for yes).
 */
class Channel {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("is_video")
    @Expose
    private String isVideo;
    @SerializedName("have_archive")
    @Expose
    private String haveArchive;
    /**
     * Unlike the String flags this one is an Integer, so it is null when the key is absent.
     */
    @SerializedName("protected")
    @Expose
    private Integer _protected;
    @SerializedName("big_icon")
    @Expose
    private String bigIcon;
    @SerializedName("epg_progname")
    @Expose
    private String epgProgname;
    /**
     * Start and end are kept as text, so readers must parse them themselves.
     */
    @SerializedName("epg_start")
    @Expose
    private String epgStart;
    @SerializedName("epg_end")
    @Expose
    private String epgEnd;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public String getHaveArchive() {
        return haveArchive;
    }

    public Integer getProtected() {
        return _protected;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public String getEpgProgname() {
        return epgProgname;
    }

    public String getEpgStart() {
        return epgStart;
    }

    public String getEpgEnd() {
        return epgEnd;
    }
}
