/*
 * Loads a list of results from the server and shows it, or an empty view when nothing comes back.
 * A GetResultListTask fetches the URL from getRequestUrl, and its response text is passed to
 * setAdapter, which parses the JSON into mDataList. The adapter is built once and refreshed in
 * place after that. When a screen opened with SET_PUBLISH_DATE returns an edited entry, that entry
 * replaces its match in mDataList.
 */
package com.symedor.survey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.adapter.ResultAdapter;
import com.symedor.survey.entity.ResultList;
import com.symedor.survey.task.GetResultListTask;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;

public class ResultFragment extends CommonListFragment {
	private ArrayList<ResultList.Result> mDataList = null;

	private ResultAdapter mAdapter = null;

	@Override
	public void setAdapter(String content) {
		ResultList resultList = GsonUtils.getEntity(content, ResultList.class);
		// If the content cannot be parsed, resultList is null, so the list is null and is handled
		// like an empty one.
		mDataList = resultList != null ? resultList.data : null;

		if (ListUtils.isEmpty(mDataList)) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}

		// The adapter is created and bound only on the first response. Later responses just hand
		// the new list to the same adapter instance.
		if (mAdapter == null) {
			mAdapter = new ResultAdapter(getActivity(), this, mDataList, 2);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.updateData(mDataList);
		}
	}


	@Override
	public String getRequestUrl() {
		return UrlUtils.getUrlWithParams(Constants.Url.GET_RESULT_LIST, null);
	}

	@Override
	public int getItemResourceId() {
		return R.layout.fragment_common_list;
	}

	@Override
	public void executeNewTask() {
		new GetResultListTask(getActivity(), this)
				.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies to SET_PUBLISH_DATE are handled. Every entry that equals the
		// returned "result" extra is overwritten by it, and then the adapter is refreshed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.RequestCode.SET_PUBLISH_DATE) {
				ResultList.Result r = null;
				if (data != null) {
					r = (ResultList.Result) data.getSerializableExtra("result");
				}
				// Replace the edited entry with the returned one
				if (r != null) {
					for (int i = 0; i < mDataList.size(); i++) {
						if (mDataList.get(i).equals(r)) {
							mDataList.set(i, r);
						}
					}
				}

				mAdapter.updateData(mDataList);
			}
		}
	}
}
