package tv.calsabex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the settings block of the login reply; a section missing from the JSON stays null.
 */
class Settings {

    @SerializedName("http_caching")
    @Expose
    private HttpCaching httpCaching;
    @SerializedName("bitrate")
    @Expose
    private Bitrate bitrate;
    @SerializedName("stream_server")
    @Expose
    private StreamServer streamServer;
    @SerializedName("timeshift")
    @Expose
    private Timeshift timeshift;

    public HttpCaching getHttpCaching() {
        return httpCaching;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }

    public StreamServer getStreamServer() {
        return streamServer;
    }

    public Timeshift getTimeshift() {
        return timeshift;
    }
}
