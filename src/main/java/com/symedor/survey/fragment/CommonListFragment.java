/*
 * Base for pull-to-refresh list screens whose content is a response string that subclasses turn
 * into list rows. onCreateView inflates the layout once and reuses the same root view when the
 * view is recreated. onActivityCreated first shows stored content through LoadCacheTask, then asks
 * the subclass to start a network request through executeNewTask. The ResponseListener callbacks
 * end the refresh spinner and pass the response to the subclass's setAdapter. Subclasses supply
 * the request URL, start the task, and parse content; mGetContent holds the last string handed to
 * setAdapter.
 */
package com.symedor.survey.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ResourceUtils;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.TokenUtils;
import com.symedor.survey.util.UrlUtils;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class CommonListFragment extends BaseFragment implements
		ResponseListener, OnRefreshListener, AdapterView.OnItemClickListener {
	protected View mRootView;
	protected ListView mListView = null;
	protected TextView mEmptyView;
	protected PullToRefreshLayout mPullToRefreshLayout;
	protected EditText mSearchText;
	/**
	 * When true, onActivityCreated skips both the spinner and the network fetch; each successful
	 * response resets it to false.
	 */
	protected boolean isRefreshed = false;
	protected String mGetContent = null;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		// The stored-content load and the network request are both started here, and each ends in
		// setAdapter, so subclasses must accept setAdapter being called more than once and in
		// either order.
		new LoadCacheTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
				getRequestUrl());
		if (!isRefreshed) {
			if (isPullToRefresh()) {
				mPullToRefreshLayout
						.setRefreshing(true);
			}
			executeNewTask();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is kept across view recreation so the list and its adapter survive; only
		// the first call inflates and looks up child views.
		if (mRootView == null) {
			mRootView = inflater.inflate(getItemResourceId(), container, false);
			mPullToRefreshLayout = (PullToRefreshLayout) mRootView
					.findViewById(R.id.ptr_layout);
			mListView = (ListView) mRootView.findViewById(R.id.list);
			mListView.setOnItemClickListener(this);
			mEmptyView = (TextView) mRootView.findViewById(R.id.empty);
			mSearchText = (EditText) mRootView
					.findViewById(R.id.list_search_text);
			createExtraView(mRootView);
		} else {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			// A view can have only one parent, so the retained root is detached from its old
			// container before it is returned again.
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		// The pull-to-refresh setup runs on every call, including reuse, because it is tied to the
		// current activity.
		if (isPullToRefresh()) {
			ActionBarPullToRefresh.from(getActivity())
					.allChildrenArePullable().listener(this)
					.setup(mPullToRefreshLayout);
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, for example on a pager tab, a fresh request is
		// started.
		if (isVisibleToUser) {
			executeNewTask();
		}
	}

	protected int getItemResourceId() {
		return R.layout.fragment_common_list;
	}

	protected void createExtraView(View view) {
	}

	@Override
	public void onRefreshStarted(View view) {
		executeNewTask();
	}

	public abstract void executeNewTask();

	public abstract void setAdapter(String value);

	public abstract String getRequestUrl();

	@Override
	public void onPreExecute() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPostExecute(String content) {
		// Results can arrive after the fragment is detached; without this guard getActivity() and
		// the views would be unusable.
		if (isAdded()) {
			if (isPullToRefresh()) {
				mPullToRefreshLayout.setRefreshComplete();
			}
			isRefreshed = false;
			mGetContent = content;
			setAdapter(content);
			// The raw response is also handed to TokenUtils.checkToken together with the activity.
			TokenUtils.checkToken(getActivity(), content);
		}

	}

	@Override
	public void onProgressUpdate(String value) {
	}

	@Override
	public void onFail(Exception e) {
		if (isAdded()) {
			if (isPullToRefresh()) {
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	}

	/**
	 * Loads previously stored content off the main thread, using the key UrlUtils.getUrlKey
	 * derives from the request URL, and shows it through setAdapter.
	 */
	private class LoadCacheTask extends MyAsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String urlKey = UrlUtils.getUrlKey(url);
			// "config/" urls are bundled assets, everything else comes from the cache
			if (url.startsWith("config/")) {
				return ResourceUtils.getFileFromAssets(getActivity(), url);
			} else {
				return SurveyApplication.getCacheDAO().getContent(urlKey);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isAdded()) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mGetContent = result;
				setAdapter(result);
			}
		}
	}
	
	/**
	 * Subclasses return false to turn off the pull-to-refresh setup and all spinner calls.
	 */
	protected boolean isPullToRefresh(){
		return true;
	}
}
