/*
 * A LinearLayoutManager for SnappyRecyclerView: it tells which item a fling should snap to and
 * which item the list has settled on, the one whose center is nearest the center of the list.
 */
package tv.calsabex;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import tv.calsabex.interfaces.SnappyLayoutManagerInterface;

public class SnappyLinearLayoutManager extends LinearLayoutManager implements SnappyLayoutManagerInterface {

    public SnappyLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * A forward fling snaps to the last visible item and a backward one to the first, as
     * SnappyRecyclerView.fling scrolls.
     */
    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        int velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
        return velocity > 0 ? findLastVisibleItemPosition() : findFirstVisibleItemPosition();
    }

    /**
     * Adapter position of the child whose center is nearest the center of the list, or 0 when no
     * child is laid out.
     */
    @Override
    public int getFixScrollPos() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int center = horizontal ? getWidth() / 2 : getHeight() / 2;
        int position = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childCenter = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            int distance = Math.abs(childCenter - center);
            if (distance < nearest) {
                nearest = distance;
                position = getPosition(child);
            }
        }
        return position;
    }
}
