/*
 * Holds a more-films row's poster image, film name and year/category text, each found by its id
 * when ButterKnife.bind runs in the constructor.
 */
package tv.calsabex.ui.vodInfo.moreFilms;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tv.calsabex.R;

public class MoreFilmsViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.vod_item_poster)
    ImageView vodItemPoster;
    @BindView(R.id.vod_item_name)
    TextView vodItemName;
    @BindView(R.id.void_item_year_category)
    TextView vodItemYearCategory;

    public MoreFilmsViewHolder(View view) {
        super(view);
        // All three fields stay null until this call assigns them through
        // MoreFilmsViewHolder_ViewBinding.
        ButterKnife.bind(this, view);
    }
}
