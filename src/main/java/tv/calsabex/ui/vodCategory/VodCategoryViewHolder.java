/*
 * Row holder that finds five views by id in its item view, four TextViews and one LinearLayout,
 * when constructed, and keeps them in fields for later binding.
 */
package tv.calsabex.ui.vodCategory;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.calsabex.R;

public class VodCategoryViewHolder extends RecyclerView.ViewHolder {

    TextView loginTextView;
    TextView passwordTextView;
    TextView nameTextView;
    TextView dateTextView;
    LinearLayout mySubscriptionsSelectedLinerLayout;

    public VodCategoryViewHolder(View itemView) {
        super(itemView);
        bind(itemView);
    }


    /**
     * findViewById returns null for an id absent from the row layout, so any of these fields can
     * be null.
     */
    private void bind(View view) {
        loginTextView = view.findViewById(R.id.login_text_view);
        passwordTextView = view.findViewById(R.id.password_text_view);
        nameTextView = view.findViewById(R.id.name_text_view);
        dateTextView = view.findViewById(R.id.date_text_view);
        mySubscriptionsSelectedLinerLayout = view.findViewById(R.id.my_subscriptions_selected);
    }
}
