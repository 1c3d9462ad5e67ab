/*
 * Lists other films as rows of poster, name and year. Binding resolves each poster path through
 * Presenter.urlGenerator and loads it with Picasso at 100 by 150 dp, and the row text joins the
 * item's year with the adapter-wide category from setCategory. Tapping a row opens VodInfoActivity
 * for that film and passes its id, a copy of the whole list and the category.
 */
package tv.calsabex.ui.vodInfo.moreFilms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class MoreFilmsRecyclerAdapter extends RecyclerView.Adapter<MoreFilmsViewHolder> {
    private List<VodItemBean> items;
    private String category;

    /**
     * All rows share one listener, which works out the tapped row from the view's layout position
     * in its parent RecyclerView instead of storing a position per row.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Position of the clicked item in the list
            int itemPosition = ((RecyclerView)v.getParent()).getChildLayoutPosition(v);
            VodItemBean item = getItem(itemPosition);

            Intent intent = new Intent(((RecyclerView)v.getParent()).getContext(), VodInfoActivity.class);
            String filmId = String.valueOf(item.getId());
            Bundle bundle = new Bundle();
            bundle.putString("fid", filmId);
            // putParcelableArrayList needs an ArrayList, so the current list is copied into one;
            // this also requires VodItemBean to be Parcelable.
            bundle.putParcelableArrayList("vodItems", new ArrayList<>(getItems()));
            bundle.putString("category", category);
            intent.putExtras(bundle);
            ((RecyclerView)v.getParent()).getContext().startActivity(intent);
        }
    };

    @NonNull
    @Override
    public MoreFilmsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vod_list_item_short, parent, false);
        view.setOnClickListener(mOnClickListener);
        return new MoreFilmsViewHolder(view);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull MoreFilmsViewHolder holder, int position) {
        VodItemBean item = getItem(position);
        String poster = Presenter.urlGenerator.getImageUrl(item.getPoster());

        Context context = FacebookSdk.getApplicationContext();
        Picasso.with(context).load(poster).resize(dpToInt(100), dpToInt(150)).into(holder.vodItemPoster);

        holder.vodItemName.setText(item.getName());

        // Year 2010 and category Drama give "2010, Drama". If setCategory was never called,
        // String.format prints "null" for the category.
        holder.vodItemYearCategory.setText(String.format("%s, %s", item.getYear(), category));

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public VodItemBean getItem(int position) {
        // Returns null only when no list is set, and then getItemCount is 0, so no row asks for an
        // item.
        return items == null ? null : items.get(position);
    }

    /**
     * Stores the caller's list as is, so a later clear empties that same list.
     */
    public void setItems(List<VodItemBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public List<VodItemBean> getItems(){
        return items;
    }


    public void clear(){
        if (items != null){
            items.clear();
            notifyDataSetChanged();
        }
    }

    private int dpToInt(int dp){
        DisplayMetrics displayMetrics = IpTvPlayer.getAppContext().getResources().getDisplayMetrics();
        // Uses the application's display density, so 100 dp at density 2.0 gives 200 px; the cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
