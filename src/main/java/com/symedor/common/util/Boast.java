package com.symedor.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that cancels the one still showing before it shows, so toasts do not queue up.
 */
public class Boast {

	private static Toast sShowing;

	private Toast mToast;

	private Boast(Toast toast) {
		this.mToast = toast;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(Toast.makeText(context, text, duration));
	}

	public static Boast makeText(Context context, int resId, int duration) {
		return new Boast(Toast.makeText(context, resId, duration));
	}

	public static Boast makeText(Context context, int resId) {
		return makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public void show() {
		if (sShowing != null) {
			sShowing.cancel();
		}
		sShowing = mToast;
		mToast.show();
	}

}
