/*
 * Lists the current login's bookmarks from the local SQLite bookmarks table. A tap opens one in
 * PlayerActivity, a long press deletes one after a dialog, and a menu item deletes all of the
 * owner's rows. Every reload goes through loadBookmarksByOwner, which opens a new connection kept
 * in listDatabase and hands a fresh cursor to BookmarksCursorAdapter. Row views carry their _id as
 * a tag, so a tap fetches the row with getBookmarksById, and openBookmarkById picks a toast, vod
 * playback or archive playback from its type and timestamps. presenter and hostActivity must be
 * set through the protected setters before the view is created, since loading needs the login name
 * and the dialogs need the activity.
 */
package tv.calsabex.ui.bookmark;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.beans.BookmarkDatabaseBean;
import tv.calsabex.database.DatabaseHelper;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.player.PlayerActivity;

public class FragmentBookmarks extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener{
    private static FragmentBookmarks mInstance;

    /**
     * Set through getPresenter; loadBookmarksByOwner and the delete-all handler read the login
     * name from it, so it must be set before onCreateView.
     */
    public Presenter presenter;
    /**
     * Set through hostActivity(); both confirmation dialogs are built on it.
     */
    private BaseActivity hostActivity;
    private ListView bookmarks_list;
    private TextView empty_title_text;
    private TextView empty_subtitle_text;
    private View emptyView;
    private View view;

    /**
     * The _id of the last long-pressed row; the delete dialog's yes button reads it when pressed,
     * not when the dialog opened.
     */
    private String viewTagId;
    /**
     * The connection behind the adapter's current cursor; it stays open while the list shows and
     * is closed by the next loadBookmarksByOwner.
     */
    private SQLiteDatabase listDatabase;
    public String filter = "";
    private ProgressBar progressVodList;

    public SwipeRefreshLayout swipeRefreshVod;
    /**
     * Posted 3 s after each pull; loading runs synchronously and reports no end, so this timer is
     * what stops the spinner.
     */
    private final Runnable cancelRefreshIndicator = new Runnable() {
        @Override
        public void run() {
            swipeRefreshVod.setRefreshing(false);
        }
    };

