/*
 * Runs the main screen shown after a successful login. Account and stream settings come either
 * from a login reply passed in the launching intent or from a login request sent through the
 * presenter; either way they are copied into shared preferences and list fields, and then the tab
 * pager is built, with a VOD page only when the account has that service. The presenter calls back
 * into this activity for dialogs, errors, parental settings and restarts, and alertDialog turns an
 * int id into the dialog to show. Static fields (instance, mSettings, SID, mContext) are shared
 * with other code, and onCreate needs the presenter to have been supplied beforehand through
 * getPresenter.
 */
package tv.calsabex.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.calsabex.BuildConfig;
import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.PreferencesActivity;
import tv.calsabex.R;
import tv.calsabex.RenewalActivity;
import tv.calsabex.api.entities.Account;
import tv.calsabex.api.entities.Bitrate;
import tv.calsabex.api.entities.Settings;
import tv.calsabex.api.entities.StreamServer;
import tv.calsabex.api.results.LoginInfoResult;
import tv.calsabex.beans.LoginSuccessBean;
import tv.calsabex.beans.MainTabLayoutBean;
import tv.calsabex.helpers.LanguageHelper;
import tv.calsabex.interfaces.MainActivityInstanceListenerInterface;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.Model;
import tv.calsabex.models.ObjectLoginInfo;
import tv.calsabex.models.ObjectVodInfo;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.models.Subscription;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.presenter.ViewRequestListener;
import tv.calsabex.ui.bookmark.FragmentBookmarks;
import tv.calsabex.ui.channel.ChannelsExListAdapter;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.epg.FragmentEpgGrid;
import tv.calsabex.ui.login.LoginActivity;
import tv.calsabex.ui.mySubscriptions.MySubscriptionViewModel;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.support.SupportActivity;
import tv.calsabex.ui.vod.VodFragment;

/**
 * Acts as the presenter's main-activity listener and localization listener, and as the click and
 * focus listener for its own drawer buttons and fields.
 */
