/*
 * Gson maps the value, list and names JSON keys onto these fields, and Lombok's Data generates the
 * accessors for both the outer and nested classes.
 */
package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Entity containing info about quality (bitrate) calsabex video streams
 */
@Data
public class Bitrate implements Serializable {
    @SerializedName("value")
    private String value;
    /**
     * A plain String array, unlike the List used for names.
     */
    @SerializedName("list")
    private String[] list;
    @SerializedName("names")
    private List<Names> names;

    @Data
    public class Names implements Serializable{
        @SerializedName("val")
        private String val;
        @SerializedName("title")
        private String title;
    }
}
