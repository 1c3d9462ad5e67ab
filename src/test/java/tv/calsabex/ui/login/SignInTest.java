/*
 * Tests sign-in from the launcher through LoginActivity to MainActivity, the refusal messages and
 * how the app handles odd server replies. signInScreen calls StandIn.start, then freshPreferences,
 * then builds MainActivity from the launch intent and the LoginActivity it starts; type and signIn
 * build on it, and signIn waits for the sign-in screen to finish. Several tests use reflection to
 * replace API objects so they get altered replies: a 400 status on refusal, or an app-data body
 * with only its status. The singleton service's api field is put back in a finally block.
 * freshPreferences points the static preference fields of Model and MySubscriptionsRecyclerAdapter
 * at the current application's preferences.
 */
package tv.calsabex.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.calsabex.AppTest;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.api.CalsaBexTVApi;
import tv.calsabex.api.OnlineCalsaBexTVApi;
import tv.calsabex.models.Model;
import tv.calsabex.models.ObjectLogin;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.services.OnlineCalsaBexApiService;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.mySubscriptions.MySubscriptionViewModel;
import tv.calsabex.ui.mySubscriptions.MySubscriptionsRecyclerAdapter;

public class SignInTest extends AppTest {

    /**
     * Model and MySubscriptionsRecyclerAdapter keep the preferences of the first application in
     * static fields, made once per class loader; Robolectric makes a new application for each test.
     */
    public static void freshPreferences() throws Exception {
        // These are the preferences of this test's application, which the static fields must point
        // at.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both classes keep the same two static fields, mSettings and editor.
        for (Class<?> type : new Class<?>[]{Model.class, MySubscriptionsRecyclerAdapter.class}) {
            Field settings = type.getDeclaredField("mSettings"), editor = type.getDeclaredField("editor");
            settings.setAccessible(true);
            editor.setAccessible(true);
            // A null target is used because the fields are static.
            settings.set(null, prefs);
            // A fresh editor is taken from the new preferences so that writes made through it land
            // in this test's store.
            editor.set(null, prefs.edit());
        }
    }

