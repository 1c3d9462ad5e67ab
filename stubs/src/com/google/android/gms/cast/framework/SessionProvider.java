// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. A provider of other kinds of sessions than cast
// sessions; the app names none.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
