/*
 * Holds video-on-demand groups and the items loaded into them. The constructor builds the group
 * list: favourites with id "-1", all with id "0", then one group per "genres" entry. parseVodItems
 * reads one page of a listing and updates this object's paging counters. Through setVodItemById it
 * appends each row as a VodItem to every group whose id equals the given category. Each group that
 * receives an item also gets the current paging values. clearVodList empties every group's items
 * but keeps the groups.
 */
package tv.calsabex.models;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.calsabex.presenter.Presenter;

public class ObjectVod implements Serializable {

    /**
     * Public and mutable; the order is favourites, all, then genres as listed.
     */
    public java.util.ArrayList<VodGroup> vodGroups = new ArrayList<>();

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

    public ObjectVod(Context cont, JSONObject response) {

        Log.d("THISISFORTESTONLY", response.toString());

        this.context = cont;

        // Titles are looked up by resource name through Presenter; these two groups exist even
        // when "genres" is missing or null.
        vodGroups.add(new VodGroup("-1", Presenter.getString(context, "title_vodlist_fav")));
        vodGroups.add(new VodGroup("0", Presenter.getString(context, "title_vodlist_all")));

        try {
            if (!response.has("genres") || response.isNull("genres"))
                return;

            genres = response.getJSONArray("genres");

            for (int i = 0; i < genres.length(); i++) {

                JSONObject genre = genres.getJSONObject(i);

                // get genre's name
                String genreName = "";
                // A missing name or id stays an empty string, so a genre without an id matches
                // only the category "".
                if (genre.has("name") && (false == genre.isNull("name")))
                    genreName = genre.getString("name");

                // get genre's id
                String genreId = "";
                if (genre.has("id") && (false == genre.isNull("id")))
                    genreId = genre.getString("id");

                vodGroups.add(new VodGroup(genreId, genreName));
            }
        } catch (final JSONException e) {
            // An error stops the loop, and the genres added before it remain.
            e.printStackTrace();
        }
    }

    public void parseVodItems(String cat, JSONObject response) {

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

            // Rounds up: total 40, count 20 gives 2; total 41 gives 3. Missing fields keep the
            // values from the last call.
            if (total > 0 && count > 0) {
                totalPage = (total + count - 1) / count;
                vodItem.totalPage = totalPage;
            }

            // With no rows, the counters still change but no group receives items, so no group's
            // paging changes.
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

                // get 'poster', pointing to its thumbnail when the path allows it
                if (row.has("poster") && (false == row.isNull("poster"))) {
                    String Poster = "";
                    // The limit 3 keeps any further slashes in the last part, and whatever
                    // precedes the first slash is dropped. Example: "/posters/a/b.jpg" splits into
                    // "", "posters", "a/b.jpg" and becomes "/posters/.thumbs/a/b.jpg". A path with
                    // only one slash is kept unchanged.
                    String[] posterParts = row.getString("poster").split("/", 3);
                    if (posterParts.length > 2) {
                        Poster = String.format("/%s/.thumbs/%s", posterParts[1], posterParts[2]);
                        vodItem.setPoster(Poster);
                    } else {
                        vodItem.setPoster(row.getString("poster"));
                    }
                }

                // get 'actors'
                if (row.has("actors") && (false == row.isNull("actors")))
                    vodItem.setActors(row.getString("actors"));

                // get description
                if (row.has("description") && (false == row.isNull("description")))
                    vodItem.setDescription(row.getString("description"));

                // The row goes to every group whose id equals cat; if none matches, it is dropped.
                setVodItemById(cat, vodItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // fill vod object, push to required group
    public void setVodItemById(String cId, VodItem item) {
        // Matching uses equals on the group's id, so a null cId matches nothing.
        for ( VodGroup group : vodGroups)
            if (group.getId().equals(cId)) {
                group.arrayVodItems.add(item);
                group.page = page;
                group.total = total;
                group.totalPage = totalPage;
                group.count = count;
            }

    }
    
    public void clearVodList() {

        // vodGroups is public and can be replaced from outside, so a null list is allowed here.
        if (vodGroups == null)
            return;

        for (VodGroup group : vodGroups)
            group.arrayVodItems.clear();
    }
}
