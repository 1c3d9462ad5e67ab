package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Entity which contains info about HTTP caching stream
 */
@Data
public class HttpCaching implements Serializable {
    @SerializedName("value")
    private String value;
    /**
     * These are boxed Integers, so a missing or null list entry stays null instead of becoming
     * zero.
     */
    @SerializedName("list")
    private List<Integer> list;
}
