package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one bitrate option: its value and display title.
 */
class Name {

    @SerializedName("val")
    @Expose
    private String val;
    @SerializedName("title")
    @Expose
    private String title;

    public String getVal() {
        return val;
    }

    public String getTitle() {
        return title;
    }
}
