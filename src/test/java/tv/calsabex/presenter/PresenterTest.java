/*
 * Drives the Presenter singleton from both ends. For outgoing requests, the Model builds the URL
 * and HttpPost logs it under the tag "Presenter", where awaitRequest reads it back and parses it.
 * For incoming replies, JSON literals go straight into getModelResponse, and the parsed result is
 * read back from dynamic-proxy listeners made by recorder. The calls map is shared by every
 * recorder proxy and by the assertions. Within a test, later steps rely on earlier ones: the
 * channel list reply must be handled before the URL, EPG and grid replies, because it fills
 * epgCache and the channel data they build on.
 */
package tv.calsabex.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.AppTest;
import tv.calsabex.StandIn;
import tv.calsabex.interfaces.EpgArcListenerInterface;
import tv.calsabex.interfaces.MainActivityInstanceListenerInterface;
import tv.calsabex.listeners.TvPlayerUrlListener;
import tv.calsabex.models.HttpPost;
import tv.calsabex.models.Model;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.ui.channel.FragmentChannelsListener;

/**
 * The Presenter's join: view request -> Model -> URLGenerator (the URL HttpPost logs before it
 * connects), and server reply -> parser -> the listener that waits for it.
 */
public class PresenterTest extends AppTest {

    /**
     * One group holding two channels that differ in is_video, have_archive and protected, so each
     * channel's parsed flags can be told apart. The second channel's id "8" is the cid read back
     * at index 1.
     */
    private static final String CHANNELS = "{\"groups\":[{\"id\":\"3\",\"name\":\"News\",\"channels\":["
            + "{\"id\":\"7\",\"name\":\"News One\",\"is_video\":1,\"have_archive\":\"1\",\"protected\":0,\"big_icon\":\"/i/7.png\","
            + "\"epg_progname\":\"Evening news\",\"epg_start\":1700000000,\"epg_end\":1700001800},"
            + "{\"id\":\"8\",\"name\":\"Radio\",\"is_video\":0,\"have_archive\":\"0\",\"protected\":1,\"big_icon\":\"/i/8.png\","
            + "\"epg_progname\":\"Music\",\"epg_start\":1700000100,\"epg_end\":1700003600}]}]}";
    /**
     * Two programmes with back-to-back starts. The test expects the first programme's end to equal
     * the second one's ut_start (1700001800), so each end is taken from the next entry's start.
     */
    private static final String EPG = "{\"epg\":[{\"ut_start\":1700000000,\"progname\":\"News\"},"
            + "{\"ut_start\":1700001800,\"progname\":\"Weather\"}]}";

    private Presenter presenter;
    /**
     * Holds the arguments of the last call for each method name, so a repeated call overwrites the
     * earlier one. A method that was never called maps to null, which is how the error test shows
     * that showParentSettings was not reached.
     */
    private final Map<String, Object[]> calls = new HashMap<>();

    @Before
    public void setUp() {
        presenter = Presenter.getInstance();
    }

