// Stand-in for the Google Cast SDK (play-services-cast): a device with Google Play services and a
// cast receiver cannot be had here. The id of the default media receiver that the options name.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }
}
