/*
 * Holds one VOD row's header text, inner horizontal RecyclerView and open button, found once when
 * the holder is created. VodMainListRecyclerAdapter sets these through the package-private fields.
 */
package tv.calsabex.ui.vod.vodMain;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.calsabex.R;

public class VodMainListViewHolder extends RecyclerView.ViewHolder {

    TextView headerTextView;
    RecyclerView vodItemsView;
    ImageButton buttonOpen;


    public VodMainListViewHolder(View itemView) {
        super(itemView);
        initialization(itemView);
    }

    /**
     * Applies the same visibility to all three children together. The adapter also sets it on
     * itemView, so a GONE row takes up no space in the list.
     */
    public void setVisible(int visible) {
        this.headerTextView.setVisibility(visible);
        this.vodItemsView.setVisibility(visible);
        this.buttonOpen.setVisibility(visible);
    }

    private void initialization(View itemView) {
        headerTextView = itemView.findViewById(R.id.vod_header_text);
        vodItemsView = itemView.findViewById(R.id.vod_items);
        buttonOpen = itemView.findViewById(R.id.button_open);
    }

}
