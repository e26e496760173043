package com.symedor.survey.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.symedor.survey.R;

/**
 * A BaseActivity with a side menu that holds getMenuFragment(). setContentView fills the area
 * under the menu; subclasses pick the menu's side and touch mode through getSlidingMenu().
 */
public abstract class BaseSlideMenuActivity extends BaseActivity {
	private int mTitleRes;
	private SlidingMenu mSlidingMenu;

	public BaseSlideMenuActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, null));
		super.setContentView(mSlidingMenu);
		// After recreation the fragment manager puts the saved menu fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, getMenuFragment()).commit();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	protected abstract Fragment getMenuFragment();

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showSlidingMenu() {
		mSlidingMenu.showMenu();
	}
}
