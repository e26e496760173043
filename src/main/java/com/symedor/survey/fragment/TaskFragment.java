package com.symedor.survey.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.symedor.survey.R;
import com.symedor.survey.adapter.TaskViewPagerAdapter;

import java.util.List;

/**
 * The two task tabs (to do, done) of argument "surveyType". TaskChildFragment refreshes the
 * shared tab strip when its counts change.
 */
public class TaskFragment extends BaseFragment {
	public static PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private TaskViewPagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mAdapter = new TaskViewPagerAdapter(getChildFragmentManager(), args != null ? args.getString("surveyType") : null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpager_tabs, container, false);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		return view;
	}

	/**
	 * New pages for the survey type, which load their lists again.
	 */
	public void update(String surveyType) {
		mAdapter = new TaskViewPagerAdapter(getChildFragmentManager(), surveyType);
		mViewPager.setAdapter(mAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	/**
	 * TaskChildFragment starts the task page through this fragment, so the result is handed on
	 * to the pages.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> children = getChildFragmentManager().getFragments();
		if (children != null) {
			for (Fragment child : children) {
				if (child != null) {
					child.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
