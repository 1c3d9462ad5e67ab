/*
 * Gson-mapped pair of integer flags for the "vod" and "archive" keys. Each field starts at 0, so a
 * key missing from the JSON leaves 0.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Services {

    @SerializedName("vod")
    @Expose
    private Integer vod = 0;
    @SerializedName("archive")
    @Expose
    private Integer archive = 0;

    public Integer getVod() {
        return vod;
    }

    public void setVod(Integer vod) {
        this.vod = vod;
    }

    public Integer getArchive() {
        return archive;
    }

    public void setArchive(Integer archive) {
        this.archive = archive;
    }

}
