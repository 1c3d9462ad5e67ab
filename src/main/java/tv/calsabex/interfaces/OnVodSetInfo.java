/*
 * Callback receiving a list of VOD info entries of any element type.
 */
package tv.calsabex.interfaces;

import java.util.ArrayList;

public interface OnVodSetInfo {

    void setVodInfo(ArrayList<?> items);
}
