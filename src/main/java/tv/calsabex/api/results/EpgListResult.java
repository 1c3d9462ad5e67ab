/*
 * Carries a server reply whose "epg" array Gson turns into a list of EpgBean entries, beside the
 * base response fields.
 */
package tv.calsabex.api.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tv.calsabex.beans.EpgBean;
import tv.calsabex.repositories.BaseServerResponse;

@Data
@EqualsAndHashCode(callSuper = true)
public class EpgListResult extends BaseServerResponse {

    /**
     * Null when the reply has no "epg" key, since Gson leaves unmatched fields at their default.
     */
    @SerializedName("epg")
    private List<EpgBean> epgBeanList;

}
