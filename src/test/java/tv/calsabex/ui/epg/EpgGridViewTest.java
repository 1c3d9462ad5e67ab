/*
 * Tests EpgGridView alone, on a plain Application without the app's sign-in. setUp lays the grid
 * out 890dp wide, 90dp of channel column and 800dp of programmes, and feeds two channels with
 * programmes around the current time. A listener records every programme tap and every request for
 * more guide data. Taps and drags go straight to onTouchEvent as MotionEvent sequences, with
 * positions worked out at 4dp per minute.
 */
package tv.calsabex.ui.epg;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import tv.calsabex.Item;
import tv.calsabex.models.ChannelItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgGridViewTest {

    /**
     * Programmes reported by onGridItemClick, in tap order.
     */
    private final ArrayList<Item> clicked = new ArrayList<>();
    /**
     * Each getNextEpg call as {start time in seconds, hours}.
     */
    private final ArrayList<long[]> requests = new ArrayList<>();
    private EpgGridView grid;
    /**
     * Pixels per dp, used to turn the dp positions below into touch coordinates.
     */
    private float density;
    private long now;

    @Before
    public void setUp() {
        grid = new EpgGridView(RuntimeEnvironment.getApplication(), null);
        grid.setEpgGridViewListener(new EpgGridView.EpgGridViewListener() {
            public void onGridMotionByUser(boolean motionByUser) { }
            public void getNextEpg(long currentTime, int hours) {
                requests.add(new long[]{currentTime, hours});
            }
            public void onGridItemClick(Item epgItem) { clicked.add(epgItem); }
            public void setCurrentDate(String date) { }
        });
        density = grid.getResources().getDisplayMetrics().density;
        // channel column 90dp + 800dp of programmes; the now-stripe stands 200dp (50 min) in
        grid.layout(0, 0, (int) (890 * density), (int) (600 * density));
        now = System.currentTimeMillis() / 1000L;
        ArrayList<ChannelItem> data = new ArrayList<>();
        // Channel 1 has three programmes: one ending 5 min ago, one on air until 30 min from now,
        // and one running 5.5 h from then.
        data.add(channel("1", "SPORT", programme("1", now - 6 * 3600, now - 300),
                programme("1", now - 300, now + 1800), programme("1", now + 1800, now + 6 * 3600)));
        // Channel 2 has a single 12-hour programme centred on now.
        data.add(channel("2", "NEWS", programme("2", now - 6 * 3600, now + 6 * 3600)));
        grid.setGridViewData(data);
    }

    @Test
    public void tapReportsTheProgrammeUnderIt() {
        // 4dp a minute: x = 90dp + 200dp is now
        tap(100 * density, 40 * density);           // first row, ~48 min before now
        tap(310 * density, 40 * density);           // first row, 5 min after now
        tap(880 * density, 40 * density);           // first row, ~2.5 h after now
        // y 40dp falls in the first row and 100dp in the second.
        tap(880 * density, 100 * density);          // second row
        assertEquals(4, clicked.size());
        assertEquals(now - 6 * 3600, clicked.get(0).getStartL());
        assertEquals(now - 300, clicked.get(1).getStartL());
        assertEquals(now + 1800, clicked.get(2).getStartL());
        assertEquals("2", clicked.get(3).getCid());
        // isHaveArc follows the channel's setArch(true).
        assertTrue(clicked.get(3).isHaveArc());
        // The date to post is the programme start formatted by FragmentEpgGrid.timeStampToTime.
        assertEquals(FragmentEpgGrid.timeStampToTime(now - 6 * 3600), clicked.get(3).getDateToPost());
    }

    @Test
    public void filterKeepsOnlyTheGroupsRows() {
        assertEquals(1, grid.getChannelPosition("2"));
        // Lowercase news matches group NEWS; channel 2 moves to row 0 and channel 1 is gone,
        // reported as -1.
        grid.setFilter("news");
        assertEquals(0, grid.getChannelPosition("2"));
        assertEquals(-1, grid.getChannelPosition("1"));
        // A tap on the first row now reaches channel 2.
        tap(880 * density, 40 * density);
        assertEquals("2", clicked.get(0).getCid());
        // An empty filter brings back every row.
        grid.setFilter("");
        assertEquals(1, grid.getChannelPosition("2"));
    }

    @Test
    public void scrollingNearTheEndAsksForTheNextBlock() {
        // only the first request (before any data) has been made
        assertEquals(1, requests.size());
        long t = SystemClock.uptimeMillis();
        float y = 300 * density;
        // Drags left from 800dp to 200dp in ten 60dp steps 10 ms apart: 600dp at 4dp a minute is
        // 150 minutes forward.
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800 * density, y, 0));
        for (int i = 1; i <= 10; i++) {
            grid.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, (800 - 60 * i) * density, y, 0));
        }
        grid.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200 * density, y, 0));
        assertEquals(2, requests.size());
        // The next block starts where the loaded data ends, now + 6 h, and spans LOAD_HOURS.
        assertEquals(now + 6 * 3600, requests.get(1)[0]);
        assertEquals(EpgGridView.LOAD_HOURS, requests.get(1)[1]);
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart, read as a tap.
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ChannelItem channel(String id, String group, Item... epg) {
        ChannelItem ch = new ChannelItem();
        ch.setId(id);
        ch.setTitle("Channel " + id);
        ch.setGroupName(group);
        ch.setArch(true);
        ArrayList<Item> list = new ArrayList<>();
        for (Item item : epg) list.add(item);
        ch.setEpg(list);
        return ch;
    }

    private static Item programme(String cid, long start, long end) {
        Item item = new Item();
        item.setCid(cid);
        item.setStartL(start);
        item.setEndL(end);
        item.setDesc("Show " + start);
        return item;
    }
}
