/*
 * Supplies Constants.TAB_SIZE evaluation pages. Each page is a new EvaluationChildFragment whose
 * "type" argument is "0" for the first page and "1" for every later one. Titles come from
 * Constants.TABS_NAME_EVALUATION by position.
 */
package com.symedor.survey.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.symedor.survey.Constants;
import com.symedor.survey.fragment.EvaluationChildFragment;

public class EvaluationViewPagerAdapter extends FragmentStatePagerAdapter {

    public EvaluationViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The state adapter may destroy and recreate pages, so the page type travels in the
        // fragment arguments.
        Fragment fragment = new EvaluationChildFragment();
        Bundle args = new Bundle();
        args.putString("type", position == 0 ? "0" : "1");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return Constants.TAB_SIZE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title list needs an entry for every position below TAB_SIZE.
        return Constants.TABS_NAME_EVALUATION.get(position);
    }
}
