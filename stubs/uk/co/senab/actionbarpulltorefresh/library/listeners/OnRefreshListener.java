// Stand-in for ActionBar-PullToRefresh 0.9's OnRefreshListener (only 0.5, with another API, is
// served); not the real library.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
