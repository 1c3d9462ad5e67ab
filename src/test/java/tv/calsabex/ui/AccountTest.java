/*
 * Covers the account flows after sign-in by driving real activities with Robolectric against the
 * StandIn backend. Each flow follows the chain of started activities: next() pops the next started
 * intent and builds the activity from it. server() sends requests as a second client, which lets
 * tests end or take over a session from outside. Session and expiry cases end by waiting until
 * started() sees LoginActivity and then checking the toast that was shown.
 */
package tv.calsabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.calsabex.AppTest;
import tv.calsabex.PreferencesActivity;
import tv.calsabex.R;
import tv.calsabex.RenewalActivity;
import tv.calsabex.StandIn;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.channel.ChannelsTest;
import tv.calsabex.ui.login.LoginActivity;
import tv.calsabex.ui.login.SignInTest;
import tv.calsabex.ui.mySubscriptions.MySubscriptionsActivity;
import tv.calsabex.ui.player.PlayerActivity;

/** The account jobs after sign-in: stored login, my subscriptions, log out, expiry, renewal, session errors. */
public class AccountTest extends AppTest {

    @Test
    public void storedLoginFillsTheMainScreenOrReturnsToSignIn() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        assertEquals("Basic", text(main, R.id.tvSubscription));
        assertEquals("1002", text(main, R.id.tv_login));
        // The signed-in account's package here is Basic, and the main screen shows three pages.
        assertEquals(3, main.mViewPager.getAdapter().getCount());

