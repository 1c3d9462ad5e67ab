/*
 * Binds a list of VodItemBean entries to poster cards that show an image, a name and a "year,
 * category" line, and is used as the inner list of a VOD row. Callers pass the list with setItems
 * and the label with setCategory. Every card shares one click listener. That listener finds the
 * tapped position and opens VodInfoActivity with the item id, a copy of the whole list and the
 * category.
 */
package tv.calsabex.ui.vod.vodItems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.vodInfo.VodInfoActivity;

public class VodItemsRecyclerAdapter extends RecyclerView.Adapter<VodItemsViewHolder> {

    /**
     * Kept by reference, not copied, so clear() also empties the caller's list; null means the
     * adapter shows no rows.
     */
    private List<VodItemBean> items;
    private String category;


    /**
     * One listener serves all cards. It reads the position from the parent RecyclerView's layout
     * position of the tapped view, so each card must be a direct child of the list.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        final VodItemBean item = getItem(((RecyclerView) view.getParent()).getChildLayoutPosition(view));
        Intent intent = new Intent(((RecyclerView) view.getParent()).getContext(), VodInfoActivity.class);
        String fid = String.valueOf(item.getId());
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        // Copied into a new ArrayList because putParcelableArrayList accepts only an ArrayList,
        // whatever List type was set.
        bundle.putParcelableArrayList("vodItems", new ArrayList<>(this.getItems()));
        bundle.putString("category", this.category);
        intent.putExtras(bundle);
        ((RecyclerView) view.getParent()).getContext().startActivity(intent);
    };

    public VodItemsRecyclerAdapter() {
    }

    @NonNull
    @Override
    public VodItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.vod_list_item_short, parent, false);
        view.setOnClickListener(mOnClickListener);
        return new VodItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VodItemsViewHolder holder, int position) {
        final VodItemBean item = getItem(position);

        String iLogo = Presenter.urlGenerator.getImageUrl(item.getPoster());
        // The size is given in dp and converted to pixels, so the poster is decoded at 100x150 dp
        // on every screen density.
        Picasso.with(FacebookSdk.getApplicationContext()).load(iLogo).resize(dpToInt(100), dpToInt(150)).into(holder.vodItemPoster);

        holder.vodItemName.setText(item.getName());
        // With year 2019 and category Drama this shows "2019, Drama". If setCategory was never
        // called, %s prints "null" for the category.
        holder.vodItemYearCategory.setText(String.format("%s, %s", item.getYear(), this.category));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public VodItemBean getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setItems(List<VodItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<VodItemBean> getItems() {
        return items;
    }


    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    private int dpToInt(int dp) {
        // applyDimension multiplies by the display density and the cast truncates the result; at
        // density 1.5, 100 dp becomes 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, IpTvPlayer.getAppContext().getResources().getDisplayMetrics());
    }

    public void setCategory(String category) {
        this.category = category;
    }

}
