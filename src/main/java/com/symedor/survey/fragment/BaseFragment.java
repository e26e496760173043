/*
 * Shared base for fragments: onCreate prepares preferences, a spinner progress dialog and the
 * input method manager, and onResume and onPause report the page to the Baidu and Umeng analytics
 * SDKs. Subclasses use its helpers for toasts, progress dialogs, the soft keyboard, starting
 * activities, instance-state keys and error messages.
 */
package com.symedor.survey.fragment;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.symedor.common.util.Boast;
import com.symedor.common.util.Logger;
import com.symedor.survey.R;
import com.symedor.survey.entity.BaseEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment {
	protected Logger mLogger = Logger.getLogger();
	protected SharedPreferences mSharedPreferences = null;
	protected ProgressDialog mProgressDialog = null;
	protected InputMethodManager mInputMethodManager = null;
	protected TextView mTitleTextView;
	protected ImageButton mTitleLeftBtn;
	protected ImageButton mTitleRightBtn;
	protected TextView mTitleRightText;

	/**
	 * getActivity must be non-null here. The dialog built here is replaced by a new one whenever
	 * showProgressDialog runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.login_loading_text));
		mProgressDialog.setCancelable(true);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Each resume report to both SDKs is paired with a pause report in onPause.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计
		MobclickAgent.onResume(getActivity().getApplicationContext());
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度统计
		MobclickAgent.onPause(getActivity().getApplicationContext());
	}
	
	/**
	 * Closes a dialog still shown, then builds a new one and keeps it in the field.
	 */
	protected void showProgressDialog(int messageId) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(messageId));
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	
	protected void showProgressDialog() {
		showProgressDialog(R.string.login_loading_text);
	}
	
	/**
	 * Does nothing when no dialog exists or it is already hidden, so callers may call it
	 * unconditionally.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Closes any dialog still showing when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}
	
	protected void startActivity(Class<?> clazz) {
		Intent newIntent = new Intent();
		newIntent.setClass(getActivity(), clazz);
		startActivity(newIntent);
	}

	protected void startActivityForResult(Class<?> clazz, int requestCode) {
		Intent newIntent = new Intent();
		newIntent.setClass(getActivity(), clazz);
		startActivityForResult(newIntent, requestCode);
	}

	/**
	 * Skips the call when the fragment is detached or no view has focus. The window token comes
	 * from the fragment's root view.
	 */
	protected void hideSoftInputFromWindow() {
		if (isAdded() && getActivity().getCurrentFocus() != null)
			mInputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Focuses the view at once and asks for the keyboard 600 ms later on a Timer thread; the timer
	 * cancels itself after its single run.
	 */
	protected void showSoftInput(final TextView view) {
		view.requestFocus(0);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(view, 0);
				timer.cancel();
			}
		}, 600L);
	}
	
	/**
	 * Toasts are posted through runOnUiThread, so these helpers may be called from background
	 * threads, but the activity must still be attached at the call. The int overloads resolve the
	 * string before posting.
	 */
	protected void showShortToast(String msg) {
		final String message = msg;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Boast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showShortToast(int messageId) {
		final String message = getString(messageId);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Boast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showLongToast(String msg) {
		final String message = msg;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Boast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	protected void showLongToast(int messageId) {
		final String message = getString(messageId);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Boast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Saves and restores the padding around setBackgroundResource, since a new background can
	 * replace the view's padding with the drawable's.
	 */
	protected void setBackgroundResource(View view, int resId) {
		int paddingTop = view.getPaddingTop();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(paddingLeft,  paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Prefixes the key with the class name, so "list" becomes
	 * "com.symedor.survey.fragment.AdminFilterFragment.list" and subclasses do not collide.
	 */
	protected String getInstanceStateKey(String key) {
		String className = getClass().getName();
		return className + "." + key;
	}
	
	/**
	 * Picks the message in this order: a NetworkErrorException gives network_null; a missing
	 * entity gives errorCode; an entity with an empty message gives errorCode; otherwise the
	 * entity's own message is shown.
	 */
	protected void dealError(BaseEntity entity, Exception e, int errorCode) {
		if (e != null && e instanceof NetworkErrorException) {
			showShortToast(R.string.network_null);
		} else if (entity == null) {
			showShortToast(errorCode);
		} else {
			String message = entity.message;
			if (TextUtils.isEmpty(message)) {
				showShortToast(errorCode);
			} else {
				showShortToast(message);
			}
		}
	}
}
