/*
 * Base for the main screens reached after login. It sets up a left sliding menu that holds a
 * SettingFragment. It leaves the ResponseListener callbacks empty so subclasses override only the
 * ones they need, and it makes Back a two-press exit. Subclasses must implement updateFragment.
 */
package com.symedor.survey.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.symedor.common.util.Boast;
import com.symedor.survey.R;
import com.symedor.survey.fragment.SettingFragment;
import com.symedor.survey.task.ResponseListener;

public abstract class BaseMainActivity extends BaseSlideMenuActivity implements ResponseListener {

	protected Context mContext;
	private long mExitTime;

	public BaseMainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// left-side menu, opened by touching the margin
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		setContentView(R.layout.content_frame);
	}

	protected abstract void updateFragment();

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(String content) {
	}

	@Override
	public void onProgressUpdate(String value) {
	}

	@Override
	public void onFail(Exception e) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms exit the screen. mExitTime starts at 0, so the first
			// press always shows the hint. A press at t and another at t+1500 exit, while a second
			// press at t+2500 shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Boast.makeText(this, R.string.exit_app_info, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// On exit, posted notifications are cancelled and "task_count" is removed from the
				// "task" preferences before finish.
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
				SharedPreferences preference = getSharedPreferences("task", MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.remove("task_count");
				editor.commit();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Fragment getMenuFragment() {
		Bundle bundle = new Bundle();
		// SettingFragment receives isMenuFragment=true as its argument when it is built for the
		// sliding menu.
		bundle.putBoolean("isMenuFragment", true);
		Fragment fragment = new SettingFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

}
