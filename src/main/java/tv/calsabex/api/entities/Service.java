package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Entity which contains service available for calsabex user
 */
@Data
public class Service implements Serializable {
    /**
     * These are primitive ints, so a key missing from the JSON leaves the field at zero.
     */
    @SerializedName("archive")
    private int archive;
    @SerializedName("vod")
    private int vod;
}
