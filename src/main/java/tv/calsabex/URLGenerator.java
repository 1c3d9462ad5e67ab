/*
 * Builds request URLs for a JSON TV and video-on-demand API as plain strings, one method per
 * endpoint. Most methods start from getApiUrl, which joins the host held by the Presenter
 * singleton with /api/json, then append an endpoint segment and query parameters. The service,
 * trial-account and filter-search URLs use fixed host paths instead. Among the methods that add
 * query parameters, only doLogin omits the session id sent as MWARE_SSID. Each method replaces the
 * shared uriBuilder field with a fresh builder, so no parameters carry over from one call to the
 * next.
 */
package tv.calsabex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import tv.calsabex.presenter.Presenter;

public class URLGenerator {
    /**
     * Shared by every builder method: each call assigns a new Uri.Builder here before configuring
     * it, so the field only holds the builder of the latest call.
     */
    Uri.Builder uriBuilder;
    /**
     * Scheme applied to every generated URL, including getImageUrl, which joins it to the host by
     * string concatenation.
     */
    String scheme = "https";
    /**
     * Path suffix that getApiUrl appends to the Presenter host; each endpoint segment follows it.
     */
    String apiUrl = "/api/json";

    public URLGenerator() {
    }

    /**
     * The Context argument is neither stored nor used, so this behaves like the no-argument
     * constructor.
     */
    public URLGenerator(Context context) {

    }

    /**
     * Reads the host from the Presenter singleton on every call, so a host change there affects
     * the next URL built. For a host value h the result is h/api/json.
     */
    public String getApiUrl() {
        return Presenter.getInstance().getApiUrl() + apiUrl;
    }

