/*
 * Feeds an ExpandableListView with channel groups as headers and their channels as rows. Each row
 * shows the channel's name, its current program, that program's HH:mm span, a progress bar and an
 * icon. Every position lookup goes through groupsArray. When no filter is set, groupsArray returns
 * the stored groups as they are. Otherwise it returns a freshly built copy holding only the
 * channels whose lowercased name contains the query. filter and refreshList change that input and
 * notify the list, and each row's guide button hands its channel to the listener given by
 * setBtnArcClickListener.
 */
package tv.calsabex.ui.channel;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.presenter.Presenter;

/**
 * Channels List Adapter
 *
 */

public class ChannelsExListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Kept lowercased by filter; the empty starting value means no filtering at all.
     */
    private String filterQuery = "";

    /**
     * The unfiltered groups; refreshList swaps in a new list while any set filter stays in force.
     */
    private ArrayList<GroupsItem> groups;
    private BtnArcClickListener btnArcClickListener;

    /**
     * Receives the channel whose guide button was tapped in a row.
     */
    public interface BtnArcClickListener {
        void btnArcClickListener(Item item);
    }

    public ChannelsExListAdapter(Context context, ArrayList<GroupsItem> groups) {
        this.context = context;
        this.groups = groups;
    }

       /**
        * Positions refer to the filtered view of the groups, so they agree with getGroupCount and
        * getChildrenCount under the same query.
        */
       public Object getChild(int i, int i1) {
        return groupsArray().get(i).getChannelList().get(i1);
    }

    /**
     * The child's position inside its group serves as its id.
     */
    public long getChildId(int i, int i1) {
        return i1;
    }

    public int getChildrenCount(int i) {
        return groupsArray().get(i).getChannelList().size();
    }

    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;

        Item channelItem = groupsArray().get(groupPosition).getChannelList().get(childPosition);

        // Inflates the row and caches its view lookups only for a new row; a recycled row reuses
        // the holder stored in its tag. The guide label does not vary by channel, so it is set
        // once here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.childstring, viewGroup, false);
            holder = new ChildViewHolder();
            holder.childstringRootView = view.findViewById(R.id.childstring_root_view);
            holder.name = view.findViewById(R.id.name);
            holder.epg_progname = view.findViewById(R.id.epg_progname);
            holder.epg_time = view.findViewById(R.id.epg_time);
            holder.progress = view.findViewById(R.id.progress);
            holder.chIcon = view.findViewById(R.id.chIcon);
            holder.btn_epg = view.findViewById(R.id.btnGetEpg);
            holder.btn_epg.setText(Presenter.getString(context, "channels_guide_label"));
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }



        String name = channelItem.getName();
        String cid = channelItem.getCid();
        boolean haveArc = channelItem.isHaveArc();

        holder.name.setText(name);
        holder.epg_progname.setText(channelItem.getShortDesc());

        long startL = channelItem.getStartL();
        long endL = channelItem.getEndL();

        // A zero start or end time means there is no program data. Such rows get an empty time,
        // zero progress and no guide button, which also clears values left by a recycled row.
        if (startL != 0 && endL != 0) {
            String startDate = timeStampToTime(startL);
            String endDate = timeStampToTime(endL);

            String date = startDate + " - " + endDate;
            // Program times are Unix seconds, so the current time is turned from milliseconds into
            // seconds before comparing.
            long uts = System.currentTimeMillis() / 1000L;

            long progTime = endL - startL;
            int percPassed = 0;

            if (progTime != 0) {
                // Share of the program already passed. For example, start 1000, end 4600 and now
                // 2800 give 1800 * 100 / 3600 = 50. Before the start the result is negative, and
                // after the end it is above 100. The zero check avoids dividing by zero when start
                // equals end.
                percPassed = (int) ((uts - startL) * 100L / progTime);
            }
            holder.progress.setProgress(percPassed);
            holder.btn_epg.setVisibility(View.VISIBLE);
            holder.epg_time.setText(date);
        } else {

            // The animated overload exists from API 24 on, so older devices use the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.progress.setProgress(0, true);
            } else {
                holder.progress.setProgress(0);
            }
            
            holder.btn_epg.setVisibility(View.GONE);
            holder.epg_time.setText("");
        }

        // The icon is scaled to 75 by 43 dp in pixels, e.g. 150 by 86 at density 2.
        int imWidth = dp(75);
        int imHeight = dp(43);
        Picasso.with(context).load(channelItem.getIcon()).resize(imWidth, imHeight).into(holder.chIcon);

        // A fresh listener is set on each bind, so a recycled row's button sends the channel the
        // row now shows.
        holder.btn_epg.setOnClickListener(clickListener(channelItem));

        return view;
    }

    public void setBtnArcClickListener(BtnArcClickListener btnArcClickListener) {
        this.btnArcClickListener = btnArcClickListener;
    }

    /**
     * Listener for button
     *
     * @param channel item
     */
    private View.OnClickListener clickListener(final Item channel) {
        // setBtnArcClickListener must have been called before any guide button is tapped, since
        // the click goes straight to that listener.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnArcClickListener.btnArcClickListener(channel);
            }
        };
    }

    /**
     * Convert dp to pixels
     *
     * @param raw dp value
     */
    private int dp(int raw) {
        // The cast truncates toward zero, so 43 dp at density 1.5 gives 64 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, raw, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert timestamp to time
     *
     * @param time timestamp
     */
    private String timeStampToTime(Long time) {
        String t1 = null;

        // Formats the seconds timestamp as hours and minutes in the device's default time zone;
        // e.g. 0 gives 00:00 where that zone is UTC.
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();

        Date date = new Date(time * 1000);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        df.setTimeZone(tz);
        t1 = df.format(date);

        return t1;
    }

    public Object getGroup(int i) {
        return groupsArray().get(i);
    }

    public int getGroupCount() {
        return groupsArray().size();
    }

    /**
     * The group's own id, so with hasStableIds() true expansion follows the group when filtering
     * moves it.
     */
    public long getGroupId(int i) {
        return groupsArray().get(i).getId().hashCode();
    }

    /**
     * Adapter header initializing
     */
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.parentstring, viewGroup, false);
            holder = new GroupViewHolder();
            holder.name = view.findViewById(R.id.groupsName);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        // The group is looked up in the filtered view, so headers match the counts, and only its
        // name is bound.
        GroupsItem g = groupsArray().get(i);
        holder.name.setText(g.getName());

        return view;
    }

    /**
     * Channels items
     */
    static class ChildViewHolder {
        TextView name;
        TextView text_epg;
        TextView epg_progname;
        TextView epg_time;
        ProgressBar progress;
        ImageView chIcon;
        Button btn_epg;
        RelativeLayout childstringRootView;
    }

    /**
     * Group items
     */
    static class GroupViewHolder {
        TextView name;
        LinearLayout parentRoot;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Lets taps on channel rows reach the list's child click handling.
     */
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Refresh list
     *
     * @param list ArrayList
     */
    public void refreshList(ArrayList<GroupsItem> list) {
        this.groups = list;
        // The new list is filtered with the current query on the next lookup.
        this.notifyDataSetChanged();
    }

    /**
     * Set filter query
     *
     * @param query
     */
    public void filter(String query) {
        filterQuery = query.toLowerCase();
        // Lowercasing here pairs with the lowercased channel names in groupsArray, which makes the
        // match case-insensitive. The list is then told its data is invalid, so it redraws from
        // the new filtered view.
        notifyDataSetInvalidated();
    }

    /**
     * Groups list
     *
     * @return list
     */
    private ArrayList<GroupsItem> groupsArray() {
        // With a query set, builds new group objects that carry the id, the name and only the
        // matching channels, leaving the stored groups as they were. Groups with no match are
        // dropped. This runs on every lookup, so each getChild or count call rebuilds the whole
        // filtered copy.
        ArrayList<GroupsItem> list = new ArrayList<>();

        if (!filterQuery.isEmpty()) {
            for (GroupsItem groupsItem : groups) {
                GroupsItem g = new GroupsItem();
                g.setId(groupsItem.getId());
                g.setName(groupsItem.getName());

                ArrayList<Item> channels = new ArrayList<>();
                for (Item channel : groupsItem.getChannelList()) {
                    // Matching is a substring test; e.g. query "news" matches a channel named
                    // "World News HD".
                    if (channel.getName().toLowerCase().contains(filterQuery)) {
                        channels.add(channel);
                        g.setChannelList(channels);
                    }
                }
                if (g.getChannelList().size() > 0) {
                    list.add(g);
                }
            }
            return list;
        }

        return groups;
    }

}
