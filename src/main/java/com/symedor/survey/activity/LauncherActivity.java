/*
 * Splash screen. It configures Baidu analytics, and after 500 ms it removes the "first"
 * preference, clears every "task" preference, opens the main or login screen and finishes itself.
 */
package com.symedor.survey.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.baidu.mobstat.StatService;
import com.symedor.survey.R;

public class LauncherActivity extends BaseActivity {
	private static final int SLEEP_FIRST = 500;
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launcher);

		StatService.setSessionTimeOut(10);
		StatService.setLogSenderDelayed(0);
		StatService.setDebugOn(false);
		StatService.setAppChannel(this, "webSite", true);

		final SharedPreferences mShared = PreferenceManager.getDefaultSharedPreferences(this);

		// Cleanup and navigation run only once the delay has passed. onDestroy removes the pending
		// callback, so leaving the splash early opens nothing.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SharedPreferences.Editor edit = mShared.edit();
				edit.remove("first");
				edit.commit();
				SharedPreferences preference = getSharedPreferences("task", MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.clear();
				editor.commit();

				startMainPage();
				finish();
			}
		}, SLEEP_FIRST);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
}
