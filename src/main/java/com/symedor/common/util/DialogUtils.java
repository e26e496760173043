package com.symedor.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Confirmation dialogs
 */
public class DialogUtils {

	public interface DialogCallBack {
		void onComplete();

		void onCancel();
	}

	/**
	 * Shows a dialog with the system's OK and Cancel buttons.
	 */
	public static void dialogBuilder(Activity activity, String title, String message, DialogCallBack callBack) {
		dialogBuilder(activity, title, message, activity.getString(android.R.string.ok),
				activity.getString(android.R.string.cancel), callBack);
	}

	/**
	 * The positive button calls onComplete; the negative button, back or a touch outside calls
	 * onCancel.
	 */
	public static void dialogBuilder(Activity activity, String title, String message, String ok, String cancel,
			final DialogCallBack callBack) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onComplete();
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callBack.onCancel();
					}
				}).show();
	}

}
