/*
 * Application subclass that sets up process-wide services once per process. In order, it starts
 * crash reporting, stores the application context in a static field, creates the Presenter,
 * applies a saved locale, installs the Picasso singleton, and builds the Retrofit API. The static
 * getters give other classes these objects without passing a Context around. VodItem and
 * VodVideoListAdapter both depend on getAppContext being set here.
 */
package tv.calsabex.presenter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.calsabex.R;
import tv.calsabex.api.CalsaBexTVApi;

/**
 * ACRA reports crashes to a form endpoint and shows crash_toast_text as a toast.
 */
@ReportsCrashes(formUri = "https://crash.tvservice.example/report1.php", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class IpTvPlayer extends Application {

    /**
     * Null until onCreate assigns it.
     */
    private static Context context;
    private static CalsaBexTVApi calsabexApi;

    /**
     * Key in the default shared preferences that holds a language code.
     */
    private final String LOCALE = "locale";
    private Presenter presenter;
    private SharedPreferences settings;
    private Retrofit retrofit;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Initialising ACRA here, before onCreate, lets it also catch crashes thrown during
        // onCreate.
        ACRA.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because the Presenter, VodItem and the adapter all read it through
        // getAppContext.
        IpTvPlayer.context = getApplicationContext();

        presenter = new Presenter(this);

        this.settings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.context);

        // A locale is applied only when one has been stored. The new Configuration carries just
        // that locale, so later getString calls return text in that language.
        if(this.settings.contains(LOCALE)) {
            Locale locale = new Locale(this.settings.getString(LOCALE, "pl"));
            Configuration conf = new Configuration();
            conf.locale = locale;
            IpTvPlayer.context.getResources().updateConfiguration(conf, IpTvPlayer.context.getResources().getDisplayMetrics());
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is the disk cache size in bytes. setSingletonInstance must run before
        // any Picasso.with call and throws IllegalStateException if a singleton already exists.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        Picasso.setSingletonInstance(built);

        // The Gson converter maps JSON response bodies onto the result classes declared in
        // CalsaBexTVApi.
        Retrofit.Builder calsaBexApiBuilder = new Retrofit.Builder()
                .baseUrl("https://api.tvservice.example/api/json/")
                .addConverterFactory(GsonConverterFactory.create());

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and response bodies carry credentials and session tokens
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        calsaBexApiBuilder.client(httpClient.build());

        this.retrofit = calsaBexApiBuilder.build();

        // A single shared API instance is created here. getCalsabexApi returns null until onCreate
        // has run.
        IpTvPlayer.calsabexApi = this.retrofit.create(CalsaBexTVApi.class);

    }

    /**
     * The cast only succeeds when the application object is an IpTvPlayer.
     */
    public static IpTvPlayer get(Context context) {
        return (IpTvPlayer) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return IpTvPlayer.context;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public static CalsaBexTVApi getCalsabexApi() {
        return calsabexApi;
    }

}
