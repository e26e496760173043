/*
 * Shows a selectable list of filter values for one statistic type and returns the chosen items to
 * the calling activity. Settings arrive as fragment arguments, are saved in instance state and are
 * restored from it on re-creation. The base list class fetches data through executeNewTask, and
 * setAdapter builds or refreshes a CommonDataAdapter that is given the previously selected items,
 * the maximum count and the type. For two course types a search box filters the loaded items by
 * name. The confirm button reads the selection back from the adapter and finishes the activity
 * with it as the "dataList" extra.
 */
package com.symedor.survey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.adapter.CommonDataAdapter;
import com.symedor.survey.entity.CommonDataList;
import com.symedor.survey.entity.CommonDataList.CommonData;
import com.symedor.survey.task.GetCommonDataTask;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;

/**
 * <p/>
 * 注释：图表筛选的普通ListView界面
 */
public class CommonDataListFragment extends CommonListFragment {
    /**
     * Keys for saved instance state, always passed through getInstanceStateKey when used.
     */
    private static final String DEFAULT_SEL_FIRST = "isDefaultSelectFirst";
    private static final String STATTYPE = "statType";
    private static final String MAXCOUNTER = "macCounter";
    private static final String TITLE = "title";
    private static final String LIST = "list";
    private boolean isDefaultSelectFirst = false;
    /**
     * Passed to the adapter as the selection limit; read from the argument key "maxCounter", not
     * from the MAXCOUNTER constant.
     */
    private int mMaxCounter = 0;
    private int mStatType;
    private String mTitle = null;
    private ArrayList<CommonData> mDataList = null;
    /**
     * Items already chosen, passed in as the "dataList" argument and replaced by the adapter's
     * selection when the user confirms.
     */
    private ArrayList<CommonData> mSelectedList;
    private CommonDataAdapter mAdapter = null;

	private TextView mTitleView;
    private ImageButton mLeftBtn;
    private Button mRightBtn;

    public static CommonDataListFragment newInstance(){
        CommonDataListFragment fragment = new CommonDataListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh creation reads the arguments, which must be set, otherwise getArguments returns
        // null; re-creation restores the same five values from saved state.
        if(savedInstanceState == null){
            Bundle bundle = getArguments();
            isDefaultSelectFirst = bundle.getBoolean(DEFAULT_SEL_FIRST);
            mStatType = bundle.getInt(STATTYPE);
            mMaxCounter = bundle.getInt("maxCounter");
            mTitle = bundle.getString(TITLE);
            mSelectedList = (ArrayList<CommonDataList.CommonData>) bundle.getSerializable("dataList");//取出传入的已选列表
        }else{
            isDefaultSelectFirst = savedInstanceState.getBoolean(getInstanceStateKey(DEFAULT_SEL_FIRST));
            mStatType = savedInstanceState.getInt(getInstanceStateKey(STATTYPE));
            mMaxCounter = savedInstanceState.getInt(getInstanceStateKey(MAXCOUNTER));
            mTitle = savedInstanceState.getString(getInstanceStateKey(TITLE));
            mSelectedList = (ArrayList<CommonData>) savedInstanceState.getSerializable(getInstanceStateKey(LIST));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title view is created in createExtraView, so it is set here once the views exist.
        mTitleView.setText(mTitle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(getInstanceStateKey(DEFAULT_SEL_FIRST), isDefaultSelectFirst);
        outState.putInt(getInstanceStateKey(STATTYPE), mStatType);
        outState.putInt(getInstanceStateKey(MAXCOUNTER), mMaxCounter);
        outState.putString(getInstanceStateKey(TITLE), mTitle);
        // Saving the current selection keeps the user's choices across re-creation.
        outState.putSerializable(getInstanceStateKey(LIST), mSelectedList);//将mSelectedList放入SaveInstanceState
    }

    @Override
    public void setAdapter(String result) {
        // A response that cannot be parsed leaves mDataList null, which shows the empty view.
        CommonDataList clist = GsonUtils.getEntity(result, CommonDataList.class);
        mDataList = clist != null ? clist.data : null;
        if (ListUtils.isEmpty(mDataList)) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // The adapter is only built on the first load; later loads just swap its data so the
        // adapter keeps its state.
        if (mAdapter == null) {
            mAdapter = new CommonDataAdapter(getActivity(), mDataList, mSelectedList, mMaxCounter, mStatType, true, isDefaultSelectFirst);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.updateData(mDataList);
        }
        // 只有类型6和9显示搜索框
        mSearchText.setVisibility(mStatType == Constants.StatsType.COURSE_DEPARTMENT || mStatType == Constants.StatsType.COURSE_MAJOR ? View.VISIBLE : View.GONE);
        // An empty search text restores the full list; other text shows only the matching items,
        // or the empty view when nothing matches.
        mSearchText.addTextChangedListener(new TextWatcher() {
            // 文本变化后
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                if(TextUtils.isEmpty(key)){
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.updateData(mDataList);
                }else{
                    ArrayList<CommonData> list = getSearchList(key);
                    if(ListUtils.isEmpty(list)){
                        mListView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }else{
                        mListView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        mAdapter.updateData(list);
                    }
                }
            }

            // 文本输入前
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // 文本输入时
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });
    }

    /**
     * Returns the items whose name contains the key, for example "Math" matches "Math II" but not
     * "math". Returns null when nothing is loaded yet.
     */
    private ArrayList<CommonData> getSearchList(String key) {
        ArrayList<CommonData> searchList = new ArrayList<CommonData>();

        if(ListUtils.isEmpty(mDataList)){
            return null;
        }
        for(CommonDataList.CommonData data : mDataList){
            if(data.name.contains(key)) {
                searchList.add(data);
            }
        }
        return searchList;
    }

    @Override
    public String getRequestUrl() {
        // COURSE_STAT_OBJ uses a fixed constant; every other type builds the common data URL with
        // the type number as its only parameter.
        return mStatType == Constants.StatsType.COURSE_STAT_OBJ ? Constants.STAT_OBJ_ADMIN_ALL : UrlUtils.getUrlWithParams(Constants.Url.GET_COMMON_DATA, new String[]{String.valueOf(mStatType)});
    }

    @Override
    public void executeNewTask() {
        // 类型9999不发起请求
        if (mStatType != Constants.StatsType.COURSE_STAT_OBJ)
            new GetCommonDataTask(getActivity(), this).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
    }

    @Override
    protected int getItemResourceId() {
        return R.layout.fragment_filter_common_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up in the full loaded list.
        CommonDataList.CommonData data = mDataList != null ? mDataList.get(position) : null;
        if (data == null)
            return;
    }

    @Override
    protected boolean isPullToRefresh() {
        // Pull to refresh is turned off for this list.
        return false;
    }

    @Override
    protected void createExtraView(View root) {
        super.createExtraView(root);

        mTitleView = (TextView) root.findViewById(R.id.title);

        // 左边按钮为finish按钮
        mLeftBtn = (ImageButton) root.findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller keeps its previous selection.
                getActivity().finish();
            }
        });

        // 右边的确定按钮
        mRightBtn = (Button) root.findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the adapter was never built, RESULT_OK is still returned but the intent has
                // no "dataList" extra.
                Intent result = new Intent();
                if (mAdapter != null) {
                    mSelectedList = mAdapter.getSelectedList();//从adapter取得选中列表
                    result.putExtra("dataList", mSelectedList);
                }
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        });
    }
}
