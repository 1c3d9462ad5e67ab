/*
 * Shows the video-on-demand screen: a vertical list of genre groups with their films and a
 * favourites row, a search field in the menu, a filter button and, on tablets, a split layout with
 * film details, play buttons and a player slot. Requests go out through the Presenter as
 * setViewRequest calls carrying Bundles. Results come back two ways: the Presenter calls
 * setVodList and setContent, while main-list and favourite results arrive through VodViewModel
 * LiveData observed in onViewCreated. The presenter must be set through getPresenter before
 * onViewCreated, which reads its SID. The rows only fill once setVodList has created
 * vodMainListRecyclerAdapter, and the tablet layout methods rely on calculateSizes for the display
 * dimensions.
 */
package tv.calsabex.ui.vod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.calsabex.R;
import tv.calsabex.api.results.VodListResult;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.beans.VodMainBean;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.BaseFragment;
import tv.calsabex.models.ButtonObj;
import tv.calsabex.models.ObjectError;
import tv.calsabex.models.ObjectFilters;
import tv.calsabex.models.ObjectVodInfo;
import tv.calsabex.models.ObjectVodVideos;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.models.VodGenresListAdapter;
import tv.calsabex.models.VodGroup;
import tv.calsabex.models.VodItem;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.login.LoginActivity;
import tv.calsabex.ui.search.SearchActivity;
import tv.calsabex.ui.vod.vodMain.VodMainListRecyclerAdapter;
import tv.calsabex.ui.vod.vodSubGroups.VodSubGroupsActivity;

/**
 * Acts as the swipe layout's refresh listener and as a SearchView query listener;
 * onQueryTextSubmit serves the latter, while the menu's own EditText goes through globalSearch
 * instead.
 */
public class VodFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {
    /**
     * Preference key for the language sent with the filters request; "pl" is used when nothing is
     * stored.
     */
    private final String LOCALE = "locale";
    private BaseActivity hostActivity;
    public Presenter presenter;

    public RecyclerView vodMainListRecyclerView;
    public VodMainListRecyclerAdapter vodMainListRecyclerAdapter;

    private View view;

    @BindView(R.id.vod_genres_list) RecyclerView vodGenresList;
    @BindView(R.id.progress_vod_genres_list) ProgressBar progressVodGenresList;
    @BindView(R.id.vod_video_list) RecyclerView vodVideoList;
    @BindView(R.id.progress_vod_video_list) ProgressBar progressVodVideosList;

    @BindView(R.id.root_layout_large_port) LinearLayout rootLayoutLargePort;
    @BindView(R.id.vod_lists_layout) LinearLayout vodListsLayout;
    @BindView(R.id.vod_genres_list_layout) LinearLayout vodGenresListLayout;
    @BindView(R.id.vod_films_list_layout) LinearLayout vodListLayoutLargePort;
    @BindView(R.id.vod_video_info_layout) LinearLayout vodVideoInfoLayout;
    @BindView(R.id.vod_info_layout) LinearLayout vodInfoLayout;
    @BindView(R.id.vod_item_poster_container) RelativeLayout vodItemPosterLayout;
    @BindView(R.id.vod_player_layout) LinearLayout vodPlayerLayout;
    @BindView(R.id.film_actors) TextView filmActors;
    @BindView(R.id.film_director) TextView filmDirector;
    @BindView(R.id.vod_player_container) public FrameLayout vodPlayerContainer;

    @BindView(R.id.vod_item_poster) ImageView vodItemPoster;
    @BindView(R.id.film_name) TextView filmName;
    @BindView(R.id.film_name_orig) TextView filmNameOrig;
    @BindView(R.id.vod_imdb_ratio_label) TextView rateImdb;
    @BindView(R.id.vod_filmweb_ratio_label) TextView rateFilmweb;
    @BindView(R.id.vod_star_rating) RatingBar ratingBar;
    @BindView(R.id.film_genre) TextView filmGenre;
    @BindView(R.id.film_year) TextView filmYear;
    @BindView(R.id.film_country) TextView filmCountry;
    @BindView(R.id.film_description) TextView filmDescription;

    public SwipeRefreshLayout swipeRefreshVod;

    private ProgressBar progressVodList;

    public EditText globalSearchView;

    private SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
    public VodListAdapter vodListAdapter;
    ArrayList<VodGroup> vodGroups;
    ArrayList<ArrayList<VodItem>> vodListItems;