    /** The sign-in screen that the launcher opens without a stored login. */
    public static LoginActivity signInScreen() throws Exception {
        // StandIn.start comes first and freshPreferences next, so MainActivity reads this test's
        // preferences when it is built.
        StandIn.start();
        freshPreferences();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tv.calsabex");
        // With no stored login, MainActivity starts LoginActivity, which is taken from the
        // recorded started activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types the login and password into the sign-in screen and presses its button. */
    public static void type(LoginActivity screen, String login, String password) {
        ((EditText) screen.findViewById(R.id.tfLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.tfPassword)).setText(password);
        // The click goes to the button's container view.
        screen.findViewById(R.id.btnSignIn_container).performClick();
    }

    /** Signs in on the sign-in screen and opens the main screen it starts. */
    public static MainActivity signIn(LoginActivity screen, String login, String password) throws Exception {
        type(screen, login, password);
        // The sign-in screen finishing marks success, after which the next started activity must
        // be MainActivity.
        StandIn.await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void signInOpensTheMainScreenWithTheAccount() throws Exception {
        MainActivity main = signIn(signInScreen(), "1001", "1111");
        // The L suffix keeps the product in long: 30 × 86,400,000 = 2,592,000,000 ms, above the
        // int limit of 2,147,483,647.
        String expiry = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 30 * 86400_000L));
        assertEquals("Premium", ((TextView) main.findViewById(R.id.tvSubscription)).getText().toString());
        assertEquals(expiry, ((TextView) main.findViewById(R.id.tvExpire)).getText().toString());
        assertEquals("1001", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        // The main screen's pager is expected to hold four pages.
        assertEquals(4, main.mViewPager.getAdapter().getCount());
        assertEquals(Arrays.asList("Warsaw", "Frankfurt"), main.streamServerTitleList());
        assertEquals("1001", new MySubscriptionViewModel().getSubscription(main).get(0).getLogin());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("1111", prefs.getString("password", ""));
        // The support token is stored after the main screen opens, so it is awaited, not read at
        // once.
        StandIn.await(() -> !prefs.getString("SUPPORT_TOKEN", "").isEmpty());
        assertTrue(prefs.getBoolean("IS_RENEWAL", false));
    }

    @Test
    public void refusedSignInShowsTheMessageOfItsCodeAndStays() throws Exception {
        LoginActivity screen = signInScreen();
        // With an empty password the toast comes at once, without waiting, so no request is made.
        type(screen, "1001", "");
        assertEquals(Presenter.getString(screen, "text_enter_valid_subscription_and_pass"), ShadowToast.getTextOfLatestToast());
        type(screen, "1001", "9999");
        // Each server refusal adds one toast; waiting for the count shows that the reply has been
        // handled.
        StandIn.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(Presenter.getString(screen, "message_subscription_incorrect"), ShadowToast.getTextOfLatestToast());
        type(screen, "1004", "4444");
        StandIn.await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(Presenter.getString(screen, "message_package_expire"), ShadowToast.getTextOfLatestToast());
        // A refused sign-in leaves the screen open and starts nothing.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void loginNowSignsInAtTheGivenUrl() throws Exception {
        StandIn.start();
        // loginNow takes a full address rather than a path built from parameters.
        ObjectLogin reply = IpTvPlayer.getCalsabexApi()
                .loginNow("https://online.calsabex.tv/api/json/login?login=1003&pass=3333").execute().body();
        assertFalse(reply.getSid().isEmpty());
    }

    @Test
    public void signInRefusedWithStatus400ShowsTheMessageOfItsCode() throws Exception {
        // The field is an instance field of the singleton service; its value is saved here and
        // restored in finally so later tests get the usual API.
        Field api = OnlineCalsaBexApiService.class.getDeclaredField("api");
        api.setAccessible(true);
        OnlineCalsaBexApiService service = OnlineCalsaBexApiService.getInstance();
        Object served = api.get(service);
        // a server that answers a refused sign-in with status 400 and the same body
        api.set(service, new Retrofit.Builder().baseUrl("https://online.calsabex.tv/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    okhttp3.Response reply = chain.proceed(chain.request());
                    // peekBody reads up to 65,536 bytes (1 << 16) without consuming the body; a
                    // reply that contains an "error" key gets status 400 and keeps its body.
                    return reply.peekBody(1 << 16).string().contains("\"error\"") ? reply.newBuilder().code(400).build() : reply;
                }).build()).build().create(OnlineCalsaBexTVApi.class));
        try {
            LoginActivity screen = signInScreen();
            type(screen, "1001", "9999");
            StandIn.await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(Presenter.getString(screen, "message_subscription_incorrect"), ShadowToast.getTextOfLatestToast());
        } finally {
            api.set(service, served);
        }
    }

    @Test
    public void signInWhoseAppDataReplyLacksItsFieldsGoesOn() throws Exception {
        LoginActivity screen = signInScreen();
        Field retrofit = IpTvPlayer.class.getDeclaredField("retrofit"), api = IpTvPlayer.class.getDeclaredField("calsabexApi");
        retrofit.setAccessible(true);
        api.setAccessible(true);
        // Retrofit callbacks run through this executor, which posts them to the main looper and
        // sets the flag once the callback has returned.
        Handler main = new Handler(Looper.getMainLooper());
        boolean[] called = new boolean[1];
        // the app-data reply holds only its status; Retrofit calls back on the main thread, as on a device
        api.set(null, ((Retrofit) retrofit.get(RuntimeEnvironment.getApplication())).newBuilder()
                .callbackExecutor(call -> main.post(() -> {
                    call.run();
                    called[0] = true;
                }))
                .client(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{\"status\":true}")).build()).build())
                .build().create(CalsaBexTVApi.class));
        type(screen, "1001", "1111");
        // Waiting for the flag means the callback has run in full before the checks below.
        StandIn.await(() -> called[0]);
        assertTrue(screen.isFinishing());
        // The token stays empty because the reply lacks it, while sign-in still finishes.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("SUPPORT_TOKEN", ""));
    }

    @Test
    public void storedSubscriptionsAreReadWithNoCursorLeftOpen() throws Exception {
        MainActivity main = signIn(signInScreen(), "1001", "1111");
        // Reset just before the read so that only resources opened by this read are checked.
        ShadowCloseGuard.reset();
        assertEquals("1001", new MySubscriptionViewModel().getSubscription(main).get(0).getLogin());
        // Each recorded error is a resource that was not closed; none may point at a cursor's
        // close.
        for (Throwable open : ShadowCloseGuard.getErrors())
            assertFalse(String.valueOf(open).contains("AbstractCursor.close"));
    }
}
