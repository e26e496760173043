/*
 * Starts the app from its launcher intent and prints what the first real screen shows. The
 * launcher activity is resolved through the package manager and built. Its posted work gets 600 ms
 * of looper time, and then the activity it starts is built in turn. After the university field
 * turns enabled, the test prints every visible text view of that screen and, if a dialog is still
 * showing, of that dialog too.
 */
package com.symedor.survey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symedor.survey.weight.UniversityInputTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * Starts the app as Android does (its launcher intent) under Robolectric, with the survey server
 * stand-in running, and prints the screen that shows. Run: see README.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<?> controller = Robolectric.buildActivity(
				activityClass(launcher), launcher).setup();
		// Advances the main looper clock so that work the launcher posted within 600 ms runs and
		// starts the next screen.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		UniversityInputTextView university = screen.findViewById(R.id.university_text);
		// The university field stays disabled until the screen's server data has been handled.
		idleUntil(() -> university.isEnabled());
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top: " + dialog.getClass().getSimpleName());
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The component's class is loaded by name; a missing class fails the test through the
			// RuntimeException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text prints the hint in parentheses, so an empty field with hint "name" gives
			// "EditText: (name)"; the indent never grows, so the output is a flat list.
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getText().length() == 0 ? "(" + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
