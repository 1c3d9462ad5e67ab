/*
 * Tests a channel's guide for account 1002, EpgActivity with its FragmentEpg list, and the
 * playback a tapped programme starts. openEpg signs in through the Presenter once and opens the
 * guide; awaitDay then waits until the list holds a given channel's programmes for a day counted
 * from today and lays the list out so rows have view holders. tap and text act on those holders,
 * and awaitUrl reads the stream address from the PlayerActivity's PlayerViewModel. A day is
 * recognised by its first programme starting at local midnight, as dayStart computes it.
 */
package tv.calsabex.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.calsabex.AppTest;
import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.listeners.TvPlayerUrlListener;
import tv.calsabex.models.EpgRecyclerAdapter;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.player.PlayerViewModel;

/** A channel's EPG (EpgActivity, FragmentEpg) and the archive playback it starts. */
public class EpgTest extends AppTest {

    private static final long DAY = 24 * 3600L;

    @Test
    public void guideButtonListsTheChannelsDayAndTheArrowsAndSliderMove() throws Exception {
        // Signs in through MainActivity so the guide is opened from a channel row's button.
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        StandIn.await(() -> FragmentChannels.getInstance() != null
                && FragmentChannels.getInstance().channelsExListAdapter.getGroupCount() > 0);
        // Binds the first channel's row, 101, and clicks its guide button; the shadow records the
        // intent instead of launching it.
        View row = FragmentChannels.getInstance().channelsExListAdapter.getChildView(0, 0, false, null, null);
        row.findViewById(R.id.btnGetEpg).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(EpgActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("101", guide.getStringExtra("cid"));
        assertTrue(guide.getBooleanExtra("arc", false));

        // Opens the guide from the recorded intent, so cid and arc come from the channel row.
        EpgActivity epg = Robolectric.buildActivity(EpgActivity.class, guide).setup().get();
        ArrayList<Item> today = awaitDay(epg, "101", 0);
        assertEquals(0, today.get(0).getStartL() - dayStart(0));
        RecyclerView list = epg.fragmentEpg.listViewEpgArc;
        // The programme airing now must be in today's list.
        int onAir = onAir(today);
        assertTrue(onAir >= 0);
        // rows: start time and tag (archive before the programme on air, live on it)
        assertEquals(today.get(onAir).getStartS(), text(list, onAir, R.id.t_start));
        // Expected tags come from Presenter.getString by key, so the test follows the app's own
        // texts.
        assertEquals(Presenter.getString(epg, "epgTag_live"), text(list, onAir, R.id.epgListTag));
        if (onAir > 0)
            assertEquals(Presenter.getString(epg, "epgTag_archive"), text(list, onAir - 1, R.id.epgListTag));

        // Right date arrow: tomorrow's list, and the slider shows that day as d MMM yy.
        epg.findViewById(R.id.btn_date_slider_right).performClick();
        awaitDay(epg, "101", 1);
        assertEquals(new SimpleDateFormat("d MMM yy").format(new Date(dayStart(1) * 1000L)),
                epg.tvDateSlider.getText().toString());

        // Right channel arrow: channel 102, on the same day as before.
        epg.findViewById(R.id.btn_channel_slider_right).performClick();
        awaitDay(epg, "102", 1);
    }

    @Test
    public void datePickerAndPullsChangeTheDay() throws Exception {
        EpgActivity epg = openEpg("101");
        awaitDay(epg, "101", 0);

        epg.tvDateSlider.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicking the date opens a DatePickerDialog; idling first lets it show.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Twenty days back, with Calendar carrying across month and year ends.
        c.add(Calendar.DAY_OF_MONTH, -20);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        awaitDay(epg, "101", -20);
        // the arrows step from the picked day, also across a month's end
        epg.findViewById(R.id.btn_date_slider_right).performClick();
        awaitDay(epg, "101", -19);

        SwipyRefreshLayout pull = epg.findViewById(R.id.swipeEpgRefresh);
        RecyclerView list = epg.fragmentEpg.listViewEpgArc;
        // Scrolls to the end so the following drag counts as a pull up from the bottom.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Upward drag from y 400 to 100 on the layout, which loads the next day, -18.
        drag(pull, 400, 100);
        // the next day is shown from its top
        assertEquals(0, shownRows(epg, -18)[0]);
        // a pull down at the top, as the layout reports it once its spinner has run
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Direction TOP loads the previous day, -19 again.
        epg.fragmentEpg.onSwipeRefreshListener().onRefresh(SwipyRefreshLayoutDirection.TOP);
        // the previous day is shown from its end
        assertEquals(list.getAdapter().getItemCount() - 1, shownRows(epg, -19)[1]);
    }

    /** Waits for the day's list and returns the first and last rows the screen shows. */
    private static int[] shownRows(EpgActivity epg, int days) throws Exception {
        RecyclerView list = epg.fragmentEpg.listViewEpgArc;
        // The day is recognised by its first programme starting at that day's midnight.
        StandIn.await(() -> ((EpgRecyclerAdapter) list.getAdapter()).getItemEpg(0).getStartL() == dayStart(days));
        // Idles so pending layout work runs before the visible rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        return new int[]{rows.findFirstVisibleItemPosition(), rows.findLastVisibleItemPosition()};
    }

    @Test
    public void pastProgrammeOpensItsArchiveAndTheButtonsAskForTheNewTime() throws Exception {
        EpgActivity epg = openEpg("101");
        ArrayList<Item> yesterday = dayBefore(epg);
        // Yesterday's first programme, long past, so it plays from the archive.
        Item first = yesterday.get(0);
        tap(epg, 0);
        Intent play = shadowOf(epg).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // The archive stream address carries the programme start, in seconds, as its gmt
        // parameter.
        assertEquals(String.valueOf(first.getStartL()), awaitUrl(player, null).getQueryParameter("gmt"));
        // the player has the stream
        player.onPlaybackStateChanged(com.google.android.exoplayer2.Player.STATE_READY);
        // Fast forward asks for a new address 30 s later; passing the old gmt makes the wait skip
        // the stale one.
        player.findViewById(R.id.button_ffwd).performClick();
        assertEquals(String.valueOf(first.getStartL() + 30), awaitUrl(player, first.getStartL()).getQueryParameter("gmt"));
        // A user seek to 600_000 ms, ten minutes, gives gmt start + 600.
        player.onProgressChanged(player.findViewById(R.id.mediacontroller_progress), 600_000, true);
        assertEquals(String.valueOf(first.getStartL() + 600), awaitUrl(player, first.getStartL() + 30).getQueryParameter("gmt"));
    }

    @Test
    public void archivePlaybackOfADaysLastProgrammeGoesOnAtMidnight() throws Exception {
        EpgActivity epg = openEpg("101");
        ArrayList<Item> yesterday = dayBefore(epg);
        Item last = yesterday.get(yesterday.size() - 1);
        // Array cell so the lambda can store what the listener receives.
        final Item[] next = new Item[1];
        // the player, told of the programme that follows
        Presenter.getInstance().setTvPlayerUrlListener((TvPlayerUrlListener) Proxy.newProxyInstance(
                TvPlayerUrlListener.class.getClassLoader(), new Class<?>[]{TvPlayerUrlListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateTvInfo"))
                        next[0] = (Item) args[0];
                    return null;
                }));
        // Asks for the programme after yesterday's last one, which lies in today's list.
        Presenter.getInstance().getNextArcProgram(last);
        StandIn.await(() -> next[0] != null);
        // The follower starts at today's midnight, dayStart(0).
        assertEquals(dayStart(0), next[0].getStartL());
    }

    @Test
    public void programmeOnAirPlaysLive() throws Exception {
        EpgActivity epg = openEpg("101");
        ArrayList<Item> today = awaitDay(epg, "101", 0);
        tap(epg, onAir(today));
        Intent play = shadowOf(epg).getNextStartedActivity();
        // A programme on air is not marked as archive playback.
        assertFalse(((Item) play.getSerializableExtra("bundle")).isFromArc());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        Uri url = awaitUrl(player, null);
        // Live address: a path ending in the channel's /101.m3u8 and no gmt parameter.
        assertTrue(url.getPath().endsWith("/101.m3u8"));
        assertNull(url.getQueryParameter("gmt"));
    }

    @Test
    public void onlyProgrammesOfTheLastFourteenDaysOfAnArchiveChannelPlay() throws Exception {
        // the first programme 13 days back plays from the archive
        EpgActivity epg = openEpg("101");
        awaitDay(epg, "101", 0);
        // Thirteen left arrows: day -13, still inside the archive.
        for (int i = 0; i < 13; i++)
            epg.findViewById(R.id.btn_date_slider_left).performClick();
        awaitDay(epg, "101", -13);
        tap(epg, 0);
        assertTrue(((Item) shadowOf(epg).getNextStartedActivity().getSerializableExtra("bundle")).isFromArc());
        // 15 days back: no tag, no playback
        epg.findViewById(R.id.btn_date_slider_left).performClick();
        epg.findViewById(R.id.btn_date_slider_left).performClick();
        awaitDay(epg, "101", -15);
        // The row's tag is hidden for a programme outside the archive.
        assertEquals(View.GONE, epg.fragmentEpg.listViewEpgArc.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.epgListTag).getVisibility());
        tap(epg, 0);
        // A null intent means the tap started nothing.
        assertNull(shadowOf(epg).getNextStartedActivity());

        // coming programmes do not play
        for (int i = 0; i < 16; i++)
            epg.findViewById(R.id.btn_date_slider_right).performClick();
        awaitDay(epg, "101", 1);
        tap(epg, 0);
        assertNull(shadowOf(epg).getNextStartedActivity());

        // nor past programmes of a channel without archive
        EpgActivity noArchive = openEpg("103");
        awaitDay(noArchive, "103", 0);
        noArchive.findViewById(R.id.btn_date_slider_left).performClick();
        awaitDay(noArchive, "103", -1);
        tap(noArchive, 0);
        assertNull(shadowOf(noArchive).getNextStartedActivity());
    }

