// Stand-in for ExoPlayer's cast extension (com.google.android.exoplayer2.ext.cast), written from its
// callers: a Player over the RemoteMediaClient of the current cast session. It mirrors the
// receiver's state, position and current item (turned into a MediaItem by the converter), and sends
// play, pause, seek, stop and media items to the receiver. Video is shown on the receiver, so the
// surface and volume methods do nothing.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.ExoFlags;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CastPlayer extends BasePlayer {

    private final CastContext castContext;
    private final MediaItemConverter mediaItemConverter;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            updateFromReceiver();
        }
    };
    private RemoteMediaClient remoteMediaClient;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline = Timeline.EMPTY;
    private String timelineKey;
    private boolean released;

    public CastPlayer(CastContext castContext, MediaItemConverter mediaItemConverter) {
        this.castContext = castContext;
        this.mediaItemConverter = mediaItemConverter;
        updateFromReceiver();
    }

    /**
     * The client of the current session; the status callback follows it when the session changes.
     */
    private RemoteMediaClient client() {
        // The session is looked up again only when some method calls this, unlike ExoPlayer's
        // CastPlayer, which listens to the SessionManager and reacts at once when a cast session
        // starts or ends.
        CastSession session = released ? null : castContext.getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
        if (client != remoteMediaClient) {
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(statusCallback);
            }
            remoteMediaClient = client;
            if (client != null) {
                client.registerCallback(statusCallback);
            }
        }
        return client;
    }

    private void updateFromReceiver() {
        boolean wasPlaying = isPlaying();
        int oldState = playbackState;
        boolean oldPlayWhenReady = playWhenReady;
        RemoteMediaClient client = client();
        if (client != null && client.hasMediaSession()) {
            playbackState = STATE_READY;
            playWhenReady = client.isPlaying();
        } else {
            playbackState = STATE_IDLE;
        }
        boolean timelineChanged = updateTimeline();

        ExoFlags.Builder events = new ExoFlags.Builder();
        events.addIf(EVENT_TIMELINE_CHANGED, timelineChanged);
        events.addIf(EVENT_PLAYBACK_STATE_CHANGED, oldState != playbackState);
        events.addIf(EVENT_PLAY_WHEN_READY_CHANGED, oldPlayWhenReady != playWhenReady);
        events.addIf(EVENT_IS_PLAYING_CHANGED, wasPlaying != isPlaying());
        notifyListeners(events.build());
    }

    /**
     * A one-window timeline for the receiver's current item, rebuilt when the item or its duration
     * changes.
     */
    private boolean updateTimeline() {
        RemoteMediaClient client = client();
        MediaInfo mediaInfo = client == null ? null : client.getMediaInfo();
        if (mediaInfo == null) {
            boolean changed = timelineKey != null;
            timeline = Timeline.EMPTY;
            timelineKey = null;
            return changed;
        }
        long durationMs = mediaInfo.getStreamDuration();
        String key = mediaInfo.getContentUrl() + "|" + durationMs;
        if (key.equals(timelineKey)) {
            return false;
        }
        MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo).build();
        boolean live = mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
        timeline = new SinglePeriodTimeline(durationMs > 0 ? C.msToUs(durationMs) : C.TIME_UNSET,
                !live, false, live, null, mediaItemConverter.toMediaItem(queueItem));
        timelineKey = key;
        return true;
    }

    private void notifyListeners(ExoFlags flags) {
        if (flags.size() == 0) {
            return;
        }
        Events events = new Events(flags);
        for (EventListener listener : listeners) {
            if (flags.contains(EVENT_TIMELINE_CHANGED)) {
                listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
            }
            if (flags.contains(EVENT_PLAYBACK_STATE_CHANGED)) {
                listener.onPlaybackStateChanged(playbackState);
            }
            if (flags.contains(EVENT_PLAY_WHEN_READY_CHANGED)) {
                listener.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_REMOTE);
            }
            if (flags.contains(EVENT_IS_PLAYING_CHANGED)) {
                listener.onIsPlayingChanged(isPlaying());
            }
            listener.onEvents(this, events);
        }
    }

    @Override
    public Looper getApplicationLooper() {
        return Looper.getMainLooper();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
        setMediaItems(mediaItems, 0, resetPosition ? 0 : getCurrentPosition());
    }

    /**
     * Loads the item at the start index on the receiver, which plays one item at a time.
     */
    @Override
    public void setMediaItems(List<MediaItem> mediaItems, int startWindowIndex, long startPositionMs) {
        // Only the item at the start index is loaded, and the rest of the list is dropped, unlike
        // ExoPlayer's CastPlayer, which loads the whole list into the receiver's queue.
        RemoteMediaClient client = client();
        if (client == null || mediaItems.isEmpty()) {
            return;
        }
        MediaQueueItem item = mediaItemConverter.toMediaQueueItem(
                mediaItems.get(startWindowIndex == C.INDEX_UNSET ? 0 : startWindowIndex));
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(item.getMedia())
                .setCurrentTime(startPositionMs == C.TIME_UNSET ? 0 : startPositionMs)
                .setAutoplay(playWhenReady).build());
    }

    @Override
    public void addMediaItems(int index, List<MediaItem> mediaItems) {
        // This stub throws for every queue edit, as do moveMediaItems and removeMediaItems below,
        // unlike ExoPlayer's CastPlayer, which inserts, moves and removes items in the receiver's
        // queue.
        throw new UnsupportedOperationException();
    }

    @Override
    public void moveMediaItems(int fromIndex, int toIndex, int newIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Commands getAvailableCommands() {
        return new Commands.Builder().addAll(COMMAND_PLAY_PAUSE, COMMAND_PREPARE_STOP,
                COMMAND_SEEK_TO_DEFAULT_POSITION, COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
                COMMAND_GET_CURRENT_MEDIA_ITEM, COMMAND_GET_MEDIA_ITEMS, COMMAND_CHANGE_MEDIA_ITEMS,
                COMMAND_GET_VOLUME).build();
    }

    /**
     * The receiver loads the media itself, so there is nothing to prepare here.
     */
    @Override
    public void prepare() {
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public int getPlaybackSuppressionReason() {
        return PLAYBACK_SUPPRESSION_REASON_NONE;
    }

    @Override
    public ExoPlaybackException getPlayerError() {
        return null;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        RemoteMediaClient client = client();
        if (client != null && client.hasMediaSession()) {
            if (playWhenReady) {
                client.play();
            } else {
                client.pause();
            }
        }
        if (this.playWhenReady != playWhenReady) {
            boolean wasPlaying = isPlaying();
            this.playWhenReady = playWhenReady;
            notifyListeners(new ExoFlags.Builder().add(EVENT_PLAY_WHEN_READY_CHANGED)
                    .addIf(EVENT_IS_PLAYING_CHANGED, wasPlaying != isPlaying()).build());
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * The mode is ignored and getRepeatMode always gives REPEAT_MODE_OFF, unlike ExoPlayer's
     * CastPlayer, which sends the repeat mode to the receiver's queue.
     */
    @Override
    public void setRepeatMode(int repeatMode) {
    }

    @Override
    public int getRepeatMode() {
        return REPEAT_MODE_OFF;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // The window index is ignored and only the position within the current item is sought,
        // unlike ExoPlayer's CastPlayer, which jumps to that queue item.
        RemoteMediaClient client = client();
        if (client != null && client.hasMediaSession()) {
            client.seek(positionMs == C.TIME_UNSET ? 0 : positionMs);
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public void stop(boolean reset) {
        RemoteMediaClient client = client();
        if (client != null && client.hasMediaSession()) {
            client.stop();
        }
    }

    @Override
    public void release() {
        // Only the status callback is detached, and the cast session stays open, unlike
        // ExoPlayer's CastPlayer, whose release also ends the current cast session.
        released = true;
        client();
        listeners.clear();
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return TrackGroupArray.EMPTY;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    @Override
    public List<Metadata> getCurrentStaticMetadata() {
        return Collections.emptyList();
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        return MediaMetadata.EMPTY;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        // This is always 0 because the timeline holds at most one window, unlike ExoPlayer's
        // CastPlayer, whose timeline has a window for each queue item.
        return 0;
    }

    @Override
    public long getDuration() {
        RemoteMediaClient client = client();
        long duration = client == null || client.getMediaInfo() == null ? 0 : client.getMediaInfo().getStreamDuration();
        return duration > 0 ? duration : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        RemoteMediaClient client = client();
        return client != null && client.hasMediaSession() ? client.getApproximateStreamPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getTotalBufferedDuration() {
        return 0;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return C.INDEX_UNSET;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return C.INDEX_UNSET;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getContentBufferedPosition() {
        return getBufferedPosition();
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return AudioAttributes.DEFAULT;
    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public float getVolume() {
        return 1f;
    }

    @Override
    public void clearVideoSurface() {
    }

    @Override
    public void clearVideoSurface(Surface surface) {
    }

    @Override
    public void setVideoSurface(Surface surface) {
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
    }

    @Override
    public VideoSize getVideoSize() {
        return VideoSize.UNKNOWN;
    }

    @Override
    public List<Cue> getCurrentCues() {
        return Collections.emptyList();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(DeviceInfo.PLAYBACK_TYPE_REMOTE, 0, 0);
    }

    @Override
    public int getDeviceVolume() {
        return 0;
    }

    @Override
    public boolean isDeviceMuted() {
        return false;
    }

    @Override
    public void setDeviceVolume(int volume) {
    }

    @Override
    public void increaseDeviceVolume() {
    }

    @Override
    public void decreaseDeviceVolume() {
    }

    @Override
    public void setDeviceMuted(boolean muted) {
    }
}
