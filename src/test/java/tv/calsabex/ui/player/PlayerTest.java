/*
 * Tests PlayerActivity for TV and radio channels and BackgroundExoPlayerService, which plays radio
 * in the background. The tap helper signs in, finds a channel by its id in the TV tab's expandable
 * list, clicks it and builds the PlayerActivity that the click starts. It also keeps the main
 * screen in a field for the bookmarks check. playing and awaitStream read the address the current
 * player has loaded; codeDialog fills the parental-code dialog; storedCode reads the saved code.
 * The radio tests register a service built by Robolectric as the target of bindService, so the
 * activity binds to that instance. playbackThreads counts ExoPlayer playback threads to show
 * whether players were released.
 */
package tv.calsabex.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.AppTest;
import tv.calsabex.services.BackgroundExoPlayerService;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.channel.ChannelsTest;
import tv.calsabex.ui.channel.FragmentChannels;

// ExoPlayer fetches the stream with the JDK's TLS, which fails with Conscrypt installed
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayerTest extends AppTest {

    /**
     * Set by tap and read later by the bookmark test to reach the main screen's pager.
     */
    private MainActivity main;

    /** Signs in as 1002, taps the channel in the TV tab and starts the player it asks for. */
    private ActivityController<PlayerActivity> tap(String cid) throws Exception {
        // Signs in as 1002 and returns the TV tab's fragment; its activity is the main screen that
        // records the player's start.
        FragmentChannels tv = ChannelsTest.tvTab("1002", "2222");
        main = (MainActivity) tv.getActivity();
        ExpandableListView list = tv.epgListView;
        // Scans every group and child; the first channel whose id matches is used.
        for (int g = 0; g < tv.channelsExListAdapter.getGroupCount(); g++)
            for (int c = 0; c < tv.channelsExListAdapter.getChildrenCount(g); c++)
                if (((Item) tv.channelsExListAdapter.getChild(g, c)).getCid().equals(cid)) {
                    // The group is expanded first because the flat list position of a child counts
                    // only expanded groups' rows.
                    list.expandGroup(g);
                    list.performItemClick(null,
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    Intent intent = shadowOf(main).getNextStartedActivity();
                    assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
                    // The controller is returned, not the activity, so callers can drive its
                    // lifecycle.
                    return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
                }
        // Reached only when no child of any group has the id.
        throw new AssertionError("no channel " + cid);
    }

    private static String playing(PlayerActivity p) {
        Player player = p.mPlayerView.getPlayer();
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        // An empty string stands for no player or no item, so callers can use string checks
        // without a null test.
        return item == null ? "" : item.playbackProperties.uri.toString();
    }

    private static void awaitStream(PlayerActivity p, String cid) throws Exception {
        // The trailing question mark requires a query string after the stream file for this
        // channel id.
        StandIn.await(() -> playing(p).startsWith("https://str1.calsabex.tv/stream/" + cid + ".m3u8?"));
    }

    private static AlertDialog codeDialog(String code, boolean store) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be showing before it is filled; it is returned so the caller can check
        // whether it closed.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.tv_protect_code)).setText(code);
        ((CheckBox) dialog.findViewById(R.id.chbox_store_pass)).setChecked(store);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String storedCode() {
        // A null default tells apart a code never stored from one that is empty.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("parent_password", null);
    }

    @Test
    public void tappingAChannelPlaysItsStreamWithLogoNameProgrammeAndNeighbourButtons() throws Exception {
        PlayerActivity p = tap("101").get();
        awaitStream(p, "101");
        assertEquals("One TV", p.textSubTitle.getText().toString());
        // The first child of the first group is the channel just tapped; the title shows its
        // programme text.
        Item shown = (Item) FragmentChannels.getInstance().channelsExListAdapter.getChild(0, 0);
        assertEquals(shown.getShortDesc(), p.textTitle.getText().toString());
        // Picasso batches its results on a delay, so the clock is moved on while it loads
        for (int i = 0; i < 40 && p.channelLogo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertTrue(p.channelLogo.getDrawable() != null);

        p.imageButtonNextChannel.performClick();
        awaitStream(p, "102");
        assertEquals("Two TV", p.textSubTitle.getText().toString());
        p.imageButtonPrevChannel.performClick();
        awaitStream(p, "101");
        // the first channel of its group has no previous one
        p.imageButtonPrevChannel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Previous on the first channel leaves the same channel on screen.
        assertEquals("One TV", p.textSubTitle.getText().toString());
    }

    @Test
    public void protectedChannelRefusesAnEmptyCodeAndPlaysAndStoresTheRightOne() throws Exception {
        PlayerActivity p = tap("202").get();
        AlertDialog dialog = codeDialog("", true);
        // An empty code is refused: the dialog stays open and nothing plays.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("", playing(p));

        codeDialog("1234", true);
        // The right code closes the same dialog that the empty attempt left open.
        assertFalse(dialog.isShowing());
        awaitStream(p, "202");
        // The code is saved because the store box was checked.
        assertEquals("1234", storedCode());

        // the stored code opens the protected channel again without asking
        p.imageButtonPrevChannel.performClick();
        awaitStream(p, "201");
        p.imageButtonNextChannel.performClick();
        awaitStream(p, "202");
        // The latest dialog is still the first one, so the stored code let 202 play again without
        // a new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongParentalCodeShowsTheMessageAndLeavesThePlayer() throws Exception {
        PlayerActivity p = tap("202").get();
        codeDialog("9999", true);
        // A wrong code closes the player with a message and stores nothing, even with the store
        // box checked.
        StandIn.await(p::isFinishing);
        assertEquals(p.getString(R.string.message_parental_code_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(storedCode());
        assertEquals("", playing(p));
    }

    @Test
    public void radioPlaysThroughTheBoundServiceAndStopsWhenThePlayerIsLeft() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<BackgroundExoPlayerService> service =
                Robolectric.buildService(BackgroundExoPlayerService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundExoPlayerService.class), service.get().onBind(null));
        ActivityController<PlayerActivity> player = tap("401");
        PlayerActivity p = player.get();

        Intent started = null;
        // Polls for up to 10 s of real time, running the main looper each round.
        for (long end = System.currentTimeMillis() + 10_000; started == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // other services of the app's libraries may be started first
            if (started != null && started.getComponent() == null)
                started = null;
        }
        assertEquals(BackgroundExoPlayerService.class.getName(), started.getComponent().getClassName());
        // The started service is told which channel to play through the channel_id extra.
        assertEquals(401, started.getIntExtra("channel_id", 0));
        // Robolectric does not run the start on its own, so the recorded intent is delivered by
        // hand.
        service.withIntent(started).startCommand(0, 1);
        assertTrue(service.get().player.getCurrentMediaItem().playbackProperties.uri.toString()
                .startsWith("https://str1.calsabex.tv/stream/401.m3u8?"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(p.myConnection));

        // Home and back to the player: the address is asked again and the service plays on
        Item radio = ViewModelProviders.of(p).get(PlayerViewModel.class).getPlayerDataBeanMutableLiveData().getValue().getItem();
        // Clearing the address makes a refilled one evidence that it was asked for again.
        radio.setUrl("");
        // Pause, stop, restart and resume stand for leaving with Home and coming back.
        player.pause().stop().restart().resume();
        StandIn.await(() -> !radio.getUrl().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back must neither stop the service nor unbind from it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(p.myConnection));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(p.myConnection));

        // Back finishes the player, unbinds its connection and stops the service.
        p.backButton.performClick();
        assertTrue(p.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(p.myConnection));
        assertEquals(BackgroundExoPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service clears its player field.
        assertNull(service.get().player);
    }

    @Test
    public void bookmarkStoresTheProgrammeForTheAccountAndTheBookmarksTabListsIt() throws Exception {
        ActivityController<PlayerActivity> player = tap("101");
        PlayerActivity p = player.get();
        awaitStream(p, "101");
        // The programme title is captured before the bookmark so the stored row can be compared
        // with it.
        String programme = p.textTitle.getText().toString();
        // the stream cannot decode here: the player reports it ready as it would on a device
        p.onPlaybackStateChanged(Player.STATE_READY);
        p.onIsPlayingChanged(true);
        assertEquals(View.VISIBLE, p.imageButtonBookmark.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time with playback reported must move the seek bar past zero.
        assertTrue(p.mSeekBar.getProgress() > 0);

        p.imageButtonBookmark.performClick();
        assertEquals(p.getString(R.string.bookmarks_message_add), ShadowToast.getTextOfLatestToast());

        // The player is torn down and the main screen paused and resumed before the last pager
        // page, the bookmarks list, is shown.
        player.pause().stop().destroy();
        ChannelsTest.mainScreen.pause().resume();
        main.mViewPager.setCurrentItem(main.mViewPager.getAdapter().getCount() - 1);
        ListView list = main.findViewById(R.id.bookmark_list);
        // Exactly one bookmark row is stored, recording the programme, the channel, its kind, the
        // account 1002 and the channel id 101.
        assertEquals(1, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals(programme, row.getString(row.getColumnIndex("name")));
        assertEquals("One TV", row.getString(row.getColumnIndex("channel_name")));
        assertEquals("channel", row.getString(row.getColumnIndex("type")));
        assertEquals("1002", row.getString(row.getColumnIndex("owner_id")));
        assertEquals(101, row.getInt(row.getColumnIndex("inside_id")));
    }

    @Test
    public void verticalDragsChangeVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        PlayerActivity p = tap("101").get();
        awaitStream(p, "101");
        AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int w = p.mPlayerView.getWidth(), h = p.mPlayerView.getHeight();
        // The drag points are fractions of the view's size, so a view with no size could not be
        // tested.
        assertTrue(w > 0 && h > 0);

        // A 100 px upward drag at 90% of the width raises the volume by one step and saves it
        // under the volume key.
        drag(p, w * 0.9f, h * 0.5f, -100);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume + 1, PreferenceManager.getDefaultSharedPreferences(p).getInt("volume", -1));
        assertEquals(View.VISIBLE, p.playerControl.getVisibility());
        assertEquals(p.getString(R.string.volume), p.textViewNameControl.getText().toString());
        // The control overlay is shown with the volume label and is hidden again within 1.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, p.playerControl.getVisibility());

        // the window starts at the system brightness, taken as 0.5 and raised by one step
        drag(p, w * 0.1f, h * 0.5f, -100);
        // Worked example: with h = 800 px, 0.5 + 100 / 800 = 0.625.
        assertEquals(0.5f + 100f / h, p.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(p.getString(R.string.brightness), p.textViewNameControl.getText().toString());

        // the middle fifth changes neither
        drag(p, w * 0.5f, h * 0.5f, -100);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.5f + 100f / h, p.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    /**
     * A negative dy is an upward drag; events go through dispatchTouchEvent so the view's touch
     * listener sees the gesture.
     */
    private static void drag(PlayerActivity p, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        View v = p.mPlayerView;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Players not yet released: ExoPlayer plays each on a thread of its own until release. */
    public static int playbackThreads() {
        int n = 0;
        // The count is a snapshot of all live threads, so callers compare it with a count taken
        // earlier, not with a fixed number.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("ExoPlayer:Playback") && t.isAlive())
                n++;
        return n;
    }

    @Test
    public void previousOnTheFirstChannelOfAGroupLeavesItPlaying() throws Exception {
        PlayerActivity p = tap("101").get();
        awaitStream(p, "101");
        p.onPlaybackStateChanged(Player.STATE_READY);
        p.onIsPlayingChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int progress = p.mSeekBar.getProgress();
        assertTrue(progress > 0);
        p.imageButtonPrevChannel.performClick();
        // An unchanged seek position shows the current playback was not restarted.
        assertEquals(progress, p.mSeekBar.getProgress());
    }

    @Test
    public void aPlayerStartedWithNoTypePlaysTheChannelAsTv() throws Exception {
        Intent intent = tap("101").get().getIntent();
        // Without the type extra, a new player built from the same intent must still play the
        // channel as TV.
        intent.removeExtra("player_type");
        awaitStream(Robolectric.buildActivity(PlayerActivity.class, intent).setup().get(), "101");
    }

    @Test
    public void radioLeftAndReturnedToReleasesTheLocalPlayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service is already playing before the player opens, so the activity is expected to
        // use the service's player.
        ServiceController<BackgroundExoPlayerService> service = Robolectric.buildService(BackgroundExoPlayerService.class)
                .withIntent(new Intent().putExtra("stream_url", "https://str1.calsabex.tv/stream/401.m3u8")).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundExoPlayerService.class), service.get().onBind(null));
        ActivityController<PlayerActivity> player = tap("401");
        // Waits until the player view shows the service's own player.
        StandIn.await(() -> player.get().mPlayerView.getPlayer() == service.get().player);
        int threads = playbackThreads();
        player.pause().stop().restart().resume();
        // After leaving and coming back, the thread count must not rise above the baseline, so any
        // local player made on return has been released.
        StandIn.await(() -> playbackThreads() <= threads);
    }

    @Test
    public void radioServiceReleasesItsPlayerOnANewStartAndWaitsWhenRestartedWithNoIntent() throws Exception {
        ServiceController<BackgroundExoPlayerService> service =
                Robolectric.buildService(BackgroundExoPlayerService.class).create();
        // the system restarts the sticky service with no intent after its process was ended
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
        Intent radio = new Intent().putExtra("stream_url", "https://str1.calsabex.tv/stream/401.m3u8");
        int threads = playbackThreads();
        service.withIntent(radio).startCommand(0, 2);
        service.withIntent(radio).startCommand(0, 3);
        // Two starts leave at most one extra playback thread, so the second start released the
        // first player.
        StandIn.await(() -> playbackThreads() <= threads + 1);
        service.destroy();
        // Destroying the service brings the count back to the baseline.
        StandIn.await(() -> playbackThreads() <= threads);
    }
}
