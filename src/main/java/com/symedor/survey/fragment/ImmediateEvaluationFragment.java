/*
 * Lists immediate evaluations fetched from Constants.Url.GET_EVALUATION_IMMEDIATE with no URL
 * parameters and parsed into ImmediateEvaluationList. Row clicks do nothing here. The adapter
 * receives this fragment, and edited entries come back through onActivityResult under
 * SET_IM_PUBLISH_DATE, where they replace the matching list items before the adapter is refreshed.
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
import com.symedor.survey.adapter.ImmediateEvaluationErAdapter;
import com.symedor.survey.entity.ImmediateEvaluationList;
import com.symedor.survey.task.GetEvaluationListTask;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;

public class ImmediateEvaluationFragment extends CommonListFragment {
	private ArrayList<ImmediateEvaluationList.ImmediateEvaluation> mDataList = null;
	private ImmediateEvaluationErAdapter mAdapter = null;

	@Override
	public void setAdapter(String content) {
		ImmediateEvaluationList evaluateList = GsonUtils
				.getEntity(content, ImmediateEvaluationList.class);
		mDataList = evaluateList != null ? evaluateList.data : null;
		if (ListUtils.isEmpty(mDataList)) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		if (mAdapter == null) {
			// The fragment itself is passed to the adapter along with the mode value 2.
			mAdapter = new ImmediateEvaluationErAdapter(getActivity(), this,
					mDataList, 2);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.updateData(mDataList);
		}
	}

	@Override
	public String getRequestUrl() {
		return UrlUtils.getUrlWithParams(Constants.Url.GET_EVALUATION_IMMEDIATE,
				null);
	}
	
	@Override
	protected int getItemResourceId() {
		return R.layout.fragment_common_list;
	}

	@Override
	public void executeNewTask() {
		new GetEvaluationListTask(getActivity(), this).executeOnExecutor(
				MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.RequestCode.SET_IM_PUBLISH_DATE) {
				ImmediateEvaluationList.ImmediateEvaluation evaluate = null;
				if (data != null) {
					evaluate = (ImmediateEvaluationList.ImmediateEvaluation) data
							.getSerializableExtra("result");
				}
				// replace the matching entry with the updated evaluation
				if (evaluate != null) {
					// Every element that equals the returned one is replaced, with equality as
					// ImmediateEvaluation defines it; if none match, the list is left unchanged.
					for (int i = 0; i < mDataList.size(); i++) {
						if (mDataList.get(i).equals(evaluate)) {
							mDataList.set(i, evaluate);
						}
					}
				}
				// The adapter is refreshed on every OK result for this request code, even when no
				// entity came back.
				mAdapter.onRefresh();
			}
		}
	}
}