    public VodGenresListAdapter vodGenresListAdapter;
    /**
     * vodType is the list type sent with each list request and starts as "last"; paging is
     * 1-based, reset to 1 by every new search or list switch and raised by the tablet scroll
     * listener.
     */
    public String vodType = "last";
    public String vodQuery = "";
    public String filter = "";
    public int paging = 1;
    public boolean isSearch = false;
    public boolean fullscreenToggled = false;
    /**
     * Assigned in onViewCreated, so it holds the most recently created fragment; other classes and
     * globalSearch reach shared fields such as paging and isSearch through it.
     */
    private static VodFragment mInstance;

    View decorView;
    int uiOptions;
    @BindView(R.id.button_container) LinearLayout buttonContainer;

    /**
     * Filled by calculateSizes with halves, thirds and quarters of the display and with twice the
     * theme's action bar height.
     */
    int secondPartH, secondPartW, thirdPartH, thirdPartW, fourthPartH, fourthPartW, actionBarHeight;
    int displayWidth = 0, displayHeight = 0;
    private FloatingActionButton btnFilters;

    /**
     * Returns null until some instance has passed through onViewCreated.
     */
    public static VodFragment getInstance() {
        return mInstance;
    }

    /**
     * Called by the player's fullscreen button on tablets: flips fullscreenToggled and lays the
     * tablet views out again, which sizes the player to the screen or back to its slot.
     */
    public void switchToFullscreen() {
        fullscreenToggled = !fullscreenToggled;
        if (isPortrait()) {
            initPortOrientation();
        } else {
            initLandOrientation();
        }
    }

    /**
     * "0" is the starting genre; "-1" marks favourites, as getVodList sends "-1" as a favourites
     * request and the favourites observer tags every row with it.
     */
    public String genreId = "0";
    /**
     * vodMainBeans holds one header bean per group, built in setVodMainList; vodFavoriteBeans
     * holds the last favourites list the observer adopted.
     */
    private List<VodMainBean> vodMainBeans = new ArrayList<>();
    private List<VodItemBean> vodFavoriteBeans = new ArrayList<>();

    /**
     * Reads the flag from the Presenter singleton rather than from the injected presenter field.
     */
    private boolean isTablet() {
        return Presenter.getInstance().isTablet;
    }

