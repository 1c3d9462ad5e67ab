/*
 * Plays a chosen film or TV channel, either in the embedded FragmentPlayer or on a cast device
 * when a cast session with a remote media client exists. For casting, onCreate reads the intent
 * extras and asks PhonePlayerViewModel for a playable URL, then observes the LiveData the view
 * model fills. That observer builds a MediaInfo and passes it to loadRemoteMedia, which loads it
 * and then moves on to ExpandedControlsActivity. Protected channels first need a parental code,
 * taken from preferences or typed into a dialog.
 */
package tv.calsabex.ui.phoneActivityPlayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.beans.ChannelUrlResultBean;
import tv.calsabex.beans.VodUrlResultBean;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.activity.ExpandedControlsActivity;
import tv.calsabex.ui.fragment.FragmentPlayer;

public class PhonePlayerActivity extends BaseActivity {

    private ProgressBar progressBar;
    private FrameLayout frameLayout;
    private Presenter presenter;

    private PhonePlayerViewModel viewModel;

    /**
     * Built from the application context because field initializers run at construction, before
     * this activity has a usable context of its own; the remembered parental code is kept under
     * PARENT_PASSWORD.
     */
    private SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    /**
     * A single editor, reused by every press of the dialog's OK button; each press ends with
     * apply().
     */
    private SharedPreferences.Editor editor = mSettings.edit();

    /**
     * Set, together with remoteMediaClient, as a side effect of getStateChromeCast.
     */
    private CastSession mCastSession;
    private String playerType;
    private String filmId;
    private FragmentPlayer fragmentPlayer;
    private RemoteMediaClient remoteMediaClient;
    /**
     * Channel read from the intent's "bundle" extra; it is used only when player_type is "tv".
     */
    private Item itemTV;

    public final String PARENT_PASSWORD = "parent_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_player);
        progressBar = findViewById(R.id.progress_indicator);
        frameLayout = findViewById(R.id.player_activity_frame);
        viewModel = ViewModelProviders.of(this).get(PhonePlayerViewModel.class);