    public static FragmentBookmarks getInstance() { return    mInstance;
    }
    protected void hostActivity(BaseActivity hActivity) {
        this.hostActivity = hActivity;
    }
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With false, the override below skips its text update, so this call runs before any view
        // exists without touching the TextViews.
        setUserVisibleHint(false);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed guards the TextViews, which exist only after onCreateView; the texts are
        // re-read whenever the fragment is marked visible.
        if(isVisibleToUser && isResumed()){
            empty_title_text.setText(Presenter.getString(presenter.context, "tab_bookmarks"));
            empty_subtitle_text.setText(Presenter.getString(presenter.context, "bookmarks_message_not_found"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so this setup, its listeners and the first
        // load run once per fragment instance, and later calls return the same view.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
            super.onCreate(savedInstanceState);

            bookmarks_list = view.findViewById(R.id.bookmark_list);
            empty_title_text = view.findViewById(R.id.empty_title_text);
            empty_subtitle_text = view.findViewById(R.id.empty_subtitle_text);

            empty_title_text.setText(Presenter.getString(getContext(), "tab_bookmarks"));
            empty_subtitle_text.setText(Presenter.getString(getContext(), "bookmarks_message_not_found"));
            emptyView = view.findViewById(R.id.empty_view);
            // The ListView shows emptyView whenever the adapter has zero rows, for example for an
            // owner with no bookmarks.
            bookmarks_list.setEmptyView(emptyView);
            loadBookmarksByOwner();

            bookmarks_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // bindView set the tag to the row's _id string.
                    viewTagId = (String) view.getTag();
                    AlertDialog.Builder b = new AlertDialog.Builder(hostActivity,R.style.AlertDialogStyleBasic);
                    b.setMessage(Presenter.getString(getContext(), "bookmarks_message_delete_one_dialog"))

                            .setNegativeButton(Presenter.getString(getContext(), "bookmarks_message_delete_one_dialog_no"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })

                            .setPositiveButton(Presenter.getString(getContext(), "bookmarks_message_delete_one_dialog_yes"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    DatabaseHelper dbHelper = new DatabaseHelper(getContext());
                                    SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
                                    // The _id is bound as an argument; if the row is already gone,
                                    // nothing is deleted.
                                    mDatabase.delete("bookmarks", "_id=?", new String[]{viewTagId});
                                    mDatabase.close();
                                    Toast.makeText(getContext(), Presenter.getString(getContext(), "bookmarks_message_delete_one"), Toast.LENGTH_SHORT).show();
                                    // The adapter observes nothing, so the list is reloaded to
                                    // drop the deleted row.
                                    loadBookmarksByOwner();
                                    dialog.cancel();
                                }
                            });

                    b.create();
                    b.show();
                    // Returning true consumes the long press, so onItemClick does not also fire
                    // for it.
                    return true;
                }
            });
            bookmarks_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String viewTagId = (String) view.getTag();
                    // The tag holds the integer _id as text; parsing restores the key that
                    // getBookmarksById queries.
                    int bookmarkId = Integer.parseInt(viewTagId);
                    openBookmarkById(bookmarkId);
                }
            });
        }
        return view;
    }

    /**
     * Rules are checked in order, and bookmarkStartL holds dt_create. A channel bookmark created
     * under ten minutes ago and before its dt_end only shows the wait toast. A channel bookmark
     * created over 14 days ago shows the archive-not-found toast. A vod bookmark opens film
     * playback, and everything else, including other types, opens archive playback. Example with
     * now 10000: dt_create 9700 and dt_end 12000 give the wait toast, since 10300 > 10000 and 9700
     * < 12000.
     */
    private void openBookmarkById(int insideId){
        BookmarkDatabaseBean bookmarkDatabaseBean = getBookmarksById(insideId);
        if(bookmarkDatabaseBean != null){
            // Seconds, matching the Unix-second columns.
            long timeNow = System.currentTimeMillis()/1000;
            Integer bookmarkStartL = bookmarkDatabaseBean.getDtCreate();
            Integer bookmarkEndL = bookmarkDatabaseBean.getDtEnd();
            Integer bookmarkStartTvL = bookmarkDatabaseBean.getDtStart();
            if(bookmarkDatabaseBean.getType().equals("channel") && (bookmarkStartL+600>timeNow) && (bookmarkStartL < bookmarkEndL)){
                Toast.makeText(getContext(), Presenter.getString(getContext(), "bookmarks_message_wait_soon"), Toast.LENGTH_SHORT).show();
            }else if(bookmarkDatabaseBean.getType().equals("channel") && (bookmarkStartL+1209600<timeNow)){
                Toast.makeText(getContext(), Presenter.getString(getContext(), "bookmarks_message_archive_not_found"), Toast.LENGTH_SHORT).show();
            }else if(bookmarkDatabaseBean.getType().equals("vod")){
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                // REORDER_TO_FRONT brings a running PlayerActivity forward instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Item currCh = new Item();
                currCh.setName(bookmarkDatabaseBean.getName());
                currCh.setFilmId(String.valueOf(bookmarkDatabaseBean.getInsideId()));
                currCh.setLive(false);
                currCh.setVideo(true);
                currCh.setProtect(bookmarkDatabaseBean.isProtect());
                currCh.setTitle(bookmarkDatabaseBean.getTitle());
                Bundle extras = new Bundle();
                extras.putString("player_type", "vod");
                // The player gets the saved position in seconds under time_mark and dt_end under
                // time_length, both as strings, next to the Item.
                extras.putString("time_mark", String.valueOf(bookmarkDatabaseBean.getMarkTime()));
                extras.putString("time_length", String.valueOf(bookmarkDatabaseBean.getDtEnd()));

                intent.putExtra("bundle", currCh);
                intent.putExtras(extras);
                startActivity(intent);
            }else{
                Item currCh = new Item();
                currCh.setCid(String.valueOf(bookmarkDatabaseBean.getInsideId()));
                currCh.setName(bookmarkDatabaseBean.getChannelName());
                currCh.setDesc(bookmarkDatabaseBean.getName());
                currCh.setFromArc(true);
                currCh.setLive(false);
                currCh.setStartL(bookmarkDatabaseBean.getDtStart());
                currCh.setEndL(bookmarkDatabaseBean.getDtEnd());
                currCh.setHaveArc(true);
                currCh.setProtect(bookmarkDatabaseBean.isProtect());
                int timeLenMark;
                // Same split as the adapter's progress. A bookmark made during airing restarts at
                // dt_create with offset dt_create minus dt_start (start 1000 and created 2800 give
                // 1800). One made after dt_end restarts at time_mark with offset time_mark minus
                // dt_start (mark 3400 gives 2400).
                if(bookmarkStartL < bookmarkDatabaseBean.getDtEnd()){
                    currCh.setNewStartL(bookmarkStartL);
                    timeLenMark = bookmarkStartL-bookmarkStartTvL;
                }else{
                    timeLenMark = (int)(bookmarkDatabaseBean.getMarkTime()-bookmarkDatabaseBean.getDtStart());
                    currCh.setNewStartL(bookmarkDatabaseBean.getMarkTime());
                }

                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Unlike the vod branch, these extras go straight on the intent, with player_type
                // tv and the offset in seconds.
                intent.putExtra("player_type", "tv");
                intent.putExtra("time_mark", String.valueOf(timeLenMark));
                intent.putExtra("time_length", String.valueOf(bookmarkDatabaseBean.getDtEnd()));
                intent.putExtra("bundle", currCh);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns null when no row has this _id. The cursor and database are closed either way.
     */
    private BookmarkDatabaseBean getBookmarksById(int insideId){
        // Each lookup opens its own connection, apart from listDatabase, so closing it here does
        // not touch the list's cursor.
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();

        String selection = String.format("%s = ?", "_id");
        String[] selectionArgs = { String.valueOf(insideId) };

        Cursor cursor = mDatabase.query("bookmarks", new String[]{"_id", "inside_id", "name", "channel_name", "title", "time_mark", "type", "dt_create", "dt_start", "dt_end", "owner_id", "protected"}, selection, selectionArgs, null, null, null);
        // Only the first matching row is read into the bean.
        if(cursor.moveToFirst()){
            int colId = cursor.getColumnIndex("_id");
            int colInsideId = cursor.getColumnIndex("inside_id");
            int colName = cursor.getColumnIndex("name");
            int colChannelname = cursor.getColumnIndex("channel_name");
            int colTitle = cursor.getColumnIndex("title");
            int colMarkTime = cursor.getColumnIndex("time_mark");
            int colType = cursor.getColumnIndex("type");
            int colDtCreate = cursor.getColumnIndex("dt_create");
            int colDtStart = cursor.getColumnIndex("dt_start");
            int colDtEnd = cursor.getColumnIndex("dt_end");
            int colOwnerId = cursor.getColumnIndex("owner_id");
            int colIsProtect = cursor.getColumnIndex("protected");

            BookmarkDatabaseBean bookmarkDatabaseBean = new BookmarkDatabaseBean();
            bookmarkDatabaseBean.setId(cursor.getInt(colId));
            bookmarkDatabaseBean.setInsideId(cursor.getInt(colInsideId));
            bookmarkDatabaseBean.setName(cursor.getString(colName));
            bookmarkDatabaseBean.setChannelName(cursor.getString(colChannelname));
            bookmarkDatabaseBean.setTitle(cursor.getString(colTitle));
            bookmarkDatabaseBean.setMarkTime(cursor.getInt(colMarkTime));
            bookmarkDatabaseBean.setType(cursor.getString(colType));
            bookmarkDatabaseBean.setDtCreate(cursor.getInt(colDtCreate));
            bookmarkDatabaseBean.setDtStart(cursor.getInt(colDtStart));
            bookmarkDatabaseBean.setDtEnd(cursor.getInt(colDtEnd));
            bookmarkDatabaseBean.setOwnerId(cursor.getInt(colOwnerId));
            // protected is stored as an integer; any value above 0 maps to true.
            bookmarkDatabaseBean.setProtect(cursor.getInt(colIsProtect) > 0);
            cursor.close();
            mDatabase.close();
            return bookmarkDatabaseBean;
        }
        cursor.close();
        mDatabase.close();
        return null;
    }

    public void getVodUrl(String fid){
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        // Hands the film id to the presenter under the fid key as a getVodUrl request.
        presenter.setViewRequest(RequestTypes.getVodUrl, bundle);
    }
    @Override
    public void onRefresh() {
        swipeRefreshVod.postDelayed(cancelRefreshIndicator, 3000);
        // The reload is synchronous, so the list is current before the 3 s spinner timeout runs.
        loadBookmarksByOwner();
        Log.d("TEST", "TEST");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the delete-all item.
        setHasOptionsMenu(true);
        progressVodList = view.findViewById(R.id.progress_vod_list);
        // The list loads synchronously, and nothing here shows this bar again.
        progressVodList.setVisibility(View.GONE);

        swipeRefreshVod = view.findViewById(R.id.swipe_refresh_vod);
        swipeRefreshVod.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshVod.setOnRefreshListener(this);
        swipeRefreshVod.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only while the layout's scroll offset is 0.
                swipeRefreshVod.setEnabled(swipeRefreshVod.getScrollY() == 0);
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, which picks up rows written while the fragment was paused, since
        // the adapter does not observe the table.
        empty_title_text.setText(Presenter.getString(getContext(), "tab_bookmarks"));
        empty_subtitle_text.setText(Presenter.getString(getContext(), "bookmarks_message_not_found"));
        loadBookmarksByOwner();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_bookmarks, menu);
        MenuItem gridCat = menu.findItem(R.id.grid_cat);
        // SRC_IN paints the icon white while keeping its shape.
        gridCat.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        gridCat.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder b = new AlertDialog.Builder(hostActivity,R.style.AlertDialogStyleBasic);
                b.setMessage(Presenter.getString(getContext(), "bookmarks_message_delete_all"))
                        .setNegativeButton(Presenter.getString(getContext(), "bookmarks_message_delete_one_dialog_no"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })

                        .setPositiveButton(Presenter.getString(getContext(), "bookmarks_message_delete_one_dialog_yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(getContext(), Presenter.getString(getContext(), "bookmarks_message_deleted"), Toast.LENGTH_SHORT).show();
                                DatabaseHelper dbHelper = new DatabaseHelper(getContext());
                                SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
                                // Deletes only the current owner's rows, the ones the list shows.
                                mDatabase.delete("bookmarks", "owner_id=?", new String[]{presenter.getLoginName()});
                                mDatabase.close();
                                // Reload so the emptied list falls back to the empty view.
                                loadBookmarksByOwner();

                                dialog.cancel();
                            }
                        });

                b.create();
                b.show();
                // Returning false lets the usual menu item handling run as well.
                return false;
            }
        });
    }

    /**
     * Replaces the adapter with a fresh cursor for rows whose owner_id equals the login name; the
     * previous list's cursor and database are closed first.
     */
    private void loadBookmarksByOwner(){
        // On the first call there is no adapter yet, so closing is skipped.
        if (bookmarks_list.getAdapter() != null) {
            ((BookmarksCursorAdapter) bookmarks_list.getAdapter()).getCursor().close();
            listDatabase.close();
        }
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
        // Kept so the next load can close this connection; it must stay open while the new cursor
        // is in use.
        listDatabase = mDatabase;

        String ownerId = presenter.getLoginName();
        String selection = String.format("%s = ?", "owner_id");
        String[] selectionArgs = { ownerId };

        // The projection covers every column bindView reads, including _id, which CursorAdapter
        // needs.
        Cursor cursor = mDatabase.query("bookmarks", new String[]{"_id", "inside_id", "name", "channel_name", "title", "type", "time_mark", "dt_create", "dt_start", "dt_end", "owner_id", "protected"}, selection, selectionArgs, null, null, null);
        bookmarks_list.setAdapter(new BookmarksCursorAdapter(getContext(), cursor));
    }
}
