/*
 * Calls the callbacks of a Robolectric-built MyFirebaseMessagingService directly, then inspects
 * the notifications the app's NotificationManager holds and follows a notification's PendingIntent
 * through MainActivity. push builds the message data from type, title, body and es_link keys. The
 * token test measures the server's token count with its own signed request before and after
 * onNewToken.
 */
package tv.calsabex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.calsabex.AppTest;
import tv.calsabex.StandIn;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.support.SupportActivity;

/** Push messages and push tokens handled by MyFirebaseMessagingService. */
public class PushTest extends AppTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a freshly created
     * service.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void chatPushPostsANotificationThatOpensTheSupportChat() throws Exception {
        StandIn.start();
        // Stores a login and password before the tap is replayed through MainActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("login", "1001").putString("password", "1111").commit();
        service.onMessageReceived(push("chat", "Support", "We answered you", ""));

        Notification shown = notifications().get(0);
        assertEquals("Support", shadowOf(shown).getContentTitle());
        assertEquals("We answered you", shadowOf(shown).getContentText());
        // getSavedIntent gives the intent the PendingIntent wraps. Launching MainActivity with it
        // must start SupportActivity next, which is then set up with that intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SupportActivity.class, next).setup();
    }

    @Test
    public void onlyChatPushesOpenSomethingAndOnesWithoutBodyShowNothing() {
        // A chat push with an empty body posts nothing. A "news" push with a body posts a
        // notification with no content intent, so tapping it opens nothing, even when es_link is
        // set.
        service.onMessageReceived(push("chat", "Support", "", ""));
        assertTrue(notifications().isEmpty());
        service.onMessageReceived(push("news", "New channel", "Now in your package", "https://calsabex.tv/"));
        Notification shown = notifications().get(0);
        assertEquals("Now in your package", shadowOf(shown).getContentText());
        assertNull(shown.contentIntent);
    }

    @Test
    public void newTokenIsSignedAndStoredByTheServer() throws Exception {
        StandIn.start();
        // A probe token unique to this run. Giving it again only repeats it, so the count can grow
        // by exactly one only through the token sent by onNewToken.
        String probe = "probe-" + System.nanoTime();
        int before = give(probe);
        service.onNewToken("token-" + System.nanoTime());
        StandIn.await(() -> give(probe) == before + 1);
    }

    private static RemoteMessage push(String type, String title, String body, String link) {
        return new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("type", type)
                .addData("title", title).addData("body", body).addData("es_link", link).build();
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    /** Gives the stand-in a (repeated) token of the test's own; returns how many tokens it holds. */
    private static int give(String token) throws Exception {
        // Signs the request with secretKey = md5 of the token followed by the serialNo and app id
        // values, both "test". The reply's "tokens" field is the number of tokens held.
        HttpURLConnection c = (HttpURLConnection) new URL("https://calsabex.tv/api/push/give/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("X-Calsabex-Auth-Token", "test");
        c.setRequestProperty("X-Calsabex-App-Id", "test");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + token + "&serialNo=test&secretKey=" + Presenter.md5(token + "test" + "test"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("tokens");
        }
    }
}