public class MainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnFocusChangeListener, View.OnClickListener,
        MainActivityInstanceListenerInterface, Presenter.SetLocalizationListener {

    /**
     * Keys for intent extras and shared preferences; the SET_* keys are written by both
     * fillAccountDetails methods with the current server-side stream settings.
     */
    public static final String AFTER_LOGIN = "after_login";
    public static final String PARENT_PASSWORD = "parent_password";
    public static final String SET_TIMESHIFT = "set_cat_timeshift";
    public static final String SET_TIMESHIFT_LIST = "timeshiftList";
    public static final String SET_BUFFER_LIST = "bufferList";
    public static final String SET_STREAM_SERVER_LIST = "streamServerList";
    public static final String SET_STREAM_SERVER = "set_cat_streamserver";
    public static final String SET_BUFFER = "set_cat_buffer";
    public static final String SET_BITRATE = "set_cat_bitrate";
    public static final String SET_BITRATE_NAME = "set_cat_bitrate_name";
    public static final String SET_BITRATE_LIST = "bitrateList";
    /**
     * The same preference keys that onCreate reads to fill the stored Subscription; the renewal
     * button reads the "login" key literally, which is this key.
     */
    public static final String APP_LOGIN = "login";
    public static final String APP_PASSWORD = "password";

    // tabs shown in the main tab layout
    private List<MainTabLayoutBean> mainTabLayoutBeans = new ArrayList<>();
    /**
     * Computed once, when the class is first loaded, in seconds since the epoch, so it does not
     * change when a new activity instance is created.
     */
    final static long timeUTC = System.currentTimeMillis() / 1000L;
    public static final String APP_PREFERENCES = "settings";
    /**
     * Default shared preferences, assigned in onCreate; it stays null until the first onCreate has
     * run.
     */
    public static SharedPreferences mSettings;
    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Session id from the latest login reply, assigned by both fillAccountDetails methods.
     */
    public static String SID;
    /**
     * Dialog id handled by the NETWORK_ERROR case in alertDialog; its value is 3.
     */
    private final int NETWORK_ERROR = 0x3;
    public static ChannelsExListAdapter channelsExListAdapter;
    /**
     * Application context, not this activity, so holding it statically keeps no activity alive.
     */
    public static Context mContext;
    /**
     * The dialog whose request is waiting on the presenter; showParentSettings,
     * toastOfSuccessParentCodeChanged and setChannelUrl dismiss it when the reply arrives.
     */
    public DialogInterface dialogInterface;
    public boolean adapterIsExist = false;
    public NetworkInfo networkInfo;
    public ConnectivityManager connMgr;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    public AppBarLayout appbar;
    public Toolbar toolbar;
    public OnPlayerUpdateInfo onPlayerUpdateInfo;
    public Thread onStartThread;
    public OnFilter onFilter;
    public TabLayout mTabHost;
    public MainViewPager mViewPager;
    /**
     * Option lists for the stream settings screens; they stay null until a login reply has been
     * processed, and the interface getters below return them as they are.
     */
    public List<String> timeshiftSet;
    public List<String> bufferSet;
    public List<String> streamServerSet;
    public List<String> streamServerTitleList;
    public List<String> bitrateSet;
    public List<String> bitrateValList;
    /**
     * Copied from the presenter in onCreate; it selects the tablet path when playing an archived
     * program and is the condition in setVodInfo.
     */
    public boolean isTablet;
    public FrameLayout playerFrame;
    public ViewRequestListener viewCallback;
    /**
     * Id of the radio button last checked in the language dialog; 0 before any dialog has set it,
     * -1 when the group has no checked button.
     */
    public int radioIdChecked = 0;
    public Presenter presenter;
    public ArrayList<ArrayList<Item>> channelsList;
    public ArrayList<GroupsItem> groupList;
    TextView packetName;
    TextView packetExpire;
    TextView packetLogin;
    TextView packetNameTitle;
    TextView packetExpireTitle;
    TextView packetLoginTitle;
    TextView version;
    private boolean archEnabled;
    /**
     * Posted by waitDialog so the progress dialog closes by itself after 3 seconds.
     */
    final private Runnable dismissProgressDialog = new Runnable() {
        public void run() {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    };
    /**
     * The last MainActivity whose onCreate ran; null before that, so the static helpers that use
     * it need an activity to exist.
     */
    private static MainActivity instance = null;
    private NavigationPagerAdapter mNavigationPagerAdapter;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private RelativeLayout layoutLoading;
    /**
     * Counts network-error replies (code 0x65) in onGetError; it is never reset in this class.
     */
    private int networkErrorCounter = 0;
    private Button btnNavParentCode, btnNavParentManager, btnNavStreamSettings,
            btnNavLang, btnNavRenewal, btnNavSupport, btnNavLogout;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * True until a login reply is processed, then set from the account's VOD service flag.
     */
    private boolean vodEnabled = true;
    /**
     * Login result passed in the launching intent; null when the activity was started without it.
     */
    private LoginSuccessBean loginSuccessBean;
    /**
     * Returns the shared instance set in onCreate; callers must handle null when no activity has
     * been created yet.
     */
    public static MainActivity getInstance() {
        return instance;
    }
    /**
     * Cast button in the layout; its visibility follows the cast state listener set up in
     * startChromeCast.
     */
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    private CastSession mCastSession;
    private CastStateListener mCastStateListener;

    /**
     * Looks up the platform dimension "status_bar_height" by name and returns it in pixels; an id
     * of 0 (not found) gives 0. It goes through getInstance, so it fails if no activity exists
     * yet.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight for the platform dimension "navigation_bar_height",
     * returning 0 when the dimension is missing.
     */
    public static int getNavBarHeight() {
        int result = 0;
        int resourceId = getInstance().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Receives the presenter from the base activity; onCreate reads presenter.isTablet and
     * registers listeners on it, so this must have run first.
     */
    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Registers the receiver of the group chosen in the 0x6a dialog; it must be set before a group
     * is picked, since the click handler calls it without a null check.
     */
    public void setOnFilter(MainActivity.OnFilter onFilter) {
        this.onFilter = onFilter;
    }

    /**
     * Sets up the views, drawer and listeners, then either sends the user to login (settings not
     * valid) or fills the account from the intent or a login request, starts the cast listener,
     * writes the black-dot PNG, sets the localized texts, and opens support if the intent asks for
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: the tabs are built from the reply of the login sent below, and a
        // restored tab would ask with the session that this login ends.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // The loading overlay stays visible until loadTabControl hides it, which happens only once
        // a login reply has been processed.
        layoutLoading = findViewById(R.id.main_content).findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(View.VISIBLE);

        // When true, the support screen is opened right after setup, on top of this activity.
        boolean support_activity = getIntent().getBooleanExtra("support_activity",false);
        loginSuccessBean = (LoginSuccessBean) getIntent().getSerializableExtra("login_success_bean");
        mContext = getApplicationContext();

        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set after setContentView, so the static helpers that read views or resources through
        // getInstance see a ready activity.
        instance = this;

        // variable indicated what containing device
        isTablet = presenter.isTablet;
        playerFrame = findViewById(R.id.player_fullscreen_frame);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Replaces the static preferences field on every onCreate with the default shared
        // preferences.
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        navigationView = findViewById(R.id.nav_view);
        // setup the navigation drawer
        drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon; syncState below makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);

        toggle.syncState();

        // find info fields in navigation bar
        packetName = findViewById(R.id.tvSubscription);
        packetNameTitle = findViewById(R.id.tvSubscription_label);
        packetExpire = findViewById(R.id.tvExpire);
        packetExpireTitle = findViewById(R.id.tvExpire_label);
        packetLogin = findViewById(R.id.tv_login);
        packetLoginTitle = findViewById(R.id.tv_login_label);
        version = findViewById(R.id.version);
        mMediaRouteButton = findViewById(R.id.mediaRouteButton);
        version.setText(BuildConfig.VERSION_NAME);
        // setup renewal button
        btnNavRenewal = findViewById(R.id.btn_nav_renewal);
        btnNavRenewal.setVisibility(View.GONE);
        // Background thread that checks the IS_RENEWAL preference 15 times, 1.5 seconds apart
        // (about 22.5 seconds in all); when the flag is false the renewal button is hidden. View
        // changes are posted with runOnUiThread because views may only be touched on the UI
        // thread.
        onStartThread = new Thread() {
            public void run() {

                try {
                    int i = 0;
                    do {
                        if (mSettings.getBoolean("IS_RENEWAL", false)) {
                            runOnUiThread(new Runnable() {
                                public void run() {

                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    btnNavRenewal.setVisibility(View.GONE);
                                }
                            });
                        }
                        // An interrupt during this sleep ends the loop through the catch below,
                        // which only prints the stack trace.
                        sleep(1500);
                        i++;
                    } while (i != 15);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        onStartThread.start();
        btnNavParentCode = findViewById(R.id.btn_nav_parental_code);
        btnNavParentManager = findViewById(R.id.btn_nav_parent_manager);
        btnNavStreamSettings = findViewById(R.id.btn_nav_stream_settings);
        btnNavLang = findViewById(R.id.btn_nav_lang);
        btnNavSupport = findViewById(R.id.btn_nav_support);
        btnNavLogout = findViewById(R.id.btn_nav_logout);

        // setup buttons behavior
        btnNavRenewal.setOnClickListener(this);
        btnNavParentCode.setOnClickListener(this);
        btnNavParentManager.setOnClickListener(this);
        btnNavStreamSettings.setOnClickListener(this);
        btnNavLang.setOnClickListener(this);
        btnNavSupport.setOnClickListener(this);
        btnNavLogout.setOnClickListener(this);
        // set Presenter Listener
        presenter.setMainActivityListener(this);
        // set Presenter and fragments Listener
        presenter.setOnLocalization(this);

        // Requests to the presenter from this class go through this reference, which is the
        // presenter's singleton rather than the field set by getPresenter.
        viewCallback = Presenter.getInstance();

        // When the stored settings are not valid the activity finishes and shows login, and none
        // of the cast, file or text setup below runs.
        if (!presenter.checkSettings()) {
            showLoginActivity();
        } else {
            /* Right after login the account info comes with the intent */
            if (loginSuccessBean != null && loginSuccessBean.isAfterLogin()){
                // The reply already in the intent is used directly, so no second login request is
                // sent; fillAccountDetailsOfLoginInfo also builds the tabs.
                LoginInfoResult result = loginSuccessBean.getLoginInfoResult();
                fillAccountDetailsOfLoginInfo(result);
                Account acc = result.getAccount();
                String packetName = acc.getPacketName();
                Long expire = acc.getPacketExpire();
                // Records the subscription with the login and password from preferences and the
                // plan name and expiry from the reply; empty strings are stored when the
                // preferences have no login or password.
                MySubscriptionViewModel mySubscriptionViewModel = new MySubscriptionViewModel();
                Subscription subscription = new Subscription();
                subscription.setLogin(mSettings.getString(MainActivity.APP_LOGIN, ""));
                subscription.setPassword(mSettings.getString(MainActivity.APP_PASSWORD, ""));
                subscription.setTypeSubscription(packetName);
                subscription.setSubscriptionTerm(expire);
                mySubscriptionViewModel.addSubscription(this, subscription);

            } else {
                // Without a reply in the intent a login request is sent; the tabs are built later,
                // when the presenter answers through fillAccountDetailsArray.
                presenter.setViewRequest(RequestTypes.login, null);
            }
            // Runs whether or not the login reply has arrived yet, so the drawer texts and cast
            // listener are ready before the tabs.
            startChromeCast();
            buildBlackDot();
            setup();
            // Started after setup so the drawer texts are localized before the support screen
            // covers this activity.
            if (support_activity)
                loadSupportActivity();
        }
    }

    /**
     * Binds the cast button to the media route chooser on every start, so it keeps working after
     * the activity returns from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
    }

    /**
     * Gets the shared Cast context and the current session, and adds a listener that shows or
     * hides the cast button; onDestroy removes that listener only when this method ran.
     */
    private void startChromeCast() {
        mCastContext = CastContext.getSharedInstance(this);
        mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        mCastSession = mSessionManager.getCurrentCastSession();
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // No devices available hides the cast button; any other state shows it again only
                // if it was hidden.
                if (newState == CastState.NO_DEVICES_AVAILABLE) mMediaRouteButton.setVisibility(View.GONE);
                else if (mMediaRouteButton.getVisibility() == View.GONE)
                    mMediaRouteButton.setVisibility(View.VISIBLE);
            }
        };
        // The listener stays registered on the shared context until onDestroy removes it.
        mCastContext.addCastStateListener(mCastStateListener);
    }

    /**
     * Builds the tabs and their pages in the same order (TV, guide, optional VOD, bookmarks),
     * because the two sync listeners match tabs and pages by position. Example: with_vod false
     * gives tabs at 0, 1, 2 and pages FragmentChannels, FragmentEpgGrid, FragmentBookmarks at the
     * same positions.
     */
    private void loadTabControl(boolean with_vod) {
        layoutLoading.setVisibility(View.GONE);
        mViewPager = findViewById(R.id.container);
        // With a limit of 4 and at most 4 pages, every page stays created while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setSwipeEnabled(true);
        mTabHost = findViewById(R.id.tabs);
        mTabHost.setTabGravity(TabLayout.GRAVITY_FILL);
        // a second login (the session-expired relogin) builds the tabs and their pages anew
        mTabHost.clearOnTabSelectedListeners();
        mViewPager.clearOnPageChangeListeners();
        mTabHost.removeAllTabs();
        // A fresh list, so a second call does not add the same tabs after the ones already there.
        mainTabLayoutBeans = new ArrayList<>();
        mainTabLayoutBeans.add(new MainTabLayoutBean("tab_tv", R.drawable.ic_tv, Presenter.getString(this, "tab_tv")));
        mainTabLayoutBeans.add(new MainTabLayoutBean("tab_grid", R.drawable.ic_guide, Presenter.getString(this, "tab_grid")));
        if (with_vod)
            mainTabLayoutBeans.add(new MainTabLayoutBean("tab_vod", R.drawable.ic_vod,
                    Presenter.getString(this, "tab_vod")));
        mainTabLayoutBeans.add(new MainTabLayoutBean("tab_bookmarks", R.drawable.ic_bookmarks,
                Presenter.getString(this, "tab_bookmarks")));

        for (MainTabLayoutBean mainTabLayoutBean : mainTabLayoutBeans) {
            // Inflated with no parent because the tab becomes its parent through setCustomView.
            LinearLayout customTabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.nav_tab_layout, null);
            ImageView icon = customTabView.findViewById(R.id.icon);
            icon.setBackgroundResource(mainTabLayoutBean.getIcon());
            TextView text = customTabView.findViewById(R.id.text);
            text.setText(mainTabLayoutBean.getTitle());
            TabLayout.Tab tab = mTabHost.newTab();
            tab.setCustomView(customTabView);
            mTabHost.addTab(tab);
        }

        // A new adapter and new fragment instances on each call, so pages from an earlier login
        // reply are replaced.
        mNavigationPagerAdapter = new NavigationPagerAdapter(getSupportFragmentManager());
        mNavigationPagerAdapter.addFrag(new FragmentChannels());
        mNavigationPagerAdapter.addFrag(new FragmentEpgGrid());
        if (with_vod)
            mNavigationPagerAdapter.addFrag(new VodFragment());
        mNavigationPagerAdapter.addFrag(new FragmentBookmarks());

        mViewPager.setAdapter(mNavigationPagerAdapter);
        // Page swipes select the matching tab, and the next line makes tab taps select the
        // matching page, keeping both in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabHost));
        mTabHost.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

    }

    /**
     * Sets every drawer text from the presenter's localized strings by key; it runs on creation,
     * on a localization callback and after a language is chosen.
     */
    private void setup() {
        // set text localization in main activity
        btnNavParentCode.setText(Presenter.getString(this, "change_parental_code"));
        btnNavParentManager.setText(Presenter.getString(this, "parental_manager"));
        btnNavStreamSettings.setText(Presenter.getString(this, "more"));
        btnNavLang.setText(Presenter.getString(this, "menu_lang"));
        btnNavRenewal.setText(Presenter.getString(this, "extend_subscription"));
        btnNavSupport.setText(Presenter.getString(this, "menu_support"));
        btnNavLogout.setText(Presenter.getString(this, "menu_logout"));
        packetNameTitle.setText(Presenter.getString(this, "tfSubscription"));
        packetExpireTitle.setText(Presenter.getString(this, "tfExpire"));
        packetLoginTitle.setText(Presenter.getString(this, "loginSubscription"));
    }

    /**
     * Presenter callback after the language changes; the texts are reloaded with the new strings.
     */
    @Override
    public void setLocalization() {
        setup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops localization callbacks while paused; onResume does not register them again.
        presenter.setOnLocalization(null);
    }

    /**
     * Refreshes the connectivity manager and the active network; getActiveNetworkInfo returns null
     * when there is no active network.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();
    }

    @Override
    public TabLayout getTabLayout() {
        return mTabHost;
    }

    /**
     * True only for portrait orientation; square and undefined orientations return false.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /*
     * create png black dot
     * */
    private void buildBlackDot() {
        // Decodes the bundled black drawable and writes it as black_dot.png in the app files
        // directory on every onCreate, replacing any earlier file.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.black_100_100);
        try {
            // save the bitmap as a png into the app files directory
            FileOutputStream fos = new FileOutputStream(getFilesDir() + "/black_dot.png");
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches drawer button clicks by view id: parental code change (dialog 0x69), parental
     * manager (0x68), language (0x6d), the settings, support and renewal screens, and logout
     * through the presenter. The drawer closes after every click, including unmatched ids.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_nav_parental_code:
                alertDialog(this, null, 0x69, null);
                break;
            case R.id.btn_nav_parent_manager:
                alertDialog(this, null, 0x68, null);
                break;
            case R.id.btn_nav_stream_settings:
                Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", Presenter.getString(this, "more"));
                bundle.putString("settings", "network");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case R.id.btn_nav_support:
                Intent intent2 = new Intent(getApplicationContext(), SupportActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", Presenter.getString(this, "menu_support"));
                bundle2.putString("settings", "network");
                intent2.putExtra("bundle", bundle2);
                startActivity(intent2);
                break;
            case R.id.btn_nav_renewal:
                Intent renewalIntent = new Intent(getApplicationContext(), RenewalActivity.class);
                Bundle renewalBundle = new Bundle();
                renewalBundle.putString("title", Presenter.getString(this, "extend_subscription"));
                // The renewal screen gets the stored login, or an empty string when none is saved.
                renewalBundle.putString("login", mSettings.getString("login", ""));
                renewalIntent.putExtra("bundle", renewalBundle);
                startActivity(renewalIntent);
                break;
            case R.id.btn_nav_lang:
                alertDialog(this, Presenter.getString(this, "lang_chooser_header"), 0x6d, null);
                break;
            case R.id.btn_nav_logout:
                // Logout is sent through the presenter; this class does not leave the screen
                // itself.
                viewCallback.setViewRequest(RequestTypes.logout, null);
                break;
        }

        // after press close navigation bar
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Hides the soft keyboard when a field loses focus, only when some view still has focus to
     * supply a window token.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // set subscription description into navigation bar
    private void setDescription(String packet, String expire, String login) {
        // Fills the drawer's account block with plan name, formatted expiry date and login.
        packetName.setText(packet);
        packetExpire.setText(expire);
        packetLogin.setText(login);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean adapterIsExist() {
        return adapterIsExist;
    }

    /**
     * Dismisses a showing dialog before the window goes away; the cast listener is removed only
     * when startChromeCast ran, which it does not after a redirect to login.
     */
    @Override
    protected void onDestroy() {
        dismissAlertDialog();
        // mCastContext is null when onCreate left early for login, so removal is skipped then.
        if (mCastContext != null)
            mCastContext.removeCastStateListener(mCastStateListener);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it fall through to the
     * default back behaviour.
     */
    @Override
    public void onBackPressed() {
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else super.onBackPressed();
    }

    /**
     * Stream server titles, parallel to streamServerSet by index; null before a login reply.
     */
    @Override
    public List<String> streamServerTitleList() {
        return streamServerTitleList;
    }

    @Override
    public List<String> streamServerSet() {
        return streamServerSet;
    }

    @Override
    public List<String> bitrateValList() {
        return bitrateValList;
    }

    @Override
    public List<String> bitrateSet() {
        return bitrateSet;
    }

    /**
     * Fills everything from a raw login reply: stores the session id, shows the account in the
     * drawer, warns when the plan ends within 3 days, saves current stream settings in
     * preferences, builds the option lists and service flags, then builds the tabs. The expiry
     * must not be null, since it is unboxed for the date.
     */
    public void fillAccountDetailsOfLoginInfo(LoginInfoResult loginInfoResult){
        Account acc = loginInfoResult.getAccount();
        Settings settings = loginInfoResult.getSettings();
        String subscriptionName = acc.getPacketName();
        Long
                subscriptionExpireDate = acc.getPacketExpire();
        String timeshift = settings.getTimeshift().getValue(),
                streamServer = settings.getStreamServer().getValue(),
                buffer = settings.getHttpCaching().getValue(),
                bitrateValue = settings.getBitrate().getValue(),
                bitrateName = getBitrateNameByValue(settings.getBitrate().getValue(), settings.getBitrate().getNames());
        // Sets the static SID and, through setSid, also saves it in preferences and passes it to
        // the Model singleton.
        setSid(SID = loginInfoResult.getSid());
        // The expiry is in seconds, so it is multiplied by 1000 for Date; the format uses the
        // device's default time zone and locale.
        Date date = new Date(subscriptionExpireDate * 1000L);
        SimpleDateFormat jdf = new SimpleDateFormat("dd.MM.yyyy");
        setDescription(subscriptionName, jdf.format(date), acc.getLogin());
        // 60*60*24*3 is 259200 seconds. Example: now 1,000,000 s gives a limit of 1,259,200; an
        // expiry of 1,200,000 is below it and posts the notification, and an expiry already past
        // does too.
        if (subscriptionExpireDate < System.currentTimeMillis() / 1000L + (60 * 60 * 24 * 3))
            putNotification(jdf.format(date));
        // apply writes the preferences in the background, so the values are in memory at once but
        // may not be on disk yet.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(SET_TIMESHIFT, timeshift);
        editor.putString(SET_STREAM_SERVER, streamServer);
        editor.putString(SET_BUFFER, buffer);
        editor.putString(SET_BITRATE, bitrateValue);
        editor.putString(SET_BITRATE_NAME, bitrateName);
        editor.apply();
        // Each option list is rebuilt from the reply; the value and title lists for servers and
        // bitrates come from the same source list, so the same index pairs a value with its title.
        timeshiftSet = getIntegerOfString(settings.getTimeshift().getList());
        streamServerSet = getValuesStreamServer(settings.getStreamServer().getList());
        streamServerTitleList = getTitlesStreamServer(settings.getStreamServer().getList());
        bufferSet = getIntegerOfString(settings.getHttpCaching().getList());
        bitrateSet = getTitlesBitrateName(settings.getBitrate().getNames());
        bitrateValList = getValuesBitrate(settings.getBitrate().getNames());
        // A service counts as enabled only when its flag is exactly 1; any other value disables
        // it.
        vodEnabled = loginInfoResult.getServices().getVod() == 1;
        archEnabled = loginInfoResult.getServices().getArchive() == 1;
        loadTabControl(vodEnabled);
    }

    /**
     * Turns each number into its decimal string in the same order, e.g. [1, 24] becomes ["1",
     * "24"]; an empty input gives an empty list, and a null element throws.
     */
    public List<String> getIntegerOfString(List<Integer> hours){
        List<String> integerList = new ArrayList<>();
        for (Integer hour : hours) {
            integerList.add(String.valueOf(hour.intValue()));
        }
        return integerList;
    }

    /**
     * Returns the title of the first entry whose value equals value, e.g. value "1500" with
     * entries (1000, "Low") and (1500, "High") gives "High"; with no match it returns null, and
     * that null is what gets saved as the bitrate name.
     */
    public String getBitrateNameByValue(String value, List<Bitrate.Names> names){
        for(Bitrate.Names val : names){
            if (val.getVal().equals(value)){
                return val.getTitle();
            }
        }
        return null;
    }
    /**
     * Server addresses in list order; getTitlesStreamServer below walks the same list, so index i
     * in both lists is the same server.
     */
    public List<String> getValuesStreamServer(List<StreamServer.StreamServerInfo> streamServerList){
        List<String> siplist = new ArrayList<>();
        for (StreamServer.StreamServerInfo srvritem: streamServerList) {
            siplist.add(srvritem.getIp());
        }
        return siplist;
    }

    public List<String> getTitlesStreamServer(List<StreamServer.StreamServerInfo> streamServerList){
        List<String> siplist = new ArrayList<>();
        for (StreamServer.StreamServerInfo srvritem: streamServerList) {
            siplist.add(srvritem.getDescr());
        }
        return siplist;
    }

    /**
     * Bitrate values in list order; getTitlesBitrateName walks the same list, so the two results
     * pair by index.
     */
    public List<String> getValuesBitrate(List<Bitrate.Names> bitrates){
        List<String> biplist = new ArrayList<>();
        for(Bitrate.Names bitrate: bitrates){
            biplist.add(bitrate.getVal());
        }
        return biplist;
    }

    public List<String> getTitlesBitrateName(List<Bitrate.Names> bitrates){
        List<String> biplist = new ArrayList<>();
        for(Bitrate.Names bitrate: bitrates){
            biplist.add(bitrate.getTitle());
        }
        return biplist;
    }

    /**
     * Method writes the results of the login info request.
     *
     * @param loginInfo - login info of the account
     */
    @Override
    public void fillAccountDetailsArray(ObjectLoginInfo loginInfo) {
        // Same steps as fillAccountDetailsOfLoginInfo but from the presenter's prepared login
        // info: the lists and flags come ready-made, and SID is set on the static field only, with
        // no preference write or Model update.
        String subscriptionName = loginInfo.getSubscriptionName();
        Long subscriptionExpireDate = loginInfo.getSubscriptionExpireDate();
        String timeshift = loginInfo.getTimeshift(),
                streamServer = loginInfo.getStreamServer(),
                buffer = loginInfo.getBuffer(),
                bitrateValue = loginInfo.getBitrateValue(),
                bitrateName = loginInfo.getBitrateName(bitrateValue);
        // Only the static field changes here, unlike setSid in fillAccountDetailsOfLoginInfo.
        SID = loginInfo.getSid();
        Date date = new Date(subscriptionExpireDate * 1000L);
        SimpleDateFormat jdf = new SimpleDateFormat("dd.MM.yyyy");
        setDescription(subscriptionName, jdf.format(date), loginInfo.getLogin());
        if (subscriptionExpireDate < System.currentTimeMillis() / 1000L + (60 * 60 * 24 * 3))
            putNotification(jdf.format(date));
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(SET_TIMESHIFT, timeshift);
        editor.putString(SET_STREAM_SERVER, streamServer);
        editor.putString(SET_BUFFER, buffer);
        editor.putString(SET_BITRATE, bitrateValue);
        editor.putString(SET_BITRATE_NAME, bitrateName);
        editor.apply();
        timeshiftSet = loginInfo.getTimeshiftSet();
        streamServerSet = loginInfo.getStreamServerSet();
        streamServerTitleList = loginInfo.getStreamServerTitleList();
        bufferSet = loginInfo.getBufferSet();
        bitrateSet = loginInfo.getBitrateSet();
        bitrateValList = loginInfo.getBitrateValList();
        vodEnabled = loginInfo.vodEnabled();
        archEnabled = loginInfo.archEnabled();
        loadTabControl(vodEnabled);
    }

    /**
     * Passes VOD details to the VOD page only on tablets; VodFragment.getInstance must return a
     * live fragment then.
     */
    @Override
    public void setVodInfo(ObjectVodInfo vodInfo) {
        if (isTablet)
            VodFragment.getInstance().setContent(vodInfo);
    }

    /**
     * Passes every key to the default handling unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param context - MainActivity
     * @param message - message what will show in dialog
     * @param id      -  id indicate who call this method
     */
    @SuppressWarnings("unchecked")
    @Override
    public void alertDialog(Context context, String message, final int id, Bundle bundle) {
        /* If progress dialog show */
        if (progressDialog != null)
            progressDialog.dismiss();

        /* If alert dialog is show yet - dismiss it */
        if (alertDialog != null) // otherwise, it hold the settings fragment link.
            alertDialog.dismiss();

        // Shows a dialog chosen by id, first dismissing any progress dialog and the current alert.
        // The title defaults to the error text. Ids 0x68 and 0x69 build and show their own dialog
        // and return, and 0x7 returns with nothing shown; every other id, including unmatched
        // ones, reaches the create and show at the end.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(Presenter.getString(this, "text_error"));
        final String finalMessageText = message;
        switch (id) {
            // Parental manager access: the OK listener is attached in onShow so that a click does
            // not close the dialog, which stays open until the presenter's reply dismisses it
            // through dialogInterface.
            case 0x68:
                View protectSetingsView = getLayoutInflater().inflate(R.layout.dialog_protect_settings, null);
                alertDialogBuilder.setTitle(Presenter.getString(this, "dialog_protected_header"));
                final TextInputEditText tvProtectSettingsCode = protectSetingsView.findViewById(R.id.tv_protect_code);
                alertDialogBuilder.setView(protectSetingsView);
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), null);
                alertDialogBuilder.setNegativeButton(Presenter.getString(this, "btn_cancel"), null);
                alertDialog = alertDialogBuilder.create();
                // getButton returns the real button only after the dialog is shown, which is why
                // the listener is set here.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialog) {

                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Stored so showParentSettings can close this dialog once the
                                // presenter accepts the code.
                                getInstance().dialogInterface = dialog;
                                String parent_code = tvProtectSettingsCode.getText().toString();
                                // An empty code shows an error on the field and sends nothing; any
                                // other text is sent for the presenter to check.
                                if (parent_code.isEmpty()) {
                                    tvProtectSettingsCode.setError(Presenter.getString(MainActivity.this.getApplicationContext(), "text_enter_current_parental_code"));
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("parent_code", parent_code);
                                    viewCallback.setViewRequest(RequestTypes.getSettingsParent, bundle);
                                }
                            }
                        });

                    }
                });

                alertDialog.show();
                return;
            // Decimal 103, unlike the hex ids: VOD search. OK passes the entered text to the VOD
            // page, which must exist, then closes the dialog.
            case 103:
                View vodSearchView = getLayoutInflater().inflate(R.layout.dialog_vod_search, null);
                alertDialogBuilder.setTitle(Presenter.getString(this, "dialog_vod_search_header"));
                final EditText tvVodSearch = vodSearchView.findViewById(R.id.tv_vod_search);
                alertDialogBuilder.setView(vodSearchView);
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        VodFragment.getInstance().setSearchResult(tvVodSearch.getText().toString());
                        dialog.dismiss();
                    }
                });
                break;
            // Change parental code: as with 0x68, the OK listener is set after show so a failed
            // check keeps the dialog open with a field error.
            case 0x69:
                View changeParentalCodeView = getLayoutInflater().inflate(R.layout.dialog_change_parental_code, null);
                alertDialogBuilder.setTitle(Presenter.getString(this, "change_protect_code_header"));
                final TextInputEditText tvCurrentCode = changeParentalCodeView.findViewById(R.id.tv_current_code);
                final TextInputEditText tvNewCode = changeParentalCodeView.findViewById(R.id.tv_new_code);
                final TextInputEditText tvConfirmCode = changeParentalCodeView.findViewById(R.id.tv_confirm_code);
                alertDialogBuilder.setView(changeParentalCodeView);
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), null);
                alertDialogBuilder.setNegativeButton(Presenter.getString(this, "btn_cancel"), null);
                alertDialogBuilder.setCancelable(true);
                alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialog) {

                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                String currentParentCode = tvCurrentCode.getText().toString(),
                                        newParentCode = tvNewCode.getText().toString(),
                                        confirm_code = tvConfirmCode.getText().toString();
                                // The presenter's stored parental code is cleared before
                                // validation, so it is cleared even when validation then fails.
                                Presenter.getInstance().setParentCode(null);
                                if (!validateFieldChangeParentalCode(currentParentCode, tvCurrentCode,
                                        newParentCode, tvNewCode, confirm_code, tvConfirmCode))
                                    return;
                                if (!currentParentCode.isEmpty() && !newParentCode.isEmpty() && !confirm_code.isEmpty()) {
                                    // Stored so toastOfSuccessParentCodeChanged can close this
                                    // dialog after the presenter confirms the change.
                                    getInstance().dialogInterface = dialog;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("old_code", currentParentCode);
                                    bundle.putString("new_code", newParentCode);
                                    bundle.putString("confirm_code", confirm_code);
                                    bundle.putString("on_change_password", "1");
                                    viewCallback.setViewRequest(RequestTypes.changeParentCode, bundle);
                                    // Shows a progress dialog while the change request runs; it
                                    // closes itself after 3 seconds or when onGetError runs.
                                    waitDialog(null, null);
                                }
                            }
                        });
                    }
                });
                alertDialog.show();
                return;
            // Network error with the given message; OK leaves for the login screen.
            case NETWORK_ERROR:
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showLoginActivity();
                        dialog.dismiss();
                    }
                });
                break;
            // Sends the user to login, or shows the message in the login screen when it exists;
            // afterwards the dialog reaches the end of the method with only the default title.
            case 0x4: // subscription is incorrect
                if (LoginActivity.loginActivity == null) {
                    showLoginActivity();
                } else {
                    LoginActivity.loginActivity.displayErrorMessageAndClearElement(
                            Presenter.getString(this, "message_subscription_incorrect"));
                }
                break;
            // Shows nothing; the dialogs open before this call have already been dismissed above.
            case 0x7:
                return;
            // Session problem: the channel refresh timer is stopped first; relogin sends a new
            // login request, which rebuilds the tabs, and cancel leaves for the login screen.
            case 0xb:
                if (FragmentChannels.getInstance() != null)
                    FragmentChannels.getInstance().channelUpdateTimer().cancel();
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_relogin"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        viewCallback.setViewRequest(RequestTypes.login, null);
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(Presenter.getString(this, "btn_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showLoginActivity();
                        dialog.dismiss();
                    }
                });
                break;
            // Shows the given message; OK leaves for the login screen.
            case 0xd:
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showLoginActivity();
                        dialog.dismiss();
                    }
                });
                break;
            // Program details from the EPG grid; the bundle must hold an Item under "epg_item", or
            // this case throws.
            case 0x6b:
                View view = getLayoutInflater().inflate(R.layout.dialog_channel_grid_info, null);

                final Item epgItem = (Item) bundle.getSerializable("epg_item");

                ImageView info_logo = view.findViewById(R.id.channel_info_logo);

                TextView info_title = view.findViewById(R.id.tv_grid_dialog_title),
                        info_desc = view.findViewById(R.id.tv_grid_dialog_description),
                        info_time = view.findViewById(R.id.tv_grid_dialog_time);

                alertDialogBuilder.setTitle(null);
                info_title.setText(epgItem.getShortDesc());
                info_desc.setText(epgItem.getDesc());
                info_time.setText(epgItem.getStartS());
                info_logo.setImageBitmap(epgItem.getBitmap());

                // Current time in seconds, the unit of getStartL, e.g. a start of 10,000 has play
                // offered once now is past 10,900.
                long current_time = System.currentTimeMillis() / 1000L;
                // archived programs can be played 15 minutes after their start
                if (epgItem.getStartL()+( 60*15) < current_time && epgItem.isHaveArc()){
                    alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_play"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            epgItem.setNewProgram(true);
                            epgItem.setFromArc(true);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundle", epgItem);
                            // Tablets switch to the first tab and ask the presenter for the stream
                            // URL; phones open the player with REORDER_TO_FRONT, which brings an
                            // existing player activity forward instead of starting a second one.
                            if (isTablet) {
                                mTabHost.getTabAt(0).select();
                                presenter.setViewRequest(RequestTypes.getChannelUrl, bundle);
                            } else {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("player_type", "tv");
                                intent.putExtra("bundle", epgItem);
                                startActivity(intent);
                            }
                        }
                    });
                }

                alertDialogBuilder.setView(view);
                alertDialogBuilder.setNegativeButton(Presenter.getString(this, "btn_cancel"), null);
                break;
            // Language chooser: the button for the presenter's current locale is pre-checked when
            // it is "pl" or "en"; with any other or null locale none is checked.
            case 0x6d:
                alertDialogBuilder.setTitle(message);
                View langChooserDialog = getLayoutInflater().inflate(R.layout.dialog_lang_chooser, null);
                RadioGroup radioGroup = langChooserDialog.findViewById(R.id.lang_radio_group);
                RadioButton langBtnPl = langChooserDialog.findViewById(R.id.lang_radio_btn_pl);
                RadioButton langBtnEn = langChooserDialog.findViewById(R.id.lang_radio_btn_en);
                String langLocale = presenter.getDefaultLoc();
                if (langLocale != null) {
                    switch (langLocale) {
                        case "pl":
                            langBtnPl.setChecked(true);
                            break;
                        case "en":
                            langBtnEn.setChecked(true);
                            break;
                    }
                }

                // The initial checked id is recorded because the change listener fires only on
                // user changes; with no locale matched it is -1, meaning nothing is selected.
                setRadioIdChecked(radioGroup.getCheckedRadioButtonId());

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        setRadioIdChecked(checkedId);
                    }
                });

                // OK with a checked button sends a setLocale request with a restart flag, reloads
                // the drawer texts and closes the dialog.
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No id (-1, or 0 before any) means no radio button was checked, so no
                        // locale request is sent and a toast with the dialog message is shown instead.
                        if (getRadioIdChecked() <= 0) {
                            makeToast(finalMessageText);
                        } else {
                            Bundle bundle = new Bundle();
                            // A checked id outside the two known buttons leaves the bundle empty,
                            // and the request is still sent.
                            switch (getRadioIdChecked()) {
                                case R.id.lang_radio_btn_en:
                                    bundle.putString("locale", "en");
                                    bundle.putBoolean("need_restart", true);
                                    break;

                                case R.id.lang_radio_btn_pl:
                                    bundle.putString("locale", "pl");
                                    bundle.putBoolean("need_restart", true);
                                    break;
                            }
                            viewCallback.setViewRequest(RequestTypes.setLocale, bundle);
                            setup();
                            dialog.dismiss();
                        }
                    }
                });
                alertDialogBuilder.setView(langChooserDialog);
                break;
            // Group filter: the list shown is the presenter's groups with an "all" entry put at
            // index 0.
            case 0x6a: // selecting the channel group filter
                new GroupsItem().setName(getString(R.string.title_vodlist_fav));
                GroupsItem item = new GroupsItem();
                item.setName(getString(R.string.title_vodlist_all));

                final ArrayList<GroupsItem> gridGroupsItems = new ArrayList<>();
                gridGroupsItems.addAll(presenter.getGroupList());
                // Putting "all" first shifts every presenter group up one index, which the click
                // handler below relies on.
                gridGroupsItems.add(0, item);

                final String[] groups = new String[gridGroupsItems.size()];

                for (int groupIndex = 0; groupIndex < gridGroupsItems.size(); groupIndex++)
                    groups[groupIndex] = gridGroupsItems.get(groupIndex).getName();

                final ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(
                                context,
                                R.layout.select_dialog_item,
                                groups);
                alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 passes an empty string, meaning no filter; otherwise the group
                        // name. Example: groups [News, Sport] become [All, News, Sport], and
                        // tapping index 2 passes "Sport".
                        String group = which == 0 ? "" : gridGroupsItems.get(which).getName();
                        onFilter.setOnFilter(group);
                    }
                });
                alertDialogBuilder.setTitle(finalMessageText);
                alertDialogBuilder.setNegativeButton(Presenter.getString(this, "btn_cancel"), null);
                break;
            // Fixed network-error message regardless of the message passed in; OK leaves for the
            // login screen.
            case 0x65: // network error
                alertDialogBuilder.setMessage(Presenter.getString(this, "message_network_error"));
                alertDialogBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showLoginActivity();
                        dialog.dismiss();
                    }
                });
                break;
        }
        // Every id that breaks out of the switch is created and shown here, and the result is kept
        // so later calls and onDestroy can dismiss it.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which gets focus and a
     * field error: current, new and confirmation must be non-empty, new and confirmation at most
     * 10 characters, and the two equal. Example: a new code of 11 characters fails on length
     * before equality is checked.
     */
    private boolean validateFieldChangeParentalCode(String currentParentCode, TextView tvCurrentCode,
                                                    String newParentCode, TextView tvNewCode, String confirm_code, TextView tvConfirmCode) {
        if (currentParentCode.isEmpty()) {
            tvCurrentCode.requestFocus();
            tvCurrentCode.setError(Presenter.getString(getApplicationContext(), "text_enter_current_parental_code"));
            return false;
        } else if (newParentCode.isEmpty()) {
            tvNewCode.requestFocus();
            tvNewCode.setError(Presenter.getString(getApplicationContext(), "text_enter_new_parental_code"));
            return false;
        } else if (confirm_code.isEmpty()) {
            tvConfirmCode.requestFocus();
            tvConfirmCode.setError(Presenter.getString(getApplicationContext(), "text_enter_new_parental_code_confirmation"));
            return false;
        } else if (newParentCode.length() > 10){
            tvNewCode.requestFocus();
            tvNewCode.setError(Presenter.getString(getApplicationContext(), "max_parental_code"));
            return false;
        } else if (confirm_code.length() > 10){
            tvConfirmCode.requestFocus();
            tvConfirmCode.setError(Presenter.getString(getApplicationContext(), "max_parental_code"));
            return false;
        } else if (!newParentCode.equals(confirm_code)) {
            tvNewCode.requestFocus();
            tvNewCode.setError(Presenter.getString(getApplicationContext(), "text_new_parental_codes_are_not_equal"));
            return false;
        }
        return true;
    }

    /**
     * Read by the language dialog's OK handler to know which locale was picked.
     */
    public int getRadioIdChecked() {
        return radioIdChecked;
    }

    public void setRadioIdChecked(int radioIdChecked) {
        this.radioIdChecked = radioIdChecked;
    }

    /**
     * Presenter callback after the parental code is accepted: closes the waiting dialog and opens
     * the parental settings screen with the presenter's bundle plus a title and the "parent"
     * settings mode. The bundle must not be null.
     */
    @Override
    public void showParentSettings(Bundle bundle) {
        if (dialogInterface != null)
            dialogInterface.dismiss();
        Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
        bundle.putString("title", Presenter.getString(this, "parental_manager"));
        bundle.putString("settings", "parent");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void showLoginActivity() {
        // This activity finishes before login starts, and CLEAR_TOP removes any activities above
        // an existing login screen in the task.
        finish();
        Intent startMain = new Intent(this, LoginActivity.class);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }

    /**
     * When another client has been logged in with the same login and password
     */
    private void anotherClientLoggedIn() {
        // The toast uses the application context, so it still shows after this activity has
        // finished.
        showLoginActivity();
        Toast.makeText(this, Presenter.getString(getApplicationContext(), "message_another_client_was_logged"), Toast.LENGTH_LONG).show();
    }

    /**
     * When a new error has been occured
     */
    @Override
    public void onGetError(int code, String message, Bundle data) {
        // Handles presenter error codes: some show a toast, some send a new login or logout
        // request, and some leave for the login screen. Any progress dialog is dismissed at the
        // end, whatever the code.
        switch (code) {
            case 19: // Wrong Channel
                // For a protected channel, the 0x7 dialog call only closes the current dialogs;
                // the toast below is shown either way.
                if (data != null)
                    if (data.getString("on_protect_channel", "").equals("1"))
                        alertDialog(this, null, 0x7, null);
                presenter.makeToast(message);
                if (progressDialog != null) progressDialog.dismiss();
                break;
            case 11: // another client logged in
                anotherClientLoggedIn();
                break;
            case 3: // invalid token
                viewCallback.setViewRequest(RequestTypes.login, null);
                showLoginActivity();
                makeToast(message);
                break;
            case 0xd:
                makeToast(Presenter.getString(this, "message_package_expire"));
                viewCallback.setViewRequest(RequestTypes.logout, null);
                break;
            case 0x7:
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                break;
            case 0x6c:
                makeToast(Presenter.getString(this, "message_trial_already_granted"));
                break;
            case 0x65: // network error
                // The counter is checked before it increments, so only the fourth network error
                // (counter at 3) leaves for login; errors one to three show only the toast.
                if (networkErrorCounter == 3)
                    showLoginActivity();
                networkErrorCounter++;
                presenter.makeToast(Presenter.getString(this, "message_network_error"));
                break;
            case 0x4: // subscription is incorrect
                if (LoginActivity.loginActivity == null) {
                    showLoginActivity();
                } else {
                    LoginActivity.loginActivity.displayErrorMessageAndClearElement(
                            Presenter.getString(this, "message_subscription_incorrect"));
                }
                break;
        }
        // Runs for every code, including codes no case matches.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Reuses one progress dialog, with the given message or a default "getting data" text.
     */
    @Override
    public void waitDialog(String msgDialog, String packet) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);

        if (msgDialog != null)
            progressDialog.setMessage(msgDialog);
        else
            progressDialog.setMessage(Presenter.getString(this, "message_getting_data"));

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Removing the pending dismiss first restarts the 3-second timer, e.g. calls at 0 s and 2
        // s close the dialog at 5 s rather than 3 s.
        getWindow().getDecorView().removeCallbacks(dismissProgressDialog);
        getWindow().getDecorView().postDelayed(dismissProgressDialog, 3000);
    }

    /**
     * Channel list is asked for only when the presenter already has a session id; otherwise
     * nothing is sent.
     */
    public void getChannelList() {
        if (presenter.getSID() != null) viewCallback.setViewRequest(RequestTypes.getChannelList, new Bundle());
    }

    /**
     * Short toast on the application context, so it may be called while this activity is
     * finishing.
     */
    public void makeToast(String msgText) {
        Toast toast = Toast.makeText(getApplicationContext(), msgText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Sends the parental manager changes: the parental code, the clear flag and the enabled
     * channel ids, in one request.
     */
    public void commitParentManager(boolean isClear, ArrayList<String> cidsEnabled, String parent_code) {
        Bundle bundle = new Bundle();
        bundle.putString("password", parent_code);
        bundle.putBoolean("action", isClear);
        bundle.putStringArrayList("cids", cidsEnabled);
        viewCallback.setViewRequest(RequestTypes.commitParentManager, bundle);
    }

    /**
     * Presenter callback after a successful code change: closes the change-code dialog and shows a
     * success toast.
     */
    @Override
    public void toastOfSuccessParentCodeChanged() {
        if (dialogInterface != null)
            this.dialogInterface.dismiss();
        presenter.makeToast(Presenter.getString(this, "text_operation_completed_successfully"));
    }

    /**
     * Presenter callback once a channel URL is ready; it only closes the waiting dialog, if any.
     */
    @Override
    public void setChannelUrl() {
        if (dialogInterface != null)
            this.dialogInterface.dismiss();
    }

    /**
     * Posts an expiry warning whose text is the localized template filled with the date through
     * String.format; tapping it opens a web page. The fixed id 0x65 makes each new warning replace
     * the earlier one.
     */
    public void putNotification(String txtDate) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streaming-service.example/"));
        // FLAG_IMMUTABLE keeps other apps from changing the wrapped intent, and recent Android
        // versions require either this or the mutable flag.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        String strText = Presenter.getString(this, "message_notify_expire");
        strText = String.format(strText, txtDate);
        mBuilder.setContentIntent(pIntent)
                .setSmallIcon((R.mipmap.calsabex_tv))
                .setContentTitle(Presenter.getString(this, "text_notification"))
                .setContentText(strText);
        Notification mNotification = mBuilder.build();
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);
        mNotificationManager.notify(0x65, mNotification);
    }

    /**
     * Finishes and starts again with the same launching intent, so its extras, including any login
     * reply, are delivered again.
     */
    @Override
    public void restartApp() {
        finish();
        startActivity(getIntent());
    }
    /**
     * Opens support with the same title and "network" settings mode as the drawer's support
     * button.
     */
    private void loadSupportActivity(){
        Intent intent2 = new Intent(getApplicationContext(), SupportActivity.class);
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", Presenter.getString(this, "menu_support"));
        bundle2.putString("settings", "network");
        intent2.putExtra("bundle", bundle2);
        startActivity(intent2);
    }

    /**
     * Closes the current alert only when it exists and is showing.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null)
            if (alertDialog.isShowing())
                alertDialog.dismiss();
    }

    /**
     * Callbacks for player position and info updates; this class holds the field but never calls
     * it.
     */
    public interface OnPlayerUpdateInfo {
        void setPlayerPosition(String position);

        void setPlayerInfo(PlayInfoItem playInfo);
    }

    /**
     * Receives the chosen group name from the 0x6a dialog, with an empty string meaning all
     * groups.
     */
    public interface OnFilter {
        void setOnFilter(String item);
    }

    /**
     * Saves the session id in preferences under "sid" and passes it to the Model singleton, so
     * both hold the same value as the static SID.
     */
    private void setSid(String sid){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("sid", sid);
        editor.apply();
        Model.getInstance().setSID(sid);
    }
    /**
     * Runs before onCreate; LanguageHelper.chooseLangContext is called with the incoming context
     * before it is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        LanguageHelper.chooseLangContext(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Gives interface callers this activity as a Context.
     */
    @Override
    public Context context() {
        return this;
    }

    public void onEpgList() {
    }
}