    /** Signs in through the Presenter and opens the EPG of a channel as the guide button does. */
    private EpgActivity openEpg(String cid) throws Exception {
        Presenter presenter = Presenter.getInstance();
        // Signs in only while the Presenter has no cached groups; later calls reuse that session.
        if (presenter.getCachedGroups() == null) {
            StandIn.start();
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("login", "1002").putString("password", "2222").commit();
            presenter.setViewRequest(RequestTypes.login, null);
            // Waits for the session id before asking for the channel list, then for the groups to
            // be cached.
            StandIn.await(() -> presenter.getSID() != null);
            presenter.setViewRequest(RequestTypes.getChannelList, null);
            StandIn.await(() -> presenter.getCachedGroups() != null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("position", 0);
        return Robolectric.buildActivity(EpgActivity.class, intent).setup().get();
    }

    private ArrayList<Item> dayBefore(EpgActivity epg) throws Exception {
        awaitDay(epg, "101", 0);
        epg.findViewById(R.id.btn_date_slider_left).performClick();
        return awaitDay(epg, "101", -1);
    }

    /** Waits until the list shows the programmes of the channel on the day so many days from today. */
    private static ArrayList<Item> awaitDay(EpgActivity epg, String cid, int days) throws Exception {
        RecyclerView list = epg.fragmentEpg.listViewEpgArc;
        StandIn.await(() -> {
            EpgRecyclerAdapter adapter = (EpgRecyclerAdapter) list.getAdapter();
            return adapter != null && adapter.getItemCount() > 0
                    && adapter.getItemEpg(0).getCid().equals(cid)
                    && adapter.getItemEpg(0).getStartL() == dayStart(days);
        });
        // Lays the list out at a fixed 480 by 4000 px so the RecyclerView binds rows and
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Returns the adapter's own itemsArrayList field.
        return ((EpgRecyclerAdapter) list.getAdapter()).itemsArrayList;
    }

    /**
     * Local midnight today shifted by days, in Unix seconds; e.g. days -1 gives yesterday 00:00,
     * and Calendar.add handles month ends.
     */
    private static long dayStart(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * Index of the programme with start <= now < end, or -1; end is exclusive, so a programme
     * ending right now does not count.
     */
    private static int onAir(ArrayList<Item> day) {
        long now = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < day.size(); i++)
            if (day.get(i).getStartL() <= now && now < day.get(i).getEndL())
                return i;
        return -1;
    }

    private static void tap(EpgActivity epg, int position) {
        RecyclerView list = epg.fragmentEpg.listViewEpgArc;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(RecyclerView list, int position, int id) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Layout without a new measure, reusing the size awaitDay set.
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Three events down the view's touch path: down at fromY, a move halfway, up at toY, all
        // at x 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Waits for the stream address the player was given after asking for one other than the one at `previous`. */
    static Uri awaitUrl(PlayerActivity player, Long previousGmt) throws Exception {
        // ViewModelProviders returns the PlayerViewModel the activity already holds, so its
        // LiveData shows what the player was given.
        PlayerViewModel model = ViewModelProviders.of(player).get(PlayerViewModel.class);
        final Uri[] url = new Uri[1];
        StandIn.await(() -> {
            // No data yet means the player has not been given an address.
            if (model.getPlayerDataBeanMutableLiveData().getValue() == null)
                return false;
            url[0] = Uri.parse(model.getPlayerDataBeanMutableLiveData().getValue().getItem().getUrl());
            // With a previous gmt, an address still carrying it is the old one and the wait goes
            // on.
            return previousGmt == null || !String.valueOf(previousGmt).equals(url[0].getQueryParameter("gmt"));
        });
        return url[0];
    }
}
