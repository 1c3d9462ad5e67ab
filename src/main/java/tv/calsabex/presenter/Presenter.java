/*
 * Connects the screens to Model. A screen calls setViewRequest or one of the request methods, and
 * the Presenter passes it to Model tagged with a RequestTypes value and usually the caller's
 * Bundle. Model answers through getModelResponse with the same tag and Bundle. That handler first
 * updates shared state (the channel groups, the VOD caches, epgCache, the remembered parental code
 * and the server clock offset) and then calls the waiting listener. Each screen registers one
 * listener slot, and a reply whose slot is empty reaches no screen. Error replies branch off to
 * onError before any case runs.
 */
package tv.calsabex.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.URLGenerator;
import tv.calsabex.interfaces.EpgArcListenerInterface;
import tv.calsabex.interfaces.LoginListenerInterface;
import tv.calsabex.interfaces.MainActivityInstanceListenerInterface;
import tv.calsabex.interfaces.VodInfoListenerInterface;
import tv.calsabex.listeners.TvPlayerUrlListener;
import tv.calsabex.listeners.VodPlayerUrlListener;
import tv.calsabex.models.ChannelItem;
import tv.calsabex.models.Epg3MainObject;
import tv.calsabex.models.Model;
import tv.calsabex.models.ObjectChannelList;
import tv.calsabex.models.ObjectEpgArc;
import tv.calsabex.models.ObjectEpgCurrent;
import tv.calsabex.models.ObjectLoginInfo;
import tv.calsabex.models.ObjectVod;
import tv.calsabex.models.ObjectVodFilters;
import tv.calsabex.models.ObjectVodInfo;
import tv.calsabex.models.ObjectVodUrl;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.models.VodGroup;
import tv.calsabex.ui.channel.FragmentChannelsListener;
import tv.calsabex.ui.epg.FragmentEpgGrid;
import tv.calsabex.ui.fragment.FragmentPlayer;
import tv.calsabex.ui.vod.VodFragment;

/**
 * Joins the screens to the server: turns view requests into Model calls, parses the Model's
 * replies and hands the results to the listener that waits for them. Created once by IpTvPlayer.
 */
public class Presenter implements ViewRequestListener, ModelResponseListener {

    /**
     * Returned by getApiUrl, which prefixes the channel list key in epgCache and is handed to
     * ObjectVodInfo.
     */
    private static final String API_URL = "online.calsabex.tv";
    /**
     * Suffix of the epgCache key that holds the flat channel list; clearEpgCacheArray keeps that
     * one entry.
     */
    private static final String CHANNEL_LIST_TO_EPG = "channelListToEpg";
    /**
     * Preference key of the chosen language, the same key LanguageHelper reads; it is also the
     * Bundle key of the setLocale request.
     */
    private static final String LOCALE = "locale";

    /**
     * Overwritten by every constructor call; getInstance reads it.
     */
    private static Presenter mPresenter;
    public static URLGenerator urlGenerator = new URLGenerator();

    /**
     * The application context, so this long-lived object holds no Activity; Toasts, resources and
     * preferences all go through it.
     */
    public Context context;
    public boolean isTablet;
    /**
     * Refreshed by every getCastSession call; playOnCast reads it straight after that call.
     */
    public boolean isCastConnected = false;
    // EPG lists by cid + "_" + date, and the flat channel list under getApiUrl() + "channelListToEpg"
    public HashMap<String, Object> epgCache = new HashMap<>();

    /**
     * Created in the constructor with this Presenter as its response listener; every request in
     * the class goes through it.
     */
    private Model model;
    private SharedPreferences settings;

    /**
     * Parental code kept for the session. It is set by a getChannelUrl reply whose item asks to
     * store it. It is cleared by logout, by a changed code, and by any getChannelUrl error except
     * code 101 while a player listener is registered.
     */
    private String parentCode = null;
    /**
     * Never null, because setLastChannel turns null into "".
     */
    private String lastChannel = "";
    private boolean channelSwitch = false;
    /**
     * null means no channel list is loaded; the getChannelList reply fills it, and logout or
     * clearGroupListCache drop it.
     */
    private ArrayList<GroupsItem> groups = null;
    /**
     * VOD genres and lists; getVodGenres reuses them unless forced.
     */
    private ObjectVod objectVod = null;
    private ObjectVodFilters objectVodFilters = null;
    /**
     * Milliseconds to add to the device clock to get the server's; updated from any reply that
     * carries servertime.
     */
    private long serverTimeOffset = 0;

