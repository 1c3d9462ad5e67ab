/*
 * Carries a server reply whose "genres" array Gson turns into VodGenresItemBean entries, next to
 * the base response fields.
 */
package tv.calsabex.api.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tv.calsabex.beans.VodGenresItemBean;
import tv.calsabex.repositories.BaseServerResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class VodGenresResult extends BaseServerResponse {

    /**
     * Null if the reply has no "genres" key.
     */
    @SerializedName("genres")
    private List<VodGenresItemBean> genres;

}
