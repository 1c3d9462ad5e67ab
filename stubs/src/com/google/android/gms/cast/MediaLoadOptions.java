// Stand-in for the Google Cast SDK (play-services-cast): a device with Google Play services and a
// cast receiver cannot be had here. How a load starts: playing at once or paused.
package com.google.android.gms.cast;

public class MediaLoadOptions {

    private boolean autoplay = true;

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {

        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
