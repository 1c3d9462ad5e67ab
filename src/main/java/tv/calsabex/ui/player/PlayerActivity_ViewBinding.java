/*
 * Connects the player screen's annotated fields to views in its layout. These cover the video
 * surface, title texts, cast route button, playback and seek controls, time labels, a name/value
 * control readout, the channel logo and the previous/next channel buttons. Lookups happen once at
 * construction, and unbind clears every field.
 */
package tv.calsabex.ui.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import tv.calsabex.R;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  public PlayerActivity_ViewBinding(PlayerActivity target) {
    // Uses the window's decor view, so ids are searched across the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws if the id is missing or the view is not of the given
    // class, and the message names the quoted field. A layout change that drops or retypes one of
    // these ids therefore fails as soon as the binding is created.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", PlayerView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.image_button_back, "field 'backButton'", ImageButton.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_view_title, "field 'textTitle'", TextView.class);
    target.textSubTitle = Utils.findRequiredViewAsType(source, R.id.text_sub_title, "field 'textSubTitle'", TextView.class);
    target.mMediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mMediaRouteButton'", MediaRouteButton.class);
    target.imageButtonFfwd = Utils.findRequiredViewAsType(source, R.id.button_ffwd, "field 'imageButtonFfwd'", ImageButton.class);
    // Unlike the other buttons, the play button is taken from the exo_play id, so renaming that id
    // in the layout breaks this lookup.
    target.imageButtonPlay = Utils.findRequiredViewAsType(source, R.id.exo_play, "field 'imageButtonPlay'", ImageButton.class);
    target.imageButtonRew = Utils.findRequiredViewAsType(source, R.id.button_rew, "field 'imageButtonRew'", ImageButton.class);
    target.imageButtonBookmark = Utils.findRequiredViewAsType(source, R.id.bookmark, "field 'imageButtonBookmark'", ImageButton.class);
    target.textViewTimeStart = Utils.findRequiredViewAsType(source, R.id.text_position, "field 'textViewTimeStart'", TextView.class);
    target.textViewTimeEnd = Utils.findRequiredViewAsType(source, R.id.text_duration, "field 'textViewTimeEnd'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mediacontroller_progress, "field 'mSeekBar'", SeekBar.class);
    target.textViewNameControl = Utils.findRequiredViewAsType(source, R.id.control_name, "field 'textViewNameControl'", TextView.class);
    target.textViewValueControl = Utils.findRequiredViewAsType(source, R.id.control_value, "field 'textViewValueControl'", TextView.class);
    target.playerControl = Utils.findRequiredViewAsType(source, R.id.players_controls, "field 'playerControl'", LinearLayout.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channelLogo'", ImageView.class);
    target.imageButtonPrevChannel = Utils.findRequiredViewAsType(source, R.id.button_prev_channel, "field 'imageButtonPrevChannel'", ImageButton.class);
    target.imageButtonNextChannel = Utils.findRequiredViewAsType(source, R.id.button_next_channel, "field 'imageButtonNextChannel'", ImageButton.class);
  }

  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views once the binding is
    // cleared.
    target.mPlayerView = null;
    target.backButton = null;
    target.textTitle = null;
    target.textSubTitle = null;
    target.mMediaRouteButton = null;
    target.imageButtonFfwd = null;
    target.imageButtonPlay = null;
    target.imageButtonRew = null;
    target.imageButtonBookmark = null;
    target.textViewTimeStart = null;
    target.textViewTimeEnd = null;
    target.mSeekBar = null;
    target.textViewNameControl = null;
    target.textViewValueControl = null;
    target.playerControl = null;
    target.channelLogo = null;
    target.imageButtonPrevChannel = null;
    target.imageButtonNextChannel = null;
  }
}
