/*
 * Plays one item, which is a live TV channel, an archived programme, a VOD film or a radio stream,
 * either in a local ExoPlayer or on a Cast receiver. onCreate builds playerDataBean from the
 * intent extras and observes the view model. onStart or onResume then creates exactly one of the
 * two players, and each creation ends in fillItemUrlOrByParentCode, which asks the view model for
 * the stream URL, prompting for a parental code first if needed. The LiveData observer then loads
 * the resolved address into the active player or starts the radio service. updateProgressBar polls
 * every second on mHandler to keep the seek bar and the programme title current, and touch
 * gestures change volume, brightness or channel.
 */
package tv.calsabex.ui.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.beans.PlayerDataBean;
import tv.calsabex.converters.CustomMediaItemConverter;
import tv.calsabex.enums.types.PlayerDataType;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.ObjectError;
import tv.calsabex.models.ObjectVodVideos;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.services.BackgroundExoPlayerService;
import tv.calsabex.ui.login.LoginActivity;
import tv.calsabex.utils.DensityUtil;
import tv.calsabex.utils.TimeUtils;

/**
 * One object serves as the touch listener of the player view, the listener of whichever player is
 * active, and the seek bar listener, so events from all three sources meet in the shared fields
 * below.
 */
public class PlayerActivity extends BaseActivity implements View.OnTouchListener, Player.Listener, SeekBar.OnSeekBarChangeListener {
    //region properties
    //TODO 1.block channel-switching if a child-lock
    public final String PARENT_PASSWORD = "parent_password";

    private static final String TAG = PlayerActivity.class.getCanonicalName();
    /**
     * Step used by the rewind and fast-forward buttons, in seek bar units. For VOD the seek bar
     * holds milliseconds, so one press moves 30 seconds.
     */
    private static final int SCROLL_STEP = 30000;
    private static final float MAX_BRIGHTNESS = 1F;
    private static final int GESTURE_MODIFY_VOLUME = 1;
    private static final int GESTURE_MODIFY_BRIGHT = 2;
    private static final int GESTURE_MODIFY_CHANNEL = 3;
    /**
     * Gesture mode picked on the first scroll event of a touch sequence and reset to 0 on
     * ACTION_UP in onTouch. Because it is static, every instance of this activity shares it.
     */
    private static int GESTURE_FLAG;
    /**
     * Read from the application context at field initialisation, before onCreate runs. The single
     * editor below is reused for the parental code and volume writes, and each write ends with
     * apply, which persists asynchronously.
     */
    private final SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    private final SharedPreferences.Editor editor = mSettings.edit();
    /**
     * Created in onCreate. It carries both the delayed hiding of the volume or brightness overlay
     * and the one-second progress polling loop.
     */
    private Handler mHandler;
    private Presenter presenter;
    private PlayerViewModel viewModel;
    /**
     * Set only while the radio service is bound through myConnection, and null otherwise.
     * radioStartByUrl compares its channel id so that the current station is not restarted.
     */
    private BackgroundExoPlayerService backgroundExoPlayerService;
    /**
     * After initializePlayer or initializeCastPlayer runs, at most one of mPlayer and mCastPlayer
     * is non-null, because each initializer releases the other player first.
     */
    private SimpleExoPlayer mPlayer;
    private CastPlayer mCastPlayer;
    /**
     * This is the window's own attributes object. brightnessControl changes it and hands it back
     * through setAttributes.
     */
    private WindowManager.LayoutParams lpa;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    private SessionManagerListener mSessionManagerListener;
    private CastStateListener mCastStateListener;
    private AudioManager audioManager;
    private GestureDetector gestureDetector;
    /**
     * These three fields are saved by releasePlayer and releaseCastPlayer. The next player
     * restores them through setPlayWhenReady, and fillMediaExoPlayer restores them through seekTo,
     * so switching between local and Cast playback keeps the place.
     */
    private boolean mPlayWhenReady = true;
    private long mPlaybackPosition = 0;
    private int mCurrentWindow = 0;
    /**
     * True while the user holds the seek bar thumb. updateProgressBar then stops overwriting the
     * progress, so the thumb does not jump back under the finger.
     */
    private boolean dragging;
    /**
     * Starts as the window's screenBrightness, which is negative while the window follows the
     * system setting. brightnessControl replaces a negative value with 0.5 before it adjusts
     * anything.
     */
    private float currentBrightness;
    /**
     * Both values are counted in STREAM_MUSIC volume steps and are read once in onCreate. After
     * that, only volumeControl changes currentVolume.
     */
    private int maxVolume;
    private int currentVolume;
    /**
     * Central playback state: the item, its type, bookmark flags, channel list, EPG list and the
     * playing flag. updateProgressBar may replace it with the bean returned by
     * switchProgramNameNextEpg.
     */
    private PlayerDataBean playerDataBean;

    //region view
    @BindView(R.id.image_button_back)
    ImageButton backButton;
    @BindView(R.id.channel_logo)
    ImageView channelLogo;
    @BindView(R.id.text_sub_title)
    TextView textSubTitle;
    @BindView(R.id.text_view_title)
    TextView textTitle;
    @BindView(R.id.mediacontroller_progress)
    SeekBar mSeekBar;
    @BindView(R.id.bookmark)
    ImageButton imageButtonBookmark;
    @BindView(R.id.button_rew)
    ImageButton imageButtonRew;
    @BindView(R.id.exo_play)
    ImageButton imageButtonPlay;
    @BindView(R.id.button_ffwd)
    ImageButton imageButtonFfwd;
    @BindView(R.id.button_prev_channel)
    ImageButton imageButtonPrevChannel;
    @BindView(R.id.button_next_channel)
    ImageButton imageButtonNextChannel;
    @BindView(R.id.text_duration)
    TextView textViewTimeEnd;
    @BindView(R.id.text_position)
    TextView textViewTimeStart;
    @BindView(R.id.player_view)
    PlayerView mPlayerView;
    @BindView(R.id.media_route_button)
    MediaRouteButton mMediaRouteButton;
    @BindView(R.id.players_controls)
    LinearLayout playerControl;
    @BindView(R.id.control_name)
    TextView textViewNameControl;
    @BindView(R.id.control_value)
    TextView textViewValueControl;
    //endregion

    //endregion

