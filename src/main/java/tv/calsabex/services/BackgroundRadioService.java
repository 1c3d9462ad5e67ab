/*
 * Plays an audio stream with LibVLC from a service that can be both started and bound. A start
 * command supplies the URL and a network caching value. Each play call tears down the previous
 * LibVLC instance and player before building fresh ones, so one stream plays at a time. Bound
 * clients get the service through MyLocalBinder and can reach the public mediaPlayer, and
 * onDestroy stops and frees both objects.
 */
package tv.calsabex.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class BackgroundRadioService extends Service {

    private String mStreamUrl;
    /**
     * Kept as text and appended unchanged to the network-caching option.
     */
    private String mStreamBuffering;

    public MediaPlayer mediaPlayer;
    private LibVLC libvlc;
    private final IBinder myBinder = new MyLocalBinder();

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

    public class MyLocalBinder extends Binder {
        public BackgroundRadioService getService() {
            return BackgroundRadioService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after START_STICKY delivers a null intent, which names nothing to play.
        if (intent == null) {
            return START_STICKY;
        }
        Bundle bundle = intent.getExtras();
        mStreamUrl = bundle.getString("stream_url", "");
        mStreamBuffering = bundle.getString("stream_buffering", "");
        // An empty URL skips playback, so any stream already playing keeps going.
        if (!mStreamUrl.isEmpty()) {
            mediaPlay(mStreamUrl);
        }
        return START_STICKY;
    }

    //single radio
    public void mediaPlay(String uri) {
        // Each call builds a new LibVLC and player; the earlier ones are stopped and released first.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            libvlc.release();
        }
        ArrayList<String> options = new ArrayList<>();
        // Selects the OpenSL ES audio output and enables VLC's audio time stretching.
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        libvlc = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libvlc);
        final Uri streamUri = Uri.parse(uri);
        final Media mediaLink = new Media(libvlc, streamUri);
        // VLC reads network-caching in milliseconds; for example, a stream_buffering of "3000"
        // yields ":network-caching=3000".
        mediaLink.addOption(":network-caching=" + mStreamBuffering);
        mediaPlayer.setMedia(mediaLink);
        mediaPlayer.play();
    }

    @Override
    public void onDestroy() {
        // Nothing to release if the service is destroyed without ever playing.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer.getVLCVout().detachViews();
        libvlc.release();
        libvlc = null;
    }

}
