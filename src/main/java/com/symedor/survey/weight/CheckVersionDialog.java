/*
 * Shows an update prompt that downloads a package from mUrl and hands it to the system installer.
 * The positive button starts DownloadTask on MyAsyncTask's download executor. The task buffers the
 * response, writes it to install.apk in the SDCardUtils external files directory, and feeds byte
 * counts to the progress bar. On success it swaps the button row for an install button and opens
 * the file; on failure it restores the row for a retry. The install button and the success path
 * build the same file path, so both must change together.
 */
package com.symedor.survey.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.SDCardUtils;
import com.symedor.survey.R;
import com.symedor.survey.activity.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersionDialog extends Dialog {
	private Context mContext;
	private TextView mMessageText;
	private ViewGroup mProgressBarView;
	private ViewGroup mBtnView;
	private Button mInstallBtn;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private String mMessage;
	private ProgressBar mProgressBar;
	private String mUrl;
	private TextView mProgressText;
	/**
	 * Controls only whether the negative button is shown; back-button cancelling is switched off
	 * separately by the four-argument constructor.
	 */
	private boolean mCancelable = true;

	public CheckVersionDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public CheckVersionDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Only this constructor sets the URL and message that onCreate and the download button read.
	 */
	public CheckVersionDialog(Context context, boolean cancelable, String url,
			String message) {
		super(context);
		this.mContext = context;
		mCancelable = cancelable;
		this.mUrl = url;
		this.mMessage = message;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound here, so DownloadTask and openFile depend on the dialog having been
		// created before they touch them.
		setContentView(R.layout.dialog_checkver);
		mProgressBarView = (ViewGroup) findViewById(R.id.progressbar_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressText = (TextView) findViewById(R.id.progress_text);

		mMessageText = (TextView) findViewById(R.id.message);
		mMessageText.setText(mMessage);
		mBtnView = (ViewGroup) findViewById(R.id.btn_view);
		mInstallBtn = (Button) findViewById(R.id.install_btn);
		mPositiveBtn = (Button) findViewById(R.id.positive_btn);
		mNegativeBtn = (Button) findViewById(R.id.negative_btn);

		mPositiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks a second download into the same file while one runs; onPostExecute makes
				// the button clickable again.
				mPositiveBtn.setClickable(false);
				new DownloadTask()
						.executeOnExecutor(
								MyAsyncTask.DOWNLOAD_THREAD_POOL_EXECUTOR,
								mUrl);
			}
		});
		mNegativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckVersionDialog.this.dismiss();
				WebActivity webActivity=new WebActivity();
				webActivity.finish();
			}
		});

		if (mCancelable) {
			mNegativeBtn.setVisibility(View.VISIBLE);
		} else {
			mNegativeBtn.setVisibility(View.GONE);
		}

		mInstallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(SDCardUtils.getExternalFileDir(mContext),
						"install.apk");
				openFile(file);
			}
		});

	}

	/**
	 * Does nothing when the file is missing. FLAG_ACTIVITY_NEW_TASK lets the start succeed when
	 * mContext is not an Activity, and the package-archive MIME type routes the file to the
	 * installer.
	 */
	private void openFile(File file) {
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			dismiss();
		}
	}

	public interface DialogCallBack {
		void onComplete(String url);

		void onCancel();
	}

	class DownloadTask extends MyAsyncTask<String, Integer, String> {
		/**
		 * mCurrentLength sums the values passed to publishProgress; mContentLength holds
		 * getContentLength, which is -1 when the server sends no length.
		 */
		private int mCurrentLength = 0;
		private int mContentLength = 0;

		@Override
		protected String doInBackground(String... params) {
			// Returned for non-200 responses and for any exception; only a full read and write
			// returns "success".
			String result = "fail";
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mContentLength = conn.getContentLength();
					File file = new File(
							SDCardUtils.getExternalFileDir(mContext),
							"install.apk");
					file.createNewFile();
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] bs = new byte[10 * 1024];
					int len = 0;

					for (;;) {
						len = is.read(bs);
						// Progress is published before the end-of-stream check, so the last update
						// carries -1.
						publishProgress(len);
						if (len == -1) {
							break;
						}
						bos.write(bs, 0, len);
					}
					bos.close();
					is.close();
					// The file is opened only after the whole body is in memory, so a failed read
					// leaves the file's previous contents in place.
					byte[] data = bos.toByteArray();
					try (FileOutputStream fos = new FileOutputStream(file)) {
						fos.write(data);
					}

					return "success";

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mCurrentLength += values[0];
			// Example: 512000 bytes read of 1024000 gives round(51200000.0) = 51200000,
			// long-divided by 1024000 = 50. Values below 1 are raised to 1 so the bar never looks
			// empty mid-download.
			int progress = (int) (Math.round(mCurrentLength * 100.0) / mContentLength);
			if (progress < 1) {
				progress = 1;
			}
			mProgressBar.setProgress(progress);
			mProgressText.setText(progress + "%");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBarView.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(1);
			mPositiveBtn.setClickable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Re-enabled on both outcomes so the user can start again.
			mPositiveBtn.setClickable(true);
			if ("success".equals(result)) {
				mProgressBar.setProgress(100);
				mProgressText.setText("100%");
				mInstallBtn.setVisibility(View.VISIBLE);
				mBtnView.setVisibility(View.GONE);
				File file = new File(
						SDCardUtils.getExternalFileDir(mContext),
						"install.apk");
				openFile(file);
				
				WebActivity webActivity=new WebActivity();
				webActivity.finish();
				
			} else {
				// Failure resets the bar and brings back the button row so the positive button can
				// retry.
				mProgressBar.setProgress(0);
				Toast.makeText(mContext, "下载失败，请点击重新下载",
						Toast.LENGTH_SHORT).show();
				mInstallBtn.setVisibility(View.GONE);
				mBtnView.setVisibility(View.VISIBLE);
			}
		}

	}

}
