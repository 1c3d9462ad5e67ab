/*
 * Plays one stream URL with ExoPlayer inside a service that can be both started and bound. Each
 * start command reads the URL and a channel id from the intent extras, releases any existing
 * player and builds a new one, so only one player lives at a time. Bound clients reach the
 * instance through MyLocalBinder and can use the public player field directly. onDestroy releases
 * the player.
 */
package tv.calsabex.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public class BackgroundExoPlayerService extends Service {
    /**
     * Null until the first start command and again after release, so clients must check it before
     * use.
     */
    public ExoPlayer player;
    private final IBinder myBinder = new MyLocalBinder();

    /**
     * Returns the channel id from the latest start command, or 0 when none has arrived or the
     * extra was missing.
     */
    public int getChannelId() {
        return channelId;
    }

    private String mStreamUrl;
    private int channelId;
    private PlayerNotificationManager playerNotificationManager;
    private static final String CHANNEL_ID = "radio";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after START_STICKY delivers a null intent, which names nothing to play.
        // Missing keys default to an empty URL and channel 0.
        if (intent == null) {
            return START_STICKY;
        }
        Bundle bundle = intent.getExtras();
        mStreamUrl = bundle.getString("stream_url", "");
        channelId = bundle.getInt("channel_id", 0);
        // A second start command replaces the previous player, which is released first.
        release();
        startPlayer(mStreamUrl);
        return START_STICKY;
    }

    /**
     * Gives a client in the same process the service object itself from onBind.
     */
    public class MyLocalBinder extends Binder {
        public BackgroundExoPlayerService getService() {
            return BackgroundExoPlayerService.this;
        }
    }

    /**
     * Supplies no title, text, tap action or large icon for the current item.
     */
    private PlayerNotificationManager.MediaDescriptionAdapter createMediaDescriptionAdapter() {
        return new PlayerNotificationManager.MediaDescriptionAdapter() {
            @Override
            public CharSequence getCurrentContentTitle(Player player) {
                return null;
            }

            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                return null;
            }

            @Override
            public CharSequence getCurrentContentText(Player player) {
                return null;
            }

            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                return null;
            }
        };
    }

    private void startPlayer(String streamUrl) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            // Caps chosen video tracks at standard definition, so higher-resolution renditions of
            // an adaptive stream are skipped.
            DefaultTrackSelector.Parameters parameters=trackSelector.buildUponParameters().setMaxVideoSizeSd().build();
            trackSelector.setParameters(parameters);
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
            builder.setTrackSelector(trackSelector);
            player = builder.build();

            // With play-when-ready set, playback starts as soon as the media item has loaded,
            // without a separate play call.
            player.setPlayWhenReady(true);
            player.prepare();
            MediaItem mediaItem = MediaItem.fromUri(streamUrl);
            player.setMediaItem(mediaItem);
    }

    private void release() {
        // Nothing to release before a start command has created a player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Frees the player's decoders and buffers when the service is torn down.
     */
    @Override
    public void onDestroy() {
        release();
    }
}
