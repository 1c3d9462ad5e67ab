package tv.calsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.player.PlayerTest;

/** Casting, on the Cast stand-in: a session is started and ended as a user would in the cast dialog. */
public class CastTest extends AppTest {

    /**
     * The trailing "?" lets startsWith match the stream URL with any query string that follows.
     */
    private static final String STREAM_101 = "https://str1.calsabex.tv/stream/101.m3u8?";

    /**
     * Set by tapFirstChannel, or directly by the third test, so the route button can be looked up
     * on the main screen.
     */
    private MainActivity main;
    /**
     * The tapped channel, kept so the receiver's metadata can be compared with its name, short
     * description and icon.
     */
    private Item channel;

    /** Signs in as 1001 and taps the first TV channel (101), as FragmentChannels starts the player. */
    private PlayerActivity tapFirstChannel() throws Exception {
        main = StandIn.signedIn("1001", "1111").get();
        // Child (0, 0) can be read only after the fragment exists and its adapter holds at least
        // one group.
        StandIn.await(() -> FragmentChannels.getInstance() != null
                && FragmentChannels.getInstance().channelsExListAdapter.getGroupCount() > 0);
        FragmentChannels tv = FragmentChannels.getInstance();
        channel = (Item) tv.channelsExListAdapter.getChild(0, 0);
        // The group is expanded before its child's flat position is computed and clicked;
        // performItemClick gets a null view and id 0.
        tv.epgListView.expandGroup(0);
        tv.epgListView.performItemClick(null,
                tv.epgListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // Robolectric does not launch the started intent, so it is taken from the shadow and built
        // here with setup().
        Intent play = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
    }

    private static SessionManager sessions() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    /**
     * Returns "" when there is no player or no current item, so the startsWith checks never meet
     * null.
     */
    private static String playing(PlayerView view) {
        MediaItem item = view.getPlayer() == null ? null : view.getPlayer().getCurrentMediaItem();
        return item == null ? "" : item.playbackProperties.uri.toString();
    }

    @Test
    public void castButtonsAreHiddenWithNoReceiverAndShownWithOne() throws Exception {
        PlayerActivity player = tapFirstChannel();
        View mainButton = main.findViewById(R.id.mediaRouteButton);
        View playerButton = player.findViewById(R.id.media_route_button);
        // With no session both buttons are GONE; they are checked again right after startSession,
        // without waiting.
        assertEquals(View.GONE, mainButton.getVisibility());
        assertEquals(View.GONE, playerButton.getVisibility());

        sessions().startSession();
        assertEquals(View.VISIBLE, mainButton.getVisibility());
        assertEquals(View.VISIBLE, playerButton.getVisibility());
    }

    @Test
    public void aChannelPlaysOnTheReceiverDuringASessionAndLocallyAgainAfterIt() throws Exception {
        PlayerActivity player = tapFirstChannel();
        PlayerView view = player.findViewById(R.id.player_view);
        // Local playback of 101 is confirmed first, so the cast session takes over a running
        // player.
        StandIn.await(() -> playing(view).startsWith(STREAM_101));

        sessions().startSession();
        RemoteMediaClient client = sessions().getCurrentCastSession().getRemoteMediaClient();
        // The receiver's MediaInfo can be absent right after the session starts, so it is awaited
        // before it is read.
        StandIn.await(() -> client.getMediaInfo() != null);
        MediaInfo media = client.getMediaInfo();
        assertTrue(media.getContentUrl().startsWith(STREAM_101));
        assertEquals(channel.getName(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(channel.getShortDesc(), media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        // The icon is compared with the URL of the first image in the receiver's metadata.
        assertEquals(channel.getIcon(), media.getMetadata().getImages().get(0).getUrl().toString());
        assertTrue(client.isPlaying());
        // the player view follows the receiver through CastPlayer and CustomMediaItemConverter
        assertTrue(view.getPlayer() instanceof CastPlayer);
        assertEquals(media.getContentUrl(), playing(view));

        // Passing true stops casting on the receiver; the view should then hold a SimpleExoPlayer
        // playing 101 again.
        sessions().endCurrentSession(true);
        StandIn.await(() -> view.getPlayer() instanceof SimpleExoPlayer && playing(view).startsWith(STREAM_101));
    }

    @Test
    public void aPlayerLeftAndReturnedToBuildsOneLocalPlayerWhenCastingEnds() throws Exception {
        main = StandIn.signedIn("1001", "1111").get();
        StandIn.await(() -> FragmentChannels.getInstance() != null
                && FragmentChannels.getInstance().channelsExListAdapter.getGroupCount() > 0);
        ExpandableListView list = FragmentChannels.getInstance().epgListView;
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // An ActivityController is kept, not just the activity, so the player can be taken through
        // the lifecycle.
        ActivityController<PlayerActivity> player =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PlayerView view = player.get().findViewById(R.id.player_view);
        // The pause/stop/restart/resume round trip happens before casting, so the test covers a
        // player that was left and returned to.
        player.pause().stop().restart().resume();
        StandIn.await(() -> playing(view).startsWith(STREAM_101));
        // The thread count is taken once local playback has restarted; after the session ends it
        // must not grow, so no second local player remains.
        int threads = PlayerTest.playbackThreads();
        sessions().startSession();
        StandIn.await(() -> view.getPlayer() instanceof CastPlayer);
        sessions().endCurrentSession(true);
        StandIn.await(() -> view.getPlayer() instanceof SimpleExoPlayer && PlayerTest.playbackThreads() <= threads);
    }
}
