/*
 * Retrofit interface for the JSON API under /api/json, covering several endpoints that
 * URLGenerator also builds by hand. Every path starts with a slash, so Retrofit resolves it
 * against the host of the configured base URL and drops any path the base URL carries. Except for
 * login, each call sends the session id as MWARE_SSID. Retrofit omits null String query arguments,
 * while int arguments are always sent.
 */
package tv.calsabex.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.calsabex.api.results.ChannelUrlResult;
import tv.calsabex.api.results.EpgListResult;
import tv.calsabex.api.results.LoginInfoResult;
import tv.calsabex.api.results.VodGenresResult;
import tv.calsabex.api.results.VodListResult;
import tv.calsabex.api.results.VodUrlResult;
import tv.calsabex.repositories.BaseServerResponse;

public interface OnlineCalsaBexTVApi {


    /**
     * This POST sends its credentials as query parameters rather than a form body, just as the
     * login URL in URLGenerator does.
     */
    @POST("/api/json/login")
    Call<LoginInfoResult> loginAllSettings(
            @Query("login") String login,
            @Query("pass") String pass,
            @Query("device") String device,
            @Query("settings") String settings);

    @GET("/api/json/epg")
    Call<EpgListResult> getEpgList(@Query("MWARE_SSID") String ssid,
                                   @Query("cid") String cid,
                                   @Query("day") String day);

    /**
     * gmt and pcode can be null to leave them out, which matches the optional handling in
     * URLGenerator.getUrl.
     */
    @GET("/api/json/get_url")
    Call<ChannelUrlResult> getChannelUrl(@Query("MWARE_SSID") String ssid,
                                         @Query("cid") String cid,
                                         @Query("gmt") String gmt,
                                         @Query("protect_code") String pcode);

    @GET("/api/json/vod_genres")
    Call<VodGenresResult> getVodGenresList(@Query("MWARE_SSID") String ssid);

    /**
     * Uses genreslast rather than genre and sends no page or type; nums is an int and therefore
     * always present.
     */
    @GET("/api/json/vod_list")
    Call<VodListResult> getMainVodList(@Query("MWARE_SSID") String ssid,
                                       @Query("genreslast") String genres,
                                       @Query("nums") int nums);

    /* vod list by genre id */
    @GET("/api/json/vod_list")
    Call<VodListResult> getVodListById(@Query("MWARE_SSID") String ssid,
                                       @Query("genre") String idGenre,
                                       @Query("page") int page,
                                       @Query("nums") int nums,
                                       @Query("type") String type);

    /**
     * Same endpoint as getVodListById, without the genre parameter.
     */
    @GET("/api/json/vod_list")
    Call<VodListResult> getVodListAll(@Query("MWARE_SSID") String ssid,
                                      @Query("page") int page,
                                      @Query("nums") int nums,
                                      @Query("type") String type);

    @GET("/api/json/vod_favlist")
    Call<VodListResult> getFavoriteList(@Query("MWARE_SSID") String ssid,
                                        @Query("nums") int nums);

    /**
     * ad is a String here, so the caller picks its value, whereas URLGenerator.getVodUrl fixes it
     * to 1.
     */
    @GET("/api/json/vod_geturl")
    Call<VodUrlResult> getVodUrl(@Query("MWARE_SSID") String ssid,
                                 @Query("fileid") String id,
                                 @Query("ad") String ad);

    /**
     * Adding and removing favourites use separate GET endpoints, each taking the item id and
     * answering with a BaseServerResponse.
     */
    @GET("/api/json/vod_favadd")
    Call<BaseServerResponse> vodAddFavorite(@Query("MWARE_SSID") String ssid,
                                            @Query("id") String id);

    @GET("/api/json/vod_favsub")
    Call<BaseServerResponse> vodRemoveFavorite(@Query("MWARE_SSID") String ssid,
                                               @Query("id") String id);
}
