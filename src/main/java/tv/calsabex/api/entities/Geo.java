/*
 * Gson maps the country_id, ip and region keys onto these fields, with region read as a nested
 * val/title object, and Lombok generates the accessors.
 */
package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Geo location calsabex user
 */
@Data
public class Geo implements Serializable {
    /**
     * A primitive int, so an absent country_id reads as 0.
     */
    @SerializedName("country_id")
    private int countryId;
    @SerializedName("ip")
    private String ip;
    @SerializedName("region")
    private Region region;

    @Data
    public class Region implements Serializable {
        @SerializedName("val")
        private String val;
        @SerializedName("title")
        private String title;
    }
}
