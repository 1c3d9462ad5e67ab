/*
 * Holds the poster, name and year-category views of one VOD card. They are looked up once when the
 * holder is created, so each bind reuses them, and VodItemsRecyclerAdapter sets their content
 * through the package-private fields.
 */
package tv.calsabex.ui.vod.vodItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.calsabex.R;

public class VodItemsViewHolder extends RecyclerView.ViewHolder {

    ImageView vodItemPoster;
    TextView vodItemName;
    TextView vodItemYearCategory;

    public VodItemsViewHolder(View itemView) {
        super(itemView);
        initialization(itemView);
    }

    private void initialization(View itemView) {
        vodItemPoster = itemView.findViewById(R.id.vod_item_poster);
        vodItemName = itemView.findViewById(R.id.vod_item_name);
        vodItemYearCategory = itemView.findViewById(R.id.void_item_year_category);
    }

}