    /**
     * Each listener field is a single slot, so registering replaces the previous listener.
     */
    private MainActivityInstanceListenerInterface mainActivityListener;
    private SetLocalizationListener localizationListener;
    private LoginListenerInterface loginListener;
    private FragmentChannelsListener fragmentChannelsListener;
    private EpgArcListenerInterface epgArcListener;
    private EpgGridDataListener epgGridDataListener;
    private TvPlayerUrlListener tvPlayerUrlListener;
    private VodPlayerUrlListener vodPlayerUrlListener;
    private VodInfoListenerInterface phoneVodInfoListener;
    private OnVodVideoListListener onVodVideoListListener;

    /**
     * Called by changeCurrentLang after the new locale is applied.
     */
    public interface SetLocalizationListener {
        void setLocalization();
    }

    /**
     * Receives the grid channels after each one has been filled from the channel list.
     */
    public interface EpgGridDataListener {
        void setEpgGridData(ArrayList<ChannelItem> items);
    }

    /**
     * Receives the VOD groups after a list, favourites or filters reply.
     */
    public interface OnVodVideoListListener {
        void setVodVideoList(ArrayList<VodGroup> genresArray);
    }

    /**
     * Preferences and the tablet flag are read first; the Model is built last and registered so
     * its replies reach getModelResponse.
     */
    public Presenter(Context context) {
        this.context = context.getApplicationContext();
        this.settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Masking screenLayout leaves the size class; LARGE and XLARGE are the two highest
        // classes, so both count as tablets.
        this.isTablet = (this.context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Set before the Model is built, so getInstance already returns this object while the
        // Model is being constructed.
        mPresenter = this;
        model = new Model(this.context);
        // Without this registration the Model's replies reach no one.
        model.modelResponseListener(this);
    }

    /**
     * null until the first Presenter is built.
     */
    public static Presenter getInstance() {
        return mPresenter;
    }

    /**
     * String resource by name, in the language of the given context; the name itself when there is
     * no such resource.
     */
    public static String getString(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, so getString(ctx, "no_such_key") returns
        // "no_such_key".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static void debugOut(String text) {
        Log.d("Presenter", text);
    }

    /**
     * Lowercase hex of the MD5 digest, 32 characters for its 16 bytes; returns "" when MD5 or
     * UTF-8 is unavailable.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // %02x prints a negative byte as its unsigned value: byte -1 gives "ff" and byte 5
            // gives "05".
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    // epoch seconds -> "HH:mm" in the device time zone
    public static String timeStampToTime(long seconds) {
        // Example: 3600 seconds gives "01:00" when the device zone is UTC.
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000L));
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) IpTvPlayer.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that a default network exists, not that it can reach the server.
        return cm.getActiveNetworkInfo() != null;
    }

    public String getApiUrl() {
        return API_URL;
    }

    public String getSID() {
        return model.getSID();
    }

    /**
     * True only when both login and password are stored and non-empty; the login request reads the
     * same two keys.
     */
    public boolean checkSettings() {
        return !settings.getString("login", "").isEmpty() && !settings.getString("password", "").isEmpty();
    }

    public String getLoginName() {
        return settings.getString("login", "");
    }

    /**
     * The value setSettings stored under "set_cat_buffer", or "" before any.
     */
    public String getBuffer() {
        return settings.getString("set_cat_buffer", "");
    }

    public String getBitrateName() {
        return settings.getString("set_cat_bitrate_name", "");
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getLastChannel() {
        return lastChannel;
    }

    public void setLastChannel(String cid) {
        lastChannel = cid == null ? "" : cid;
    }

    public boolean getChannelSwitch() {
        return channelSwitch;
    }

    public void setChannelSwitch(boolean channelSwitch) {
        this.channelSwitch = channelSwitch;
    }

    /**
     * Returns a fresh empty list when nothing is loaded, so callers can iterate without a null
     * check; adding to that list changes nothing here.
     */
    public ArrayList<GroupsItem> getGroupList() {
        return groups != null ? groups : new ArrayList<GroupsItem>();
    }

    /**
     * Unlike getGroupList, gives null when the channel list is not loaded, so a caller can tell
     * "not loaded" from "empty".
     */
    public ArrayList<GroupsItem> getCachedGroups() {
        return groups;
    }

    /**
     * The next updateEpgAdapter then asks for the whole channel list again.
     */
    public void clearGroupListCache() {
        groups = null;
    }

    // Drops the EPG lists; the channel list EpgActivity reads stays.
    public void clearEpgCacheArray() {
        // The channel list entry is taken out before the clear and put back after it, so only the
        // per-day EPG lists are dropped.
        Object channels = epgCache.get(getApiUrl() + CHANNEL_LIST_TO_EPG);
        epgCache.clear();
        if (channels != null)
            epgCache.put(getApiUrl() + CHANNEL_LIST_TO_EPG, channels);
    }

    /**
     * Milliseconds. With an offset of 2000, a device clock of 98000 gives 100000 when serverTime
     * is true and 98000 when it is false.
     */
    public long getCurrentTimestamp(boolean serverTime) {
        return System.currentTimeMillis() + (serverTime ? serverTimeOffset : 0);
    }

    public void makeToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * "pl" or "en": the stored choice, else the device language when it is one of the two, else
     * null.
     */
    public String getDefaultLoc() {
        // The device language is only the fallback of getString, so a stored value always wins.
        // Stored "en" gives "en"; no stored value on a "de" device gives null; a stored value
        // other than pl or en also gives null.
        String lang = settings.getString(LOCALE, Locale.getDefault().getLanguage());
        return lang.equals("pl") || lang.equals("en") ? lang : null;
    }

    public void changeCurrentLang(String lang, boolean needRestart) {
        // Stored first, so contexts built later through LanguageHelper get the same language.
        settings.edit().putString(LOCALE, lang).apply();
        Locale locale = new Locale(lang);
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.locale = locale;
        // Changes the application context's resources in place.
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
        if (localizationListener != null)
            localizationListener.setLocalization();
        // Restarts only when asked to and when MainActivity is registered.
        if (needRestart && mainActivityListener != null)
            mainActivityListener.restartApp();
    }

    public CastSession getCastSession() {
        CastSession session = null;
        try {
            // Any RuntimeException from the Cast framework is logged and leaves the session null,
            // so isCastConnected becomes false.
            session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // A session that exists but is not connected is still returned, with isCastConnected
        // false.
        isCastConnected = session != null && session.isConnected();
        return session;
    }

    public void playOnCast(Item item) {
        CastSession session = getCastSession();
        // isCastConnected is true only for a non-null session, so the media client test never
        // dereferences null.
        if (!isCastConnected || session.getRemoteMediaClient() == null)
            return;
        // Every item, live or not, is sent as a movie whose only metadata is its title.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, item.getName());
        // Live items use the live stream type and all others the buffered one; both use the HLS
        // playlist MIME type.
        MediaInfo mediaInfo = new MediaInfo.Builder(item.getUrl())
                .setStreamType(item.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegURL")
                .setMetadata(metadata)
                .build();
        RemoteMediaClient client = session.getRemoteMediaClient();
        // Autoplay starts playback on the receiver as soon as the media loads.
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).build());
    }

    // listeners; null unregisters

    public void setMainActivityListener(MainActivityInstanceListenerInterface listener) {
        mainActivityListener = listener;
    }

    public void setOnLocalization(SetLocalizationListener listener) {
        localizationListener = listener;
    }

    public void setLoginListener(LoginListenerInterface listener) {
        loginListener = listener;
    }

    public void setFragmentChannelsListener(FragmentChannelsListener listener) {
        fragmentChannelsListener = listener;
    }

    public void setEpgArcListener(EpgArcListenerInterface listener) {
        epgArcListener = listener;
    }

    public void setEpgGridDataListener(EpgGridDataListener listener) {
        epgGridDataListener = listener;
    }

    public void setTvPlayerUrlListener(TvPlayerUrlListener listener) {
        tvPlayerUrlListener = listener;
    }

    public void setVodPlayerUrlListener(VodPlayerUrlListener listener) {
        vodPlayerUrlListener = listener;
    }

    public void setPhoneVodInfoListener(VodInfoListenerInterface listener) {
        phoneVodInfoListener = listener;
    }

    public void setOnVodVideoListListener(OnVodVideoListListener listener) {
        onVodVideoListListener = listener;
    }

    // requests

    /**
     * Reloads the channel list when none is cached, else only the programmes now on air.
     */
    public void updateEpgAdapter() {
        // With no cached groups the full list is requested, and its reply fills groups. Otherwise
        // only the current programmes are requested, and that reply writes into the cached Items
        // in place.
        if (groups == null) {
            model.getChannelList(RequestTypes.getChannelList);
        } else {
            ArrayList<String> cids = new ArrayList<>();
            // One cid per channel entry, in group order.
            for (Item channel : allChannels())
                cids.add(channel.getCid());
            model.getEpgCurrent(RequestTypes.getEpgCurrent, cids);
        }
    }

    /**
     * Asks for the stream of a channel or archive item; a protected channel without a code makes
     * the waiting screen ask for one first.
     */
    public void getChannelUrl(Item item) {
        // The code is chosen in this order: the item's own, the session's parentCode, the stored
        // "parent_password", else "". Example: an empty item code, a null parentCode and a stored
        // "1234" send "1234".
        String code = item.getParentCode();
        if (code == null || code.isEmpty())
            code = parentCode;
        if (code == null || code.isEmpty())
            code = settings.getString("parent_password", "");
        // Only a protected item with no code at all is stopped. The player's listener is asked
        // before the channel list's, and with neither registered the request is dropped.
        if (item.isProtect() && code.isEmpty()) {
            if (tvPlayerUrlListener != null)
                tvPlayerUrlListener.requestParentCode(item);
            else if (fragmentChannelsListener != null)
                fragmentChannelsListener.requestParentCode(item);
            return;
        }
        // The Bundle travels through Model and returns with the reply: "bundle" gives the item
        // back and "protect_code" the code that was sent.
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", item);
        bundle.putString("on_protect_channel", item.isProtect() ? "1" : "0");
        bundle.putString("protect_code", code);
        // An empty code is sent as null; archive items send their new start and live ones send
        // null.
        model.getChannelUrl(RequestTypes.getChannelUrl, item.getCid(), code.isEmpty() ? null : code,
                item.isFromArc() ? item.getNewStart() : null, bundle);
    }

    /**
     * Finds the archive programme that follows the playing one and hands it to the player.
     */
    public void getNextArcProgram(Item item) {
        // the day of the moment after the end: a day's last programme ends at 23:59:59
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", item);
        // The reply arrives as updateArcPlayInfo with the playing item under "bundle", and that
        // case edits the same item.
        model.getEpgList(RequestTypes.updateArcPlayInfo, item.getCid(),
                FragmentEpgGrid.timeStampToTime(item.getEndL() + 1), bundle);
    }

    public void getEpgList(Bundle bundle) {
        // Same key the reply handler builds: cid "7" and date "d" give "7_d".
        String key = bundle.getString("cid") + "_" + bundle.getString("date");
        // "force" skips the cache, and the reply then overwrites the cached entry.
        if (!bundle.getBoolean("force") && epgCache.containsKey(key)) {
            if (epgArcListener != null)
                epgArcListener.setEpgArcData((ArrayList<Item>) epgCache.get(key));
            return;
        }
        // A cache hit answers at once; a miss answers later through getModelResponse.
        model.getEpgList(RequestTypes.getEpgList, bundle.getString("cid"), bundle.getString("date"), bundle);
    }

    public void getEpgGridData(Bundle bundle) {
        // Not cached, so each call asks the server again.
        model.getDataGrid(RequestTypes.getEpgGridData, bundle.getString("period"), bundle.getString("date"), bundle);
    }

    public void commitVodSettings(String key, String value, String password) {
        // Model takes the password before the key and value.
        model.setUserRates(RequestTypes.commitVodSettings, password, key, value);
    }

    @Override
    public void setViewRequest(RequestTypes requestTypes, Bundle data) {
        // Types with no case here do nothing.
        switch (requestTypes) {
            case login:
                // Uses the stored credentials, not the Bundle, so they must be saved before this
                // request is sent.
                model.loginNewData(RequestTypes.login, settings.getString("login", ""),
                        settings.getString("password", ""));
                break;
            case logout:
                model.doLogout(RequestTypes.logout);
                break;
            case getChannelList:
                model.getChannelList(RequestTypes.getChannelList);
                break;
            case getChannelUrl:
                // Goes through getChannelUrl, so the parental code check runs here too.
                getChannelUrl((Item) data.getSerializable("bundle"));
                break;
            case getSettingsParent:
                // The Bundle keeps "parent_code", and the reply passes it on as "password".
                model.getChannelsParentSettings(RequestTypes.getSettingsParent, data.getString("parent_code"), data);
                break;
            case changeParentCode:
                model.changeParentCode(RequestTypes.changeParentCode, data.getString("new_code"),
                        data.getString("confirm_code"), data.getString("old_code"), data);
                break;
            case commitParentManager:
                // the manager's switches read the committed state, as stored by getSettingsParent
                SharedPreferences.Editor committed = settings.edit();
                // One setRule request per cid, all with the same password and action; each flag is
                // stored without waiting for a reply.
                for (String cid : data.getStringArrayList("cids")) {
                    model.setRule(RequestTypes.commitParentManager, cid, data.getString("password"),
                            data.getBoolean("action"));
                    // The stored flag is the opposite of action: true stores "0" and false stores
                    // "1". All edits are written by the single apply after the loop.
                    committed.putString(cid, data.getBoolean("action") ? "0" : "1");
                }
                committed.apply();
                break;
            case setSettings:
                setSettings(data.getString("tag"), data.getString("value"));
                break;
            case setLocale:
                changeCurrentLang(data.getString(LOCALE), data.getBoolean("need_restart"));
                break;
            case trialIsGranted:
                // nothing records a granted trial, so the login screen keeps its own default
                break;
            case getVodGenres:
                // A cached genre list is handed to VodFragment without any request, unless "force"
                // is set.
                if (objectVod != null && !data.getBoolean("force")) {
                    if (VodFragment.getInstance() != null)
                        VodFragment.getInstance().setVodList(objectVod.vodGroups);
                } else {
                    model.getVodGenres(RequestTypes.getVodGenres);
                }
                break;
            case getVodList:
                // The reply returns as getVodList with this Bundle, whose "genre_id" picks the
                // group the items go to.
                model.getVodList(RequestTypes.getVodList, data.getString("query"), data.getString("genre_id"),
                        data.getString("type"), data.getInt("page"), data);
                break;
            case getVodFavList:
                model.getVodFavList(RequestTypes.getVodFavList, data);
                break;
            case getVodFiltersList:
                model.getVodFiltersList(RequestTypes.getVodFiltersList, data.getString("type"),
                        data.getString("country"), data.getString("year"), data.getInt("page"), data);
                break;
            case getVodUrl:
                // No Bundle is passed, so the reply handler works from the result alone.
                model.getVodUrl(RequestTypes.getVodUrl, data.getString("fid"));
                break;
            case getVodInfo:
                model.getVodInfo(RequestTypes.getVodInfo, data.getString("mid"), data);
                break;
            case getEpgList:
                getEpgList(data);
                break;
            case clearVodList:
                // Only the item lists are cleared; both objects stay, so getVodGenres keeps using
                // the cached genres.
                if (objectVod != null)
                    objectVod.clearVodList();
                if (objectVodFilters != null)
                    objectVodFilters.clearVodList();
                break;
        }
    }

    /**
     * Sends one stream setting under the server's name for it; the bitrate and the stream server
     * are chosen by their titles and sent by their values.
     */
    private void setSettings(String tag, String value) {
        String var = null;
        List<String> titles = null, values = null;
        // Each known tag maps to the server's setting name; the title and value lists come from
        // MainActivity, only for the stream server and the bitrate.
        switch (tag) {
            case "set_cat_streamserver":
                var = "stream_server";
                if (mainActivityListener != null) {
                    titles = mainActivityListener.streamServerTitleList();
                    values = mainActivityListener.streamServerSet();
                }
                break;
            case "set_cat_buffer":
                var = "http_caching";
                break;
            case "set_cat_bitrate":
                var = "bitrate";
                if (mainActivityListener != null) {
                    titles = mainActivityListener.bitrateSet();
                    values = mainActivityListener.bitrateValList();
                }
                break;
            case "set_cat_timeshift":
                var = "timeshift";
                break;
        }
        // An unknown tag is neither stored nor sent.
        if (var == null)
            return;
        // A value found in titles is swapped for the value at the same index: titles
        // ["Low","High"] with values ["500","1500"] turn "High" into "1500". A value not among the
        // titles, or with no matching index, is sent as given.
        if (titles != null && values != null && titles.indexOf(value) >= 0 && titles.indexOf(value) < values.size())
            value = values.get(titles.indexOf(value));
        // Stored under the UI tag with the swapped value, then sent under the server's name.
        settings.edit().putString(tag, value).apply();
        model.setSettings(RequestTypes.setSettings, var, value);
    }

    // replies

    @Override
    public void getModelResponse(RequestTypes requestTypes, JSONObject result, Bundle data) {
        // Read before the error check, so error replies also update the clock offset.
        if (result.has("servertime"))
            serverTimeOffset = result.optLong("servertime") * 1000L - System.currentTimeMillis();
        // a refused logout (no session left, as after an expired package) still ends at sign-in
        if (result.has("error") && requestTypes != RequestTypes.logout) {
            // The error may be an object with a code and message, or a bare string:
            // {"error":"denied"} gives code 0 and message "denied".
            JSONObject error = result.optJSONObject("error");
            onError(requestTypes, error == null ? 0 : error.optInt("code"),
                    error == null ? result.optString("error") : error.optString("message"), data);
            // No case below runs for an error reply.
            return;
        }
        switch (requestTypes) {
            case login:
                if (mainActivityListener != null)
                    mainActivityListener.fillAccountDetailsArray(new ObjectLoginInfo(context, result));
                break;
            case logout:
                // The next session reloads the channel list and asks for a parental code again.
                groups = null;
                parentCode = null;
                if (mainActivityListener != null)
                    mainActivityListener.showLoginActivity();
                break;
            case getChannelList:
                // Replaces the groups, dropping the programme data the previous list held.
                groups = new ObjectChannelList(result).getGroupsArray();
                // A new list holding the same Item objects as groups, so later getEpgCurrent
                // updates show through it.
                epgCache.put(getApiUrl() + CHANNEL_LIST_TO_EPG, allChannels());
                if (fragmentChannelsListener != null)
                    fragmentChannelsListener.setGroupChannels(groups);
                break;
            case getEpgCurrent:
                // A reply that arrives after the groups were dropped is ignored.
                if (groups == null)
                    break;
                ObjectEpgCurrent current = new ObjectEpgCurrent(result);
                for (Item channel : allChannels()) {
                    // Matched by cid; a channel with no entry keeps its previous programme.
                    Item onAir = current.getChannelById(channel.getCid());
                    if (onAir != null) {
                        channel.setDesc(onAir.getFullDesc());
                        channel.setStart(onAir.getStart());
                        channel.setEnd(onAir.getEnd());
                    }
                }
                if (fragmentChannelsListener != null)
                    fragmentChannelsListener.setGroupChannels(groups);
                break;
            case getChannelUrl:
                Item item = (Item) data.getSerializable("bundle");
                // optString gives "" when the reply has no url.
                item.setUrl(result.optString("url"));
                Item channel = findChannel(item.getCid());
                // The channel list's icon fills in only an empty icon.
                if (channel != null && item.getIcon().isEmpty())
                    item.setIcon(channel.getIcon());
                // An item without its own list gets every channel of every group.
                if (item.getFullList() == null || item.getFullList().isEmpty())
                    item.setFullList(allChannels());
                // The code that was sent becomes the session code, so later items with no code of
                // their own use it.
                if (item.isStoreCode())
                    parentCode = data.getString("protect_code");
                // Every registered listener among the three is told, not only the first.
                if (tvPlayerUrlListener != null)
                    tvPlayerUrlListener.setTvUrl(item);
                if (fragmentChannelsListener != null)
                    fragmentChannelsListener.setUrl(item);
                if (mainActivityListener != null)
                    mainActivityListener.setChannelUrl();
                break;
            case getSettingsParent:
                ObjectChannelList channelList = new ObjectChannelList(result);
                // each channel's hidden flag under its id, where the manager's switches read it
                SharedPreferences.Editor hidden = settings.edit();
                // This local shadows the groups field for the rest of the switch block; the cases
                // above it still see the field.
                JSONArray groups = result.optJSONArray("groups");
                // A missing groups or channels array is skipped.
                for (int g = 0; groups != null && g < groups.length(); g++) {
                    JSONArray channels = groups.optJSONObject(g).optJSONArray("channels");
                    for (int c = 0; channels != null && c < channels.length(); c++)
                        hidden.putString(channels.optJSONObject(c).optString("id"), channels.optJSONObject(c).optString("hidden"));
                }
                hidden.apply();
                Bundle bundle = new Bundle();
                // The code the request was sent with, returned in the Bundle.
                bundle.putString("password", data.getString("parent_code"));
                bundle.putSerializable("groups", channelList.getGroupsArray());
                bundle.putSerializable("channels", channelList.getChannelsItem());
                if (mainActivityListener != null)
                    mainActivityListener.showParentSettings(bundle);
                break;
            case changeParentCode:
                // The remembered code is dropped, so the next protected channel falls back to its
                // own code or the stored one, or prompts.
                parentCode = null;
                if (mainActivityListener != null)
                    mainActivityListener.toastOfSuccessParentCodeChanged();
                break;
            case getEpgList:
                ArrayList<Item> programs = parseEpg(result, data);
                // Stored under the key getEpgList checks, replacing any earlier list for that
                // channel and date.
                epgCache.put(data.getString("cid") + "_" + data.getString("date"), programs);
                if (epgArcListener != null)
                    epgArcListener.setEpgArcData(programs);
                break;
            case updateArcPlayInfo:
                Item playing = (Item) data.getSerializable("bundle");
                // Parsed with no date and no timeshift, unlike parseEpg. The first programme
                // starting at or after the playing end is taken: an end of 7200 with starts 3600,
                // 7200 and 9000 picks 7200. If there is none, nothing changes and the player is
                // not told.
                for (Item next : new ObjectEpgArc(context, result, playing.getCid(), "", 0, 0).getProgramsArray()) {
                    if (next.getStartL() >= playing.getEndL()) {
                        // The Item from the Bundle is edited in place, so every holder of it sees
                        // the next programme.
                        playing.setStartL(next.getStartL());
                        playing.setEnd(next.getEnd());
                        playing.setEndL(next.getEndL());
                        playing.setNewStartL(0);
                        playing.setDesc(next.getFullDesc());
                        FragmentPlayer.archiveReloadSt = next.getStartL();
                        // Read after setEndL, so it is the next programme's end.
                        FragmentPlayer.archiveReloadFin = playing.getEndL();
                        if (tvPlayerUrlListener != null)
                            tvPlayerUrlListener.updateTvInfo(playing);
                        break;
                    }
                }
                break;
            case getEpgGridData:
                // Grid channels missing from the channel list keep what the grid reply gave them.
                ArrayList<ChannelItem> gridChannels = new Epg3MainObject(result, 0).getChannelsArray();
                for (ChannelItem gridChannel : gridChannels)
                    fillGridChannel(gridChannel);
                if (epgGridDataListener != null)
                    epgGridDataListener.setEpgGridData(gridChannels);
                break;
            case getVodGenres:
                // Replaces the cache, dropping pages loaded under the previous object.
                objectVod = new ObjectVod(context, result);
                if (VodFragment.getInstance() != null)
                    VodFragment.getInstance().setVodList(objectVod.vodGroups);
                break;
            case getVodList:
            case getVodFavList:
                // A list reply that comes before any genre reply gets an ObjectVod built from an
                // empty JSON object; favourites share this path and this cache.
                if (objectVod == null)
                    objectVod = new ObjectVod(context, new JSONObject());
                objectVod.parseVodItems(data.getString("genre_id"), result);
                if (onVodVideoListListener != null)
                    onVodVideoListListener.setVodVideoList(objectVod.vodGroups);
                if (VodFragment.getInstance() != null)
                    VodFragment.getInstance().setVodList(objectVod.vodGroups);
                break;
            case getVodFiltersList:
                if (objectVodFilters == null)
                    objectVodFilters = new ObjectVodFilters(context, new JSONObject());
                // genre_id comes from the request Bundle.
                objectVodFilters.parseVodItems(data.getString("genre_id"), result);
                if (onVodVideoListListener != null)
                    onVodVideoListListener.setVodVideoList(objectVodFilters.vodFilters);
                break;
            case getVodUrl:
                if (vodPlayerUrlListener != null)
                    vodPlayerUrlListener.setVodUrl(new ObjectVodUrl(context, result));
                break;
            case getVodInfo:
                // Built with the session id and the API host; the phone screen's listener wins
                // over MainActivity.
                ObjectVodInfo vodInfo = new ObjectVodInfo(result, getSID(), getApiUrl());
                if (phoneVodInfoListener != null)
                    phoneVodInfoListener.setPhoneVodInfo(vodInfo);
                else if (mainActivityListener != null)
                    mainActivityListener.setVodInfo(vodInfo);
                break;
        }
    }

    /**
     * Network failures go to the screen that waits for the stream or film, every other error to
     * MainActivity.onGetError, or to the login screen when MainActivity is gone.
     */
    private void onError(RequestTypes requestTypes, int code, String message, Bundle data) {
        // For getChannelUrl, code 101 goes to the player only when one is registered. Any other
        // outcome drops the session code before the general path, so the next request falls back
        // to the item's code or the stored one.
        if (requestTypes == RequestTypes.getChannelUrl) {
            if (code == 101 && tvPlayerUrlListener != null) {
                tvPlayerUrlListener.setTvUrlNetworkError();
                return;
            }
            parentCode = null;
        } else if (requestTypes == RequestTypes.getVodUrl && code == 101 && vodPlayerUrlListener != null) {
            vodPlayerUrlListener.setVodUrlNetworkError();
            return;
        } else if (requestTypes == RequestTypes.getVodInfo && phoneVodInfoListener != null
                && (code == 101 || code == 11)) {
            if (code == 101)
                phoneVodInfoListener.setPhoneVodInfoNetworkError();
            else
                phoneVodInfoListener.setPhoneVodInfoLogInAnotherClient();
            return;
        }
        // MainActivity comes first, and the login screen only when MainActivity is not registered;
        // with neither, the error is dropped.
        if (mainActivityListener != null)
            mainActivityListener.onGetError(code, message, data);
        else if (loginListener != null)
            loginListener.displayErrorMessageAndClearElement(message);
    }

    private ArrayList<Item> parseEpg(JSONObject result, Bundle data) {
        long timeshift = 0;
        try {
            // A non-numeric stored timeshift is logged and 0 is used; the same value is passed to
            // ObjectEpgArc twice.
            timeshift = Long.parseLong(settings.getString("set_cat_timeshift", "0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ArrayList<Item> programs = new ObjectEpgArc(context, result, data.getString("cid"),
                data.getString("date"), timeshift, timeshift).getProgramsArray();
        Item channel = findChannel(data.getString("cid"));
        // Server time in seconds, the unit of the programmes' start and end.
        long now = getCurrentTimestamp(true) / 1000L;
        for (Item program : programs) {
            // on air: live; ended: in the archive when the channel has one
            program.setLive(program.getStartL() <= now && now < program.getEndL());
            // Start 100 and end 200: at now 150 the programme is live and not archive. At now 200
            // it is not live, and it is archive when the Bundle's "arc" is set or the channel has
            // an archive. The end is excluded from live and included in archive.
            program.setHaveArc((data.getBoolean("arc") || (channel != null && channel.isHaveArc()))
                    && program.getEndL() <= now);
            // Without a matching channel the programmes keep the names and icons the reply gave
            // them.
            if (channel != null) {
                program.setName(channel.getName());
                program.setIcon(channel.getIcon());
                program.setIsProtected(channel.isProtect());
                program.setParentGroup(channel.getParentGroup());
                program.setGroup(channel.getGroup());
            }
        }
        return programs;
    }

    private void fillGridChannel(ChannelItem gridChannel) {
        // For an unknown channel, the grid channel and its programmes stay as parsed, with no live
        // flag set.
        Item channel = findChannel(gridChannel.getId());
        if (channel == null)
            return;
        gridChannel.setContext(context);
        gridChannel.setTitle(channel.getName());
        gridChannel.setGroupName(channel.getGroup());
        // The group id is null when the channel has no parent group.
        gridChannel.setGroupId(channel.getParentGroup() == null ? null : channel.getParentGroup().getId());
        gridChannel.setArch(channel.isHaveArc());
        gridChannel.setIsProtected(channel.isProtect());
        gridChannel.setImage(channel.getIcon());
        long now = getCurrentTimestamp(true) / 1000L;
        for (Item program : gridChannel.getEpg()) {
            program.setLive(program.getStartL() <= now && now < program.getEndL());
            // Every programme gets the channel's archive flag whatever its time, unlike parseEpg,
            // which also requires the programme to have ended.
            program.setHaveArc(channel.isHaveArc());
            program.setIsProtected(channel.isProtect());
            program.setIcon(channel.getIcon());
            program.setDateToPost(FragmentEpgGrid.timeStampToTime(program.getStartL()));
        }
    }

    /**
     * A new list on each call, in group order, holding the same Item objects; empty when no groups
     * are loaded.
     */
    private ArrayList<Item> allChannels() {
        ArrayList<Item> channels = new ArrayList<>();
        for (GroupsItem group : getGroupList())
            channels.addAll(group.getChannelList());
        return channels;
    }

    /**
     * Linear search over a freshly built list: the first channel with that cid wins, and null is
     * returned when there is none.
     */
    private Item findChannel(String cid) {
        for (Item channel : allChannels())
            if (channel.getCid().equals(cid))
                return channel;
        return null;
    }
}
