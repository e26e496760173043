/*
 * Screen for changing the password, with an up arrow in the action bar, that shows the fragment
 * getFragment returns, a new ModifyPwdFragment.
 */
package com.symedor.survey.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symedor.survey.R;
import com.symedor.survey.fragment.ModifyPwdFragment;

public class ModifyPwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contains_fragment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Placed in android.R.id.content, the window's root content view.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, getFragment()).commit();
	}

	@Override
	protected Fragment getFragment() {
		return ModifyPwdFragment.newInstance();
	}
}
