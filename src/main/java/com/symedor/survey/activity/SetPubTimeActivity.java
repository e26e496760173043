/*
 * Hosts one of two publish-time fragments, chosen by the "name" value. "resultad" pairs a Result
 * entity with SetPubTimeFragment, and any other value pairs an ImmediateEvaluation with
 * SetPubImTimeFragment. The task id, name and chosen entity come from the intent or the saved
 * state, and are passed to the fragment as arguments. The Back key is forwarded to that fragment's
 * finishFragment.
 */
package com.symedor.survey.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symedor.survey.R;
import com.symedor.survey.entity.ImmediateEvaluationList.ImmediateEvaluation;
import com.symedor.survey.entity.ResultList.Result;
import com.symedor.survey.fragment.SetPubImTimeFragment;
import com.symedor.survey.fragment.SetPubTimeFragment;

public class SetPubTimeActivity extends BaseActivity {

    public final static String TASKID = "taskid";
    public final static String ENTITY = "entity";

    private String mTaskid = null;
    /**
     * Chooses the entity type, the fragment class and the Back handling; every branch compares it
     * with "resultad".
     */
    private String name = null;
    private Result mResult = null;
    /**
     * Only one of mResult and evaluate is filled, according to name.
     */
    private ImmediateEvaluation evaluate = null;
    private Fragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contains_fragment);
        if (savedInstanceState == null) {
            mTaskid = getIntent().getStringExtra(TASKID);
            name = getIntent().getStringExtra("name");
            if (name.equals("resultad")) {
                mResult = (Result)getIntent().getSerializableExtra(ENTITY);
            } else {
                evaluate = (ImmediateEvaluation)getIntent().getSerializableExtra(ENTITY);
            }
        } else {
            // The name is restored first because it decides which key type the saved entity is
            // cast to.
            mTaskid = savedInstanceState.getString(getInstanceStateKey(TASKID));
            name = savedInstanceState.getString(getInstanceStateKey("name"));
            if (name.equals("resultad")) {
                mResult = (Result)savedInstanceState.getSerializable(getInstanceStateKey(ENTITY));
            } else {
                evaluate = (ImmediateEvaluation)savedInstanceState.getSerializable(getInstanceStateKey(ENTITY));
            }
        }
        // getFragment reads name, so name has to be set above before this call.
        mFragment = getFragment();
        if (mFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString(TASKID, mTaskid);
            // The entity goes under the same ENTITY key whichever type it is, so the fragment
            // receives it from a single argument.
            if (name.equals("resultad")) {
                bundle.putSerializable(ENTITY, mResult);
            } else {
                bundle.putSerializable(ENTITY, evaluate);
            }
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getInstanceStateKey(TASKID), mTaskid);
        // The name is saved so that recreation picks the same entity type and fragment.
        outState.putString(getInstanceStateKey("name"), name);
        if (name.equals("resultad")) {
            outState.putSerializable(getInstanceStateKey(ENTITY), mResult);
        } else {
            outState.putSerializable(getInstanceStateKey(ENTITY), evaluate);
        }
    }

    @Override
    protected Fragment getFragment() {
        // Any name other than "resultad" leads to the immediate-evaluation fragment.
        return name.equals("resultad") ? SetPubTimeFragment.newInstance()
                                       : SetPubImTimeFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            // The cast has to match the class getFragment created, so it branches on name in the
            // same way.
            if (name.equals("resultad")) {
                ((SetPubTimeFragment) mFragment).finishFragment();
            } else {
                ((SetPubImTimeFragment) mFragment).finishFragment();
            }
        }
    }

}
