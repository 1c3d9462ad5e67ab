/*
 * Gson fills this reply's "url" field for a video-on-demand item, on top of the base response
 * fields.
 */
package tv.calsabex.api.results;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tv.calsabex.beans.VodUrlResultBean;
import tv.calsabex.repositories.BaseServerResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class VodUrlResult extends BaseServerResponse implements VodUrlResultBean {

    /**
     * Null if the reply lacks "url".
     */
    @SerializedName("url")
    private String url;

}
