/*
 * Tests the Guide tab end to end on a signed-in main screen, driving FragmentEpgGrid and its
 * EpgGridView with synthetic touches, its group-filter dialog and its programme dialog. The tap
 * helper briefly swaps the grid's listener for a wrapper that records the clicked Item and
 * forwards every callback to the fragment, then puts the fragment back. The drag helper sends one
 * down, eight evenly spaced moves and a late up. Each Play check reads the Intent that
 * MainActivity recorded for PlayerActivity and its serialized Item. The playButton helper opens
 * dialog 107 for a hand-built Item and reports its positive button's visibility.
 */
package tv.calsabex.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tv.calsabex.AppTest;
import tv.calsabex.Item;
import tv.calsabex.StandIn;
import tv.calsabex.R;
import tv.calsabex.models.ChannelItem;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.player.PlayerActivity;

/** The Guide tab: FragmentEpgGrid with its grid, filter and programme dialog. */
public class GuideGridTest extends AppTest {

    @Test
    public void guideShowsTheChannelsFiltersAndPlaysAnArchiveProgramme() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        FragmentEpgGrid guide = FragmentEpgGrid.getInstance();
        // nothing is asked for while the tab is hidden
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A position of -1 means the channel has no row yet, so the grid stays empty even after a
        // simulated second while the tab is hidden.
        assertEquals(-1, guide.epgGrid.getChannelPosition("101"));
        // Selecting the tab at index 1 is what starts the load; the wait polls until channel 301
        // has a row.
        main.mTabHost.getTabAt(1).select();
        EpgGridView grid = guide.epgGrid;
        StandIn.await(() -> grid.getChannelPosition("301") >= 0);

        // the group filter of the menu
        main.toolbar.getMenu().performIdentifierAction(R.id.grid_cat, 0);
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        int sport = 0;
        // The index of the Sport entry is found by a case-insensitive scan of the adapter, so a
        // change in list order does not break the test.
        while (!"Sport".equalsIgnoreCase((String) groups.getListView().getAdapter().getItem(sport)))
            sport++;
        shadowOf(groups.getListView()).performItemClick(sport);
        // After the filter, channel 101 is gone and 301 sits in row 0, which the taps below rely
        // on.
        assertEquals(-1, grid.getChannelPosition("101"));
        assertEquals(0, grid.getChannelPosition("301"));

        // the user drags the grid 20 minutes back and taps at the place of the stripe
        float dp = grid.getResources().getDisplayMetrics().density;
        // Worked example: at density 1 with a grid 490 px wide, stripe = 90 + (490 - 90) / 4 = 190
        // px and row = 32 + 30 = 62 px.
        float stripe = 90 * dp + (grid.getWidth() - 90 * dp) / 4f, row = 32 * dp + 30 * dp;
        // Programme times are compared in seconds, so the clock is divided down from milliseconds.
        long now = System.currentTimeMillis() / 1000L;
        // Dragging 80 dp to the right is expected to show 20 minutes earlier (4 dp per grid
        // minute); the drag runs on a lower row, not on the row that is tapped.
        drag(grid, stripe, stripe + 80 * dp, row + 60 * dp);
        Item shown = tap(grid, stripe, row);
        assertEquals("301", shown.getCid());
        // The tapped programme must be on air 20 minutes ago: start <= now - 1200 < end.
        assertTrue(shown.getStartL() <= now - 20 * 60 && now - 20 * 60 < shown.getEndL());
        // Play on a programme that started over 15 minutes ago opens it from the archive
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The programme reaches the player as a Serializable extra under the key bundle.
        Item item = (Item) play.getSerializableExtra("bundle");
        assertTrue(item.isFromArc());
        assertEquals(shown.getStartL(), item.getStartL());

