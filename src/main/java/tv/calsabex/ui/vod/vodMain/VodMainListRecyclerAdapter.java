/*
 * Builds the main VOD screen as vertical rows, where each VodMainBean row gets a header, a
 * horizontal inner list and an open button. The inner items are not stored per row. Each bind
 * filters two shared pools, all items and favorites, by the row id and header, then sorts them.
 * Each add or clear on a pool calls notifyDataSetChanged, so every row refilters. The open button
 * passes the row's filtered list on to VodCategoryActivity.
 */
package tv.calsabex.ui.vod.vodMain;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.beans.VodMainBean;
import tv.calsabex.ui.vod.vodItems.VodItemsRecyclerAdapter;
import tv.calsabex.ui.vodCategory.VodCategoryActivity;

public class VodMainListRecyclerAdapter extends RecyclerView.Adapter<VodMainListViewHolder> {

    /**
     * Favorites pool, read only by the row whose id is "-1". It starts non-null, so the add and
     * clear methods work without setup.
     */
    private List<VodItemBean> vodItemBeansFavorite = new ArrayList<>();
    /**
     * Pool of all items. Every row except the favorites row filters from this list.
     */
    private List<VodItemBean> vodItemBeans = new ArrayList<>();
    private List<VodMainBean> items = new ArrayList<>();

    @NonNull
    @Override
    public VodMainListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.vod_main_list_item, parent, false);
        return new VodMainListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VodMainListViewHolder holder, int position) {
        final VodMainBean item  = getItem(position);
        if (item == null) {
            return;
        }
        holder.headerTextView.setText(item.getHeaderText());

        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.vodItemsView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The prefetch count uses the size of the row bean's own list, not the filtered list built
        // below.
        layoutManager.setInitialPrefetchItemCount(item.getVodMainList().size());

        holder.vodItemsView.setLayoutManager(layoutManager);
        // A new inner adapter is made on every bind, so a recycled holder never shows the previous
        // row's items.
        VodItemsRecyclerAdapter itemAdapter = new VodItemsRecyclerAdapter();

        // The header is upper-cased to match the upper-cased genre string in the filter.
        List<VodItemBean> itemBeans = getVodItemBeansFilterByGenres(item.getHeaderText().toUpperCase(), item.getId());


        itemAdapter.setItems(itemBeans);
        itemAdapter.setCategory(item.getHeaderText());
        holder.vodItemsView.setAdapter(itemAdapter);

        holder.buttonOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), VodCategoryActivity.class);
                Bundle bundle = new Bundle();
                // contains matches "-1" anywhere in the id, so an id of "-1" sets favorite to
                // true.
                bundle.putBoolean("favorite", item.getId().contains("-1"));
                bundle.putString("type", "last");
                bundle.putString("gid", item.getId());
                // Passes a copy of the same filtered, sorted list that the row displays.
                bundle.putParcelableArrayList("vodItems", new ArrayList<>(itemBeans));
                bundle.putString("category", item.getHeaderText());
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            }
        });


        // Only the favorites row ("-1") is hidden when empty. Every other row is made visible, as a
        // recycled holder may keep GONE from an earlier bind of the empty favorites row.
        if (!item.getId().equals("-1") || itemBeans.size() > 0) {
            holder.setVisible(View.VISIBLE);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.setVisible(View.GONE);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public VodMainBean getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setItems(List<VodMainBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<VodMainBean> getItems() {
        return items;
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current list. After setItems(null) it does nothing, and an empty argument
     * still triggers a full rebind.
     */
    public void addItems(List<VodMainBean> items) {
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addVodItemBeans(List<VodItemBean> items) {
        if (this.vodItemBeans != null) {
            this.vodItemBeans.addAll(items);
            // notifyDataSetChanged makes every row rebind and run its filter again over the larger
            // pool.
            notifyDataSetChanged();
        }
    }

    public void clearVodItemBeans() {
        if (vodItemBeans != null) {
            vodItemBeans.clear();
            notifyDataSetChanged();
        }
    }

    public int getVodItemBeansCount() {
        return vodItemBeans == null ? 0 : vodItemBeans.size();
    }

    public List<VodItemBean> getVodItems() {
        return vodItemBeans;
    }

    public void addVodItemBeansFavorite(List<VodItemBean> items) {
        if (this.vodItemBeansFavorite != null) {
            this.vodItemBeansFavorite.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearVodItemBeansFavorite() {
        if (vodItemBeansFavorite != null) {
            vodItemBeansFavorite.clear();
            notifyDataSetChanged();
        }
    }

    public int getVodItemBeansFavoriteCount() {
        return vodItemBeansFavorite == null ? 0 : vodItemBeansFavorite.size();
    }

    public List<VodItemBean> getVodItemsFavorite() {
        return vodItemBeansFavorite;
    }


    /**
     * Gid "0" keeps all items whose board genre is not "-1", and gid "-1" takes the favorites pool
     * as is. Any other gid matches by genre text. For example, with header Drama the genre string
     * "Comedy, drama" becomes "COMEDY, DRAMA", which contains "DRAMA", so the item is kept.
     */
    private List<VodItemBean> getVodItemBeansFilterByGenres(String category, String gid) {
        List<VodItemBean> vodItemBeans = new ArrayList<>();
        if (gid.equals("0")) {
            for (VodItemBean data : this.vodItemBeans) {
                if (!data.getGenreBoardGenre().equals("-1")) vodItemBeans.add(data);
            }
        } else if (gid.equals("-1")) {
            for (VodItemBean data : this.vodItemBeansFavorite) {
                vodItemBeans.add(data);
            }
        } else {
            for (VodItemBean data : this.vodItemBeans) {
                if (data.getGenreStr().toUpperCase().contains(category))
                    vodItemBeans.add(data);
            }
        }
        // List.sort needs API 24. On older devices the rows keep the order of the pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            vodItemBeans.sort(Comparator.comparing(VodItemBean::getSortOrder, Comparator.naturalOrder()));

        return vodItemBeans;
    }

}
