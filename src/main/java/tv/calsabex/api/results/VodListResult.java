package tv.calsabex.api.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.repositories.BaseServerResponse;

/**
 * One page of the VOD list; rows stays null when the JSON has no "rows" key.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VodListResult extends BaseServerResponse {

    @SerializedName("rows")
    private List<VodItemBean> rows;

}
