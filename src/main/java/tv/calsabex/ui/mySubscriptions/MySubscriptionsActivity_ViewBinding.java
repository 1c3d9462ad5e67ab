/*
 * Fills the activity's annotated view fields by id and clears them again on unbind. Each lookup
 * fails with an error that names the field if the id is missing or the view has a different type.
 */
package tv.calsabex.ui.mySubscriptions;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.calsabex.R;

public class MySubscriptionsActivity_ViewBinding implements Unbinder {
  private MySubscriptionsActivity target;

  public MySubscriptionsActivity_ViewBinding(MySubscriptionsActivity target) {
    // The one-argument form searches the window's decor view, so ids are resolved across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public MySubscriptionsActivity_ViewBinding(MySubscriptionsActivity target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.back, "field 'backButton'", ImageButton.class);
    target.recyclerViewSubscriptionsList = Utils.findRequiredViewAsType(source, R.id.subscriptions_list, "field 'recyclerViewSubscriptionsList'", RecyclerView.class);
    target.infoSubscriptionTextView = Utils.findRequiredViewAsType(source, R.id.info_subscription, "field 'infoSubscriptionTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MySubscriptionsActivity target = this.target;
    // target is nulled after the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.recyclerViewSubscriptionsList = null;
    target.infoSubscriptionTextView = null;
    target.titleTextView = null;
  }
}
