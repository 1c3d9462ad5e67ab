package tv.calsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.activity.ColorSchemeSelectActivity;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.login.LoginActivity;

/** The drawer's settings screen: stream settings, the stored parental code, the colour scheme. */
public class SettingsTest extends AppTest {

    @After
    public void resetNightMode() {
        // The colour scheme test changes the process-wide default night mode, so it is reset after
        // each test to keep it from reaching the next one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void networkChoicesAreSentAndHeldByTheServer() throws Exception {
        PreferencesFragment settings = openSettings(StandIn.signedIn("1002", "2222").get());
        // Each row offers the account's own list; stream server and bitrate are chosen by title.
        assertEquals(Arrays.asList("Warsaw", "Frankfurt"), choose(settings, "set_cat_streamserver", 1));
        assertEquals(Arrays.asList("1500", "3000", "5000", "8000"), choose(settings, "set_cat_buffer", 2));
        // Position 2 picks HD; the server stores a value for it, and the app stores the title.
        assertEquals(Arrays.asList("Eco", "Standard", "HD"), choose(settings, "set_cat_bitrate", 2));
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6"), choose(settings, "set_cat_timeshift", 3));
        // One success reply per OK, four in all, counted from Presenter's log, shows every choice
        // was sent.
        StandIn.await(() -> replies("\"success\":true,\"settings\"") == 4);

        // A new login returns the settings the server now holds, plus a session id for the reset
        // calls below.
        JSONObject held = server("login?login=1002&pass=2222");
        String sid = held.getString("sid");
        // These reset the account's settings for later tests. held was read before them, so the
        // asserts still see the chosen values.
        server("settings_set?var=stream_server&val=str1.calsabex.tv&MWARE_SSID=" + sid);
        server("settings_set?var=http_caching&val=3000&MWARE_SSID=" + sid);
        server("settings_set?var=bitrate&val=1500&MWARE_SSID=" + sid);
        server("settings_set?var=timeshift&val=0&MWARE_SSID=" + sid);
        held = held.getJSONObject("settings");
        // Frankfurt is held as the host str2.calsabex.tv, and HD as the bitrate value 2500.
        assertEquals("str2.calsabex.tv", held.getJSONObject("stream_server").getString("value"));
        assertEquals("5000", held.getJSONObject("http_caching").getString("value"));
        assertEquals("2500", held.getJSONObject("bitrate").getString("value"));
        assertEquals("3", held.getJSONObject("timeshift").getString("value"));
        // The bitrate's title is also kept locally under set_cat_bitrate_name.
        assertEquals("HD", prefs().getString("set_cat_bitrate_name", ""));
    }

    @Test
    public void storeParentCodeSwitchStoresOrClearsTheCode() throws Exception {
        PreferencesFragment settings = openSettings(StandIn.signedIn("1002", "2222").get());
        SwitchPreference store = (SwitchPreference) settings.findPreference("is_store_parent_code");
        // Turning the switch on opens the code dialog; OK stores the typed code.
        tap(settings, "is_store_parent_code");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tv_protect_code)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", prefs().getString("parent_password", ""));

        // Turning it off clears the code without a dialog.
        tap(settings, "is_store_parent_code");
        assertFalse(store.isChecked());
        // The default x tells a code cleared to empty apart from a missing key.
        assertEquals("", prefs().getString("parent_password", "x"));

