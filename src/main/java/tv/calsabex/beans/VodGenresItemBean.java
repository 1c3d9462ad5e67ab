package tv.calsabex.beans;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One entry of the vod_genres reply.
 */
@Data
public class VodGenresItemBean {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

}
