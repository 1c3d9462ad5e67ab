package tv.calsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.calsabex.SettingsTest.idle;
import static tv.calsabex.SettingsTest.press;
import static tv.calsabex.SettingsTest.server;
import static tv.calsabex.SettingsTest.sid;
import static tv.calsabex.SettingsTest.started;
import static tv.calsabex.SettingsTest.tap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceCategory;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.channel.ChannelsTest;
import tv.calsabex.ui.channel.FragmentChannels;

/** The drawer's parental manager and the change of the parental code. */
public class ParentalTest extends AppTest {

    @Test
    public void parentManagerHidesAndShowsChannelsAndFiltersVod() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        PreferencesFragment parent = openParentManager(main, "1234");
        // show=all with the code lists hidden channels as well; hidden() relies on this to find a
        // channel after it was hidden. The screen's rows are compared against this list.
        JSONArray groups = server("channel_list?show=all&protect_code=1234&MWARE_SSID=" + sid()).getJSONArray("groups");
        PreferenceCategory rows = (PreferenceCategory) parent.findPreference("pref_channel_show");
        assertEquals(groups.length(), rows.getPreferenceCount());
        // Row titles are the group names in upper case, so the server's name is upper-cased before
        // comparing.
        assertEquals(groups.getJSONObject(1).getString("name").toUpperCase(), rows.getPreference(1).getTitle().toString());
        // The first channel of group 1 is taken as the one behind the first switch that openGroup
        // returns. Its id and name track the effect of toggling that switch.
        String cid = groups.getJSONObject(1).getJSONArray("channels").getJSONObject(0).getString("id");
        String name = groups.getJSONObject(1).getJSONArray("channels").getJSONObject(0).getString("name");

        // Each switch starts from the server's state: on shows its channel, turned off hides it.
        Switch first = openGroup(parent, rows, 1);
        assertTrue(first.isChecked());
        // The click turns the switch off; OK commits it.
        first.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The change reaches the server in the background, so the hidden flag is polled rather
        // than read once.
        StandIn.await(() -> hidden(cid));
        awaitTvTab(name, false);
        // the same screen and the next visit show the change
        assertFalse(openGroup(parent, rows, 1).isChecked());
        // Cancel closes the dialog without committing, so this check leaves the state as it was.
        press(DialogInterface.BUTTON_NEGATIVE);
        // A fresh parent screen, opened with the code again, has to read the hidden state back
        // from the server.
        parent = openParentManager(main, "1234");
        rows = (PreferenceCategory) parent.findPreference("pref_channel_show");
        first = openGroup(parent, rows, 1);
        assertFalse(first.isChecked());
        first.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Turning the switch on again also returns the account to the state the other tests
        // expect.
        StandIn.await(() -> !hidden(cid));
        awaitTvTab(name, true);
        assertTrue(openGroup(parent, rows, 1).isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);