    @Override
    protected void hostActivity(BaseActivity activity) {
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance; later calls return the same view, so
        // bound widgets and their state carry over.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_vod, container, false);
        }
        return view;
    }

    private VodViewModel viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds every @BindView field; this must come before initPortOrientation or
        // initLandOrientation, which touch those fields.
        ButterKnife.bind(this, view);
        // The ViewModel is scoped to this fragment, so it outlives configuration changes along
        // with its LiveData.
        viewModel = ViewModelProviders.of(this).get(VodViewModel.class);
        mInstance = this;
        setHasOptionsMenu(true);
        btnFilters = view.findViewById(R.id.fab_filters);

        vodMainListRecyclerView = view.findViewById(R.id.vod_main_list_view);
        vodMainListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Gives the list an empty adapter at once; setVodMainList later replaces it with a
        // VodMainListRecyclerAdapter.
        vodMainListRecyclerView.setAdapter(new VodGenresListAdapter(new ArrayList<>()));

        // Main-list results: an error goes to errorProcessing, and nothing happens until
        // setVodMainList has made the adapter. A fresh adapter first gets the group headers, then
        // the film rows, then the favourites.
        viewModel.getVodListResultBeanMutableLiveData().observe(getViewLifecycleOwner(), new Observer<VodListResult>() {
            @Override
            public void onChanged(VodListResult vodListResult) {
                if (vodListResult.getError() != null) {
                    errorProcessing(vodListResult.getError());
                    return;
                }
                if (vodMainListRecyclerAdapter == null) {
                    return;
                }
                // Headers are added only to an empty adapter, so repeated results do not add them
                // twice.
                if (vodMainListRecyclerAdapter.getItemCount() == 0) {
                    vodMainListRecyclerAdapter.addItems(vodMainBeans);
                }
                // Rows are taken only when the result has grown. With 20 rows against 10 held, the
                // whole 20-row list is passed on; with 10 against 10, nothing changes.
                if (vodListResult.getRows().size() > vodMainListRecyclerAdapter.getVodItemBeansCount()) {
                    vodMainListRecyclerAdapter.addVodItemBeans(vodListResult.getRows());
                    // Stores the adapter's full film list; the filter button and setSearchResult
                    // send it on as the "vodItems" extra.
                    viewModel.setMoreFilms(vodMainListRecyclerAdapter.getVodItems());
                }
                // Only the counts are compared here, in either direction. With 3 cached favourites
                // and 5 shown, the section is cleared and refilled with the 3.
                if (vodFavoriteBeans.size() > vodMainListRecyclerAdapter.getVodItemBeansFavoriteCount() || vodFavoriteBeans.size() < vodMainListRecyclerAdapter.getVodItemBeansFavoriteCount()) {
                    vodMainListRecyclerAdapter.clearVodItemBeansFavorite();
                    vodMainListRecyclerAdapter.addVodItemBeansFavorite(vodFavoriteBeans);
                }
            }
        });
        // Favourite results: every row is tagged with genre "-1" before the list is compared with
        // what the adapter shows.
        viewModel.getVodFavoriteListResultBeanMutableLiveData().observe(getViewLifecycleOwner(), new Observer<VodListResult>() {
            @Override
            public void onChanged(VodListResult result) {
                if (result.getError() != null) {
                    errorProcessing(result.getError());
                    return;
                }
                List<VodItemBean> list = result.getRows();
                for (VodItemBean item :
                        list) {
                    item.setGenreBoardGenre("-1");
                }
                if (vodMainListRecyclerAdapter != null) {
                    // A new favourites list is adopted unless it equals what the adapter shows, so
                    // a same-size list with other films replaces the old one too.
                    if (!list.equals(vodMainListRecyclerAdapter.getVodItemsFavorite())) {
                        vodFavoriteBeans = list;
                    }
                    // Compares the possibly replaced vodFavoriteBeans. While the adapter is still
                    // null the new result is neither shown nor kept, and the main-list observer
                    // later uses the older list.
                    if (!vodFavoriteBeans.equals(vodMainListRecyclerAdapter.getVodItemsFavorite())) {
                        vodMainListRecyclerAdapter.clearVodItemBeansFavorite();
                        vodMainListRecyclerAdapter.addVodItemBeansFavorite(vodFavoriteBeans);
                    }
                }
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // findViewById returns null when the layout has no filter button, so each use is guarded.
        if (btnFilters != null) {
            prefs.getBoolean("ACTIVE_FILTER", false);
            // A click fetches the filter choices for the stored language. Only a non-null body
            // opens SearchActivity with countries, years and the cached films inside a Bundle
            // under "bundle"; a failure is only logged.
            btnFilters.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                        Call<ObjectFilters> call = IpTvPlayer.getCalsabexApi().getFilters(prefs.getString(LOCALE, "pl"));
                        call.enqueue(
                                new Callback<ObjectFilters>() {
                                    @Override
                                    public void onResponse(Call<ObjectFilters> call, Response<ObjectFilters> response) {
                                        if (response.body() != null) {
                                            Map<String, String> countries = response.body().getResponse().getCountries();
                                            List<Integer> years = response.body().getResponse().getYears();

                                            Intent searchActivity = new Intent(getActivity(), SearchActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", Presenter.getString(getActivity(), "search_with_filter"));
                                            bundle.putString("settings", "filters");
                                            // The casts need the returned map and list to be
                                            // Serializable at runtime, or they throw
                                            // ClassCastException.
                                            bundle.putSerializable("filter_countries", (Serializable) countries);
                                            bundle.putSerializable("filter_years", (Serializable) years);
                                            // Copied into an ArrayList because
                                            // putParcelableArrayList accepts only that type.
                                            bundle.putParcelableArrayList("vodItems", new ArrayList<>(viewModel.getMoreFilms()));

                                            searchActivity.putExtra("bundle", bundle);
                                            startActivity(searchActivity);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ObjectFilters> call, Throwable t) {
                                        Log.d("TESTTEST", String.valueOf(t.getMessage()));
                                    }
                                }
                        );
                    }
                }
            );
        }

        progressVodList = view.findViewById(R.id.progress_vod_list);
        swipeRefreshVod = view.findViewById(R.id.swipe_refresh_vod);
        swipeRefreshVod.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshVod.setOnRefreshListener(this);

        // Genres are requested only when a session id exists.
        if (presenter.getSID() != null) getVodGenres(false);

        // Tablets get their split layout arranged for the current orientation; phones keep the
        // inflated layout as it is.
        if (isTablet()) {
            if (isPortrait()) {
                initPortOrientation();
            } else {
                initLandOrientation();
            }
        }

        // The tint shows whether a filter is active: grey when "ACTIVE_FILTER" is false or unset,
        // accent otherwise. It is read once per view creation.
        if (btnFilters != null) {
            if (!prefs.getBoolean("ACTIVE_FILTER", false)) {
                btnFilters.setBackgroundTintList(ColorStateList.valueOf(btnFilters.getResources().getColor(R.color.colorGray)));
            } else {
                btnFilters.setBackgroundTintList(ColorStateList.valueOf(btnFilters.getResources().getColor(R.color.colorAccent)));
            }
        }
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the stored sizes after a configuration change. The tablet layout is rebuilt
        // only when initPortOrientation or initLandOrientation runs again, for example from
        // switchToFullscreen.
        calculateSizes();
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped after 3 seconds whether or not the forced genre reload has
        // answered.
        swipeRefreshVod.postDelayed(cancelRefreshIndicator, 3000);
        getVodGenres(true);
    }

    public void onResume() {
        super.onResume();
        // Favourites are fetched again on every resume, so the row reflects changes made on other
        // screens.
        viewModel.getVodFavoriteList(presenter.getSID());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_vod, menu);

        // The segmented switch from the menu resource stays hidden, and expanding search hides it
        // again.
        final MenuItem segmentedGroup = menu.findItem(R.id.switch_menu);
        segmentedGroup.setVisible(false);

        final MenuItem globalSearch = menu.findItem(R.id.global_search);
        Drawable searchIcon = globalSearch.getIcon();
        searchIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // The search field lives inside the action view. It is stored here because setSearchResult
        // clears it, so a non-empty search needs the menu to be created first.
        globalSearchView = globalSearch.getActionView().findViewById(R.id.et_global_search);
        globalSearchView.setHint(Presenter.getString(getContext(), "action_search"));

        ImageButton clear = globalSearch.getActionView().findViewById(R.id.btn_clear_search_view);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalSearchView.getText().clear();
                globalSearch.collapseActionView();
            }
        });

        globalSearchView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; any other action returns
                // false and is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    globalSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Expanding focuses the field and forces the keyboard up. Collapsing with empty text
        // reloads the default list through globalSearch("").
        MenuItemCompat.setOnActionExpandListener(globalSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                globalSearchView.requestFocus();
                segmentedGroup.setVisible(false);

                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(globalSearchView, InputMethodManager.SHOW_FORCED);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {

                if (globalSearchView.getText().toString().isEmpty()) {
                    globalSearch("");
                }

                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The search field gives the window token, as getCurrentFocus is null when nothing
                // has focus.
                imm.hideSoftInputFromWindow(globalSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
    }

    int pastVisibleItems, visibleItemCount, totalItemCount;
    private LinearLayoutManager tabletVideoLayoutManager;
    private boolean load = true;
    private boolean isEnd = false;

    /**
     * Endless paging for the tablet film list, checked only while scrolling down. With 5 children
     * shown from position 15 of 20, 5 + 15 >= 20, so the next page is requested. load then stays
     * false until setVodList sets it again, which stops repeat requests while a page is loading.
     */
    private RecyclerView.OnScrollListener tabletVideoScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                visibleItemCount = tabletVideoLayoutManager.getChildCount();
                totalItemCount = tabletVideoLayoutManager.getItemCount();
                pastVisibleItems = tabletVideoLayoutManager.findFirstVisibleItemPosition();

                if (load) {
                    System.out.println("load true: " + ( (visibleItemCount + pastVisibleItems) >= totalItemCount ));
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        paging++;
                        Bundle privateStorageData = new Bundle();
                        privateStorageData.putString("vod_type", vodType);
                        privateStorageData.putString("count", "5");
                        privateStorageData.putString("genre_id", genreId);
                        privateStorageData.putInt("paging", paging);

                        // Asks for the next page of the current genre and type with force set.
                        getVodList(genreId, vodType, null, true, paging);
                        load = false;
                        System.out.println("vod load more");
                    }
                }
            }
        }
    };

    /**
     * Marks search mode, asks the presenter to clear the list, restarts paging and opens the
     * results. Hiding the keyboard uses the host's focused view, so some view must have focus at
     * that moment.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("VOD", "onQueryTextSubmit: " + query);
        isSearch = true;
        presenter.setViewRequest(RequestTypes.clearVodList, null);
        paging = 1;
        setSearchResult(query);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * With an empty query, the "last" list of the current genre is reloaded; on phones
     * vodListAdapter is also filtered by the empty string, which needs setVodList to have run. A
     * non-empty query opens the results screen. The isSearch and paging writes go through
     * getInstance, which is this fragment when it is the newest one.
     */
    private void globalSearch(String query) {
        Log.d("VOD", "globalSearch: " + query);
        VodFragment.getInstance().isSearch = true;
        presenter.setViewRequest(RequestTypes.clearVodList, null);
        VodFragment.getInstance().paging = 1;
        // Запрос на получение списка для поиска
        if (query.isEmpty()) {
            setSearchResult("");

            if (!presenter.isTablet) {
                getInstance().setFilter( query );
            }

            // As above, the search field gives the window token.
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(globalSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            setSearchResult(query);
        }
    }

    /**
     * Looks up the platform's navigation bar height resource; the result is 0 when the resource id
     * is not found.
     */
    public int getNavBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup for the status bar height, also 0 when the resource is missing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The force and isSearch flags are passed through in the Bundle, and the presenter decides
     * what they change.
     */
    public void getVodGenres(boolean force) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("force", force);
        bundle.putBoolean("isSearch", isSearch);
        presenter.setViewRequest(RequestTypes.getVodGenres, bundle);
    }

    /**
     * Builds the list request: gid must be non-null, "-1" is sent as a favourites request, and
     * query is added only when non-null. Tablets show the film-list progress bar and phones the
     * swipe spinner; both are cleared by cancelRefreshIndicator after 3 seconds.
     */
    public void getVodList(String gid, String vodType, String query, boolean force, int paging) {
        Log.d("VOD", "getVodList genreId: " + gid);
        Log.d("VOD", "getVodList type: " + vodType);
        Log.d("VOD", "getVodList query: " + query);
        Log.d("VOD", "getVodList force: " + force);
        Log.d("VOD", "getVodList page: " + paging);
        Bundle bundle = new Bundle();
        bundle.putString("genre_id", gid);
        bundle.putString("type", vodType);
        bundle.putBoolean("force", force);
        if (query != null)
            bundle.putString("query", query);
        bundle.putInt("page", paging);
        if (gid.equals("-1")) {
            presenter.setViewRequest(RequestTypes.getVodFavList, bundle);
        } else {
            presenter.setViewRequest(RequestTypes.getVodList, bundle);
        }

        if (isTablet()) {
            progressVodVideosList.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshVod.setRefreshing(true);
        }
        // Needs a live view; the posted runnable hides the indicator whether or not data has
        // arrived.
        getView().postDelayed(cancelRefreshIndicator, 3000);
    }

    public void getVodUrl(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("fid", id);
        presenter.setViewRequest(RequestTypes.getVodUrl, bundle);
    }

    /**
     * Clears both load indicators; the film-list progress bar exists only in the tablet layout, so
     * it is touched only there.
     */
    private final Runnable cancelRefreshIndicator = new Runnable() {
        @Override
        public void run() {
            swipeRefreshVod.setRefreshing(false);

            if (isTablet()) {
                progressVodVideosList.setVisibility(View.GONE);
            }
        }
    };

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reapplies the uiOptions flags to decorView, but only while the player is fullscreen.
     */
    public void hide() {
        if (fullscreenToggled) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Portrait tablet: the lists take the top half, and the bottom row splits into details on a
     * third and the player on two thirds. On a 1200x1920 display with actionBarHeight 224 and a
     * 48-pixel status bar, the lists are 960 tall and the bottom row is 960 - 272 = 688 tall, with
     * details 400 and player 800 wide.
     */
    public void initPortOrientation() {
        calculateSizes();

        rootLayoutLargePort.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams relativeLayoutParamsRule = (RelativeLayout.LayoutParams) filmActors.getLayoutParams();
        // The one-argument addRule stores LEFT_OF with RelativeLayout.TRUE, which replaces the
        // poster anchor set in landscape.
        relativeLayoutParamsRule.addRule(RelativeLayout.LEFT_OF);
        relativeLayoutParamsRule = (RelativeLayout.LayoutParams) filmDirector.getLayoutParams();
        relativeLayoutParamsRule.addRule(RelativeLayout.LEFT_OF);

        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) vodListsLayout.getLayoutParams();
        lllp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lllp.height = displayHeight / 2;
        vodListsLayout.setLayoutParams(lllp);

        vodVideoInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        lllp = (LinearLayout.LayoutParams) vodVideoInfoLayout.getLayoutParams();
        lllp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lllp.height = displayHeight / 2 - (actionBarHeight + getStatusBarHeight());
        vodVideoInfoLayout.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) vodGenresListLayout.getLayoutParams();
        lllp.weight = 0.6f;
        vodGenresListLayout.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) vodListLayoutLargePort.getLayoutParams();
        lllp.weight = 0.4f;
        vodListLayoutLargePort.setLayoutParams(lllp);

        // The two panes are removed and added again so their order matches the orientation:
        // details then player here, player then details in landscape.
        vodVideoInfoLayout.removeAllViews();

        lllp = (LinearLayout.LayoutParams) vodInfoLayout.getLayoutParams();
        lllp.width = displayWidth / 3;
        lllp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        vodInfoLayout.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) vodPlayerLayout.getLayoutParams();
        lllp.width = displayWidth / 3 * 2;
        lllp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        vodPlayerLayout.setLayoutParams(lllp);

        vodVideoInfoLayout.addView(vodInfoLayout);
        vodVideoInfoLayout.addView(vodPlayerLayout);

        // In windowed mode the container is 800 wide and 960 - 224 = 736 tall on the display
        // above, anchored at the bottom. In fullscreen mode it covers the display size; without a
        // permanent menu key the bars are added, so 1824 + 96 + 48 = 1968 tall.
        if (!fullscreenToggled) {
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) vodPlayerContainer.getLayoutParams();
            coordinatorLayoutParams.width = displayWidth / 3 * 2;
            coordinatorLayoutParams.height = displayHeight / 2 - actionBarHeight;
            coordinatorLayoutParams.anchorGravity = Gravity.BOTTOM;
            vodPlayerContainer.setLayoutParams(coordinatorLayoutParams);
        } else {
            Window w = hostActivity.getWindow();
            Display display = hostActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) vodPlayerContainer.getLayoutParams();
            coordinatorLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            if (hasSoftKey()) {
                coordinatorLayoutParams.height = size.y + getNavBarHeight() + getStatusBarHeight();
            }
            coordinatorLayoutParams.width = size.x;
            vodPlayerContainer.setLayoutParams(coordinatorLayoutParams);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        relativeLayoutParamsRule = (RelativeLayout.LayoutParams) filmNameOrig.getLayoutParams();
        // The original title goes under the poster in portrait and under the film name in
        // landscape.
        relativeLayoutParamsRule.addRule(RelativeLayout.BELOW, vodItemPosterLayout.getId());
        filmNameOrig.setLayoutParams(relativeLayoutParamsRule);
    }

    /**
     * Landscape tablet: the lists take the left half, and the right half stacks the player over
     * the details. On 1920x1200 with actionBarHeight 224 and a 48-pixel status bar, the lists are
     * 960 wide, the player pane 600 tall and the details 1200 - 600 - 224 - 48 = 328 tall.
     */
    public void initLandOrientation() {
        RelativeLayout.LayoutParams relativeLayoutParamsRule = (RelativeLayout.LayoutParams) filmActors.getLayoutParams();
        relativeLayoutParamsRule.addRule(RelativeLayout.LEFT_OF, R.id.vod_item_poster_container);
        relativeLayoutParamsRule = (RelativeLayout.LayoutParams) filmDirector.getLayoutParams();
        relativeLayoutParamsRule.addRule(RelativeLayout.LEFT_OF, R.id.vod_item_poster_container);

        calculateSizes();

        rootLayoutLargePort.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) vodListsLayout.getLayoutParams();
        lllp.width = secondPartW;
        lllp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        vodListsLayout.setLayoutParams(lllp);

        vodVideoInfoLayout.setOrientation(LinearLayout.VERTICAL);
        lllp = (LinearLayout.LayoutParams) vodVideoInfoLayout.getLayoutParams();
        lllp.width = secondPartW;
        lllp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        vodVideoInfoLayout.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) vodGenresListLayout.getLayoutParams();
        lllp.weight = 0.6f;
        vodGenresListLayout.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) vodListLayoutLargePort.getLayoutParams();
        lllp.weight = 0.4f;
        vodListLayoutLargePort.setLayoutParams(lllp);

        vodVideoInfoLayout.removeAllViews();

        lllp = (LinearLayout.LayoutParams) vodInfoLayout.getLayoutParams();
        lllp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lllp.height = displayHeight - displayHeight / 2 - actionBarHeight - getStatusBarHeight();
        vodInfoLayout.setLayoutParams(lllp);

        lllp = (LinearLayout.LayoutParams) vodPlayerLayout.getLayoutParams();
        lllp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lllp.height = displayHeight / 2;
        vodPlayerLayout.setLayoutParams(lllp);

        vodVideoInfoLayout.addView(vodPlayerLayout);
        vodVideoInfoLayout.addView(vodInfoLayout);

        // In windowed mode the player container covers half the width and half the height,
        // anchored at the top; the fullscreen branch sizes it as in portrait.
        if (!fullscreenToggled) {
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) vodPlayerContainer.getLayoutParams();
            coordinatorLayoutParams.width = displayWidth / 2;
            coordinatorLayoutParams.height = displayHeight / 2;
            coordinatorLayoutParams.anchorGravity = Gravity.TOP;
            vodPlayerContainer.setLayoutParams(coordinatorLayoutParams);
        } else {
            Window w = hostActivity.getWindow();
            Display display = hostActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ViewGroup.LayoutParams playerLayoutParams = vodPlayerContainer.getLayoutParams();
            playerLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            if (hasSoftKey()) {
                playerLayoutParams.height = size.y + getNavBarHeight() + getStatusBarHeight();
            }
            playerLayoutParams.width = size.x;
            vodPlayerContainer.setLayoutParams(playerLayoutParams);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }

        relativeLayoutParamsRule = (RelativeLayout.LayoutParams) filmNameOrig.getLayoutParams();
        relativeLayoutParamsRule.addRule(RelativeLayout.BELOW, filmName.getId());
        filmNameOrig.setLayoutParams(relativeLayoutParamsRule);
    }

    /**
     * Devices without a permanent menu key are treated as having on-screen navigation keys, whose
     * height is added in fullscreen.
     */
    private boolean hasSoftKey() {
        return !ViewConfiguration.get(getContext()).hasPermanentMenuKey();
    }

    /**
     * actionBarHeight comes from the theme's actionBarSize and is then doubled, or stays 0 when
     * the attribute does not resolve; 56 dp at density 2 gives 112 pixels and so 224. The display
     * size is read fresh on every call.
     */
    public void calculateSizes() {
        actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (hostActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        actionBarHeight = actionBarHeight * 2;

        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        secondPartH = displayHeight / 2;
        thirdPartH = displayHeight / 3;
        fourthPartH = displayHeight / 4;
        secondPartW = displayWidth / 2;
        thirdPartW = displayWidth / 3;
        fourthPartW = displayWidth / 4;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * An empty query reloads the "last" list of the current genre with force set. Otherwise the
     * field is cleared and VodSubGroupsActivity opens with type "text", page 1 and the cached
     * films.
     */
    public void setSearchResult(String query) {
        paging = 1;
        if (query.isEmpty()) {
            getVodList(genreId, "last", query, true, paging);
        } else {
            globalSearchView.getText().clear();
            Intent i = new Intent(hostActivity, VodSubGroupsActivity.class);
            Bundle bundle = new Bundle();
            // For the query "matrix" the title becomes the localized result label followed by «
            // matrix » in guillemets.
            bundle.putString("gname", getContext().getString(R.string.title_vodlist_search_result) + " «" + query + "»");
            bundle.putString("gid", genreId);
            bundle.putString("type", "text");
            bundle.putString("query", query);
            bundle.putBoolean("force", false);
            bundle.putInt("paging", paging);
            bundle.putParcelableArrayList("vodItems", new ArrayList<>(viewModel.getMoreFilms()));
            i.putExtras(bundle);

            startActivity(i);
        }
    }

    public void clearVodList() {
        presenter.setViewRequest(RequestTypes.clearVodList, null);
    }

    /**
     * vodListAdapter exists only after setVodList, so the filter cannot run before the first group
     * list arrives.
     */
    public void setFilter(String query) {
        vodQuery = query;
        vodListAdapter.filter(query);

        query.isEmpty();
    }

    /**
     * Reloads the current genre and type from page 1 with force set.
     */
    public void switchList(){
        paging = 1;
        getVodList(genreId, vodType, null, true, 1);
    }

    /**
     * Fills the details pane. The star count is the IMDb rating truncated, so 7.8 gives 7 of a
     * maximum of 10. The Filmweb label shows info.rateKinopoisk. The buttons are cleared first, so
     * repeat calls do not stack them, and the poster loads asynchronously through Picasso.
     */
    public void setContent(ObjectVodInfo info) {
        vodInfoLayout.setVisibility(View.VISIBLE);
        int stars = (int) info.getRateImdbFloat().floatValue();
        filmName.setText(info.name);
        filmNameOrig.setText(info.nameOrig);
        rateFilmweb.setText(info.rateKinopoisk);
        rateImdb.setText(info.rateImdb);
        ratingBar.setMax(10);
        ratingBar.setProgress(stars);
        filmGenre.setText(info.genreStr);
        filmActors.setText(info.actors);
        filmYear.setText(info.year);
        filmDirector.setText(info.director);
        filmCountry.setText(info.country);
        filmDescription.setText(info.description);

        buttonContainer.removeAllViews();
        for (final ObjectVodVideos video : info.videos) {
            final ButtonObj buttonObj = new ButtonObj(video.id, video.title, video.format, info.videos);
            Button button = playButton(buttonObj);
            buttonContainer.addView(button);
        }

        Picasso.with(getContext())
                .load(info.poster)
                .into(vodItemPoster);
    }

    /**
     * Builds one full-width play button, 46 dp tall with 3 dp margins. A click requests the
     * video's stream URL through the presenter and disables the button for one second, so a quick
     * second tap sends no second request.
     */
    private Button playButton(final ButtonObj buttonObj) {
        final Button button = new Button(hostActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToInt(46));
        params.setMargins(0, dpToInt(3), 0, dpToInt(3));
        button.setLayoutParams(params);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(getResources().getColor(R.color.font_color_white));
        button.setText(buttonObj.getTitle() + " - " + buttonObj.getFormat());
        button.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC);
        button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp), null, null, null);
        // Re-enables the button after the click lock expires
        final Runnable mFadeOut = new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        };

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVodUrl(buttonObj.getId());
                button.setEnabled(false);
                button.postDelayed(mFadeOut,1000);

                hostActivity.getWindow().getDecorView();
            }
        });

        return button;
    }

    /**
     * The result is truncated toward zero: 46 dp at density 1.5 gives 69 pixels, and 3 dp gives
     * 4.5, so 4.
     */
    private int dpToInt(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Entry point for a new group list. It rebuilds the phone list adapter and the main list, and
     * re-enables tablet paging.
     */
    public void setVodList(final ArrayList<VodGroup> vodGroups) {
        this.vodGroups = vodGroups;

        if (progressVodList != null) progressVodList.setVisibility(View.GONE);

        vodListAdapter = new VodListAdapter(hostActivity, this.vodGroups);

        setVodMainList(vodGroups);

        load = true;
    }

    /**
     * A fresh adapter is made each time, so the main-list observer sees it empty and adds the
     * headers again. The favourites and page "1" of the main list are fetched, and their results
     * arrive through the LiveData observers.
     */
    public void setVodMainList(ArrayList<VodGroup> vodGroups) {
        vodMainListRecyclerAdapter = new VodMainListRecyclerAdapter();

        vodMainBeans = getVodMainOfVodGroups(vodGroups);
        vodMainListRecyclerAdapter.clearVodItemBeans();

        viewModel.getVodFavoriteList(presenter.getSID());
        viewModel.getVodMainList(presenter.getSID(), "1");

        vodMainListRecyclerView.setAdapter(vodMainListRecyclerAdapter);
    }

    /**
     * Maps each group to a bean carrying its id, name and items, keeping the order; an empty group
     * list gives an empty result.
     */
    private List<VodMainBean> getVodMainOfVodGroups(ArrayList<VodGroup> vodGroups){
        List<VodMainBean> vodMainBeans = new ArrayList<>();
        VodMainBean vodMainBean;

        for (VodGroup vodGroup : vodGroups) {
            vodMainBean = new VodMainBean();
            vodMainBean.setId(vodGroup.getId());
            vodMainBean.setHeaderText(vodGroup.getName());
            vodMainBean.setVodMainList(vodGroup.getArrayVodItems());

            vodMainBeans.add(vodMainBean);
        }
        return vodMainBeans;
    }

    /**
     * Only code 11, another client logged in, is acted on; every other error code is ignored.
     */
    private void errorProcessing(ObjectError error) {
        switch (error.getCode()) {
            case 11:
                anotherClientLoggedIn();
                break;
        }
    }

    private void anotherClientLoggedIn(){
        showLoginActivity();
        Toast.makeText(
                getContext(),
                Presenter.getString(getContext(), "message_another_client_was_logged"),
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Finishes the host activity, then starts LoginActivity with request code 1.
     */
    public void showLoginActivity() {
        getActivity().finish();
        Intent i = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(i, 1);
    }

}
