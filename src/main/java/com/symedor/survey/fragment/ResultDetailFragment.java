/*
 * Shows the details of one ResultList.Result passed in the "entity" argument, restoring it from
 * saved state when the fragment is recreated. onCreateView only binds views, and onActivityCreated
 * fills them in and chooses which time rows appear from the two questionnaire ids. Both the close
 * button and a tap on the surrounding space finish the hosting activity with a slide animation.
 */
package com.symedor.survey.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symedor.survey.R;
import com.symedor.survey.entity.ResultList;

public class ResultDetailFragment extends BaseFragment implements
		View.OnClickListener {
	public static final String ENTITY = "entity";
	private ViewGroup mStudentStartView;
	private ViewGroup mStudentEndView;
	private ViewGroup mTeacherStartView;
	private ViewGroup mTeacherEndView;
	private ImageButton mCloseBtn;
	private TextView mTaskName;
	private TextView mStudentStartText;
	private TextView mStudentEndText;
	private TextView mTeacherStartText;
	private TextView mTeacherEndText;
	private TextView mSemesterText;
	private View mSpaceView;
	private ResultList.Result mResult = null;

	/**
	 * Returns a fragment without arguments, so the caller must set an arguments bundle holding
	 * ENTITY before onCreate runs, because onCreate reads it.
	 */
	public static ResultDetailFragment newInstance() {
		ResultDetailFragment f = new ResultDetailFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			mResult = (ResultList.Result) getArguments().getSerializable(
					ENTITY);
		} else {
			mResult = (ResultList.Result) savedInstanceState
					.getSerializable(getInstanceStateKey(ENTITY));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(getInstanceStateKey(ENTITY), mResult);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_result_detail,
				container, false);
		mCloseBtn = (ImageButton) rootView.findViewById(R.id.close_btn);
		mCloseBtn.setOnClickListener(this);
		mSpaceView = rootView.findViewById(R.id.space_layout);
		mSpaceView.setOnClickListener(this);
		mStudentStartView = (ViewGroup) rootView
				.findViewById(R.id.studentstarttime_view);
		mStudentEndView = (ViewGroup) rootView
				.findViewById(R.id.studentendtime_view);
		mTeacherStartView = (ViewGroup) rootView
				.findViewById(R.id.teachstarttime_view);
		mTeacherEndView = (ViewGroup) rootView
				.findViewById(R.id.teachendtime_view);

		mTaskName = (TextView) rootView.findViewById(R.id.task_name);
		mStudentStartText = (TextView) rootView
				.findViewById(R.id.studentstarttime_text);
		mStudentEndText = (TextView) rootView
				.findViewById(R.id.studentendtime_text);
		mTeacherStartText = (TextView) rootView
				.findViewById(R.id.teachstarttime_text);
		mTeacherEndText = (TextView) rootView
				.findViewById(R.id.teachendtime_text);
		mSemesterText = (TextView) rootView.findViewById(R.id.semester_text);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTaskName.setText(mResult.name);
		mStudentStartText.setText(mResult.studentstartdate);
		mStudentEndText.setText(mResult.studentenddate);
		mTeacherStartText.setText(mResult.teacherstartdate);
		mTeacherEndText.setText(mResult.teacherenddate);
		mSemesterText.setText(mResult.term);
		// show only the time rows of the questionnaires that exist
		if (!TextUtils.isEmpty(mResult.teachersqid)
				&& !TextUtils.isEmpty(mResult.studentsqid)) {
			mStudentStartView.setVisibility(View.VISIBLE);
			mStudentEndView.setVisibility(View.VISIBLE);
			mTeacherStartView.setVisibility(View.VISIBLE);
			mTeacherEndView.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(mResult.teachersqid)) {
			mStudentStartView.setVisibility(View.GONE);
			mStudentEndView.setVisibility(View.GONE);
			mTeacherStartView.setVisibility(View.VISIBLE);
			mTeacherEndView.setVisibility(View.VISIBLE);
		} else {
			mStudentStartView.setVisibility(View.VISIBLE);
			mStudentEndView.setVisibility(View.VISIBLE);
			mTeacherStartView.setVisibility(View.GONE);
			mTeacherEndView.setVisibility(View.GONE);
		}
		// Created on the main thread, this Handler posts to the main looper, so the background
		// change runs on the UI thread 350 ms after the views are filled.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSpaceView.setBackgroundResource(R.drawable.transparent_bg);

			}
		}, 350);
	}

	public void finishFragment() {
		// The space view's background is cleared before the activity is finished.
		mSpaceView.setBackgroundResource(R.color.transparent);
		getActivity().finish();
		// Called right after finish(), so these slide animations apply to the closing transition.
		getActivity().overridePendingTransition(R.anim.slide_up_in,
				R.anim.slide_down_out);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseBtn) {
			finishFragment();
		} else if (v == mSpaceView) {
			finishFragment();
		}
	}

}
