/*
 * Feeds an expandable list with genres as groups and their films as children, and can narrow the
 * films by name. The constructor and refreshList() store the groups and pull each group's item
 * list into a parallel list, so index i in both lists refers to the same genre. filter() stores
 * the query and invalidates the list. From then on, child counts and child rows come through
 * mVodList(), which rebuilds narrowed copies on every call, while the group count, group rows and
 * group ids read the stored groups directly.
 */
package tv.calsabex.ui.vod;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tv.calsabex.R;
import tv.calsabex.URLGenerator;
import tv.calsabex.models.VodGroup;
import tv.calsabex.models.VodItem;

/**
 * Expandable list of genres, each group expanding to its films; counts and children are read from
 * mVodList(), each group's own item list narrowed by the filter.
 */
public class VodListAdapter extends BaseExpandableListAdapter {
    /**
     * Groups as passed in by the caller, indexed by group position; the caller's list object
     * itself is kept.
     */
    private List<VodGroup> mGenresNames = new ArrayList<>();
    /**
     * Each group's own item list, in group order.
     */
    private List<List<VodItem>> mVodList = new ArrayList<>();
    private Context mContext;
    private URLGenerator urlGenerator;
    /**
     * Empty means no filtering; filter() replaces it, and refreshList() leaves it as it is.
     */
    private String filterQuery = "";

    public VodListAdapter(Context context, List<VodGroup> genresNames) {
        mContext = context;
        mGenresNames = genresNames;
        // Adds each group's item list in the same order as genresNames, so the two lists stay
        // index-aligned.
        for (VodGroup group : genresNames) mVodList.add(group.getArrayVodItems());
        urlGenerator = new URLGenerator(context);
    }

    private List<VodGroup> mGenresNames() {
        List<VodGroup> vodItems = new ArrayList<>();
        if (filterQuery.isEmpty()) {
            return mGenresNames;
        } else {
            return mGenresNames;
        }
    }

    /**
     * Builds a filtered copy, one list per group, holding only films whose lowercased name contains
     * the query (filter() lowercases it).
     */
    private List<List<VodItem>> mVodList() {
        List<List<VodItem>> vodItemsList = new ArrayList<>();
        // An empty query returns the stored lists themselves, so only a non-empty query runs the
        // copy loop.
        if (filterQuery.isEmpty()) {
            return mVodList;
        } else {
            for (int i = 0; i < mVodList.size(); i++) {
                List<VodItem> vodItems = new ArrayList<>();
                vodItemsList.add(vodItems);
                for (int df = 0; df < mVodList.get(i).size(); df++) {
                    // Matching uses contains on the lowercased name, so 'ma' matches both 'Matrix'
                    // and 'Batman'; a film with a null name throws here.
                    if (mVodList.get(i).get(df).getName().toLowerCase()
                            .contains(filterQuery)) {
                        // The copy carries name, id, poster, actors, description, year and genre.
                        VodItem vodItem = new VodItem();
                        vodItem.setName(mVodList.get(i).get(df).getName());
                        vodItem.setId(mVodList.get(i).get(df).getId());
                        vodItem.setPoster(mVodList.get(i).get(df).getPoster());
                        vodItem.setActors(mVodList.get(i).get(df).getActors());
                        vodItem.setDescription(mVodList.get(i).get(df).getDescription());
                        vodItem.setYear(mVodList.get(i).get(df).getYear());
                        vodItem.setGenreStr(mVodList.get(i).get(df).getGenreStr());
                        vodItems.add(vodItem);
                    }
                }
            }
            // Every group gets a list, possibly empty, so group positions still line up with
            // mGenresNames.
            return vodItemsList;
        }
    }

    @NonNull
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads from the filtered lists, so filtering changes what is returned.
        return mVodList().get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the position within the group, so under a filter the same id can refer to a
        // different film.
        return childPosition;
    }

    @NonNull
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, @Nullable View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        // Inflates a row and caches its three child views only for new rows; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_list_item, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.vodItemYearCategory = convertView.findViewById(R.id.void_item_year_category);
            childViewHolder.vodItemName = convertView.findViewById(R.id.vod_item_name);
            childViewHolder.vodItemPoster = convertView.findViewById(R.id.vod_item_poster);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Each mVodList() call below filters all groups again while a query is set. If a position
        // falls outside the filtered lists, the exception is only logged and the row is returned
        // still showing what it held before.
        try {
            childViewHolder.vodItemName.setText(mVodList().get(groupPosition).get(childPosition).getName());
            // Shows year and genre joined by a comma, for example '1999, Drama'.
            String yearGenre = String.format("%s, %s", mVodList().get(groupPosition)
                    .get(childPosition).getYear(), mVodList().get(groupPosition)
                    .get(childPosition).getGenreStr());
            childViewHolder.vodItemYearCategory.setText(yearGenre);
            // The poster is resized to 120 by 178 dp converted to pixels, which is 240 by 356 px
            // at a density of 2.0.
            Picasso.with(mContext).load(urlGenerator.getImageUrl(mVodList().get(groupPosition)
                    .get(childPosition).getPoster())).resize(dpToInt(120), dpToInt(178)).into(childViewHolder.vodItemPoster);
        } catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
        return convertView;
    }

    /**
     * Converts dp to pixels using the screen density and drops the fraction with the int cast, so
     * 120 dp at density 1.33 gives 159.6 and then 159.
     */
    private int dpToInt (int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        final float fpixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return (int)fpixel;
    }

    /**
     * Takes seconds since the epoch, multiplies by 1000 to get Date's milliseconds, and formats
     * hours and minutes in the device's default time zone; 3600 gives '01:00' in UTC.
     */
    private String timeStampToTime(Long timestamp) {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        Date time = new Date(timestamp * 1000L);
        DateFormat date = new SimpleDateFormat("HH:mm");
        date.setTimeZone(timeZone);
        return date.format(time);
    }

    public void filter(String s) {
        // A null argument throws here. An empty string turns filtering off, and invalidation makes
        // the widget rebuild its rows from the new counts and children.
        filterQuery = s.toLowerCase();
        notifyDataSetInvalidated();
    }

    @Nullable
    @Override
    public Object getGroup(int groupPosition) {
        return mGenresNames.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts children in the filtered list, so a genre with no matching film shows as an empty
        // group.
        return mVodList().get(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        return mGenresNames.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, @Nullable View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_genre_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.vodGenreName = convertView.findViewById(R.id.vod_genre_name);
            convertView.setTag(groupViewHolder);

        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.vodGenreName.setText(mGenresNames.get(groupPosition).getName());

        return convertView;
    }

    public void refreshList(ArrayList<VodGroup> groups) {
        // Replaces both lists together so they stay index-aligned; the current query still applies
        // to the new data.
        mGenresNames = groups;
        mVodList = new ArrayList<>();
        for (VodGroup group : groups) mVodList.add(group.getArrayVodItems());
        notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's own id, so expansion follows the genre, not its position, as hasStableIds
        // reports.
        return mGenresNames.get(groupPosition).getId().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupViewHolder {
        TextView vodGenreName;
    }

    static class ChildViewHolder {
        TextView vodItemName, vodItemYearCategory;
        ImageView vodItemPoster;
    }
}
