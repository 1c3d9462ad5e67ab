/*
 * Binds subscription records into list rows that show login, password, type and expiry time.
 * Tapping a row writes that login and password into the default shared preferences and opens the
 * main screen. setItems keeps the given list by reference, and getItemCount treats a null list as
 * empty.
 */
package tv.calsabex.ui.mySubscriptions;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.models.Subscription;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.ui.MainActivity;

public class MySubscriptionsRecyclerAdapter extends RecyclerView.Adapter<MySubscriptionsViewHolder> {

    private Activity context;
    public static final String APP_LOGIN = "login";
    public static final String APP_PASSWORD = "password";
    /**
     * These are static, so the preferences and a single editor are created once when the class
     * loads and are shared by every adapter instance. IpTvPlayer.getAppContext() must already
     * return a context at that point.
     */
    private static SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    private static SharedPreferences.Editor editor = mSettings.edit();

    public List<Subscription> subscriptions = new ArrayList<>();

    private MySubscriptionViewModel viewModel;

    public MySubscriptionsRecyclerAdapter(Activity context, MySubscriptionViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;

    }

    public void clear() {
        if (subscriptions == null) {
            return;
        }
        subscriptions.clear();
        notifyDataSetChanged();
    }

    public Subscription getItem(int position) {
        return subscriptions.get(position);
    }

    public void setItems(List<Subscription> subscriptions) {
        // The caller's list object itself is kept, so later changes the caller makes to it show up
        // here after a notify call.
        this.subscriptions = subscriptions;
        notifyDataSetChanged();
    }

    public void addItem() {
        subscriptions.add(new Subscription());
        // After the add, getItemCount() - 1 is the index of the new, empty Subscription at the end
        // of the list.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeItem(int position) {
        subscriptions.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MySubscriptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.my_subscriptions_item, parent, false);
        return new MySubscriptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MySubscriptionsViewHolder viewHolder, int position) {
        Subscription item = getItem(position);
        viewHolder.loginTextView.setText(item.getLogin());
        viewHolder.passwordTextView.setText(item.getPassword());
        viewHolder.nameTextView.setText(item.getTypeSubscription());
        viewHolder.dateTextView.setText(convertTime(item.getSubscriptionTerm()));

        viewHolder.mySubscriptionsSelectedLinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are stored under the keys "login" and "password". apply writes them
                // asynchronously, and MainActivity is started right after.
                editor.putString(APP_LOGIN, item.getLogin());
                editor.putString(APP_PASSWORD, item.getPassword());
                editor.apply();

                Intent intent = new Intent(view.getContext(), MainActivity.class);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (subscriptions == null) {
            return 0;
        }
        return subscriptions.size();
    }

    public List<Subscription> getItems() {
        return subscriptions;
    }

    private String convertTime(long time) {

        // Treats the value as epoch seconds and formats it in the device's time zone. For example,
        // 86400 is multiplied by 1000 to get milliseconds and shows as 02.01.1970 00:00 in UTC.
        SimpleDateFormat dtDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date date = new Date();
        date.setTime(time * 1000L);

        return dtDate.format(date);
    }
}
