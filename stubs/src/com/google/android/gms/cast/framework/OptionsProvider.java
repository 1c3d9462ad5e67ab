// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. The app's cast settings, named in the manifest
// (OPTIONS_PROVIDER_CLASS_NAME) and read by CastContext.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
