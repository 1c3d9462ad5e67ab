/*
 * Builds each parser from a literal JSON string and checks what its getters return. It covers the
 * login reply, the channel list, two programme-guide formats, Gson-mapped VOD and support replies,
 * VOD paging and a serialization round trip. The strings send the same fields sometimes as numbers
 * and sometimes as quoted numbers. The asserts show which getters read both forms and which hand
 * back the text as sent.
 */
package tv.calsabex.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.calsabex.AppTest;
import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.api.results.VodListResult;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.ui.support.SupportMessage;

/**
 * Feeds realistic server replies through the app's parsers. Robolectric supplies org.json and the
 * application (Presenter) that the channel list parser asks for the API host.
 */
public class ServerReplyParsingTest extends AppTest {

    /**
     * Each settings list has a different shape: buffers as numbers, bitrates as strings with a
     * names table, and stream servers as objects with ip and descr. That lets each getter's
     * conversion be checked.
     */
    private static final String LOGIN = "{\"sid\":\"a1b2c3\",\"sid_name\":\"MWARE_SSID\","
            + "\"account\":{\"login\":\"100200\",\"packet_name\":\"Premium\",\"packet_id\":\"7\",\"packet_expire\":1767225600},"
            + "\"services\":{\"vod\":1,\"archive\":0},"
            + "\"settings\":{\"http_caching\":{\"value\":\"1500\",\"list\":[500,1500,3000]},"
            + "\"bitrate\":{\"value\":\"1500\",\"list\":[\"900\",\"1500\"],\"names\":[{\"val\":\"900\",\"title\":\"eco\"},{\"val\":\"1500\",\"title\":\"standard\"}]},"
            + "\"stream_server\":{\"value\":\"10.0.0.2\",\"list\":[{\"ip\":\"10.0.0.1\",\"descr\":\"Server A\"},{\"ip\":\"10.0.0.2\",\"descr\":\"Server B\"}]},"
            + "\"timeshift\":{\"value\":\"2\",\"list\":[0,1,2]},\"timezone\":{\"value\":\"+0100\"}},"
            + "\"servertime\":1700000000}";

