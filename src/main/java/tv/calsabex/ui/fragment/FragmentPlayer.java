/*
 * Plays live TV channels, archive programmes and video-on-demand items through LibVLC, either
 * embedded in a tablet screen or inside a phone player activity. initializePlayer reads the mode
 * and asks the Presenter for a stream; the presenter answers through setTvUrl or setVodUrl. Those
 * call createPlayer, which builds a LibVLC instance and MediaPlayer, attaches the SurfaceView and
 * hands the URL to startPlay. From then on onEvent keeps the slider, time labels and buffering
 * indicator in step with the player. The fragment-wide fields item, savedLength, paused_pos,
 * archivePaused and tick carry archive position between stop, seek and restart. Touch gestures
 * change volume or brightness or swipe to another channel, and the overlay controls hide
 * themselves after a timeout.
 */
package tv.calsabex.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.database.DatabaseHelper;
import tv.calsabex.listeners.TvPlayerUrlListener;
import tv.calsabex.listeners.VodPlayerUrlListener;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.ObjectVodUrl;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.phoneActivityPlayer.PhonePlayerActivity;
import tv.calsabex.ui.vod.VodFragment;
import tv.calsabex.utils.DensityUtil;

public class FragmentPlayer extends BaseFragment implements IVLCVout.Callback, MediaPlayer.EventListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        IVLCVout.OnNewVideoLayoutListener,
        VodPlayerUrlListener, View.OnTouchListener, TvPlayerUrlListener

