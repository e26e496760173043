/*
 * Shows one of two evaluation lists, chosen by the "type" argument: "0" selects stage evaluations,
 * and any other value, including a missing argument, selects result evaluations. mType is read
 * from the arguments on first creation and from saved state afterwards, and it steers the request
 * URL, the parsing in setAdapter and the click handling. Stage rows open TaskDetailActivity on a
 * web address that carries the login token, and result rows open TeacherFilterActivity with the
 * row's entity.
 */
package com.symedor.survey.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.TaskDetailActivity;
import com.symedor.survey.activity.TeacherFilterActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.adapter.EvaluationAdapter;
import com.symedor.survey.adapter.StageEvaluationAdapter;
import com.symedor.survey.entity.ResultEvaluateList;
import com.symedor.survey.entity.StageEvaluateList;
import com.symedor.survey.task.GetEvaluationListTask;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;

public class EvaluationChildFragment extends CommonListFragment {
	private static final String TYPE = "type";
	private ArrayList<ResultEvaluateList.Evaluate> mResultDataList = null;
	private ArrayList<StageEvaluateList.StageEvaluate> mStageEvaluateList;
	private StageEvaluationAdapter mStageEvaluationAdapter = null;
	private EvaluationAdapter mResultAdapter = null;
	private String mType = null;
	protected CommonListFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			// A missing "type" argument becomes "", which selects the result-evaluation mode.
			mType = bundle != null && bundle.containsKey(TYPE) ? bundle
					.getString(TYPE) : "";
		} else {
			mType = savedInstanceState.getString(getInstanceStateKey(TYPE));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(getInstanceStateKey(TYPE), mType);
	}

	@Override
	public void setAdapter(String content) {
		// Each mode keeps its own list and adapter. The adapter is created on the first call and
		// updated afterwards, and a null or empty parse shows the empty view.
		if (mType.equals("0")) {
			StageEvaluateList evaluateList = GsonUtils
					.getEntity(content, StageEvaluateList.class);
			mStageEvaluateList = evaluateList != null ? evaluateList.data
					: null;
			if (ListUtils.isEmpty(mStageEvaluateList)) {
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
			if (mStageEvaluationAdapter == null) {
				mStageEvaluationAdapter = new StageEvaluationAdapter(
						getActivity(), mStageEvaluateList);
				mListView.setAdapter(mStageEvaluationAdapter);
			} else {
				mStageEvaluationAdapter.updateData(mStageEvaluateList);
			}
		} else {
			ResultEvaluateList evaluateList = GsonUtils
					.getEntity(content, ResultEvaluateList.class);
			mResultDataList = evaluateList != null ? evaluateList.data : null;
			if (ListUtils.isEmpty(mResultDataList)) {
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
			if (mResultAdapter == null) {
				mResultAdapter = new EvaluationAdapter(getActivity(),
						mResultDataList);
				mListView.setAdapter(mResultAdapter);
			} else {
				mResultAdapter.updateData(mResultDataList);
			}
		}

	}

	@Override
	public String getRequestUrl() {
		// The request parameters come from the static TeacherMainActivity.term_sel, so both modes
		// use whatever term that activity currently holds.
		String[] params = TeacherMainActivity.term_sel;
		return UrlUtils.getUrlWithParams(
				mType.equals("0") ? Constants.Url.GET_EVALUATION_STAGE
						: Constants.Url.GET_EVALUATION_RESULT, params);
	}

	@Override
	public void executeNewTask() {
		new GetEvaluationListTask(getActivity(), this).executeOnExecutor(
				MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mType.equals("0")) {
			// The position indexes the list last set by setAdapter, which is the same list backing
			// the current adapter.
			StageEvaluateList.StageEvaluate evaluate = mStageEvaluateList != null ? mStageEvaluateList
					.get(position) : null;
			if (evaluate != null) {
				// The base URL, the item's relative url and "&token=" plus the current login token
				// are joined, so the token travels as an extra query parameter.
				String url = SurveyApplication.getBaseUrl() + evaluate.url
						+ "&token="
						+ SurveyApplication.getLoginData().token;
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", evaluate.name);
				intent.setClass(getActivity(), TaskDetailActivity.class);
				// Started for a result with Constants.RequestCode.DETAIL; nothing in this class
				// handles the returned result.
				startActivityForResult(intent, Constants.RequestCode.DETAIL);
			}
		} else {
			ResultEvaluateList.Evaluate evaluate = null;
			if (mResultDataList != null) {
				evaluate = mResultDataList.get(position);
			}
			if(evaluate!=null){
			Intent intent = new Intent();
			intent.putExtra("entity", evaluate);
			intent.setClass(getActivity(), TeacherFilterActivity.class);
			startActivity(intent);}
		}
	}

}
