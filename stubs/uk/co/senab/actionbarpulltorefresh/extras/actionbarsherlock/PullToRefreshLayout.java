// Stand-in for ActionBar-PullToRefresh 0.9's PullToRefreshLayout (only 0.5, with another API, is
// served); not the real library. Pulling down by more than 48dp while no child can scroll up starts
// a refresh; a ProgressBar at the top shows the refreshing state.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private final ProgressBar mProgressBar;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, which shows a header over the action bar, this stub shows only a
        // ProgressBar.
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // added last, so it is drawn over the list
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkPull(ev);
        return true;
    }

    private boolean checkPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mListener != null && !mRefreshing
                && ev.getY() - mDownY > 48 * getResources().getDisplayMetrics().density
                && !canScrollUp(this)) {
            setRefreshing(true);
            mListener.onRefreshStarted(this);
            return true;
        }
        return false;
    }

    /**
     * Any descendant able to scroll up blocks the pull, unlike the library, which asks only about
     * the pullable view under the touch.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
