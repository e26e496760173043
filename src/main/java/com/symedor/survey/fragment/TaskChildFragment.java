/*
 * Shows one tab's task list and reloads it after a task's detail screen closes. The tab type ("0"
 * or "1") and survey type come from the arguments or the saved state. executeNewTask runs a
 * GetTaskListTask on the URL from getRequestUrl and passes this fragment along. setAdapter parses
 * the JSON reply and switches between the list and the empty view. It also rewrites the shared tab
 * labels in Constants.TABS_NAME_TASK and refreshes TaskFragment's tab strip. Tapping a row opens
 * TaskDetailActivity through the parent fragment, with the item's address and the login token.
 */
package com.symedor.survey.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.ListUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.TaskDetailActivity;
import com.symedor.survey.adapter.TaskAdapter;
import com.symedor.survey.entity.TaskList;
import com.symedor.survey.task.GetTaskListTask;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.util.ArrayList;

public class TaskChildFragment extends CommonListFragment {

    private static final String TYPE = "type";
    private static final String SURVEYTYPE = "SurveyType";
    private ArrayList<TaskList.Task> mDataList = null;
    private TaskAdapter mAdapter = null;
    private String mType = null;
    private String mSurveyType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation a missing argument becomes an empty string. Arguments carry the survey
        // type under "surveyType", while the saved state uses the SURVEYTYPE constant wrapped by
        // getInstanceStateKey.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mType = (args != null && args.containsKey(TYPE)) ? args.getString(TYPE) : "";
            mSurveyType = (args != null && args.containsKey("surveyType")) ? args.getString("surveyType") : "";
        } else {
            mType = savedInstanceState.getString(getInstanceStateKey(TYPE));
            mSurveyType = savedInstanceState.getString(getInstanceStateKey(SURVEYTYPE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString(getInstanceStateKey(TYPE), mType);
        outState.putString(getInstanceStateKey(SURVEYTYPE), mSurveyType);
    }

    @Override
    public void setAdapter(String responseStr) {
        TaskList taskList = GsonUtils.getEntity(responseStr, TaskList.class);
        // Both an unparsable reply and a reply with no data leave mDataList null, which shows the
        // empty view.
        mDataList = (taskList != null) ? taskList.data : null;
        if (ListUtils.isEmpty(mDataList)) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        // The adapter is built on the first reply only; every reply, this one included, then
        // reaches it through updateData at the end.
        if (mAdapter == null) {
            mAdapter = new TaskAdapter(getActivity(), mType, mDataList);
            mListView.setAdapter(mAdapter);
        }
        // A null list resets both tabs to a count of zero. For example, type "0" with 3 tasks sets
        // tab 0 to the status_0 text followed by "(3)".
        if (mDataList == null) {
            Constants.TABS_NAME_TASK.setValueAt(0, SurveyApplication.getInstance().getString(R.string.status_0) + "(" + 0 + ")");
            Constants.TABS_NAME_TASK.setValueAt(1, SurveyApplication.getInstance().getString(R.string.status_1) + "(" + 0 + ")");
        } else {
            int size = mDataList.size();
            if (mType.equals("0")) {
                Constants.TABS_NAME_TASK.setValueAt(0, SurveyApplication.getInstance().getString(R.string.status_0) + "(" + size + ")");
            }
            // Tab 1 shows a count only while the "task_count" preference is above zero. Otherwise
            // its label loses the count for every type, including "0".
            int resultCount = getActivity().getSharedPreferences("task", Context.MODE_PRIVATE).getInt("task_count", 0);
            if (resultCount > 0) {
                if (mType.equals("1")) {
                    Constants.TABS_NAME_TASK.setValueAt(1, SurveyApplication.getInstance().getString(R.string.status_1) + "(" + size + ")");
                }
            } else {
                Constants.TABS_NAME_TASK.setValueAt(1, SurveyApplication.getInstance().getString(R.string.status_1));
            }
        }
        // TABS_NAME_TASK is static and shared, so the strip must be told to redraw the new labels.
        TaskFragment.mPagerSlidingTabStrip.notifyDataSetChanged();
        mAdapter.updateData(mDataList);
    }

    @Override
    public String getRequestUrl() {
        // An empty survey type falls back to SURVEY_TYPE_ALL. The parameters go in the order
        // survey type, then tab type.
        return UrlUtils.getUrlWithParams(Constants.Url.GET_TASK, new String[] {
                TextUtils.isEmpty(mSurveyType) ? Constants.SURVEY_TYPE_ALL : mSurveyType, mType
        });
    }

    @Override
    public void executeNewTask() {
        GetTaskListTask task = new GetTaskListTask(getActivity(), this);
        task.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, getRequestUrl());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskList.Task data = null;
        if (mDataList != null) {
            // The click position indexes mDataList directly, so it must match the adapter's order.
            data = mDataList.get(position);
        }
        if (data != null) {
            String url = "";
            // Type "1" opens the result page and ignores the click when the task has no resulturl;
            // other types open the task's url.
            if (mType.equals("1")) {
                if (TextUtils.isEmpty(data.resulturl)) {
                    return;
                }
                url = data.resulturl;
            } else {
                url = data.url;
            }
            // The path is joined straight onto the base URL, and the token is added with
            // "&token=".
            url = SurveyApplication.getBaseUrl() + url + "&token=" + SurveyApplication.getLoginData().token;
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("title", mType.equals("0") ? getString(R.string.menu_task) : getString(R.string.menu_result));
            intent.setClass(getActivity(), TaskDetailActivity.class);
            // The activity is started from the parent fragment, with request code DETAIL.
            getParentFragment().startActivityForResult(intent, Constants.RequestCode.DETAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the detail screen refetches the list, so the counts and items reflect any
        // change.
        if (requestCode == Constants.RequestCode.DETAIL) {
            executeNewTask();
        }
    }
}
