/*
 * Lets a logged-in user change their password. If no login exists once the activity is created,
 * the login screen is started. The submit button runs checkValidate, and when it passes, builds
 * the MODIFY_PWD URL from the old password, the new password and the user code, then runs
 * ModifyPWDTask. A BaseEntity response whose result is "ok" shows a success toast and finishes the
 * activity; any other result, or a failure, goes to dealError with the modify-error message.
 */
package com.symedor.survey.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.entity.BaseEntity;
import com.symedor.survey.task.ModifyPWDTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.TokenUtils;
import com.symedor.survey.util.UrlUtils;

public class ModifyPwdFragment extends BaseFragment implements
		View.OnClickListener, ResponseListener {
	private EditText mOldPwdText;
	private EditText mNewPwdText;
	private EditText mRepeatPwdText;
	private Button mSubmitBtn;

	public static ModifyPwdFragment newInstance() {
		ModifyPwdFragment fragment = new ModifyPwdFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!SurveyApplication.isLogin()) {
			TokenUtils.startLoginActivity(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modify_pwd, container,
				false);
		mOldPwdText = (EditText) view.findViewById(R.id.old_pwd_text);
		mNewPwdText = (EditText) view.findViewById(R.id.new_pwd_text);
		mRepeatPwdText = (EditText) view.findViewById(R.id.repeat_pwd_text);
		mSubmitBtn = (Button) view.findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			if (checkValidate()) {
				String usercode = SurveyApplication.getLoginData().usercode;
				// The three values fill the MODIFY_PWD URL in this order: old password, new
				// password, user code.
				String url = UrlUtils
						.getUrlWithParams(
								Constants.Url.MODIFY_PWD,
								new String[] {
										mOldPwdText.getText().toString(),
										mNewPwdText.getText().toString(),
										usercode });
				new ModifyPWDTask(getActivity(), this).executeOnExecutor(
						MyAsyncTask.THREAD_POOL_EXECUTOR, url);
			}
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its message, focuses the offending
	 * field and returns false. For example, with old "a", new "b" and repeat "a", the fifth check
	 * (old equals repeat) fails with error2 before the mismatch check can report error1. An empty
	 * repeat field shows the same message as an empty new field.
	 */
	private boolean checkValidate() {
		boolean isValidate = false;
		if (TextUtils.isEmpty(mOldPwdText.getText().toString())) {
			showShortToast(getString(R.string.pwd_original_null));
			mOldPwdText.requestFocus();
		} else if (TextUtils.isEmpty(mNewPwdText.getText().toString())) {
			showShortToast(getString(R.string.pwd_new_null));
			mNewPwdText.requestFocus();
		} else if (TextUtils.isEmpty(mRepeatPwdText.getText().toString())) {
			showShortToast(getString(R.string.pwd_new_null));
			mRepeatPwdText.requestFocus();
		} else if (mOldPwdText.getText().toString()
				.equals(mNewPwdText.getText().toString())) {
			showShortToast(getString(R.string.pwd_new_pwd_error2));
			mNewPwdText.requestFocus();
		} else if (mOldPwdText.getText().toString()
				.equals(mRepeatPwdText.getText().toString())) {
			showShortToast(getString(R.string.pwd_new_pwd_error2));
			mRepeatPwdText.requestFocus();
		} else if(!mNewPwdText.getText().toString()
				.equals(mRepeatPwdText.getText().toString())){
			showShortToast(getString(R.string.pwd_new_pwd_error1));
			mRepeatPwdText.requestFocus();
		}else {
			isValidate = true;
		}
		return isValidate;
	}

	@Override
	public void onPreExecute() {
		showProgressDialog(R.string.common_doing);
	}

	@Override
	public void onPostExecute(String content) {
		// The progress dialog and the result are handled only while the fragment is still attached
		// to its activity.
		if (isAdded()) {
			dismissProgressDialog();
			BaseEntity baseEntity = GsonUtils.getEntity(content,
					BaseEntity.class);
			// The call only counts as a success when the result field is exactly "ok"; a null
			// parse also falls through to dealError.
			if (baseEntity != null && "ok".equals(baseEntity.result)) {
				showShortToast(R.string.pwd_modify_success);
				getActivity().finish();
			} else {
				dealError(baseEntity, null, R.string.pwd_modify_error);
			}
		}
	}

	@Override
	public void onProgressUpdate(String value) {
	}

	@Override
	public void onFail(Exception e) {
		// Unlike onPostExecute, this path does not check isAdded before dismissing the dialog and
		// reporting.
		dismissProgressDialog();
		dealError(null, e, R.string.pwd_modify_error);
	}

}
