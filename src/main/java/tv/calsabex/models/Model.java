/*
 * Builds server URLs through URLGenerator with the current session id and starts an HttpPost for
 * each request, with itself as the listener. onTaskCompleted stores any "sid" in a response, both
 * in the field and in shared preferences, then forwards the response to the ModelResponseListener.
 * That listener must therefore be registered before any response arrives. Each constructed
 * instance becomes the one getInstance returns. Static methods use the Retrofit API to fetch
 * support tokens and device data into shared preferences and to register push tokens signed with
 * an MD5 hash.
 */
package tv.calsabex.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.calsabex.URLGenerator;
import tv.calsabex.interfaces.OnTaskCompleted;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.ModelResponseListener;
import tv.calsabex.presenter.Presenter;

public class Model implements OnTaskCompleted {

    private URLGenerator urlGenerator;
    Context context;
    private ModelResponseListener modelCallback;
    /**
     * Session id passed in most request URLs. It is set by setSID or by any response containing
     * "sid", and emptied by doLogout.
     */
    private String SID;

    /**
     * The most recently constructed Model; getInstance returns null until a constructor has run.
     */
    private static Model mModel;

    private static SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    /**
     * A single editor shared by the static Retrofit callbacks, each of which calls apply after
     * writing.
     */
    private static SharedPreferences.Editor editor = mSettings.edit();
    private static final String appId = "YOUR_APP_ID";
    private static final String tokenAuth = "YOUR_TOKEN_AUTH";
    private static final String brand = Build.MANUFACTURER;
    private static final String device = Build.MODEL;

    public static final int build = 122;

    public String getSID() {
        return SID;
    }

    public void setSID(String sid) {
        this.SID = sid;
    }

    /**
     * Target of every forwarded response; onTaskCompleted calls it without a null check.
     */
    public void modelResponseListener(ModelResponseListener callback) {
        this.modelCallback = callback;
    }

    public Model(Context applicationContext) {
        this.urlGenerator = new URLGenerator(context);
        this.context = applicationContext;
        mModel = this;
    }

    public static Model getInstance() {
        return mModel;
    }

    public void getChannelList(RequestTypes requestType) {
        new HttpPost(this, requestType).execute(urlGenerator.getChannelList(SID));
    }

