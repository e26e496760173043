// Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry), built on
// support-v4's DrawerLayout with only what the app calls: the menu opens on the side setMode
// chose, and TOUCHMODE_NONE keeps it from being dragged open. DrawerLayout drags from the edge
// only, so TOUCHMODE_FULLSCREEN acts as TOUCHMODE_MARGIN.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

public class SlidingMenu extends DrawerLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View mContent;
    private View mMenu;
    private boolean mSettling;
    // Steps the slide on each animation frame as well, so that it also ends where nothing is
    // drawn (DrawerLayout moves it from computeScroll, called when drawing).
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            computeScroll();
            if (mSettling) {
                postOnAnimation(this);
            }
        }
    };

    public SlidingMenu(Context context) {
        super(context);
        setDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                mSettling = newState == STATE_SETTLING;
                if (mSettling) {
                    postOnAnimation(mSettle);
                }
            }
        });
    }

    // Replaces the view under the menu.
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mMenu = menu;
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public void setMode(int mode) {
        ((LayoutParams) mMenu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        setDrawerLockMode(mode == TOUCHMODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    // DrawerLayout draws no shadow unless given a drawable, so there is no width to set.
    public void setShadowWidthRes(int resId) {
    }

    public void showMenu() {
        openDrawer(mMenu);
    }

    public void showContent() {
        closeDrawer(mMenu);
    }

    public boolean isMenuShowing() {
        return isDrawerOpen(mMenu);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}
