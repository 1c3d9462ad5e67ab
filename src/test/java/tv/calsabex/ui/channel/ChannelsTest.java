/*
 * Drives the TV tab of MainActivity for account 1002, whose list has four channel groups. tvTab
 * signs in, shows the first pager page and waits for the groups; the helpers read the Presenter's
 * group list and the tab's ChannelsExListAdapter. The refresh tests set an Item's description to
 * "stale" and wait for a reload to overwrite it, then check rows, the refresh timer across tab
 * switches and the toolbar search.
 */
package tv.calsabex.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import tv.calsabex.AppTest;
import tv.calsabex.GroupsItem;
import tv.calsabex.Item;
import tv.calsabex.R;
import tv.calsabex.StandIn;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;

public class ChannelsTest extends AppTest {

    /**
     * Public and static, so other tests can reach the screen tvTab last opened.
     */
    public static ActivityController<MainActivity> mainScreen;

    /** Signs in and waits until the TV tab lists the account's groups and its reloads are in. */
    public static FragmentChannels tvTab(String login, String password) throws Exception {
        mainScreen = StandIn.signedIn(login, password);
        mainScreen.get().mViewPager.setCurrentItem(0);
        // Four is the group count of account 1002, so the wait ends only once its list is loaded.
        StandIn.await(() -> FragmentChannels.getInstance() != null
                && FragmentChannels.getInstance().channelsExListAdapter.getGroupCount() == 4);
        // Gives background reloads a second to post their results, which the idle call then runs
        // on the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentChannels.getInstance();
    }

    private static Item channel(String cid) {
        // Searches every group of the Presenter in order and returns the first channel with that
        // cid.
        for (GroupsItem group : Presenter.getInstance().getGroupList())
            for (Item channel : group.getChannelList())
                if (channel.getCid().equals(cid))
                    return channel;
        // A missing cid fails the test here rather than with a null later.
        throw new AssertionError("no channel " + cid);
    }

    /**
     * Names of all channels the adapter lists, group by group in shown order, whether a group is
     * expanded or not.
     */
    public static List<String> shownNames(FragmentChannels tv) {
        List<String> names = new ArrayList<>();
        ChannelsExListAdapter adapter = tv.channelsExListAdapter;
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                names.add(((Item) adapter.getChild(g, c)).getName());
        return names;
    }

