// Stand-in for the support SwipeRefreshLayout (not in support-v4 r7): a frame whose listener is
// told when its content, scrolled to the top, is pulled down. No spinner is drawn.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && event.getY() - downY > 64 * getResources().getDisplayMetrics().density
                && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1)) {
            // Fires during the move; the support class calls onRefresh only after the finger
            // lifts.
            refreshing = true;
            listener.onRefresh();
        }
        return false;
    }
}
