/*
 * Drives the bookmarks tab of MainActivity under Robolectric. Each test first writes bookmark rows
 * through PlayerViewModel.saveVodOrTVBookmark, sometimes back-dating them in the bookmarks table.
 * It then signs in as account 1001 with openTab and works the list through row, click, longPress
 * and answer. The fields main, tab and list are set only by openTab, so every helper that uses
 * them must run after it. Assertions cover row texts, the intents a click starts, toasts,
 * confirmation dialogs and what stays in the database.
 */
package tv.calsabex.ui.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.calsabex.AppTest;
import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.beans.PlayerDataBean;
import tv.calsabex.database.DatabaseHelper;
import tv.calsabex.enums.types.PlayerDataType;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.player.PlayerViewModel;

// ExoPlayer fetches the film with the JDK's TLS, which fails with Conscrypt installed
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BookmarksTest extends AppTest {

    /**
     * Test start in Unix seconds, the unit of programme start and end times and of dt_create.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private MainActivity main;
    private FragmentBookmarks tab;
    private ListView list;

    @Test
    public void listShowsTheAccountsBookmarksAndPullToRefreshReloads() throws Exception {
        // 1_800_000 ms watched of 3_600_000 gives the "30 min" mark and the 50 % progress asserted
        // below.
        saveFilm("1001", "42", "Film A", 1_800_000, 3_600_000);
        // Belongs to account 1002, so the list of the signed-in 1001 must leave it out, which is
        // why the count below is 1.
        save("1002", PlayerDataType.TV, programme("7", now - 7200, now - 3600), 900_000, 0);
        openTab();
        assertEquals(1, list.getAdapter().getCount());
        View film = row(0);
        assertEquals("Film A", text(film, R.id.name));
        assertEquals("Film", text(film, R.id.type));
        // Accepts the minute of now or of two seconds later, in case the minute turns over before
        // the row's date is taken.
        assertTrue(Arrays.asList(date(now), date(now + 2)).contains(text(film, R.id.date_create)));
        assertEquals("30 min", text(film, R.id.time_mark));
        assertEquals(50, ((ProgressBar) film.findViewById(R.id.progress)).getProgress());

        save("1001", PlayerDataType.TV, programme("7", now - 7200, now - 3600), 900_000, 0);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it
        // directly runs the same reload a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.swipeRefreshVod)).onRefresh();
        assertEquals(2, list.getAdapter().getCount());
        View channel = row(1);
        // Channel rows join the programme's name and description with a full stop, SPORT and Match
        // here.
        assertEquals("SPORT. Match", text(channel, R.id.name));
        assertEquals("TV channel", text(channel, R.id.type));
        assertEquals("15 min", text(channel, R.id.time_mark));
        // With no duration saved, progress is measured against the programme: 900 s of its 3600 s
        // is 25 %.
        assertEquals(25, ((ProgressBar) channel.findViewById(R.id.progress)).getProgress());
    }

    @Test
    public void filmBookmarkOpensThePlayerAtItsPosition() throws Exception {
        // 7_260_000 ms is 121 minutes, the length the player later reports for this film.
        saveFilm("1001", "231", "Iron Harbour", 1_800_000, 7_260_000);
        openTab();
        Intent player = click(0);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vod", player.getStringExtra("player_type"));
        // Mark and length travel as whole seconds: 1_800_000 ms becomes "1800" and 7_260_000 ms
        // "7260".
        assertEquals("1800", player.getStringExtra("time_mark"));
        assertEquals("7260", player.getStringExtra("time_length"));
        Item film = (Item) player.getSerializableExtra("bundle");
        assertEquals("231", film.getFilmId());
        assertEquals("Iron Harbour", film.getName());

        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        Player exo = ((PlayerView) p.findViewById(R.id.player_view)).getPlayer();
        // Together with the upper bound below, playback must sit within 10 s after the 30-minute
        // mark once it is ready.
        StandIn.awaitPlayer(() -> exo.getPlaybackState() == Player.STATE_READY && exo.getCurrentPosition() >= 1_800_000);
        assertEquals(121 * 60_000L, exo.getDuration());
        assertTrue(exo.getCurrentPosition() < 1_810_000);
    }

    @Test
    public void channelBookmarkOpensTheArchiveAtItsTime() throws Exception {
        // bookmarked while watching the archive, and bookmarked live two days ago
        save("1001", PlayerDataType.TV, programme("7", now - 7200, now - 3600), 900_000, 0);
        long start = now - 2 * 86400;
        save("1001", PlayerDataType.TV, programme("8", start, start + 3600), 1_000, 0);
        // Row _id 2 is the second bookmark saved in this test; it is moved to 20 minutes into
        // programme 8.
        setCreated(2, start + 1200);
        openTab();

        // Rows stay in saving order even after back-dating, so row 0 is the archive bookmark of
        // programme 7.
        Intent archive = click(0);
        assertEquals(PlayerActivity.class.getName(), archive.getComponent().getClassName());
        assertEquals("tv", archive.getStringExtra("player_type"));
        assertEquals("900", archive.getStringExtra("time_mark"));
        Item item = (Item) archive.getSerializableExtra("bundle");
        assertEquals("7", item.getCid());
        assertEquals("SPORT", item.getName());
        assertTrue(item.isFromArc());
        // Playback starts at the programme start plus the 900 s mark, now - 7200 + 900.
        assertEquals(now - 7200 + 900, item.getNewStartL());

        Intent live = click(1);
        // For the live bookmark the time mark is dt_create minus the programme start, (start +
        // 1200) - start = 1200, not the 1 s that was saved.
        assertEquals("1200", live.getStringExtra("time_mark"));
        item = (Item) live.getSerializableExtra("bundle");
        assertEquals("8", item.getCid());
        assertEquals(start + 1200, item.getNewStartL());
    }

    @Test
    public void tooNewOrTooOldChannelBookmarkShowsItsMessage() throws Exception {
        // Programme 7 runs until now + 3000, so it is still on air when clicked.
        save("1001", PlayerDataType.TV, programme("7", now - 600, now + 3000), 1_000, 0);
        // Fifteen days back; the expected message says the programme has left the archive.
        long old = now - 15 * 86400;
        save("1001", PlayerDataType.TV, programme("8", old - 3600, old), 1_000, 0);
        setCreated(2, old - 1800);
        openTab();

        // A null intent means the click started no activity; the toast explains why.
        assertNull(click(0));
        assertEquals("This programme will be in the archive soon", ShadowToast.getTextOfLatestToast());
        assertNull(click(1));
        assertEquals("This programme is no longer in the archive", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressAsksThenDeletesThatBookmark() throws Exception {
        saveFilm("1001", "42", "Film A", 60_000, 3_600_000);
        saveFilm("1001", "43", "Film B", 60_000, 3_600_000);
        openTab();

        // The first answer is NEGATIVE, which must leave both rows; the second, POSITIVE one
        // deletes row 0.
        longPress(0);
        answer("Delete this bookmark?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());

        longPress(0);
        answer("Delete this bookmark?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bookmark deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Film B", text(row(0), R.id.name));
    }

    @Test
    public void deleteAllEmptiesTheListAfterAsking() throws Exception {
        saveFilm("1001", "42", "Film A", 60_000, 3_600_000);
        saveFilm("1001", "43", "Film B", 60_000, 3_600_000);
        openTab();
        // The empty view stays hidden while rows exist and must appear once all are deleted.
        View empty = tab.getView().findViewById(R.id.empty_view);
        assertEquals(View.GONE, empty.getVisibility());

        // Waits until the toolbar menu holds R.id.grid_cat, the item that starts delete-all here,
        // before triggering it.
        StandIn.await(() -> main.toolbar.getMenu().findItem(R.id.grid_cat) != null);
        main.toolbar.getMenu().performIdentifierAction(R.id.grid_cat, 0);
        answer("Delete all bookmarks?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Bookmarks", text(empty, R.id.empty_title_text));
        assertEquals("You have no bookmarks yet", text(empty, R.id.empty_subtitle_text));
    }

    /** Stores a bookmark as PlayerActivity's bookmark button does. */
    private static void save(String owner, PlayerDataType type, Item item, long markMs, long durationMs) {
        PlayerDataBean data = new PlayerDataBean();
        data.setPlayerDataType(type);
        data.setItem(item);
        // The positive return is asserted so a failed insert stops the test at once.
        assertTrue(new PlayerViewModel().saveVodOrTVBookmark(data, owner,
                RuntimeEnvironment.getApplication(), markMs, durationMs) > 0);
    }

    private static void saveFilm(String owner, String id, String name, long markMs, long durationMs) {
        Item film = new Item();
        film.setFilmId(id);
        film.setName(name);
        save(owner, PlayerDataType.VOD, film, markMs, durationMs);
    }

    /**
     * Programme fixture with times in Unix seconds; name SPORT and description Match give the
     * channel row text.
     */
    private static Item programme(String cid, long start, long end) {
        Item item = new Item();
        item.setCid(cid);
        item.setName("SPORT");
        item.setDesc("Match");
        item.setStartL(start);
        item.setEndL(end);
        return item;
    }

    /** Back-dates a bookmark's creation, as if it had been made then. */
    private static void setCreated(int id, long created) {
        // Updates dt_create directly in the bookmarks table, matched by _id, so a bookmark can
        // look older than the save that made it.
        ContentValues cv = new ContentValues();
        cv.put("dt_create", created);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .update("bookmarks", cv, "_id=?", new String[]{String.valueOf(id)});
    }

    private void openTab() throws Exception {
        // Signs in as 1001, so only that account's bookmarks are listed.
        main = StandIn.signedIn("1001", "1111").get();
        int last = main.mViewPager.getAdapter().getCount() - 1;
        main.getTabLayout().getTabAt(last).select();
        StandIn.await(() -> main.mViewPager.getCurrentItem() == last);
        tab = (FragmentBookmarks) ((androidx.fragment.app.FragmentPagerAdapter) main.mViewPager.getAdapter())
                .getItem(last);
        // The fragment must be resumed before its view, and the list inside it, can be read.
        StandIn.await(() -> tab.isResumed());
        list = tab.getView().findViewById(R.id.bookmark_list);
    }

    private View row(int position) {
        // Asks the adapter for a freshly bound row by passing no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    private Intent click(int position) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        return shadowOf(main).getNextStartedActivity();
    }

    private void longPress(int position) {
        // Calls the list's long-click listener directly, as a long press on that row would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position,
                list.getAdapter().getItemId(position));
    }

    private static void answer(String question, int button) {
        // Takes the most recently shown dialog and checks its message before pressing the button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs whatever the button posted to the main looper so the caller's assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String date(long seconds) {
        // Turns seconds into the dd.MM.yyyy HH:mm text the row's date is compared with, in the
        // default time zone.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(seconds * 1000));
    }

    @Test
    public void deleteAllKeepsTheBookmarksOfOtherLogins() throws Exception {
        saveFilm("1001", "42", "Film A", 60_000, 3_600_000);
        // Film B belongs to account 1002, which the signed-in 1001 cannot see.
        saveFilm("1002", "43", "Film B", 60_000, 3_600_000);
        openTab();
        StandIn.await(() -> main.toolbar.getMenu().findItem(R.id.grid_cat) != null);
        main.toolbar.getMenu().performIdentifierAction(R.id.grid_cat, 0);
        answer("Delete all bookmarks?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        // Counts 1002's rows directly in the database, since the list only shows 1001's.
        android.database.Cursor left = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("bookmarks", new String[]{"name"}, "owner_id=?", new String[]{"1002"}, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void aRecycledRowShowsTheNameInTheDefaultColour() throws Exception {
        // The expired TV bookmark is saved first, so it is row 0 with _id 1, and is back-dated
        // like the too-old case above.
        long old = now - 15 * 86400;
        save("1001", PlayerDataType.TV, programme("8", old - 3600, old), 1_000, 0);
        setCreated(1, old - 1800);
        saveFilm("1001", "42", "Film A", 60_000, 3_600_000);
        openTab();
        int film = ((TextView) row(1).findViewById(R.id.name)).getCurrentTextColor();
        View recycled = row(0);
        // The expired row's name must start in another colour, or the test would prove nothing.
        assertTrue(film != ((TextView) recycled.findViewById(R.id.name)).getCurrentTextColor());
        // Rebinds the expired row's view for position 1, as the list does when it recycles rows.
        list.getAdapter().getView(1, recycled, list);
        assertEquals("Film A", text(recycled, R.id.name));
        // The film's name must lose the expired row's colour and show the default one.
        assertEquals(film, ((TextView) recycled.findViewById(R.id.name)).getCurrentTextColor());
    }
}
