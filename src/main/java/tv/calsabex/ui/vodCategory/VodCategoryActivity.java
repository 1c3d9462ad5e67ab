/*
 * Shows a paged list of movies for one category and reloads it when the user switches between the
 * "best" and "last" orderings or scrolls near the end. onCreate reads the category id, name and a
 * related item list from the intent, wires the views, and asks VodCategoryViewModel for page 1.
 * Every result arrives through the view model's single LiveData, whose observer hands the whole
 * list to the adapter. The scroll listener drives paging with isLoading and previousTotal.
 * loadVodList picks the request from gid: "-1" loads favorites, "0" loads all movies, and any
 * other value loads one category.
 */
package tv.calsabex.ui.vodCategory;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import tv.calsabex.R;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.DividerItemDecoration;

/**
 * Activity showing the movies of one category.
 */
public class VodCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null until then.
     */
    @BindView(R.id.vod_video_list)
    RecyclerView vodListView;
    @BindView(R.id.swipe_refresh_vod_list)
    SwipeRefreshLayout swipeRefreshView;
    @BindView(R.id.progress_vod_genres_list)
    ProgressBar progressBar;

    @BindView(R.id.empty_subtitle_text)
    TextView empty_subtitle_text;
    @BindView(R.id.image_filter)
    ImageView image_filter;
    @BindView(R.id.radio_best)
    RadioButton radioBest;
    @BindView(R.id.radio_last)
    RadioButton radioLast;
    @BindView(R.id.seg_group)
    SegmentedGroup segGroup;
    @BindView(R.id.back)
    ImageButton backButton;
    @BindView(R.id.name_category_text)
    TextView nameCategoryText;

    private VodCategoryViewModel viewModel;
    private VodCategoryRecyclerAdapter vodCategoryRecyclerAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Items from the "vodItems" extra; they are not shown as rows but given to the adapter, which
     * passes them on when a row is tapped.
     */
    private List<VodItemBean> vodItemBeanList;
    private String category;
    /**
     * Category id that selects the request in loadVodList; the default "0" is replaced by the
     * "gid" extra in onCreate.
     */
    private String gid = "0";
    /**
     * Ordering passed with each paged request, either "last" or "best"; the radio buttons set it.
     */
    private String type = "last";
    /**
     * Page number of the latest request; it starts at 1 and grows by one for each scroll-triggered
     * load.
     */
    private int page = 1;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * True while a page request is outstanding; it starts true because onCreate issues the first
     * load before any scroll.
     */
    private boolean isLoading = true;
    private int pastVisibleItems;
    /**
     * Item count recorded when the last load was judged finished; a larger count from the layout
     * manager means new rows have arrived.
     */
    private int previousTotal = 0;
    /**
     * Paging starts once the first visible row is within this many rows of the last fully
     * scrolled-past position; maxPerPage below is the page size passed to each request.
     */
    private int viewThreshold = 20;
    private int maxPerPage = 20;
    private Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_category);
        ButterKnife.bind(this);
        viewModel = ViewModelProviders.of(this).get(VodCategoryViewModel.class);

        // The "gid" extra must be present, because loadVodList and onResume call gid.equals on it.
        gid = getIntent().getStringExtra("gid");
        vodItemBeanList = getIntent().getParcelableArrayListExtra("vodItems");
        category = getIntent().getStringExtra("category");
        // Favorites are loaded without an ordering, so the best/last switch is hidden when
        // "favorite" is true.
        if (getIntent().getBooleanExtra("favorite", false))
            segGroup.setVisibility(View.GONE);
        nameCategoryText.setText(category);
        backButton.setOnClickListener(v -> onBackPressed());
        empty_subtitle_text.setText(Presenter.getString(presenter.context, "vod_search_not_results"));
        radioBest.setText(Presenter.getString(this, "switch_best"));
        radioLast.setText(Presenter.getString(this, "switch_last"));

        radioBest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioLast.setChecked(false);
                // Switching the ordering restarts paging from page 1 and clears previousTotal, so
                // the next growth of the list counts as a finished load.
                page = 1;
                type = "best";
                previousTotal = 0;
                vodListView.scrollToPosition(0);
                loadVodList(presenter.getSID(), gid, page, maxPerPage, type, false);
            }
        });

        radioLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio button unchecks the other by hand before reloading with append false,
                // which replaces the list instead of adding to it.
                radioBest.setChecked(false);
                page = 1;
                type = "last";
                previousTotal = 0;
                vodListView.scrollToPosition(0);
                loadVodList(presenter.getSID(), gid, page, maxPerPage, type, false);
            }
        });
        swipeRefreshView.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        vodListView.setLayoutManager(layoutManager);
        // The adapter starts empty; rows appear only when the LiveData observer below calls
        // setItems.
        vodCategoryRecyclerAdapter = new VodCategoryRecyclerAdapter(new ArrayList<>(), this);
        vodCategoryRecyclerAdapter.setMoreFilms(vodItemBeanList);
        vodCategoryRecyclerAdapter.setCategory(category);
        vodListView.setAdapter(vodCategoryRecyclerAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(presenter.context, R.drawable.divider);
        vodListView.addItemDecoration(itemDecoration);
        // This load is issued before the observer is registered; the observer still gets the
        // result, since LiveData delivers its latest value to a newly active observer.
        loadVodList(presenter.getSID(), gid, page, maxPerPage, type, false);

        viewModel.getVodListByIdResultBeanMutableLiveData().observe(this, new Observer<List<VodItemBean>>() {
            @Override
            public void onChanged(List<VodItemBean> vodItemBeans) {
                // Null values are skipped, so the progress bar is hidden only once a list arrives.
                if (vodItemBeans != null) {
                    progressBar.setVisibility(View.GONE);
                    vodCategoryRecyclerAdapter.setItems(vodItemBeans);
                }
            }
        });

        // Paging runs on scroll events rather than on load results: a load counts as finished only
        // when the item count has grown past previousTotal, and only then can the next page be
        // requested.
        vodListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can finish a load or trigger the next page.
                if (dy > 0) {
                    if (isLoading) {
                        // Example: after the first page of 20 rows, previousTotal is 0 and
                        // totalItemCount is 20, so isLoading becomes false and previousTotal
                        // becomes 20; the count must reach 40 before the next load counts as done.
                        if (totalItemCount > previousTotal) {
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!isLoading) {
                        // Example: with 20 items, 5 visible and the first visible at position 0,
                        // 20 - 5 = 15 is not above 0 + 20, so page 2 is requested with append
                        // true.
                        if ((totalItemCount - visibleItemCount) <= (pastVisibleItems + viewThreshold)) {
                            page++;
                            loadVodList(presenter.getSID(), gid, page, maxPerPage, type, true);
                            isLoading = true;
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorites are reloaded each time the activity resumes; other categories keep their
        // current list.
        if (gid.equals("-1"))
            loadVodList(presenter.getSID(), gid, page, maxPerPage, type, false);
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh requests no data here; it only posts cancelRefreshIndicator to hide the
        // spinner after 3000 ms.
        swipeRefreshView.postDelayed(cancelRefreshIndicator, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results land in the view model's LiveData, not in a return value. For gid "-1", page,
     * maxPerPage, type and append are ignored and favorites always replace the list.
     */
    private void loadVodList(String sid, String gid, int page, int maxPerPage, String type, boolean append) {
        if (gid.equals("-1"))
            viewModel.loadVodFavoriteList(sid);
        else if (gid.equals("0"))
            viewModel.loadVodListAll(sid, page, maxPerPage, type, append);
        else
            viewModel.loadVodListById(sid, gid, page, maxPerPage, type, append);
    }

    /**
     * Kept as a field so the same Runnable instance is posted on every refresh.
     */
    private final Runnable cancelRefreshIndicator = new Runnable() {
        @Override
        public void run() {
            swipeRefreshView.setRefreshing(false);
        }
    };
}
