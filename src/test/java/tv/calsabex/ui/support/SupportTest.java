/*
 * Tests the support chat screen under Robolectric against the server's view of the same account
 * (1001). Each test first gets a support token, either through the real sign-in screen or through
 * Model.getData. It then opens SupportActivity and compares what the chat list draws (rows) with
 * what the server returns for that token (held). Both helpers render a message as a side prefix,
 * its text, " @ " and a short date-time, so equal lists mean the chat matches the server.
 * asOnADevice runs before every test and routes API replies through the main looper, so
 * minute-based refreshes can be tested by advancing that looper's clock.
 */
package tv.calsabex.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

import tv.calsabex.AppTest;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.api.CalsaBexTVApi;
import tv.calsabex.models.Model;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.login.LoginActivity;
import tv.calsabex.ui.login.SignInTest;

/** The support chat: the account's messages, sending, the refresh every minute. */
public class SupportTest extends AppTest {

    /**
     * As on a device: Model writes this test's preferences (it keeps the first application's of
     * the test JVM in static fields) and Retrofit hands replies to the main thread (on the JVM it
     * would call back on OkHttp's threads).
     */
    @Before
    public void asOnADevice() throws Exception {
        // Runs first so that Model's writes and the token() reads below use this test's
        // preferences.
        SignInTest.freshPreferences();
        // The app's Retrofit instance is a private instance field of IpTvPlayer, read from the
        // application object, so the application must be an IpTvPlayer.
        Field retrofit = IpTvPlayer.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        // A copy of that Retrofit posts callbacks with main::post and replaces the static
        // calsabexApi the screens call through, so replies land only when the test idles or awaits
        // the main looper.
        setStatic(IpTvPlayer.class, "calsabexApi", ((Retrofit) retrofit.get(RuntimeEnvironment.getApplication()))
                .newBuilder().callbackExecutor(main::post).build().create(CalsaBexTVApi.class));
    }

