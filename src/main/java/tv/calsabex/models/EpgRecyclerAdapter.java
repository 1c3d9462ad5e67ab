/*
 * Shows a list of programme-guide entries, one row per Item in the child_epg layout, with its
 * start time, short description and an optional archive or live tag. The list is held by
 * reference: the constructor and updateList replace it, and updateList rebinds every row.
 * Scrolling needs the RecyclerView, which is only stored in onAttachedToRecyclerView, so
 * scrollToLive and scrollToBottom depend on that call having run first. Lookup methods find
 * entries by position, by cid or by start time.
 */
package tv.calsabex.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.PlayInfoItem;

public class EpgRecyclerAdapter extends RecyclerView.Adapter<EpgRecyclerAdapter.ItemHolder> {
    private RecyclerView recyclerView;
    public ArrayList<Item> itemsArrayList = new ArrayList<>();
    private int livePos = 0;
    private Presenter presenter = Presenter.getInstance();
    private Context context;
    /**
     * Read when the adapter is attached to a RecyclerView and cleared by scrollToBottom, so
     * setting it asks for one jump to the last entry.
     */
    public boolean yesterday = false;

    public EpgRecyclerAdapter(Context context, ArrayList<Item> itemsArrayList) {
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_epg, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        // An archived entry that is not live gets the archive tag, and a live entry without an
        // archive gets the live tag. Any other mix, including both flags set, hides the tag.
        if (itemsArrayList.get(position).isHaveArc() && !itemsArrayList.get(position).isLive()) {
            holder.epgListTag.setVisibility(View.VISIBLE);
            holder.epgListTag.setText(Presenter.getString(context, "epgTag_archive"));
        } else if (itemsArrayList.get(position).isLive() && !itemsArrayList.get(position).isHaveArc()) {
            holder.epgListTag.setVisibility(View.VISIBLE);
            holder.epgListTag.setText(Presenter.getString(context, "epgTag_live"));
            livePos = position;
        } else if (!itemsArrayList.get(position).isLive()) {
            holder.epgListTag.setVisibility(View.GONE);
        } else {
            holder.epgListTag.setVisibility(View.GONE);
        }
        // Hide the tag for programmes that started two weeks ago or earlier
        if ((presenter.getCurrentTimestamp(false) / 1000) - itemsArrayList.get(position).getStartL() >= 14 * 24 * 60 * 60) {
            // The threshold is 14 × 86,400 = 1,209,600; because the test uses >=, an entry whose
            // start is exactly that far back already loses its tag.
            holder.epgListTag.setVisibility(View.GONE);
        }
        holder.tStart.setText(itemsArrayList.get(position).getStartS());
        holder.progname.setText(itemsArrayList.get(position).getShortDesc());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rView) {
        super.onAttachedToRecyclerView(rView);
        recyclerView = rView;
        // scrollToLive runs first, so when yesterday is set the later jump to the end takes its
        // place.
        scrollToLive();
        if (yesterday) {
            scrollToBottom();
        }
    }

    @Override
    public int getItemCount() {
        return itemsArrayList.size();
    }


    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView tStart;
        TextView progname;
        TextView epgListTag;

        public ItemHolder(View itemView) {
            super(itemView);

            tStart = itemView.findViewById(R.id.t_start);
            progname = itemView.findViewById(R.id.progname);
            epgListTag = itemView.findViewById(R.id.epgListTag);
            // Long descriptions wrap onto up to ten lines instead of being cut to one.
            progname.setMaxLines(10);
        }
    }

    /**
     * Scrolls to the first entry that is live and has no archive, starting two rows earlier so
     * that earlier entries show above it: index 7 scrolls to 5, while index 3 or lower scrolls to
     * itself. Nothing scrolls when no entry matches.
     */
    public void scrollToLive() {
        for (int i = 0; i < itemsArrayList.size(); i++) {
            if (itemsArrayList.get(i).isLive() & !itemsArrayList.get(i).isHaveArc()) {
                final int announcementPosition;
                if (i > 3) {
                    announcementPosition = i - 2;
                } else {
                    announcementPosition = i;
                }
                recyclerView.scrollToPosition(announcementPosition);
                break;
            }
        }
    }

    /**
     * Clears yesterday so that a later attach does not jump to the end again.
     */
    public void scrollToBottom() {
        recyclerView.scrollToPosition(itemsArrayList.size() - 1);
        yesterday = false;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up in this
     * adapter. It does not scroll.
     */
    public void updateList(ArrayList<Item> epgList) {
        itemsArrayList = epgList;
        notifyDataSetChanged();
    }

    /**
     * Returns the Item at pos from the list; an index outside 0..size-1 makes the ArrayList throw
     * IndexOutOfBoundsException.
     */
    public Item getChannelItemByPos(int pos) {
        PlayInfoItem itm = new PlayInfoItem();
        Item item = itemsArrayList.get(pos);
        itm.setCid(item.getCid());
        itm.setName(item.getName());
        itm.setEpgStart(item.getStart());
        itm.setStart(item.getStart());
        itm.setEnd(Presenter.getInstance().timeStampToTime(item.getEndL()));
        itm.setShortDesc(item.getShortDesc());
        itm.setParentCode(Presenter.getInstance().getParentCode());
        if (item.isVideo()) {
            itm.setVideo(true);
        } else {
            itm.setVideo(false);
        }
        if (item.isFromArc()) {
            itm.setArc(true);
        } else {
            itm.setArc(false);
        }
        return itemsArrayList.get(pos);
    }

    /**
     * The first entry whose cid matches wins. When nothing matches, the result is a new empty Item
     * rather than null.
     */
    public Item getChannelItemByCid(String cid) {
        for (int i = 0; i < itemsArrayList.size(); i++) {
            if (itemsArrayList.get(i).getCid().equals(cid)) {
                return getChannelItemByPos(i);
            }
        }
        return new Item();
    }

    /**
     * Matching uses the start time alone: the first entry whose getStartL equals the parsed value
     * is returned, else null. A start string that is not a number throws NumberFormatException.
     */
    public Item getChannelItem(String cid, String start) {
        long stl = Long.parseLong(start);
        for (int i = 0; i < itemsArrayList.size(); i++) {
            if (itemsArrayList.get(i).getStartL() == stl) {
                return getChannelItemByPos(i);
            }
        }
        return null;
    }

    public Item getItemEpg(int position) {
        return itemsArrayList.get(position);
    }
}
