/*
 * Binds each @BindView field of VodCategoryActivity to its view by id, and clears those fields
 * again on unbind. The one-argument constructor uses the activity window's decor view as the root,
 * and the two-argument constructor does the lookups from any root. Each lookup casts to the
 * field's type and fails if the id is missing, with the quoted field name used in the error.
 */
package tv.calsabex.ui.vodCategory;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import tv.calsabex.R;

public class VodCategoryActivity_ViewBinding implements Unbinder {
  private VodCategoryActivity target;

  public VodCategoryActivity_ViewBinding(VodCategoryActivity target) {
    // The decor view is the top of the window's view tree, so setContentView must already have run
    // for the lookups to find the layout's views.
    this(target, target.getWindow().getDecorView());
  }

  public VodCategoryActivity_ViewBinding(VodCategoryActivity target, View source) {
    this.target = target;

    // The string names the field in the error raised when the id is absent or the view is of
    // another type.
    target.vodListView = Utils.findRequiredViewAsType(source, R.id.vod_video_list, "field 'vodListView'", RecyclerView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_vod_list, "field 'swipeRefreshView'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_vod_genres_list, "field 'progressBar'", ProgressBar.class);
    target.empty_subtitle_text = Utils.findRequiredViewAsType(source, R.id.empty_subtitle_text, "field 'empty_subtitle_text'", TextView.class);
    target.image_filter = Utils.findRequiredViewAsType(source, R.id.image_filter, "field 'image_filter'", ImageView.class);
    target.radioBest = Utils.findRequiredViewAsType(source, R.id.radio_best, "field 'radioBest'", RadioButton.class);
    target.radioLast = Utils.findRequiredViewAsType(source, R.id.radio_last, "field 'radioLast'", RadioButton.class);
    target.segGroup = Utils.findRequiredViewAsType(source, R.id.seg_group, "field 'segGroup'", SegmentedGroup.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back, "field 'backButton'", ImageButton.class);
    target.nameCategoryText = Utils.findRequiredViewAsType(source, R.id.name_category_text, "field 'nameCategoryText'", TextView.class);
  }

  @Override
  public void unbind() {
    VodCategoryActivity target = this.target;
    // unbind may run only once; target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.vodListView = null;
    target.swipeRefreshView = null;
    target.progressBar = null;
    target.empty_subtitle_text = null;
    target.image_filter = null;
    target.radioBest = null;
    target.radioLast = null;
    target.segGroup = null;
    target.backButton = null;
    target.nameCategoryText = null;
  }
}