        // Cancelling the code dialog turns the switch off again.
        tap(settings, "is_store_parent_code");
        // Cancel leaves the switch off and nothing stored.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(store.isChecked());
        assertEquals("", prefs().getString("parent_password", "x"));
    }

    @Test
    public void colourSchemeFromTheDrawerChangesTheNightModeAndKeepsTheUserSignedIn() throws Exception {
        // A night mode change recreates every activity AppCompat holds, also those of earlier
        // tests, whose cast button's shared receiver belongs to an application that is gone:
        // they are let go first.
        Field active = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static; clearing it drops activities that earlier tests left
        // registered.
        active.setAccessible(true);
        ((Collection<?>) active.get(null)).clear();
        // The controller is kept rather than the activity, because the activity is read again
        // after the night-mode change recreates it.
        ActivityController<MainActivity> main = StandIn.signedIn("1002", "2222");
        tap(openSettings(main.get()), "current_theme");
        // The theme row starts the picker; Robolectric only records the intent, so the test builds
        // the activity itself.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ColorSchemeSelectActivity.class.getName(), picker.getComponent().getClassName());
        ActivityController<ColorSchemeSelectActivity> scheme = Robolectric.buildActivity(ColorSchemeSelectActivity.class, picker).setup();
        scheme.get().findViewById(R.id.radio_scheme_night).performClick();
        // Runs the radio button's handler, which sets the default night mode.
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // the recreated main screen shows the account's tabs, and its TV tab its channels
        MainActivity again = main.get();
        // Waits for the recreated main screen to rebuild its tabs and reload its channel list.
        StandIn.await(() -> again.mViewPager != null && again.mViewPager.getAdapter() != null
                && FragmentChannels.getInstance().channelsExListAdapter != null
                && FragmentChannels.getInstance().channelsExListAdapter.getGroupCount() > 0);
        idle();
        // Three tabs is what this account's main screen shows.
        assertEquals(3, again.mViewPager.getAdapter().getCount());
        // peek leaves any queued start in place; a queued login screen would mean the user had
        // been signed out.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertFalse(again.isFinishing());

        // Each pair is a radio button and the night mode it should set, clicked and checked in
        // turn.
        int[][] choices = {{R.id.radio_scheme_auto, AppCompatDelegate.MODE_NIGHT_AUTO_TIME},
                {R.id.radio_scheme_standard, AppCompatDelegate.MODE_NIGHT_NO}};
        for (int[] choice : choices) {
            scheme.get().findViewById(choice[0]).performClick();
            idle();
            assertEquals(choice[1], AppCompatDelegate.getDefaultNightMode());
        }
    }

    // ---- shared by the settings, parental and language tests ----

    static SharedPreferences prefs() {
        // The app's default preferences, where it keeps its settings and the stored parental code.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The drawer's settings button, then the settings screen it starts. */
    static PreferencesFragment openSettings(MainActivity main) throws Exception {
        // The click's start may come later from the looper, so started() waits for it.
        main.findViewById(R.id.btn_nav_stream_settings).performClick();
        return (PreferencesFragment) started(PreferencesActivity.class).getFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** Builds the activity of the given class that the app started last. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        // Polls until an intent is queued, since some starts follow a background reply.
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // get, unlike peek, removes the intent, so the next call sees the start after it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, so its fragment exists on
        // return.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A tap on a settings row, as the list hands it on. */
    @SuppressWarnings("deprecation")
    static void tap(android.preference.PreferenceFragment fragment, String key) {
        // performClick with the screen runs the row's click handling, as the list does for a tap.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    /** Picks an entry of a row's spinner dialog and presses OK; returns the entries offered. */
    static List<String> choose(PreferencesFragment settings, String key, int position) {
        // The row's dialog holds a spinner of the account's choices.
        tap(settings, key);
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.spin_net_set);
        List<String> offered = new ArrayList<>();
        // The entries are read before the selection changes.
        for (int i = 0; i < spinner.getCount(); i++)
            offered.add(spinner.getItemAtPosition(i).toString());
        spinner.setSelection(position);
        press(DialogInterface.BUTTON_POSITIVE);
        return offered;
    }

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        // The latest dialog may be an AppCompat or a platform AlertDialog; each has its own
        // getButton, so the type is checked first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(button).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        // Idles so that the button's handlers, and any dialogs or starts they cause, run before
        // the test goes on.
        idle();
    }

    static void idle() {
        // Runs every task that is due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many of the server's replies the app received hold the given text. */
    static int replies(String text) {
        int count = 0;
        // Only Presenter's lines that begin with the response-code prefix count, so other log
        // lines that contain the text are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Presenter"))
            if (item.msg.startsWith("+++++++++Response Code : ") && item.msg.contains(text))
                count++;
        return count;
    }

    /** A request of the test's own to the stand-in's middleware API. */
    static JSONObject server(String query) throws Exception {
        Request request = new Request.Builder()
                .url("https://" + Presenter.getInstance().getApiUrl() + "/api/json/" + query).build();
        // try-with-resources closes the response after its body is read.
        try (Response reply = new OkHttpClient().newCall(request).execute()) {
            // A reply that is not a JSON object throws here and fails the test.
            return new JSONObject(reply.body().string());
        }
    }

    static String sid() {
        // The app's current session id, so the test's requests act on the same session as the app.
        return Presenter.getInstance().getSID();
    }
}
