/*
 * Shows VodGroup names in RecyclerView rows inflated from vod_genre_item. Row selection is kept in
 * a static SparseBooleanArray keyed by adapter position, so every adapter instance shares one
 * selection set. When a row holder is used as a click listener, it toggles its position in that
 * set and its view's selected state. Binding reapplies the stored state, so recycled views show
 * the correct selection.
 */
package tv.calsabex.models;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.calsabex.R;

public class VodGenresListAdapter extends RecyclerView.Adapter<VodGenresListAdapter.ItemHolder> {
    private ArrayList<VodGroup> vodGroupses = new ArrayList<>();
    private int selectedPos = 0;
    private String filterQuery = "";
    /**
     * Static, so it is shared by every adapter instance and outlives any one adapter.
     * onBindViewHolder checks it for null before use.
     */
    public static SparseBooleanArray selectedItems;

    public VodGenresListAdapter(ArrayList<VodGroup> groups) {
        this.vodGroupses = groups;
    }

    static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView groupsName;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            groupsName = itemView.findViewById(R.id.vod_genre_name);
        }


        @Override
        public void onClick(View v) {
            // Toggles by position. Clicking row 2 once stores 2 -> true and selects the view;
            // clicking it again deletes key 2 and deselects it.
            int position = getAdapterPosition();

            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
                itemView.setSelected(false);
            } else {
                selectedItems.put(position, true);
                itemView.setSelected(true);
            }
        }
    }

    @NonNull
    public VodGenresListAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.vod_genre_item, viewGroup, false);
        return new ItemHolder(itemLayoutView);
    }


    public void filter(String s) {
        this.filterQuery = s;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder itemHolder, final int i) {
        // When the list is empty the row is left untouched.
        if (vodGroupses.size() > 0) {
            if (selectedItems != null) {
                itemHolder.itemView.setSelected(selectedItems.get(i, false));
            }
            itemHolder.groupsName.setText(vodGroupses.get(i).getName());
        }
    }

    @Override
    public int getItemCount() {
        return vodGroupses.size();
    }

    public VodGroup getItemByPos(int position) {
        return vodGroupses.get(position);
    }

    /**
     * Stores the given list itself rather than a copy and redraws every row. Because selection
     * keys are positions, they now mark whichever groups sit at those positions in the new list.
     */
    public void refreshList(ArrayList<VodGroup> list) {
        vodGroupses = list;
        notifyDataSetChanged();
    }
}
