/*
 * Hosts a CommonDataListFragment as the whole screen content. On first launch it reads the type,
 * counter, title and data list from the Intent. After a recreation it reads them back from the
 * saved state, and in both cases it forwards them to the fragment as arguments.
 * onSaveInstanceState writes the same values under class-prefixed keys, so the next onCreate can
 * restore them.
 */
package com.symedor.survey.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symedor.survey.entity.CommonDataList;
import com.symedor.survey.fragment.CommonDataListFragment;

import java.util.ArrayList;

public class CommonDataListActivity extends BaseActivity {
	private static final String DEFAULT_SEL_FIRST = "isDefaultSelectFirst";
	private static final String STATTYPE = "statType";
	private static final String MAXCOUNTER = "macCounter";
	private static final String TITLE = "title";
	private static final String LIST = "list";
	private boolean isDefaultSelectFirst = false;
	private int mStatType;
	private int mMaxCounter = 0;
	private String mTitle = null;
	private ArrayList<CommonDataList.CommonData> mCommonDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null bundle means a fresh launch, so values come from the Intent extras. The Intent
		// and the fragment arguments use the key "maxCounter", while saved state uses MAXCOUNTER.
		if (savedInstanceState == null) {
			isDefaultSelectFirst = getIntent().getBooleanExtra(DEFAULT_SEL_FIRST, false);
			mStatType = getIntent().getIntExtra(STATTYPE, 0);
			mMaxCounter = getIntent().getIntExtra("maxCounter", 0);
			mTitle = getIntent().getStringExtra(TITLE);
			// The extra must hold an ArrayList of CommonData, and the cast is unchecked. A missing
			// extra leaves the list null, and that null is passed on as is.
			mCommonDataList = (ArrayList<CommonDataList.CommonData>) getIntent().getSerializableExtra("dataList");
		} else {
			isDefaultSelectFirst = savedInstanceState.getBoolean(getInstanceStateKey(DEFAULT_SEL_FIRST));
			mStatType = savedInstanceState.getInt(getInstanceStateKey(STATTYPE));
			mMaxCounter = savedInstanceState.getInt(getInstanceStateKey(MAXCOUNTER));
			mTitle = savedInstanceState.getString(getInstanceStateKey(TITLE));
			mCommonDataList = (ArrayList<CommonDataList.CommonData>) savedInstanceState.getSerializable(getInstanceStateKey(LIST));
		}

		Bundle bundle = new Bundle();
		bundle.putInt(STATTYPE, mStatType);
		bundle.putInt("maxCounter", mMaxCounter);
		bundle.putString(TITLE, mTitle);
		bundle.putSerializable("dataList", mCommonDataList);

		Fragment newFragment = getFragment();
		newFragment.setArguments(bundle);
		if (newFragment != null) {
			// Replacing android.R.id.content makes the fragment the whole content. On recreation
			// this also replaces any fragment the fragment manager restored.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newFragment).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys go through getInstanceStateKey, so they match the lookups in onCreate exactly.
		outState.putBoolean(getInstanceStateKey(DEFAULT_SEL_FIRST), isDefaultSelectFirst);
		outState.putInt(getInstanceStateKey(STATTYPE), mStatType);
		outState.putInt(getInstanceStateKey(MAXCOUNTER), mMaxCounter);
		outState.putString(getInstanceStateKey(TITLE), mTitle);
		outState.putSerializable(getInstanceStateKey(LIST), mCommonDataList);
	}

	@Override
	protected Fragment getFragment() {
		return CommonDataListFragment.newInstance();
	}

}
