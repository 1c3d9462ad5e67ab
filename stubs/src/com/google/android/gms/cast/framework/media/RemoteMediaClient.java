// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. The media control of a cast session. It records
// what is loaded on the receiver, whether it plays and where (the position runs on while it
// plays), and tells its callbacks after every change.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;
    private long positionMs;
    private long positionSetAt;

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        load(mediaInfo, options.getAutoplay(), 0);
    }

    public void load(MediaLoadRequestData request) {
        load(request.getMediaInfo(), request.getAutoplay() == null || request.getAutoplay(), request.getCurrentTime());
    }

    private void load(MediaInfo mediaInfo, boolean autoplay, long positionMs) {
        this.mediaInfo = mediaInfo;
        update(autoplay, positionMs);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getApproximateStreamPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - positionSetAt : positionMs;
    }

    public void play() {
        update(true, getApproximateStreamPosition());
    }

    public void pause() {
        update(false, getApproximateStreamPosition());
    }

    public void seek(long positionMs) {
        update(playing, positionMs);
    }

    public void stop() {
        mediaInfo = null;
        update(false, 0);
    }

    private void update(boolean playing, long positionMs) {
        this.playing = playing && mediaInfo != null;
        this.positionMs = positionMs;
        positionSetAt = SystemClock.elapsedRealtime();
        for (Callback callback : callbacks) {
            callback.onStatusUpdated();
        }
    }
}
