package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Entity which contains info about delay of playback video and auto created archive content
 */
@Data
public class TimeShift implements Serializable {
    @SerializedName("value")
    private String value;
    /**
     * This list holds the allowed values, while value holds the current choice as a string.
     */
    @SerializedName("list")
    private List<Integer> list;
}
