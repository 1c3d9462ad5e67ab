package tv.calsabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tv.calsabex.ui.login.LoginActivity;

/**
 * The start command of the README (not a test: its name matches no test pattern, so only
 * -Dtest=StartApp runs it). Starts the stand-in server, launches the launcher activity of the
 * manifest as a device would, opens each activity the app starts, then saves the screen to
 * target/screen.png and prints its texts. With -Dstart.login and -Dstart.password it types them
 * into the sign-in screen and presses the sign-in button first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = run(null, launch);
        String login = System.getProperty("start.login");
        if (login != null && shown instanceof LoginActivity) {
            ((EditText) shown.findViewById(R.id.tfLogin)).setText(login);
            ((EditText) shown.findViewById(R.id.tfPassword)).setText(System.getProperty("start.password", ""));
            shown.findViewById(R.id.btnSignIn_container).performClick();
            shown = run(shown, null);
        }
        if (shown.findViewById(R.id.drawer_layout) instanceof DrawerLayout) {
            ((DrawerLayout) shown.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            shown = run(shown, null);
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        System.out.println("Screen: " + shown.getClass().getName());
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("Dialog over it:");
            print(window);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Lets the app run for three seconds (main looper and clock), opening each activity it
     * starts meanwhile, beginning with the given intent; returns the activity on top.
     */
    private static Activity run(Activity shown, Intent next) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                end = System.currentTimeMillis() + 3000;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return shown;
    }

    /** Prints the text (or the hint of an empty field) of each shown text view. */
    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
