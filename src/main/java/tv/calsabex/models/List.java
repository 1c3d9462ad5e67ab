package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one stream server option: its address and description.
 */
class List {

    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("descr")
    @Expose
    private String descr;

    public String getIp() {
        return ip;
    }

    public String getDescr() {
        return descr;
    }
}
