/*
 * Shows a single ResultDetailFragment, passing it a task id and a Result entity. On first creation
 * these come from the launching intent; after recreation they come from the saved instance state.
 * The Back key is handed to the fragment instead of the default handling.
 */
package com.symedor.survey.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symedor.survey.R;
import com.symedor.survey.entity.ResultList.Result;
import com.symedor.survey.fragment.ResultDetailFragment;

public class ResultDetailActivity extends BaseActivity {

    /**
     * Used both as intent extra names and as fragment argument keys; saved state stores them under
     * getInstanceStateKey versions of these keys.
     */
    public final static String TASKID = "taskid";
    public final static String ENTITY = "entity";

    private String mTaskid = null;
    private Result mResult = null;
    private Fragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contains_fragment);
        // A null bundle means a fresh launch, so the values come from the intent.
        if (savedInstanceState == null) {
            mTaskid = getIntent().getStringExtra(TASKID);
            mResult = (Result)getIntent().getSerializableExtra(ENTITY);
        } else {
            mTaskid = savedInstanceState.getString(getInstanceStateKey(TASKID));
            mResult = (Result)savedInstanceState.getSerializable(getInstanceStateKey(ENTITY));
        }
        mFragment = getFragment();
        if (mFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString(TASKID, mTaskid);
            bundle.putSerializable(ENTITY, mResult);
            mFragment.setArguments(bundle);
            // Runs on every onCreate, so after recreation a new fragment instance replaces the one
            // in the content root.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getInstanceStateKey(TASKID), mTaskid);
        outState.putSerializable(getInstanceStateKey(ENTITY), mResult);
    }

    @Override
    protected Fragment getFragment() {
        return ResultDetailFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes is left to the
        // fragment's finishFragment.
        if (mFragment != null) {
            ((ResultDetailFragment) mFragment).finishFragment();
        }
    }

}
