/*
 * Connects a more-films row to its holder. The constructor finds the poster, name and
 * year/category views by id and casts each to its widget type, and unbind releases them along with
 * the target.
 */
package tv.calsabex.ui.vodInfo.moreFilms;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.calsabex.R;

public class MoreFilmsViewHolder_ViewBinding implements Unbinder {
  private MoreFilmsViewHolder target;

  @UiThread
  public MoreFilmsViewHolder_ViewBinding(MoreFilmsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the row layout lacks the id and names the field in the
    // message. A missing or renamed id therefore fails when the holder is created, not on first
    // use.
    target.vodItemPoster = Utils.findRequiredViewAsType(source, R.id.vod_item_poster, "field 'vodItemPoster'", ImageView.class);
    target.vodItemName = Utils.findRequiredViewAsType(source, R.id.vod_item_name, "field 'vodItemName'", TextView.class);
    target.vodItemYearCategory = Utils.findRequiredViewAsType(source, R.id.void_item_year_category, "field 'vodItemYearCategory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFilmsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vodItemPoster = null;
    target.vodItemName = null;
    target.vodItemYearCategory = null;
  }
}
