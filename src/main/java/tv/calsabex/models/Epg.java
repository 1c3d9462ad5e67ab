/*
 * Gson model for one programme: utStart holds its start as a number, progname its title, and
 * tStart a start string marked deprecated. The accessors read and write the fields without
 * conversion.
 */
package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class Epg {

    /**
     * Boxed Integer, so a missing ut_start key leaves it null rather than zero.
     */
    @SerializedName("ut_start")
    @Expose
    private Integer utStart;
    @SerializedName("progname")
    @Expose
    private String progname;
    @SerializedName("t_start")
    @Expose
    private String tStart;

    public Integer getUtStart() {
        return utStart;
    }

    public void setUtStart(Integer utStart) {
        this.utStart = utStart;
    }

    public String getProgname() {
        return progname;
    }

    public void setProgname(String progname) {
        this.progname = progname;
    }

    @Deprecated
    public String getTStart() {
        return tStart;
    }


    @Deprecated
    public void setTStart(String tStart) {
        this.tStart = tStart;
    }

}