        // The VOD content filter "blood": the third entry (hide) is sent as 2.
        tap(parent, "blood");
        // The blood row opens a platform AlertDialog with a list; the item click at child and
        // position 2 picks the third entry.
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(list.getListView().getChildAt(2), 2, 2);
        // Runs the click's handler, which sends the choice.
        idle();
        try {
            StandIn.await(() -> rates("1234").getInt("blood") == 2);
        } finally {
            // Puts blood back to 4 even when the await fails, so later runs start from the same
            // filter.
            server("vod_manage?cmd=set_user_rates&blood=4&protect_code=1234&MWARE_SSID=" + sid());
        }
    }

    @Test
    public void parentManagerRefusesAnEmptyOrWrongCode() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        main.findViewById(R.id.btn_nav_parent_manager).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        // OK with the code field still empty sets an error on the field instead of asking the
        // server.
        press(DialogInterface.BUTTON_POSITIVE);
        TextView code = ask.findViewById(R.id.tv_protect_code);
        assertEquals(Presenter.getString(main, "text_enter_current_parental_code"), code.getError().toString());

        // A non-empty wrong code passes the local check and is sent to the server.
        code.setText("0000");
        press(DialogInterface.BUTTON_POSITIVE);
        StandIn.await(() -> "Wrong parental code".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the parent screen did not open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changedParentCodeIsHeldByTheServer() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        // Changes the code from 1234 to 5678, with a matching confirmation.
        Dialog change = changeCode(main, "1234", "5678", "5678");
        try {
            StandIn.await(() -> Presenter.getString(main, "text_operation_completed_successfully")
                    .equals(ShadowToast.getTextOfLatestToast()));
            // The dialog has closed after the success toast.
            assertFalse(change.isShowing());
            // Reading the five rates with 5678 as protect_code shows that the server now holds the
            // new code.
            assertEquals(5, rates("5678").length());
        } finally {
            // Switches the code back from 5678 to 1234 for the other tests, which sign in to the
            // parent screen with 1234.
            server("settings_set?var=pcode&old_code=5678&new_code=1234&confirm_code=1234&MWARE_SSID=" + sid());
        }
    }

    @Test
    public void changeParentCodeRefusesDifferentOrTooLongCodes() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        // A confirmation that differs from the new code is refused locally, with the error set on
        // the new-code field.
        Dialog change = changeCode(main, "1234", "5678", "5679");
        assertEquals(Presenter.getString(main, "text_new_parental_codes_are_not_equal"),
                ((TextView) change.findViewById(R.id.tv_new_code)).getError().toString());

        // An eleven-digit code is over the length limit and gets the max_parental_code error on
        // the same field.
        change = changeCode(main, "1234", "12345678901", "12345678901");
        assertEquals(Presenter.getString(main, "max_parental_code"),
                ((TextView) change.findViewById(R.id.tv_new_code)).getError().toString());

        // A wrong current code reaches the server, which refuses it.
        changeCode(main, "0000", "5678", "5678");
        // The refusal arrives as a toast once the server's reply is handled.
        StandIn.await(() -> "Wrong parental code".equals(ShadowToast.getTextOfLatestToast()));
        // The rates still read with 1234, so the code was not changed.
        assertEquals(5, rates("1234").length());
    }

    /** The drawer's parental manager button, the code, then the parent screen it starts. */
    static PreferencesFragment openParentManager(MainActivity main, String code) throws Exception {
        main.findViewById(R.id.btn_nav_parent_manager).performClick();
        idle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_protect_code)).setText(code);
        press(DialogInterface.BUTTON_POSITIVE);
        // started() waits for the intent the OK press caused and builds PreferencesActivity from
        // it; the screen is the fragment in fragment_container.
        return (PreferencesFragment) started(PreferencesActivity.class).getFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** Taps a channel group's row; returns the first switch of its dialog. */
    private static Switch openGroup(PreferencesFragment parent, PreferenceCategory rows, int group) {
        // Calls the fragment's click handler directly, as the list would for a tap on the row.
        parent.onPreferenceClick(rows.getPreference(group));
        idle();
        // The group's dialog holds one switch per channel in switchlist_layout; child 0 is the
        // first.
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.switchlist_layout);
        return (Switch) list.getChildAt(0);
    }

    /** Expands a TV tab group, which reloads the channel list, and waits until it lists the channel or not. */
    private static void awaitTvTab(String name, boolean listed) throws Exception {
        // The TV tab's fragment is reached through its static instance.
        FragmentChannels tv = FragmentChannels.getInstance();
        tv.epgListView.expandGroup(0);
        // Comparing contains() with listed lets the same loop wait either for the channel to
        // appear or to vanish.
        StandIn.await(() -> ChannelsTest.shownNames(tv).contains(name) == listed);
    }

    /**
     * Opens the change-code dialog from the drawer, fills the current, new and confirm fields and
     * presses OK. It returns the dialog so that callers can read field errors or whether it
     * closed.
     */
    private static Dialog changeCode(MainActivity main, String current, String next, String confirm) {
        main.findViewById(R.id.btn_nav_parental_code).performClick();
        idle();
        Dialog change = ShadowDialog.getLatestDialog();
        ((TextView) change.findViewById(R.id.tv_current_code)).setText(current);
        ((TextView) change.findViewById(R.id.tv_new_code)).setText(next);
        ((TextView) change.findViewById(R.id.tv_confirm_code)).setText(confirm);
        // press() idles the main looper, so any local validation error is already set when the
        // dialog is returned.
        press(DialogInterface.BUTTON_POSITIVE);
        return change;
    }

    /**
     * Finds a channel by id across every group of a freshly fetched full list and reports whether
     * its hidden flag is 1. Because each call queries the server again, StandIn.await can poll it.
     */
    private static boolean hidden(String cid) throws Exception {
        JSONArray groups = server("channel_list?show=all&protect_code=1234&MWARE_SSID=" + sid()).getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray channels = groups.getJSONObject(g).getJSONArray("channels");
            for (int c = 0; c < channels.length(); c++)
                if (channels.getJSONObject(c).getString("id").equals(cid))
                    return channels.getJSONObject(c).getInt("hidden") == 1;
        }
        // A channel missing from every group fails the test rather than counting as shown or
        // hidden.
        throw new AssertionError("no channel " + cid);
    }

    /** The VOD filters the server holds, read with the given code. */
    private static JSONObject rates(String code) throws Exception {
        // The code goes in as protect_code, which lets the change-code tests read the rates with
        // the new code or with the old one.
        return server("vod_manage?cmd=get_user_rates&protect_code=" + code + "&MWARE_SSID=" + sid())
                .getJSONObject("rates");
    }

    @Test
    public void aSwitchTurnedOffAndOnAgainStaysOn() throws Exception {
        PreferencesFragment parent = openParentManager(StandIn.signedIn("1002", "2222").get(), "1234");
        PreferenceCategory rows = (PreferenceCategory) parent.findPreference("pref_channel_show");
        Switch first = openGroup(parent, rows, 1);
        // A second click undoes the first before OK, so the committed state is still on.
        first.performClick();
        first.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Reopening the group reads the committed state, which has to be on.
        assertTrue(openGroup(parent, rows, 1).isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void switchesOfACancelledDialogAreNotCommittedByALaterOk() throws Exception {
        PreferencesFragment parent = openParentManager(StandIn.signedIn("1002", "2222").get(), "1234");
        PreferenceCategory rows = (PreferenceCategory) parent.findPreference("pref_channel_show");
        // Turns the first switch off, then cancels.
        openGroup(parent, rows, 1).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        // The cancelled change is not shown when the group is reopened.
        assertTrue(openGroup(parent, rows, 1).isChecked());
        // OK on this fresh, untouched dialog must not commit the earlier cancelled toggle.
        press(DialogInterface.BUTTON_POSITIVE);
        // The switch still reads on after that commit.
        assertTrue(openGroup(parent, rows, 1).isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);
    }
}
