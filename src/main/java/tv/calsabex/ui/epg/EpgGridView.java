package tv.calsabex.ui.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.models.ChannelItem;
import tv.calsabex.presenter.Presenter;

/**
 * EPG grid of the Guide tab: one row per channel (name or logo on the left) against time (a ruler
 * on top), each programme a cell as wide as its duration, and a stripe at the current time. It
 * scrolls both ways by touch, asks for the next EPG block as the user nears the end of the loaded
 * data, shows only the channels of the filtered group and reports a tapped programme.
 * Times are epoch seconds, as in Item.getStartL()/getEndL().
 */
public class EpgGridView extends View {

    public interface EpgGridViewListener {
        /** true when the user starts moving the grid, false when the gesture ends. */
        void onGridMotionByUser(boolean motionByUser);

        /** Asks for the EPG of all channels from currentTime (epoch seconds) for a period of hours. */
        void getNextEpg(long currentTime, int hours);

        void onGridItemClick(Item epgItem);

        /** The day ("ddMMyy") shown in the middle of the grid, reported when it changes. */
        void setCurrentDate(String date);
    }

    /** Hours of EPG asked for by one request (the "period" of getNextEpg). */
    static final int LOAD_HOURS = 6;
    private static final long REFRESH_MS = 60 * 1000L;
    private static final int COLOR_BG = 0xFF1C1C1E;
    private static final int COLOR_CELL = 0xFF2C2C30;
    private static final int COLOR_CELL_NOW = 0xFF37474F;
    private static final int COLOR_HEADER = 0xFF121214;
    private static final int COLOR_LINE = 0xFF000000;
    private static final int COLOR_TEXT = 0xFFEEEEEE;
    private static final int COLOR_STRIPE = 0xFFE53935;

    private final float rowHeight;
    private final float channelWidth;
    private final float rulerHeight;
    private final float pxPerSec;
    private final float pad;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    private final GestureDetector detector;
    private final OverScroller scroller;

