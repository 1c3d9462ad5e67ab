/*
 * Backs the horizontal channel slider on the guide screen. It reuses the channel row layout but
 * shows only each channel's name and icon. getItem returns an empty Item when the list is empty,
 * so callers reading a channel at a position get an object rather than an index error. Icons are
 * sized and loaded through the app-wide context.
 */
package tv.calsabex.ui.epg;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.URLGenerator;
import tv.calsabex.presenter.IpTvPlayer;

/**
 * Channel slider adapter
 */
public class EpgCurrentChannelRecyclerViewAdapter extends RecyclerView.Adapter<EpgCurrentChannelRecyclerViewAdapter.ViewHolder> {
    private Context context;
    ArrayList<Item> arrayList = new ArrayList<>();
    private URLGenerator urlGenerator;

    /**
     * Channel slider adapter constructor
     */
    public EpgCurrentChannelRecyclerViewAdapter(Context ctx, ArrayList<Item> list) {
        context = ctx;
        // Stored by reference, not copied, so the slider reads the caller's list as it stands.
        arrayList = list;
        urlGenerator = new URLGenerator(ctx);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.childstring, parent, false);
        return new ViewHolder(view);
    }

    private String timeStampToTime(Long time) {

        Date date = new Date(time * 1000);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        String formattedDate = format.format(date);

        return formattedDate;
    }

    public Object getItem(int position) {
        Object obj;
        // Only an empty list gets the placeholder; e.g. with 3 items, position 5 still throws.
        if (arrayList.size() > 0) {

            obj = arrayList.get(position);
        } else {
            obj = new Item();
        }

        return obj;
    }

    /**
     * Fill arrays with data
     *
     * @param holder   view holder
     * @param position position of element
     */
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(arrayList.get(position).getName());
        Button btn_epg = holder.btn_epg;
        // The row layout is shared with the channel list, so the guide button and progress bar are
        // hidden here. The time and description views are left as the layout sets them.
        btn_epg.setVisibility(View.GONE);

        holder.progress.setVisibility(View.GONE);

        int imWidth = dp(75);
        int imHeight = dp(43);
        // Loads through the app-wide context rather than the one given to the constructor,
        // resizing the icon to 75 by 43 dp.
        Picasso.with(IpTvPlayer.getAppContext()).load(arrayList.get(position).getIcon()).resize(imWidth, imHeight).into(holder.chIcon);
    }

    /**
     * Convert dp to pixels
     *
     * @param raw dp value
     * @return pixels
     */
    private int dp(int raw) {
        // Density comes from the app-wide context, and the cast truncates the result toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, raw, IpTvPlayer.getAppContext().getResources().getDisplayMetrics());
    }

    public int getItemCount() {
        return this.arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView text_epg;
        TextView epg_progname;
        TextView epg_time;
        ProgressBar progress;
        ImageView chIcon;
        Button btn_epg;
        public ViewHolder(View v) {
            super(v);
            // Views are found once per holder, and onBindViewHolder only sets their content.
            name = v.findViewById(R.id.name);
            epg_progname = v.findViewById(R.id.epg_progname);
            epg_time = v.findViewById(R.id.epg_time);
            progress = v.findViewById(R.id.progress);
            chIcon = v.findViewById(R.id.chIcon);
            btn_epg = v.findViewById(R.id.btnGetEpg);
        }
    }

}
