/*
 * Binds a list of VodItem objects to RecyclerView rows inflated from vod_list_item. Each row shows
 * a Picasso-loaded poster sized in dp, the item name, and a "year, genre" line. The adapter keeps
 * the caller's list by reference: the constructor and refreshList swap it, and refreshList
 * notifies the RecyclerView so it rebinds.
 */
package tv.calsabex.models;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tv.calsabex.R;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;

/**
 * Adapter for vod video list recycler view
 */
public class VodVideoListAdapter extends RecyclerView.Adapter<VodVideoListAdapter.ItemHolder> {

    /**
     * The constructor replaces this empty list. Later edits the caller makes to the same list
     * object only appear on screen after a notify call.
     */
    private ArrayList<VodItem> vodItems = new ArrayList<>();

    public VodVideoListAdapter(ArrayList<VodItem> moviesList) {
        this.vodItems = moviesList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vod_list_item, parent, false);

        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        if (this.vodItems.size() > 0) {
            // The dp sizes are converted to pixels so the poster keeps the same physical size on
            // every density. At density 2.0 the target is 200x300 px.
            Picasso.with(IpTvPlayer.getAppContext()).
                    load(Presenter.urlGenerator.getImageUrl(this.vodItems.get(position).getPoster())).
                    resize(dpToInt(100), dpToInt(150)).into(holder.vodItemPoster);

            holder.vodItemName.setText(this.vodItems.get(position).getName());

            // For example, year "2010" and genre "Drama" give "2010, Drama".
            String yearCategory = String.format("%s, %s", this.vodItems.get(position).getYear(), this.vodItems.get(position).getGenreStr());

            holder.vodItemYearCategory.setText(yearCategory);

            int elementHeight = holder.itemView.getHeight() / holder.vodItemYearCategory.getLineHeight();
            holder.vodItemYearCategory.setMaxLines(10);

        }
    }

    @Override
    public int getItemCount() {
        // A size of zero means onBindViewHolder is never called, so its size check only matters if
        // the list shrinks without a notify.
        return this.vodItems.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding does not repeat findViewById.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView vodItemName;
        TextView vodItemYearCategory;
        ImageView vodItemPoster;

        public ItemHolder(View itemView) {
            super(itemView);
            vodItemName = itemView.findViewById(R.id.vod_item_name);
            vodItemYearCategory = itemView.findViewById(R.id.void_item_year_category);
            vodItemPoster = itemView.findViewById(R.id.vod_item_poster);
        }
    }

    /**
     * Convert dp variable  to int value
     */
    private int dpToInt(int dpUnit) {

        // applyDimension multiplies by the screen density and the cast truncates. At density 1.33,
        // 100 dp becomes 133 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpUnit, IpTvPlayer.getAppContext().getResources().getDisplayMetrics());

    }

    /**
     * Get element for position
     */
    public VodItem getItemByPos(int position) {

        // An empty list yields a placeholder item instead of an exception. An out-of-range
        // position on a non-empty list still throws IndexOutOfBoundsException.
        if (this.vodItems.size() == 0) return new VodItem();

        return this.vodItems.get(position);
    }

    /**
     * Update elements in list
     *
     * @param moviesList Data to refresh list
     */
    public void refreshList(ArrayList<VodItem> moviesList) {

        this.vodItems = moviesList;
        // Without this call the RecyclerView keeps drawing rows from the old list.
        this.notifyDataSetChanged();

    }

}
