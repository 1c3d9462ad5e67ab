/*
 * Gson fills this server reply's "url" field, on top of the base response fields shared by all
 * replies.
 */
package tv.calsabex.api.results;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tv.calsabex.beans.ChannelUrlResultBean;
import tv.calsabex.repositories.BaseServerResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChannelUrlResult extends BaseServerResponse implements ChannelUrlResultBean {

    /**
     * Stays null when the reply has no "url" key.
     */
    @SerializedName("url")
    private String url;

}