{

    /**
     * Start and end of the next archive programme, in seconds. mTimerTask polls until both are
     * non-zero and then sets savedLength to (fin - st) * 1000 milliseconds.
     */
    public static long archiveReloadSt;
    public static long archiveReloadFin;

    /**
     * Video placement modes read by updateVideoSurfaces and changeMediaPlayerLayout.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * defaultTimeout is the delay in milliseconds before the controls fade. SCROLL_STEP is the
     * 30-second jump used by the forward and rewind buttons.
     */
    private static final int defaultTimeout = 5000;
    private static final int SCROLL_STEP = 30000;

    /**
     * Gesture kinds for a scroll. GESTURE_FLAG is chosen on the first scroll event of a gesture
     * and reset to 0 on ACTION_UP in onTouch.
     */
    private static final int GESTURE_MODIFY_VOLUME  = 1;
    private static final int GESTURE_MODIFY_BRIGHT  = 2;
    private static final int GESTURE_MODIFY_CHANNEL = 3;
    private static int GESTURE_FLAG = 0;

    /**
     * Private and never reassigned in this class, so every layout calculation here takes the
     * SURFACE_BEST_FIT branch.
     */
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;

    private Toolbar toolbar;
    private MediaRouteButton mrb;

    private SeekBar slider;
    public ImageButton btnPause;
    public ImageButton btnRew;
    public ImageButton btnFwd;
    public ImageButton btnFscrn;
    public ImageButton btnBookmark;
    public ImageButton btnBack;
    private TextView timeStart;
    private TextView timeEnd;
    private TextView programName;
    private ProgressBar loadingIndicator;
    private TextView bufferIndicator;

    private ImageView logo;
    private ImageView prevLogo;
    private ImageView nextLogo;
    private ImageView channelLogo;

    /**
     * Size used for surface layout. On phones it is the decoded video size reported by
     * onNewVideoLayout. On tablets it is the container size passed to setSize. A zero product
     * makes updateVideoSurfaces fill the window instead of computing an aspect ratio.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * A position in seconds. releasePlayer resets it to 1 for non-archive items, and an archive
     * seek sets it to progress / 1000. onProgressChanged moves the slider back to tick * 1000 when
     * the user drags past the item length.
     */
    private int tick = 1;

    /**
     * Slider maximum in milliseconds for TV playback. createPlayer copies it from
     * item.getLength(), mediaStop rebuilds it from the end-time label, and mTimerTask derives it
     * from the archiveReload values.
     */
    private int savedLength = 0;

    private SurfaceView surface;
    private SurfaceHolder holder;
    private FrameLayout rootView;
    private RelativeLayout controls;
    private RelativeLayout infoBar;
    private RelativeLayout relativeSurface;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;

    private LibVLC libvlc;
    public MediaPlayer mediaPlayer;

    /**
     * Visible picture size and sample aspect ratio, filled by onNewVideoLayout and used by
     * updateVideoSurfaces to compute the aspect ratio.
     */
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    /**
     * Set by mediaPause and cleared by mediaPlay. The pause button only pauses or stops when this
     * is false and the player reports playing.
     */
    private boolean paused = false;
    private boolean draggingByUser = false;
    private boolean stopped = false;
    private boolean showing = true;
    private boolean updated = true;
    /**
     * True while the user holds the slider. While it is true, TimeChanged and PositionChanged
     * events leave the slider and labels alone.
     */
    private boolean dragging = false;
    public boolean fullscreenToggled = false;
    /**
     * Set when a VOD stream ends. The next pause-button press then rebuilds the player from
     * vodObject.url.
     */
    private boolean endReached = false;
    private boolean isVod = false;
    private boolean isArchive = false;
    /**
     * Set in onPause after the player was stopped. A VOD play press then reloads the media and
     * seeks to the slider position instead of merely resuming.
     */
    private boolean minimized = false;

    /**
     * Current channel, programme or VOD entry. It starts as an empty Item rather than null because
     * onPause, onTouch and releasePlayer call item.isFromArc() before any URL arrives.
     */
    private Item item = new Item();

    /**
     * Parent-code dialog captured when its OK button is pressed; setTvUrl dismisses it once the
     * protected channel's URL arrives.
     */
    public DialogInterface mainDialogInterface;

    // Progress value in mediacontroller before switching off
    private int paused_pos;
    /**
     * Either "tv" or "vod". It is read from the intent only in the phone branch of
     * initializePlayer and selects which presenter listener is registered and removed.
     */
    public String playerType = "";

    // old channel description
    private String oldDesc = "";
    /**
     * True after an archive stream was stopped with its position saved. While it is set,
     * createPlayer keeps the existing player, Playing events keep the slider maximum, and setTvUrl
     * shows paused_pos as the start time. initializePlayer and mTimerTask clear it.
     */
    private boolean archivePaused = false;

    /**
     * Polls mTimerTask every 500 ms after an archive programme runs out; the task cancels it
     * itself.
     */
    private Timer timer;
    private CountDownTimer arcTimer;

    private LinearLayout playerControl;
    private TextView nameControl;
    private TextView valueControl;
    private AudioManager audioManager;
    private WindowManager.LayoutParams lpa;
    private Handler mHandler;
    /**
     * Brightness state for the gesture panel. currentBrightness starts from the window attribute,
     * which is negative when the window follows the system setting. maxBrightness caps it at the
     * window's full brightness, 1.
     */
    private float currentBrightness;
    private int currentVolume;
    private int maxVolume;
    private float maxBrightness;

    private View view;
    /**
     * Kept so that a repeated call dismisses the previous dialog before showing a new one.
     */
    private AlertDialog dialogNetworkError;
    private AlertDialog dialogParentCode;


    //for managing UI visibility
    private View decorView;
    /**
     * Immersive full-screen flags. They are applied on phones at start, on tablets when fullscreen
     * is toggled, and again in hide while fullscreenToggled is set.
     */
    private int uiOptions;

    //position where video should be rewinded
    private String rewind = null;

    //Settings
    private SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    /**
     * setVolume uses this editor to store the last gesture volume under "volume".
     */
    private SharedPreferences.Editor editor = mSettings.edit();

    //ArrayList for control views in VLCPlayer UI
    private ArrayList<View> mShowOnceArray = new ArrayList<>();

    /**
     * Last VOD URL received. Pressing play after minimizing, or after the end of playback, replays
     * from it.
     */
    private ObjectVodUrl vodObject;

    private Bundle urlBundle;

    /**
     * Shared buffer behind mFormatter. stringForTime clears it before each format, so the returned
     * string must be used before the next call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Injected through getPresenter. It supplies stream URLs, the tablet flag, the network buffer
     * size, login name and localized strings.
     */
    private Presenter presenter;
    private GestureDetector gestureDetector;

    /**
     * Filled by parseResult: the ad URL first when present, then the main URL.
     */
    private ArrayList<String> playList;

    /**
     * Injected through hostActivity(). In the phone branch of initializePlayer it is cast to
     * PhonePlayerActivity.
     */
    private BaseActivity hostActivity;

    /**
     * Channel list used for swipe switching and neighbour logos. When there is no parent code,
     * setTvUrl replaces it with a copy that leaves out protected channels.
     */
    private ArrayList<Item> fullList;




    //объект фрагмента инфлейтим по лайауту

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Only inflates the layout; onViewCreated looks up the views.
        return inflater.inflate( R.layout.activity_fullscreen_vlc_player, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        // Looks up every view before initializePlayer runs, because initializePlayer registers
        // listeners on them. onResume also calls initializePlayer, so a new fragment runs it once
        // here and once there.
        super.onViewCreated( view, savedInstanceState );
        toolbar = view.findViewById( R.id.toolbar );
        btnBookmark = view.findViewById( R.id.bookmark );
        btnFwd = view.findViewById( R.id.ffwd );
        btnRew = view.findViewById( R.id.rew );
        btnPause = view.findViewById( R.id.btn_pause );
        btnBack = view.findViewById( R.id.back_button );
        btnFscrn = view.findViewById( R.id.fullscreen_button );

        timeStart = view.findViewById( R.id.epg_time_start );
        timeEnd = view.findViewById( R.id.epg_time_end );

        bufferIndicator = view.findViewById( R.id.buffer_indicator );
        programName = view.findViewById( R.id.programName );
        slider = view.findViewById( R.id.mediacontroller_progress );
        surface = view.findViewById( R.id.surface );
        rootView = view.findViewById( R.id.video_surface_container );
        loadingIndicator = view.findViewById( R.id.loading_screen );
        controls = view.findViewById( R.id.controls );

        infoBar = view.findViewById( R.id.info_bar );
        relativeSurface = view.findViewById( R.id.activity_fullscreen_vlc_player );

        logo = view.findViewById( R.id.logo_screen );
        prevLogo = view.findViewById( R.id.prev_logo );
        channelLogo = view.findViewById( R.id.channel_logo );
        nextLogo = view.findViewById( R.id.next_logo );

        // Surface holder for the video view; releasePlayer sets it to null.
        holder = surface.getHolder();

        playerControl = view.findViewById(R.id.players_controls);
        nameControl = view.findViewById(R.id.control_name);
        valueControl = view.findViewById(R.id.control_value);

        initializePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        // Re-registers the presenter listener removed in onPause and, on phones, asks for the
        // stream URL again.
        initializePlayer();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Unregisters the URL listener so that presenter answers arriving while paused do not
        // restart playback.
        if(playerType.equals("tv")) {
            presenter.setTvPlayerUrlListener( null);
        }

        if(playerType.equals("vod")) {
            presenter.setVodPlayerUrlListener( null);
        }

        // mediaStop handles archive items itself by saving slider position and length before
        // stopping, so both branches end the same way.
        if (mediaPlayer != null) {
            if (item.isFromArc()) {
                mediaStop();
            } else {
                mediaStop();
            }
        }
        // Tells the pause button that the VOD player was stopped and must be reloaded rather than
        // resumed.
        minimized = true;
        super.onPause();
    }



    @Override
    public void setVodUrl( ObjectVodUrl vodObject )
    {
        // Presenter callback with the VOD stream. show(0) shows the controls without scheduling a
        // fade.
        show(0);
        this.vodObject = vodObject;
        Item inputItem = new Item();

        btnBookmark.setVisibility(View.VISIBLE);

        // Takes the VOD id and title from the intent so that bookmarks record them.
        item.setCid( hostActivity.getIntent().getStringExtra( "fid" ) );
        item.setDesc( hostActivity.getIntent().getStringExtra( "desc" ) );
        inputItem.setName( hostActivity.getIntent().getStringExtra("desc") );
        inputItem.setIcon( hostActivity.getIntent().getStringExtra("poster") );
        inputItem.setUrl( this.vodObject.url );
        inputItem.setEndL(item.getEndL() );
        inputItem.setStartL(item.getStartL());
        inputItem.setLive( false );
        inputItem.setVideo(true);
        Log.d("PLAYER-TEST-VOD","URL in set");
        Log.d("PLAYER-TEST-VOD",this.vodObject.url);
        // createPlayer already starts playback through startPlay, whose mediaPlay also uses the
        // rewind mark. The following mediaPlay runs the play step a second time.
        createPlayer( this.vodObject.url );

        mediaPlay();

    }



    @Override
    public void setVodUrlNetworkError()
    {
        // Presenter callback when the VOD URL request fails.
        showNetworkErrorDialog();
    }

    @Override
    public void setTvUrl( Item input )
    {
        // Presenter callback with a channel Item carrying its URL, archive flag and channel list.
        // The bookmark button is shown only for channels with an archive.
        item = input;
        if (input.isHaveArc()) {
        btnBookmark.setVisibility(View.VISIBLE);
        }

        fullList = input.getFullList();

        // Without a stored parent code, protected channels are dropped from the swipe list. For
        // example, A, B (protected), C becomes A, C, so a swipe from A lands on C.
        if (presenter.getParentCode() == null) {

            //убираем протектед каналы
            ArrayList<Item> temp = new ArrayList();
            for (int i = 0; i < fullList.size(); i++){
                if ( !fullList.get(i).isProtect())
                temp.add(fullList.get(i));
            }
            fullList = temp;
        }

        // A URL has arrived, so any open parent-code dialog is closed.
        if (dialogParentCode != null)
            dialogParentCode.dismiss();

        if (mainDialogInterface != null)
            mainDialogInterface.dismiss();

        // Tablets show the programme description in the info bar and the channel fragment. Phones
        // show it as the toolbar title.
        if (presenter.isTablet)
        {
            programName.setText(input.getShortDesc());
            FragmentChannels.getInstance().setProgramInfoLayout(input, null, null);
        } else
        {
            toolbar.setTitle(input.getShortDesc());
        }

        // Only archive playback can be sought with the slider; live TV keeps it disabled.
        if (input.isFromArc()) {
            slider.setEnabled( true );
        } else {
            slider.setEnabled( false );
        }

        // getIcon() must not be null here; an empty string skips loading.
        if (!input.getIcon().isEmpty())
            Picasso.with(hostActivity).load(input.getIcon()).into(channelLogo);


        // createPlayer sets savedLength from item.getLength() unless archivePaused is set, so the
        // end label below shows either the new length or the one saved by mediaStop.
        createPlayer( input.getUrl() );
        if (input.isFromArc()) {
            isArchive = true;
            // A resumed archive shows the saved position. For example, paused_pos 754000 ms is
            // shown as "12:34".
            if ( archivePaused ) {
                timeStart.setText( stringForTime( paused_pos ) );
            } else {
                timeStart.setText( stringForTime( 0 ) );
            }
            timeEnd.setText( stringForTime( savedLength ) );
        }

        // Needs fullList, which was assigned just above.
        setNextPrevChannelIcons(input);

        Bundle bundle = new Bundle();
        bundle.putString("channel_name", item.getName());
        // Integer.parseInt requires a numeric channel id; any other cid throws
        // NumberFormatException at this point.
        bundle.putInt("channel_id", Integer.parseInt(item.getCid()));
    }



    @Override
    public void setTvUrlNetworkError()
    {
            // Presenter callback when the channel URL request fails.
            showNetworkErrorDialog();
    }

    @Override
    public void updateTvInfo( Item input )
    {

        // Refreshes programme text, slider range and neighbour logos for a new item without
        // touching the player.
        item = input;
        if (presenter.isTablet)
        	programName.setText(input.getShortDesc());
        else
        	toolbar.setTitle(input.getShortDesc());

        if (!isVod)
            slider.setMax(savedLength);

        if (presenter.isTablet)
            FragmentChannels.getInstance().setProgramInfoLayout(input, null, null);

        setNextPrevChannelIcons(input);
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        // Injection hook that stores the presenter for all later calls.
        this.presenter = presenter;
    }



    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Releases LibVLC before navigating back so that the native player is freed. The
        // fullscreen and ratio items are consumed with no action.
        switch (item.getItemId()) {
            case android.R.id.home:
                releasePlayer();
                hostActivity.onBackPressed();
                return true;
            case R.id.player_vod_fullcreen:
            case R.id.player_vod_ratio:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {

        // setHasOptionsMenu is called only in the phone branch of initializePlayer. The fullscreen
        // entry is made visible only when the presenter reports a tablet.
        inflater.inflate(R.menu.menu_player, menu);
        if (presenter.isTablet){

            menu.findItem(R.id.player_vod_fullcreen).setVisible(true);

        }

    }

    @Override
    public void onEvent( MediaPlayer.Event event )
    {
        // Maps LibVLC player events onto the overlay: keep-screen-on flag, play/pause icon,
        // loading indicator, slider and time labels.
        switch (event.type) {
            case MediaPlayer.Event.MediaChanged:
                break;

            case MediaPlayer.Event.Opening:

                break;

            case MediaPlayer.Event.EndReached:
                // Only VOD reacts to the end of a stream. show(0) keeps the controls up with no
                // fade so the user can restart.
                if (isVod) {
                    endReached = true;
                    surface.setBackgroundColor(Color.TRANSPARENT);
                        show(0);
                }
                break;

            case MediaPlayer.Event.Playing:
                // The screen is kept awake while playing, and the flag is cleared again on Paused
                // or Stopped.
                hostActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                endReached = false;
                logo.setVisibility( View.GONE );
                btnPause.setImageResource( android.R.drawable.ic_media_pause );
                // The VOD slider spans the media length in milliseconds. The TV slider spans
                // savedLength unless a stopped archive is resuming, which keeps the range it
                // already had.
                if (isVod) {
                    slider.setMax( (int) mediaPlayer.getLength() );
                } else {
                    if ( !archivePaused ) {
                        slider.setMax( savedLength );
                    }
                    channelLogo.setVisibility( View.GONE );
                }
                break;
            // Paused falls through so that it is handled the same as Stopped.
            case MediaPlayer.Event.Paused:

            case MediaPlayer.Event.Stopped:
                btnPause.setImageResource( android.R.drawable.ic_media_play );
                // A null activity or window is caught and logged, so the event callback cannot
                // crash on it.
                try {
                    hostActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            // Buffering reports a percentage from 0 to 100; the indicator is hidden when it
            // reaches 100.
            case MediaPlayer.Event.Buffering:
                loadingIndicator.setVisibility( View.VISIBLE );
                loadingIndicator.setProgress( (int) event.getBuffering() );

                if (event.getBuffering() == 100) {
                    loadingIndicator.setVisibility( View.GONE );
                }
                break;
            case MediaPlayer.Event.TimeChanged:

                if (!dragging) {
                    // VOD progress follows the player clock. The archive slider counts from the
                    // programme start and gains a fixed 200 ms per event. Live TV leaves the
                    // slider alone.
                    if (isVod) {

                        slider.setProgress( (int) mediaPlayer.getTime() );

                    } else {
                        if (item.isFromArc()) {
                            slider.setProgress( slider.getProgress() + 200 );
                        }
                    }
                }
                break;
            case MediaPlayer.Event.PositionChanged:
                if (!dragging) {
                    if (isVod) {
                        timeStart.setText( stringForTime( (int) mediaPlayer.getTime() ) );
                        timeEnd.setText( stringForTime( (int) mediaPlayer.getLength() ) );
                    } else {

                        // Live TV labels come from the item's programme time and length. Archive
                        // labels are updated through onProgressChanged instead.
                        if (!item.isFromArc()) {
                            if (presenter.isTablet)
                                timeStart.setText( stringForTime( item.getTime() ) );
                            else
                                timeStart.setText( stringForTime( item.getTime() ) );

                            timeEnd.setText( stringForTime( (int) item.getLength() ) );
                        }
                    }
                }
                break;
            case MediaPlayer.Event.Vout:
                // A video output was created, so the surface is sized again.
                updateVideoSurfaces();
                break;
        }
    }

    @Override
    public Item getCurrentChannel()
    {
        return item;
    }


    @Override
    public void requestParentCode( Item inputItem )
    {
        showParentCodeRequestDialog(inputItem);
    }

    @Override
    public void onNewVideoLayout( IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen )
    {
    	// Stores the visible size and SAR for the aspect calculation. Tablets keep the container
    	// size as the layout size; phones adopt the decoded video size.
    	mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;

        if (presenter.isTablet)
        {

            setSize( mVideoWidth, mVideoHeight );

        } else
        {
        	mVideoWidth = width;
            mVideoHeight = height;

           updateVideoSurfaces();
        }
    }


    /**
     * Required by IVLCVout.Callback; no work is done on surface creation or destruction.
     */
    @Override
    public void onSurfacesCreated( IVLCVout vout ) {}

    @Override
    public void onSurfacesDestroyed( IVLCVout vout ) {}


    @Override
    public void onClick( View view )
    {
        // Every button is ignored until createPlayer has made a MediaPlayer.
        if ( mediaPlayer == null )
        {
            return;
        }

        switch (view.getId()) {

            case R.id.bookmark:
        {
            // A bookmark is written only while playing. time_mark is the programme start plus the
            // slider position in whole seconds; for example, start 5000 with progress 90500 ms
            // stores 5090. VOD rows store the slider maximum in seconds as dt_end. Channel rows
            // store the programme's start and end.
            if (mediaPlayer.isPlaying()) {
            SQLiteDatabase db = new DatabaseHelper(getContext()).getWritableDatabase();
            String owner = presenter.getLoginName();
            ContentValues values = new ContentValues();

            if (isVod) {

                values.put("inside_id", item.getCid());
                values.put("name", item.getShortDesc());
                values.put("channel_name", "");
                values.put("type", "vod");
                values.put("time_mark", item.getStartL() + slider.getProgress() / 1000);
                values.put("dt_create", System.currentTimeMillis() / 1000);
                values.put("dt_end", slider.getMax() / 1000);
                values.put("owner_id", owner);

            } else {

                values.put("inside_id", item.getCid());
                values.put("name", item.getShortDesc());
                values.put("channel_name", item.getName());
                values.put("type", "channel");
                values.put("time_mark", item.getStartL() + slider.getProgress() / 1000);
                values.put("dt_create", System.currentTimeMillis() / 1000);
                values.put("dt_start", item.getStartL());
                values.put("dt_end", item.getEndL());
                values.put("owner_id", owner);
            }

            // SQLiteDatabase.insert returns -1 on failure, which selects the error toast.
            long resID = db.insert( "bookmarks", null, values );
            db.close();
            if (resID == -1) {
                Toast.makeText( getContext(), "Error add to bookmarks", Toast.LENGTH_SHORT ).show();
            } else {
                Toast.makeText( getContext(), Presenter.getString( getContext(), "bookmarks_message_add" ), Toast.LENGTH_SHORT ).show();
            }
        }
        break;
    }

            case R.id.btn_pause:

                // While playing, VOD pauses, but live TV and archive are stopped. mediaStop saves
                // the archive position so that playback can restart from it.
                if ( !paused && mediaPlayer.isPlaying() ) {
                    loadingIndicator.setVisibility( View.GONE );
                    if ( isVod ) {
                        mediaPause();
                    } else {
                        if (item.isFromArc()) {
                            mediaStop();
                        } else {
                            mediaStop();
                        }
                    }
                } else {
                    if ( !isVod ) {
                        // Resuming TV asks the presenter for a fresh URL. For archive, the new
                        // start is the programme start plus the slider position in seconds; for
                        // example, start 5000 with progress 120000 asks for 5120.
                        if ( !item.getUrl().isEmpty() ) {


                            if (item.isFromArc()) {

                                long newStart = 0;
                                newStart = item.getStartL() + slider.getProgress() / 1000;

                                item.setNewStartL(newStart);
                            }
                            Bundle bundle = new Bundle();

                            bundle.putSerializable( "bundle", item );
                            presenter.getChannelUrl( item );
                            draggingByUser = true;

                            loadingIndicator.setVisibility( View.VISIBLE );

                            // The button is disabled for one second so that repeated taps do not
                            // send repeated URL requests. The return skips the end-of-stream check
                            // below.
                            btnPause.setClickable( false );

                            btnPause.postDelayed(new Runnable() {

                                @Override
                                public void run()
                                {
                                    btnPause.setClickable( true );
                                }
                            }, 1000 );
                            return;
                        }
                    } else {
                        // After onPause stopped the VOD player, the media is loaded again and
                        // sought to the slider position. Without a stored URL the press does
                        // nothing.
                        if ( isVod && minimized ) {
                            if ( vodObject != null && !vodObject.url.isEmpty() ) {
                                startPlay( vodObject.url );

                                mediaPlay();

                                mediaPlayer.setTime( slider.getProgress() );

                                minimized = false;

                                break;
                            } else
                                return;
                        } else {
                            mediaPlay();
                        }
                    }
                }
                // After the end of a VOD stream, the player is rebuilt from the stored URL.
                if ( endReached && isVod ) {
                    createPlayer(vodObject.url);
                }
                break;

            case R.id.ffwd:
                // The seek target is taken from the slider, not from the player clock. Near the
                // start it can be negative; for example, progress 10000 gives -20000.
                mediaPlayer.setTime( slider.getProgress() + SCROLL_STEP );
                break;
            case R.id.rew:
                mediaPlayer.setTime( slider.getProgress() - SCROLL_STEP );
                break;
            case R.id.fullscreen_button:
            	
            	// Tablets also ask the owning list fragment to switch layout. The toggle then
            	// flips the icon and either applies or clears the immersive flags.
            	if (presenter.isTablet){
            		if (isVod)
            			VodFragment.getInstance().switchToFullscreen();
            		else 
            			FragmentChannels.getInstance().switchToFullscreen();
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

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The gesture detector sees every event first. Only events it does not consume reach the
        // swipe logic below.
        if (gestureDetector != null)
            if (gestureDetector.onTouchEvent(event))
                return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            	break;
            // The end of a touch clears the gesture kind so that the next scroll is classified
            // afresh.
            case MotionEvent.ACTION_UP: GESTURE_FLAG = 0; break;

        }

        // For live TV, lifting the finger decides the channel switch from how far rootView was
        // scrolled: more than a quarter of the width either way. For example, at width 1080 the
        // threshold is 270, so scrollX 300 goes to the next channel and -300 to the previous one.
        // The scroll offset is reset in every case.
        if (!item.isFromArc() && !isVod && event.getActionMasked() == MotionEvent.ACTION_UP) {
            int surfaceWidth = rootView.getWidth();
            float transX = rootView.getScrollX();

            if (transX > surfaceWidth / 4){
                setNextChannel(true);
            } else
            if (transX < -(surfaceWidth / 4)){
                setNextChannel(false);
            } else {
                rootView.setScrollX(0);
            }

            rootView.setScrollX(0);

        }

        // Always returns true so that the view keeps receiving the rest of the touch stream.
        return true;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // Configuration changes need no work here beyond the base class.
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int incomingProgress, boolean incomingFromUser )
    {
        // TV only. If the user drags past the item length, the slider is put back to tick * 1000;
        // for example, tick 120 gives 120000.
        if (!isVod)
        {
            if ( incomingFromUser ) {

                Log.d( "PLAYER-TEST", "change progress - " + seekBar.getProgress() );
                if (seekBar.getProgress() >= item.getLength())
                {
                    slider.setProgress(tick*1000);
                    return;
                }
            }

            // When the archive slider reaches savedLength, the next programme is requested, and
            // mTimerTask polls every 500 ms until its bounds are known.
            if ( seekBar.getProgress() >= savedLength
            		&& (seekBar.getProgress() != 0) && (savedLength != 0) 
                    && item.isFromArc() ) {

                    presenter.getNextArcProgram(item);
                timer = new Timer();
                timer.schedule(new mTimerTask(), 0, 500);
                slider.setProgress( seekBar.getProgress() );
            }
        }
        // The start label always shows the slider position, whatever the mode.
        timeStart.setText(stringForTime(incomingProgress));
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {
        // A one-hour timeout keeps the controls up while the finger is on the slider, and dragging
        // stops event-driven slider updates.
        show( 3600000 );
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {
        // Restores the normal fade. VOD seeks in place. Archive records the chosen second in tick
        // when it lies within the item length, then re-requests the stream from programme start
        // plus that second.
        show( defaultTimeout );
        dragging = false;
        if (isVod) {
            if (mediaPlayer != null)
                mediaPlayer.setTime( seekBar.getProgress() );
        } else if (item.isFromArc()) {
            if (seekBar.getProgress() < item.getLength()) {
                tick = seekBar.getProgress() / 1000;
            }
            // restart the archive stream from the chosen position
            item.setNewStartL( item.getStartL() + seekBar.getProgress() / 1000 );
            presenter.getChannelUrl( item );
            draggingByUser = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // On becoming visible the TV URL listener is registered, whatever the mode. For VOD the
        // surface is detached and attached again before the controls are shown.
        if (isVisibleToUser) {

            presenter.setTvPlayerUrlListener(this);

            surface.invalidate();

            if ( libvlc != null && mediaPlayer != null ) {
                if ( playerType.equals( "vod" )) {
                    IVLCVout ivlcVout = mediaPlayer.getVLCVout();
                    if (ivlcVout.areViewsAttached())
                    {
                        ivlcVout.detachViews();
                    }
                    ivlcVout.setVideoView(surface);
                    ivlcVout.attachViews(this);

                }
                show(0);
            }
        }
    }

    @Override
    protected void hostActivity(BaseActivity hostActivity) {
        // Injection hook for the owning activity. Dialogs, intents, windows and Picasso all use
        // it.
        this.hostActivity = hostActivity;
    }

    private void showNetworkErrorDialog()
    {
        // Only one network-error dialog exists at a time. Its OK button finishes the host
        // activity.
        if (dialogNetworkError != null)
            dialogNetworkError.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder( hostActivity );
        builder.setTitle( Presenter.getString( hostActivity, "text_error" ) );
        builder.setMessage( Presenter.getString( hostActivity, "message_network_error" ) );

        builder.setPositiveButton( Presenter.getString( hostActivity, "btn_ok" ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                hostActivity.finish();
                dialogInterface.dismiss();
            }
        }
    );
        dialogNetworkError = builder.create();
        dialogNetworkError.show();
    }

    private void showParentCodeRequestDialog(Item item) {
        // Asks for the parent code of a protected channel. The OK listener is installed in onShow,
        // replacing the null one given to the builder, so a press does not close the dialog. The
        // code is stored on the item and its URL requested again, and setTvUrl later closes the
        // dialog through mainDialogInterface. An empty code is ignored. Cancel or back closes the
        // host activity on phones only.
        if (dialogParentCode != null)
            dialogParentCode.dismiss();

        View v = hostActivity.getLayoutInflater().inflate( R.layout.dialog_protected, null );
        EditText tvProtectCode = v.findViewById(R.id.tv_protect_code);
        CheckBox chBoxStorePass = v.findViewById(R.id.chbox_store_pass);
        chBoxStorePass.setText(Presenter.getString(getContext(),"check_store_password"));

        AlertDialog.Builder builder = new AlertDialog.Builder( hostActivity );
        builder.setView( v );
        builder.setTitle( Presenter.getString( hostActivity, "dialog_protected_header" ) );
        builder.setPositiveButton( Presenter.getString( hostActivity, "btn_ok" ), null );
        builder.setNegativeButton( Presenter.getString( hostActivity, "btn_cancel" ), null );
        dialogParentCode = builder.create();
        dialogParentCode.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!presenter.isTablet)
                    hostActivity.finish();
            } });
        dialogParentCode.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button bOk = dialog.getButton( AlertDialog.BUTTON_POSITIVE);
                        Button bCancel = dialog.getButton( AlertDialog.BUTTON_NEGATIVE);
                        bOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                mainDialogInterface = dialogInterface;
                                String protect = tvProtectCode.getText().toString();

                                if ( protect.isEmpty() ) {
                                    protect = null;
                                }

                                if (protect != null && item  != null) {

                                    boolean isChecked = chBoxStorePass.isChecked();
                                    item.setParentCode(protect);
                                    Bundle bundle = new Bundle();


                                    bundle.putSerializable("bundle", item);

                                    presenter.getChannelUrl(item);

                                }
                            }
                        });

                        bCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                dialogInterface.dismiss();

                                    if (!presenter.isTablet)
                                        hostActivity.finish();


                            }
                        });
                    }
                });

                dialogParentCode.show();
    }

    private void parseResult( String json )
    {
        // With an ad URL, the playlist holds the ad and then the main URL; otherwise only the main
        // URL. Either way only the main URL is played. Malformed JSON is logged and leaves the
        // list empty.
        playList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject( json );
            if ( jsonObject.has( "url" ) && jsonObject.has( "ad_url" ) ) {
                playList.add( jsonObject.getString( "ad_url" ) );
                playList.add( jsonObject.getString( "url" ) );
                createPlayer( jsonObject.getString( "url" ) );
            } else if ( jsonObject.has( "url" ) && !jsonObject.has( "ad_url" ) ) {
                playList.add( jsonObject.getString( "url" ) );
                createPlayer( jsonObject.getString( "url" ) );
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void disablePlayerNavigation()
    {
        // Hides the seek buttons and locks the slider.
        btnFwd.setVisibility( View.GONE );
        btnRew.setVisibility( View.GONE );
        slider.setEnabled( false );
    }

    private void setNextPrevChannelIcons(Item inputItem) {

        // Loads the logos of the channels before and after the current one, wrapping at both ends.
        // With five channels and the current one at index 0, the previous is 4 and the next is 1.
        // If the cid is not in the list, no logo is loaded.
        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).getCid().equals(inputItem.getCid())) {
                int prev = i-1;
                if (prev == -1)
                    prev = fullList.size()-1;
                Picasso.with(hostActivity).load(fullList.get(prev).getIcon()).into(prevLogo);

                int next = i+1;
                if (next == fullList.size())
                    next = 0;
                Picasso.with(hostActivity).load(fullList.get(next).getIcon()).into(nextLogo);
            }
        }
    }





    public void initializePlayer() {
        // Resets position counters, reads the starting audio and brightness levels, wires
        // listeners and the gesture detector, then lays out for tablet or phone. Finally it
        // registers with the presenter for the mode's URL callback. It needs the views from
        // onViewCreated and the injected presenter and host activity.
        playerControl.setVisibility(View.GONE);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // A negative value means the window follows the system brightness; brightnessControl
        // replaces it before use.
        currentBrightness = getActivity().getWindow().getAttributes().screenBrightness;
        maxBrightness = 1;
        lpa = getActivity().getWindow().getAttributes();
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Emptied here and refilled by setTvUrl, so swiping does nothing until a channel has
        // loaded.
        fullList = new ArrayList<>();
        mHandler = new Handler();

        //counters to pick up media from the last pause
        savedLength = 0;
        // Clearing archivePaused here makes the next createPlayer build a new player.
        paused_pos = 0;
        archivePaused = false;

        decorView = hostActivity.getWindow().getDecorView();
        uiOptions =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        //eventListeners
        btnPause.setOnClickListener(this);
        btnBack.setOnClickListener( this );
        btnFscrn.setOnClickListener( this );
        btnFwd.setOnClickListener( this );
        btnRew.setOnClickListener( this );
        btnBookmark.setOnClickListener(this);
        slider.setOnSeekBarChangeListener( this );
        rootView.setOnTouchListener( this );

        //format time for slider
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter( mFormatBuilder, Locale.getDefault() );

        //event to represent long tap
        gestureDetector = new GestureDetector( hostActivity, new MyGestureListener() );
        gestureDetector.setIsLongpressEnabled( true );

        // Tablets replace the toolbar with the info bar, and the fullscreen icon follows the
        // current toggle.
        if (presenter.isTablet) {
        toolbar.setVisibility(View.GONE);
        infoBar.setVisibility(View.VISIBLE);

        if (fullscreenToggled)
        	btnFscrn.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        else
        	btnFscrn.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        
        } else { 
        	logo.setVisibility( View.GONE );
        	setHasOptionsMenu(true);
        	
            // Phones take the mode from the intent, keep the screen awake, go immersive and use
            // the toolbar as action bar with a white back arrow. The intent must carry
            // player_type, because playerType.equals is called on it below.
            playerType = hostActivity.getIntent().getStringExtra( "player_type" );
            hostActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
            decorView.setSystemUiVisibility( uiOptions );
            ((PhonePlayerActivity)hostActivity).setSupportActionBar( toolbar );
            final Drawable upArrow = ContextCompat.getDrawable(hostActivity, R.drawable.ic_arrow_back_white_24dp);
            upArrow.setColorFilter(ContextCompat.getColor(hostActivity, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            ((PhonePlayerActivity)hostActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((PhonePlayerActivity)hostActivity).getSupportActionBar().setHomeAsUpIndicator(upArrow);
            ((PhonePlayerActivity)hostActivity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

            if (playerType.equals("vod")) {
                presenter.setVodPlayerUrlListener(this);
                isVod = true;
                // A tablet VOD sizes itself to the VodFragment container. A phone VOD requests the
                // URL by the intent's fid and keeps the intent's time_mark as the rewind point.
                if (presenter.isTablet) {
                	VodFragment vf = VodFragment.getInstance();
                	mVideoWidth = vf.vodPlayerContainer.getWidth();
                    mVideoHeight = vf.vodPlayerContainer.getHeight();
                    
                	setSize(mVideoWidth, mVideoHeight);

                } else {

                    Bundle bundle = new Bundle();
                    toolbar.setTitle(hostActivity.getIntent().getStringExtra("desc"));
                    rewind = hostActivity.getIntent().getStringExtra("time_mark");

                    bundle.putString("fid", hostActivity.getIntent().getStringExtra("fid"));
                    presenter.setViewRequest(RequestTypes.getVodUrl, bundle);
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            }

            if (playerType.equals("tv")) {
                presenter.setTvPlayerUrlListener(this);
                isVod = false;
                // A tablet TV sizes itself to the channel list's player container. A phone TV
                // requests the URL for the serialized Item in the intent and keeps its time_mark.
                if (presenter.isTablet)
                {
                    int height = hostActivity.getWindow().getDecorView().getHeight();
                    mVideoWidth = FragmentChannels.getInstance().vlcPlayerContainer.getWidth();
                    mVideoHeight = FragmentChannels.getInstance().vlcPlayerContainer.getHeight();
                    
                    setSize(mVideoWidth, mVideoHeight);

                } else {
                    presenter.getChannelUrl((Item) hostActivity.getIntent().getSerializableExtra("bundle"));
                    rewind = hostActivity.getIntent().getStringExtra("time_mark");
                }
            }
            // The controls start hidden; a tap or a URL callback shows them.
            hide();
    }





    private void mediaPause() {
        if (mediaPlayer == null)
            return;
        // VOD pause only; TV always stops through mediaStop instead.
        paused = true;
        mediaPlayer.pause();
    }

    public void mediaStop()
    {
        if (mediaPlayer == null)
            return;

        // For archive items, the slider position is saved and the end label is parsed back into
        // milliseconds, as "mm:ss" or "h:mm:ss". For example, "1:05:30" gives 3930 seconds and
        // 3930000 ms. archivePaused then makes the next createPlayer reuse this player.
        if (item.isFromArc()) {
        paused_pos = slider.getProgress();
        String[] temp = timeEnd.getText().toString().split(":");

        if ( temp.length == 2 ) {
            int sec = Integer.parseInt( temp[0] ) * 60 + Integer.parseInt( temp[1] );
            savedLength = SecondsToMilliseconds( sec );
        }
        if ( temp.length == 3 ) {
            int sec = Integer.parseInt( temp[0] ) * 3600 + Integer.parseInt(temp[1]) * 60 + Integer.parseInt(temp[2]);
            savedLength = SecondsToMilliseconds( sec );
        }
            archivePaused = true;
        }

        if(mediaPlayer != null || mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    private void mute()
    {
        // Mutes or unmutes the music stream through a newly fetched AudioManager.
        AudioManager amanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void unmute()
    {
        AudioManager amanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    private void mediaPlay() {
        if (mediaPlayer == null)
            return;

        // After play starts, any time_mark from the intent, in seconds, is applied. For archive
        // the slider is moved to it and the mark is dropped once the slider holds it. For other
        // items the player seeks there once.
        paused = false;
        mediaPlayer.play();

            if ( rewind != null ) {
                if ( item.isFromArc() ) {
                    int progress = SecondsToMilliseconds( Integer.parseInt( rewind ) );
                    slider.setProgress( progress );
                    slider.setMax( savedLength );
                    slider.refreshDrawableState();
                    // The progress is set before the new maximum, so a mark beyond the old maximum
                    // is clamped and kept for the next mediaPlay.
                    if ( slider.getProgress() >= progress ) {
                        rewind = null;
                    }
                } else {
                    mediaPlayer.setTime( SecondsToMilliseconds( Integer.parseInt(rewind) ) );
                    rewind = null;
                }
            }
    }

    private void setNextChannel(boolean isNext) {

        int nextIndex;
        // Finds the current cid in the swipe list, steps one channel forward or back with
        // wrap-around, stops playback and requests the neighbour's URL. The loading indicator
        // stays up until the new stream buffers. Nothing is requested if the cid is absent.
        loadingIndicator.setVisibility(View.VISIBLE);

        if (item.getFullList() != null){
            for (int i = 0; i < fullList.size(); i++) {
                String cid = item.getCid();
                long bufferTime = System.currentTimeMillis()/1000;
                Bundle nBundle = new Bundle();

                if (fullList.get(i).getCid().equals(cid)) {
                    if (isNext) {
                        nextIndex = i+1;
                        if (nextIndex == fullList.size())
                            nextIndex = 0;

                        Item next = fullList.get(nextIndex);
                        presenter.getChannelUrl(toNextChannelBundle(next));

                        break;}
                    else {
                        nextIndex = i-1;
                        if (nextIndex == -1)
                            nextIndex = fullList.size()-1;

                        Item next = fullList.get(nextIndex);
                        presenter.getChannelUrl(toNextChannelBundle(next));
                        break;
                    }
                }
            }
        }
    }



    private Item toNextChannelBundle(Item inputItem) {

        // Stops the current stream as a side effect and returns the same item for the URL request.
        mediaStop();
        return inputItem;

    }

    public void releasePlayer() {
        // Live channels restart the seek bounce position at one second.
        if (!item.isFromArc()) {
            tick = 1;
        }

        if (libvlc == null)
            return;

        if (mediaPlayer == null)
            return;

        // Stops playback, removes the surface callback, detaches the views and releases the player
        // and LibVLC. Both are then null, which the next createPlayer replaces.
        mediaStop();

        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        holder = null;
        mediaPlayer.release();
        mediaPlayer = null;
        libvlc.release();
        libvlc = null;
    }

    private void createPlayer(String media)
    {
    // While a stopped archive is pending, the existing player is reused and only new media is set.
    // Otherwise any old player is released and a fresh LibVLC is built with OpenSL ES audio output
    // and audio time-stretching.
    if (!archivePaused) {
        // освобождаем плеер, если он уже создан
        if (mediaPlayer != null)
            releasePlayer();

        try {
            // Создаем медиа плеер
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            libvlc = new LibVLC(hostActivity, options);
            mediaPlayer = new MediaPlayer(libvlc);
            // Устанавливаем слушателя событий плеера
            mediaPlayer.setEventListener(this);

            // Переменные для отображения Surface
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surface);
            vout.attachViews(this);

            // The item's length becomes the TV slider range for this stream.
            savedLength = item.getLength();
            // Change surface/layout sizes (depending on video sizes, and Screen Size)
            if (mOnLayoutChangeListener == null) {
                // Created once and reused. Removing the pending runnable before posting it
                // collapses a burst of layout changes into one resize on the handler.
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.isTablet)
                                setSize(mVideoWidth, mVideoHeight);
                            else
                                updateVideoSurfaces();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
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
            // If creation fails, the user is told and the player screen is closed.
            Toast.makeText(hostActivity, "ObjectError creating player!", Toast.LENGTH_LONG).show();
            hostActivity.finish();
        }
    }

        // A null media string leaves the player built but idle.
        if (media == null) {
            return;
        }
        startPlay(media);
    }

    private void startPlay(String media) {
        surface.setBackgroundColor(Color.TRANSPARENT);

        ArrayList<String> playlist = new ArrayList();

        if (mediaPlayer.isPlaying()) {

        }

        // Only the text before the first space is used as the URI, so any further words after the
        // URL are dropped.
        Uri uri = Uri.parse(media.split(" ")[0]);
        Media m = new Media(libvlc, uri);

        // The presenter's buffer setting is passed as the LibVLC network-caching option for this
        // media.
        m.addOption(":network-caching=" + presenter.getBuffer());
        mediaPlayer.setMedia(m);
        m.release();

        mediaPlay();
    }

    private void updateVideoSurfaces()
    {
        // Sizes the surface on phones from the decor view size. A zero dimension, such as before
        // layout, skips the pass.
        if (hostActivity == null)
            return;

        int width  = hostActivity.getWindow().getDecorView().getWidth();
        int height = hostActivity.getWindow().getDecorView().getHeight();

        if (width * height == 0)
            return;

        // Выставляем размер окна для mediaPlayer
        mediaPlayer.getVLCVout().setWindowSize(width, height);

        ViewGroup.LayoutParams lp = surface.getLayoutParams();

        // While the video size is unknown, the container fills the window and the MediaPlayer
        // places the picture itself.
        if ( mVideoWidth * mVideoHeight == 0 ) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams( params );

            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            changeMediaPlayerLayout( width, height );

            lp = surface.getLayoutParams();
            lp.width = width;
            lp.height = height;
            surface.setLayoutParams( lp );

            lp = relativeSurface.getLayoutParams();
            // The container is twice the window width and shifted left by half, while the controls
            // and toolbar are shifted right by half. For example, width 1080 gives a 2160-wide
            // container at -540 and controls at +540.
            lp.width = width * 2;
            relativeSurface.setLayoutParams( lp );

            lp = controls.getLayoutParams();
            lp.width = width;
            controls.setLayoutParams( lp );


            if (! presenter.isTablet) {
                lp = toolbar.getLayoutParams();
            	lp.width = width;
            	toolbar.setLayoutParams(lp);
            	toolbar.setTranslationX( width / 2 );
            }
            
            controls.setTranslationX( width / 2 );
            relativeSurface.setTranslationX( -(width / 2) );

            return;
        }

        // A surface set to MATCH_PARENT in both directions clears any forced aspect ratio and
        // scale on the player.
        if ( lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT ) {
            /* Reset original aspect ratio */
            mediaPlayer.setAspectRatio( null );
            mediaPlayer.setScale( 0 );
        }

        double dw = width, dh = height;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the decor size disagrees with the reported orientation, width and height are swapped.
        if (width > height && isPortrait || width < height && !isPortrait) {
            dw = height;
            dh = width;
        }

        // compute the aspect ratio
        double ar, vw;
        // The aspect ratio applies the sample ratio to the visible width. For example, 720x576
        // with SAR 16:15 gives vw 768 and ar 1.333.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = vw / mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = (double) mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                // Best fit letterboxes inside the display. For example, 1920x1080 (dar 1.778) with
                // ar 1.333 keeps height 1080 and sets width to 1440.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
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

        lp = relativeSurface.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        relativeSurface.setLayoutParams(lp);
    }


    public void setSize(int width, int height)
    {
        // Tablet sizing. The container size is stored as the layout size, the VLC window and
        // placement are updated, and the surface, container, controls and info bar get the same
        // half-width offsets as on phones.
        mVideoWidth = width;
        mVideoHeight = height;
        Presenter.debugOut(playerType + ": newlayout: " + width + ": " + height);

        int lameHeight = height * 9 / 16;
        if (mediaPlayer != null) {
            // Выставляем размер окна для mediaPlayer
            mediaPlayer.getVLCVout().setWindowSize(width, height);
            changeMediaPlayerLayout(width, height);
        }

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = width;
        lp.height = height;

        lp = rootView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lp);

        lp = surface.getLayoutParams();
        lp.width  = width;
        lp.height = height;
        surface.setLayoutParams(lp);

        lp = relativeSurface.getLayoutParams();
        lp.width = width * 2;
        relativeSurface.setLayoutParams(lp);

        lp = controls.getLayoutParams();
        lp.width = width;
        controls.setLayoutParams(lp);

        lp = infoBar.getLayoutParams();
        lp.width = width;
        infoBar.setLayoutParams(lp);
        controls.setTranslationX( width / 2 );
        infoBar.setTranslationX( width / 2 );

        relativeSurface.setTranslationX( -(width / 2) );

    }

    private void changeMediaPlayerLayout(int surfaceWidth, int surfaceHeight) {
        /* Change the video placement using the MediaPlayer API */
        switch (CURRENT_SIZE) {
            // Tells the player how to fit the picture into the surface for the current mode.
            case SURFACE_BEST_FIT:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // Tracks rotated by 90 degrees swap width and height before the ratio is computed.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if(CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    // Fit-screen scales by the side that overfills. For example, a 1920x1080
                    // surface and a 1280x720 video have equal ratios, so the scale is 1920/1280 =
                    // 1.5.
                    float ar = videoW / (float) videoH;
                    float dar = surfaceWidth / (float) surfaceHeight;

                    float scale;
                    if (dar >= ar)
                        scale = surfaceWidth / (float) videoW; /* horizontal */
                    else
                        scale = surfaceHeight / (float) videoH; /* vertical */
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    mediaPlayer.setScale(0);
                    // Fill stretches by forcing the surface's own ratio, reversed for rotated
                    // tracks.
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + surfaceWidth + ":" + surfaceHeight
                            : "" + surfaceHeight + ":" + surfaceWidth);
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

    /**
     * Plain int arithmetic; inputs above 2147483 seconds overflow.
     */
    private int SecondsToMilliseconds(int seconds){ return seconds*1000;}

    /**
     * Formats milliseconds as "h:mm:ss" from one hour upward and as "mm:ss" below. For example,
     * 3930000 gives "1:05:30" and 754000 gives "12:34". mediaStop parses these strings back.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public boolean isShowing() {
        // Tracks what show and hide last did, not the actual view visibility.
        return showing;
    }

    public void hide() {
        // Hides the toolbar or info bar, the controls, the gesture value panel and every view
        // added through showOnce. It also reapplies the immersive flags while fullscreen is on.
        if (showing) {
            showing = false;
        }
        if (presenter.isTablet)
        {
            if (infoBar != null)
            {
                infoBar.setVisibility(View.GONE);
            }
        } else
        {
            if (toolbar != null)
            toolbar.setVisibility( View.GONE );

        }

        if (controls != null)
            controls.setVisibility(View.GONE);

        for(View view : mShowOnceArray)
            view.setVisibility(View.GONE);

                mShowOnceArray.clear();
        if (fullscreenToggled) {
            decorView.setSystemUiVisibility(uiOptions);
        }
        playerControl.setVisibility(View.GONE);
    }

    public void show() {
                show(defaultTimeout);
    }

    public void show(int timeout) {
        // A timeout of 0 shows the controls without scheduling a fade, and a fade posted earlier
        // stays pending. Any other timeout cancels the pending fade and starts a new one.
        if (!showing) {
            showing = true;
        }
        if (presenter.isTablet)
        {
            if (infoBar != null)
            {
                infoBar.setVisibility(View.VISIBLE);
            }
        } else
        {
            if (toolbar != null)
                toolbar.setVisibility(View.VISIBLE);
        }

        if (controls != null)
            controls.setVisibility(View.VISIBLE);


        if (timeout != 0) {
            controls.removeCallbacks(mFadeOut);
            controls.postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Posted on the controls view by show and cancelled there before each new delay.
     */
    private final Runnable mFadeOut = new Runnable()
    {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reports a TV URL failure through the same path as the presenter callback.
     */
    private final Runnable timeoutUrlTimer = new Runnable()
    {
        @Override
        public void run() {
            setTvUrlNetworkError();
        }

    };

    /**
     * Shows the view along with the controls; the next hide hides it again and forgets it.
     */
    public void showOnce(View view) {
        mShowOnceArray.add(view);
        view.setVisibility(View.VISIBLE);
        show();
    }


    /**
     * Runs on the Timer thread every 500 ms. Once both archiveReload values are set, it posts to
     * the main looper to cancel the timer, set savedLength and reset the slider and labels. For
     * example, st 1000 and fin 4600 give 3600000 ms, shown as "1:00:00".
     */
    private class mTimerTask extends TimerTask {

        @Override
        public void run() {
            if ( archiveReloadFin != 0 && archiveReloadSt != 0 ) {
                new Handler(presenter.context.getMainLooper()).post(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                FragmentPlayer.this.timer.cancel();
                                savedLength = (int) (archiveReloadFin - archiveReloadSt) * 1000;

                                slider.setMax( savedLength );

                                slider.setProgress(0);
                                timeStart.setText(stringForTime(0));
                                timeEnd.setText(stringForTime(savedLength));
                                archivePaused = false;
                            } 
                        });
                }
        }
    }

    /**
     * Turns taps into showing and hiding the controls, and scrolls into volume, brightness or
     * channel-swipe changes.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles the controls with the normal fade delay.
            if (showing)
                hide();
            else
                show(defaultTimeout);

            return super.onSingleTapConfirmed( e );
        }


        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the start of a gesture so that onScroll picks the gesture kind only once.
            // Returning false leaves the rest of the down handling to the detector.
            firstScroll = true;
            Log.i("onTouch", "onDown");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Gestures do nothing until a player exists.
            if (item == null)
                return false;

            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();

            if (mediaPlayer == null)
                return false;

            if (firstScroll) {
                // On the first scroll event, mostly horizontal movement means channel swipe.
                // Vertical movement on the right 40% changes volume and on the left 40% changes
                // brightness. For example, at width 1000, x above 600 is volume and x below 400 is
                // brightness. The middle strip leaves the flag at 0, so no control responds.
                if(Math.abs(distanceX) >= Math.abs(distanceY)) {
                    GESTURE_FLAG = GESTURE_MODIFY_CHANNEL;
                } else {
                    if(mOldX > rootView.getWidth() * 3 / 5.0){
                        GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                    } else if(mOldX < rootView.getWidth() * 2 / 5.0){
                        GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                    }
                }

            }

            if(GESTURE_FLAG == GESTURE_MODIFY_CHANNEL){

                channelControl(distanceX, distanceY);

            } else if(GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {

                volumeControl(distanceX, distanceY);

            } else if(GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {

                brightnessControl(distanceX, distanceY);

            }

            firstScroll = false;
            return true;
        }




        private void channelControl(float distanceX, float distanceY) {

            // For live TV, horizontal moves of at least 1 dp scroll rootView with the finger.
            // onTouch then reads the scroll offset on release to decide the switch.
            if(Math.abs(distanceX) > Math.abs(distanceY)) {
                if (!item.isFromArc()) {
                        if (!isVod) {

                        if (distanceX >= DensityUtil.dip2px(getActivity(), 1)) {
                            rootView.scrollBy( (int) distanceX, 0 );

                        } else if (distanceX <= -DensityUtil.dip2px(getActivity(), 1)) {

                            rootView.scrollBy( (int) distanceX, 0 );

                        }
                    }
                }
            }
        }

        /**
         * Pending hide of the value panel, kept so that each new change can push the hide back.
         */
        private Runnable changeVolumeRunnable;
        private void volumeControl(float distanceX, float distanceY) {

            nameControl.setText(Presenter.getString(getContext(),"volume"));
            playerControl.setVisibility(View.VISIBLE);

            // GestureDetector distances are the previous position minus the current one, so moving
            // the finger up gives a positive distanceY and raises the volume. Each event beyond 1
            // dp moves one step within 0..maxVolume. The panel shows the percentage; for example,
            // 7 of 15 shows 46.
            if(Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(getActivity(), 1)) {
                    if (currentVolume < maxVolume)
                        currentVolume++;

                } else if (distanceY <= -DensityUtil.dip2px(getActivity(), 1)) {
                    if (currentVolume > 0)
                        currentVolume--;
                }
                int percents = (currentVolume * 100) / maxVolume;

                valueControl.setText( String.format( "%s", percents ) );
                setVolume( currentVolume );

                hidePlayerControlsThroughDelay();

            }
        }

        private void brightnessControl(float distanceX, float distanceY) {

            nameControl.setText(Presenter.getString(getContext(),"brightness"));
            playerControl.setVisibility(View.VISIBLE);

            // A negative starting brightness is replaced by the midpoint 0.5 before stepping.
            if (currentBrightness < 0) {
                if (currentBrightness <= 0) {
                    currentBrightness = 0.5f;
                }
                if (currentBrightness < 0.01f) {
                    currentBrightness = 0.01f;
                }
            }

            // Each vertical event beyond 1 dp moves the brightness by 100 divided by the view height
            // within 0.01..1, upward for an upward finger move. For example, a view 1080 high
            // moves it by about 0.093.
            if(Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(getActivity(), 1)) {
                    if (currentBrightness < maxBrightness)
                        currentBrightness = Math.min(maxBrightness, currentBrightness + 100f / rootView.getHeight());

                } else if (distanceY <= -DensityUtil.dip2px(getActivity(), 1)) {
                    if (currentBrightness > 0)
                        currentBrightness = Math.max(0.01f, currentBrightness - 100f / rootView.getHeight());
                }
            }

            // The window takes the brightness as it is, clamped to 0.01..1.0; 0.509 shows as "50 %".
            lpa.screenBrightness = currentBrightness;

            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }

            getActivity().getWindow().setAttributes(lpa);

            valueControl.setText( String.format( "%s %s", (int)(lpa.screenBrightness*100), "%" ) );

            hidePlayerControlsThroughDelay();
        }

        /**
         * Debounces hiding the value panel: each change cancels the pending hide and schedules a
         * new one 1.5 seconds later.
         */
        private void hidePlayerControlsThroughDelay() {
            if (changeVolumeRunnable != null)
                mHandler.removeCallbacks( changeVolumeRunnable );

            changeVolumeRunnable = () -> playerControl.setVisibility(View.GONE);
            mHandler.postDelayed( changeVolumeRunnable, 1500);
        }
    }

    private void setVolume(int volume) {
        // Sets the music stream volume with no system UI flags and stores it in preferences under
        // "volume".
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        editor.putInt("volume", volume);
        editor.apply();
    }
}
