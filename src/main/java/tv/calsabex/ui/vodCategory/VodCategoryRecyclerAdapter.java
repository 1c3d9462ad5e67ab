/*
 * Shows movie rows, each with a poster, name and description, and opens VodInfoActivity for a
 * tapped row. setItems replaces the shown list wholesale, and the activity calls it with each
 * LiveData result. The "more films" list and the category are set once by the activity and only
 * passed along in the intent. Row positions index vodItems directly, so getItemCount and
 * onBindViewHolder must see the same list.
 */
package tv.calsabex.ui.vodCategory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.vodInfo.VodInfoActivity;

/**
 * Custom Recycler Adapter for showing the movies of a category.
 */
public class VodCategoryRecyclerAdapter extends RecyclerView.Adapter<VodCategoryRecyclerAdapter.ItemHolder> {

    /**
     * Rows shown; the constructor and setItems replace this reference, so this initial empty list
     * is overwritten.
     */
    private List<VodItemBean> vodItems = new ArrayList<>();
    private List<VodItemBean> vodMoreFilms = new ArrayList<>();
    private String category;
    /**
     * context starts VodInfoActivity; presenter is used only by getVodInfo and is not assigned in
     * this class.
     */
    public Context context;
    public Presenter presenter;

    public VodCategoryRecyclerAdapter(List<VodItemBean> vodItems, Context context) {
        this.vodItems = vodItems;
        this.context = context;
    }

    @Override
    public VodCategoryRecyclerAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vod_list_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(VodCategoryRecyclerAdapter.ItemHolder holder, int position) {
        if (vodItems.isEmpty()) return;

        // The poster URL comes from Presenter.urlGenerator and the image is resized to 100 by 150
        // dp in pixels, e.g. 200 by 300 px at density 2.0.
        Picasso.with(IpTvPlayer.getAppContext())
                .load(Presenter.urlGenerator.getImageUrl(vodItems.get(position).getPoster()))
                .resize(dpToInt(100), dpToInt(150))
                .into(holder.vodItemPoster);
        holder.vodItemName.setText(vodItems.get(position).getName());
        holder.vodItemDescription.setText(vodItems.get(position).getDescription());
        final int topLineNo = holder.itemView.getHeight() / holder.vodItemDescription.getLineHeight();
        holder.vodItemDescription.setMaxLines(10);
        // The item id is stored as the row's tag and read back from the clicked view, so the
        // listener does not depend on a position captured at bind time.
        holder.itemView.setTag(vodItems.get(position).getId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VodInfoActivity.class);
                Bundle bundle = new Bundle();
                // String.valueOf turns the tag into the "fid" string; a null tag becomes "null".
                bundle.putString("fid", String.valueOf(v.getTag()));
                // Copied into an ArrayList because putParcelableArrayList takes that type, while
                // getMoreFilms returns a List.
                bundle.putParcelableArrayList("vodItems", new ArrayList<>(getMoreFilms()));
                bundle.putString("category", category);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Sends a getVodInfo request carrying "mid" to the presenter; the caller must set the
     * presenter field first.
     */
    public void getVodInfo(String mid) {
        Bundle bundle = new Bundle();
        bundle.putString("mid", mid);
        presenter.setViewRequest(RequestTypes.getVodInfo, bundle);
    }

    /**
     * Stores the given list itself, not a copy, and redraws every row; the view model's append
     * path later adds to this same list.
     */
    public void setItems(List<VodItemBean> vodItems) {
        this.vodItems = vodItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vodItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView vodItemName;
        TextView vodItemDescription;
        ImageView vodItemPoster;

        public ItemHolder(View itemView) {
            super(itemView);
            vodItemName = itemView.findViewById(R.id.vod_item_name);
            vodItemDescription = itemView.findViewById(R.id.vod_item_description);
            vodItemPoster = itemView.findViewById(R.id.vod_item_poster);
        }
    }


    /**
     * Converts dp to pixels with the display density and truncates with the cast, e.g. 100 dp at
     * density 1.5 gives 150.
     */
    private int dpToInt(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, IpTvPlayer.getAppContext().getResources().getDisplayMetrics());
    }

    public void setMoreFilms(List<VodItemBean> vodMoreFilms) {
        this.vodMoreFilms = vodMoreFilms;
    }

    public List<VodItemBean> getMoreFilms() {
        return vodMoreFilms;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
