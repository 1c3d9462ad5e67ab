package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Entity which contain current timezone calsabex user
 */
@Data
public class Timezone implements Serializable {
    /**
     * This is kept as a string exactly as received, with no parsing or range check.
     */
    @SerializedName("value")
    private String value;
}
