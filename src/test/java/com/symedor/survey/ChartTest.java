/*
 * Tests how the chart template is chosen, downloaded and used, plus the debug screen and the zip
 * unpacking. TemplateUtils.getTemplateUrl picks between the asset, the downloaded copy and the
 * debug file from two preferences: "templatever" and "useDebugTemplate". Opening
 * TeacherMainActivity starts the template check against the test server, whose "template" entry
 * can be changed per test. TeacherFilterActivity writes chart.txt in debug mode, and DebugActivity
 * reads it.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.symedor.common.util.FileUtils;
import com.symedor.common.util.PreferencesUtils;
import com.symedor.common.util.SDCardUtils;
import com.symedor.common.util.ZipDeCompress;
import com.symedor.survey.activity.DebugActivity;
import com.symedor.survey.activity.TeacherFilterActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.activity.TestActivity;
import com.symedor.survey.util.TemplateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChartTest extends AppTestBase {
	/**
	 * The Robolectric application, used for preferences and file paths in every test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private static final String ASSET = "file:///android_asset/chart/temp_chart.html";

	/** The main page fetches the server's newer template (version 2) with the user's token; getTemplateUrl then gives it, and TestActivity draws its sample with it. */
	@Test
	public void newerTemplateIsDownloadedAndUsed() throws Exception {
		loginAs("t001", "123456");
		// Before any download the asset template is used.
		assertEquals(ASSET, TemplateUtils.getTemplateUrl(context));
		Robolectric.buildActivity(TeacherMainActivity.class).setup();
		// "templatever" reaching 2 marks that the zip was fetched and unpacked.
		idleUntil(() -> PreferencesUtils.getInt(context, "templatever", 0) == 2);
		File html = new File(TemplateUtils.getTemplateFolder(context), "chart/temp_chart.html");
		assertEquals("file:///" + html.getPath(), TemplateUtils.getTemplateUrl(context));
		// The downloaded page must match the app's asset file byte for byte.
		assertEquals(new String(Files.readAllBytes(new File("src/main/assets/chart/temp_chart.html").toPath()), "UTF-8"),
				FileUtils.readString(context, html.getParent(), html.getName()));
		assertEquals(1, new File(TemplateUtils.getTemplateFolder(context)).list().length); // no zip, no chart_v2 left

		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ShadowWebView web = shadowOf((WebView) test.findViewById(R.id.webview));
		// TestActivity loads the template URL that getTemplateUrl now gives.
		assertEquals("file:///" + html.getPath(), web.getLastLoadedUrl());
		test.findViewById(R.id.button1).performClick();
		assertTrue(web.getLastEvaluatedJavascript().startsWith("MyHighCharts.mychartsphone('{\"result\":\"ok\""));
	}

	/** With debug logging on, the chart screen has the debug buttons and keeps the last answer in chart.txt; DebugActivity shows it, shares it and switches to the debug template. */
	@Test
	public void debugScreen() throws Exception {
		// Debug logging for the app's tag is what makes the debug view and chart.txt appear.
		ShadowLog.setLoggable("SymeDor", Log.DEBUG);
		loginAs("a001", "admin123");
		TeacherFilterActivity chart = Robolectric.buildActivity(TeacherFilterActivity.class).setup().get();
		assertEquals(View.VISIBLE, chart.findViewById(R.id.debug_view).getVisibility());
		chart.findViewById(R.id.right_btn).performClick();
		ShadowWebView web = shadowOf((WebView) chart.findViewById(R.id.webview));
		idleUntil(() -> web.getLastEvaluatedJavascript() != null);
		String saved = FileUtils.readString(context, SDCardUtils.getExternalCacheDir(context), "chart.txt");
		// chart.txt holds labelled fields split by "|": the request URL, the evaluated JavaScript
		// and a time.
		assertTrue(saved, saved.startsWith("URL|") && saved.contains("/api/mi/getreport?type=2&computetype=1&")
				&& saved.contains("||JAVASCRIPT CODE|" + web.getLastEvaluatedJavascript() + "||TIME|"));

		chart.findViewById(R.id.debug_btn).performClick();
		Intent open = shadowOf(chart).getNextStartedActivity();
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, open).setup().get();
		// DebugActivity shows the file with each "|" turned into a line break.
		assertEquals(saved.replace("|", "\n"), ((TextView) debug.findViewById(R.id.text)).getText().toString());
		assertEquals(ASSET, ((TextView) debug.findViewById(R.id.template_url)).getText().toString());
		debug.findViewById(R.id.template_checkbox).performClick();
		String debugTemplate = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/chart/temp_chart.html";
		assertEquals(debugTemplate, ((TextView) debug.findViewById(R.id.template_url)).getText().toString());
		// The first menu item shares the text through a chooser that wraps the send intent.
		shadowOf(debug).clickMenuItem(R.id.action_first);
		Intent share = shadowOf(debug).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(saved.replace("|", "\n"), share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		// back on the chart screen the debug template is loaded
		shadowOf(chart).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(debugTemplate, web.getLastLoadedUrl());
	}

	/** getTemplateUrl: the debug template when switched on, else the downloaded one only when newer than the asset's (templatever=1); a failed download falls back to the asset. */
	@Test
	public void templateChoice() throws Exception {
		loginAs("t001", "123456");
		String downloaded = "file:///" + TemplateUtils.getTemplateFolder(context) + "chart/temp_chart.html";
		// Version 1 is the asset's own, so it is not newer and the asset wins; version 2 switches
		// to the downloaded copy.
		PreferencesUtils.putInt(context, "templatever", 1);
		assertEquals(ASSET, TemplateUtils.getTemplateUrl(context));
		PreferencesUtils.putInt(context, "templatever", 2);
		assertEquals(downloaded, TemplateUtils.getTemplateUrl(context));
		// The debug switch wins over both, and is turned off again so the next part sees the
		// version rule only.
		PreferencesUtils.putBoolean(context, "useDebugTemplate", true);
		assertEquals("file:///" + Environment.getExternalStorageDirectory().getPath() + "/chart/temp_chart.html",
				TemplateUtils.getTemplateUrl(context));
		PreferencesUtils.putBoolean(context, "useDebugTemplate", false);

		// version 3 offered, its zip missing on the server
		server.db.getAsJsonObject("template").addProperty("version", 3);
		server.db.getAsJsonObject("template").addProperty("url", "http://download.survey.example/download/none.zip");
		Activity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
		// A failed download sets "templatever" to 0; the default of -1 keeps an unset value from
		// passing the wait.
		idleUntil(() -> PreferencesUtils.getInt(context, "templatever", -1) == 0);
		assertEquals(ASSET, TemplateUtils.getTemplateUrl(main));
	}

	/** decompression unpacks every entry, folders made as needed, and returns the top folder's name. */
	@Test
	public void zipDecompression() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = new File(dir, "t.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The zip has no folder entries, so the unpacking must create parent folders itself.
			out.putNextEntry(new ZipEntry("chart_v5/js/a.js")); // no folder entries
			out.write("a".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("chart_v5/temp_chart.html"));
			out.write("<html>".getBytes("UTF-8"));
		}
		assertEquals("chart_v5", ZipDeCompress.decompression(zip.getPath(), dir.getPath()));
		assertEquals("a", FileUtils.readString(context, dir + "/chart_v5/js", "a.js"));
		assertEquals("<html>", FileUtils.readString(context, dir + "/chart_v5", "temp_chart.html"));
		FileUtils.deleteFiles(dir);
	}
}
