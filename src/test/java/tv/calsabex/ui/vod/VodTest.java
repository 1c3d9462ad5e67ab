/*
 * Tests the VOD part of the app under Robolectric as account 1001: genre rows, category lists with
 * ordering and paging, global search, country and year filters, film details with format toggles
 * and favourites, playback through ExoPlayer, and casting. Most tests start from vodTab. It signs
 * in, moves the pager to the VOD page and waits until VodFragment's static instance belongs to
 * this test's MainActivity and holds rows. It also fills the app and main fields that tapFilm,
 * started and the favourite tests use later. Each step to another screen is followed by taking the
 * next started intent from the current screen's shadow and building that activity with open. Lists
 * are read after forcing a tall layout, so every adapter position has a view holder.
 */
package tv.calsabex.ui.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.calsabex.AppTest;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.beans.VodItemBean;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.search.SearchActivity;
import tv.calsabex.ui.vod.vodItems.VodItemsRecyclerAdapter;
import tv.calsabex.ui.vod.vodSubGroups.VodSubGroupsActivity;
import tv.calsabex.ui.vodCategory.VodCategoryActivity;
import tv.calsabex.ui.vodInfo.VodInfoActivity;

// ExoPlayer fetches the film with the JDK's TLS, which fails with Conscrypt installed
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VodTest extends AppTest {

    /**
     * Compared against a TreeSet of names, so it must stay in natural String order.
     */
    private static final List<String> DRAMA = Arrays.asList(
            "Last Train", "Letters from Berlin", "Summer on the Lake", "The Baker's Daughter");

    /**
     * Set by vodTab; the favourite tests call pause().resume() on it to make the VOD tab reload
     * its rows.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;

    /** Signs in as the account with VOD and waits until the VOD tab holds its films. */
    private VodFragment vodTab() throws Exception {
        app = StandIn.signedIn("1001", "1111");
        main = app.get();
        // Index 2 is where this account's VOD tab sits; the account without VOD has only three
        // pages.
        main.mViewPager.setCurrentItem(2);
        // getInstance() is static and can still return a fragment of an earlier test's activity,
        // hence the check that its activity is this main.
        StandIn.await(() -> VodFragment.getInstance() != null && VodFragment.getInstance().getActivity() == main
                && VodFragment.getInstance().vodMainListRecyclerAdapter != null
                && VodFragment.getInstance().vodMainListRecyclerAdapter.getItemCount() > 0);
        return VodFragment.getInstance();
    }

    /** Lays the list out tall enough to show every row, as a long screen would. */
    private static List<View> rows(RecyclerView list) {
        // Idles first so pending adapter updates are applied before the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 40000 pixel size keeps every row on screen. If a row fell outside,
        // findViewHolderForAdapterPosition would return null and the loop below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static View row(VodFragment vod, String header) {
        // Returns the first row whose header matches exactly, so the header must be unique.
        for (View row : rows(vod.vodMainListRecyclerView))
            if (((TextView) row.findViewById(R.id.vod_header_text)).getText().toString().equals(header))
                return row;
        throw new AssertionError("no row " + header);
    }

    private static List<String> films(View row) {
        List<String> names = new ArrayList<>();
        RecyclerView items = row.findViewById(R.id.vod_items);
        // Reads the adapter's data, not drawn views, so films scrolled off the horizontal list are
        // included.
        for (VodItemBean film : ((VodItemsRecyclerAdapter) items.getAdapter()).getItems())
            names.add(film.getName());
        return names;
    }

    /** The names a film list shows, each row laid out. */
    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list))
            names.add(((TextView) row.findViewById(R.id.vod_item_name)).getText().toString());
        return names;
    }

    private static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda store the intent it polls for; each poll consumes
        // any intent it finds.
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the film of the row and opens the details screen it asks for. */
    private VodInfoActivity tapFilm(VodFragment vod, String header, String name) throws Exception {
        RecyclerView items = row(vod, header).findViewById(R.id.vod_items);
        // Looks the film up by name in the row's data; the view holder at that position must
        // exist, or the click throws.
        int position = films(row(vod, header)).indexOf(name);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        VodInfoActivity info = open(VodInfoActivity.class, started(main, VodInfoActivity.class));
        // Details load asynchronously, so the name field confirms the screen shows the tapped
        // film.
        StandIn.await(() -> text(info, R.id.film_name).equals(name));
        return info;
    }

    /** Taps the film's star and waits until the film's favourite flag reads the given value. */
    private static void star(VodInfoActivity info, String favorite) throws Exception {
        info.findViewById(R.id.fab_fav).performClick();
        // The favourite flag is the String "true" or "false", so the comparison is against those
        // texts.
        StandIn.await(() -> favorite.equals(info.vodInfo.favorite));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> playButtons(VodInfoActivity info) {
        List<String> titles = new ArrayList<>();
        // Every child of button_container is cast to Button, so the container must hold only play
        // buttons.
        for (int i = 0; i < ((LinearLayout) info.findViewById(R.id.button_container)).getChildCount(); i++)
            titles.add(((Button) ((LinearLayout) info.findViewById(R.id.button_container)).getChildAt(i)).getText().toString());
        return titles;
    }

    @Test
    public void vodTabShowsARowPerGroupWithTheFilmsOfItsGenreAndTheirPosters() throws Exception {
        VodFragment vod = vodTab();
        List<String> headers = new ArrayList<>();
        for (View row : rows(vod.vodMainListRecyclerView))
            headers.add(((TextView) row.findViewById(R.id.vod_header_text)).getText().toString());
        assertEquals(Arrays.asList("FAVOURITES", "ALL FILMS", "COMEDY", "DRAMA", "ACTION", "DOCUMENTARY", "KIDS",
                "HORROR"), headers);

        assertEquals(12, films(row(vod, "ALL FILMS")).size());
        // The TreeSet keeps 12 entries only if all 12 names differ, which proves no film repeats
        // in the row.
        assertEquals(12, new TreeSet<>(films(row(vod, "ALL FILMS"))).size());
        assertEquals(4, films(row(vod, "COMEDY")).size());
        // Sorting through the TreeSet makes the check independent of the row's order.
        assertEquals(DRAMA, new ArrayList<>(new TreeSet<>(films(row(vod, "DRAMA")))));
        assertEquals(Arrays.asList("The Cellar"), films(row(vod, "HORROR")));
        RecyclerView items = row(vod, "DRAMA").findViewById(R.id.vod_items);
        // Child 0 is the first laid-out item of the horizontal list.
        ImageView poster = items.getChildAt(0).findViewById(R.id.vod_item_poster);
        StandIn.await(() -> {
            // Each poll advances the clock 250 ms so posted image deliveries run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return poster.getDrawable() != null;
        });

        row(vod, "DRAMA").findViewById(R.id.button_open).performClick();
        Intent category = started(main, VodCategoryActivity.class);
        // The category screen receives the group id "2" and the header text for DRAMA.
        assertEquals("2", category.getStringExtra("gid"));
        assertEquals("DRAMA", category.getStringExtra("category"));
    }

    @Test
    public void accountWithoutVodHasNoVodTab() throws Exception {
        main = StandIn.signedIn("1002", "2222").get();
        assertEquals(3, main.mViewPager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The static instance may be null or left over from an earlier test; either way it must
        // not belong to this screen.
        assertTrue(VodFragment.getInstance() == null || VodFragment.getInstance().getActivity() != main);
    }

    @Test
    public void categoryListsItsFilmsSwitchesOrderAndLoadsTheNextPageAtTheEnd() throws Exception {
        VodFragment vod = vodTab();
        row(vod, "DRAMA").findViewById(R.id.button_open).performClick();
        VodCategoryActivity drama = open(VodCategoryActivity.class, started(main, VodCategoryActivity.class));
        RecyclerView list = drama.findViewById(R.id.vod_video_list);
        // Default order shown first; the best-rated order must differ, starting with The Baker's
        // Daughter.
        StandIn.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Summer on the Lake", "The Baker's Daughter", "Letters from Berlin", "Last Train"),
                shownNames(list));

        RadioButton best = drama.findViewById(R.id.radio_best);
        best.performClick();
        StandIn.await(() -> shownNames(list).get(0).equals("The Baker's Daughter"));
        assertEquals(Arrays.asList("The Baker's Daughter", "Last Train", "Letters from Berlin", "Summer on the Lake"),
                shownNames(list));

        row(vod, "ALL FILMS").findViewById(R.id.button_open).performClick();
        VodCategoryActivity all = open(VodCategoryActivity.class, started(main, VodCategoryActivity.class));
        RecyclerView allList = all.findViewById(R.id.vod_video_list);
        StandIn.await(() -> allList.getAdapter().getItemCount() == 12);
        // Counts page-2 requests already logged, so only a request caused by the scroll satisfies
        // the later wait.
        int before = StandIn.serverLogLines("page=2");
        // At 1200 pixels tall only part of the 12 rows fits, so scrolling by 100000 pixels reaches
        // the end and must request the next page.
        allList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        allList.layout(0, 0, 1080, 1200);
        allList.scrollBy(0, 100000);
        StandIn.await(() -> StandIn.serverLogLines("page=2") > before);
    }

    @Test
    public void searchBoxOpensTheMatchingFilmsOrTheEmptyState() throws Exception {
        VodFragment vod = vodTab();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = main.toolbar.getMenu().findItem(R.id.global_search);
        search.expandActionView();
        EditText box = search.getActionView().findViewById(R.id.et_global_search);
        // The action view's box must be the same EditText the fragment keeps, or the fragment's
        // search handling would not see it.
        assertTrue(box == vod.globalSearchView);

        box.setText("berlin");
        // The search action, not typing alone, starts the results screen.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VodSubGroupsActivity found = open(VodSubGroupsActivity.class, started(main, VodSubGroupsActivity.class));
        RecyclerView list = found.findViewById(R.id.vod_video_list);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Letters from Berlin"), shownNames(list));
        assertEquals(View.GONE, found.findViewById(R.id.empty_title_text).getVisibility());

        box.setText("no such film");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VodSubGroupsActivity none = open(VodSubGroupsActivity.class, started(main, VodSubGroupsActivity.class));
        // An empty result has no item count to wait on, so the hidden progress bar marks the
        // finished load.
        StandIn.await(() -> none.findViewById(R.id.progress_vod_genres_list).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.vod_video_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_title_text).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.image_filter).getVisibility());
    }

    @Test
    public void filtersListTheFilmsOfTheChosenCountryAndYear() throws Exception {
        VodFragment vod = vodTab();
        vod.getView().findViewById(R.id.fab_filters).performClick();
        SearchActivity filters = open(SearchActivity.class, started(main, SearchActivity.class));
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                filters.getFragmentManager().findFragmentById(R.id.fragment_container);
        ListPreference country = (ListPreference) fragment.findPreference("set_country");
        ListPreference year = (ListPreference) fragment.findPreference("set_year");
        // containsAll allows extra countries beyond those the test needs.
        assertTrue(Arrays.asList(country.getEntryValues()).containsAll(Arrays.asList("all", "pl", "us", "fr", "de", "gb")));
        assertTrue(Arrays.asList(year.getEntryValues()).contains("2016"));

        // nothing chosen yet: the app's message, no search
        filters.findViewById(R.id.button_search).performClick();
        assertEquals(filters.getString(R.string.not_have_parammeters_search), ShadowToast.getTextOfLatestToast());
        // null means the search button started no activity.
        assertTrue(shadowOf(filters).getNextStartedActivity() == null);

        // setValue writes the preferences the search button reads.
        country.setValue("pl");
        year.setValue("2016");
        filters.findViewById(R.id.button_search).performClick();
        VodSubGroupsActivity found = open(VodSubGroupsActivity.class, started(filters, VodSubGroupsActivity.class));
        RecyclerView list = found.findViewById(R.id.vod_video_list);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Mountains of Tatra"), shownNames(list));
    }

    @Test
    public void filmDetailsShowTheFilmItsStillsMoreFilmsAndPlayButtonsOfTheChosenFormat() throws Exception {
        VodInfoActivity info = tapFilm(vodTab(), "DOCUMENTARY", "Deep Forest");
        assertEquals("Deep Forest", text(info, R.id.film_name_orig));
        assertEquals("Documentary", text(info, R.id.film_genre));
        assertEquals("2018", text(info, R.id.film_year));
        assertEquals("United Kingdom", text(info, R.id.film_country));
        assertEquals("Anna Nowak", text(info, R.id.film_director));
        assertEquals("Oliver Brown, Grace Hill", text(info, R.id.film_actors));
        assertEquals("Deep Forest: a documentary from 2018.", text(info, R.id.film_description));
        // The rating bar shows progress 8 for this film.
        assertEquals(8, ((android.widget.RatingBar) info.findViewById(R.id.vod_star_rating)).getProgress());
        ImageView poster = info.findViewById(R.id.vod_item_poster);
        StandIn.await(() -> {
            // Picasso hands finished pictures over in batches a moment apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return poster.getDrawable() != null;
        });
        RecyclerView stills = info.findViewById(R.id.recycler_film_stills);
        // Three stills and two more films are loaded for Deep Forest.
        assertEquals(3, stills.getAdapter().getItemCount());
        RecyclerView more = info.findViewById(R.id.recycler_more_films);
        assertEquals(2, more.getAdapter().getItemCount());

        // the account's bitrate is "Standard": HD first
        assertEquals(Arrays.asList("Part 1 - hd", "Part 2 - hd"), playButtons(info));
        ((android.widget.ToggleButton) info.findViewById(R.id.tv_button)).setChecked(true);
        // Checking the TV toggle rebuilds the buttons for the TV files of both parts.
        assertEquals(Arrays.asList("Part 1 - tv", "Part 2 - tv"), playButtons(info));
        ((android.widget.ToggleButton) info.findViewById(R.id.dvd_button)).setChecked(true);
        // This film has no DVD files, so the DVD toggle leaves no buttons.
        assertEquals(new ArrayList<String>(), playButtons(info));
    }

    @Test
    public void ecoBitrateStartsWithDvdAndHidesHd() throws Exception {
        VodFragment vod = vodTab();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("set_cat_bitrate_name", "Eco").commit();
        VodInfoActivity info = tapFilm(vod, "DRAMA", "Summer on the Lake");
        assertEquals(Arrays.asList("Summer on the Lake - dvd"), playButtons(info));
        assertEquals(View.GONE, info.findViewById(R.id.hd_button).getVisibility());
    }

    @Test
    public void starAddsAndRemovesTheFilmFromFavouritesAndTheRowFollows() throws Exception {
        VodFragment vod = vodTab();
        // The empty favourites row is hidden, not removed, so row() still finds it.
        assertEquals(View.GONE, row(vod, "FAVOURITES").getVisibility());
        VodInfoActivity info = tapFilm(vod, "DRAMA", "Summer on the Lake");

        star(info, "true");
        assertEquals("Summer on the Lake was added to favourites", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the main screen makes the VOD tab reload the favourites row.
        app.pause().resume();
        StandIn.await(() -> films(row(vod, "FAVOURITES")).equals(Arrays.asList("Summer on the Lake")));
        assertEquals(View.VISIBLE, row(vod, "FAVOURITES").getVisibility());

        star(info, "false");
        assertEquals("Summer on the Lake was removed from favourites", ShadowToast.getTextOfLatestToast());
        app.pause().resume();
        StandIn.await(() -> films(row(vod, "FAVOURITES")).isEmpty());
        assertEquals(View.GONE, row(vod, "FAVOURITES").getVisibility());
    }

    private static Player player(PlayerActivity p) {
        // getPlayer() can be null before the player is set up, which playing() allows for.
        return ((com.google.android.exoplayer2.ui.PlayerView) p.findViewById(R.id.player_view)).getPlayer();
    }

    private static String playing(PlayerActivity p) {
        MediaItem item = player(p) == null ? null : player(p).getCurrentMediaItem();
        // Returns "" when there is no player or media item, so the equality and prefix checks in
        // waits do not throw.
        return item == null ? "" : item.playbackProperties.uri.toString();
    }

    /** Taps the film's first play button and waits until the player is ready on that video's file. */
    private static PlayerActivity play(VodInfoActivity info, String fileId) throws Exception {
        ((LinearLayout) info.findViewById(R.id.button_container)).getChildAt(0).performClick();
        Intent intent = started(info, PlayerActivity.class);
        // The player is started in VOD mode.
        assertEquals("vod", intent.getStringExtra("player_type"));
        PlayerActivity p = open(PlayerActivity.class, intent);
        awaitReady(p, fileId);
        return p;
    }

    private static void awaitReady(PlayerActivity p, String fileId) throws Exception {
        // Ready only when the current URL is this file's .mp4 followed by a query string and
        // playback is READY, so a ready state from an earlier file does not count.
        StandIn.awaitPlayer(() -> playing(p).startsWith("https://str1.calsabex.tv/vod/" + fileId + ".mp4?")
                && player(p).getPlaybackState() == Player.STATE_READY);
    }

    /** Moves the player to the video's last second and runs the clock until it has left that video. */
    private static void playToTheEnd(PlayerActivity p) throws Exception {
        String video = playing(p);
        // Seeks to one second before the end: a 54 minute video lasts 3,240,000 ms, so the seek
        // goes to 3,239,000.
        player(p).seekTo(player(p).getDuration() - 1000);
        // Ends the wait when the activity finishes (no further part) or another video is loaded.
        StandIn.awaitPlayer(() -> p.isFinishing() || !playing(p).equals(video));
    }

    @Test
    public void playButtonPlaysTheVideoAndItsEndPlaysTheNextPart() throws Exception {
        VodFragment vod = vodTab();
        PlayerActivity p = play(tapFilm(vod, "DOCUMENTARY", "Deep Forest"), "431");
        assertEquals(54 * 60_000L, player(p).getDuration());
        playToTheEnd(p);
        // Part 1 (file 431) ends and part 2 (file 432) must start on its own.
        awaitReady(p, "432");
        assertEquals(54 * 60_000L, player(p).getDuration());
        playToTheEnd(p);
        // After the last part there is nothing more to play and the player screen closes.
        assertTrue(p.isFinishing());

        // a film without HD, in DVD
        VodInfoActivity baker = tapFilm(vod, "DRAMA", "The Baker's Daughter");
        ((android.widget.ToggleButton) baker.findViewById(R.id.dvd_button)).setChecked(true);
        assertEquals(Arrays.asList("The Baker's Daughter - dvd"), playButtons(baker));
        // File 321 is The Baker's Daughter in DVD, 112 minutes long.
        assertEquals(112 * 60_000L, player(play(baker, "321")).getDuration());
    }

    @Test
    public void aCategoryRowBoundInTheHolderOfTheEmptyFavouritesRowIsShown() throws Exception {
        VodFragment vod = vodTab();
        tv.calsabex.ui.vod.vodMain.VodMainListRecyclerAdapter adapter = vod.vodMainListRecyclerAdapter;
        StandIn.await(() -> adapter.getVodItemBeansCount() > 0);
        // View type 0 builds the holder of the favourites row, which is hidden while empty.
        tv.calsabex.ui.vod.vodMain.VodMainListViewHolder holder = adapter.createViewHolder(vod.vodMainListRecyclerView, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.getVisibility());
        // Rebinding the same holder at position 1 must show it again, or a recycled favourites
        // holder would hide a category row.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("ALL FILMS", ((TextView) holder.itemView.findViewById(R.id.vod_header_text)).getText().toString());
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.vod_items).getVisibility());
    }

    @Test
    public void closingTheSearchWithNothingFocusedKeepsTheScreen() throws Exception {
        VodFragment vod = vodTab();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = main.toolbar.getMenu().findItem(R.id.global_search);
        search.expandActionView();
        vod.globalSearchView.clearFocus();
        // Clears focus first so the collapse below runs with nothing focused.
        assertTrue(main.getCurrentFocus() == null);
        search.collapseActionView();
        assertTrue(!search.isActionViewExpanded());
    }

    @Test
    public void swappingOneFavouriteForAnotherShowsTheNewOne() throws Exception {
        VodFragment vod = vodTab();
        VodInfoActivity summer = tapFilm(vod, "DRAMA", "Summer on the Lake");
        star(summer, "true");
        app.pause().resume();
        StandIn.await(() -> films(row(vod, "FAVOURITES")).equals(Arrays.asList("Summer on the Lake")));

        // Removes the first favourite before adding the second, so the row must swap films, not
        // hold both.
        star(summer, "false");
        VodInfoActivity baker = tapFilm(vod, "DRAMA", "The Baker's Daughter");
        star(baker, "true");
        app.pause().resume();
        StandIn.await(() -> films(row(vod, "FAVOURITES")).equals(Arrays.asList("The Baker's Daughter")));
        star(baker, "false");
    }

    @Test
    public void aFilmIsCastAsAnMp4Video() throws Exception {
        PlayerActivity p = play(tapFilm(vodTab(), "DOCUMENTARY", "Deep Forest"), "431");
        SessionManager sessions = CastContext.getSharedInstance(p).getSessionManager();
        // Starting a session gives a remote media client that must receive the playing film as MP4
        // video.
        sessions.startSession();
        RemoteMediaClient client = sessions.getCurrentCastSession().getRemoteMediaClient();
        StandIn.await(() -> client.getMediaInfo() != null);
        assertEquals("video/mp4", client.getMediaInfo().getContentType());
    }
}
