/*
 * A horizontal RecyclerView that replaces each fling with a short smooth scroll, which centers the
 * last visible item when flung forward and the first visible item when flung back. It requires a
 * LinearLayoutManager and at least one visible child when a fling happens.
 */
package tv.calsabex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager lm = (LinearLayoutManager) this.getLayoutManager();
        int lastChildPos = lm.findLastVisibleItemPosition();
        View firstChild = lm.findViewByPosition(lm.findFirstVisibleItemPosition());
        View lastChild = lm.findViewByPosition(lastChildPos);

        // Left edge the last child would have if centered. For example, width 1000 and a child 400
        // wide give 300; a child whose left edge is at 700 is scrolled by 400.
        int lastChildLeftBound = (this.getWidth() - lastChild.getWidth()) / 2;
        int firstChildRightBound = (this.getWidth() - firstChild.getWidth()) / 2 + firstChild.getWidth();

        if (velocityX > 0) {
            smoothScrollBy((lastChild.getLeft() - lastChildLeftBound), 0);
        } else {
            // Distance to move the first child right until it is centered. For example, width 1000
            // and a child 400 wide give a bound of 700; a right edge at 200 gives an offset of 500
            // and a scroll by -500.
            int scrollOffset = firstChildRightBound - firstChild.getRight();
            smoothScrollBy(-scrollOffset, 0);
        }
        return true;
    }
}
