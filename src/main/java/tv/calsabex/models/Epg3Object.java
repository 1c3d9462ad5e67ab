/*
 * Gson root of an EPG response: a server time plus the epg3 list of per-channel entries, which
 * Epg3MainObject reads through getEpg3.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class Epg3Object {

    @SerializedName("servertime")
    @Expose
    private Integer servertime;
    @SerializedName("epg3")
    @Expose
    private List<Epg3> epg3 = null;

    public List<Epg3> getEpg3() {
        return epg3;
    }

    public void setEpg3(List<Epg3> epg3) {
        this.epg3 = epg3;
    }

}
