// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. The cast states the code reads.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
