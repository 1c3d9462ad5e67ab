/*
 * Holds the filter groups for video-on-demand listings and the items loaded into them. The
 * constructor adds favourites with id "-1" and all with id "0", then one group per "genres" entry.
 * parseVodItems reads one page and updates this object's paging counters. Through setVodItemById
 * it appends each row to every group whose id equals the given group. Each group that receives an
 * item also gets the current paging values. clearVodList empties the items but keeps the groups.
 */
package tv.calsabex.models;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.calsabex.R;

/**
 * Object Vod Filters
 */

public class ObjectVodFilters implements Serializable {

    /**
     * Public and mutable; the order is favourites, all, then genres as listed.
     */
    public java.util.ArrayList<VodGroup> vodFilters = new ArrayList<>();

    private Context context;
    private JSONArray genres;
    private JSONArray rows = null;

    /**
     * Paging state from the latest parseVodItems call; a field missing from a response keeps its
     * earlier value.
     */
    private int count = 0;
    private int page = 0;
    private int totalPage = 1;
    private int total = 0;

    public ObjectVodFilters(Context cont, JSONObject response) {

        Log.d("THISISFORTESTONLY", response.toString());

        this.context = cont;

        // Titles come from string resources through cont, so cont must not be null.
        vodFilters.add(new VodGroup("-1", context.getString(R.string.title_vodlist_fav)));
        vodFilters.add(new VodGroup("0", context.getString(R.string.title_vodlist_all)));

        try {
            if (!response.has("genres") || response.isNull("genres"))
                return;

            genres = response.getJSONArray("genres");

            for (int i = 0; i < genres.length(); i++) {

                JSONObject genre = genres.getJSONObject(i);

                // get genre's name
                String genreName = "";
                // A missing name or id stays an empty string, so a genre without an id matches
                // only the group id "".
                if (genre.has("name") && (false == genre.isNull("name")))
                    genreName = genre.getString("name");

                // get genre's id
                String genreId = "";
                if (genre.has("id") && (false == genre.isNull("id")))
                    genreId = genre.getString("id");


                vodFilters.add(new VodGroup(genreId, genreName));

            }
        } catch (final JSONException e) {
            // An error stops the loop, and the genres added before it remain.
            e.printStackTrace();
        }
    }

    public void parseVodItems(String group, JSONObject response) {

        // Each row below gets its own new VodItem, and groups take their paging from this object's
        // fields.
        VodItem vodItem = new VodItem();

        try {
            // get 'type' info
            if (response.has("type") && (false == response.isNull("type")))
                vodItem.type = response.getString("type");

            // get 'total' info
            if (response.has("total") && (false == response.isNull("total"))) {
                total = response.getInt("total");
                vodItem.total = response.getInt("total");
            }

            // get 'count'
            if (response.has("count") && (false == response.isNull("count"))) {
                count = response.getInt("count");
                vodItem.count = response.getInt("count");
            }

            // get 'page'
            if (response.has("page") && (false == response.isNull("page"))) {
                page = response.getInt("page");
                vodItem.page = response.getInt("page");
            }

            // Rounds up: total 60, count 20 gives 3; total 61 gives 4.
            if (total > 0 && count > 0) {
                totalPage = (total + count - 1) / count;
                vodItem.totalPage = totalPage;
            }

            // With no rows, the counters still change but no group receives items.
            if (!response.has("rows") || response.isNull("rows"))
                return;

            rows = response.getJSONArray("rows");

            for (int j = 0; j < rows.length(); j++) {

                JSONObject row = rows.getJSONObject(j);
                vodItem = new VodItem();

                // get 'name'
                if (row.has("name") && (false == row.isNull("name")))
                    vodItem.setName(row.getString("name"));

                // get 'id'
                if (row.has("id") && (false == row.isNull("id")))
                    vodItem.setId(row.getString("id"));

                // get 'poster'
                if (row.has("poster") && (false == row.isNull("poster")))
                    vodItem.setPoster(row.getString("poster"));

                // get 'actors'
                if (row.has("actors") && (false == row.isNull("actors")))
                    vodItem.setActors(row.getString("actors"));

                // get description
                if (row.has("description") && (false == row.isNull("description")))
                    vodItem.setDescription(row.getString("description"));

                // The row goes to every group whose id equals group; if none matches, it is
                // dropped.
                setVodItemById(group, vodItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching uses equals on each group's id, so a null groupId matches nothing.
     */
    public void setVodItemById(String groupId, VodItem item) {
        for ( VodGroup vodFilter:vodFilters)
            if (vodFilter.getId().equals(groupId)) {
                vodFilter.arrayVodItems.add(item);
                vodFilter.page = page;
                vodFilter.total = total;
                vodFilter.totalPage = totalPage;
                vodFilter.count = count;
            }
    }

    public void clearVodList() {

        // vodFilters is public and can be replaced from outside, so a null list is allowed here.
        if (vodFilters == null)
            return;

        for (VodGroup vodGroup : vodFilters)
            vodGroup.arrayVodItems.clear();
    }

}
