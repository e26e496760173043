/*
 * Lets the user pick a statistic object and a scope for one evaluation, then hands the choice to
 * the host activity. The evaluation comes from the "entity" argument or the saved state. Its
 * teacher and student sqids decide which bundled asset JSON fills the statistic list. The scope
 * list is loaded twice in parallel for the same URL: once from the local cache and once from the
 * network through GetScopeListTask, which calls back into this fragment. On confirm, the selected
 * object's position in the combined asset list picks the sqid, and
 * CheckedListener.onTeacherChecked receives the result. The host activity must implement
 * CheckedListener, or attaching fails.
 */
package com.symedor.survey.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.common.util.ResourceUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.adapter.CommonDataAdapter;
import com.symedor.survey.entity.CommonDataList;
import com.symedor.survey.entity.ResultEvaluateList;
import com.symedor.survey.task.GetScopeListTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;
import com.symedor.survey.weight.CompareTypeTab;

import java.util.ArrayList;

public class TeacherFilterFragment extends BaseFragment implements View.OnClickListener,
        ResponseListener {

    /**
     * This key is used for the arguments and, wrapped by getInstanceStateKey, for the saved state.
     */
    private static final String ENTITY = "entity";

    private ListView mScopeListView;
    private ListView mStatObjListView;
    private CompareTypeTab mCompareTypeTab = null;
    private CommonDataAdapter mStatObjAdapter = null;
    private CommonDataAdapter mScopeAdapter = null;
    /**
     * Supplies the sqids that pick the asset and the classcode used in the scope URL.
     */
    private ResultEvaluateList.Evaluate mEvaluate = null;
    private CheckedListener mCheckedListener = null;
    private ImageButton mLeftBtn;
    private Button mRightBtn;
    private ProgressBar mScopeProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails immediately with a message naming
            // the activity.
            mCheckedListener =  (CheckedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CheckedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            // A missing argument leaves mEvaluate null.
            mEvaluate = (args != null && args.containsKey(ENTITY)) ? (ResultEvaluateList.Evaluate) args.getSerializable(ENTITY)
                    : null;
        } else {
            mEvaluate = (ResultEvaluateList.Evaluate) savedInstanceState.getSerializable(getInstanceStateKey(ENTITY));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(getInstanceStateKey(ENTITY), mEvaluate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_filter, container, false);
        mLeftBtn = (ImageButton) view.findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (Button) view.findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(this);
        mCompareTypeTab = (CompareTypeTab) view.findViewById(R.id.compare_type);
        mStatObjListView = (ListView) view.findViewById(R.id.stat_obj_list);
        mScopeListView = (ListView) view.findViewById(R.id.scope_list);
        mScopeProgress = (ProgressBar) view.findViewById(R.id.scope_progress);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String json = null;
        // Both sqids set selects the combined asset, only a teacher sqid selects the teacher
        // asset, and every other case falls to the student asset, including when both are empty.
        if (!TextUtils.isEmpty(mEvaluate.teachersqid) && !TextUtils.isEmpty(mEvaluate.studentsqid)) {
            json = ResourceUtils.getFileFromAssets(getActivity(), Constants.STAT_OBJ_TEACHER_ALL);
        } else if (!TextUtils.isEmpty(mEvaluate.teachersqid)) {
            json = ResourceUtils.getFileFromAssets(getActivity(), Constants.STAT_OBJ_TEACHER_JSON);
        } else {
            json = ResourceUtils.getFileFromAssets(getActivity(), Constants.STAT_OBJ_STUDENT_JSON);
        }

        CommonDataList statObjList = GsonUtils.getEntity(json, CommonDataList.class);
        ArrayList<CommonDataList.CommonData> selectedList = new ArrayList<CommonDataList.CommonData>();
        // The first statistic object is preselected, so the chosen asset must contain at least one
        // entry.
        selectedList.add(statObjList.data.get(0));
        mStatObjAdapter = new CommonDataAdapter(getActivity(), statObjList.data, selectedList, 1, 9998, false, true);
        mStatObjListView.setAdapter(mStatObjAdapter);
        // Both tasks start together. The cache result fills the scope list only if the network
        // reply has not arrived yet, and a later network reply replaces it through updateData.
        LoadCacheScopeTask cacheTask = new LoadCacheScopeTask();
        cacheTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
        GetScopeListTask getScopeListTask = new GetScopeListTask(getActivity(), this);
        getScopeListTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
    }

    private class LoadCacheScopeTask extends MyAsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            // The cache is read under a key derived from the request URL by UrlUtils.getUrlKey.
            String cacheKey = UrlUtils.getUrlKey(url);
            return SurveyApplication.getCacheDAO().getContent(cacheKey);
        }

        @Override
        protected void onPostExecute(String cache) {
            super.onPostExecute(cache);
            // The task can finish after the fragment is detached, and setAdapter needs
            // getActivity. A list already set by the network is kept.
            if (isAdded() && mScopeAdapter == null) {
                setAdapter(cache);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftBtn) {
            // The back button closes the whole host activity, not just this fragment.
            getActivity().finish();
        } else if (v == mRightBtn) {
            // A missing adapter counts as an empty selection rather than a null list.
            ArrayList<CommonDataList.CommonData> statObjList = (mStatObjAdapter != null) ? mStatObjAdapter.getSelectedList()
                    : new ArrayList<CommonDataList.CommonData>();
            ArrayList<CommonDataList.CommonData> scopeList = (mScopeAdapter != null) ? mScopeAdapter.getSelectedList()
                    : new ArrayList<CommonDataList.CommonData>();
            // Only the first selected statistic object is used; with no selection it is null.
            CommonDataList.CommonData selectedStatObj = !ListUtils.isEmpty(statObjList) ? statObjList.get(0) : null;
            String sqid = "";
            // Whichever file filled the list, the selection is always looked up in the combined
            // list: positions 2 and 3 use teachersqid, positions 0 and 1 use studentsqid, and any
            // other position leaves sqid empty.
            String json = ResourceUtils.getFileFromAssets(getActivity(), Constants.STAT_OBJ_TEACHER_ALL);
            CommonDataList statObjAllList = GsonUtils.getEntity(json, CommonDataList.class);
            // An object that is not found gets index 0 from getIndex, so it resolves to
            // studentsqid.
            int selectIndex = getIndex(statObjAllList.data, selectedStatObj);
            if (selectIndex == 2 || selectIndex == 3) {
                sqid = mEvaluate.teachersqid;
            } else if (selectIndex == 0 || selectIndex == 1) {
                sqid = mEvaluate.studentsqid;
            }

            // Tab index 0 is passed to the listener as true; any other index is passed as false.
            int index = mCompareTypeTab.getSelectedIndex();
            // With no scope chosen the user gets a toast and the listener is not called.
            if (ListUtils.isEmpty(scopeList)) {
                showShortToast(R.string.scope_null);
            } else {
                // Only the first selected scope entry is handed on.
                mCheckedListener.onTeacherChecked(index == 0, selectedStatObj, scopeList.get(0), sqid, mEvaluate);
            }
        }
    }

    // Falls back to the first entry when the object is not in the list
    private int getIndex(ArrayList<CommonDataList.CommonData> allList, CommonDataList.CommonData obj) {
        // This is a linear scan using equals; with duplicate entries the earliest position wins.
        for (int i = 0; i < allList.size(); i++) {
            CommonDataList.CommonData data = allList.get(i);
            if (data.equals(obj)) {
                return i;
            }
        }
        return 0;
    }

    public void setAdapter(String responseStr) {
        // An unparsable reply gives a null list, which still reaches the adapter.
        CommonDataList dataList = GsonUtils.getEntity(responseStr, CommonDataList.class);
        ArrayList<CommonDataList.CommonData> list = (dataList != null) ? dataList.data : null;
        // The first call creates the scope adapter with Constants.StatsType.COURSE_SCOPE; later
        // calls, whether from the cache or the network, only swap the data.
        if (mScopeAdapter == null) {
            mScopeAdapter = new CommonDataAdapter(getActivity(), list, null, 1, Constants.StatsType.COURSE_SCOPE, false, true);
            mScopeListView.setAdapter(mScopeAdapter);
        } else {
            mScopeAdapter.updateData(list, true);
        }
    }

    private String getRequestUrl() {
        // The scope request depends only on the evaluation's classcode, so the cache key and the
        // network URL are identical.
        return UrlUtils.getUrlWithParams(Constants.Url.GET_TEACHER_SCOPE, new String[]{
                mEvaluate.classcode
        });
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate(String request) {
    }

    @Override
    public void onPostExecute(String responseStr) {
        // A reply that arrives after the fragment is detached, or whose result is not "ok", is
        // dropped, so any cached list stays on screen.
        if (isAdded()) {
            CommonDataList dataList = GsonUtils.getEntity(responseStr, CommonDataList.class);
            if (dataList != null && "ok".equals(dataList.result)) {
                // The reply is parsed again inside setAdapter; the first parse here only checks
                // the result field.
                setAdapter(responseStr);
            }
        }
    }

    @Override
    public void onFail(Exception ex) {
    }

}
