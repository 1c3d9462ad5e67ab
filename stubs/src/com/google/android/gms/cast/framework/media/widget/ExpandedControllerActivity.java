// Stand-in for the Google Cast framework (play-services-cast-framework): a device with Google Play
// services and a cast receiver cannot be had here. The full-screen controls of the media on the
// receiver; the app's subclass adds the cast button to its menu. The receiver's own controls
// cannot be had here, so the screen holds only what the subclass puts on it.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
