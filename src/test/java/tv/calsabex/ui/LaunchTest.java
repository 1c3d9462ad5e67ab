/*
 * Launches the app the way the home screen would, by building MainActivity from the package's
 * launch intent, and checks that with no stored login the first activity it starts is
 * LoginActivity.
 */
package tv.calsabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.calsabex.AppTest;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.ui.login.LoginActivity;

public class LaunchTest extends AppTest {

    @Test
    public void launcherWithoutStoredLoginOpensSignIn() {
        // Robolectric must have created the app's own IpTvPlayer application, or startup would run
        // without it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof IpTvPlayer);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tv.calsabex");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
