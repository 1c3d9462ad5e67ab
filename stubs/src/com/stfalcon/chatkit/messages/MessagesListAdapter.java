// Stand-in for the chat library's message list adapter (com.stfalcon.chatkit), written from its
// callers: shows the messages it is given, newest first (position 0), the sender's own on the right
// and the others on the left, with optional selection by long press and a load-more callback.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds each row in code with one fixed bubble layout rather than the library's layout resources
 * and holders, and lists messages only: unlike the library, it inserts no date headers between
 * days, so every position is a message.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.Holder> {

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    private static final int INCOMING = 0;
    private static final int OUTGOING = 1;

    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private final DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    private final String senderId;
    private final ImageLoader imageLoader;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadedPage;
    private int loadRequestedAt;
    private final RecyclerView.OnScrollListener loadMoreTrigger = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            if (loadMoreListener == null || dy == 0 || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            int total = getItemCount();
            if (last >= total - 1 && total > loadRequestedAt) {
                loadRequestedAt = total;
                loadMoreListener.onLoadMore(++loadedPage, total);
            }
        }
    };

    /**
     * Messages whose user id equals senderId are drawn as outgoing. Without an imageLoader no
     * avatars are shown.
     */
    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void clear() {
        items.clear();
        loadedPage = 0;
        loadRequestedAt = 0;
        if (!selected.isEmpty()) {
            selected.clear();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A long press selects or deselects a message; while any is selected a tap does the same.
     */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Called once per list size when the user scrolls to the oldest message.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The listener gets taps on the view with this id inside a message row.
     */
    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        return message.getUser() != null && senderId.equals(message.getUser().getId()) ? OUTGOING : INCOMING;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(loadMoreTrigger);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(loadMoreTrigger);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL | (viewType == OUTGOING ? Gravity.END : Gravity.START));
        row.setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);

        ImageView avatar = new ImageView(context);
        // The avatar answers to the id name the callers register for it.
        int avatarId = context.getResources().getIdentifier("messageUserAvatar", "id", context.getPackageName());
        if (avatarId != 0) {
            avatar.setId(avatarId);
        }
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(40 * dp, 40 * dp);
        avatarParams.setMarginEnd(8 * dp);
        row.addView(avatar, avatarParams);

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * dp);
        background.setColor(viewType == OUTGOING ? 0xFFD7E8FF : 0xFFEEEEEE);
        bubble.setBackground(background);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        TextView time = new TextView(context);
        time.setTextColor(Color.GRAY);
        time.setTextSize(12);
        time.setGravity(Gravity.END);
        bubble.addView(text);
        bubble.addView(time);
        row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row, avatar, text, time);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final MESSAGE message = items.get(position);
        holder.text.setText(message.getText());
        // The library prints the time as hours and minutes; this stub prints the locale's short
        // date and time.
        holder.time.setText(message.getCreatedAt() == null ? "" : timeFormat.format(message.getCreatedAt()));
        String avatarUrl = message.getUser() == null ? null : message.getUser().getAvatar();
        boolean showAvatar = getItemViewType(position) == INCOMING && imageLoader != null
                && avatarUrl != null && !avatarUrl.isEmpty();
        holder.avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        if (showAvatar) {
            imageLoader.loadImage(holder.avatar, avatarUrl);
        }
        holder.itemView.setBackgroundColor(selected.contains(message) ? 0x403F51B5 : Color.TRANSPARENT);
        holder.itemView.setOnLongClickListener(v -> {
            if (selectionListener == null) {
                return false;
            }
            toggleSelection(message);
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                toggleSelection(message);
            }
        });
        for (int i = 0; i < viewClickListeners.size(); i++) {
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            if (view != null) {
                view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
            }
        }
    }

    private void toggleSelection(MESSAGE message) {
        if (!selected.remove(message)) {
            selected.add(message);
        }
        notifyItemChanged(items.indexOf(message));
        selectionListener.onSelectionChanged(selected.size());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;
        final TextView time;

        Holder(View itemView, ImageView avatar, TextView text, TextView time) {
            super(itemView);
            this.avatar = avatar;
            this.text = text;
            this.time = time;
        }
    }
}