    //region SimpleOnGestureListenerImpl class
    private class SimpleOnGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
        /**
         * Set by onDown and cleared after the first onScroll, so the mode is chosen only from the
         * gesture's opening movement.
         */
        private boolean firstScroll;

        /**
         * The pending runnable that hides the overlay. It is replaced on each adjustment, so the
         * overlay disappears 1.5 s after the last change rather than after the first.
         */
        private Runnable changeVolumeRunnable;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles the ExoPlayer controller, and a double tap does not.
            if (mPlayerView.isControllerVisible()) {
                mPlayerView.hideController();
            } else {
                mPlayerView.showController();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            firstScroll = true;
            Log.i("onTouch", "onDown");
            // onTouch ignores the detector's return value and passes every event on anyway, so
            // returning false here does not stop later scroll callbacks.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With no item the gesture is ignored completely, so none of the three modes can
            // start.
            Item channel = playerDataBean.getItem();
            if (channel == null) {
                return false;
            }
            float x = e1.getX();
            float y = e1.getY();
            // Vertical gestures count only if they start between the top fifth and the bottom
            // fifth. For example, on a 1000 px view top is 200 and bottom is 800, so a drag that
            // starts at y 100 sets no mode and GESTURE_FLAG keeps its reset value.
            int top = mPlayerView.getHeight() / 5;
            int bottom = mPlayerView.getHeight() - top;
            int w = mPlayerView.getWidth();
            if (mPlayerView == null) {
                return false;
            }
            e2.getRawY();
            if (firstScroll) {
                // A mostly horizontal first move selects channel mode wherever it starts.
                // Otherwise the starting x decides: on a 1000 px wide view, x above 600 selects
                // volume, x below 400 selects brightness, and the middle band selects nothing.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    GESTURE_FLAG = GESTURE_MODIFY_CHANNEL;
                } else if (y > top && y < bottom) {
                    if (x > (double) w * 3 / 5) {
                        GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                    } else if (x < (double) w * 2 / 5) {
                        GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                    }
                }
            }
            // Later events follow the stored mode even if the finger changes direction, so a
            // volume drag that drifts sideways still changes only the volume.
            if (GESTURE_FLAG == GESTURE_MODIFY_CHANNEL) {
                channelControl(distanceX, distanceY);
            } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
                volumeControl(distanceX, distanceY);
            } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
                brightnessControl(distanceX, distanceY);
            }
            firstScroll = false;
            return true;
        }

        private void channelControl(float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {

                if (!playerDataBean.getItem().isFromArc() && !playerDataBean.getPlayerDataType().equals(PlayerDataType.VOD)) {
                    if (distanceX >= DensityUtil.dip2px(PlayerActivity.this.getBaseContext(), 1)) {
                    } else if (distanceX <= -DensityUtil.dip2px(PlayerActivity.this.getBaseContext(), 1)) {
                    }
                }
            }
        }

        /**
         * In GestureDetector, distanceY is the previous y minus the current y, so it is positive
         * when the finger moves up. Each event with at least 10 dp of vertical travel changes the
         * volume by one step, kept within 0 and maxVolume.
         */
        private void volumeControl(float distanceX, float distanceY) {
            textViewNameControl.setText(Presenter.getString(PlayerActivity.this.getBaseContext(), "volume"));
            playerControl.setVisibility(View.VISIBLE);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(PlayerActivity.this.getBaseContext(), 10)) {

                    if (currentVolume < maxVolume) {
                        currentVolume++;
                    }
                } else if (distanceY <= -DensityUtil.dip2px(PlayerActivity.this.getBaseContext(), 10)) {

                    if (currentVolume > 0) {
                        --currentVolume;
                    }
                }
                // Integer percentage for the overlay. For example, with maxVolume 15 and
                // currentVolume 8, the result is 800 / 15 = 53.
                int percentage = (currentVolume * 100) / maxVolume;

                textViewValueControl.setText(String.format("%s", percentage));
                // Applies the new step to the audio stream and also stores it in preferences under
                // the key volume.
                setVolume(currentVolume);
                hidePlayerControlsThroughDelay();
            }
        }

        private void brightnessControl(float distanceX, float distanceY) {
            textViewNameControl.setText(Presenter.getString(PlayerActivity.this.getBaseContext(), "brightness"));
            playerControl.setVisibility(View.VISIBLE);
            if (currentBrightness < 0) {
                if (currentBrightness <= 0) {
                    currentBrightness = 0.5f;
                }
                if (currentBrightness < 0.01f) {
                    currentBrightness = 0.01f;
                }
            }
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(PlayerActivity.this.getBaseContext(), 5)) {

                    // Each scroll event of at least 5 dp moves the brightness by 100 divided by the
                    // view height, capped at MAX_BRIGHTNESS at the top and at 0.01 at the bottom.
                    if (currentBrightness < MAX_BRIGHTNESS) {
                        currentBrightness = Math.min(MAX_BRIGHTNESS, currentBrightness + 100 / (float) mPlayerView.getHeight());
                    }
                } else if (distanceY <= -DensityUtil.dip2px(PlayerActivity.this.getBaseContext(), 5)) {

                    if (currentBrightness > 0) {
                        currentBrightness = Math.max(0.01f, currentBrightness - 100 / (float) mPlayerView.getHeight());
                    }
                }
            }
            // The window takes the brightness on its 0..1 scale. For example, one step up from 0.5
            // on a 1000 px view gives 0.5 + 100 / 1000 = 0.6. The result is clamped to 0.01..1, so
            // the screen never goes fully dark.
            lpa.screenBrightness = currentBrightness;
            if (lpa.screenBrightness > 1) {
                lpa.screenBrightness = 1;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }
            getWindow().setAttributes(lpa);
            // Shows the brightness as a whole percent, for example 0.6 becomes 60 %.
            textViewValueControl.setText(String.format("%s %s", (int) (lpa.screenBrightness * 100), "%"));
            hidePlayerControlsThroughDelay();
        }

        /**
         * Volume and brightness share this hide timer, so a change of either one restarts the 1500
         * ms countdown.
         */
        private void hidePlayerControlsThroughDelay() {
            if (changeVolumeRunnable != null) {
                mHandler.removeCallbacks(changeVolumeRunnable);
            }
            changeVolumeRunnable = () -> {
                playerControl.setVisibility(View.GONE);
            };
            mHandler.postDelayed(changeVolumeRunnable, 1500);
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of setup matters here. Views must be bound before the listeners are set, and
        // the view model must exist before getPlayerDataBeanOfBundle, which calls
        // viewModel.getChannelListOfCache. playerDataBean must be built before the EPG load and
        // before displayedControlsByType, which both read its type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
        mHandler = new Handler();
        gestureDetector = new GestureDetector(PlayerActivity.this.getBaseContext(), new SimpleOnGestureListenerImpl());
        gestureDetector.setIsLongpressEnabled(true);
        mPlayerView.setOnTouchListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        //volume
        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume range and the starting level come from the music stream. Gesture steps are
        // counted against these two numbers.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //brightness
        currentBrightness = getWindow().getAttributes().screenBrightness;
        lpa = getWindow().getAttributes();

        viewModel = ViewModelProviders.of(this).get(PlayerViewModel.class);

        // Uses presenter, which must already have been supplied through getPresenter, because it
        // reads the cached channel list for the item's group.
        playerDataBean = getPlayerDataBeanOfBundle();

        loadEpgListByChannelId();

        //init a player controls
        displayedControlsByType();

        // Releases the local player before leaving, and for radio also unbinds and stops the
        // background service, which holds its own player.
        backButton.setOnClickListener(v -> {
            releasePlayer();
            if (playerDataBean.getPlayerDataType().equals(PlayerDataType.RADIO)) {
                radioStop();
            }

            onBackPressed();
        });

        // The new value goes through onProgressChanged with fromUser true, so the buttons use the
        // same per-type seek logic as a drag on the seek bar. The value comes from the seek bar,
        // not from the player.
        imageButtonRew.setOnClickListener(view -> {
            int progress = mSeekBar.getProgress() - SCROLL_STEP;
            onProgressChanged(mSeekBar, progress, true);
        });

        imageButtonFfwd.setOnClickListener(view -> {
            int progress = mSeekBar.getProgress() + SCROLL_STEP;
            onProgressChanged(mSeekBar, progress, true);
        });

        // Saves the current seek bar position as a bookmark. Nothing is saved while the position
        // is 0.
        imageButtonBookmark.setOnClickListener(v -> saveVodOrTVBookmark(v.getContext()));

        // false asks the view model for the previous channel and true for the next one.
        imageButtonPrevChannel.setOnClickListener(v -> switchingChannel(false));
        imageButtonNextChannel.setOnClickListener(v -> switchingChannel(true));

        // Runs each time the view model posts a bean with a resolved URL or an error. The lambda
        // parameter hides the field of the same name, so the titles come from the posted bean
        // while fillMediaExoPlayer and fillMediaCastPlayer read the field's type.
        viewModel.getPlayerDataBeanMutableLiveData().observe(this, playerDataBean -> {
            // When the posted bean carries an error, nothing is loaded and the error is handled
            // instead.
            if (playerDataBean.getError() != null) {
                errorProcessing(playerDataBean.getError());
                return;
            }

            Item item = playerDataBean.getItem();
            String address = item.getUrl();

            // The logo is loaded only when the icon string is not empty, and Picasso loads it into
            // channelLogo.
            if (!item.getIcon().isEmpty()) {
                Picasso.with(getApplicationContext()).load(item.getIcon()).into(channelLogo);
            }

            // TV shows the channel name as the subtitle and the short description as the title.
            // The other types show the item title and the item name.
            textSubTitle.setText(playerDataBean.getPlayerDataType().equals(PlayerDataType.TV) ? playerDataBean.getItem().getName() : playerDataBean.getItem().getTitle());
            textTitle.setText(playerDataBean.getPlayerDataType().equals(PlayerDataType.TV) ? playerDataBean.getItem().getShortDesc() : playerDataBean.getItem().getName());

            //protected if code incorrect
            if (address.contains("protected")) {
                clearParentalCode();

                Toast.makeText(PlayerActivity.this, R.string.message_parental_code_incorrect, Toast.LENGTH_LONG).show();
                onBackPressed();
                return;
            }

            // Only video items go to the Cast receiver. Radio and other non-video items always
            // play locally or through the service.
            if (isExistsCastSession() && item.isVideo()) {
                fillMediaCastPlayer(address, item);
            } else {
                fillMediaExoPlayer(address, item);
            }

        });
    }

    /**
     * Обработка ошибки от сервера.
     *
     * @param error
     */
    private void errorProcessing(ObjectError error) {
        // Only code 11 is acted on: it goes to anotherClientLoggedIn, which closes the player,
        // opens the login screen and shows a toast. Every other code is dropped silently.
        if (error.getCode() == 11) {
            anotherClientLoggedIn();
        }
        //TODO Реализовать остальные ошибки
    }

    private void anotherClientLoggedIn() {
        showLoginActivity();
        Toast toast = Toast.makeText(this, Presenter.getString(getApplicationContext(), "message_another_client_was_logged"), Toast.LENGTH_LONG);
        toast.show();
    }

    public void showLoginActivity() {
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Putting null removes the key, so checkRememberParentCode then reads the empty default and
     * asks for the code again.
     */
    private void clearParentalCode() {
        editor.putString(PARENT_PASSWORD, null);
        editor.apply();
    }

    /**
     * Builds the local media item by type. VOD is declared as MP4 and TV as HLS (M3U8). RADIO
     * starts the background service and falls through to the empty default, so mediaItem stays
     * null and the local player is given nothing.
     */
    private void fillMediaExoPlayer(String address, Item item) {

        com.google.android.exoplayer2.MediaMetadata.Builder mediaMetadata = new MediaMetadata.Builder();
        mediaMetadata.setTitle(item.getShortDesc());
        MediaItem mediaItem = null;
        switch (playerDataBean.getPlayerDataType()) {
            case VOD:
                mediaItem = new MediaItem.Builder()
                        .setMediaMetadata(mediaMetadata.build())
                        .setMimeType(MimeTypes.APPLICATION_MP4)
                        .setUri(address).build();
                break;
            case TV:
                mediaItem
                        = new MediaItem.Builder()
                        .setUri(address)
                        .setMediaMetadata(mediaMetadata.build())
                        .setMimeType(MimeTypes.APPLICATION_M3U8).build();
                break;
            case RADIO:
                radioStartByUrl(address);
            default:
                //empty
        }
        if (mediaItem != null && mPlayer != null) {
            mPlayer.setMediaItem(mediaItem);
            // Restores the window index and position saved by the last release, so playback
            // resumes where the previous player stopped.
            mPlayer.seekTo(mCurrentWindow, mPlaybackPosition);
        }
    }

    /**
     * Sends the item straight to the receiver through RemoteMediaClient, with autoplay on. TV and
     * RADIO are sent as live streams, and VOD as a buffered MP4. The duration comes from
     * item.getLength.
     */
    private void fillMediaCastPlayer(String address, Item item) {

        com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, item.getName());
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, item.getShortDesc());
        movieMetadata.addImage(new WebImage(Uri.parse(item.getIcon())));

        MediaInfo mediaInfo = null;

        switch (playerDataBean.getPlayerDataType()) {
            case TV:
                mediaInfo = new MediaInfo.Builder(address)
                        .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_LIVE)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(item.getLength())
                        .build();
                break;
            case VOD:
                mediaInfo = new MediaInfo.Builder(address)
                        .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(movieMetadata)
                        .setStreamDuration(item.getLength())
                        .build();
                break;
            case RADIO:
                mediaInfo = new MediaInfo.Builder(address)
                        .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_LIVE)
                        .setMetadata(movieMetadata)
                        .setStreamDuration(item.getLength())
                        .build();
                break;
        }

        if (mediaInfo != null) {

            // Re-reads the current session because it may have changed since iniChromeCast stored
            // it. If the session has no media client, nothing is loaded.
            mCastSession = mSessionManager.getCurrentCastSession();

            RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                return;
            }
            remoteMediaClient
                    .load(mediaInfo,
                            new MediaLoadOptions.Builder()
                                    .setAutoplay(true)
                                    .build());
        }
    }

    @Override
    public void onStart() {
        // On API 24 and later an activity can be visible while paused, in multi-window mode, so
        // the player lives from onStart to onStop. Older versions use onResume and onPause
        // instead.
        super.onStart();
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
        // setupSessionListener must run before iniChromeCast, because iniChromeCast registers
        // mSessionManagerListener; called the other way round, the first registration would get a
        // stale or null listener.
        setupSessionListener();
        iniChromeCast();
        hideSystemUi();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            if (isExistsCastSession() && playerDataBean.getItem().isVideo()) {
                initializeCastPlayer();
            } else {
                initializePlayer();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // The null checks are needed because onResume also runs after every pause, and a player
        // that survived must not be created a second time.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            if (isExistsCastSession() && playerDataBean.getItem().isVideo()) {
                if (mCastPlayer == null) {
                    initializeCastPlayer();
                }
            } else {
                if (mPlayer == null) {
                    initializePlayer();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart adds both listeners again.
        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        mCastContext.removeCastStateListener(mCastStateListener);
        // Below API 24, onPause has already released the player.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Radio keeps playing in its service until this point, so the service is stopped here. The
        // progress loop is cancelled so that it no longer touches this activity's views.
        if (playerDataBean.getPlayerDataType().equals(PlayerDataType.RADIO)) {
            radioStop();
        }
        mHandler.removeCallbacks(updateProgressAction);
    }

    /**
     * Every event goes to the gesture detector first. Archived items and VOD end there. For live
     * channels, ACTION_UP compares the view's horizontal scroll offset with a quarter of its
     * width: on a 1200 px view a scrollX of 350 switches to the next channel, -350 switches to the
     * previous one, and anything in between snaps back. Every path returns true, so the view
     * consumes all touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Item channel = playerDataBean.getItem();
        gestureDetector.onTouchEvent(event);

        // Ending the touch clears the gesture mode, so the next gesture chooses its mode again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;
        }
        if (channel.isFromArc() || playerDataBean.getPlayerDataType().equals(PlayerDataType.VOD)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                int w2 = mPlayerView.getWidth() / 4;
                if (mPlayerView.getScrollX() > w2) {
                    switchingChannel(true);
                } else if (mPlayerView.getScrollX() < -w2) {
                    switchingChannel(false);
                } else {
                    mPlayerView.setScrollX(0);
                }
                mPlayerView.setScrollX(0);

                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;

        }
        return true;
    }

    /**
     * If the view model finds no neighbouring channel, nothing changes. Resetting the seek bar to
     * 0 first matters, because it makes fillItemUrlOrByParentCode skip the time offset and request
     * the new channel from its current start.
     */
    private void switchingChannel(boolean direction) {
        Item nextOrPrevChannel = viewModel.getNextOrPrevChannel(playerDataBean, direction);
        if (nextOrPrevChannel != null) {
            mSeekBar.setProgress(0);
            playerDataBean.setItem(nextOrPrevChannel);
            fillItemUrlOrByParentCode();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // IDLE shows the logo and locks seeking. READY clears the first-playback flag and applies
        // the per-type setup. BUFFERING locks seeking only before the first READY. ENDED moves to
        // the next video, but only for VOD that has already played.
        switch (playbackState) {
            case Player.STATE_IDLE:
                channelLogo.setVisibility(View.VISIBLE);
                mSeekBar.setEnabled(false);
                textViewTimeEnd.setText(TimeUtils.durationShort(playerDataBean.getItem().getLength()));
                break;
            case Player.STATE_READY:
                playerDataBean.setFirstPlayback(false);
                // While casting the logo stays visible, because the video plays on the receiver
                // and not in this view.
                channelLogo.setVisibility(!isExistsCastSession() ? View.INVISIBLE : View.VISIBLE);
                processStateReadyByPlayerDataType(playerDataBean.getPlayerDataType());
                break;
            case Player.STATE_BUFFERING:
                channelLogo.setVisibility(View.INVISIBLE);
                if (playerDataBean.isFirstPlayback()) {
                    mSeekBar.setEnabled(false);
                }
                break;
            case Player.STATE_ENDED:
                if (playerDataBean.getPlayerDataType().equals(PlayerDataType.VOD) && !playerDataBean.isFirstPlayback()) {
                    getNextVideoAndPlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs each time the player reaches READY. For a VOD bookmark, the start is the rewind value
     * if it is non-zero, otherwise the item's stored position, so a rewind of 90000 seeks to 90 s.
     * onProgressChanged performs that seek and clears the bookmark flag, so this branch runs only
     * once.
     */
    private void processStateReadyByPlayerDataType(PlayerDataType playerDataType) {
        switch (playerDataType) {
            case VOD:
                if (playerDataBean.isFirstPlaybackOfBookmark()) {
                    mSeekBar.setEnabled(true);
                    long rewind = TimeUtils.int2long(playerDataBean.getRewind());
                    Item item = playerDataBean.getItem();
                    int startPosition = (int) (rewind == 0 ? item.getCurrentPosition() : rewind);
                    playerDataBean.getItem().setCurrentPosition(startPosition);

                    // The duration comes from the Cast player while one exists, otherwise from the
                    // local player. The seek bar maximum therefore matches the player's
                    // millisecond positions.
                    long duration = mCastPlayer == null ? mPlayer.getDuration() : mCastPlayer.getDuration();

                    mSeekBar.setMax((int) duration);
                    onProgressChanged(mSeekBar, startPosition, true);

                } else {
                    mSeekBar.setEnabled(true);

                    long duration = mCastPlayer == null ? mPlayer.getDuration() : mCastPlayer.getDuration();
                    mSeekBar.setMax((int) duration);

                    long currentPosition = mPlayer != null ? mPlayer.getCurrentPosition() : mCastPlayer.getCurrentPosition();
                    textViewTimeStart.setText(TimeUtils.durationShort((int) currentPosition));
                    textViewTimeEnd.setText(TimeUtils.durationShort((int) duration));
                }

                break;
            case TV:
                Item item = playerDataBean.getItem();
                // For a live programme the position is set from the item's time. Archived
                // programmes become seekable instead. In both cases the seek bar maximum is the
                // programme length.
                if (playerDataBean.getItem().isLive()) {
                    playerDataBean.getItem().setCurrentPosition(playerDataBean.getItem().getTime());
                } else {
                    mSeekBar.setEnabled(true);
                }
                playerDataBean.setPlaying(false);
                textViewTimeEnd.setText(TimeUtils.durationShort(item.getLength()));
                imageButtonBookmark.setVisibility(View.VISIBLE);
                mSeekBar.setMax(item.getLength());
                break;
            case RADIO:
                textViewTimeStart.setText(TimeUtils.durationShort(0));
                channelLogo.setVisibility(View.VISIBLE);
                imageButtonBookmark.setVisibility(View.GONE);
                break;
            default:
                // nop
        }
    }

    /**
     * The video list comes from a fresh bean built from the intent extras, so it is the list that
     * came with the original item. The next entry after the current film id is played through a
     * new URL request. For example, with ids a, b, c and current b, c plays next; with current c,
     * the activity finishes.
     */
    private void getNextVideoAndPlay() {
        String currentFilmId = playerDataBean.getItem().getFilmId();
        List<ObjectVodVideos> videosList = getPlayerDataBeanOfBundle().getItem().getVideosList();
        if (videosList == null) {
            finish();
        }
        ObjectVodVideos nextVideo = null;
        if (videosList != null) {
            boolean currentFound = false;
            for (ObjectVodVideos video : videosList) {
                if (currentFilmId.equals(video.id)) {
                    currentFound = true;
                    continue;
                }
                if (currentFound) {
                    nextVideo = video;
                    break;
                }
            }
            if (nextVideo != null) {
                playerDataBean.getItem().setFilmId(nextVideo.id);
                playerDataBean.getItem().setTitle(nextVideo.title);
                textSubTitle.setText(playerDataBean.getItem().getTitle());
                viewModel.fillItemUrl(playerDataBean, presenter.getSID());
            } else {
                finish();
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // This flag controls whether updateProgressBar moves the position forward on each tick.
        playerDataBean.setPlaying(isPlaying);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            Item item = playerDataBean.getItem();

            switch (playerDataBean.getPlayerDataType()) {
                case VOD:
                    if (playerDataBean.isFirstPlaybackOfBookmark()) {
                        playerDataBean.setFirstPlaybackOfBookmark(false);
                    }
                    if (isExistsCastSession() && playerDataBean.getItem().isVideo()) {
                        mCastPlayer.seekTo(progress);
                    } else {
                        mPlayer.seekTo(progress);
                    }
                    break;
                case TV:
                    long lengthSec = playerDataBean.getItem().getLength() / 1000;
                    if (seekBar.getMax() >= lengthSec) {
                        playerDataBean.getItem().setCurrentPosition(progress);
                        // The item start is in seconds and the progress is in milliseconds, so
                        // progress / 1000 is added. For example, a start of 5000 and a progress of
                        // 600000 give a newStartL of 5600.
                        item.setNewStartL(item.getStartL() + progress / 1000);
                        // On the bookmark's first call only the flag is cleared, and
                        // fillItemUrlOrByParentCode then requests the URL using this newStartL.
                        // Later seeks request the URL by time at once and then reset newStartL to
                        // 0.
                        if (playerDataBean.isFirstPlaybackOfBookmark()) {
                            playerDataBean.setFirstPlaybackOfBookmark(false);
                        } else {
                            viewModel.fillItemUrlByGmt(playerDataBean, presenter.getSID());
                            item.setNewStartL(0);
                        }
                        textViewTimeStart.setText(TimeUtils.durationShort(progress));
                    }
                    break;
                case RADIO:
                    textViewTimeStart.setText(TimeUtils.durationShort(0));
                    break;
                default:
                    // nop
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
    }

    @Override
    protected void getPresenter(Presenter p) {
        this.presenter = p;
    }

    private void hideSystemUi() {
        // Full-screen, immersive-sticky mode with low-profile bars. It is applied again in onStart
        // and onResume, because the system can restore the bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies full screen again when the window regains focus, for example after a dialog
        // closes. This uses a smaller flag set than hideSystemUi.
        if (hasFocus) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * Resets the controls, releases any Cast player (saving its position), builds an ExoPlayer
     * limited to standard-definition tracks, attaches it, starts the progress loop and requests
     * the URL. The player is prepared with nothing loaded; the media item arrives later, when the
     * observer receives the URL.
     */
    private void initializePlayer() {

        displayedControlsByType();
        playerControl.setVisibility(View.GONE);
        textViewTimeEnd.setText(TimeUtils.durationShort(0));

        releaseCastPlayer();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(PlayerActivity.this);
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
        mPlayer = new SimpleExoPlayer.Builder(PlayerActivity.this).setTrackSelector(trackSelector).build();
        mPlayer.addListener(this);
        mPlayerView.setPlayer(mPlayer);
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(mPlayWhenReady);

        updateProgressBar();

        fillItemUrlOrByParentCode();

    }

    /**
     * Saves the play flag, position and window for the next player, then stops the progress loop.
     */
    private void releasePlayer() {
        // The local player is released also while the radio service plays; its own player stays.
        if (mPlayer != null) {
            mPlayWhenReady = mPlayer.getPlayWhenReady();
            mPlaybackPosition = mPlayer.getCurrentPosition();
            mCurrentWindow = mPlayer.getCurrentWindowIndex();
            mPlayer.release();
            mPlayer = null;
            mHandler.removeCallbacks(updateProgressAction);
        }
    }

    /**
     * Every URL request goes through this method. For a TV bookmark on its first use, the seek bar
     * maximum is set to the programme length and onProgressChanged computes the start offset.
     * Otherwise a non-zero seek bar position adds an offset, for example 120000 on a start of 5000
     * gives 5120. Protected items then use the remembered code or open the dialog, and the result
     * arrives in the LiveData observer.
     */
    private void fillItemUrlOrByParentCode() {

        // Cleared first, so an offset left from an earlier channel or seek is never reused.
        playerDataBean.getItem().setNewStartL(0);

        if (playerDataBean.isFirstPlaybackOfBookmark() && playerDataBean.getPlayerDataType().equals(PlayerDataType.TV)) {
            int startPosition;
            long rewind = TimeUtils.int2long(playerDataBean.getRewind());
            Item item = playerDataBean.getItem();
            startPosition = (int) (rewind != 0 ? rewind : item.getCurrentPosition());
            playerDataBean.getItem().setCurrentPosition(startPosition);

            int duration = item.getLength();
            mSeekBar.setMax(duration);
            onProgressChanged(mSeekBar, startPosition, true);

        } else {
            int position = mSeekBar.getProgress();

            if (position != 0) {
                long newStartL = playerDataBean.getItem().getStartL() + position / 1000;
                playerDataBean.getItem().setNewStartL(newStartL);
            }
        }

        if (playerDataBean.getItem().isProtect()) {
            if (checkRememberParentCode(playerDataBean.getItem())) {
                viewModel.fillItemUrl(playerDataBean, presenter.getSID());
            } else {
                showParentCodeRequestDialog(playerDataBean.getItem());
            }
        } else {
            viewModel.fillItemUrl(playerDataBean, presenter.getSID());
        }
    }

    /**
     * Gets the shared Cast context and registers the session listener. The route button starts
     * visible when devices exist and the item is video. The state listener then hides the button
     * when no devices are available and shows it otherwise.
     */
    private void iniChromeCast() {

        mCastContext = CastContext.getSharedInstance(this);
        mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener);

        if (mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE && playerDataBean.getItem().isVideo()) {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }

        mCastStateListener = (int newState) -> {
            if (newState == CastState.NO_DEVICES_AVAILABLE)
                mMediaRouteButton.setVisibility(View.GONE);
            else {
                if (mMediaRouteButton.getVisibility() == View.GONE) {
                    mMediaRouteButton.setVisibility(View.VISIBLE);
                }
            }
        };
        mCastContext.addCastStateListener(mCastStateListener);
    }

    /**
     * Mirrors initializePlayer. It releases the local player (saving its position), attaches a
     * CastPlayer and starts the progress loop. Because a session now exists, the URL request ends
     * in fillMediaCastPlayer.
     */
    private void initializeCastPlayer() {
        playerControl.setVisibility(View.GONE);
        textViewTimeEnd.setText(TimeUtils.durationShort(0));

        releasePlayer();
        mCastPlayer = new CastPlayer(mCastContext, new CustomMediaItemConverter());
        mCastPlayer.addListener(this);
        mPlayerView.setPlayer(mCastPlayer);
        mCastPlayer.setPlayWhenReady(mPlayWhenReady);
        updateProgressBar();

        fillItemUrlOrByParentCode();
    }

    /**
     * Saves the Cast player's play flag, position and window before releasing it, so the local
     * player can continue from the same point.
     */
    private void releaseCastPlayer() {
        if (mCastPlayer != null) {
            mPlayWhenReady = mCastPlayer.getPlayWhenReady();
            mPlaybackPosition = mCastPlayer.getCurrentPosition();
            mCurrentWindow = mCastPlayer.getCurrentWindowIndex();
            mCastPlayer.release();
            mCastPlayer = null;
            mHandler.removeCallbacks(updateProgressAction);
        }
    }

    /**
     * Reads the intent extras. A player_type of vod gives VOD, and anything else gives TV.
     * time_mark and time_length must be decimal integer strings when present, and are treated as 0
     * when absent. A non-zero time_mark marks the first playback as a bookmark.
     */
    private PlayerDataBean getPlayerDataBeanOfBundle() {

        PlayerDataBean playerDataBean = new PlayerDataBean();
        playerDataBean.setPlayerDataType("vod".equals(getIntent().getStringExtra("player_type")) ? PlayerDataType.VOD: PlayerDataType.TV);



        String timeMark = getIntent().getStringExtra("time_mark");
        playerDataBean.setRewind(timeMark != null ? Integer.parseInt(timeMark) : 0);
        playerDataBean.setFirstPlaybackOfBookmark(playerDataBean.getRewind() != 0);
        String timeLength = getIntent().getStringExtra("time_length");
        playerDataBean.setDuration(timeLength != null ? Integer.parseInt(timeLength) : 0);
        playerDataBean.setItem((Item) getIntent().getSerializableExtra("bundle"));

        // A channel list is read from the cache only for live items that are not VOD. Archived
        // items and VOD keep whatever list the bean starts with.
        if (!playerDataBean.getItem().isFromArc() && !playerDataBean.getPlayerDataType().equals(PlayerDataType.VOD)) {
            GroupsItem parentGroup = playerDataBean.getItem().getParentGroup();
            playerDataBean.setChannelList(viewModel.getChannelListOfCache(presenter, parentGroup));
        }

        // If the item's group name contains the text RADIO, the type becomes RADIO, overriding TV
        // or VOD. A null group keeps the type.
        PlayerDataType type = playerDataBean.getPlayerDataType();
        playerDataBean.setPlayerDataType(playerDataBean.getItem().getGroup() != null
                ? playerDataBean.getItem().getGroup().contains(PlayerDataType.RADIO.name()) ? PlayerDataType.RADIO : type
                : type);


        return playerDataBean;
    }

    //loading epg info at first start
    private void loadEpgListByChannelId() {
        // Only TV loads an EPG, starting from today's short date string. The observer stores the
        // list on playerDataBean for the view model to use later.
        if (playerDataBean.getPlayerDataType().equals(PlayerDataType.TV)) {
            String currentTime = TimeUtils.stringDateShort(new Date());
            viewModel.loadEpgListByChannelId(presenter.getSID(), playerDataBean.getItem().getCid(), currentTime);

            viewModel.getEpgListResultBeanMutableLiveData().observe(this, epgListResult -> {
                playerDataBean.setEpgBeanList(epgListResult.getEpgBeanList());
            });
        }
    }

    /**
     * An empty stored value means no code is remembered. Otherwise the stored code is copied onto
     * the item before the URL request.
     */
    private boolean checkRememberParentCode(Item item) {

        String password = mSettings.getString(PARENT_PASSWORD, "");
        if (password.isEmpty()) {
            return false;
        } else {
            item.setParentCode(password);
            return true;
        }
    }

    /**
     * The buttons are given null listeners and are then rewired in the show listener, so that OK
     * does not close the dialog on its own. An empty code leaves the dialog open. The checkbox
     * decides whether the code is stored or removed. Cancel closes the player, and the dialog
     * cannot be dismissed by back or an outside tap.
     */
    private void showParentCodeRequestDialog(Item item) {

        View view = getLayoutInflater().inflate(R.layout.dialog_protected, null);
        EditText tvProtectCode = view.findViewById(R.id.tv_protect_code);
        CheckBox chBoxStorePass = view.findViewById(R.id.chbox_store_pass);
        chBoxStorePass.setText(Presenter.getString((PlayerActivity.this), "check_store_password"));

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(view);
        dialog.setTitle(Presenter.getString(PlayerActivity.this, "dialog_protected_header"));
        dialog.setPositiveButton(Presenter.getString(PlayerActivity.this, "btn_ok"), null);
        dialog.setNegativeButton(Presenter.getString(PlayerActivity.this, "btn_cancel"), null);
        AlertDialog dialogParentCode = dialog.create();
        dialogParentCode.setOnShowListener(dialogInterface -> {
            AlertDialog dialog1 = (AlertDialog) dialogInterface;
            Button buttonOk = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonCancel = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);

            buttonOk.setOnClickListener(view1 -> {
                String code = tvProtectCode.getText().toString();
                if (code.isEmpty()) {
                    return;
                }

                if (chBoxStorePass.isChecked()) {
                    editor.putString(PARENT_PASSWORD, code);
                } else {
                    editor.putString(PARENT_PASSWORD, null);
                }
                editor.apply();

                item.setParentCode(code);
                viewModel.fillItemUrl(playerDataBean, presenter.getSID());
                dialogParentCode.dismiss();
            });
            buttonCancel.setOnClickListener(view12 -> {
                dialogParentCode.dismiss();
                finish();
            });
            dialog1.setCancelable(false);
        });
        dialogParentCode.show();
    }

    // saving bookmark only VOD & TV
    private void saveVodOrTVBookmark(Context context) {
        // The position and duration both come from the seek bar, so they are in the same units as
        // the player for VOD and in programme milliseconds for TV.
        String loginName = presenter.getLoginName();
        long startPosition = mSeekBar.getProgress();
        long duration = mSeekBar.getMax();
        if (startPosition == 0) {
            return;
        }

        long result = viewModel.saveVodOrTVBookmark(playerDataBean, loginName, context, startPosition, duration);

        // A result of -1 from the view model shows the failure toast, and any other value shows
        // the success message.
        if (result == -1) {
            Toast.makeText(context, "Error add to bookmarks", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, Presenter.getString(context, "bookmarks_message_add"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs updateProgressBar, which schedules this same runnable again, so the loop continues
     * until removeCallbacks cancels it.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    private void setVolume(int currentVolume) {
        // Flag 0 changes the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        editor.putInt("volume", currentVolume);
        editor.apply();
    }

    /**
     * Shows the controls for the current type. It is called from onCreate, from initializePlayer,
     * and when the EPG moves on to a live programme. VOD and archived items get the bookmark
     * button. Live channels lose rewind and fast-forward, get the channel arrows and lock the seek
     * bar. An empty channel list hides the arrows, and non-video items hide the Cast button.
     */
    private void displayedControlsByType() {
        switch (playerDataBean.getPlayerDataType()) {
            case VOD:
                textViewTimeStart.setText(TimeUtils.durationShort(0));
                imageButtonBookmark.setVisibility(View.VISIBLE);
                imageButtonPrevChannel.setVisibility(View.INVISIBLE);
                imageButtonNextChannel.setVisibility(View.INVISIBLE);
                break;
            case TV:
            case RADIO:
                Item item = playerDataBean.getItem();
                if (item.isFromArc()) {
                    imageButtonBookmark.setVisibility(View.VISIBLE);
                    imageButtonPrevChannel.setVisibility(View.INVISIBLE);
                    imageButtonNextChannel.setVisibility(View.INVISIBLE);
                } else {
                    imageButtonRew.setVisibility(View.GONE);
                    imageButtonFfwd.setVisibility(View.GONE);
                    imageButtonPrevChannel.setVisibility(View.VISIBLE);
                    imageButtonNextChannel.setVisibility(View.VISIBLE);
                    mSeekBar.setEnabled(false);
                }
                if (playerDataBean.getChannelList().size() == 0) {
                    imageButtonPrevChannel.setVisibility(View.INVISIBLE);
                    imageButtonNextChannel.setVisibility(View.INVISIBLE);
                }
                if (!item.isVideo()) {
                    textViewTimeStart.setText(TimeUtils.durationShort(0));
                    mMediaRouteButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * VOD copies the active player's position into the seek bar while it plays and is not being
     * dragged. TV tracks the position on the item, adding 1000 ms per tick while playing. When the
     * value before the tick reaches the programme length, for example 3600000, the view model
     * switches to the next EPG entry and the titles, duration and live flag are refreshed.
     */
    private void updateProgressBar() {
        long position = 0;
        switch (playerDataBean.getPlayerDataType()) {
            case VOD:
                if (!dragging && playerDataBean.isPlaying()) {
                    if (isExistsCastSession() && playerDataBean.getItem().isVideo()) {
                        if (mCastPlayer != null) {
                            textViewTimeStart.setText(TimeUtils.durationShort((int) mCastPlayer.getCurrentPosition()));
                            mSeekBar.setProgress((int) mCastPlayer.getCurrentPosition());
                        }
                    } else if (mPlayer != null) {
                        textViewTimeStart.setText(TimeUtils.durationShort((int) mPlayer.getCurrentPosition()));
                        mSeekBar.setProgress((int) mPlayer.getCurrentPosition());
                    }
                }
                break;
            case TV:
                if (playerDataBean.isPlaying()) {
                    position = playerDataBean.getItem().getCurrentPosition();
                    playerDataBean.getItem().setCurrentPosition(position + 1000);

                }
                if (!dragging) {
                    textViewTimeStart.setText(TimeUtils.durationShort((int) playerDataBean.getItem().getCurrentPosition()));
                    mSeekBar.setProgress((int) playerDataBean.getItem().getCurrentPosition());
                }
                if (position >= playerDataBean.getItem().getLength()) {
                    playerDataBean = viewModel.switchProgramNameNextEpg(playerDataBean);
                    playerDataBean.getItem().setCurrentPosition(0);
                    textSubTitle.setText(playerDataBean.getItem().getName());
                    textTitle.setText(playerDataBean.getItem().getShortDesc());
                    textViewTimeEnd.setText(TimeUtils.durationShort(playerDataBean.getItem().getLength()));
                    playerDataBean.getItem().setLive(isLive(playerDataBean));
                    if (playerDataBean.getItem().isLive()) {
                        displayedControlsByType();
                    }
                }
                break;
        }
        // Schedule the next update.
        mHandler.postDelayed(updateProgressAction, 1000);
    }

    /**
     * Compares the current epoch seconds with the item's start and end seconds, using strict
     * bounds. With a start of 1000 and an end of 2000, 1500 is live and 2000 is not.
     */
    private boolean isLive(PlayerDataBean playerDataBean) {
        Item channel = playerDataBean.getItem();
        long epgStart = channel.getStartL();
        long epgEnd = channel.getEndL();
        int currentTimestamp = (int) (new Date().getTime() / 1000);
        return epgStart < currentTimestamp && epgEnd > currentTimestamp;
    }

    /**
     * False until iniChromeCast has set mCastContext, and also false while no session is current.
     */
    private boolean isExistsCastSession() {
        return !(mCastContext == null || mCastContext.getSessionManager().getCurrentCastSession() == null);
    }

    private void setupSessionListener() {
        // A started or resumed session switches playback to the Cast player, and an ended session
        // switches back to the local player. Each initializer releases the other player, so the
        // saved position carries over.
        mSessionManagerListener = new SessionManagerListener() {
            @Override
            public void onSessionStarting(Session session) {
            }

            @Override
            public void onSessionStarted(Session session, String s) {
                saveStateMediaFromExoPlayer();
                initializeCastPlayer();
                invalidateOptionsMenu();
            }

            @Override
            public void onSessionStartFailed(Session session, int i) {
            }

            @Override
            public void onSessionEnding(Session session) {

            }

            @Override
            public void onSessionEnded(Session session, int error) {
                initializePlayer();
            }

            @Override
            public void onSessionResuming(Session session, String s) {

            }

            @Override
            public void onSessionResumed(Session session, boolean b) {
                saveStateMediaFromExoPlayer();
                initializeCastPlayer();
                invalidateOptionsMenu();
            }

            @Override
            public void onSessionResumeFailed(Session session, int i) {

            }

            @Override
            public void onSessionSuspended(Session session, int i) {

            }
        };
    }

    private void saveStateMediaFromExoPlayer() {
    }

    //region radio start by URL via Service
    private void radioStartByUrl(String address) {
        // If the bound service already plays this channel id, nothing happens. Otherwise any bound
        // service is stopped, then the service is both bound, to show its player, and started, so
        // that it keeps running until stopService. Any exception, such as a non-numeric channel
        // id, is logged and playback is skipped.
        try {

            Integer cid = Integer.valueOf(playerDataBean.getItem().getCid());

            int chId = backgroundExoPlayerService != null ? backgroundExoPlayerService.getChannelId() : 0;

            if (cid == chId) {
                return;
            }
            if (backgroundExoPlayerService != null) {
                radioStop();
            }

            Bundle bundle = new Bundle();
            bundle.putString("stream_url", address);
            bundle.putInt("channel_id", cid);
            Intent intent = new Intent(PlayerActivity.this, BackgroundExoPlayerService.class);
            intent.putExtras(bundle);
            bindService(intent, myConnection, BIND_AUTO_CREATE);
            startService(intent);

            Log.wtf("test", "radio_start_by_url success");

        } catch (Exception e) {
            Log.i("radio_start_by_url", e.getMessage());
        }
    }

    /**
     * unbindService throws when nothing is bound. The catch keeps that case harmless, but
     * stopService is then skipped as well.
     */
    private void radioStop() {
        try {
            unbindService(myConnection);
            stopService(new Intent(PlayerActivity.this, BackgroundExoPlayerService.class));
        } catch (Exception e) {
            Log.i("radio_stop", e.getMessage());
        }
    }

    /**
     * On connection, the service's own player is shown in the view. On disconnection, the
     * reference is cleared, so radioStartByUrl treats the station as not playing.
     */
    public ServiceConnection myConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            backgroundExoPlayerService = ((BackgroundExoPlayerService.MyLocalBinder) binder).getService();
            mPlayerView.setPlayer(backgroundExoPlayerService.player);
        }

        public void onServiceDisconnected(ComponentName className) {
            backgroundExoPlayerService = null;
        }
    };

    //endregion
}
