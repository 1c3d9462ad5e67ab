/*
 * Walks from a signed-in main screen to the player, the programme guide and support by the same
 * taps a user makes, and checks that each screen shows what it was sent. Robolectric only records
 * the activities the app starts. So next() takes the intent the main screen issued and checks its
 * target class, and the test builds that activity from the intent.
 */
package tv.calsabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.channel.FragmentChannels;
import tv.calsabex.ui.epg.EpgActivity;
import tv.calsabex.ui.epg.FragmentEpg;
import tv.calsabex.ui.player.PlayerActivity;
import tv.calsabex.ui.support.SupportActivity;

/** The main screens start signed in, opened by the app's own taps with the extras it sends. */
public class ScreensStartTest extends AppTest {

    @Test
    public void playerGuideAndSupportOpenFromTheSignedInMainScreen() throws Exception {
        MainActivity main = StandIn.signedIn("1001", "1111").get();
        // Waits until the TV tab exists and its channel list has loaded at least one group.
        StandIn.await(() -> FragmentChannels.getInstance() != null
                && FragmentChannels.getInstance().channelsExListAdapter.getGroupCount() > 0);
        FragmentChannels tv = FragmentChannels.getInstance();
        Item first = (Item) tv.channelsExListAdapter.getChild(0, 0);

        // Expanding group 0 gives child (0,0) a flat list position, which performItemClick needs.
        tv.epgListView.expandGroup(0);
        tv.epgListView.performItemClick(null,
                tv.epgListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next(main, PlayerActivity.class)).setup().get();
        // The player's subtitle matching the first channel's name shows the intent carried that
        // channel.
        StandIn.await(() -> first.getName().equals(((TextView) player.findViewById(R.id.text_sub_title)).getText().toString()));

        // getChildView builds a fresh row for child (0,0); clicking its guide button starts the
        // guide screen.
        tv.channelsExListAdapter.getChildView(0, 0, false, null, null).findViewById(R.id.btnGetEpg).performClick();
        Robolectric.buildActivity(EpgActivity.class, next(main, EpgActivity.class)).setup();
        // The guide's list filling shows it started with a channel it could load.
        StandIn.await(() -> FragmentEpg.getInstance().listViewEpgArc.getAdapter() != null
                && FragmentEpg.getInstance().listViewEpgArc.getAdapter().getItemCount() > 0);

        main.findViewById(R.id.btn_nav_support).performClick();
        SupportActivity chat = Robolectric.buildActivity(SupportActivity.class, next(main, SupportActivity.class)).setup().get();
        assertEquals(main.getString(R.string.menu_support), chat.getSupportActionBar().getTitle());
    }

    /**
     * Takes the next activity the main screen started and fails unless its class is the expected
     * screen; the returned intent keeps the extras the app put in.
     */
    private static Intent next(MainActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
