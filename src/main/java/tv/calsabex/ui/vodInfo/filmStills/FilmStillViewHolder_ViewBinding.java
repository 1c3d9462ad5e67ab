/*
 * Binds and releases the film-still holder's ImageView. The constructor finds the view with id
 * image inside the row and stores it in photoImageView, and unbind clears that field and the
 * stored target.
 */
package tv.calsabex.ui.vodInfo.filmStills;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.calsabex.R;

public class FilmStillViewHolder_ViewBinding implements Unbinder {
  private FilmStillViewHolder target;

  @UiThread
  public FilmStillViewHolder_ViewBinding(FilmStillViewHolder target, View source) {
    this.target = target;

    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'photoImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilmStillViewHolder target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoImageView = null;
  }
}
