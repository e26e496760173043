/*
 * Shows a chart screen whose filter panel sits in a right-hand sliding menu. The screen runs in
 * one of two modes, chosen by whether an Evaluate entity arrived in the intent or the saved state.
 * With an entity it uses the teacher filter, which is given that entity, and the entity's name as
 * title; without one it uses the admin filter and a generic title. The filter fragment reports the
 * user's choices through the CheckedListener callbacks. Each callback flips the sliding menu, logs
 * the choices and passes them on to the ChartFragment created in onCreate.
 */
package com.symedor.survey.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.symedor.common.util.Logger;
import com.symedor.survey.R;
import com.symedor.survey.entity.CommonDataList.CommonData;
import com.symedor.survey.entity.ResultEvaluateList;
import com.symedor.survey.fragment.AdminFilterFragment;
import com.symedor.survey.fragment.BaseFragment;
import com.symedor.survey.fragment.ChartFragment;
import com.symedor.survey.fragment.CheckedListener;
import com.symedor.survey.fragment.TeacherFilterFragment;

import java.util.ArrayList;

public class TeacherFilterActivity extends BaseSlideMenuActivity implements CheckedListener {
	private static final String ENTITY = "entity";
	private ChartFragment mChartFragment = null;
	private ResultEvaluateList.Evaluate mEvaluate = null;

	public TeacherFilterActivity() {
		super(R.string.app_name);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// A fresh start reads the entity from the launching intent, while a recreation reads
			// it from the key written in onSaveInstanceState. This keeps the mode and title the
			// same after recreation; with no extra, mEvaluate stays null and admin mode is used.
			mEvaluate = (ResultEvaluateList.Evaluate) getIntent().getSerializableExtra(ENTITY);
		} else {
			mEvaluate = (ResultEvaluateList.Evaluate) savedInstanceState.getSerializable(getInstanceStateKey(ENTITY));
		}
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mEvaluate != null ? mEvaluate.name : getString(R.string.menu_result));

		// The menu slides in from the right and can be dragged open from anywhere on the content.
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置一个右侧的布局
		setContentView(R.layout.content_frame);
		// Every onCreate, including one after recreation, builds a new ChartFragment and replaces
		// whatever is in content_frame. This keeps mChartFragment pointing at the fragment on
		// screen, which both callbacks draw into.
		mChartFragment = new ChartFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mChartFragment).commit();
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width_empty);
		showSlidingMenu();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same instance-state key that onCreate reads back.
		outState.putSerializable(getInstanceStateKey(ENTITY), mEvaluate);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.teacher_filter, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action_first menu item opens or closes the filter panel.
			case R.id.action_first:
				toggle();
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// 提供menu界面Fragment
	protected Fragment getMenuFragment() {
		// The teacher filter receives the current entity under the same ENTITY key; the admin
		// filter is given no entity.
		BaseFragment mFragment = null;
		if(mEvaluate!=null){
			mFragment = new TeacherFilterFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(ENTITY, mEvaluate);
			mFragment.setArguments(bundle);
		} else {
			mFragment = new AdminFilterFragment();
			Bundle bundle = new Bundle();
			mFragment.setArguments(bundle);
			mFragment = new AdminFilterFragment();
		}
		return mFragment;
	}

	@Override
	public void onAdminChecked(boolean isLongitudinal, ArrayList<CommonData> semesterList, ArrayList<CommonData> statObjList,
			ArrayList<CommonData> departmentList, ArrayList<CommonData> majorList, ArrayList<CommonData> gradeList) {
		// toggle() flips the sliding menu, so the filter panel that raised this callback is hidden
		// before the chart is rebuilt.
		toggle();
		StringBuffer sb = new StringBuffer();
		// Only the list sizes are logged, and every list is dereferenced here, so a null list
		// throws before the chart is made.
		sb.append("isLongitudinal:" + isLongitudinal).append(",semesterList:" + semesterList.size())
				.append(",statObjList:" + statObjList.size()).append(",departmentList:" + departmentList.size())
				.append(",majorList:" + majorList.size()).append(",gradeList:" + gradeList.size());
		Logger.getLogger().d("onAdminChecked:" + sb.toString());

		mChartFragment.makeAdminChart(isLongitudinal, semesterList, statObjList, departmentList, majorList, gradeList);
	}

	/**
	 * @param isLongitudinal 	是否纵向
	 * @param statObj 		统计对象
	 * @param scopeObj 		统计范围（本人，本班，本院，全校）
	 * @param sqid			问卷ID
	 * @param evaluate 			评估表信息
	 */
	@Override
	public void onTeacherChecked(boolean isLongitudinal, CommonData statObj, CommonData scopeObj, String sqid,
			ResultEvaluateList.Evaluate evaluate) {
		toggle();
		StringBuffer sb = new StringBuffer();
		// statObj, scopeObj and evaluate are dereferenced for logging, so all three must be
		// non-null.
		sb.append("isLongitudinal:" + isLongitudinal).append(",statObj:" + statObj.name).append(",scopeObj:" + scopeObj.name).append(",sqid:")
				.append(sqid).append(",classcode:" + evaluate.classcode).append(",classname:" + evaluate.classname);
		Logger.getLogger().d("onTeacherChecked:" + sb.toString());
		
		// Only the scope's code is passed on, not the whole scope object.
		mChartFragment.makeTeacherChart(isLongitudinal, statObj, scopeObj.code, sqid, evaluate);
	}
}
