package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model pairing a channel id with its programme list. Because the field initializers run on
 * construction, cid stays 0 and epg stays empty when the JSON lacks those keys.
 */
class EpgCur {

    @SerializedName("cid")
    @Expose
    private int cid = 0;
    @SerializedName("epg")
    @Expose
    private List<Epg_> epg = new ArrayList<Epg_>();

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public List<Epg_> getEpg() {
        return epg;
    }

    public void setEpg(List<Epg_> epg) {
        this.epg = epg;
    }

}
