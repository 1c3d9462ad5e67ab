/*
 * Gson maps a value string and a list of servers, each read from an object with ip and descr keys,
 * and Lombok generates the accessors.
 */
package tv.calsabex.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StreamServer implements Serializable {
    @SerializedName("value")
    private String value;
    @SerializedName("list")
    private List<StreamServerInfo> list;

    @Data
    public class StreamServerInfo implements Serializable{
        @SerializedName("ip")
        private String ip;
        @SerializedName("descr")
        private String descr;
    }
}
