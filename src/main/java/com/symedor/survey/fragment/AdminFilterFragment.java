/*
 * Lets an admin build a statistics filter and hands it to the host activity. Each row (semester,
 * stat object, department, major, grade) opens CommonDataListActivity with the current picks and a
 * cap. onActivityResult then stores the returned list in the matching field and shows the names.
 * The compare tab decides whether the semester row shows, and on tab 1 it makes department, major
 * and grade exclusive through setViewClickable. On start the stat object defaults to the first
 * asset entry and the semester to the current one from cache or network; the right button checks
 * these picks and calls onAdminChecked.
 */
package com.symedor.survey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.common.util.ResourceUtils;
import com.symedor.common.util.StringUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.CommonDataListActivity;
import com.symedor.survey.entity.CommonDataList;
import com.symedor.survey.entity.CommonDataList.CommonData;
import com.symedor.survey.task.GetCommonDataTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;
import com.symedor.survey.weight.CompareTypeTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdminFilterFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Request codes tell onActivityResult which row's picker returned, so each must be distinct.
	 */
	private static final int REQUESTCODE_SEMESTER = 9009;
	private static final int REQUESTCODE_STAT_OBJ = 9010;
	private static final int REQUESTCODE_DEPARTMENT = 9011;
	private static final int REQUESTCODE_MAJOR = 9012;
	private static final int REQUESTCODE_GRADE = 9013;
	
	private CompareTypeTab mCompareTypeTab = null;
	private ImageButton mLeftBtn;
	private Button mRightBtn;
	private ViewGroup mSemesterView;
	private ViewGroup mStatObjView;
	private ViewGroup mDepartmentView;
	private ViewGroup mMajorView;
	private ViewGroup mGradeView;
	private View mSemesterSplitView;
	private TextView mSemesterText;
	private TextView mStatObjText;
	private TextView mDepartmentText;
	private TextView mDepartmentLabel;
	private TextView mMajorText;
	private TextView mMajorLabel;
	private TextView mGradeText;
	private TextView mGradeLabel;
	private Button mClearBtn;
	
	/**
	 * Set from the host activity in onAttach; it receives the finished filter from the right
	 * button.
	 */
	private CheckedListener mCheckedListener = null;
	
	/**
	 * Picks per row; null means nothing chosen yet, and a null mSemesterList is also what lets the
	 * cached semester load apply.
	 */
	private ArrayList<CommonData> mSemesterList;
	private ArrayList<CommonData> mStatObjList;
	private ArrayList<CommonData> mDepartmentList;
	private ArrayList<CommonData> mMajorList;
	private ArrayList<CommonData> mGradeList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without CheckedListener fails at attach with a message naming it, instead of
		// failing later when the right button is pressed.
		try {  
			mCheckedListener = (CheckedListener) activity;  
	    } catch (ClassCastException e) {  
	    	throw new ClassCastException(activity.toString() + " must implement CheckedListener");  
	    }  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_admin_filter, container, false);
		mCompareTypeTab = (CompareTypeTab) rootView.findViewById(R.id.compare_type);
		mSemesterView = (ViewGroup) rootView.findViewById(R.id.semester_view);
		mSemesterSplitView = rootView.findViewById(R.id.semester_split_view);
		mStatObjView = (ViewGroup) rootView.findViewById(R.id.stat_obj_view);
		mDepartmentView = (ViewGroup) rootView.findViewById(R.id.department_view);
		mMajorView = (ViewGroup) rootView.findViewById(R.id.major_view);
		mGradeView = (ViewGroup) rootView.findViewById(R.id.grade_view);
		mSemesterText = (TextView) rootView.findViewById(R.id.semester_text);
		mStatObjText = (TextView) rootView.findViewById(R.id.stat_obj_text);
		mDepartmentLabel = (TextView) rootView.findViewById(R.id.choose_department_label);
		mDepartmentText = (TextView) rootView.findViewById(R.id.department_text);
		mMajorLabel = (TextView) rootView.findViewById(R.id.choose_major_label);
		mMajorText = (TextView) rootView.findViewById(R.id.major_text);
		mGradeLabel = (TextView) rootView.findViewById(R.id.choose_grade_label);
		mGradeText = (TextView) rootView.findViewById(R.id.grade_text);
		
		mSemesterView.setOnClickListener(this);
		mStatObjView.setOnClickListener(this);
		mDepartmentView.setOnClickListener(this);
		mMajorView.setOnClickListener(this);
		mGradeView.setOnClickListener(this);
		
		// The semester row stays hidden until a tab other than index 0 is clicked, matching what
		// the tab listener does for index 0.
		mSemesterView.setVisibility(View.GONE);
		mSemesterSplitView.setVisibility(View.GONE);
		
		mLeftBtn = (ImageButton) rootView.findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mRightBtn = (Button) rootView.findViewById(R.id.right_btn);
		mRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab 1 requires a semester, and every tab requires a stat object. The first
				// boolean tells whether tab 0 is selected. Semesters are sent only on tab 1, with
				// other tabs getting an empty list, and null department, major or grade lists go
				// out as empty lists.
				int selectedIndex = mCompareTypeTab.getSelectedIndex();
				if (selectedIndex == 1 && ListUtils.isEmpty(mSemesterList)) {
					showShortToast(R.string.semester_null);
				} else if (ListUtils.isEmpty(mStatObjList)) {
					showShortToast(R.string.stat_obj_null);
				} else {
					mCheckedListener.onAdminChecked(selectedIndex == 0, 
							selectedIndex == 1 ? getNoNullList(mSemesterList) : new ArrayList<CommonData>(), 
									getNoNullList(mStatObjList), 
									getNoNullList(mDepartmentList), 
									getNoNullList(mMajorList), 
									getNoNullList(mGradeList));
				}
			}
		});

		mCompareTypeTab.setOnTabClickListener(new CompareTypeTab.OnTabClickListener() {
					
					@Override
					public void onClick(int index) {
						// Index 0 hides the semester row and any other index shows it. Switching
						// tabs clears department, major and grade, since the caps and the
						// exclusivity rule differ by tab.
						mSemesterView.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
						mSemesterSplitView.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
						clearConditions();
					}
				});
		
		mClearBtn = (Button) rootView.findViewById(R.id.clear_btn);
		mClearBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearConditions();
			}
		});
		
		return rootView;
	}
	
	/**
	 * Resets department, major and grade to nothing chosen and re-enables their rows and black
	 * labels, which setViewClickable may have disabled. Semester and stat object picks are kept.
	 */
	private void clearConditions() {
		mDepartmentList = null;
		mMajorList = null;
		mGradeList = null;
		
		mDepartmentText.setText("");
		mMajorText.setText("");
		mGradeText.setText("");
		
		mDepartmentView.setOnClickListener(this);
		mMajorView.setOnClickListener(this);
		mGradeView.setOnClickListener(this);
		
		mDepartmentLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
		mMajorLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
		mGradeLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The stat object defaults to the first entry of the bundled asset list, so the right
		// button's stat-object check passes without the user opening the picker.
		String allStr = ResourceUtils.getFileFromAssets(getActivity(), Constants.STAT_OBJ_ADMIN_ALL);
		CommonDataList commonDataList = GsonUtils.getEntity(allStr, CommonDataList.class);
		ArrayList<CommonData> all = commonDataList != null ? commonDataList.data : null;
		mStatObjList = new ArrayList<CommonData>();
		mStatObjList.add(all.get(0));
		setCommonDataView(mStatObjText, mStatObjList);
		// Cached semesters and the network request both feed setDefaultSemester. They run in
		// parallel on the pool; the cached result is applied only while no semester is set.
		new LoadCacheTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
		new GetCommonDataTask(getActivity(), new ResponseListener() {
			
			@Override
			public void onProgressUpdate(String progress) {
			}
			
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result) {
				// isAdded stops view updates when the request finishes after the fragment is
				// detached. The network result always applies, replacing a cached one.
				if (isAdded()) {
					setDefaultSemester(result);
				}
			}
			
			@Override
			public void onFail(Exception e) {
			}
			
		}).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
	}
		
	/**
	 * Reads, in the background, the stored content for the semester URL, keyed by
	 * UrlUtils.getUrlKey.
	 */
	private class LoadCacheTask extends MyAsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String urlKey = UrlUtils.getUrlKey(url);
			return SurveyApplication.getCacheDAO().getContent(urlKey);
		}
		
		@Override 
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Applied only while no semester is set, so a faster network result or a user pick is
			// not overwritten.
			if (isAdded() && mSemesterList == null) {
				setDefaultSemester(result);
			}
		}
	}
	
	/**
	 * An unparsable or empty result leaves mSemesterList unchanged; otherwise it becomes a
	 * one-item list holding the current semester.
	 */
	private void setDefaultSemester(String result) {
		CommonDataList commonDataList = GsonUtils.getEntity(result, CommonDataList.class);
		if (commonDataList != null && !ListUtils.isEmpty(commonDataList.data)) {
			mSemesterList = new ArrayList<CommonData>();
			mSemesterList.add(getCurrentSemester(commonDataList.data));
			setCommonDataView(mSemesterText, mSemesterList);
		}
	}
	
	/**
	 * Returns the first entry whose iscurrent is "1", or the first entry if none has it. For
	 * [A(0), B(1), C(1)] it returns B; for [A(0), B(0)] it returns A. The list must be non-empty,
	 * which setDefaultSemester checks before calling.
	 */
	private CommonData getCurrentSemester(ArrayList<CommonData> semesterList) {
		for (CommonData semester : semesterList) {
			if (semester.iscurrent.equals("1")) {
				return semester;
			}
		}
		return semesterList.get(0);
	}
	
	/**
	 * The cache lookup and the network request both use this URL, so both refer to the same
	 * semester data under one key.
	 */
	private String getRequestUrl() {
		String path = Constants.Url.GET_COMMON_DATA;
		return UrlUtils.getUrlWithParams(path, new String[] { String.valueOf(Constants.StatsType.COURSE_SEMESTER) });
	}
	
	/**
	 * Semester and stat object allow one pick. Department, major and grade take 9999 (no cap, with
	 * the "全部" row) on tab 1 and 5 on other tabs. The current selection is passed along as dataList.
	 */
	@Override
	public void onClick(View v) {
		// The tab is read at click time, so the cap follows whichever tab is selected when the
		// picker opens.
		int index = mCompareTypeTab.getSelectedIndex();
		Intent intent = new Intent(getActivity(), CommonDataListActivity.class);
		if (v == mSemesterView) {
			intent.putExtra("isDefaultSelectFirst", true);
			intent.putExtra("title", getString(R.string.choose_semester_label));
			intent.putExtra("statType", Constants.StatsType.COURSE_SEMESTER);
			intent.putExtra("maxCounter", 1);
			intent.putExtra("dataList", mSemesterList);
			startActivityForResult(intent, REQUESTCODE_SEMESTER);
		} else if (v == mStatObjView) {
			intent.putExtra("isDefaultSelectFirst", true);
			intent.putExtra("title", getString(R.string.choose_stat_obj_label));
			intent.putExtra("statType", Constants.StatsType.COURSE_STAT_OBJ);
			intent.putExtra("maxCounter", 1);
			intent.putExtra("dataList", mStatObjList);
			startActivityForResult(intent, REQUESTCODE_STAT_OBJ);
		} else if (v == mDepartmentView) {
			intent.putExtra("title", getString(R.string.choose_department_label));
			intent.putExtra("statType", Constants.StatsType.COURSE_DEPARTMENT);
			intent.putExtra("maxCounter", index == 1 ? 9999 : 5);
			intent.putExtra("dataList", mDepartmentList);
			startActivityForResult(intent, REQUESTCODE_DEPARTMENT);
		} else if (v == mMajorView) {
			intent.putExtra("title", getString(R.string.choose_major_label));
			intent.putExtra("statType", Constants.StatsType.COURSE_MAJOR);
			intent.putExtra("maxCounter", index == 1 ? 9999 : 5);
			intent.putExtra("dataList", mMajorList);
			startActivityForResult(intent, REQUESTCODE_MAJOR);
		} else if (v == mGradeView) {
			intent.putExtra("title", getString(R.string.choose_grade_label));
			intent.putExtra("statType", Constants.StatsType.COURSE_GRADE);
			intent.putExtra("maxCounter", index == 1 ? 9999 : 5);
			intent.putExtra("dataList", mGradeList);
			startActivityForResult(intent, REQUESTCODE_GRADE);
		}
	}
	
	/**
	 * Joins the names with commas and trims the trailing one: picks named X and Y give "X,Y," and
	 * then "X,Y".
	 */
	private void setCommonDataView(TextView textView, ArrayList<CommonData> chooseList) {
		StringBuffer buffer = new StringBuffer();
		for (CommonData data : chooseList) {
			buffer.append(data.name).append(",");
		}
		StringUtils.trimTail(buffer, ',');
		textView.setText(buffer.toString());
	}
	
	/**
	 * Keeps the callback free of nulls, so an unchosen row is sent as an empty list.
	 */
	private ArrayList<CommonData> getNoNullList(ArrayList<CommonData> list) {
		return list == null ? new ArrayList<CommonData>() : list;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current picks as they are. An OK result without a dataList
		// extra becomes an empty list, which clears that row.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<CommonData> selectedItemList;
			if (data != null && data.hasExtra("dataList")) {
				selectedItemList = (ArrayList<CommonData>) data.getSerializableExtra("dataList");
			} else {
				selectedItemList = new ArrayList<>();
			}
			
			// The "全部" entry with id "-2" is removed before storing, so it never reaches the
			// filter lists. contains and remove match it through CommonData's equals.
			CommonData all = new CommonData("-2", "全部");
			if (selectedItemList.contains(all)) {
				selectedItemList.remove(all);
			}
			
			if (requestCode == REQUESTCODE_SEMESTER) {
				mSemesterList = selectedItemList;
				setCommonDataView(mSemesterText, mSemesterList);
			} else if (requestCode == REQUESTCODE_STAT_OBJ) {
				mStatObjList = selectedItemList;
				setCommonDataView(mStatObjText, mStatObjList);
			} else if (requestCode == REQUESTCODE_DEPARTMENT) {
				mDepartmentList = selectedItemList;
				setCommonDataView(mDepartmentText, mDepartmentList);
				// After department, major or grade changes, setViewClickable receives 1, 2 or 3 so
				// it can lock or unlock the other two rows.
				setViewClickable(1);
			} else if (requestCode == REQUESTCODE_MAJOR) {
				mMajorList = selectedItemList;
				setCommonDataView(mMajorText, mMajorList);
				setViewClickable(2);
			} else if (requestCode == REQUESTCODE_GRADE) {
				mGradeList = selectedItemList;
				// Grades are kept in id order, whatever order they were picked in.
				Collections.sort(mGradeList, new GradeComparator());
				setCommonDataView(mGradeText, mGradeList);
				setViewClickable(3);
			}
		}
	}

	/**
	 * Acts only on tab 1, where department, major and grade are exclusive. A non-empty pick in the
	 * given row clears the other two rows and disables them with the unclicked label color, and an
	 * empty pick re-enables them in black. For example, picking departments on tab 1 empties major
	 * and grade and stops their clicks until departments are cleared or clearConditions runs.
	 */
	private void setViewClickable(int index) {
		int selectedIndex = mCompareTypeTab.getSelectedIndex();
		if (selectedIndex == 1) {
			switch (index) {
			case 1:
				if (!ListUtils.isEmpty(mDepartmentList)) {
					mMajorList = null;
					mMajorText.setText("");
					mMajorView.setOnClickListener(null);
					mMajorLabel.setTextColor(getActivity().getResources().getColor(R.color.filter_listview_item_unclicked));
					mGradeList = null;
					mGradeText.setText("");
					mGradeView.setOnClickListener(null);
					mGradeLabel.setTextColor(getActivity().getResources().getColor(R.color.filter_listview_item_unclicked));
				} else {
					mMajorView.setOnClickListener(this);
					mMajorLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
					mGradeView.setOnClickListener(this);
					mGradeLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
				}
				break;
			case 2:
				if (!ListUtils.isEmpty(mMajorList)) {
					mDepartmentList = null;
					mDepartmentText.setText("");
					mDepartmentView.setOnClickListener(null);
					mDepartmentLabel.setTextColor(getActivity().getResources().getColor(R.color.filter_listview_item_unclicked));
					mGradeList = null;
					mGradeText.setText("");
					mGradeView.setOnClickListener(null);
					mGradeLabel.setTextColor(getActivity().getResources().getColor(R.color.filter_listview_item_unclicked));
				} else {
					mDepartmentView.setOnClickListener(this);
					mDepartmentLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
					mGradeView.setOnClickListener(this);
					mGradeLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
				}
				break;
			case 3:
				if (!ListUtils.isEmpty(mGradeList)) {
					mDepartmentList = null;
					mDepartmentText.setText("");
					mDepartmentView.setOnClickListener(null);
					mDepartmentLabel.setTextColor(getActivity().getResources().getColor(R.color.filter_listview_item_unclicked));
					mMajorList = null;
					mMajorText.setText("");
					mMajorView.setOnClickListener(null);
					mMajorLabel.setTextColor(getActivity().getResources().getColor(R.color.filter_listview_item_unclicked));
				} else {
					mDepartmentView.setOnClickListener(this);
					mDepartmentLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
					mMajorView.setOnClickListener(this);
					mMajorLabel.setTextColor(getActivity().getResources().getColor(R.color.black));
				}
				break;
			}
		}
	}
	
	/**
	 * Compares grade ids as Strings with compareTo, so the order is the natural String order of
	 * the ids.
	 */
	private class GradeComparator implements Comparator<CommonDataList.CommonData> {

		@Override
		public int compare(CommonData lhs, CommonData rhs) {
			return lhs.id.compareTo(rhs.id);
		}
		
	}
}
