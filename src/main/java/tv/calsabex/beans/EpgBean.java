/*
 * One programme-guide entry parsed by Gson: a numeric start stamp, the programme name and the
 * start time as server text.
 */
package tv.calsabex.beans;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class EpgBean {

    @SerializedName("ut_start")
    private long timestampStart;

    @SerializedName("progname")
    private String programName;

    @SerializedName("t_start")
    private String timeStart;

}