        // the button brings the stripe back
        guide.fabScrollToCurTime.performClick();
        // SystemClock.sleep moves Robolectric's clock on by a second, so the scroll that the
        // button starts has finished when computeScroll is called by hand.
        SystemClock.sleep(1000);
        grid.computeScroll();
        Item onAir = tap(grid, stripe, row);
        // The extra second in start <= now + 1 accepts a programme that began during the sleep.
        assertTrue(onAir.getStartL() <= now + 1 && now < onAir.getEndL());
    }

    @Test
    public void endedProgrammePlaysFromTheArchiveWithItsOwnTimes() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        FragmentEpgGrid guide = FragmentEpgGrid.getInstance();
        long now = System.currentTimeMillis() / 1000L;
        ArrayList<Item> ended = new ArrayList<>();
        // the grid's data as the Presenter delivers it
        Presenter.getInstance().setEpgGridDataListener(items -> {
            for (ChannelItem channel : items)
                for (Item programme : channel.getEpg())
                    if (programme.isHaveArc() && !programme.isProtect() && programme.getEndL() < now - 60)
                        ended.add(programme);
            guide.setEpgGridData(items);
        });
        main.mTabHost.getTabAt(1).select();
        StandIn.await(() -> !ended.isEmpty());
        // The last one collected comes from the last channel scanned that had such a programme.
        Item programme = ended.get(ended.size() - 1);
        // Calls the click handler directly rather than tapping, since the programme may lie
        // outside the visible grid.
        guide.onGridItemClick(programme);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The stream address carries the programme's start, in seconds, as its gmt parameter.
        assertEquals(String.valueOf(programme.getStartL()), EpgTest.awaitUrl(player, null).getQueryParameter("gmt"));
        TextView titleView = player.findViewById(R.id.text_view_title);
        String title = titleView.getText().toString();
        // The player is told it is ready by hand, then the clock is moved on two seconds for its
        // periodic UI updates.
        player.onPlaybackStateChanged(Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // still the archive programme, seekable, and +30 s asks for a time within it
        assertTrue(player.findViewById(R.id.mediacontroller_progress).isEnabled());
        assertEquals(title, titleView.getText().toString());
        player.findViewById(R.id.button_ffwd).performClick();
        long gmt = Long.parseLong(EpgTest.awaitUrl(player, programme.getStartL()).getQueryParameter("gmt"));
        // A 5-second margin above start + 30 covers playback time that passed before the button
        // was pressed.
        assertTrue(gmt >= programme.getStartL() + 30 && gmt <= programme.getStartL() + 35);
    }

    @Test
    public void playIsOfferedForArchiveProgrammesOverFifteenMinutesOld() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        long now = System.currentTimeMillis() / 1000L;
        // Both conditions are needed: 10 minutes old with an archive and 20 minutes old without
        // one each hide Play.
        assertEquals(View.GONE, playButton(main, now - 10 * 60, true));
        assertEquals(View.GONE, playButton(main, now - 20 * 60, false));
        assertEquals(View.VISIBLE, playButton(main, now - 20 * 60, true));
    }

    /**
     * The Item holds only a channel, a start and the archive flag, which is all the dialog is
     * expected to need to decide whether Play shows.
     */
    private static int playButton(MainActivity main, long start, boolean archive) {
        Item item = new Item();
        item.setCid("101");
        item.setStartL(start);
        item.setHaveArc(archive);
        Bundle bundle = new Bundle();
        bundle.putSerializable("epg_item", item);
        main.alertDialog(main, null, 107, bundle);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility();
    }

    /** Taps the grid and returns the programme its info dialog was opened for. */
    private static Item tap(EpgGridView grid, float x, float y) {
        // A one-element array lets the anonymous listener hand the result back, since captured
        // locals must be effectively final.
        final Item[] tapped = new Item[1];
        EpgGridView.EpgGridViewListener fragment = FragmentEpgGrid.getInstance();
        grid.setEpgGridViewListener(new EpgGridView.EpgGridViewListener() {
            public void onGridMotionByUser(boolean motionByUser) { fragment.onGridMotionByUser(motionByUser); }
            public void getNextEpg(long currentTime, int hours) { fragment.getNextEpg(currentTime, hours); }
            // Only clicks are recorded; every other callback goes straight to the fragment so
            // scrolling and paging behave as usual.
            public void onGridItemClick(Item epgItem) {
                tapped[0] = epgItem;
                fragment.onGridItemClick(epgItem);
            }
            public void setCurrentDate(String date) { fragment.setCurrentDate(date); }
        });
        long t = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the click posts, such as showing the info dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is made the listener again so later events skip the wrapper; the result is
        // null if the tap hit no programme.
        grid.setEpgGridViewListener(fragment);
        return tapped[0];
    }

    private static void drag(EpgGridView grid, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Each move covers i/8 of the way; for 190 to 270 px that is 200, 210, … 270, 20 ms apart.
        for (int i = 1; i <= 8; i++)
            grid.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, y, 0));
        // released after a rest, so no fling
        grid.onTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
