package tv.calsabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.calsabex.ui.MainActivity;

/**
 * Starts the stand-in server (stubs/server) once for the test JVM, which surefire points at it
 * (jdk.net.hosts.file, javax.net.ssl.trustStore under standin.dir), and stops it when the JVM
 * ends. Also waits for the app's background requests while the main looper runs.
 */
public final class StandIn {

    private static final String DIR = System.getProperty("standin.dir", "target/standin");

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        File pid = new File(DIR, "server.pid");
        if (pid.exists() && run("sh", "-c", "kill -0 $(cat " + pid.getPath() + ")") == 0)
            return;
        if (run("sh", "stubs/server/start.sh", DIR) != 0)
            throw new IllegalStateException("stand-in server did not start");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                run("sh", "stubs/server/stop.sh", DIR);
            } catch (Exception ignored) {
            }
        }));
    }

    /**
     * Starts the app's launcher activity with a stored login, as after an earlier sign-in, and
     * waits until the login reply has filled the main screen's tabs.
     */
    public static ActivityController<MainActivity> signedIn(String login, String password) throws Exception {
        start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("login", login).putString("password", password).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> main.get().mViewPager != null && main.get().mViewPager.getAdapter() != null);
        return main;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** As await, moving the clock on as well: ExoPlayer's own thread runs by it. */
    public static void awaitPlayer(Callable<Boolean> condition) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static int run(String... command) throws Exception {
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    /** How many requests the stand-in has logged whose line holds the given part. */
    public static int serverLogLines(String part) throws Exception {
        int n = 0;
        for (String line : Files.readAllLines(Paths.get(DIR, "server.log")))
            if (line.contains(part))
                n++;
        return n;
    }
}
