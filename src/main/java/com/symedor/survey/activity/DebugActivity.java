/*
 * Debug screen. A checkbox toggles the "useDebugTemplate" preference, and the screen shows the
 * template URL and the contents of chart.txt from the external cache folder. The menu's first
 * action shares that text as plain text through a system chooser.
 */
package com.symedor.survey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.symedor.common.util.FileUtils;
import com.symedor.common.util.PreferencesUtils;
import com.symedor.common.util.SDCardUtils;
import com.symedor.survey.R;
import com.symedor.survey.util.TemplateUtils;

public class DebugActivity extends BaseActivity {
	private CheckBox mCheckBox = null;
	private TextView mTemplateUrlView = null;
	private TextView mTextView = null;
	private String mContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.common_debug);

		boolean useDebugTemplate = PreferencesUtils.getBoolean(mContext, "useDebugTemplate", false);

		mCheckBox = (CheckBox) findViewById(R.id.template_checkbox);
		// The stored value is applied before the listener is attached, so restoring the checkbox
		// does not write the preference back.
		mCheckBox.setChecked(useDebugTemplate);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the preference first and then rereads the URL, so the label shows the
				// value read after the change. mTemplateUrlView is assigned below, before any tap
				// can fire this listener.
				PreferencesUtils.putBoolean(mContext, "useDebugTemplate", isChecked);
				mTemplateUrlView.setText(TemplateUtils.getTemplateUrl(mContext));
			}
		});

		mTemplateUrlView = (TextView) findViewById(R.id.template_url);


        mTextView = (TextView) findViewById(R.id.text);
		mTemplateUrlView.setText(TemplateUtils.getTemplateUrl(mContext));

		String cacheFolder = SDCardUtils.getExternalCacheDir(this);
		String fileName = "chart.txt";
		// The stored text uses "|" as its line separator. Each one becomes a newline, both for
		// display and for sharing.
		mContent = FileUtils.readString(this, cacheFolder, fileName).replace("|", "\n");
		mTextView.setText(mContent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.debug, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch (item.getItemId()) {
		case R.id.action_first:
			// mContent, as read in onCreate, becomes the message body, and the subject is a fixed
			// string.
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(Intent.EXTRA_SUBJECT, "subject"); // 主题
			email.putExtra(Intent.EXTRA_TEXT, mContent); // 正文

			Intent intent2 = Intent.createChooser(email, "choose share app");
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);

			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

}
