package tv.calsabex;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app as its manifest creates it. Robolectric creates the
 * application anew for each test in one class loader, so the Picasso singleton that
 * IpTvPlayer.onCreate sets is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The stand-in server is up before the first application of the JVM sets up TLS, so its
     * certificate is the one the JVM trusts.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * A device starts the manifest's content providers with the application (the Facebook and
     * Firebase initializers are providers); Robolectric does not, so they are started here.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers)
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
    }

    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