    /**
     * Writes a field whatever its access modifier; the null receiver only works for static fields,
     * and Field.set throws for instance fields.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void drawerOpensTheAccountsChatAndASentMessageIsHeldByTheServer() throws Exception {
        // Goes through the real sign-in screen so the drawer is reached the way a user reaches it.
        MainActivity main = signInOnScreen("1001", "1111");
        main.findViewById(R.id.btn_nav_support).performClick();
        // The support entry must start a separate SupportActivity; getNextStartedActivity also
        // consumes the intent, so a later call sees only newer starts.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent hands the drawer's extras, including the title, to the
        // chat.
        SupportActivity chat = Robolectric.buildActivity(SupportActivity.class, open).setup().get();
        assertEquals(main.getString(R.string.menu_support), chat.getSupportActionBar().getTitle());
        // The first load arrives asynchronously, so the test waits for the row count to match
        // before comparing contents.
        StandIn.await(() -> rows(chat).size() == held().size());
        assertEquals(held(), rows(chat));
        // Index 0 is the oldest message because rows() reverses the adapter's order.
        assertTrue(rows(chat).get(0).startsWith("support: Welcome to support."));

        send(chat, "My picture freezes");
        // The sent message shows at once as the newest row, while the following wait confirms the
        // server stored it too.
        assertTrue(rows(chat).get(rows(chat).size() - 1).startsWith("me: My picture freezes @ "));
        StandIn.await(() -> held().get(held().size() - 1).startsWith("me: My picture freezes @ "));
    }

    @Test
    public void chatRefreshesEveryMinuteUntilLeft() throws Exception {
        SupportActivity chat = openDirectly();
        StandIn.await(() -> rows(chat).size() == held().size());
        assertEquals(held(), rows(chat));
        // Posting straight to the server adds a message the open chat has not fetched yet.
        site("/api/mobile/comment", "token", token(), "message", "Sent from another device");
        // At 59 seconds no refresh has run, so the list is exactly one row short of the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(held().size() - 1, rows(chat).size());
        // The 60th second triggers the refresh, after which the lists must match again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.await(() -> rows(chat).size() == held().size());
        assertEquals(held(), rows(chat));

        View progress = chat.findViewById(R.id.progress_indicator);
        StandIn.await(() -> progress.getVisibility() == View.GONE);
        // After leaving the screen, two more minutes of clock must not bring the progress
        // indicator back, so the refresh timer has to stop with the activity.
        chat.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void blankMessageIsNotSentAndClearsTheField() throws Exception {
        SupportActivity chat = openDirectly();
        StandIn.await(() -> rows(chat).size() == held().size());
        assertEquals(held(), rows(chat));
        // Row count before sending, so a blank message that reached the list would show up as one
        // extra row.
        int shown = rows(chat).size();
        send(chat, "   ");
        assertEquals(shown, rows(chat).size());
        assertEquals("", ((EditText) ((ViewGroup) chat.findViewById(R.id.input)).getChildAt(0)).getText().toString());
    }

    /** Signs in on the sign-in screen (which fetches the support token) and opens the main screen it starts. */
    private static MainActivity signInOnScreen(String login, String password) throws Exception {
        // StandIn.start runs before any screen is built, because sign-in needs it.
        StandIn.start();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.tfLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.tfPassword)).setText(password);
        screen.findViewById(R.id.btnSignIn_container).performClick();
        // Sign-in starts the main screen and fetches the support token separately, so the test
        // waits for both.
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null && !token().isEmpty());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Opens the chat as the drawer does, after the app fetched the support token of 1001. */
    private static SupportActivity openDirectly() throws Exception {
        StandIn.start();
        // Fetches account 1001's data as sign-in does; the wait below relies on this storing
        // SUPPORT_TOKEN in the default preferences.
        Model.getData("android", "122", "1001", "1111");
        StandIn.await(() -> !token().isEmpty());
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("title", "Support");
        // The title travels inside a Bundle stored under the extra "bundle", matching what the
        // chat reads when started from the drawer.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(SupportActivity.class, open).setup().get();
    }

    private static void send(SupportActivity chat, String text) {
        // Child 0 of the input group is the text field and child 1 the send button.
        ViewGroup input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
    }

    private static String token() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Returns "" until a token is stored; callers wait on isEmpty().
        return prefs.getString("SUPPORT_TOKEN", "");
    }

    /** The chat list as drawn, oldest first: side, text and time of each message. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(SupportActivity chat) {
        RecyclerView list = chat.findViewById(R.id.messagesList);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The adapter holds the newest message at position 0, so walking from the last position
        // down gives oldest first; with 3 items the order is 2, 1, 0.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            // A fresh holder is created and bound for each position, so off-screen items are read
            // as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            LinearLayout row = (LinearLayout) holder.itemView;
            ViewGroup bubble = (ViewGroup) row.getChildAt(1);
            // The mask keeps the horizontal part of the gravity, START/END included; a row with
            // END|CENTER_VERTICAL still counts as the client's.
            boolean mine = (row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
            rows.add((mine ? "me: " : "support: ") + ((TextView) bubble.getChildAt(0)).getText()
                    + " @ " + ((TextView) bubble.getChildAt(1)).getText());
        }
        return rows;
    }

    /** What the server holds for the token, as the chat should draw it (sender 0 is the client, seconds). */
    private static List<String> held() throws Exception {
        // Reads the server's copy with the same token and os field the app sends.
        JSONArray messages = site("/api/mobile/messages", "token", token(), "os", "android").getJSONArray("messages");
        // Uses the default locale's short date and time, which the chat's time label has to match.
        DateFormat time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            // sender_id 0 marks the client. The timestamp is in seconds, so 60 becomes new
            // Date(60000).
            rows.add((m.getInt("sender_id") == 0 ? "me: " : "support: ") + m.getString("message")
                    + " @ " + time.format(new Date(m.getLong("timestamp") * 1000)));
        }
        return rows;
    }

    /** A form post of the test's own to the stand-in's site. */
    private static JSONObject site(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name/value pairs: an odd count throws ArrayIndexOutOfBoundsException.
        // Only values are encoded, so "a b" is sent as "a+b".
        for (int i = 0; i < fields.length; i += 2)
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("https://calsabex.tv" + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx status makes getInputStream throw, which fails the test instead of returning
        // an error body.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void openHelperStartsTheChatWithItsTitle() throws Exception {
        MainActivity main = StandIn.signedIn("1001", "1111").get();
        // The helper must start the chat with the same menu_support title the drawer uses.
        SupportActivity.open(main);
        Intent open = shadowOf(main).getNextStartedActivity();
        SupportActivity chat = Robolectric.buildActivity(SupportActivity.class, open).setup().get();
        assertEquals(main.getString(R.string.menu_support), chat.getSupportActionBar().getTitle());
    }

    @Test
    public void aRecreatedChatRefreshesOnceAMinute() throws Exception {
        SupportActivity chat = openDirectly();
        StandIn.await(() -> rows(chat).size() == held().size());
        // After recreate, the old activity's timer must stop, or two refreshes would log within
        // the minute.
        chat.recreate();
        // The SupportChat log count before the clock moves, so one refresh adds exactly one entry.
        int before = ShadowLog.getLogsForTag("SupportChat").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(before + 1, ShadowLog.getLogsForTag("SupportChat").size());
    }

    @Test
    public void aMessageThatCannotBeSentIsReported() throws Exception {
        SupportActivity chat = openDirectly();
        StandIn.await(() -> rows(chat).size() == held().size());
        Field retrofit = IpTvPlayer.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // Every DNS lookup throws UnknownHostException, so each request fails without touching the
        // network.
        OkHttpClient offline = new OkHttpClient.Builder().dns(host -> { throw new UnknownHostException(host); }).build();
        // Keeps the main-thread executor so the failure callback runs where it can show a toast.
        setStatic(IpTvPlayer.class, "calsabexApi", ((Retrofit) retrofit.get(RuntimeEnvironment.getApplication()))
                .newBuilder().client(offline).callbackExecutor(new Handler(Looper.getMainLooper())::post).build()
                .create(CalsaBexTVApi.class));
        send(chat, "Is anyone there?");
        // The failed send must surface as the network-error toast.
        StandIn.await(() -> chat.getString(R.string.message_network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