    /**
     * Gives the scheme and a fixed host only, with no query; it does not depend on the Presenter
     * host.
     */
    public String getServiceProtocol() {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme).path("service.syncdata24.net");
        return uriBuilder.build().toString();
    }

    public String getTestAcc() {
        uriBuilder = new Uri.Builder();
        // Fixed host and path that are independent of the Presenter host; the trailing slash is
        // kept as written.
        uriBuilder.scheme(scheme).path("calsabex.tv/api/v2/trial-account/");
        return uriBuilder.build().toString();
    }

    /**
     * Gives the base API location plus a slash appended to the built string, with no endpoint
     * segment or query parameters.
     */
    public String dummy() {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme).path(getApiUrl());
        return uriBuilder.build().toString() + "/";
    }

    /**
     * Query parameters come out in the order they are appended: dtime, then period, then
     * MWARE_SSID. The dtime and period strings are passed through unchanged, so the caller sets
     * their format.
     */
    public String getEpg3(String ssid, String dtime, String period) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("epg3")
                .appendQueryParameter("dtime", dtime)
                .appendQueryParameter("period", period)
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();
    }

    /**
     * Targets settings_set with var fixed to pcode. The old, new and confirmation codes are sent
     * as given, and nothing here checks that the new and confirmation codes match.
     */
    public String changeParentCode(String ssid, String pcodeOld, String pcodeNew, String pcodeConfirm) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("settings_set")
                .appendQueryParameter("var", "pcode")
                .appendQueryParameter("old_code", pcodeOld)
                .appendQueryParameter("new_code", pcodeNew)
                .appendQueryParameter("confirm_code", pcodeConfirm)
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();
    }

    /**
     * The key argument becomes a parameter name, so the caller chooses which rate field is set;
     * protect_code carries the parental code alongside it.
     */
    public String setUserRates(String ssid, String pcode, String key, String value) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_manage")
                .appendQueryParameter("cmd", "set_user_rates")
                .appendQueryParameter("protect_code", pcode)
                .appendQueryParameter(key, value)
                .appendQueryParameter("MWARE_SSID", ssid);

        return uriBuilder.build().toString();
    }

    /**
     * Requests channel_list with show=all and the protect code. getChannelList uses the same
     * endpoint with icon=1 and no code.
     */
    public String channelListAll(String ssid, String pcode) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("channel_list")
                .appendQueryParameter("show", "all")
                .appendQueryParameter("protect_code", pcode)
                .appendQueryParameter("MWARE_SSID", ssid);

        return uriBuilder.build().toString();
    }

    /**
     * Read counterpart of setUserRates: the same vod_manage endpoint with cmd=get_user_rates and
     * no caller-named key/value pair.
     */
    public String vodManage(String ssid, String pcode) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_manage")
                .appendQueryParameter("cmd", "get_user_rates")
                .appendQueryParameter("protect_code", pcode)
                .appendQueryParameter("MWARE_SSID", ssid);

        return uriBuilder.build().toString();
    }

    public String setRule(String ssid, String cid, String pcode, boolean show) {
        uriBuilder = new Uri.Builder();
        // The two branches differ only in cmd: show=true sends show_channel and show=false sends
        // hide_channel, so the rest of the URL is identical.
        if (show) {
            uriBuilder
                    .scheme(scheme)
                    .path(getApiUrl())
                    .appendPath("rule")
                    .appendQueryParameter("cmd", "show_channel")
                    .appendQueryParameter("protect_code", pcode)
                    .appendQueryParameter("cid", cid)
                    .appendQueryParameter("MWARE_SSID", ssid);
        } else {
            uriBuilder
                    .scheme(scheme)
                    .path(getApiUrl())
                    .appendPath("rule")
                    .appendQueryParameter("cmd", "hide_channel")
                    .appendQueryParameter("protect_code", pcode)
                    .appendQueryParameter("cid", cid)
                    .appendQueryParameter("MWARE_SSID", ssid);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Generic setter in which var names the setting and val gives its new value; changeParentCode
     * uses the same endpoint with its own fixed parameters.
     */
    public String settingsSet(String ssid, String var, String val) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("settings_set")
                .appendQueryParameter("var", var)
                .appendQueryParameter("val", val)
                .appendQueryParameter("MWARE_SSID", ssid);

        return uriBuilder.build().toString();
    }

    /**
     * Builds a vod_geturl request for one file id, with ad always fixed to 1.
     */
    public String getVodUrl(String ssid, String vodId) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_geturl")
                .appendQueryParameter("fileid", vodId)
                .appendQueryParameter("ad", "1")
                .appendQueryParameter("MWARE_SSID", ssid);

        return uriBuilder.build().toString();
    }

    public String vodInfo(String ssid, String id) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_info")
                .appendQueryParameter("id", id)
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();
    }

    /**
     * Channel ids are joined with commas into one cids parameter. For example, ["1","5","9"] gives
     * 1,5,9 before the builder percent-encodes the commas, and an empty list gives an empty cids
     * value. epg is always 3.
     */
    public String epgCurrent(ArrayList<String> cids, String ssid) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme)
                .path(getApiUrl())
                .appendPath("epg_current")
                .appendQueryParameter("MWARE_SSID", ssid);
        uriBuilder.appendQueryParameter("epg", "3");
        uriBuilder.appendQueryParameter("cids", TextUtils.join(",", cids));
        return uriBuilder.build().toString();
    }

    /**
     * Requests one channel's guide for one day; cid and day are passed through as strings.
     */
    public String getEpg(String ssid, String cid, String day) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("epg")
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("day", day)
                .appendQueryParameter("MWARE_SSID", ssid);

        return uriBuilder.build().toString();
    }

    public String getGenres(String ssid) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_genres")
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();
    }

    public String getVodFavList(String ssid) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_favlist")
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();

    }

    /**
     * type, page and nums are always sent. query is added only when it is not null, and genre only
     * when genere is neither null nor "0", so passing "0" gives the same URL as passing null.
     */
    public String getVodList(String ssid, String type, String page, String nums, String genere, String query) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("vod_list")
                .appendQueryParameter("page", page)
                .appendQueryParameter("nums", nums)
                .appendQueryParameter("type", type)
                .appendQueryParameter("MWARE_SSID", ssid);


        if (query != null) {
            uriBuilder.appendQueryParameter("query", query);
        }

        if (genere != null && !genere.equals("0")) {
            uriBuilder.appendQueryParameter("genre", genere);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Builds on the fixed vodproxy path rather than getApiUrl, so it ignores the Presenter host.
     * After the fixed page, nums, type and session parameters, country and year are each added
     * only when not null.
     */
    public String getVodFiltersList(String ssid, String type, String page, String nums, String country, String year) {
        // Logs the requested country and year under the VOD-FILTER tag before building.
        Log.d("VOD-FILTER", "URL generator getVodFiltersList / C: " + country + " Y: " + year);
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path("calsabex.tv/api/vodproxy/")
                .appendPath("search")
                .appendQueryParameter("page", page)
                .appendQueryParameter("nums", nums)
                .appendQueryParameter("type", type)
                .appendQueryParameter("MWARE_SSID", ssid);

        if (country != null) {
            uriBuilder.scheme(scheme)
                    .appendQueryParameter("country", country);
        }
        if (year != null) {
            uriBuilder.scheme(scheme)
                    .appendQueryParameter("year", year);
        }

        return uriBuilder.build().toString();
    }

    /**
     * gmt and pcode are optional: a null leaves the parameter out entirely instead of sending an
     * empty value.
     */
    public String getUrl(String cid, String ssid, String gmt, String pcode) {
        uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(scheme)
                .path(getApiUrl())
                .appendPath("get_url")
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("MWARE_SSID", ssid);

        if (gmt != null) {
            uriBuilder.appendQueryParameter("gmt", gmt);
        }

        if (pcode != null) {
            uriBuilder.appendQueryParameter("protect_code", pcode);
        }

        return uriBuilder.build().toString();
    }

    public String getImageUrl(String path) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme).path(getApiUrl()).appendEncodedPath(path);
        return scheme + "://" + Presenter.getInstance().getApiUrl() + path;
    }

    public String getChannelList(String ssid) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme)
                .path(getApiUrl())
                .appendPath("channel_list")
                .appendQueryParameter("icon", "1")
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();
    }

    /**
     * The credentials go into the query string together with fixed device=apple and settings=all.
     */
    public String doLogin(String login, String password) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme)
                .path(getApiUrl())
                .appendPath("login")
                .appendQueryParameter("login", login)
                .appendQueryParameter("pass", password)
                .appendQueryParameter("device", "apple")
                .appendQueryParameter("settings", "all");
        return uriBuilder.build().toString();
    }

    /**
     * Ends the session identified by ssid through the logout endpoint.
     */
    public String logout(String ssid) {
        uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme)
                .path(getApiUrl())
                .appendPath("logout")
                .appendQueryParameter("MWARE_SSID", ssid);
        return uriBuilder.build().toString();
    }

}
