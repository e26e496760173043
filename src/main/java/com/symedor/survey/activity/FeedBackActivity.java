/*
 * Feedback form. The menu's first action validates the text and starts a FeedBackTask to the
 * feedback URL, with this activity as its ResponseListener. The task's callbacks drive the screen:
 * onPreExecute shows a progress dialog, and onPostExecute parses the reply and closes the screen
 * on "ok" or shows the server's message. onFail shows a network error or the default error.
 */
package com.symedor.survey.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.Boast;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.entity.BaseEntity;
import com.symedor.survey.task.FeedBackTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity implements ResponseListener {
	private EditText mContentView;
	private EditText mContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_feedback);

		mContentView = (EditText) findViewById(R.id.content);
		mContact = (EditText) findViewById(R.id.contact);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.feedback, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void submit() {
		// Content is trimmed, so whitespace-only input counts as empty and is rejected with a
		// toast. Contact is sent untrimmed and may be empty.
		String content = mContentView.getText().toString().trim();
		String contact = mContact.getText().toString();

		if (TextUtils.isEmpty(content)) {
			Boast.makeText(mContext, R.string.feedback_content_null, Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("content", content);
			paramsMap.put("contact", contact);
			paramsMap.put("source", "3");
			// Requires stored login data, since the user code comes from the application's login.
			paramsMap.put("usercode", SurveyApplication.getLoginData().usercode);
			new FeedBackTask(this, paramsMap, this).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constants.Url.FEEDBACK);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch (item.getItemId()) {
		case R.id.action_first:
			submit();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public void onPreExecute() {
		showProgressDialog(R.string.loading_submit);
	}

	@Override
	public void onPostExecute(String content) {
		dismissProgressDialog();
		BaseEntity baseEntity = GsonUtils.getEntity(content, BaseEntity.class);
		// Only a result of "ok" counts as success. Any other value goes to dealError, which shows
		// the reply's message, or feedback_op_error when that message is empty.
		if (baseEntity.result.equals("ok")) {
			Boast.makeText(mContext, R.string.feedback_op_success, Toast.LENGTH_SHORT).show();
			// The keyboard is hidden before finish, while this window still has focus.
			hideSoftInputFromWindow();
			finish();
		} else {
			dealError(baseEntity, null, R.string.feedback_op_error);
		}
	}

	@Override
	public void onProgressUpdate(String value) {
	}

	@Override
	public void onFail(Exception e) {
		// With a null entity, dealError shows the network message for a NetworkErrorException and
		// feedback_op_error otherwise.
		dealError(null, e, R.string.feedback_op_error);
		dismissProgressDialog();
	}

}