        // Casting is chosen only when both the session and its remote media client exist;
        // otherwise the local fragment plays. The URL requests are asynchronous, so the spinner is
        // hidden as soon as they are sent, not when they answer.
        if (getStateChromeCast()) {
            progressBar.setVisibility(View.VISIBLE);
            // Must run before the branch below, since it sets playerType, filmId and itemTV.
            loadInfoOfBundle();
            if (getPlayerType().equals("vod")) {
                loadChromeCastVod();
            } else {
                loadChromeCastAndCheckProtected(itemTV);
            }
            progressBar.setVisibility(View.GONE);
        } else {
            displayedCustomPlayer();
        }
    }

    /**
     * Used only in the non-cast path, so fragmentPlayer stays null while casting.
     */
    private void displayedCustomPlayer() {
        fragmentPlayer = new FragmentPlayer();
        getSupportFragmentManager()
                .beginTransaction()
                .add(frameLayout.getId(), fragmentPlayer)
                .commit();
    }

    /**
     * Quietly does nothing without a session or client; position is the start offset handed to the
     * receiver, and callers pass 0 with autoplay on.
     */
    private void loadRemoteMedia(long position, boolean autoPlay, MediaInfo mediaInfo) {
        if (mCastSession == null) return;
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) return;

        // Registered before load() so that the status change caused by the load is seen. It
        // unregisters itself, so the switch to expanded controls and the finish of this screen
        // happen once.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(PhonePlayerActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.unregisterCallback(this);
                finish();
            }
        });

        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setCurrentTime(position)
                .setAutoplay(autoPlay)
                .build());
    }

    /**
     * Returns the MIME type for a URL: an "m3u8" extension maps straight to the HLS type, and any
     * other extension goes to MimeTypeMap. For example, "a.mp4" is looked up there and usually
     * gives "video/mp4".
     */
    private static String getUrlType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension.equalsIgnoreCase("m3u8")) {
            return "application/x-mpegURL";
        }
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }


    /**
     * A side effect stores both mCastSession and remoteMediaClient. Needs presenter to have been
     * set through getPresenter first.
     */
    private boolean getStateChromeCast() {
        mCastSession = presenter.getCastSession();
        return mCastSession != null && ((remoteMediaClient = mCastSession.getRemoteMediaClient()) != null);
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stops local playback before leaving the screen; in cast mode no fragment exists, so the
     * check skips it.
     */
    public void onBackPressed() {
        System.out.println("onBackPressed() called");
        if (fragmentPlayer != null) {
            fragmentPlayer.mediaStop();
        }
        super.onBackPressed();
    }


    public String getPlayerType() {
        return playerType;
    }

    /**
     * Reads "fid" only for "vod" and the serialized Item only for "tv"; any other player_type
     * leaves both null.
     */
    private void loadInfoOfBundle() {
        playerType = getIntent().getStringExtra("player_type");
        if (playerType.equals("vod")) {
            filmId = getIntent().getStringExtra("fid");
        }
        if (playerType.equals("tv")) {
            itemTV = (Item) getIntent().getSerializableExtra("bundle");
        }
    }

    /**
     * The request is fired before the observer is attached; LiveData keeps the last posted value,
     * so an answer that arrives first is still delivered.
     */
    private void loadChromeCastVod() {
        viewModel.getVodUrl(presenter.getSID(), filmId);
        viewModel.getVodUrlResultBeanMutableLiveData().observe(this, new Observer<VodUrlResultBean>() {
            @Override
            public void onChanged(VodUrlResultBean vodUrlResultBean) {
                Item item = new Item();
                item.setUrl(vodUrlResultBean.getUrl());
                item.setName(getIntent().getStringExtra("desc"));
                item.setIcon(getIntent().getStringExtra("poster"));
                item.setEndL(item.getEndL());
                item.setStartL(item.getStartL());
                item.setLive(false);
                item.setVideo(true);

                String urlRtsp = item.getUrl();
                // Live is set to false just above, so films are always cast as buffered streams.
                Integer stateStream = item.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;

                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                if (item.getName() != null) {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, item.getName());
                }
                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, item.getShortDesc());
                if (item.getIcon() != null) {
                    movieMetadata.addImage(new WebImage(Uri.parse(item.getIcon())));
                }
                long duration = item.getLength();
                // Keeps only the text before the first space; for example, "a.mp4 x" becomes
                // "a.mp4".
                urlRtsp = urlRtsp.split(" ")[0];
                // Films always use "video/mp4", while channels derive the type from the URL
                // through getUrlType.
                MediaInfo mediaInfo = new MediaInfo.Builder(urlRtsp)
                        .setStreamType(stateStream)
                        .setContentType("video/mp4")
                        .setMetadata(movieMetadata)
                        .setStreamDuration(duration)
                        .build();

                // If the session dropped while the URL was loading, the result is dropped and
                // nothing is cast.
                if (mCastSession != null && mCastSession.isConnected()) {
                    loadRemoteMedia(0, true, mediaInfo);
                }
            }
        });
    }

    /**
     * Unprotected channels go straight to the request. Protected ones use a stored code when there
     * is one; otherwise the dialog asks for it.
     */
    private void loadChromeCastAndCheckProtected(Item item) {
        if (item.isProtect()) {
            if (checkRememberParentCode(item)) {
                loadChromeCastTv(item);
            } else {
                showParentCodeRequestDialog(item);
            }
        } else {
            loadChromeCastTv(item);
        }
    }

    /**
     * Any non-empty stored code is copied onto the item and accepted here without checking; the
     * server's answer decides whether it was right.
     */
    private boolean checkRememberParentCode(Item item) {
        String rememberPassword = mSettings.getString(PARENT_PASSWORD, "");
        if (rememberPassword.isEmpty()) {
            return false;
        } else {
            item.setParentCode(rememberPassword);
            return true;
        }
    }

    private void loadChromeCastTv(Item itemChannel) {
        viewModel.getChannelUrl(presenter.getSID(), itemChannel);
        // One observer serves every request: the dialog's OK asks again for the same item.
        if (viewModel.getChannelUrlResultBeanMutableLiveData().hasObservers()) {
            return;
        }
        viewModel.getChannelUrlResultBeanMutableLiveData().observe(this, new Observer<ChannelUrlResultBean>() {
            @Override
            public void onChanged(ChannelUrlResultBean channelUrlResultBean) {
                // The server marks a rejected parental code by returning a URL that contains
                // "protected". Only a toast is shown, and the dialog, if open, stays up so the
                // user can try again.
                if (channelUrlResultBean.getUrl().contains("protected")) {
                    Toast.makeText(PhonePlayerActivity.this, R.string.message_parental_code_incorrect, Toast.LENGTH_LONG).show();
                } else {
                    itemChannel.setUrl(channelUrlResultBean.getUrl());
                    Integer stateStream = itemChannel.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
                    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                    if (itemChannel.getName() != null) {
                        movieMetadata.putString(MediaMetadata.KEY_TITLE, itemChannel.getName());
                    }
                    movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, itemChannel.getShortDesc());
                    if (itemChannel.getIcon() != null) {
                        movieMetadata.addImage(new WebImage(Uri.parse(itemChannel.getIcon())));
                    }

                    long duration = itemChannel.getLength();
                    // Drops everything after the first space, as in the film path.
                    String urlRtsp = itemChannel.getUrl().split(" ")[0];
                    // The content type comes from the extension; for example, "live.m3u8" gives
                    // "application/x-mpegURL".
                    MediaInfo mediaInfo = new MediaInfo.Builder(urlRtsp)
                            .setStreamType(stateStream)
                            .setContentType(getUrlType(urlRtsp))
                            .setMetadata(movieMetadata)
                            .setStreamDuration(duration)
                            .build();

                    if (mCastSession != null && mCastSession.isConnected()) {
                        loadRemoteMedia(0, true, mediaInfo);
                    }
                }
            }
        });
    }

    /**
     * Shows the parental-code dialog for a protected channel; OK sends the typed code, and Cancel
     * leaves the screen.
     */
    private void showParentCodeRequestDialog(Item item) {
        final LayoutInflater inflater = this.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_protected, null);
        EditText tvProtectCode = convertView.findViewById(R.id.tv_protect_code);
        CheckBox chBoxStorePass = convertView.findViewById(R.id.chbox_store_pass);
        chBoxStorePass.setText(Presenter.getString(this, "check_store_password"));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(convertView);
        alertBuilder.setTitle(Presenter.getString(this, "dialog_protected_header"));
        // Null listeners here, with the real ones attached in onShow, mean that pressing OK does
        // not dismiss the dialog, so a wrong code can be retried.
        alertBuilder.setPositiveButton(Presenter.getString(this, "btn_ok"), null);
        alertBuilder.setNegativeButton(Presenter.getString(this, "btn_cancel"), null);

        final AlertDialog dialogParentCode = alertBuilder.create();

        dialogParentCode.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String parentCodeUser = tvProtectCode.getText().toString();
                        // An empty field is ignored and the dialog stays open.
                        if (parentCodeUser.isEmpty()) {
                            return;
                        }
                        // Putting null removes the key from SharedPreferences, so unchecking the
                        // box erases any remembered code.
                        if (chBoxStorePass.isChecked()) {
                            editor.putString(PARENT_PASSWORD, parentCodeUser);
                        } else {
                            editor.putString(PARENT_PASSWORD, null);
                        }
                        editor.apply();
                        item.setParentCode(parentCodeUser);
                        // Each press re-requests the URL through loadChromeCastTv.
                        loadChromeCastTv(item);
                    }

                });

                // Cancel closes the dialog and the player activity as well, since nothing can play
                // without the code.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogParentCode.dismiss();
                        finish();
                    }
                });
            }
        });
        dialogParentCode.show();
    }
}
