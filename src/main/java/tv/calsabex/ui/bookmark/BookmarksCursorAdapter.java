/*
 * Turns each row of a bookmarks cursor into one list item. newView inflates the bookmarks_item
 * layout, and bindView fills in the name, type label, creation date, a progress bar and a minutes
 * label. Progress and minutes come from the row's Unix-second timestamps: vod rows use one
 * formula, and other types use one of two, chosen by whether the bookmark was created before
 * dt_end. The row's _id becomes the view tag that the fragment's click handlers read.
 */
package tv.calsabex.ui.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.calsabex.R;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.Presenter;

public class BookmarksCursorAdapter extends CursorAdapter {
    Presenter presenter;
    private BaseActivity hostActivity;
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }
    protected void hostActivity(BaseActivity hActivity) {
        this.hostActivity = hActivity;
    }

    public BookmarksCursorAdapter(Context context, Cursor cursor) {
        // Flag 0 registers no content observer, so the list only changes when the fragment sets a
        // new adapter.
        super(context, cursor, 0);
    }
    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView attaches the returned row itself.
        return LayoutInflater.from(context).inflate(R.layout.bookmarks_item, parent, false);
    }
    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView tvName = view.findViewById(R.id.name);
        TextView tvType = view.findViewById(R.id.type);
        TextView tvDate = view.findViewById(R.id.date_create);
        TextView tvTimeMark = view.findViewById(R.id.time_mark);
        ProgressBar pbMarkTime = view.findViewById(R.id.progress);

        // Each name is in the projection that loadBookmarksByOwner queries; CursorAdapter itself
        // also needs _id.
        int colId = cursor.getColumnIndex("_id");
        int colName = cursor.getColumnIndex("name");
        int colChannelName = cursor.getColumnIndex("channel_name");
        int colTitle = cursor.getColumnIndex("title");
        int colType = cursor.getColumnIndex("type");
        int colTime = cursor.getColumnIndex("dt_create");
        int colStart = cursor.getColumnIndex("dt_start");
        int colEnd = cursor.getColumnIndex("dt_end");
        int colMarkTime = cursor.getColumnIndex("time_mark");

        String bookmarkName = cursor.getString(colName);
        String channelName = cursor.getString(colChannelName);

        cursor.getString(colTitle);
        String bookmarkStart = convertTime(cursor.getInt(colTime));
        int bookmarkStartL = cursor.getInt(colStart);
        int bookmarkEndL = cursor.getInt(colEnd);
        String bookmarkType = cursor.getString(colType);
        String bookmarkMarkTime = cursor.getString(colMarkTime);

        String bookmarkId = cursor.getString(colId);
        // The fragment's click and long-click handlers read this _id string back to open or delete
        // the row.
        view.setTag(bookmarkId);

        tvDate.setText(bookmarkStart);
        // A recycled row may still be grey or dark from the row it showed before: the name starts
        // from the default colour, which time_mark keeps.
        tvName.setTextColor(tvTimeMark.getTextColors());
        if(bookmarkType.equals("vod")){
            tvName.setText(bookmarkName);
            tvType.setText(Presenter.getString(context, "bookmarks_" + bookmarkType));
            // For vod, time_mark is a numeric string of seconds divided by dt_end: mark 1800 with
            // dt_end 5400 gives 33 percent and "30" minutes.
            pbMarkTime.setProgress(Integer.parseInt(bookmarkMarkTime)*100/bookmarkEndL);
            tvTimeMark.setText(Integer.parseInt(bookmarkMarkTime)/60+" "+Presenter.getString(context, "bookmarks_minute"));
        }else{
            tvName.setText(String.format("%s. %s", channelName, bookmarkName));
            tvType.setText(Presenter.getString(context, "bookmarks_" + bookmarkType));
            // Created before dt_end means taken during the programme, so the position is dt_create
            // minus dt_start: start 1000, end 4600 and created 2800 give 50 percent and 30
            // minutes.
            if(bookmarkEndL > cursor.getInt(colTime)){
                pbMarkTime.setProgress((cursor.getInt(colTime)-bookmarkStartL)*100/(bookmarkEndL - bookmarkStartL));
                tvTimeMark.setText((cursor.getInt(colTime)-bookmarkStartL)/60+" "+Presenter.getString(context, "bookmarks_minute"));
                // The name is grey while now is earlier than ten minutes (600 s) after dt_end.
                if(bookmarkEndL+600 > System.currentTimeMillis()/1000){
                    tvName.setTextColor(context.getResources().getColor(R.color.colorGray));
                }
            }else{
                // Created after dt_end, time_mark holds an absolute Unix time: start 1000, end
                // 4600 and mark 3400 give 66 percent and 40 minutes.
                pbMarkTime.setProgress((Integer.parseInt(bookmarkMarkTime)-bookmarkStartL)*100/(bookmarkEndL - bookmarkStartL));
                tvTimeMark.setText((Integer.parseInt(bookmarkMarkTime)-bookmarkStartL)/60+" "+Presenter.getString(context, "bookmarks_minute"));
            }
            // 1209600 s is 14 days; this dark colour and the grey above can never both apply.
            if (bookmarkEndL+1209600 < System.currentTimeMillis()/1000 ){
                tvName.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }

    }

    private String convertTime(long dateVod) {
        // With no locale or zone given, the date follows the device's defaults; each call makes
        // its own formatter, so no row shares one.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date date = new Date();
        // Seconds times 1000 give the milliseconds that Date expects.
        date.setTime(dateVod*1000);
        return sdf.format(date);
    }
}
