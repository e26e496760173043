/*
 * Shows the evaluation pages as tabs: one adapter feeds a ViewPager, and the tab strip follows
 * that pager.
 */
package com.symedor.survey.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.symedor.survey.R;
import com.symedor.survey.adapter.EvaluationViewPagerAdapter;

/**
 * The two evaluation tabs (stage, results) of the term in TeacherMainActivity.term_sel; a term
 * change builds a new EvaluationFragment.
 */
public class EvaluationFragment extends BaseFragment {
	private EvaluationViewPagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once in onCreate, so a view recreated later reuses it, and the pages stay children
		// of this fragment.
		mAdapter = new EvaluationViewPagerAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpager_tabs, container, false);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		// The adapter must be set before the tab strip is bound, because the strip builds its tabs
		// from it.
		viewPager.setAdapter(mAdapter);
		((PagerSlidingTabStrip) view.findViewById(R.id.tabs)).setViewPager(viewPager);
		return view;
	}
}
