/*
 * Plays live TV channels, archive programs and VOD titles through LibVLC inside a fragment, with
 * separate layouts and controls for phones and tablets. The host supplies the activity and
 * Presenter through hostActivity and getPresenter, and onViewCreated then registers this fragment
 * as the presenter's TV or VOD url listener according to playerType and requests a stream url. The
 * presenter answers through setTvUrl, setVodUrl, updateTvInfo or requestParentCode, and each url
 * goes through createPlayer, which releases the previous LibVLC instance, builds a new one on the
 * SurfaceView and hands the url to startPlay. LibVLC events then drive the slider, the time
 * labels, the loading indicator and the cast remote client, while a per-second countdown timer
 * stands in for the clock during archive playback. Touch gestures toggle the overlay controls and
 * let the user swipe between live channels, and video sizing is recomputed by updateVideoSurfaces
 * on phones and by setSize on tablets.
 */
package tv.calsabex.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.listeners.TvPlayerUrlListener;
import tv.calsabex.listeners.VodPlayerUrlListener;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.ObjectVodUrl;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.phoneActivityPlayer.PhonePlayerActivity;
import tv.calsabex.ui.vod.VodFragment;

public class FragmentOLDPlayer extends BaseFragment implements MediaPlayer.EventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, IVLCVout.OnNewVideoLayoutListener,
        VodPlayerUrlListener, View.OnTouchListener, TvPlayerUrlListener {
    /**
     * Placement modes read by updateVideoSurfaces and changeMediaPlayerLayout through
     * CURRENT_SIZE.
     */
    private final static int SURFACE_BEST_FIT = 0;
    private final static int SURFACE_FIT_SCREEN = 1;
    private final static int SURFACE_FILL = 2;
    private final static int SURFACE_16_9 = 3;
    private final static int SURFACE_4_3 = 4;
    private final static int SURFACE_ORIGINAL = 5;
    /**
     * Static and private, and no method here assigns it, so every layout pass takes the
     * SURFACE_BEST_FIT branches.
     */
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;
    /**
     * Milliseconds the overlay controls stay visible after show() before mFadeOut hides them.
     */
    private static final int defaultTimeout = 5000;
    /**
     * Milliseconds that the forward and rewind buttons add to or subtract from the slider
     * position, so one press moves 30 seconds.
     */
    private static final int SCROLL_STEP = 30000;
    /**
     * Immersive system UI flags built in onViewCreated; applied again by hide and by the
     * fullscreen button whenever fullscreenToggled is true.
     */
    private int uiOptions;
    private View view;
    /**
     * On phones this holds the native video size from onNewVideoLayout; on tablets it holds the
     * container size passed to setSize. A zero product sends updateVideoSurfaces into its
     * fill-the-screen branch.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    public MediaPlayer mediaPlayer;
    private int tick = 1;
    private SeekBar volume;
    /**
     * Main-thread handler used by the layout change listener to defer and collapse surface
     * recalculation.
     */
    private final Handler mHandler = new Handler();
    /**
     * Built once on the first createPlayer call and then reused, so every player instance shares
     * the same deferred runnable.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    /**
     * Visible picture size and sample aspect ratio reported by onNewVideoLayout;
     * updateVideoSurfaces turns them into a display aspect ratio.
     */
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    private LibVLC libvlc;
    /**
     * Set by mediaPause, cleared by mediaPlay and setTvUrl; startPlay only starts playback on its
     * own while this is false.
     */
    private boolean paused = false;
    private boolean draggingByUser = false;
    private boolean stopped = false;
    /**
     * Tracks whether the overlay is visible, so a single tap knows whether to hide or show it.
     */
    private boolean showing = true;
    private boolean updated = true;
    /**
     * True while the user holds the slider; while set, TimeChanged, PositionChanged and the
     * archive timer leave the position display alone.
     */
    private boolean dragging = false;
    /**
     * Toggled by the fullscreen button; on tablets onViewCreated reads it to pick the initial
     * button icon.
     */
    public boolean fullscreenToggled = false;
    /**
     * Set when VOD playback ends so the pause button rebuilds the player from vodObject; cleared
     * on the next Playing event.
     */
    private boolean endReached = false;
    private boolean isVod = false;
    /**
     * Set in onPause; the play button then restarts VOD from the stored url at the slider position
     * instead of just resuming.
     */
    private boolean minimized = false;
    /**
     * Current channel or program; starts as a fresh Item rather than null so the isFromArc checks
     * made before the first setTvUrl have an object to call.
     */
    private Item item = new Item();
    /**
     * Either "vod" or "tv". On phones onViewCreated reads it from the intent; on tablets it is not
     * assigned there, so it has to be set before the view is created, and an empty value means
     * neither player branch runs.
     */
    public String playerType = "";
    private String oldDesc = "";
    /**
     * Channel list used for swiping and the neighbour icons; setTvUrl replaces it and drops
     * protected channels when no parent code is stored.
     */
    private ArrayList<Item> fullList = new ArrayList<>();
    private RelativeLayout controls;
    private OnFinishHostActivity finishHostActivity;
    private MediaRouteButton mrb;
    private BaseActivity hostActivity;
    private ProgressBar loadingIndicator;
    private RelativeLayout infoBar;
    private FrameLayout rootView;
    private TextView bufferIndicator;
    /**
     * Created by prepareTimer; drives the tick counter for archive playback and is cancelled
     * during buffering, pausing and stopping.
     */
    private CountDownTimer arcTimer;
    private TextView timeEnd;
    private TextView timeStart;
    private TextView programName;
    private View decorView;
    private Toolbar toolbar;
    private Presenter presenter;
    private ImageView channelLogo;
    public ImageButton btnFscrn;
    public ImageButton btnRew;
    public ImageButton btnFwd;
    public ImageButton btnPause;
    public ImageButton btnBack;
    private SurfaceView surface;
    private SurfaceHolder holder;
    private Bundle urlBundle;
    private SeekBar slider;
    private ArrayList<String> playList;
    private RelativeLayout relativeSurface;
    /**
     * Slider position in milliseconds saved by mediaStop during archive playback and put back on
     * the slider by setTvUrl.
     */
    private int paused_pos;
    private AlertDialog dialogParentCode;
    private AlertDialog dialogNetworkError;
    private ImageView prevLogo;
    private ImageView logo;
    private ImageView nextLogo;
    /**
     * Reused buffer for stringForTime; the Formatter writes into it, so it is emptied before every
     * format call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Last VOD url answer; kept to rebuild playback after the end of the title or after the
     * fragment was paused.
     */
    private ObjectVodUrl vodObject;
    /**
     * The parent-code dialog after its OK button was pressed; setTvUrl dismisses it once the
     * unlocked url arrives.
     */
    public DialogInterface mainDialogInterface;
    /**
     * Hides the player controls once the show timeout has passed
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable timeoutUrlTimer = new Runnable() {
        @Override
        public void run() {
            setTvUrlNetworkError();
        }
    };
    /**
     * Views made visible by showOnce; the next hide hides them and empties the list.
     */
    private ArrayList<View> mShowOnceArray = new ArrayList<>();
    private GestureDetector gestureDetector;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fullscreen_vlc_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hostActivity must already be injected here, because the decor view and intent are read
        // from it.
        decorView = hostActivity.getWindow().getDecorView();
        // Sticky immersive mode hides the navigation and status bars and lets the layout extend
        // under them.
        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        toolbar = view.findViewById(R.id.toolbar);
        btnFwd = view.findViewById(R.id.ffwd);
        btnRew = view.findViewById(R.id.rew);
        btnPause = view.findViewById(R.id.btn_pause);
        btnBack = view.findViewById(R.id.back_button);
        btnFscrn = view.findViewById(R.id.fullscreen_button);
        timeStart = view.findViewById(R.id.epg_time_start);
        timeEnd = view.findViewById(R.id.epg_time_end);
        bufferIndicator = view.findViewById(R.id.buffer_indicator);
        programName = view.findViewById(R.id.programName);
        slider = view.findViewById(R.id.mediacontroller_progress);
        surface = view.findViewById(R.id.surface);
        rootView = view.findViewById(R.id.video_surface_container);
        loadingIndicator = view.findViewById(R.id.loading_screen);
        controls = view.findViewById(R.id.controls);
        infoBar = view.findViewById(R.id.info_bar);
        relativeSurface = view.findViewById(R.id.activity_fullscreen_vlc_player);
        logo = view.findViewById(R.id.logo_screen);
        prevLogo = view.findViewById(R.id.prev_logo);
        channelLogo = view.findViewById(R.id.channel_logo);
        nextLogo = view.findViewById(R.id.next_logo);

        holder = surface.getHolder();
        btnPause.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnFscrn.setOnClickListener(this);
        btnFwd.setOnClickListener(this);
        btnRew.setOnClickListener(this);
        slider.setOnSeekBarChangeListener(this);
        // All touches on the video container go through onTouch, which passes them to the gesture
        // detector first.
        rootView.setOnTouchListener(this);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        gestureDetector = new GestureDetector(hostActivity, new MyGestureListener());
        // Tablets use the info bar and keep the toolbar hidden; phones use the toolbar as the
        // action bar and keep the screen on.
        if (presenter.isTablet) {
            toolbar.setVisibility(View.GONE);
            infoBar.setVisibility(View.VISIBLE);
            if (fullscreenToggled) {
                btnFscrn.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
            } else {
                btnFscrn.setImageResource(R.drawable.ic_fullscreen_white_24dp);
            }
        } else {
            logo.setVisibility(View.GONE);
            setHasOptionsMenu(true);
            // Only the phone path reads the type from the intent extra; the tablet path keeps
            // whatever was assigned before.
            playerType = hostActivity.getIntent().getStringExtra("player_type");
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            decorView.setSystemUiVisibility(uiOptions);
            ((PhonePlayerActivity) hostActivity).setSupportActionBar(toolbar);
            // The back arrow drawable is tinted white before it becomes the up indicator.
            Drawable upArrow = ContextCompat.getDrawable(hostActivity, R.drawable.ic_arrow_back_white_24dp);
            upArrow.setColorFilter(ContextCompat.getColor(hostActivity, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            ((PhonePlayerActivity) hostActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((PhonePlayerActivity) hostActivity).getSupportActionBar().setHomeAsUpIndicator(upArrow);
            ((PhonePlayerActivity) hostActivity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Tablet VOD only sizes itself to the VodFragment container; phone VOD asks for the url by
        // the intent's fid and shows the loading indicator until setVodUrl answers.
        if (playerType.equals("vod")) {
            presenter.setVodPlayerUrlListener(this);
            isVod = true;
            if (presenter.isTablet) {
                mVideoWidth = VodFragment.getInstance().vodPlayerContainer.getWidth();
                mVideoHeight = VodFragment.getInstance().vodPlayerContainer.getHeight();
                setSize(mVideoWidth, mVideoHeight);
            } else {
                Bundle bundle = new Bundle();
                toolbar.setTitle(hostActivity.getIntent().getStringExtra("desc"));
                bundle.putString("fid", hostActivity.getIntent().getStringExtra("fid"));
                this.presenter.setViewRequest(RequestTypes.getVodUrl, bundle);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        // Live TV starts with seeking disabled; setTvUrl enables the slider again only for archive
        // items. On phones the intent Item is sent to getChannelUrl, answered by setTvUrl or
        // requestParentCode.
        if (playerType.equals("tv")) {
            presenter.setTvPlayerUrlListener(this);
            isVod = false;
            disablePlayerNavigation();
            if (presenter.isTablet) {
                hostActivity.getWindow().getDecorView().getHeight();
                mVideoWidth = FragmentChannels.getInstance().vlcPlayerContainer.getWidth();
                mVideoHeight = FragmentChannels.getInstance().vlcPlayerContainer.getHeight();
                setSize(mVideoWidth, mVideoHeight);
            } else {
                Item bundle = (Item) hostActivity.getIntent().getSerializableExtra("bundle");
                presenter.getChannelUrl(bundle);
            }
        }
        // The timer must exist before any url callback, since setTvUrl, updateTvInfo and onEvent
        // start or cancel it; the controls start hidden.
        prepareTimer();
        hide();
    }

    @Override
    public void onStart() {
        // Runs before super.onStart and builds a fresh LibVLC instance and video output with no
        // media; startPlay returns at once on a null url, and the stream arrives later through a
        // url callback.
        createPlayer(null);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        final AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Registers again because onPause removed the listener.
        if (playerType.equals("tv")) {
            presenter.setTvPlayerUrlListener(this);
        }
        if (playerType.equals("vod")) {
            presenter.setVodPlayerUrlListener(this);
        }
    }

    @Override
    public void onPause() {
        // Removes the listener set in onViewCreated or onResume while the fragment is paused.
        if (playerType.equals("tv")) {
            presenter.setTvPlayerUrlListener(null);
        }
        if (playerType.equals("vod")) {
            presenter.setVodPlayerUrlListener(null);
        }
        // Archive playback also stops its tick timer so the position count does not run while
        // paused.
        if (mediaPlayer != null) {
            if (item.isFromArc()) {
                arcTimer.cancel();
            }
            mediaPause();
        }
        minimized = true;
        super.onPause();
    }

    private void prepareTimer() {
        // A countdown of Long.MAX_VALUE milliseconds with one-second ticks runs until cancelled;
        // each tick shows tick seconds as the position and then advances it, so after 65 ticks the
        // label reads 01:05. It cancels itself on the first tick when the item is not from the
        // archive.
        arcTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                if (!item.isFromArc()) {
                    cancel();
                }
                if (!dragging) {
                    timeStart.setText(stringForTime(tick * 1000));
                }
                timeEnd.setText(stringForTime(item.getLength()));
                tick++;
            }

            // Should the countdown ever finish, the count is reset and the timer restarted.
            public void onFinish() {
                tick = 1;
                this.start();
            }
        };
    }

    /**
     * Live streams cannot seek, so the step buttons are removed and the slider disabled.
     */
    private void disablePlayerNavigation() {
        btnFwd.setVisibility(View.GONE);
        btnRew.setVisibility(View.GONE);
        slider.setEnabled(false);
    }

    /**
     * Receives the VOD stream url and starts playback
     * @param vodObject
     */
    @Override
    public void setVodUrl(ObjectVodUrl vodObject) {
        // A timeout of 0 keeps the controls visible with no fade scheduled while the title loads.
        show(0);
        this.vodObject = vodObject;
        // The cast item carries the intent's title and poster, the new url, and start and end
        // values copied from the current item.
        Item i = new Item();
        i.setName(hostActivity.getIntent().getStringExtra("desc"));
        i.setIcon(hostActivity.getIntent().getStringExtra("poster"));
        i.setUrl(this.vodObject.url);
        i.setEndL(item.getEndL());
        i.setStartL(item.getStartL());
        i.setLive(false);
        i.setVideo(true);
        Log.d("PLAYER-TEST-VOD", "URL in set");
        Log.d("PLAYER-TEST-VOD", this.vodObject.url);
        if (presenter.isCastConnected) {
            presenter.playOnCast(i);
        }
        // createPlayer already starts playback when not paused; the extra mediaPlay clears the
        // paused flag and plays in any case, and applies the cast muting.
        createPlayer(this.vodObject.url);
        mediaPlay();
    }

    @Override
    public void setVodUrlNetworkError() {
        showNetworkErrorDialog();
    }

    /**
     * Receives the TV stream url and starts playback
     *
     * @param bundle Item, that contains url to play
     */
    @Override
    public void setTvUrl(Item bundle) {
        // A new program resets the archive counter, slider and start label to 00:00.
        if (bundle.isNewProgram()) {
            tick = 1;
            slider.setProgress(0);
            timeStart.setText(stringForTime(0));
        }
        // The flag is cleared after being read, so the reset happens once per delivered program.
        bundle.setNewProgram(false);
        item = bundle;
        show(0);
        paused = false;
        fullList = bundle.getFullList();
        // Filters protected channels out of fullList when no parent code is set
        if (presenter.getParentCode() == null) {
            ArrayList<Item> list = new ArrayList<>();
            for (int i = 0; i < fullList.size(); i++) {
                if (!fullList.get(i).isProtect()) {
                    list.add(fullList.get(i));
                }
            }
            fullList = list;
        }

        // A url arriving means any pending parent-code prompt is answered, so both dialog handles
        // are dismissed.
        if (dialogParentCode != null) {
            dialogParentCode.dismiss();
        }
        if (mainDialogInterface != null) {
            mainDialogInterface.dismiss();
        }
        if (presenter.isTablet) {
            programName.setText(bundle.getShortDesc());
            FragmentChannels.getInstance().setProgramInfoLayout(bundle, null, null);
        } else {
            toolbar.setTitle(bundle.getShortDesc());
        }
        // Seeking is allowed only for archive items.
        if (bundle.isFromArc()) {
            slider.setEnabled(true);
        } else {
            slider.setEnabled(false);
        }
        // The channel logo is loaded only when the item has an icon path.
        if (!bundle.getIcon().isEmpty()) {
            Picasso.with(hostActivity).load(bundle.getIcon()).into(channelLogo);
        }
        bundle.isFromArc();
        if (presenter.isCastConnected) {
            presenter.playOnCast(bundle);
        }
        // Both paths rebuild the player; archive also restores the slider to the position that
        // mediaStop saved.
        if (bundle.isFromArc()) {
            createPlayer(bundle.getUrl());
            slider.setProgress(paused_pos);
        } else {
            createPlayer(bundle.getUrl());
        }
        // Refreshes the previous and next channel icons around the new channel.
        setNextPrevChannelIcons(bundle);
        Bundle ints = new Bundle();
        ints.putString("channel_name", bundle.getName());
        ints.putInt("channel_id", Integer.parseInt(bundle.getCid()));
    }

    @Override
    public void setTvUrlNetworkError() {
        showNetworkErrorDialog();
    }

    @Override
    public void updateTvInfo(Item item) {
        // Starts the tick timer for the new program, ending a chain already running; for a
        // non-archive item it cancels itself on its first tick.
        this.item = item;
        arcTimer.cancel();
        arcTimer.start();
        if (presenter.isTablet) {
            programName.setText(item.getShortDesc());
        } else {
            toolbar.setTitle(item.getShortDesc());
        }

        // For TV the slider range becomes the program length, the same unit as the tick*1000
        // positions.
        if (!isVod) {
            slider.setMax(item.getLength());
        }

        if (presenter.isTablet) {
            FragmentChannels.getInstance().setProgramInfoLayout(item, null, null);
        }
        setNextPrevChannelIcons(item);
    }

    /**
     * Finds the current channel id in fullList and loads the icons of its neighbours with
     * wrap-around: in a list of 5 with the current channel at index 0, the previous icon comes
     * from index 4 and the next from index 1. A one-channel list shows itself on both sides; no
     * match loads nothing.
     */
    private void setNextPrevChannelIcons(Item bundle) {
        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).getCid().equals(bundle.getCid())) {
                int prevNumber = i - 1;
                if (prevNumber == -1) prevNumber = fullList.size() - 1;
                Picasso.with(hostActivity).load(fullList.get(prevNumber).getIcon()).into(prevLogo);
                int nextNumber = i + 1;
                if (nextNumber == fullList.size()) nextNumber = 0;
                Picasso.with(hostActivity).load(fullList.get(nextNumber).getIcon()).into(nextLogo);
            }
        }
    }

    @Override
    public Item getCurrentChannel() {
        return item;
    }

    @Override
    public void requestParentCode(Item bundle) {
        showParentCodeRequestDialog(bundle);
    }

    /**
     * Dismisses any earlier error dialog so only one is shown; OK closes the host activity.
     */
    private void showNetworkErrorDialog() {
        if (dialogNetworkError != null) dialogNetworkError.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(Presenter.getString(hostActivity, "text_error"));
        builder.setMessage(Presenter.getString(hostActivity, "message_network_error"));
        builder.setPositiveButton(Presenter.getString(hostActivity, "btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hostActivity.finish();
                dialog.dismiss();
            }
        });
        dialogNetworkError = builder.create();
        dialogNetworkError.show();
    }

    /**
     * Both buttons are created with null listeners and replaced in onShow, so pressing OK does not
     * close the dialog by itself; it stays open until setTvUrl dismisses it after the unlocked url
     * arrives.
     */
    private void showParentCodeRequestDialog(final Item item) {
        if (dialogParentCode != null) {
            dialogParentCode.dismiss();
        }
        LayoutInflater factory = hostActivity.getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_protected, null);
        final EditText tvProtectCode = view.findViewById(R.id.tv_protect_code);
        final CheckBox chBoxStorePass = view.findViewById(R.id.chbox_store_pass);
        chBoxStorePass.setText(Presenter.getString(getContext(), "check_store_password"));
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setView(view);
        builder.setTitle(Presenter.getString(hostActivity, "dialog_protected_header"));
        builder.setPositiveButton(Presenter.getString(hostActivity, "btn_ok"), null);
        builder.setNegativeButton(Presenter.getString(hostActivity, "btn_cancel"), null);
        dialogParentCode = builder.create();
        dialogParentCode.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling on a phone closes the player activity; on a tablet only the dialog
                // closes.
                if (!presenter.isTablet) {
                    hostActivity.finish();
                }
            }
        });
        dialogParentCode.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button positive = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kept so setTvUrl can close this dialog once the url comes back.
                        mainDialogInterface = dialogInterface;
                        String code = tvProtectCode.getText().toString();
                        // An empty entry counts as no code, and then no request is sent.
                        if (code.isEmpty()) {
                            code = null;
                        }
                        if (code != null && item != null) {
                            chBoxStorePass.isChecked();
                            item.setParentCode(code);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundle", item);
                            // Repeats the url request for the same item, now carrying the entered
                            // code.
                            presenter.getChannelUrl(item);
                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                        if (!presenter.isTablet) {
                            hostActivity.finish();
                        }
                    }
                });
            }
        });
        dialogParentCode.show();
    }

    private void parseResult(String result) {
        playList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("url") && object.has("ad_url")) {
                playList.add(object.getString("ad_url"));
                playList.add(object.getString("url"));
                createPlayer(object.getString("url"));
            } else if (object.has("url")) {
                playList.add(object.getString("url"));
                createPlayer(object.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Ignores all button clicks until a player exists.
        if (this.mediaPlayer == null) return;
        switch (v.getId()) {
            case R.id.btn_pause:
                // While playing: live and archive TV stop (mediaStop saves the archive position
                // first), VOD only pauses.
                if (!paused && mediaPlayer.isPlaying()) {
                    loadingIndicator.setVisibility(View.GONE);
                    if (!isVod) {
                        if (item.isFromArc()) {
                            arcTimer.cancel();
                        }
                        mediaStop();
                    } else {
                        mediaPause();
                    }
                } else {
                    // Resuming TV re-requests the url. For archive the start is the program start
                    // plus the slider position in whole seconds, e.g. startL 1000 and slider 90000
                    // give start "1090". The button stays unclickable for 1000 ms so repeated taps
                    // cannot queue more requests.
                    if (!isVod) {
                        if (!item.getUrl().isEmpty()) {
                            if (item.isFromArc()) {
                                item.setStart(String.valueOf(item.getStartL() + slider.getProgress() / 1000));
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundle", item);
                            presenter.getChannelUrl(item);
                            draggingByUser = true;
                            loadingIndicator.setVisibility(View.VISIBLE);
                            btnPause.setClickable(false);
                            btnPause.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnPause.setClickable(true);
                                }
                            }, 1000);
                        }
                        // TV always leaves here, so it never reaches the VOD resume path below.
                        break;
                    }
                    // VOD paused by onPause is rebuilt from the stored url and jumped to the
                    // slider position in milliseconds.
                    if (minimized) {
                        if (vodObject != null && !vodObject.url.isEmpty()) {
                            startPlay(vodObject.url);
                            mediaPlay();
                            mediaPlayer.setTime(slider.getProgress());
                            minimized = false;
                        }
                        break;
                    }
                    mediaPlay();
                }
                // After VOD has ended, the player is rebuilt from the saved url.
                if (endReached && isVod) {
                    createPlayer(vodObject.url);
                }
                break;
            case R.id.ffwd:
                // Steps are taken from the slider position, not from the player time: a slider at
                // 120000 seeks to 150000.
                mediaPlayer.setTime(slider.getProgress() + SCROLL_STEP);
                break;
            case R.id.rew:
                mediaPlayer.setTime(slider.getProgress() - SCROLL_STEP);
                break;
            case R.id.fullscreen_button:
                // Tablets let the container fragment change the layout; on every device the icon
                // and system UI flags then flip, with SYSTEM_UI_FLAG_VISIBLE restoring the normal
                // bars.
                if (presenter.isTablet) {
                    if (isVod) {
                        VodFragment.getInstance().switchToFullscreen();
                    } else {
                        FragmentChannels.getInstance().switchToFullscreen();
                    }
                }
                if (fullscreenToggled) {
                    fullscreenToggled = false;
                    btnFscrn.setImageResource(R.drawable.ic_fullscreen_white_24dp);
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    fullscreenToggled = true;
                    btnFscrn.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
                    decorView.setSystemUiVisibility(uiOptions);
                }
                break;
        }
    }

    private void mediaPause() {
        if (this.mediaPlayer == null) return;
        paused = true;
        this.mediaPlayer.pause();
    }

    /**
     * For archive items the current slider position is saved before stopping so setTvUrl can
     * restore it.
     */
    public void mediaStop() {
        if (this.mediaPlayer == null) return;
        if (item.isFromArc()) {
            paused_pos = slider.getProgress();
        }
        this.mediaPlayer.stop();
    }

    /**
     * Mutes the whole device music stream, not only this player.
     */
    private void mute() {
        AudioManager amanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void unmute() {
        AudioManager amanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * When a cast session has a remote client, the device stream is muted and a background thread
     * waits 5 seconds, sets the local player volume to 0 and unmutes the stream, leaving the local
     * player silent while the cast device plays.
     */
    private void mediaPlay() {
        if (this.mediaPlayer == null) return;
        paused = false;
        mediaPlayer.play();
        if (presenter.isCastConnected) {
            CastSession castSession = presenter.getCastSession();
            if (castSession != null) {
                if (castSession.getRemoteMediaClient() != null) {
                    mute();
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                    mediaPlayer.setVolume(0);
                                    unmute();
                                } catch (Exception e) {
                                }
                            }

                        }).start();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The gesture detector gets first pick; a consumed tap or scroll ends handling here.
        boolean res = gestureDetector != null && gestureDetector.onTouchEvent(motionEvent);
        if (res) {
            return true;
        }
        // channel swipe is only for live tv, not for archive or vod
        if(!item.isFromArc() && !isVod)
            if(motionEvent.getActionMasked()==MotionEvent.ACTION_UP){//user lifted the finger from the screen
                int fragW = rootView.getWidth();//get tv layout width
                float fragScrollX = rootView.getScrollX();//get current tv layout x position
                // With a width of 1080 the threshold is 270: a scroll of 300 goes to the next
                // channel, -300 to the previous one, anything between snaps back.
                if(fragScrollX>fragW/4) {//scrolled far enough to switch the channel
                    setNextChannel(true);
                }else if(fragScrollX<-fragW/4){
                    setNextChannel(false);
                } else {
                    rootView.setScrollX(0);
                }
                // The view is always scrolled back once the finger lifts, whatever was decided.
                rootView.setScrollX(0);


            }
        // Every touch is consumed, so views under the container never receive it.
        return true;
    }

    /**
     * Switches to the next channel if nextBool is true, otherwise to the previous one
     * @param nextBool
     */
    private void setNextChannel(boolean nextBool) {
        // Shows the loading indicator, finds the current channel id in fullList and requests its
        // neighbour with wrap-around: with 5 channels, next from index 4 goes to 0 and previous
        // from 0 goes to 4. The loop returns after the first match.
        loadingIndicator.setVisibility(View.VISIBLE);
        int nextIndex = 0;
        if(item.getFullList()!=null) {

            for(int l = 0; l<fullList.size();l++){

                String cnid = item.getCid();
                long time = System.currentTimeMillis() / 1000L;

                Bundle bundle = new Bundle();
                if (fullList.get(l).getCid().equals(cnid)) {
                    if (nextBool) {
                        nextIndex = l + 1;
                        if (nextIndex == fullList.size())
                            nextIndex = 0;
                        Item nextItem = fullList.get(nextIndex);
                        presenter.getChannelUrl(toNextChannelBundle(nextItem));
                        return;
                    } else {
                        nextIndex = l - 1;
                        if (nextIndex == -1)
                            nextIndex = fullList.size()-1;
                        Item nextItem = fullList.get(nextIndex);
                        presenter.getChannelUrl(toNextChannelBundle(nextItem));
                        return;
                    }

                }
            }


        }

    }

    /**
     * Stops the current playback as a side effect before the item is requested.
     */
    private Item toNextChannelBundle(Item item) {
        mediaStop();
        return item;
    }
    /**
     * Live items reset the tick counter. Stops playback, detaches the video output and releases
     * the player and LibVLC; a second call returns early because libvlc is then null.
     */
    public void releasePlayer() {
        if(!item.isFromArc()) tick = 1;
        if (libvlc == null)
            return;
        if (mediaPlayer == null)
            return;
        mediaStop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.detachViews();
        holder = null;
        mediaPlayer.release();
        mediaPlayer = null;
        libvlc.release();
        libvlc = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible, the TV listener is registered again and the surface redrawn; VOD
        // also detaches and reattaches the video output to the surface before the controls are
        // shown.
        if(isVisibleToUser) {
            presenter.setTvPlayerUrlListener(this);
            surface.invalidate();
            if(libvlc != null && mediaPlayer != null) {
                if(playerType.equals("vod")){
                    final IVLCVout vout = mediaPlayer.getVLCVout();
                    if (vout.areViewsAttached())
                        vout.detachViews();
                    vout.setVideoView(surface);
                    vout.attachViews(this);
                }
                this.show(0);
            }
        }
    }

    /**
     * Always releases the previous instance first, then builds LibVLC with OpenSL ES audio output
     * and audio time stretching and attaches the surface with this fragment as the layout
     * listener. If building fails, a toast is shown and the host activity finished.
     */
    private void createPlayer(String url) {
        releasePlayer();
        try {
            ArrayList<String> args = new ArrayList<>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch"); // time stretching
            libvlc = new LibVLC(hostActivity, args);
            mediaPlayer  = new MediaPlayer(libvlc);
            mediaPlayer.setEventListener(this);

            // Setting up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surface);
            vout.attachViews(this);

            if (mOnLayoutChangeListener == null) {
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    // Recomputes the video size on the next loop pass: tablets keep the stored
                    // container size, phones recalculate from the screen.
                    private final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.isTablet) {
                                setSize(mVideoWidth, mVideoHeight);
                            }else{
                                updateVideoSurfaces();
                            }
                        }
                    };
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Acts only when the bounds really changed; removing the pending runnable
                        // first collapses a burst of layout passes into one recalculation.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.post(mRunnable);
                        }
                    }
                };
            }
            rootView.addOnLayoutChangeListener(mOnLayoutChangeListener);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(hostActivity, "ObjectError creating player!", Toast.LENGTH_LONG).show();
            hostActivity.finish();
        }
        startPlay(url);
    }

    /**
     * A null url does nothing. Only the text before the first space becomes the URI, so "a b"
     * plays "a"; the network caching option comes from the presenter's buffer value.
     */
    private void startPlay(String url) {
        if (url == null) return;
        surface.setBackgroundColor(Color.TRANSPARENT);
        ArrayList<String> urls = new ArrayList<>();
        if (this.mediaPlayer.isPlaying()) {
            mediaStop();
        }
        Uri uri = Uri.parse(url.split(" ")[0]);
        Media media = new Media(libvlc, uri);
        mediaPlayer.setMedia(media);
        media.addOption(":network-caching="+ presenter.getBuffer());
        if (!paused)
            mediaPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isTablet = presenter.isTablet;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.mVideoVisibleWidth = visibleWidth;
        this.mVideoVisibleHeight = visibleHeight;
        this.mVideoSarNum = sarNum;
        this.mVideoSarDen = sarDen;
        if (presenter.isTablet) {
            setSize(mVideoWidth, mVideoHeight);
        } else {
            this.mVideoWidth = width;
            this.mVideoHeight = height;
            updateVideoSurfaces();
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void updateVideoSurfaces() {
        if (hostActivity == null) return;
        int sw = hostActivity.getWindow().getDecorView().getWidth();
        int sh = hostActivity.getWindow().getDecorView().getHeight();
        if (sw * sh == 0) {
            System.out.println("Invalid surface size");
            return;
        }
        this.mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width  = FrameLayout.LayoutParams.FILL_PARENT;
            lp.height = FrameLayout.LayoutParams.FILL_PARENT;
            ViewGroup.LayoutParams lp2 = rootView.getLayoutParams();
            lp2.width  = FrameLayout.LayoutParams.FILL_PARENT;
            lp2.height = FrameLayout.LayoutParams.FILL_PARENT;
            rootView.setLayoutParams(lp2);
            changeMediaPlayerLayout(sw, sh);
            ViewGroup.LayoutParams lp3 = surface.getLayoutParams();
            lp3.width  = sw;
            lp3.height = sh;
            surface.setLayoutParams(lp3);

            ViewGroup.LayoutParams lp4 = relativeSurface.getLayoutParams();
            lp4.width  = 2 * sw;
            relativeSurface.setLayoutParams(lp4);

            ViewGroup.LayoutParams lp5 = controls.getLayoutParams();
            lp5.width = sw;
            controls.setLayoutParams(lp5);

            if (!presenter.isTablet) {
                ViewGroup.LayoutParams lpT = toolbar.getLayoutParams();
                lpT.width = sw;
                toolbar.setLayoutParams(lpT);
                toolbar.setTranslationX(sw / 2);
            }
            controls.setTranslationX(sw / 2);
            relativeSurface.setTranslationX(-sw / 2);

            return;
        } else {
            /* Reset the MediaPlayer placement when the surface fills its parent */
            if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            }
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the dimensions when the decor size and the reported orientation disagree, so dw is
        // the width in the current orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal numerator and denominator mean square pixels. Otherwise the width is stretched by
        // the ratio: visible 720x576 with SAR 16:15 gives vw 768 and ar 768/576, about 1.333.
        if (this.mVideoSarDen == this.mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = this.mVideoVisibleWidth;
            ar = (double)this.mVideoVisibleWidth / (double)this.mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = this.mVideoVisibleWidth * (double)this.mVideoSarNum / this.mVideoSarDen;
            ar = vw / this.mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch (CURRENT_SIZE) {
            // Fits inside the screen: a 1920x1080 screen (dar about 1.778) with ar 1.333 keeps dh
            // 1080 and sets dw to 1440.
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            // Fills the screen and crops the overflow, the opposite comparison to best fit.
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        surface.setLayoutParams(lp);

        surface.invalidate();

        // The container takes the visible size, rounded down.
        ViewGroup.LayoutParams lp2 = relativeSurface.getLayoutParams();
        lp2.width  = (int) Math.floor(dw);
        lp2.height = (int) Math.floor(dh);
        relativeSurface.setLayoutParams(lp2);
    }

    /**
     * Tablet sizing: stores the container size, updates the video output window and placement once
     * a player exists, and gives the surface the exact size. The controls, info bar and surface
     * container use the same double-width layout and half-width shifts as the phone path.
     */
    public void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        Presenter.debugOut(playerType + ": newlayout: " + width + ": " + height);
        int height_w_16_9 = (height * 9/16);
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(width, height);
            changeMediaPlayerLayout(width, height);
        }

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp = rootView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.width  = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lp);

        lp = surface.getLayoutParams();
        lp.width = width;
        lp.height = height;
        surface.setLayoutParams(lp);

        lp = relativeSurface.getLayoutParams();
        lp.width  = 2 * width;
        relativeSurface.setLayoutParams(lp);

        lp = controls.getLayoutParams();
        lp.width  = width;
        controls.setLayoutParams(lp);

        lp = infoBar.getLayoutParams();
        lp.width  = width;
        infoBar.setLayoutParams(lp);

        controls.setTranslationX(width / 2);
        infoBar.setTranslationX(width / 2);
        relativeSurface.setTranslationX(-width / 2);
    }

    /**
     * In best-fit mode no aspect ratio and a scale of 0 leave the placement to LibVLC. The other
     * modes compute the scale or force an aspect ratio themselves.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using the MediaPlayer API */
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
            {
                Media.VideoTrack vtrack = this.mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // Tracks rotated by 90 degrees swap width and height before the ratios are
                // compared.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    // Example: a 1280x720 track on a 1080x1920 display gives ar 1.778 and dar
                    // 0.5625, so the vertical scale 1920/720, about 2.667, is used.
                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0);
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    /*
    * seek bar methods
    * */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For TV, a user drag at or past the program length snaps back to the tick position. When
        // an archive program reaches its length, the timer stops, the next archive program is
        // requested and the slider, label and tick start over.
        if (!isVod) {
        	System.out.println(seekBar.getProgress() + "  -  " + seekBar.getMax());
            if (fromUser) {
                Log.d("PLAYER-TEST", "change progress - " + seekBar.getProgress());
                if (seekBar.getProgress() >= item.getLength()) {
                    slider.setProgress(tick * 1000);
                    return;
                }
            }
            if (seekBar.getProgress() >= item.getLength() && item.isFromArc()) {
                arcTimer.cancel();
                presenter.getNextArcProgram(item);
                slider.setProgress(0);
                timeStart.setText(stringForTime(0));
                Bundle bundle = new Bundle();
                bundle.putString("end", item.getEnd());
                tick = 1;
            }
        } else {
            // For VOD, a user seek is sent on to the cast device when a cast session exists.
            if (fromUser) {
                CastSession castSession = presenter.getCastSession();
                if (castSession != null && castSession.getRemoteMediaClient() != null) {
                    castSession.getRemoteMediaClient().seek(progress);
                    Log.d("PLAYER-TEST", "change progress - " + seekBar.getProgress());
                }
            }
        }


        // The start label follows the thumb only for changes made by the user.
        if (!fromUser) return;
        timeStart.setText(stringForTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the controls up for 3600000 ms while the thumb is held, and freezes the automatic
        // position updates.
        show(3600000);
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Returns to the normal fade timeout. VOD seeks the local player in milliseconds. Archive
        // converts to seconds and requests a new url: startL 5000 and progress 125000 give tick
        // 125 and a new start of 5125.
        show(defaultTimeout);
        dragging = false;
        if (isVod) {
            mediaPlayer.setTime(seekBar.getProgress());
        } else {
            if (item.isFromArc()) {
                if (seekBar.getProgress() < item.getLength()) {
                    tick = seekBar.getProgress() / 1000;
                }
                item.setNewStartL(item.getStartL() + seekBar.getProgress() / 1000);
                presenter.getChannelUrl(item);
                draggingByUser = true;
            }
        }
    }


    @Override
    protected void hostActivity(BaseActivity hostActivity) {
        // Must run before onViewCreated, which reads the window and intent from this activity.
        this.hostActivity = hostActivity;
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        // Must run before onViewCreated, which reads isTablet and registers listeners on this
        // presenter.
        this.presenter = presenter;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The player is released before leaving so LibVLC does not outlive the screen.
                releasePlayer();
                hostActivity.onBackPressed();
                return true;
            case R.id.player_vod_ratio:
            case R.id.player_vod_fullcreen:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_player, menu);
        // The fullscreen item is shown only on tablets.
        if (presenter.isTablet) {
            menu.findItem(R.id.player_vod_fullcreen).setVisible(true);
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // The cast remote client is looked up for every event and stays null when no session
        // exists.
        RemoteMediaClient remoteMediaClient = null;
        CastSession castSession = presenter.getCastSession();
        if (castSession != null) {
            remoteMediaClient = castSession.getRemoteMediaClient();
        }

        switch (event.type) {
            case MediaPlayer.Event.Playing:
                // Playing keeps the screen on, clears the end flag and hides the splash logo. The
                // slider range comes from the player length for VOD and from the program length
                // for TV.
                hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                endReached = false;
                logo.setVisibility(View.GONE);
                btnPause.setImageResource(android.R.drawable.ic_media_pause);
                if (isVod) {
                    slider.setMax((int) mediaPlayer.getLength());
                    if (presenter.isCastConnected && remoteMediaClient != null) {
                        remoteMediaClient.play();
                        channelLogo.setVisibility(View.VISIBLE);
                    }
                } else {
                    slider.setMax(item.getLength());

                    if (presenter.isCastConnected && remoteMediaClient != null) {
                        channelLogo.setVisibility(View.VISIBLE);
                    } else {
                        channelLogo.setVisibility(View.GONE);
                    }

                }
                break;
            // Paused falls through to Stopped, so both show the play icon and allow the screen to
            // turn off.
            case MediaPlayer.Event.Paused:
                btnPause.setImageResource(android.R.drawable.ic_media_play);
                try {
                    if (presenter.isCastConnected && remoteMediaClient != null) {
                        remoteMediaClient.pause();
                    }
                    hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // falls through
            case MediaPlayer.Event.Stopped:
                btnPause.setImageResource(android.R.drawable.ic_media_play);
                try {
                    hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case MediaPlayer.Event.EndReached:
                // Only VOD records the end; the pause button then rebuilds the player.
                if (isVod) {
                    endReached = true;
                    surface.setBackgroundColor(Color.TRANSPARENT);
                    show(0);
                }
                break;
            case MediaPlayer.Event.TimeChanged:
                // Held back while dragging. VOD mirrors the local time to the cast device; archive
                // labels are driven by arcTimer instead.
                if (dragging) break;
                if (isVod) {
                    if (presenter.isCastConnected && remoteMediaClient != null) {
                        remoteMediaClient.seek(mediaPlayer.getTime());
                    }
                    timeStart.setText(stringForTime((int) mediaPlayer.getTime()));
                    timeEnd.setText(stringForTime((int) mediaPlayer.getLength()));
                } else {
                    if (item.isFromArc()) break;
                    timeStart.setText(stringForTime(item.getTime()));
                    timeEnd.setText(stringForTime(item.getLength()));
                }
                break;
            case MediaPlayer.Event.PositionChanged:
                // The slider follows the player time for VOD, tick*1000 for archive and the item's
                // time for live TV.
                if (dragging) break;
                if (isVod) {
                    slider.setProgress((int) mediaPlayer.getTime());
                } else {
                    if (item.isFromArc()) {
                        slider.setProgress(tick * 1000);
                    } else {
                        slider.setProgress(item.getTime());
                    }
                }
                break;
            case MediaPlayer.Event.Buffering:
                // Archive timing stops while buffering and restarts only when buffering reports
                // exactly 100; the indicator shows the percentage cut to an int, e.g. 42.5 becomes
                // 42.
                if (!isVod) {
                    if (item.isFromArc()) {
                        arcTimer.cancel();
                    }
                }
                loadingIndicator.setVisibility(View.VISIBLE);
                loadingIndicator.setProgress((int) event.getBuffering());
                if (event.getBuffering() == 100.0f) {
                    if (item.isFromArc()) {
                        arcTimer.start();
                    }
                    loadingIndicator.setVisibility(View.GONE);
                }
                if (presenter.isCastConnected && remoteMediaClient != null) {
                    surface.setBackgroundColor(Color.BLACK);
                }
                break;
        }
    }

    /**
     *
     * @param time time in milliseconds
     * @return formatted time h:mm:ss or mm:ss (if hours = 0)
     */
    private String stringForTime(int time) {
        int totalSeconds = time / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides the info bar or toolbar, the controls and every showOnce view, then reapplies the
     * immersive flags when fullscreen is on.
     */
    public void hide() {
        if (showing) {
            showing = false;
        }
        if (presenter.isTablet) {
            if (infoBar != null) {
                infoBar.setVisibility(View.GONE);
            }
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        if (controls != null) {
            controls.setVisibility(View.GONE);
        }
        for (View v : mShowOnceArray) {
            v.setVisibility(View.GONE);
        }
        mShowOnceArray.clear();
        if (fullscreenToggled) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void show() {
        show(defaultTimeout);
    }

    /**
     * With a timeout of 0 the controls stay up and no new fade is scheduled; any other value
     * restarts the fade countdown.
     */
    public void show(int timeout) {
        if (!showing) {
            showing = true;
        }
        if (presenter.isTablet) {
            if (infoBar != null) {
                infoBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }
        if (timeout != 0) {
            controls.removeCallbacks(mFadeOut);
            controls.postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * The view stays visible only until the next hide, which also empties the list.
     */
    public void showOnce(View v) {
        mShowOnceArray.add(v);
        v.setVisibility(View.VISIBLE);
        show();
    }


    public interface OnFinishHostActivity {
        void finishActivity();
    }

    /**
     * Handles taps and drags on the video: a confirmed single tap toggles the overlay, and
     * horizontal drags on live TV scroll rootView, which onTouch reads when the finger lifts.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (showing) {
                FragmentOLDPlayer.this.hide();
            } else {
                FragmentOLDPlayer.this.show(defaultTimeout);
            }
            // Returns the default result of the base listener after toggling.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (item == null) return false;
            if (mediaPlayer == null) return false;
            // Horizontal swipe on live tv scrolls the view to switch channels
            if (!item.isFromArc() && !isVod) {
                View layout = null;
                if (presenter.isTablet) {
                    if (infoBar != null) {
                        layout = infoBar;
                    }
                } else {
                    if (toolbar != null) {
                        layout = toolbar;
                    }
                }
                // While the bar is visible, only drags that start between the bar height and
                // rootView height minus that height scroll: with a height of 1000 and a bar of
                // 120, the start must lie between 120 and 880.
                int topLimit = layout.getHeight();
                int bottomLimit = rootView.getHeight() - layout.getHeight();
                if (layout.getVisibility() == View.VISIBLE) {
                    if (e1.getY() > topLimit && e1.getY() < bottomLimit) {
                        rootView.scrollBy((int) distanceX, 0);
                    }
                } else {
                    rootView.scrollBy((int) distanceX, 0);
                }
            }
            // Consumes the scroll, so onTouch returns early for these moves.
            return true;
        }
    }

}