    @Test
    public void tvTabListsGroupsAndChannelsWithTheirProgrammeAndPullReloads() throws Exception {
        FragmentChannels tv = tvTab("1002", "2222");
        // GENERAL comes first and the loading spinner has been hidden.
        assertEquals("GENERAL", ((GroupsItem) tv.channelsExListAdapter.getGroup(0)).getName());
        assertEquals(View.GONE, tv.progressChannelsGenresList.getVisibility());

        // pull to refresh asks for the programmes now on air, which replace what is shown
        Item one = channel("101");
        one.setDesc("stale");
        tv.swipeRefreshChannels.setRefreshing(true);
        // Calls the fragment's refresh listener directly with the spinner set as a pull would
        // leave it; it must be off again once the reload ends.
        tv.refreshListener().onRefresh();
        StandIn.await(() -> !one.getShortDesc().equals("stale"));
        assertFalse(tv.swipeRefreshChannels.isRefreshing());

        tv.epgListView.expandGroup(0);
        Item shown = (Item) tv.channelsExListAdapter.getChild(0, 0);
        // Binds child 0 of group 0 fresh, with no view to reuse, to read what the row displays.
        View row = tv.channelsExListAdapter.getChildView(0, 0, false, null, tv.epgListView);
        assertEquals("One TV", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertFalse(shown.getShortDesc().isEmpty());
        assertEquals(shown.getShortDesc(), ((TextView) row.findViewById(R.id.epg_progname)).getText().toString());
        assertEquals(Presenter.timeStampToTime(shown.getStartL()) + " - " + Presenter.timeStampToTime(shown.getEndL()),
                ((TextView) row.findViewById(R.id.epg_time)).getText().toString());
        long now = System.currentTimeMillis() / 1000L;
        // Percent of the programme elapsed, e.g. start 1000, end 4600 and now 2800 give 1800 * 100
        // / 3600 = 50.
        int expected = (int) ((now - shown.getStartL()) * 100 / (shown.getEndL() - shown.getStartL()));
        int progress = ((ProgressBar) row.findViewById(R.id.progress)).getProgress();
        // One point of slack above the computed value is allowed.
        assertTrue(progress >= expected && progress <= expected + 1);
        assertTrue(shown.getIcon().endsWith("/img/ico/big/101.png"));
    }

    @Test
    public void refreshRunsEveryTenSecondsOnlyWhileTheTvTabShows() throws Exception {
        FragmentChannels tv = tvTab("1002", "2222");
        // the programmes now on air are written into the listed channels themselves
        Item one = channel("101");
        one.setDesc("stale");
        // Advances the main looper's clock by ten seconds, firing the periodic refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.await(() -> !one.getShortDesc().equals("stale"));

        // on the bookmarks tab the timer stops
        MainActivity main = (MainActivity) tv.getActivity();
        // The last pager page is the bookmarks tab.
        main.mViewPager.setCurrentItem(main.mViewPager.getAdapter().getCount() - 1);
        one.setDesc("stale");
        // Thirty seconds of looper time, three timer periods, with short real pauses so any
        // request that did start could finish and write its result.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The description is untouched, so no refresh ran while the bookmarks tab showed.
        assertEquals("stale", one.getShortDesc());

        // back on the TV tab it runs again
        main.mViewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandIn.await(() -> !one.getShortDesc().equals("stale"));
    }

    @Test
    public void searchNarrowsChannelsWhateverTheCaseAndClearingShowsAll() throws Exception {
        FragmentChannels tv = tvTab("1002", "2222");
        MainActivity main = (MainActivity) tv.getActivity();
        // Count before searching, to compare with after clearing.
        int all = shownNames(tv).size();
        MenuItem search = main.toolbar.getMenu().findItem(R.id.global_search);
        search.expandActionView();
        EditText box = search.getActionView().findViewById(R.id.et_global_search);
        assertTrue(box.hasFocus());
        // Robolectric's Activity.getCurrentFocus does not follow the window's focus
        shadowOf(main).setCurrentFocus(box);

        box.setText("CINEMA");
        // Submitting with the keyboard's search action runs the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Uppercase CINEMA matches Cinema Plus and Night Cinema, so matching ignores case.
        assertEquals(java.util.Arrays.asList("Cinema Plus", "Night Cinema"), shownNames(tv));
        assertTrue(tv.epgListView.isGroupExpanded(0));

        box.setText("no such channel");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No match leaves no groups at all, not empty ones.
        assertEquals(0, tv.channelsExListAdapter.getGroupCount());
        // the next search's matches are shown expanded too
        box.setText("Sport");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(tv.epgListView.isGroupExpanded(0));

        // The clear button restores the full list, empties the box and collapses group 0 again.
        search.getActionView().findViewById(R.id.btn_clear_search_view).performClick();
        assertEquals(all, shownNames(tv).size());
        assertEquals("", box.getText().toString());
        assertFalse(tv.epgListView.isGroupExpanded(0));
    }

    @Test
    public void closingTheSearchWithNothingFocusedShowsAllChannels() throws Exception {
        FragmentChannels tv = tvTab("1002", "2222");
        MainActivity main = (MainActivity) tv.getActivity();
        int all = shownNames(tv).size();
        MenuItem search = main.toolbar.getMenu().findItem(R.id.global_search);
        search.expandActionView();
        search.getActionView().findViewById(R.id.et_global_search).clearFocus();
        // Precondition: nothing holds focus, the case this test is about.
        assertTrue(main.getCurrentFocus() == null);
        search.collapseActionView();
        assertFalse(search.isActionViewExpanded());
        assertEquals(all, shownNames(tv).size());
    }
}
