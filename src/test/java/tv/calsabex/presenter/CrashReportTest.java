package tv.calsabex.presenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.robolectric.Robolectric;

import tv.calsabex.AppTest;
import tv.calsabex.StandIn;

/** Crash reports: ACRA, started by the application, sends them to IpTvPlayer's form URI. */
public class CrashReportTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void reportReachesTheFormUri() throws Exception {
        int before = StandIn.serverLogLines("crash.tvservice.example/report1.php");
        // ACRA keeps the first application of the test JVM: the report and its sender are that one's
        Field started = ACRA.class.getDeclaredField("mApplication");
        started.setAccessible(true);
        Application app = (Application) started.get(null);
        // Robolectric's job scheduler drops a job's work: the sender's work is started as a
        // service instead, as JobIntentService does before Android 8
        ComponentName service = new ComponentName(app, SenderService.class);
        Constructor<?> starter = Class.forName("android.support.v4.app.JobIntentService$CompatWorkEnqueuer")
                .getDeclaredConstructor(Context.class, ComponentName.class);
        starter.setAccessible(true);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<ComponentName, Object>) enqueuers.get(null)).put(service, starter.newInstance(app, service));

        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("reported"));
        Intent[] work = new Intent[1];
        StandIn.await(() -> (work[0] = shadowOf(app).getNextStartedService()) != null
                && service.equals(work[0].getComponent()));
        // the manifest declares the sender, which the system hands the work to
        assertNotNull(app.getPackageManager().resolveService(work[0], 0));
        SenderService sender = Robolectric.buildService(SenderService.class, work[0]).create().get();
        // in ACRA's application, where the report was saved
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(sender, app.getBaseContext());
        Method handle = SenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(sender, work[0]);
        StandIn.await(() -> StandIn.serverLogLines("crash.tvservice.example/report1.php") > before);
    }

    @Test
    public void reportsGoOverHttps() {
        assertTrue(ACRA.getConfig().formUri().startsWith("https://"));
    }
}
