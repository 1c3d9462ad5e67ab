/*
 * Tests the language dialog, opened from the drawer button of MainActivity and on the start of
 * LoginActivity. A choice is made with a radio button and the dialog's positive button is pressed
 * through SettingsTest.press. The stored "locale" preference is then read through
 * SettingsTest.prefs, and the texts of the screen that follows are checked. One test covers OK
 * pressed with nothing ticked; another checks that a stored choice outlives a device in another
 * language.
 */
package tv.calsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.calsabex.SettingsTest.press;
import static tv.calsabex.SettingsTest.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.login.LoginActivity;

/** The language chosen in the drawer or on the sign-in screen. */
public class LanguageTest extends AppTest {

    @Test
    public void drawerLanguageChangesTheTexts() throws Exception {
        MainActivity main = StandIn.signedIn("1002", "2222").get();
        main.findViewById(R.id.btn_nav_lang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lang_radio_btn_pl).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Ticking Polish and pressing OK stores "pl" under "locale".
        assertEquals("pl", prefs().getString("locale", null));
        // The main screen starts again, in Polish.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The application's next started intent targets MainActivity; built again with setup(),
        // its drawer button reads in Polish.
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("Język", ((TextView) restarted.findViewById(R.id.btn_nav_lang)).getText().toString());
    }

    @Test
    public void okWithNoLanguageTickedIsRefusedWithAToast() throws Exception {
        // a device in neither language: nothing is ticked
        RuntimeEnvironment.setQualifiers("de");
        // On a "de" device the sign-in screen's dialog opens with nothing ticked; the drawer's
        // dialog is then checked the same way.
        refusedWithNothingTicked(Robolectric.buildActivity(LoginActivity.class).setup().get());

        MainActivity main = StandIn.signedIn("1002", "2222").get();
        main.findViewById(R.id.btn_nav_lang).performClick();
        refusedWithNothingTicked(main);
    }

    private static void refusedWithNothingTicked(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // -1 from getCheckedRadioButtonId means no radio button is ticked.
        assertEquals(-1, ((RadioGroup) dialog.findViewById(R.id.lang_radio_group)).getCheckedRadioButtonId());
        // Toasts are reset so the next assertion sees only a toast from this press.
        ShadowToast.reset();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The refused OK leaves the screen open and stores no locale.
        assertFalse(screen.isFinishing());
        assertNull(prefs().getString("locale", null));
    }

    @Test
    public void signInLanguageIsAskedOnceAndKeptForTheNextStart() throws Exception {
        // The device is Polish but English is chosen, so the later check shows that the stored
        // choice overrides the device language.
        RuntimeEnvironment.setQualifiers("pl");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No stored language: the sign-in screen asks for one.
        ShadowDialog.getLatestDialog().findViewById(R.id.lang_radio_btn_en).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("en", prefs().getString("locale", null));
        assertEquals("Sign in", ((TextView) first.findViewById(R.id.btnSignIn_text)).getText().toString());

        // The next start on a Polish device keeps English and asks no more.
        RuntimeEnvironment.setQualifiers("pl");
        // The dialog count is taken before the second start; an equal count after it means no
        // dialog was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("Sign in", ((TextView) next.findViewById(R.id.btnSignIn_text)).getText().toString());
    }
}