    private final ArrayList<ChannelItem> channels = new ArrayList<>();
    private final ArrayList<ChannelItem> rows = new ArrayList<>();
    private EpgGridViewListener listener;
    private String filter = "";
    /** Time at the left edge of the programme area when offX is 0: one hour before the start of this hour. */
    private final long originSec;
    private float offX, offY;
    private long dataStart, dataEnd;
    private long lastRequestFrom = -1;
    private String shownDate;
    private boolean followNow = true;
    private boolean userMoving = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (followNow && !userMoving) {
                scrollToPx(nowX() - gridWidth() / 4f, offY);
            } else {
                invalidate();
            }
            postDelayed(this, REFRESH_MS);
        }
    };

    public EpgGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 60 * density;
        channelWidth = 90 * density;
        rulerHeight = 32 * density;
        pxPerSec = 4 * density / 60f;
        pad = 6 * density;
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        long now = now();
        originSec = now - now % 3600 - 3600;
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                userMotion();
                scrollToPx(offX + dx, offY + dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                userMotion();
                scroller.fling((int) offX, (int) offY, (int) -vx, (int) -vy,
                        (int) minX(), (int) maxX(), 0, (int) maxY());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Item item = itemAt(e.getX(), e.getY());
                if (item != null && listener != null) {
                    listener.onGridItemClick(item);
                }
                return item != null;
            }
        });
    }

    public void setEpgGridViewListener(EpgGridViewListener listener) {
        this.listener = listener;
    }

    /** Scrolls so that the current time stands at a quarter of the grid, and keeps it there on each tick. */
    public void setStripeToCurTime() {
        followNow = true;
        scroller.forceFinished(true);
        float target = Math.max(minX(), Math.min(maxX(), nowX() - gridWidth() / 4f));
        scroller.startScroll((int) offX, (int) offY, (int) (target - offX), 0, 500);
        invalidate();
    }

    /** Adds a block of EPG: channels already shown get the new programmes, new channels a new row. */
    public void setGridViewData(ArrayList<ChannelItem> items) {
        if (items == null) {
            return;
        }
        for (ChannelItem ch : items) {
            ChannelItem known = findChannel(channels, ch.getId());
            ArrayList<Item> epg = ch.getEpg() == null ? new ArrayList<Item>() : ch.getEpg();
            if (known == null) {
                ch.setEpg(new ArrayList<Item>());
                describe(ch);
                channels.add(ch);
                known = ch;
            }
            mergeEpg(known.getEpg(), new ArrayList<>(epg));
        }
        dataStart = 0;
        dataEnd = 0;
        for (ChannelItem ch : channels) {
            for (Item item : ch.getEpg()) {
                dataStart = dataStart == 0 ? item.getStartL() : Math.min(dataStart, item.getStartL());
                dataEnd = Math.max(dataEnd, item.getEndL());
            }
        }
        setFilter(filter);
    }

    /** Shows only the channels of the group with this name; an empty or null name shows all. */
    public void setFilter(String group) {
        String previous = filter;
        filter = group == null ? "" : group;
        rows.clear();
        for (ChannelItem ch : channels) {
            if (filter.isEmpty() || filter.equalsIgnoreCase(ch.getGroupName())) {
                rows.add(ch);
            }
        }
        if (!filter.equals(previous)) {
            offY = 0;
        }
        scrollToPx(offX, offY);
    }

    /** Starts (true) or stops (false) the minute tick that moves the stripe and follows it. */
    public void refreshContentByTimer(boolean start) {
        removeCallbacks(tick);
        if (start) {
            // a request made while the host was hidden may have been dropped: allow it again
            lastRequestFrom = -1;
            checkLoad();
            postDelayed(tick, REFRESH_MS);
        }
    }

    /** Row of the channel with this id among the rows shown, or -1. */
    public int getChannelPosition(String cid) {
        ChannelItem ch = findChannel(rows, cid);
        return ch == null ? -1 : rows.indexOf(ch);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollToPx(followNow ? nowX() - gridWidth() / 4f : offX, offY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && userMoving) {
            userMoving = false;
            if (listener != null) {
                listener.onGridMotionByUser(false);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToPx(scroller.getCurrX(), scroller.getCurrY());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(COLOR_BG);
        long now = now();
        long from = timeAt(channelWidth), to = timeAt(w);
        int first = (int) (offY / rowHeight);
        for (int r = first; r < rows.size() && rowTop(r) < h; r++) {
            float top = rowTop(r), bottom = top + rowHeight;
            ArrayList<Item> epg = rows.get(r).getEpg();
            for (Item item : epg) {
                long start = item.getStartL(), end = item.getEndL();
                if (end <= from || start >= to || end <= start) {
                    continue;
                }
                float left = Math.max(channelWidth, xOf(start)), right = xOf(end);
                paint.setColor(start <= now && now < end ? COLOR_CELL_NOW : COLOR_CELL);
                canvas.drawRect(left, top, right, bottom, paint);
                paint.setColor(COLOR_LINE);
                canvas.drawLine(right, top, right, bottom, paint);
                drawText(canvas, item.getShortDesc(), left, right, top, bottom);
            }
            paint.setColor(COLOR_LINE);
            canvas.drawLine(channelWidth, bottom, w, bottom, paint);
        }
        // channel column, drawn over the cells
        paint.setColor(COLOR_HEADER);
        canvas.drawRect(0, rulerHeight, channelWidth, h, paint);
        for (int r = first; r < rows.size() && rowTop(r) < h; r++) {
            ChannelItem ch = rows.get(r);
            float top = rowTop(r);
            Bitmap logo = ch.getBitmap();
            if (logo != null) {
                canvas.drawBitmap(logo, (channelWidth - logo.getWidth()) / 2f,
                        top + (rowHeight - logo.getHeight()) / 2f, null);
            } else {
                drawText(canvas, ch.getTitle(), 0, channelWidth, top, top + rowHeight);
            }
            paint.setColor(COLOR_LINE);
            canvas.drawLine(0, top + rowHeight, channelWidth, top + rowHeight, paint);
        }
        // time ruler, a mark every half hour
        paint.setColor(COLOR_HEADER);
        canvas.drawRect(0, 0, w, rulerHeight, paint);
        for (long t = from - from % 1800; t < to; t += 1800) {
            float x = xOf(t);
            if (x >= channelWidth) {
                paint.setColor(COLOR_TEXT);
                canvas.drawLine(x, rulerHeight - pad, x, rulerHeight, paint);
                canvas.drawText(hourFormat.format(new Date(t * 1000L)), x + pad / 2, rulerHeight - pad, paint);
            }
        }
        float stripe = xOf(now);
        if (stripe >= channelWidth && stripe <= w) {
            paint.setColor(COLOR_STRIPE);
            paint.setStrokeWidth(pad / 3);
            canvas.drawLine(stripe, 0, stripe, h, paint);
            paint.setStrokeWidth(0);
        }
    }

    private void drawText(Canvas canvas, String text, float left, float right, float top, float bottom) {
        if (TextUtils.isEmpty(text) || right - left <= 2 * pad) {
            return;
        }
        paint.setColor(COLOR_TEXT);
        CharSequence fit = TextUtils.ellipsize(text, new android.text.TextPaint(paint), right - left - 2 * pad,
                TextUtils.TruncateAt.END);
        canvas.drawText(fit, 0, fit.length(), left + pad, (top + bottom - paint.ascent() - paint.descent()) / 2, paint);
    }

    /** The programme under a point of the view, prepared for the caller of onGridItemClick. */
    private Item itemAt(float x, float y) {
        if (x < channelWidth || y < rulerHeight) {
            return null;
        }
        int r = (int) ((y - rulerHeight + offY) / rowHeight);
        if (r >= rows.size()) {
            return null;
        }
        ChannelItem ch = rows.get(r);
        long t = timeAt(x);
        for (Item item : ch.getEpg()) {
            if (item.getStartL() <= t && t < item.getEndL()) {
                item.setHaveArc(ch.isArch());
                item.setBitmap(ch.getBitmap());
                item.setFromGrid(true);
                item.setDateToPost(FragmentEpgGrid.timeStampToTime(item.getStartL()));
                return item;
            }
        }
        return null;
    }

    private void userMotion() {
        followNow = false;
        if (!userMoving) {
            userMoving = true;
            if (listener != null) {
                listener.onGridMotionByUser(true);
            }
        }
    }

    private void scrollToPx(float x, float y) {
        offX = Math.max(minX(), Math.min(maxX(), x));
        offY = Math.max(0, Math.min(maxY(), y));
        String date = FragmentEpgGrid.timeStampToTime(timeAt((channelWidth + getWidth()) / 2f));
        if (listener != null && !date.equals(shownDate)) {
            shownDate = date;
            listener.setCurrentDate(date);
        }
        checkLoad();
        invalidate();
    }

    /** Asks for the next block once the loaded data ends less than a screen after the visible range. */
    private void checkLoad() {
        long from = dataEnd > 0 ? dataEnd : originSec;
        if (listener == null || getWidth() == 0 || from == lastRequestFrom) {
            return;
        }
        if (timeAt(2 * getWidth() - channelWidth) > from) {
            lastRequestFrom = from;
            listener.getNextEpg(from, LOAD_HOURS);
        }
    }

    /** Fills the channel name, group and archive flag that the EPG reply lacks from the cached channel list. */
    private void describe(ChannelItem ch) {
        if (ch.getTitle() != null && ch.getGroupName() != null) {
            return;
        }
        Presenter presenter = Presenter.getInstance();
        ArrayList<GroupsItem> groups = presenter == null ? null : presenter.getCachedGroups();
        if (groups == null) {
            return;
        }
        for (GroupsItem group : groups) {
            for (Item c : group.getChannelList()) {
                if (c.getCid().equals(ch.getId())) {
                    if (ch.getTitle() == null) ch.setTitle(c.getName());
                    if (ch.getGroupName() == null) ch.setGroupName(group.getName());
                    ch.setArch(c.isHaveArc());
                    return;
                }
            }
        }
    }

    /** Adds programmes by start time (a newer copy replaces the old one); an end left at its start becomes the next start. */
    private static void mergeEpg(ArrayList<Item> into, ArrayList<Item> add) {
        for (Item item : add) {
            int i = 0;
            while (i < into.size() && into.get(i).getStartL() != item.getStartL()) i++;
            if (i < into.size()) into.set(i, item);
            else into.add(item);
        }
        Collections.sort(into, (a, b) -> Long.compare(a.getStartL(), b.getStartL()));
        for (int i = 0; i + 1 < into.size(); i++) {
            if (into.get(i).getEndL() <= into.get(i).getStartL()) {
                into.get(i).setEnd(String.valueOf(into.get(i + 1).getStartL()));
            }
        }
    }

    private static ChannelItem findChannel(ArrayList<ChannelItem> list, String cid) {
        for (ChannelItem ch : list) {
            if (ch.getId() != null && ch.getId().equals(cid)) {
                return ch;
            }
        }
        return null;
    }

    private long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private float gridWidth() {
        return Math.max(0, getWidth() - channelWidth);
    }

    private float xOf(long t) {
        return channelWidth + (t - originSec) * pxPerSec - offX;
    }

    private long timeAt(float x) {
        return originSec + (long) ((x - channelWidth + offX) / pxPerSec);
    }

    private float rowTop(int row) {
        return rulerHeight + row * rowHeight - offY;
    }

    private float nowX() {
        return (now() - originSec) * pxPerSec;
    }

    private float minX() {
        return dataStart > 0 ? Math.min(0, (dataStart - originSec) * pxPerSec) : 0;
    }

    private float maxX() {
        float dataMax = (dataEnd - originSec) * pxPerSec - gridWidth();
        return Math.max(minX(), Math.max(dataMax, nowX() - gridWidth() / 4f));
    }

    private float maxY() {
        return Math.max(0, rows.size() * rowHeight - (getHeight() - rulerHeight));
    }
}
