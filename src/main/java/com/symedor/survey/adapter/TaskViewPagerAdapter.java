/*
 * Supplies the task pager's pages, each a new TaskChildFragment whose argument bundle tells it
 * which tab it is and, when one was given, the survey type. The page count and page titles come
 * from Constants.
 */
package com.symedor.survey.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.symedor.survey.Constants;
import com.symedor.survey.fragment.TaskChildFragment;

public class TaskViewPagerAdapter extends FragmentStatePagerAdapter
{
    private String mSurveyType = null;

    public TaskViewPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public TaskViewPagerAdapter(FragmentManager fm, String surveyType)
    {
        super(fm);
        mSurveyType = surveyType;
    }

    @Override
    public Fragment getItem(int position)
    {
        // A fresh fragment is built on each call, and FragmentStatePagerAdapter calls getItem
        // whenever it must create a page. Position 0 gets type "0" and every other position gets
        // "1", so position 2 also gets "1".
        Fragment taskFragment = new TaskChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", position == 0 ? "0" : "1");
        // The one-argument constructor leaves mSurveyType null, and an empty string is treated the
        // same way: the bundle then has no "surveyType" key at all.
        if (!TextUtils.isEmpty(mSurveyType))
        {
            bundle.putString("surveyType", mSurveyType);
        }
        taskFragment.setArguments(bundle);
        return taskFragment;
    }

    @Override
    public int getCount()
    {
        return Constants.TAB_SIZE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return Constants.TABS_NAME_TASK.get(position);
    }

}