    @Test
    public void requestsCarryTheirValuesUnderTheServersKeys() throws Exception {
        // Without a network HttpPost logs the URL and stops before connecting.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The SID set on the Model is expected back as the MWARE_SSID query parameter of the
        // request below.
        Model.getInstance().setSID("s1d");

        Bundle codes = new Bundle();
        codes.putString("old_code", "1111");
        codes.putString("new_code", "2222");
        codes.putString("confirm_code", "3333");
        // changeParentCode goes to the settings_set path with var=pcode added, while the three
        // bundle values keep their own key names.
        presenter.setViewRequest(RequestTypes.changeParentCode, codes);
        Uri url = awaitRequest("settings_set");
        assertEquals("pcode", url.getQueryParameter("var"));
        assertEquals("1111", url.getQueryParameter("old_code"));
        assertEquals("2222", url.getQueryParameter("new_code"));
        assertEquals("3333", url.getQueryParameter("confirm_code"));
        assertEquals("s1d", url.getQueryParameter("MWARE_SSID"));

        Item archive = new Item();
        archive.setCid("5");
        archive.setFromArc(true);
        archive.setStartL(1700000000L);
        archive.setIsProtected(1);
        archive.setParentCode("9999");
        // For an archive item, the start time goes out as gmt and the item's parent code as
        // protect_code, next to its cid.
        presenter.getChannelUrl(archive);
        url = awaitRequest("get_url");
        assertEquals("5", url.getQueryParameter("cid"));
        assertEquals("1700000000", url.getQueryParameter("gmt"));
        assertEquals("9999", url.getQueryParameter("protect_code"));

        Bundle vod = new Bundle();
        vod.putString("genre_id", "3");
        vod.putString("type", "best");
        vod.putString("query", "matrix");
        vod.putInt("page", 2);
        // genre_id is sent under the key genre, and the int page 2 comes out as the text "2".
        presenter.setViewRequest(RequestTypes.getVodList, vod);
        url = awaitRequest("vod_list");
        assertEquals("best", url.getQueryParameter("type"));
        assertEquals("3", url.getQueryParameter("genre"));
        assertEquals("matrix", url.getQueryParameter("query"));
        assertEquals("2", url.getQueryParameter("page"));

        Bundle grid = new Bundle();
        grid.putString("date", "1700000000");
        grid.putString("period", "6");
        // The grid's date goes out under the key dtime, while period keeps its own name.
        presenter.getEpgGridData(grid);
        url = awaitRequest("epg3");
        assertEquals("1700000000", url.getQueryParameter("dtime"));
        assertEquals("6", url.getQueryParameter("period"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void repliesReachTheWaitingListenerParsed() throws Exception {
        // A channel list reply hands the groups to the channels listener. It also caches the flat
        // list of all channels in epgCache, keyed by the API URL plus "channelListToEpg"; CHANNELS
        // has two channels, so that list has size 2.
        presenter.setFragmentChannelsListener(recorder(FragmentChannelsListener.class));
        presenter.getModelResponse(RequestTypes.getChannelList, new JSONObject(CHANNELS), null);
        ArrayList<GroupsItem> groups = (ArrayList<GroupsItem>) calls.get("setGroupChannels")[0];
        assertEquals("3", groups.get(0).getId());
        assertEquals("8", groups.get(0).getChannelList().get(1).getCid());
        ArrayList<Item> toEpg = (ArrayList<Item>) presenter.epgCache.get(presenter.getApiUrl() + "channelListToEpg");
        assertEquals(2, toEpg.size());

        presenter.setTvPlayerUrlListener(recorder(TvPlayerUrlListener.class));
        Bundle request = new Bundle();
        request.putSerializable("bundle", toEpg.get(0));
        // The request bundle carries the cached channel under "bundle". The item passed to
        // setTvUrl gets the returned url, and its full list has size 2, the same as the cached
        // channel list.
        presenter.getModelResponse(RequestTypes.getChannelUrl, new JSONObject("{\"url\":\"http://10.0.0.2/7.m3u8\"}"), request);
        Item played = (Item) calls.get("setTvUrl")[0];
        assertEquals("http://10.0.0.2/7.m3u8", played.getUrl());
        assertEquals(2, played.getFullList().size());

        presenter.setEpgArcListener(recorder(EpgArcListenerInterface.class));
        Bundle day = new Bundle();
        day.putString("cid", "7");
        day.putString("date", "141123");
        // The cid "7" ties these programmes to News One: each programme takes that channel's name
        // and its archive flag (have_archive "1"), and getFullDesc returns the progname.
        presenter.getModelResponse(RequestTypes.getEpgList, new JSONObject(EPG), day);
        ArrayList<Item> programs = (ArrayList<Item>) calls.get("setEpgArcData")[0];
        assertEquals(2, programs.size());
        assertEquals("News", programs.get(0).getFullDesc());
        assertEquals(1700001800L, programs.get(0).getEndL());
        assertTrue(programs.get(0).isHaveArc());
        assertEquals("News One", programs.get(0).getName());
    }

    @Test
    public void errorReplyReachesOnGetError() throws Exception {
        presenter.setMainActivityListener(recorder(MainActivityInstanceListenerInterface.class));
        Bundle request = new Bundle();
        request.putString("parent_code", "0000");
        // An error object in the reply sends its code and message, together with the very same
        // request bundle, to onGetError instead of the success callback.
        presenter.getModelResponse(RequestTypes.getSettingsParent,
                new JSONObject("{\"error\":{\"code\":19,\"message\":\"Wrong protect code\"}}"), request);
        Object[] args = calls.get("onGetError");
        assertEquals(19, args[0]);
        assertEquals("Wrong protect code", args[1]);
        assertSame(request, args[2]);
        assertNull(calls.get("showParentSettings"));
    }

    /** A listener that records the arguments of each call by method name. */
    private <T> T recorder(Class<T> type) {
        // Returns Boolean.FALSE for boolean methods because a proxy that returns null for a
        // primitive return type throws NullPointerException. Every other method returns null,
        // which suits void callbacks.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
    }

    /**
     * Polls the Presenter log until a request line whose URL has the given last path segment
     * appears. substring(24) drops exactly the 24-character prefix "+++++++++Request Code : ". The
     * loop does not break, so the latest matching line wins.
     */
    private Uri awaitRequest(String path) throws Exception {
        final Uri[] found = new Uri[1];
        StandIn.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Presenter")) {
                if (item.msg.startsWith("+++++++++Request Code : ")) {
                    Uri uri = Uri.parse(item.msg.substring(24));
                    if (path.equals(uri.getLastPathSegment()))
                        found[0] = uri;
                }
            }
            return found[0] != null;
        });
        // Also checks the API host and prefix, not just the last segment.
        assertTrue(found[0].toString().contains("online.calsabex.tv/api/json/" + path));
        return found[0];
    }

    @Test
    public void gridChannelLogoThreadsEnd() throws Exception {
        presenter.setFragmentChannelsListener(recorder(FragmentChannelsListener.class));
        presenter.getModelResponse(RequestTypes.getChannelList, new JSONObject(CHANNELS), null);
        // Counts unnamed HandlerThreads before the grid reply, whose ids 7 and 8 are the channels
        // of CHANNELS. The wait passes only once the count is back at or below that level, so
        // threads started while handling the reply must have ended.
        int before = logoThreads();
        presenter.getModelResponse(RequestTypes.getEpgGridData,
                new JSONObject("{\"epg3\":[{\"id\":7,\"epg\":[]},{\"id\":8,\"epg\":[]}]}"), null);
        StandIn.await(() -> logoThreads() <= before);
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheListenerAsAnError() throws Exception {
        JSONObject[] reply = new JSONObject[1];
        // The URL points at a page that is not the API, so the reply body does not parse as JSON.
        // The listener must still get a reply, as an error object with code 101.
        new HttpPost((response, type, bundle) -> reply[0] = response, RequestTypes.getVodInfo).execute("https://calsabex.tv/");
        StandIn.await(() -> reply[0] != null);
        assertEquals(101, reply[0].getJSONObject("error").getInt("code"));
    }

    /**
     * Counts live threads that are HandlerThreads with an empty name. Only the change in this
     * count matters, so such threads from elsewhere affect the result only if they start or stop
     * during the wait.
     */
    private static int logoThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof HandlerThread && thread.getName().isEmpty())
                n++;
        return n;
    }
}
