package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Entity which contains settings calsabex user (http caching,, stream server, bitrate, timeshift ...)
 */
@Data
public class Settings implements Serializable {
    /**
     * Every section is a nested object and stays null when its key is missing, so check for null
     * before reading deeper.
     */
    @SerializedName("timeshift")
    private TimeShift timeshift;
    @SerializedName("timezone")
    private Timezone timezone;
    @SerializedName("http_caching")
    private HttpCaching httpCaching;
    @SerializedName("stream_server")
    private StreamServer streamServer;
    @SerializedName("bitrate")
    private Bitrate bitrate;
}
