/*
 * Base for the app's screens. onCreate sets up shared helpers (the application context, default
 * preferences, the input method manager and a spinner progress dialog), then warns if the network
 * is down. onResume and onPause report the screen to the Baidu and Umeng analytics SDKs. The
 * toast, dialog, keyboard and error helpers all read fields set in onCreate, so none of them
 * should run before super.onCreate. startMainPage picks the student, teacher or login screen from
 * the application's login state, and dealError turns a failed request into a single short toast.
 */
package com.symedor.survey.activity;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.symedor.common.util.Boast;
import com.symedor.common.util.NetWorkHelper;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.entity.BaseEntity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SherlockFragmentActivity {
	protected Context mContext;
	protected SharedPreferences mSharedPreferences = null;
	protected InputMethodManager mInputMethodManager = null;
	protected ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.login_loading_text));
		mProgressDialog.setCancelable(true);
		// Runs last, so mContext is already set. A missing network only shows a toast and does not
		// stop the screen from loading.
		checkNetWork();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen instead of navigating to a parent.
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	protected void showProgressDialog() {
		showProgressDialog(R.string.login_loading_text);
	}

	protected void showProgressDialog(int textResId) {
		// A dialog still shown is closed before the new one replaces the field.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(textResId));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Does nothing when the field is null or the dialog is already hidden, so callers can
		// invoke it from both the success and the failure path.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void showShortToast(final int id) {
		// Each toast helper posts through runOnUiThread, so it can be called from a worker thread.
		// The toasts use the application context, not the activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Boast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showShortToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Boast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showLongToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Boast.makeText(mContext, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	protected void showLongToast(final int id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Boast.makeText(mContext, id, Toast.LENGTH_LONG).show();
			}
		});
	}

	protected void hideSoftInputFromWindow() {
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Prefixes keys with the runtime class name, e.g. "title" becomes
	 * "com.symedor.survey.activity.CommonDataListActivity.title".
	 */
	protected String getInstanceStateKey(String name) {
		String clazz = getClass().getName();
		return clazz + "." + name;
	}

	protected void checkNetWork() {
		if (!NetWorkHelper.isNetAvailable(mContext)) {
			showShortToast(getString(R.string.network_null));
		}
	}

	protected void startMainPage() {
		// Only starts the next screen. Callers such as the launcher must finish themselves if they
		// should leave the back stack.
		if (SurveyApplication.isLogin()) {
			if (SurveyApplication.isStudent()) {
				startActivity(new Intent(this, StudentMainActivity.class));
			} else {
				startActivity(new Intent(this, TeacherMainActivity.class));
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Returns null by default. Subclasses that host a single fragment override it.
	 */
	protected Fragment getFragment() {
		return null;
	};

	/**
	 * Picks the toast in priority order: a NetworkErrorException gives the network message,
	 * otherwise the entity's message if it is non-empty, otherwise defaultErrorResId. For example,
	 * a null exception and an entity whose message is "" show defaultErrorResId.
	 */
	protected void dealError(BaseEntity baseEntity, Exception e, int defaultErrorResId) {
		if (e != null && e instanceof NetworkErrorException) {
			showShortToast(R.string.network_null);
		} else {
			if (baseEntity == null) {
				showShortToast(defaultErrorResId);
			} else {
				String error = baseEntity.message;
				if (TextUtils.isEmpty(error)) {
					showShortToast(defaultErrorResId);
				} else {
					showShortToast(error);
				}
			}
		}
	}

}
