/*
 * Holds the single ImageView of a film-still row, which ButterKnife fills in when the holder is
 * built.
 */
package tv.calsabex.ui.vodInfo.filmStills;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tv.calsabex.R;

public class FilmStillViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.image)
    ImageView photoImageView;


    public FilmStillViewHolder(@NonNull View itemView) {
        super(itemView);
        // Assigns photoImageView through FilmStillViewHolder_ViewBinding; the field is null until
        // this runs.
        ButterKnife.bind(this, itemView);
    }
}
