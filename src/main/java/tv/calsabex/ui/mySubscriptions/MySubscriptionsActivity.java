/*
 * Shows the saved subscriptions in a vertical list, with a header title and a back button.
 * onCreate binds the views and gets the view model, and onResume reloads the list from the
 * database every time the screen becomes visible. The info text stays visible only when the loaded
 * list is empty.
 */
package tv.calsabex.ui.mySubscriptions;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import tv.calsabex.R;
import tv.calsabex.models.Subscription;
import tv.calsabex.presenter.Presenter;

public class MySubscriptionsActivity extends AppCompatActivity {

    private MySubscriptionViewModel mViewModel;

    @BindView(R.id.subscriptions_list)
    RecyclerView recyclerViewSubscriptionsList;
    @BindView(R.id.back)
    ImageButton backButton;
    @BindView(R.id.info_subscription)
    TextView infoSubscriptionTextView;
    @BindView(R.id.title)
    TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscriptions);
        // ButterKnife.bind must run after setContentView, because it looks up the annotated views
        // in the inflated layout. The fields stay null until it runs.
        ButterKnife.bind(this);
        mViewModel = ViewModelProviders.of(this).get(MySubscriptionViewModel.class);

        titleTextView.setText(Presenter.getString(this, "my_subscriptions"));

        backButton.setOnClickListener(view -> onBackPressed());

        infoSubscriptionTextView.setText(Presenter.getString(this, "list_of_subscription"));
        recyclerViewSubscriptionsList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means entries added while another screen was in
        // front appear when the user comes back.
        loadAllSubscriptions();
    }

    //Load all subscriptions from DB;
    private void loadAllSubscriptions() {
        // Every load builds a new adapter, which replaces the previous one on the RecyclerView.
        MySubscriptionsRecyclerAdapter adapter = new MySubscriptionsRecyclerAdapter(this, mViewModel);

        List<Subscription> subscriptions = mViewModel.getSubscription(this);

        if (!subscriptions.isEmpty()) {
            infoSubscriptionTextView.setVisibility(View.GONE);
        }

        //filling the adapter
        adapter.setItems(subscriptions);
        recyclerViewSubscriptionsList.setAdapter(adapter);
    }
}
