// Stand-in for the two-way pull-to-refresh layout of com.omadahealth.github.swipyrefreshlayout,
// written from its callers: androidx's SwipeRefreshLayout reports a pull down at the top, and an
// upward drag that starts with the content at its end and is released 64dp higher is reported as a
// pull from the bottom.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final float bottomPullDistance;
    private OnRefreshListener listener;
    private float downY;
    private boolean bottomPullArmed;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomPullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(() -> {
            if (this.listener != null) {
                this.listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The content is the last child: SwipeRefreshLayout adds its spinner view first.
        View content = getChildAt(getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                bottomPullArmed = isEnabled() && !isRefreshing() && content != null && !content.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                if (bottomPullArmed && downY - ev.getY() >= bottomPullDistance && listener != null) {
                    bottomPullArmed = false;
                    listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                bottomPullArmed = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
