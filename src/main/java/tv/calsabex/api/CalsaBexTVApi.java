/*
 * Retrofit interface for the service's auxiliary endpoints: login at a caller-built URL, push
 * token registration, VOD filter lookup and support messaging. Every method except loginNow has an
 * absolute URL, so Retrofit ignores the base URL for them; loginNow takes its full address at call
 * time. Form-encoded methods send their fields as a POST body, and header parameters are set per
 * request.
 */
package tv.calsabex.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.calsabex.models.ObjectFilters;
import tv.calsabex.models.ObjectLogin;
import tv.calsabex.models.ObjectSupportMessages;

public interface CalsaBexTVApi {
    @Headers({"Accept: application/json", "Content-Encoding: gzip", "Accept-Charset: utf-8"})
    @POST
    Call<ObjectLogin> loginNow(@Url String url);

    /**
     * Registers a push token together with device details; the auth token and app id travel as
     * request headers, not form fields.
     */
    @FormUrlEncoded
    @POST("https://calsabex.tv/api/push/give/")
    Call<JsonElement> pushToken(
            @Field("token") String token,
            @Field("secretKey") String secretKey,
            @Field("brand") String brand,
            @Field("model") String model,
            @Field("serialNo") String serialNo,
            @Header("X-Calsabex-Auth-Token") String authToken,
            @Header("X-Calsabex-App-Id") String appId
    );

    @FormUrlEncoded
    @POST("https://calsabex.tv/api/push/give/")
    Call<JsonElement> pushTokenWithLogin(
            @Field("token") String token,
            @Field("login_code") String loginAndCode,
            @Field("secretKey") String secretKey,
            @Field("brand") String brand,
            @Field("model") String model,
            @Field("serialNo") String serialNo,
            @Header("X-Calsabex-Auth-Token") String authToken,
            @Header("X-Calsabex-App-Id") String appId
    );

    /**
     * Sends a GET with the language as query parameter l and deserialises the reply into
     * ObjectFilters.
     */
    @GET("https://calsabex.tv/api/vodproxy/filters")
    @Headers({"Accept: application/json", "Content-Encoding: gzip", "Accept-Charset: utf-8"})
    Call<ObjectFilters> getFilters(
            @Query("l") String language
    );

    @FormUrlEncoded
    @Headers({"Accept: application/json", "Content-Encoding: gzip", "Accept-Charset: utf-8"})
    @POST("https://calsabex.tv/api/mobile/data")
    Call <JsonElement> getData (
            @Field("os") String os,
            @Field("build") String build,
            @Field("login") String login,
            @Field("password") String password
    );

    /**
     * Exchanges a login and password for a support token, which is returned as raw JSON for the
     * caller to read.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json", "Content-Encoding: gzip", "Accept-Charset: utf-8"})
    @POST("https://calsabex.tv/api/mobile/auth")
    Call <JsonElement> getSupportToken (
            @Field("login") String login,
            @Field("password") String password
    );

    /**
     * Takes a support token and the OS name and returns the message thread parsed into
     * ObjectSupportMessages.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json", "Content-Encoding: gzip", "Accept-Charset: utf-8"})
    @POST("https://calsabex.tv/api/mobile/messages")
    Call<ObjectSupportMessages> getSupportTicketMessages(
            @Field("token") String token,
            @Field("os") String os
    );

    @FormUrlEncoded
    @Headers({"Accept: application/json", "Content-Encoding: gzip", "Accept-Charset: utf-8"})
    @POST("https://calsabex.tv/api/mobile/comment")
    Call <JsonElement> supportSendMessage(
            @Field("token") String token,
            @Field("message") String message
    );
}
