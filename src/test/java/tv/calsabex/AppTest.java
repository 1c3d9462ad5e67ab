package tv.calsabex;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app as its manifest creates it. Robolectric creates the
 * application anew for each test in one class loader, so the Picasso singleton that
 * IpTvPlayer.onCreate sets is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
