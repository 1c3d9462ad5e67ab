/*
 * Shows the VOD items of one group in a vertical list. onCreate reads the intent extras, builds a
 * request bundle and asks the presenter for a search list when a query is present, or a filtered
 * list otherwise. The presenter answers through setVodVideoList. That method picks the group whose
 * id matches gid, builds a new adapter from it, attaches the adapter and toggles the empty-state
 * views. Pull to refresh only shows the indicator for a while.
 */
package tv.calsabex.ui.vod.vodSubGroups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.models.VodGroup;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.DividerItemDecoration;
import tv.calsabex.ui.vod.VodListRecyclerAdapter;

public class VodSubGroupsActivity extends BaseActivity implements Presenter.OnVodVideoListListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private RecyclerView vodListView;
    private ImageView image_filter;

    private VodListRecyclerAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private SwipeRefreshLayout swipeRefreshView;
    private Presenter presenter;
    private TextView empty_subtitle_text;
    private TextView empty_title_text;
    /**
     * onCreate overwrites this with the gid extra, which is null if the extra is missing.
     * setVodVideoList compares group ids against it.
     */
    private String gid = "0";
    /**
     * Null when no vodItems extra was sent. It is passed to each adapter built from results.
     */
    private List<VodItemBean> moreFilms;
    private String year = "";
    private String country = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_subgroups);

        toolbar = findViewById(R.id.vod_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        swipeRefreshView = findViewById(R.id.swipe_refresh_vod_list);
        progressBar = findViewById(R.id.progress_vod_genres_list);

        image_filter = findViewById(R.id.image_filter);
        empty_title_text = findViewById(R.id.empty_title_text);
        empty_subtitle_text = findViewById(R.id.empty_subtitle_text);

        // presenter must already be set through getPresenter at this point, because its context is
        // read here and in the lines below.
        empty_title_text.setText(Presenter.getString(this.presenter.context, "vod_search"));
        empty_subtitle_text.setText(Presenter.getString(this.presenter.context, "vod_search_not_results"));

        vodListView = findViewById(R.id.vod_video_list);
        layoutManager = new LinearLayoutManager(this);
        vodListView.setLayoutManager(layoutManager);
        // An empty adapter is attached first, so the list has one before any result arrives.
        adapter = new VodListRecyclerAdapter(new ArrayList<>(), presenter.context, new ArrayList<>());
        vodListView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(presenter.context, R.drawable.divider);
        vodListView.addItemDecoration(itemDecoration);

        // Registered before either request below is sent, so the result callback reaches this
        // activity.
        presenter.setOnVodVideoListListener(this);

        swipeRefreshView.setOnRefreshListener(this);

        toolbar.setTitle(getIntent().getStringExtra("gname"));
        moreFilms = getIntent().getParcelableArrayListExtra("vodItems");

        final Bundle bundle = new Bundle();
        gid = getIntent().getStringExtra("gid");

        country = getIntent().getStringExtra("country");
        year = getIntent().getStringExtra("year");

        bundle.putString("genre_id", gid);

        // The query extra chooses the request. With it a plain list request is sent. Without it a
        // filter request carrying country and year is sent.
        if (getIntent().getStringExtra("query") != null) {
            bundle.putString("query", getIntent().getStringExtra("query"));
        }

        bundle.putString("type", getIntent().getStringExtra("type"));
        bundle.putBoolean("force", false);
        bundle.putInt("page", 1);

        if (getIntent().getStringExtra("query") != null) {
            presenter.setViewRequest(RequestTypes.getVodList, bundle);
        } else {
            bundle.putString("country", country);
            bundle.putString("year", year);
            presenter.setViewRequest(RequestTypes.getVodFiltersList, bundle);
        }
    }

    //get presenter
    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    //stops the refresh indicator
    private final Runnable cancelRefreshIndicator = new Runnable() {
        public void run() {
            swipeRefreshView.setRefreshing(false);
        }
    };

    @Override
    public void onRefresh() {
        // Only schedules the indicator to stop after 3000 ms. No data is requested here.
        swipeRefreshView.postDelayed(cancelRefreshIndicator, 3000);
    }

    @Override
    public void setVodVideoList(ArrayList<VodGroup> genresArray) {

        progressBar.setVisibility(View.GONE);

        // The first group whose id equals gid supplies the items. If no group matches, the earlier
        // adapter stays, which on the first result is the empty one from onCreate.
        for (VodGroup data : genresArray) {
            if (data.getId().equals(gid)) {
                adapter = new VodListRecyclerAdapter(data.getArrayVodItems(), presenter.context, moreFilms);
                break;
            }
        }

        // The empty-state image and texts show only when the chosen adapter has no rows.
        if (adapter.getItemCount() < 1) {
            image_filter.setVisibility(View.VISIBLE);
            empty_title_text.setVisibility(View.VISIBLE);
            empty_subtitle_text.setVisibility(View.VISIBLE);
        } else {
            image_filter.setVisibility(View.GONE);
            empty_title_text.setVisibility(View.GONE);
            empty_subtitle_text.setVisibility(View.GONE);
        }
        // The adapter object may have been replaced above, so it is attached to the list again.
        vodListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
