/*
 * Shows the TV channel list as an expandable list of channel groups and, on tablets, arranges the
 * list, player, program info and EPG panes side by side or stacked depending on orientation. The
 * presenter pushes group data back through the FragmentChannelsListener built here;
 * setGroupChannels refreshes the adapter and, on tablets, loads the EPG of the last or first
 * channel into FragmentEpg. While the fragment is resumed and its page is visible, a 10-second
 * CountDownTimer redraws the adapter and asks the presenter for fresh EPG data. A channel click
 * either requests the stream URL (tablet) or opens PlayerActivity, and protected channels can go
 * through a parent-code dialog. hostActivity and presenter come from the BaseFragment hooks and
 * must be set before onCreateView and onViewCreated, which use them straight away.
 */
package tv.calsabex.ui.channel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.OnActiveFragment;
import tv.calsabex.ui.PlayInfoItem;
import tv.calsabex.ui.epg.EpgActivity;
import tv.calsabex.ui.epg.FragmentEpg;
import tv.calsabex.ui.player.PlayerActivity;

public class FragmentChannels extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, View.OnTouchListener, ExpandableListView.OnGroupClickListener,
        SearchView.OnQueryTextListener {
    public int scrollD = 0;
    /**
     * Twice the theme's action bar size in pixels, set by calculateSizes; stays 0 if the theme
     * does not resolve actionBarSize.
     */
    int actionBarHeight;
    int uiOptions;
    /**
     * Size of the default display in pixels, refreshed by calculateSizes and
     * onConfigurationChanged.
     */
    int displayWidth, displayHeight;
    /**
     * Integer fractions of the display height set by calculateSizes; a 1200 px height gives 600,
     * 400 and 300 for the half, third and quarter.
     */
    int secondPartH;
    int thirdPartH;
    int fourthPartH;
    /**
     * Same fractions of the display width; 1920 px gives 960, 640 and 480.
     */
    int secondPartW;
    int thirdPartW;
    int fourthPartW;
    int viewPagerHeight;
    /**
     * Flipped by switchToFullscreen; when true, the init methods size the player container to the
     * whole screen instead of its pane slot.
     */
    public boolean fullscreenToggled = false;
    /**
     * Player container; its layout params are cast to CoordinatorLayout.LayoutParams in the
     * non-fullscreen branches, so its parent must be a CoordinatorLayout.
     */
    public FrameLayout vlcPlayerContainer;
    public LinearLayout playerLayoutLargePort;
    public LinearLayout infoVideoLayoutLargePort;
    public LinearLayout programsInfoLayout;
    public ProgressBar progressChannelsGenresList;
    public LinearLayout listGroupLayoutLargePort;
    public LinearLayout epgListLayoutLargePort;
    public LinearLayout rootLayoutLargePort;
    public RadioButton radioOnarc, radioOnair;
    public SwipeRefreshLayout swipeRefreshChannels;
    View decorView;
    public int vertOffset = 0;
    public int topOffset = 0;
    public GestureDetector gestureDetector;
    public DialogInterface mainDialogInterface;
    public FragmentEpg fe;
    public FragmentManager fm;
    public FragmentTransaction fragmentTransaction;
    public Timer mTimer;
    private boolean playing = false;
    private boolean isPast = false;
    /**
     * Single lazily created timer, always reached through channelUpdateTimer() so start and cancel
     * act on the same instance.
     */
    private CountDownTimer channelUpdateTimer;
    /**
     * The parent-code dialog currently built; showParentCodeRequestDialog dismisses it before
     * building a new one, so at most one is open.
     */
    private AlertDialog dialogParentCode;
    /**
     * Set through the hostActivity hook; used for display metrics, the theme, inflating dialogs
     * and starting activities.
     */
    private BaseActivity hostActivity;
    private CoordinatorLayout mainLayout;
    private View landTabletView;
    /**
     * Inflated root kept across onCreateView calls, so a recreated fragment view returns the same
     * view tree instead of inflating again.
     */
    private View view;
    private View prevView;
    private ImageView programsInfoLayoutChIcon;
    private TextView programsInfoLayoutChTitle;
    private TextView programsInfoLayoutChTime;
    private TextView programsInfoLayoutChName;
    private TextView programsInfoLayoutChDesc;

    /**
     * Points to the fragment that last ran onViewCreated; null until then.
     */
    private static FragmentChannels mInstance;

    public static OnActiveFragment onActiveFragment;
    FragmentManager fragmentManager;
    /**
     * Built once in onViewCreated and kept, so its groups and archive-button listener survive view
     * recreation.
     */
    public ChannelsExListAdapter channelsExListAdapter;
    public ProgressDialog progressDialog;
    public ListView listEpgPerChannel;
    public PlayInfoItem playInfoItem;
    public Presenter presenter;
    public ExpandableListView epgListView;
    /**
     * Set true by the gesture listener once a scroll has been handled.
     */
    boolean mTracking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * calculateSizes runs before inflation and dereferences hostActivity, so the hostActivity hook
     * must already have run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calculateSizes();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_programs, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parameter view shadows the cached field here; both refer to the tree returned by
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);
        mInstance = this;
        // Makes the host call onCreateOptionsMenu, which assigns radioOnair and radioOnarc used by
        // the archive-button listener.
        setHasOptionsMenu(true);
        // Registers the callbacks through which the presenter delivers group lists and parent-code
        // requests.
        presenter.setFragmentChannelsListener(fragmentChannelsListener());
        // Guarded so a recreated view reuses the existing adapter and its data instead of starting
        // from an empty list.
        if (channelsExListAdapter == null) {
            channelsExListAdapter = new ChannelsExListAdapter(hostActivity, new ArrayList<GroupsItem>());
            channelsExListAdapter.setBtnArcClickListener(btnArcClickListener());
        }
        epgListView = view.findViewById(R.id.epgList);
        epgListView.setAdapter(channelsExListAdapter);
        epgListView.setOnChildClickListener(this);
        epgListView.setOnGroupExpandListener(this);
        epgListView.setOnGroupClickListener(this);

        // setNestedScrollingEnabled exists on View only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            epgListView.setNestedScrollingEnabled(true);


        // The detector feeds onTouch; its only override, onScroll, scrolls epgListView.
        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
        progressChannelsGenresList = view.findViewById(R.id.progress_channels_list);
        swipeRefreshChannels = view.findViewById(R.id.swipe_refresh_channels);
        swipeRefreshChannels.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshChannels.setOnRefreshListener(refreshListener());

        fragmentManager = getFragmentManager();
        fragmentTransaction = getFragmentManager().beginTransaction();

        // Phones keep the layout from XML; only tablets have their panes resized, by current
        // orientation.
        if (isTablet()) {
            if (isPortrait()) {
                initPortOrientation();
            } else {
                initLandOrientation();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is cleared before the update request so the refreshed list is rebuilt from new
        // data.
        presenter.clearGroupListCache();
        presenter.updateEpgAdapter();
        // The timer starts only when the page is marked visible; setUserVisibleHint starts it
        // later if the page becomes visible while resumed.
        if (getUserVisibleHint())
            channelUpdateTimer().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh while the fragment is not in the foreground.
        channelUpdateTimer().cancel();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The 10 s refresh runs only while the TV tab is the page shown.
        channelUpdateTimer().cancel();
        // Cancelling before the conditional start leaves the timer stopped whenever the page is
        // hidden or the fragment is not resumed.
        if (isVisibleToUser && isResumed())
            channelUpdateTimer().start();
    }


    private boolean isTablet() {
        // Reads the tablet flag from the Presenter singleton rather than from the injected
        // presenter field.
        return Presenter.getInstance().isTablet;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Clearing the stored code means later child clicks pass a null parent code until the
        // presenter stores one again.
        Presenter.getInstance().setParentCode(null);
        // The channel list is requested only when a session id exists.
        if (presenter.getSID() != null)
            presenter.setViewRequest(RequestTypes.getChannelList, null);
    }

    @Override
    protected void hostActivity(BaseActivity activity) {
        // Injection hook from BaseFragment; everything that measures the screen or opens dialogs
        // depends on this field.
        hostActivity = activity;
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only refreshes the size fields; the tablet panes are resized again only when
        // initPortOrientation or initLandOrientation run, as from onViewCreated or
        // switchToFullscreen.
        calculateSizes();
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
    }

    private boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * May return null before any instance has created its view.
     */
    public static FragmentChannels getInstance() {
        return mInstance;
    }

    /**
     * Called by the player's fullscreen button on tablets: flips fullscreenToggled and lays the
     * tablet views out again, which sizes the player to the screen or back to its slot.
     */
    public void switchToFullscreen() {
        // Toggling twice returns the player to its pane slot, because each init method reads the
        // flag afresh.
        fullscreenToggled = !fullscreenToggled;
        if (isPortrait()) {
            initPortOrientation();
        } else {
            initLandOrientation();
        }
    }

    /**
     * The presenter is asked for an update only when a session id exists; the spinner is still
     * stopped after 3 s either way, and setGroupChannels stops it earlier if data arrives first.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter.getSID() != null)
                    presenter.updateEpgAdapter();
                // Posted on the root view, so the 3000 ms delay runs on the UI thread.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshChannels.setRefreshing(false);
                    }
                }, 3000);
            }
        };
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean val) {
        playing = val;
    }

    /**
     * Recomputes all size fields from the current display; both init methods call it first so they
     * lay out with current values.
     */
    public void calculateSizes() {

        actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // complexToDimensionPixelSize converts the theme value to pixels; a 56 dp bar at density
        // 2.0 gives 112 px, then doubled to 224.
        if (hostActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        // The stored height counts two bar heights, and the pane formulas subtract this whole
        // amount.
        actionBarHeight *= 2;

        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        secondPartH = displayHeight / 2;
        thirdPartH = displayHeight / 3;
        fourthPartH = displayHeight / 4;
        secondPartW = displayWidth / 2;
        thirdPartW = displayWidth / 3;
        fourthPartW = displayWidth / 4;
    }

    /**
     * Returns 0 on devices with a permanent menu key; otherwise the system status_bar_height
     * dimen, or 0 when that resource is not found.
     */
    public int getStatusBarHeight() {
        if (!hasSoftKey()) return 0;
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Landscape tablet layout: the channel list takes the left half, and the right half stacks the
     * player above the program info. On a 1920x1200 display with a 224 px bar pair and a 48 px
     * status bar, the list is 960 wide and 928 high, the player 600 high and the info 328 high.
     */
    private void initLandOrientation() {
        calculateSizes();
        try {
            rootLayoutLargePort.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams listGroupLayoutLparams = (LinearLayout.LayoutParams)
                    listGroupLayoutLargePort.getLayoutParams();
            listGroupLayoutLparams.width = secondPartW;
            listGroupLayoutLparams.height = displayHeight - (actionBarHeight + getStatusBarHeight());
            listGroupLayoutLargePort.setLayoutParams(listGroupLayoutLparams);

            LinearLayout.LayoutParams swipeRefreshLayoutLparams = (LinearLayout.LayoutParams)
                    swipeRefreshChannels.getLayoutParams();
            // Equal weights split the list pane evenly between the channel list and the EPG list.
            swipeRefreshLayoutLparams.weight = 0.5f;
            swipeRefreshChannels.setLayoutParams(swipeRefreshLayoutLparams);

            LinearLayout.LayoutParams epgListLayoutLparams = (LinearLayout.LayoutParams)
                    epgListLayoutLargePort.getLayoutParams();
            epgListLayoutLparams.weight = 0.5f;
            epgListLayoutLargePort.setLayoutParams(epgListLayoutLparams);

            infoVideoLayoutLargePort.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams liparams = (LinearLayout.LayoutParams)
                    infoVideoLayoutLargePort.getLayoutParams();
            liparams.width = secondPartW;
            liparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            infoVideoLayoutLargePort.setLayoutParams(liparams);
            // Views are removed before being added again because addView throws if a child already
            // has a parent; re-adding also sets the order, here player first, then info.
            infoVideoLayoutLargePort.removeAllViews();

            LinearLayout.LayoutParams iplparams = (LinearLayout.LayoutParams)
                    programsInfoLayout.getLayoutParams();
            iplparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iplparams.height = displayHeight - secondPartH - actionBarHeight - getStatusBarHeight();
            programsInfoLayout.setLayoutParams(iplparams);

            LinearLayout.LayoutParams plparams = (LinearLayout.LayoutParams)
                    playerLayoutLargePort.getLayoutParams();
            plparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            plparams.height = displayHeight / 2;
            playerLayoutLargePort.setLayoutParams(plparams);

            infoVideoLayoutLargePort.addView(playerLayoutLargePort);
            infoVideoLayoutLargePort.addView(programsInfoLayout);

            // Normal mode sizes the player container to the same half-width, half-height slot as
            // playerLayoutLargePort and anchors it to the top.
            if (!fullscreenToggled) {
                CoordinatorLayout.LayoutParams lPlayer = (CoordinatorLayout.LayoutParams)
                        vlcPlayerContainer.getLayoutParams(); // Player
                lPlayer.width = displayWidth / 2;
                lPlayer.height = displayHeight / 2;
                lPlayer.anchorGravity = Gravity.TOP;
                vlcPlayerContainer.setLayoutParams(lPlayer);
            } else {
                // Full screen
                Window window = hostActivity.getWindow();
                Display display = hostActivity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                ViewGroup.LayoutParams lPlayer = vlcPlayerContainer.getLayoutParams(); // Player
                lPlayer.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (hasSoftKey())
                    lPlayer.height = size.y + getNavBarHeight() + getStatusBarHeight();
                lPlayer.width = size.x;
                vlcPlayerContainer.setLayoutParams(lPlayer);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Portrait tablet layout: the channel list takes the top half, and below it the program info
     * (one third of the width) sits left of the player (two thirds). On 1200x1920 with 224 + 48 px
     * of bars, the list is 960 high and the lower band 688 high, with info 400 and player 800
     * wide.
     */
    private void initPortOrientation() {
        calculateSizes();
        try {
            rootLayoutLargePort.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams listGroupLayoutLparams = (LinearLayout.LayoutParams)
                    listGroupLayoutLargePort.getLayoutParams();
            listGroupLayoutLparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listGroupLayoutLparams.height = displayHeight / 2;
            listGroupLayoutLargePort.setLayoutParams(listGroupLayoutLparams);

            LinearLayout.LayoutParams swipeRefreshLayoutLparams = (LinearLayout.LayoutParams)
                    swipeRefreshChannels.getLayoutParams();
            // Weights 0.6 and 0.4 give the channel list more of the top half than the EPG list.
            swipeRefreshLayoutLparams.weight = 0.6f;
            swipeRefreshChannels.setLayoutParams(swipeRefreshLayoutLparams);

            LinearLayout.LayoutParams epgListLayoutLparams = (LinearLayout.LayoutParams)
                    epgListLayoutLargePort.getLayoutParams();
            epgListLayoutLparams.weight = 0.4f;
            epgListLayoutLargePort.setLayoutParams(epgListLayoutLparams);

            infoVideoLayoutLargePort.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams liparams = (LinearLayout.LayoutParams)
                    infoVideoLayoutLargePort.getLayoutParams();
            liparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            liparams.height = displayHeight / 2 - (actionBarHeight + getStatusBarHeight());
            infoVideoLayoutLargePort.setLayoutParams(liparams);
            infoVideoLayoutLargePort.removeAllViews();

            LinearLayout.LayoutParams iplparams = (LinearLayout.LayoutParams)
                    programsInfoLayout.getLayoutParams();
            iplparams.width = displayWidth / 3;
            iplparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            programsInfoLayout.setLayoutParams(iplparams);

            LinearLayout.LayoutParams plparams = (LinearLayout.LayoutParams)
                    playerLayoutLargePort.getLayoutParams();
            // Integer division runs first, so a 1000 px width gives 333 * 2 = 666, not 667.
            plparams.width = displayWidth / 3 * 2;
            plparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutLargePort.setLayoutParams(plparams);

            // Info is added before the player so it appears on the left in this horizontal row.
            infoVideoLayoutLargePort.addView(programsInfoLayout);
            infoVideoLayoutLargePort.addView(playerLayoutLargePort);

            // Normal mode matches the player container to the player slot and anchors it to the
            // bottom.
            if (!fullscreenToggled) {
                CoordinatorLayout.LayoutParams lPlayer = (CoordinatorLayout.LayoutParams)
                        vlcPlayerContainer.getLayoutParams(); // Player
                lPlayer.width = displayWidth / 3 * 2;
                lPlayer.height = displayHeight / 2 - (actionBarHeight + getStatusBarHeight());
                lPlayer.anchorGravity = Gravity.BOTTOM;
                vlcPlayerContainer.setLayoutParams(lPlayer);
            } else {
                // Full screen
                Window window = hostActivity.getWindow();
                Display display = hostActivity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                ViewGroup.LayoutParams lPlayer = vlcPlayerContainer.getLayoutParams(); // Player
                lPlayer.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (hasSoftKey())
                    lPlayer.height = size.y + getNavBarHeight() + getStatusBarHeight();
                lPlayer.width = size.x;
                vlcPlayerContainer.setLayoutParams(lPlayer);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system navigation_bar_height dimen, returning 0 when the resource is not found.
     */
    public int getNavBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Treats any device without a permanent menu key as having on-screen keys.
     */
    private boolean hasSoftKey() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        return !vc.hasPermanentMenuKey();
    }

    /**
     * Lazily builds one timer whose total length is Long.MAX_VALUE, so it never reaches onFinish
     * in practice and ticks every 10,000 ms until cancelled.
     */
    public CountDownTimer channelUpdateTimer() {
        if (channelUpdateTimer != null) {
            return channelUpdateTimer;
        }
        channelUpdateTimer = new CountDownTimer(Long.MAX_VALUE, 10_000) {
            public void onTick(long millisUntilFinished) {
                // Losing the network cancels the timer, but the rest of this tick still runs;
                // onResume or setUserVisibleHint restart it.
                if (!Presenter.isNetworkConnected())
                    cancel();
                if (channelsExListAdapter != null) {
                    // Redraws the rows even without new data, so time-dependent row content is
                    // refreshed every tick.
                    channelsExListAdapter.notifyDataSetChanged();
                }
                if (presenter.getSID() != null)
                    presenter.updateEpgAdapter();
            }

            public void onFinish() {

            }
        };

        return channelUpdateTimer;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is consumed only when the detector reports it handled; with MyGestureListener
        // that is the scroll gesture.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, which scrolls the list down by the
            // same pixel count.
            epgListView.scrollBy(0, (int) distanceY);
            mTracking = true;
            return true;
        }

    }

    /**
     * On tablets an archive click fills FragmentEpg's channel fields before setEpgList, selects
     * the archive radio, shows the EPG pane and stores the channel as last; the radios are
     * assigned in onCreateOptionsMenu, so this relies on the menu having been created. Phones
     * instead open EpgActivity with the channel id, name, position 0 and archive flag.
     */
    private ChannelsExListAdapter.BtnArcClickListener btnArcClickListener() {
        return new ChannelsExListAdapter.BtnArcClickListener() {
            @Override
            public void btnArcClickListener(Item channel) {
                if (presenter.isTablet) {
                    FragmentEpg.getInstance().childPosition = 0;
                    FragmentEpg.getInstance().cid = channel.getCid();
                    FragmentEpg.getInstance().childName = channel.getName();
                    FragmentEpg.getInstance().isArc = channel.isHaveArc();
                    FragmentEpg.getInstance().setEpgList(channel.getCid(), 0, false);
                    radioOnarc.setChecked(true);
                    radioOnair.setChecked(false);
                    epgListLayoutLargePort.setVisibility(View.VISIBLE);
                    presenter.setLastChannel(channel.getCid());
                } else {
                    Intent intent = new Intent(hostActivity, EpgActivity.class);
                    // NEW_TASK allows starting the activity from the host activity reference held
                    // by the listener.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("cid", channel.getCid());
                    intent.putExtra("name", channel.getName());
                    intent.putExtra("position", 0);
                    intent.putExtra("arc", channel.isHaveArc());
                    hostActivity.startActivity(intent);
                }
            }
        };
    }

    private FragmentChannelsListener fragmentChannelsListener() {
        return new FragmentChannelsListener() {
            @Override
            public void setUrl(Item channel) {
            }

            @Override
            public void setGroupChannels(ArrayList<GroupsItem> genreList) {
                // Stops both the swipe spinner and the first-load progress bar once data arrives.
                swipeRefreshChannels.setRefreshing(false);
                if (progressChannelsGenresList != null)
                    progressChannelsGenresList.setVisibility(View.GONE);
                if (channelsExListAdapter != null) {
                    channelsExListAdapter.refreshList(genreList);
                }
                if (isTablet()) {
                    String lastChCid = presenter.getLastChannel();
                    // An empty stored id counts as 0, which selects the first channel of the first
                    // group; this branch reads genreList.get(0) and its first channel outside the
                    // try, so it needs at least one group holding at least one channel.
                    int cidToInt = lastChCid.isEmpty() ? 0 : Integer.parseInt(lastChCid);
                    if (cidToInt == 0) {
                        String defChNum = genreList.get(0).getChannelList().get(0).getCid();
                        FragmentEpg.getInstance().setEpgList(defChNum, 0, false);
                    } else {
                        try {
                            // Searches every group for the stored id; with "105" at index 3 of the
                            // third group it calls setEpgList("105", 3, false) and returns. The
                            // index is the position within that group, and nothing is loaded when
                            // the id is not found.
                            for (int i = 0; i < genreList.size(); i++) {
                                for (int ci = 0; ci < genreList.get(i).getChannelList().size(); ci++) {
                                    if (genreList.get(i).getChannelList().get(ci).getCid().equals(lastChCid)) {
                                        FragmentEpg.getInstance().setEpgList(lastChCid, ci, false);
                                        return;
                                    }
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void requestParentCode(Item channel) {
                // The presenter asks for a code through this callback, and the dialog's OK button
                // sends the request back to the presenter.
                showParentCodeRequestDialog(channel);
            }
        };
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        parent.isGroupExpanded(groupPosition);
        // Returning false lets ExpandableListView apply its default expand or collapse for the
        // group.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        final Item cItem = (Item) channelsExListAdapter.getChild(groupPosition, childPosition);
        Bundle cbundle = new Bundle();

        // Unprotected channels clear the stored code; protected ones carry whatever code the
        // presenter still holds.
        if (!cItem.isProtect())
            presenter.setParentCode(null);
        cItem.setParentCode(presenter.getParentCode());
        // Marks the item as a live, newly started program rather than an archive entry.
        cItem.setFromArc(false);
        cItem.setNewProgram(true);
        cbundle.putSerializable("bundle", cItem);
        // Tablets load the channel's EPG into the side pane and ask the presenter for the stream
        // URL; phones hand the item to PlayerActivity under the "bundle" extra.
        if (isTablet()) {
            FragmentEpg.getInstance().setEpgList(cItem.getCid(), childPosition, false);
            parent.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            presenter.getChannelUrl(cItem);

        } else {
            Intent intent = new Intent(hostActivity, PlayerActivity.class);
            // REORDER_TO_FRONT brings an existing PlayerActivity forward instead of stacking
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("player_type", "tv");
            intent.putExtra("bundle", cItem);
            startActivity(intent);
        }
        // Returning true marks the click as handled.
        return true;
    }

    private void showParentCodeRequestDialog(final Item item) {
        // Dismissing the previous dialog keeps a repeated request from stacking dialogs.
        if (dialogParentCode != null) {
            dialogParentCode.dismiss();
        }
        View view = hostActivity.getLayoutInflater()
                .inflate(R.layout.dialog_protected, null);
        final EditText tvProtectCode = view.findViewById(R.id.tv_protect_code);
        final CheckBox chBoxStorePass = view.findViewById(R.id.chbox_store_pass);
        chBoxStorePass.setText(Presenter.getString(getContext(), "check_store_password"));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(Presenter.getString(hostActivity, "dialog_protected_header"));
        // Buttons get null listeners here and real ones in onShow, because a listener set on the
        // button itself replaces AlertDialog's dismiss-on-click and lets OK keep the dialog open.
        alertDialogBuilder.setPositiveButton(Presenter.getString(hostActivity, "btn_ok"), null);
        alertDialogBuilder.setNegativeButton(Presenter.getString(hostActivity, "btn_cancel"), null);
        dialogParentCode = alertDialogBuilder.create();
        dialogParentCode.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialogParentCode.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                AlertDialog adialog = (AlertDialog) dialogInterface;
                final Button btnOk = adialog.getButton(DialogInterface.BUTTON_POSITIVE);
                final Button btnCancel = adialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is stored in the public mainDialogInterface and is not
                        // dismissed by this handler.
                        mainDialogInterface = dialogInterface;
                        String pcode = tvProtectCode.getText().toString();
                        // An empty entry is treated as no code, so OK does nothing and the dialog
                        // stays open.
                        if (pcode.isEmpty())
                            pcode = null;
                        if (pcode != null && item != null) {
                            // The checkbox can only set storeCode to true here; an unchecked box
                            // leaves the item's existing value.
                            if (chBoxStorePass.isChecked()) {
                                item.setStoreCode(true);
                            }
                            item.setParentCode(pcode);
                            Bundle cbundle = new Bundle();
                            cbundle.putSerializable("bundle", item);
                            presenter.getChannelUrl(item);
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        dialogParentCode.show();
    }

    /**
     * Loops over the adapter's current group count, so after filtering only the filtered groups
     * are touched.
     */
    public void collapseAll() {
        for (int i = 0; i < channelsExListAdapter.getGroupCount(); i++)
            epgListView.collapseGroup(i);
    }

    public void expandAll() {
        for (int i = 0; i < channelsExListAdapter.getGroupCount(); i++)
            epgListView.expandGroup(i);
    }

    /**
     * Fills the program info pane from itemPg and returns early on null. Times come from the long
     * start and end stamps when the string fields are non-empty; with epgLongInfo present the raw
     * start and end strings replace them and the title becomes the short description when a
     * description exists, otherwise the title stays empty.
     */
    public void setProgramInfoLayout(Item itemPg, String time, String epgLongInfo) {

        if (itemPg == null)
            return;

        String pgTitle = "";
        String pgStartTime = itemPg.getStart().isEmpty() ? "" : Presenter.timeStampToTime(Long.valueOf(itemPg.getStartL()));
        String pgEndTime = itemPg.getEnd().isEmpty() ? "" : Presenter.timeStampToTime(Long.valueOf(itemPg.getEndL()));
        String pgDesc = itemPg.getShortDesc().isEmpty() ? "" : itemPg.getShortDesc();
        try {
            // With no icon URL the item's bitmap is shown; otherwise Picasso loads the URL resized
            // to 75x43 dp.
            if (itemPg.getIcon().isEmpty())
                programsInfoLayoutChIcon.setImageBitmap(itemPg.getBitmap());
            else
                Picasso.with(hostActivity).load(itemPg.getIcon()).resize(dpToInt(75),
                        dpToInt(43)).into(programsInfoLayoutChIcon);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (epgLongInfo != null) {
            pgStartTime = itemPg.getStart().isEmpty() ? pgStartTime : itemPg.getStart();
            pgEndTime = itemPg.getEnd().isEmpty() ? pgEndTime : itemPg.getEnd();
            pgTitle = itemPg.getDesc().isEmpty() ? pgTitle : itemPg.getShortDesc();
        }
        programsInfoLayoutChTitle.setText(pgTitle);
        programsInfoLayoutChTime.setText(pgStartTime + " - " + pgEndTime);
        programsInfoLayoutChName.setText(itemPg.getName());
        programsInfoLayoutChDesc.setText(pgDesc);
    }

    /**
     * Converts dp to pixels and truncates; 75 dp at density 2.0 gives 150 px, and 1.5 gives 112.
     */
    private int dpToInt(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                hostActivity.getResources().getDisplayMetrics());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The program switch item is only made visible on tablets; on phones it keeps its
        // visibility from the menu resource.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem switchGroupPrograms = menu.findItem(R.id.switch_program);
        if (presenter.isTablet)
            switchGroupPrograms.setVisible(true);

        MenuItem item = menu.findItem(R.id.global_search);
        // Tints the search icon white with SRC_IN, keeping only its shape.
        item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        View actionView = item.getActionView();
        EditText globalSearchView = actionView.findViewById(R.id.et_global_search);
        globalSearchView.setHint(Presenter.getString(getContext(), "action_search"));
        ImageButton btnClear = item.getActionView().findViewById(R.id.btn_clear_search_view);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before collapsing makes the collapse listener see an empty
                // field and reset the filter.
                globalSearchView.getText().clear();
                item.collapseActionView();
            }
        });
        globalSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean flag = true;
                // Only the IME search action runs a search and is consumed; other actions return
                // false for default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    globalSearch(textView.getText().toString());
                } else flag = false;
                return flag;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // On expand the field takes focus and the keyboard is forced open, and tablets
                // hide the switch item while search is open.
                globalSearchView.requestFocus();
                if (presenter.isTablet)
                    switchGroupPrograms.setVisible(false);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.showSoftInput(globalSearchView, InputMethodManager.SHOW_FORCED);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // A collapse with an empty field resets the filter and collapses all groups; with
                // text left, the current filter stays.
                if (globalSearchView.getText().toString().isEmpty()) {
                    globalSearch("");
                }
                if (presenter.isTablet)
                    switchGroupPrograms.setVisible(true);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                // The search field gives the window token, as getCurrentFocus is null when nothing
                // has focus.
                imm.hideSoftInputFromWindow(globalSearchView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
        // The switch item's action view holds both radios, which start from the presenter's saved
        // channel switch.
        RelativeLayout v = (RelativeLayout) menu.findItem(R.id.switch_program).getActionView();
        radioOnair = v.findViewById(R.id.radio_onair);
        radioOnarc = v.findViewById(R.id.radio_onarc);
        if (presenter.getChannelSwitch()) {
            radioOnarc.setChecked(true);
            radioOnair.setChecked(false);
        } else {
            radioOnarc.setChecked(false);
            radioOnair.setChecked(true);
        }
        // Each radio unchecks the other, shows or hides the EPG pane of the instance from
        // getInstance(), and saves the choice in the presenter.
        radioOnair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOnarc.setChecked(false);
                getInstance().epgListLayoutLargePort.setVisibility(View.GONE);
                presenter.setChannelSwitch(false);
            }
        });
        radioOnarc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOnair.setChecked(false);
                getInstance().epgListLayoutLargePort.setVisibility(View.VISIBLE);
                presenter.setChannelSwitch(true);
            }
        });
    }

    /**
     * An empty query collapses all groups and clears the filter; otherwise the filter runs first
     * so expandAll uses the filtered group count.
     */
    private void globalSearch(String queryText) {
        if (queryText.isEmpty()) {
            collapseAll();
            channelsExListAdapter.filter("");
        } else {
            channelsExListAdapter.filter(queryText);
            expandAll();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        // The list gives the window token, as getCurrentFocus is null when nothing has focus.
        imm.hideSoftInputFromWindow(epgListView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Filters and expands like globalSearch with a non-empty query, but takes the window token
     * from the activity's focused view, so some view must hold focus.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        channelsExListAdapter.filter(query);
        expandAll();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false lets the SearchView apply its default handling; filtering happens only
        // on submit.
        return false;
    }
}
