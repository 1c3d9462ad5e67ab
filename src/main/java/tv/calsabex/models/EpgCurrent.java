package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson root holding a server time and a list of EpgCur entries. Its field initializers keep
 * servertime at 0 and epg empty when those keys are missing from the JSON.
 */
class EpgCurrent {

    @SerializedName("servertime")
    @Expose
    private int servertime;
    @SerializedName("epg")
    @Expose
    private List<EpgCur> epg = new ArrayList<EpgCur>();

    public List<EpgCur> getEpg() {
        return epg;
    }

    public void setEpg(List<EpgCur> epg) {
        this.epg = epg;
    }

    public int getServertime() {
        return servertime;
    }

    public void setServertime(int servertime) {
        this.servertime = servertime;
    }


}
