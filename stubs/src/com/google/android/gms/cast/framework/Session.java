// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. A connection to a receiver.
package com.google.android.gms.cast.framework;

public abstract class Session {

    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