    /**
     * Reports true whenever an active network exists, without checking whether it is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Reads hidden system properties by reflection, trying gsm.sn1, ril.serialnumber, ro.serialno
     * and sys.serialnumber in that order, then Build.SERIAL. The first non-empty value wins. If
     * every source is empty or reflection throws, the result is null.
     */
    private static String getSerialNumber() {
        String serialNumber = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String s = (String) get.invoke(c, "gsm.sn1");
            if (s.equals(""))
                s = (String) get.invoke(c, "ril.serialnumber");
            if (s.equals(""))
                s = (String) get.invoke(c, "ro.serialno");
            if (s.equals(""))
                s = (String) get.invoke(c, "sys.serialnumber");
            if (s.equals(""))
                s = Build.SERIAL;
            if (!s.equals(""))
                serialNumber = s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * The login response's "sid" is captured by onTaskCompleted, which sets the session used by
     * later calls.
     */
    public void loginNewData(RequestTypes requestType, String login, String password) {
        new HttpPost(this, requestType).execute(urlGenerator.doLogin(login, password));
    }

    /**
     * Runs asynchronously through Retrofit and returns before the reply arrives. Success stores
     * IS_RENEWAL and SUPPORT_TOKEN in the default preferences.
     */
    public static void getData(String serialNumber, String hash, String brand, String device) {
        IpTvPlayer.getCalsabexApi().getData(serialNumber, hash, brand, device).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (!(response.body() == null)) {
                    // Expects {"response":{"token":...,"isRenewal":...}}. A reply lacking any of
                    // them stores nothing.
                    JsonObject reply = response.body().getAsJsonObject().getAsJsonObject("response");
                    if (reply == null || !reply.has("token") || !reply.has("isRenewal"))
                        return;
                    // Both keys were already checked above, so these reads do not fail on a
                    // missing member.
                    String token = response.body().getAsJsonObject().get("response").getAsJsonObject().get("token").getAsString();
                    boolean isRenewal = response.body().getAsJsonObject().get("response").getAsJsonObject().get("isRenewal").getAsBoolean();
                    Log.d("TESTTESTTEST", "isRenewal: " + isRenewal);
                    editor.putBoolean("IS_RENEWAL", isRenewal);
                    editor.putString("SUPPORT_TOKEN", token);
                    editor.apply();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A failure only logs its message; nothing is stored.
                Log.d("TESTTEST", t.getMessage());
            }
        });
    }

    /**
     * Stores a top-level "token" as SUPPORT_TOKEN, overwriting any value that getData saved. A
     * reply without "token" changes nothing.
     */
    public static void getSupportToken(String login, String password) {
        IpTvPlayer.getCalsabexApi().getSupportToken(login, password).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (!(response.body() == null) && response.body().getAsJsonObject().has("token")) {
                    String token = response.body().getAsJsonObject().get("token").getAsString();
                    editor.putString("SUPPORT_TOKEN", token);
                    editor.apply();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.d("TESTTEST", t.getMessage());
            }
        });
    }

    /**
     * The signature is the MD5 of pushToken, then tokenAuth, then the serial, joined in that
     * order. A null serial is appended by StringBuilder as the text "null". Both outcomes of the
     * call are ignored.
     */
    public static void pushToken(String pushToken) {
        String serialNumber = getSerialNumber();
        StringBuilder sb = new StringBuilder(pushToken);
        sb.append(tokenAuth);
        sb.append(serialNumber);
        String token = Presenter.md5(sb.toString());
        IpTvPlayer.getCalsabexApi().pushToken(pushToken, token, brand, device, serialNumber, tokenAuth, appId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            }
        });
    }

    /**
     * The login is sent with the request but is not part of the hashed text, so the signature
     * matches what pushToken computes for the same token and device.
     */
    public static void pushTokenWithLogin(String pushToken, String login) {
        String serialNumber = getSerialNumber();
        StringBuilder sb = new StringBuilder(pushToken);
        sb.append(tokenAuth);
        sb.append(serialNumber);
        String token = Presenter.md5(sb.toString());
        IpTvPlayer.getCalsabexApi().pushTokenWithLogin(pushToken, login, token, brand, device, serialNumber, tokenAuth, appId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            }
        });
    }

    /**
     * Responses that came through HttpPost arrive here on the main thread.
     */
    @Override
    public void onTaskCompleted(JSONObject response,
                                RequestTypes requestType, Bundle bundle) throws JSONException {
        if (response.has("sid")) {
            // The session is stored before the response is forwarded, so the callback already sees
            // the new getSID value.
            SID = response.getString("sid");
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("sid", SID);
            editor.apply();
        }
        modelCallback.getModelResponse(requestType, response, bundle);
    }

    public void getEpgCurrent(RequestTypes requestType, ArrayList<String> channelIds) {
        new HttpPost(this, requestType).execute(urlGenerator.epgCurrent(channelIds, SID));
    }

    public void getVodGenres(RequestTypes requestType) {
        new HttpPost(this, requestType).execute(urlGenerator.getGenres(SID));
    }

    /**
     * Asks for pages of 20 items. The bundle is returned unchanged with the response.
     */
    public void getVodList(RequestTypes requestType, String query, String genre,
                           String sortby, int page, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.getVodList(SID, sortby, String.valueOf(page), "20",
                        genre, query));
    }

    /**
     * Same page scheme as getVodList, but with 40 items per page.
     */
    public void getVodFiltersList(RequestTypes requestType, String type, String country, String year, int page, Bundle bundle) {
        Log.d("VOD-FILTER", "Model getVodFiltersList / C: " + country + " Y: " + year);
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.getVodFiltersList(SID, type, String.valueOf(page), "40", country, year));
    }

    public void getVodFavList(RequestTypes requestType, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(urlGenerator.getVodFavList(SID));
    }

    public void getChannelUrl(RequestTypes requestType, String chId, String protectCode,
                              String gmt) {
        new HttpPost(this, requestType).execute(urlGenerator.getUrl(chId, SID, gmt,
                protectCode));
    }

    /**
     * Same request as the overload above, but it carries a bundle back to the callback.
     */
    public void getChannelUrl(RequestTypes requestType, String chId, String protectCode, String gmt, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.getUrl(chId, SID, gmt, protectCode));
    }

    public void changeParentCode(RequestTypes requestType, String newCode, String confirmCode,
                                 String currentCode, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(urlGenerator.changeParentCode(
                SID, currentCode, newCode, confirmCode));
    }

    public void getChannelsParentSettings(RequestTypes requestType, String filter,
                                          Bundle bundle) {

        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.channelListAll(SID, filter));
    }

    public void getVodParentSettings(RequestTypes requestType, String filter, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.vodManage(SID, filter));
    }

    public void setSettings(RequestTypes requestType, String property, String value) {
        new HttpPost(this, requestType).execute(
                urlGenerator.settingsSet(SID, property, value));
    }

    public void setRule(RequestTypes requestType, String id, String parentCode, boolean block) {
        new HttpPost(this, requestType).execute(
                urlGenerator.setRule(SID, id, parentCode, block));
    }

    public void setUserRates(RequestTypes requestType, String code, String stream, String vod) {
        new HttpPost(this, requestType).execute(
                urlGenerator.setUserRates(SID, code, stream, vod));
    }

    /**
     * The logout URL is built with the current session before the field is emptied. The field is
     * cleared without waiting for the reply.
     */
    public void doLogout(RequestTypes requestType) {
        new HttpPost(this, requestType).execute(
                urlGenerator.logout(SID));
        this.SID = "";
    }

    /**
     * Fetches the dummy URL. Being offline or a failed request reaches the callback as the code
     * 101 error.
     */
    public void checkNetwork(RequestTypes requestType) {
        new HttpPost(this, requestType).execute(
                urlGenerator.dummy());
    }

    public void getVodInfo(RequestTypes requestType, String vodId, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.vodInfo(SID, vodId));
    }

    public void getVodUrl(RequestTypes requestType, String vodId) {
        new HttpPost(this, requestType).execute(
                urlGenerator.getVodUrl(SID, vodId));
    }

    public void getEpgList(RequestTypes requestType, String chId, String page, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.getEpg(SID, chId, page));
    }

    /**
     * Builds the same URL as getVodList, with filter in the query position, and sends no bundle.
     */
    public void getVodListByGenre(RequestTypes requestType, String genre, int page, String sort,
                                  String filter) {
        new HttpPost(this, requestType).execute(
                urlGenerator.getVodList(SID, sort, String.valueOf(page), "20",
                        genre, filter));
    }

    /**
     * A non-null jsonBody makes this a POST with the given timeout; the callback's bundle is null.
     */
    public void getTestAccount(RequestTypes requestType, int timeout, String jsonBody) {
        new HttpPost(this, timeout, requestType, jsonBody, null).execute(
                urlGenerator.getTestAcc());
    }

    /**
     * Whatever the server answers, HttpPost hands an empty JSONObject to the callback for this
     * request type.
     */
    public void getServiceProtocol(RequestTypes requestType, int timeout, String jsonBody,
                                   Bundle bundle) {
        new HttpPost(this, timeout, requestType, jsonBody, bundle).execute(
                urlGenerator.getServiceProtocol());
    }

    /**
     * The grid request passes time and period to getEpg3 in that order, after the session id.
     */
    public void getDataGrid(RequestTypes requestType, String period, String time, Bundle bundle) {
        new HttpPost(this, requestType, bundle).execute(
                urlGenerator.getEpg3(SID, time, period));
    }
}
