/*
 * Shows a scrolling row of film stills. Each ObjectVodImages entry supplies a relative path, which
 * onBindViewHolder prefixes with a fixed host and hands to Picasso to load into the row's
 * ImageView. Callers replace the list with setItems or empty it with clear, and both redraw every
 * row.
 */
package tv.calsabex.ui.vodInfo.filmStills;

import android.content.Context;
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
import tv.calsabex.models.ObjectVodImages;

public class FilmStillRecyclerAdapter extends RecyclerView.Adapter<FilmStillViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called. setItems keeps the
     * caller's list itself, so clear also empties that caller's list.
     */
    public List<ObjectVodImages> items = new ArrayList<>();

    @Override
    @NonNull
    public FilmStillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.vod_info_film_stills_item, parent, false);
        return new FilmStillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilmStillViewHolder holder, int position) {
        // The stored path is appended directly, so a url of "stills/1.jpg" requests the host
        // prefix followed immediately by "stills/1.jpg".
        String url = String.format("%s%s", "http://online.streamhost.example/", getItem(position).url);
        Context context = FacebookSdk.getApplicationContext();
        Picasso.with(context).load(url).into(holder.photoImageView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void clear(){
        if (items != null){
            items.clear();
            notifyDataSetChanged();
        }
    }

    public ObjectVodImages getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<ObjectVodImages> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public List<ObjectVodImages> getItems(){
        return items;
    }
}
