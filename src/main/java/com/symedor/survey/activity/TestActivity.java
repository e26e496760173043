/*
 * Loads the chart template page into a WebView with JavaScript enabled, and the button calls a
 * page function with a fixed JSON chart payload. callJS uses evaluateJavascript on KitKat and
 * later, and falls back to a javascript: URL on older versions. The value returned by the script
 * is read leniently and discarded.
 */
package com.symedor.survey.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import com.symedor.survey.R;
import com.symedor.survey.util.TemplateUtils;

import java.io.IOException;
import java.io.StringReader;

public class TestActivity extends BaseActivity {
	Button button = null;
	WebView mWebView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		button =  (Button)findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The JSON payload is wrapped in single quotes inside the script, so the payload
				// itself must contain no single quotes.
				String js = "MyHighCharts.mychartsphone('{\"result\":\"ok\",\"data\":{\"unit\":\"分\",\"xaxis\":[\"2014-2015-1\",\"2014-2015-2\"],\"series\":[{\"name\":\"总分\",\"data\":[65.89,58.7],\"tag\":[\"7248-110\",\"8688-148\"]}]}}',2);";
				callJS(js);
			}
		});
		
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false); //取消滚动条
		mWebView.setHorizontalScrollBarEnabled(false);//取消水平滚动条
		String url = TemplateUtils.getTemplateUrl(this);
		// Clearing the cache and history before loading keeps the WebView from showing an earlier
		// cached copy of the template.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.loadUrl(url);
	}
	
	@SuppressLint("NewApi")
	private void callJS(String code) {
		// The WebView is made visible before every call, whichever branch runs.
		mWebView.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript(code, new ValueCallback<String>() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onReceiveValue(String value) {
					// evaluateJavascript hands back the script's result JSON-encoded. The reader
					// is lenient, so bare values parse too; a string result is consumed and
					// ignored, and read errors are only logged.
					JsonReader reader = new JsonReader(new StringReader(value));
					reader.setLenient(true);
					try {
						if (reader.peek() != JsonToken.NULL) {
							if (reader.peek() == JsonToken.STRING) {
								reader.nextString();
							}
						}
					} catch (IOException e) {
						Log.e("TAG", "MainActivity: IOException", e);
					} finally {
						try {
							reader.close();
						} catch (IOException ioe) {
						}
					}
				}
			});
		} else {
			// Older versions get no return value from this path.
			mWebView.loadUrl("javascript:" + code);
		}
	}
}