    @Test
    public void loginReply() throws Exception {
        ObjectLoginInfo info = new ObjectLoginInfo(null, new JSONObject(LOGIN));

        assertEquals("a1b2c3", info.getSid());
        assertEquals("100200", info.getLogin());
        assertEquals("Premium", info.getSubscriptionName());
        assertEquals(Long.valueOf(1767225600L), info.getSubscriptionExpireDate());
        assertTrue(info.vodEnabled());
        assertFalse(info.archEnabled());
        // Numeric buffer entries come back as strings.
        assertEquals(Arrays.asList("500", "1500", "3000"), info.getBufferSet());
        assertEquals("1500", info.getBuffer());
        // The bitrate set is the titles from names; the values are a separate list.
        assertEquals(Arrays.asList("eco", "standard"), info.getBitrateSet());
        assertEquals(Arrays.asList("900", "1500"), info.getBitrateValList());
        // getBitrateName maps a value to its title, here 900 to eco.
        assertEquals("eco", info.getBitrateName("900"));
        // Stream servers give ip for the set and descr for the titles; the current one is the
        // value as sent.
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), info.getStreamServerSet());
        assertEquals(Arrays.asList("Server A", "Server B"), info.getStreamServerTitleList());
        assertEquals("10.0.0.2", info.getStreamServer());
        assertEquals(Arrays.asList("0", "1", "2"), info.getTimeshiftSet());
        assertEquals("2", info.getTimeshift());

        // An account without services sends an empty array.
        ObjectLoginInfo noServices = new ObjectLoginInfo(null, new JSONObject(LOGIN.replace("{\"vod\":1,\"archive\":0}", "[]")));
        assertFalse(noServices.vodEnabled());
    }

    @Test
    public void channelListReply() throws Exception {
        String json = "{\"groups\":[{\"id\":\"3\",\"name\":\"News\",\"color\":\"#ff0000\",\"channels\":["
                + "{\"id\":\"7\",\"name\":\"News One\",\"is_video\":1,\"have_archive\":\"1\",\"protected\":0,\"icon\":\"/img/ico/7.gif\","
                + "\"big_icon\":\"/img/ico/big/7.png\",\"epg_progname\":\"Evening news\",\"epg_start\":1700000000,\"epg_end\":1700001800},"
                + "{\"id\":\"8\",\"name\":\"Radio\",\"is_video\":0,\"have_archive\":0,\"protected\":1,\"big_icon\":\"/img/ico/big/8.png\","
                + "\"epg_progname\":\"Music\",\"epg_start\":\"1700000100\",\"epg_end\":\"1700003600\"}]}],\"servertime\":1700000500}";

        GroupsItem group = new ObjectChannelList(new JSONObject(json)).getGroupsArray().get(0);
        assertEquals("3", group.getId());
        // The parser upper-cases the group name, News to NEWS.
        assertEquals("NEWS", group.getName());
        Item first = group.getChannelList().get(0);
        Item second = group.getChannelList().get(1);
        assertEquals("7", first.getCid());
        assertEquals("News One", first.getName());
        // have_archive as the string "1" counts as true, and 0 as a number as false.
        assertTrue(first.isVideo() && first.isHaveArc() && !first.isProtect());
        assertEquals("Evening news", first.getFullDesc());
        // A numeric epg_start is read as a long, while getEnd gives epg_end back as text.
        assertEquals(1700000000L, first.getStartL());
        assertEquals("1700001800", first.getEnd());
        // With both icon and big_icon sent, the big icon's path is used, behind a prefix.
        assertTrue(first.getIcon().endsWith("/img/ico/big/7.png"));
        assertTrue(!second.isVideo() && !second.isHaveArc() && second.isProtect());
        // A quoted epg_start gives the same long as a numeric one.
        assertEquals(1700000100L, second.getStartL());
    }

    @Test
    public void epgReplies() throws Exception {
        String epg3 = "{\"servertime\":1700000000,\"epg3\":[{\"id\":7,\"name\":\"News One\",\"epg\":["
                + "{\"ut_start\":1700000000,\"progname\":\"News\",\"t_start\":\"22:13\"},"
                + "{\"ut_start\":1700001800,\"progname\":\"Weather\",\"t_start\":\"22:43\"}]}]}";
        // The channel id 7 is sent as a number and read back as the string "7".
        ChannelItem channel = new Epg3MainObject(new JSONObject(epg3), 0).getChannelsArray().get(0);
        assertEquals("7", channel.getId());
        assertEquals(2, channel.getEpg().size());
        Item news = channel.getEpg().get(0);
        assertEquals("News", news.getFullDesc());
        assertEquals(1700000000L, news.getStartL());
        // A programme ends where the next one starts: News runs from 1700000000 to 1700001800.
        assertEquals(1700001800L, news.getEndL());

        String current = "{\"servertime\":1700000500,\"epg\":[{\"cid\":7,\"epg\":["
                + "{\"ts\":\"1700000000\",\"progname\":\"News\"},{\"ts\":1700001800,\"progname\":\"Weather\"}]}]}";
        // Here ts is quoted for the first programme and numeric for the second, and both are read.
        Item now = new ObjectEpgCurrent(new JSONObject(current)).getChannelById("7");
        assertEquals("News", now.getFullDesc());
        assertEquals("1700000000", now.getStart());
        // The current programme's end is the next programme's ts.
        assertEquals("1700001800", now.getEnd());
    }

    @Test
    public void retrofitReplies() {
        Gson gson = new Gson();
        VodListResult vod = gson.fromJson("{\"type\":\"last\",\"total\":2,\"count\":1,\"page\":1,"
                + "\"rows\":[{\"id\":11,\"name\":\"Film\",\"year\":2020}]}", VodListResult.class);
        // Gson fills the rows from the reply's fields without any hand-written parsing.
        assertEquals(11, vod.getRows().get(0).getId());
        assertEquals("Film", vod.getRows().get(0).getName());

        SupportMessage msg = gson.fromJson("{\"status\":true,\"messages\":[{\"message_id\":5,\"sender_id\":1,"
                + "\"message\":\"Hello\",\"timestamp\":\"1700000000\"}]}", ObjectSupportMessages.class).getMessages().get(0);
        // The support reply maps message_id and sender_id to ints and keeps the timestamp as text.
        assertEquals(5, msg.getMessageId());
        assertEquals(1, msg.getSenderId());
        assertEquals("Hello", msg.getMessage());
        assertEquals("1700000000", msg.getTimestamp());
    }

    @Test
    public void repliesWithAMissingPosterAnEvenTotalOrOneProgramme() throws Exception {
        // A VOD item without a poster field leaves the poster null.
        assertNull(new Gson().fromJson("{\"id\":11,\"name\":\"Film\"}", VodItemBean.class).getPoster());

        ObjectVodFilters filters = new ObjectVodFilters(RuntimeEnvironment.getApplication(), new JSONObject());
        filters.parseVodItems("0", new JSONObject("{\"total\":40,\"count\":20,\"page\":1,\"rows\":[{\"id\":\"1\"}]}"));
        // 40 items at 20 per page give 2 pages, with no extra page when the division is even.
        assertEquals(2, filters.vodFilters.get(1).totalPage);

        String current = "{\"epg\":[{\"cid\":7,\"epg\":[{\"ts\":1700000000,\"progname\":\"News\"}]},"
                + "{\"cid\":8,\"epg\":[{\"ts\":1700000000,\"progname\":\"Music\"},{\"ts\":1700001800,\"progname\":\"Jazz\"}]}]}";
        // Channel 7, with a single programme, comes before channel 8; the lookup of 8 still yields
        // its first programme, ending at 1700001800.
        assertEquals("1700001800", new ObjectEpgCurrent(new JSONObject(current)).getChannelById("8").getEnd());
    }

    @Test
    public void vodUrlTravelsSerialized() throws Exception {
        ObjectVodUrl url = new ObjectVodUrl(RuntimeEnvironment.getApplication(), new JSONObject("{\"url\":\"https://h/v.mp4\"}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The parsed object is written with Java serialization and read back, as when it is passed
        // between screens.
        new ObjectOutputStream(bytes).writeObject(url);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The url survives the round trip.
        assertEquals("https://h/v.mp4", ((ObjectVodUrl) back).url);
    }
}
