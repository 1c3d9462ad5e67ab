package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one channel of the epg3 reply with its programmes in start order.
 */
class Epg3 {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("epg")
    @Expose
    private java.util.List<Epg> epg = null;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public java.util.List<Epg> getEpg() {
        return epg;
    }
}
