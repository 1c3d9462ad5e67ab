package tv.calsabex.ui;

import android.graphics.Point;
import android.view.WindowManager;

/**
 * Reads the size of the default display of a window manager.
 */
public class DisplaySizes {

    private final WindowManager windowManager;

    public DisplaySizes(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Current display width in pixels; it follows the orientation, so it is read on each call.
     */
    public int getWidth() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }
}
