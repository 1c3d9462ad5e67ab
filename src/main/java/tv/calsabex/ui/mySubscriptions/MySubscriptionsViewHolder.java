/*
 * Holds the views of one subscription row. They are looked up once when the row is inflated, so
 * the adapter can fill them on each bind without searching again.
 */
package tv.calsabex.ui.mySubscriptions;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.calsabex.R;

public class MySubscriptionsViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are package-private so the adapter in the same package can write to them
     * directly. findViewById leaves a field null if its id is not in the row layout.
     */
    TextView loginTextView;
    TextView passwordTextView;
    TextView nameTextView;
    TextView dateTextView;
    LinearLayout mySubscriptionsSelectedLinerLayout;

    public MySubscriptionsViewHolder(View itemView) {
        super(itemView);
        bind(itemView);
    }

    private void bind(View view) {
        loginTextView = view.findViewById(R.id.login_text_view);
        passwordTextView = view.findViewById(R.id.password_text_view);
        nameTextView = view.findViewById(R.id.name_text_view);
        dateTextView = view.findViewById(R.id.date_text_view);
        mySubscriptionsSelectedLinerLayout = view.findViewById(R.id.my_subscriptions_selected);
    }
}
