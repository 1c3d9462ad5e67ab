/*
 * Shows a flat list of films as rows with poster, name and description, and opens the film's info
 * screen when a row is tapped. Rows come from vodItems. The separate moreFilms list is never shown
 * here but is passed to the info screen as its film list. Posters load through Picasso using the
 * application context and Presenter's shared URL generator, so both must be set up before rows are
 * bound.
 */
package tv.calsabex.ui.vod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.models.VodItem;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.vodInfo.VodInfoActivity;

public class VodListRecyclerAdapter extends RecyclerView.Adapter< VodListRecyclerAdapter.ItemHolder > {
    private ArrayList< VodItem > vodItems = new ArrayList<>();
    public Context context;
    public Presenter presenter;
    /**
     * Beans handed to the info screen on click; this may be null, in which case getItemMoreFilm
     * returns null.
     */
    private List<VodItemBean> moreFilms;

    public VodListRecyclerAdapter(ArrayList< VodItem > vodItems, Context context, List<VodItemBean> moreFilms) {
        this.vodItems = vodItems;
        this.context = context;
        this.moreFilms = moreFilms;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_list_item, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (vodItems.isEmpty()) return;
        // The poster is resized to 100 by 150 dp in pixels, which is 200 by 300 px at a density of
        // 2.0.
        Picasso.with(IpTvPlayer.getAppContext()).load(Presenter.urlGenerator
                .getImageUrl(vodItems.get(position).getPoster())).resize(dpToInt(100), dpToInt(150)).into(holder.vodItemPoster);
        holder.vodItemName.setText(vodItems.get(position).getName());
        holder.vodItemDescription.setText(vodItems.get(position).getDescription());
        int lineCount = holder.itemView.getHeight() / holder.vodItemDescription.getLineHeight();
        holder.vodItemDescription.setMaxLines(10);
        // Storing the film id as the tag lets the click listener read it from the clicked view
        // rather than from the bound position.
        holder.itemView.setTag(vodItems.get(position).getId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VodInfoActivity.class);
                String fid = String.valueOf(v.getTag());
                Bundle args = new Bundle();
                args.putString("fid", fid);
                // The info screen gets a fresh copy of moreFilms, not vodItems; if moreFilms is
                // null, making the copy throws when the row is tapped.
                args.putParcelableArrayList("vodItems", new ArrayList<>(getItemsMoreFilms()));
                args.putString("category", "ALL");
                intent.putExtras(args);
                // The activity is started from the context of the row's parent cast to
                // RecyclerView, so the row must be attached directly to one; NEW_TASK lets the
                // start work even if that context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((RecyclerView) v.getParent()).getContext().startActivity(intent);
            }
        });
    }

    /**
     * The public presenter field must be set before this is called; the id goes under the 'mid'
     * key, unlike the 'fid' key the click uses.
     */
    public void getVodInfo(String id) {
        Bundle args = new Bundle();
        args.putString("mid", id);
        presenter.setViewRequest(RequestTypes.getVodInfo, args);
    }

    public VodItemBean getItemMoreFilm(int position) {
        return moreFilms == null ? null : moreFilms.get(position);
    }

    public void setItemsMoreFilms(List<VodItemBean> vodItems) {
        this.moreFilms = vodItems;
        // Notifying rebinds the rows even though the row count depends only on vodItems.
        notifyDataSetChanged();
    }

    public List<VodItemBean> getItemsMoreFilms() {
        return moreFilms;
    }

    @Override
    public int getItemCount() {
        return vodItems.size();
    }

    private int dpToInt (int dp) {
        DisplayMetrics displayMetrics = IpTvPlayer.getAppContext().getResources().getDisplayMetrics();
        final float fpixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return (int)fpixel;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView vodItemName;
        TextView vodItemDescription;
        ImageView vodItemPoster;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            vodItemName = itemView.findViewById(R.id.vod_item_name);
            vodItemDescription = itemView.findViewById(R.id.vod_item_description);
            vodItemPoster = itemView.findViewById(R.id.vod_item_poster);
        }
    }
}