        // no sign-in screen was opened in this app (the static may hold one of an earlier test)
        LoginActivity.loginActivity = null;
        // A stored password the server rejects makes a fresh main screen go back to sign-in.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("password", "9999").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await(() -> started(LoginActivity.class));
    }

    @Test
    public void mySubscriptionsListsTheSignedInAccountAndSignsInWithIt() throws Exception {
        SignInTest.signIn(SignInTest.signInScreen(), "1003", "3333");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This click starts MySubscriptionsActivity, which is then built from the popped intent.
        screen.findViewById(R.id.my_subscriptions_text).performClick();
        MySubscriptionsActivity list = Robolectric.buildActivity(MySubscriptionsActivity.class, next()).setup().get();
        RecyclerView rows = list.findViewById(R.id.subscriptions_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1003", text(rows.getChildAt(0), R.id.login_text_view));
        assertEquals("Premium", text(rows.getChildAt(0), R.id.name_text_view));

        // Preferences are cleared before the row tap, so the login shown afterwards can only come
        // from the account saved in the subscriptions list.
        PreferenceManager.getDefaultSharedPreferences(list).edit().clear().commit();
        rows.getChildAt(0).findViewById(R.id.my_subscriptions_selected).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        StandIn.await(() -> main.mViewPager != null);
        assertEquals("1003", text(main, R.id.tv_login));
    }

    @Test
    public void logoutEndsTheSessionAndShowsSignIn() throws Exception {
        MainActivity main = StandIn.signedIn("1001", "1111").get();
        // The SID is read before logout. Afterwards, another client's channel_list call with that
        // SID must get an error whose code is 3.
        String sid = Presenter.getInstance().getSID();
        main.findViewById(R.id.btn_nav_logout).performClick();
        StandIn.await(() -> started(LoginActivity.class));
        assertTrue(server("channel_list?MWARE_SSID=" + sid).contains("\"code\":3"));
    }

    @Test
    public void anExpiredPackageLogsOutOnceAndAnEndingOneIsNotified() throws Exception {
        StandIn.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("login", "1004").putString("password", "4444").commit();
        MainActivity expired = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> started(LoginActivity.class));
        assertTrue(ShadowToast.showedToast(Presenter.getString(expired, "message_package_expire")));
        // Waits one second of wall time, then checks that nothing else was started, so the expired
        // package led to sign-in just once.
        long later = System.currentTimeMillis() + 1000;
        StandIn.await(() -> System.currentTimeMillis() > later);
        assertNull(next());

        MainActivity main = StandIn.signedIn("1003", "3333").get();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        // The ending package must be noted with an end date two days from now, in dd.MM.yyyy form:
        // the current time plus 2 × 86,400,000 ms.
        String expiry = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 2 * 86400_000L));
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(expiry));
    }

    @Test
    public void renewalRowOpensTheRenewalPageForTheAccount() throws Exception {
        LoginActivity screen = SignInTest.signInScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = SignInTest.signIn(screen, "1001", "1111");
        StandIn.await(() -> PreferenceManager.getDefaultSharedPreferences(main).getBoolean("IS_RENEWAL", false));
        main.findViewById(R.id.btn_nav_stream_settings).performClick();
        PreferencesActivity more = Robolectric.buildActivity(PreferencesActivity.class, next()).setup().get();
        PreferenceFragment rows = (PreferenceFragment) more.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Simulates a tap on the open_renewal row through the fragment's tree-click handler.
        rows.onPreferenceTreeClick(rows.getPreferenceScreen(), rows.findPreference("open_renewal"));
        RenewalActivity renewal = Robolectric.buildActivity(RenewalActivity.class, next()).setup().get();
        // The renewal web view must load the renewal page whose last path segment is the login,
        // 1001.
        assertEquals("https://tvservice.example/en/mobile/renewal/1001/",
                shadowOf((android.webkit.WebView) renewal.findViewById(R.id.extend_webview)).getLastLoadedUrl());
    }

    @Test
    public void sessionErrorsLeadToSignInWithTheirMessages() throws Exception {
        MainActivity main = StandIn.signedIn("1001", "1111").get();
        // Another client signs in to the same account, so this session's next channel list request
        // leads to sign-in with the "another client" message.
        server("login?login=1001&pass=1111");
        main.getChannelList();
        StandIn.await(() -> started(LoginActivity.class));
        assertTrue(ShadowToast.showedToast(Presenter.getString(main, "message_another_client_was_logged")));

        main = StandIn.signedIn("1001", "1111").get();
        while (next() != null) ; // what the first session's end started
        // Logging out the current SID from outside instead ends in an "Invalid session" toast.
        server("logout?MWARE_SSID=" + Presenter.getInstance().getSID());
        main.getChannelList();
        StandIn.await(() -> started(LoginActivity.class));
        assertTrue(ShadowToast.showedToast("Invalid session"));
    }

    @Test
    public void playerSendsToSignInWhenAnotherClientSignedIn() throws Exception {
        ExpandableListView channels = ChannelsTest.tvTab("1001", "1111").epgListView;
        channels.expandGroup(0);
        // getFlatListPosition turns the packed position of group 0, child 0 into the flat position
        // that performItemClick needs, which opens the player.
        channels.performItemClick(null, channels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next()).setup().get();
        server("login?login=1001&pass=1111");
        // After another client signs in, switching channel must finish the player and send the
        // user to sign-in.
        player.findViewById(R.id.button_next_channel).performClick();
        StandIn.await(() -> started(LoginActivity.class));
        assertTrue(player.isFinishing());
        assertTrue(ShadowToast.showedToast(Presenter.getString(player, "message_another_client_was_logged")));
    }

    private static String text(Object in, int id) {
        // Accepts either an Activity or a View, since both have findViewById but share no common
        // type.
        TextView view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.view.View) in).findViewById(id);
        return view.getText().toString();
    }

    private static Intent next() {
        // Each call removes one intent from the queue of started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean started(Class<?> activity) {
        // An intent that does not match is still consumed, so await keeps polling until the wanted
        // activity turns up; an empty queue gives false.
        Intent intent = next();
        return intent != null && intent.getComponent().getClassName().equals(activity.getName());
    }

    /** A request of another client straight to the stand-in's middleware API. */
    private static String server(String call) throws Exception {
        // Uses its own OkHttp client and returns the body whatever the status code.
        Request request = new Request.Builder().url("https://online.calsabex.tv/api/json/" + call).build();
        try (Response reply = new OkHttpClient().newCall(request).execute()) {
            return reply.body().string();
        }
    }

    @Test
    public void reloginAfterAnExpiredSessionKeepsOneTabPerPage() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        Object pages = main.mViewPager.getAdapter();
        // Shows the expired-session dialog directly. Its positive button signs in again, and the
        // wait ends once the pager has a new adapter. The tab count must then still be three, with
        // no tabs added twice.
        main.alertDialog(main, "Session expired", 0xb, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> main.mViewPager.getAdapter() != pages);
        assertEquals(3, main.getTabLayout().getTabCount());
    }
}
