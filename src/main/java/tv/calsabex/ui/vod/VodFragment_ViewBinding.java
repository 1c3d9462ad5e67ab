/*
 * Binds VodFragment's view fields to the views of an inflated layout and later clears them. The
 * constructor looks up each id under source and assigns the matching field of target. It keeps
 * target so that unbind() can null all of those fields once, and a second unbind() call fails. The
 * binding has to be created after the layout exists, and unbind() has to run before the views are
 * dropped, or the fragment keeps stale view references.
 */
package tv.calsabex.ui.vod;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.calsabex.R;

public class VodFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields receive the views; unbind() sets it to null, which is how a repeat
   * call is detected.
   */
  private VodFragment target;

  /**
   * Every lookup is required: if an id is missing under source, or its view is not the expected
   * class, the ButterKnife helper throws and no binding is made, and the quoted field name appears
   * in the message.
   */
  public VodFragment_ViewBinding(VodFragment target, View source) {
    this.target = target;

    target.rootLayoutLargePort = Utils.findRequiredViewAsType(source, R.id.root_layout_large_port, "field 'rootLayoutLargePort'", LinearLayout.class);
    // Field and id names differ here: vodListLayoutLargePort comes from vod_films_list_layout, so
    // renaming either side means changing this line too.
    target.vodListLayoutLargePort = Utils.findRequiredViewAsType(source, R.id.vod_films_list_layout, "field 'vodListLayoutLargePort'", LinearLayout.class);
    target.vodGenresListLayout = Utils.findRequiredViewAsType(source, R.id.vod_genres_list_layout, "field 'vodGenresListLayout'", LinearLayout.class);
    target.vodVideoInfoLayout = Utils.findRequiredViewAsType(source, R.id.vod_video_info_layout, "field 'vodVideoInfoLayout'", LinearLayout.class);
    target.vodInfoLayout = Utils.findRequiredViewAsType(source, R.id.vod_info_layout, "field 'vodInfoLayout'", LinearLayout.class);
    target.vodListsLayout = Utils.findRequiredViewAsType(source, R.id.vod_lists_layout, "field 'vodListsLayout'", LinearLayout.class);
    // The poster container is read as a RelativeLayout, so changing its type in the layout makes
    // this type check fail at bind time.
    target.vodItemPosterLayout = Utils.findRequiredViewAsType(source, R.id.vod_item_poster_container, "field 'vodItemPosterLayout'", RelativeLayout.class);
    target.filmName = Utils.findRequiredViewAsType(source, R.id.film_name, "field 'filmName'", TextView.class);
    target.filmNameOrig = Utils.findRequiredViewAsType(source, R.id.film_name_orig, "field 'filmNameOrig'", TextView.class);
    target.filmGenre = Utils.findRequiredViewAsType(source, R.id.film_genre, "field 'filmGenre'", TextView.class);
    target.rateImdb = Utils.findRequiredViewAsType(source, R.id.vod_imdb_ratio_label, "field 'rateImdb'", TextView.class);
    target.rateFilmweb = Utils.findRequiredViewAsType(source, R.id.vod_filmweb_ratio_label, "field 'rateFilmweb'", TextView.class);
    target.filmActors = Utils.findRequiredViewAsType(source, R.id.film_actors, "field 'filmActors'", TextView.class);
    target.filmYear = Utils.findRequiredViewAsType(source, R.id.film_year, "field 'filmYear'", TextView.class);
    target.filmDirector = Utils.findRequiredViewAsType(source, R.id.film_director, "field 'filmDirector'", TextView.class);
    target.filmCountry = Utils.findRequiredViewAsType(source, R.id.film_country, "field 'filmCountry'", TextView.class);
    target.filmDescription = Utils.findRequiredViewAsType(source, R.id.film_description, "field 'filmDescription'", TextView.class);
    target.vodItemPoster = Utils.findRequiredViewAsType(source, R.id.vod_item_poster, "field 'vodItemPoster'", ImageView.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'buttonContainer'", LinearLayout.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.vod_star_rating, "field 'ratingBar'", RatingBar.class);
    target.progressVodGenresList = Utils.findRequiredViewAsType(source, R.id.progress_vod_genres_list, "field 'progressVodGenresList'", ProgressBar.class);
    target.progressVodVideosList = Utils.findRequiredViewAsType(source, R.id.progress_vod_video_list, "field 'progressVodVideosList'", ProgressBar.class);
    target.vodGenresList = Utils.findRequiredViewAsType(source, R.id.vod_genres_list, "field 'vodGenresList'", RecyclerView.class);
    target.vodVideoList = Utils.findRequiredViewAsType(source, R.id.vod_video_list, "field 'vodVideoList'", RecyclerView.class);
    target.vodPlayerLayout = Utils.findRequiredViewAsType(source, R.id.vod_player_layout, "field 'vodPlayerLayout'", LinearLayout.class);
    target.vodPlayerContainer = Utils.findRequiredViewAsType(source, R.id.vod_player_container, "field 'vodPlayerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VodFragment target = this.target;
    // Reading target first and clearing it before nulling the views makes a second call throw
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here; a field added there must also be added
    // here, or the fragment keeps that view after unbinding.
    target.rootLayoutLargePort = null;
    target.vodListLayoutLargePort = null;
    target.vodGenresListLayout = null;
    target.vodVideoInfoLayout = null;
    target.vodInfoLayout = null;
    target.vodListsLayout = null;
    target.vodItemPosterLayout = null;
    target.filmName = null;
    target.filmNameOrig = null;
    target.filmGenre = null;
    target.rateImdb = null;
    target.rateFilmweb = null;
    target.filmActors = null;
    target.filmYear = null;
    target.filmDirector = null;
    target.filmCountry = null;
    target.filmDescription = null;
    target.vodItemPoster = null;
    target.buttonContainer = null;
    target.ratingBar = null;
    target.progressVodGenresList = null;
    target.progressVodVideosList = null;
    target.vodGenresList = null;
    target.vodVideoList = null;
    target.vodPlayerLayout = null;
    target.vodPlayerContainer = null;
  }
}
