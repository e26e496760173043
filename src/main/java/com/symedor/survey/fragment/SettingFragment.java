/*
 * Shows the settings screen with the user name, the app version, and entries for version check,
 * feedback, password change and logout. The isMenuFragment flag, read from the arguments or from
 * saved state, chooses between the student and teacher layouts. The version entry runs
 * CheckVersionTask with this fragment as listener, and onPostExecute compares the server's version
 * code with the installed one. Logout asks for confirmation, then sends a push-unregister request
 * and clears the token, notifications and the "task" preferences. Finally it opens LoginActivity
 * and finishes the host.
 */
package com.symedor.survey.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.DialogUtils;
import com.symedor.common.util.MetadataUtils;
import com.symedor.common.util.PhoneUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.FeedBackActivity;
import com.symedor.survey.activity.LoginActivity;
import com.symedor.survey.activity.ModifyPwdActivity;
import com.symedor.survey.entity.CheckVerEntity;
import com.symedor.survey.entity.LoginEntity;
import com.symedor.survey.task.CheckVersionTask;
import com.symedor.survey.task.CommonGetTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.TokenUtils;
import com.symedor.survey.util.UrlUtils;
import com.symedor.survey.weight.CheckVersionDialog;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,
        ResponseListener {

    /**
     * The key for isMenuFragment, used both in the arguments and in saved state.
     */
    private static final String IS_MENU = "isMenuFragment";
    private ViewGroup mCheckVerView;
    private ViewGroup mFeedBackView;
    private ViewGroup mPwdView;

    private TextView mUserNameView;
    private Button mLogoutBtn;
    private TextView mVersionView;

    /**
     * When true, getItemResourceId picks the student layout. It defaults to false, the teacher
     * layout, when no argument is given.
     */
    private boolean isMenuFragment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            // Missing arguments and a missing key both give false.
            isMenuFragment = bundle != null && bundle.containsKey(IS_MENU) ? bundle.getBoolean(IS_MENU)
                    : false;
        } else {
            isMenuFragment = savedInstanceState
                    .getBoolean(getInstanceStateKey(IS_MENU));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(getInstanceStateKey(IS_MENU), isMenuFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout comes from getItemResourceId, so isMenuFragment must already be restored in
        // onCreate. It is inflated without a parent view.
        View rootView = inflater.inflate(getItemResourceId(), null);
        mCheckVerView = (ViewGroup) rootView.findViewById(R.id.version_view);
        mCheckVerView.setOnClickListener(this);
        mFeedBackView = (ViewGroup) rootView.findViewById(R.id.feedback_view);
        mFeedBackView.setOnClickListener(this);
        mPwdView = (ViewGroup) rootView.findViewById(R.id.pwd_view);
        mPwdView.setOnClickListener(this);
        mUserNameView = (TextView) rootView.findViewById(R.id.username_view);
        mVersionView = (TextView) rootView.findViewById(R.id.version_text);
        // The version text is the installed package's versionName. The user name comes from
        // SurveyApplication's login data, which must be present here.
        mVersionView.setText(PhoneUtils.getPackageInfo(getActivity()).versionName);
        mUserNameView.setText(getString(R.string.setting_userinfo,
                SurveyApplication.getLoginData().username));
        mLogoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        return rootView;
    }

    /**
     * 显示注销对话框
     */
    private void showDialog() {
        // Confirming runs the logout steps below, and cancelling does nothing.
        DialogUtils.dialogBuilder(getActivity(),
                getString(R.string.dialog_exit_title),
                getString(R.string.dialog_exit_message),
                getString(R.string.dialog_exit_ok),
                getString(R.string.dialog_exit_cancel),
                new DialogUtils.DialogCallBack() {

                    @Override
                    public void onComplete() {
                        LoginEntity.LoginData loginData = SurveyApplication
                                .getLoginData();
                        // The unregister URL is built from the university code, the user code and
                        // the device IMEI. The request runs with a null listener, so logout goes
                        // on without waiting for its answer.
                        String[] params = {loginData.universitycode,
                                loginData.usercode, PhoneUtils.getIMEI(getActivity())};
                        String url = UrlUtils
                                .getUrlWithParams(
                                        Constants.Url.REMOVE_REGISTER_PUSH,
                                        params);
                        new CommonGetTask(getActivity(), null)
                                .executeOnExecutor(
                                        MyAsyncTask.THREAD_POOL_EXECUTOR, url);
                        TokenUtils.clearToken(getActivity());

                        NotificationManager nm = (NotificationManager) getActivity()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll(); // 取消消息通知

                        // 清除偏好
                        SharedPreferences preference = getActivity()
                                .getSharedPreferences("task", Context.MODE_PRIVATE);
                        // commit writes the cleared preferences synchronously before LoginActivity
                        // starts.
                        SharedPreferences.Editor editor = preference.edit();
                        editor.clear();
                        editor.commit();
                        startActivity(new Intent(getActivity(),
                                LoginActivity.class));
                        // Finishing the host removes the settings screen from the back stack
                        // behind LoginActivity.
                        getActivity().finish();

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == mCheckVerView) {
            // The five values fill the five @ placeholders of the check URL in order. The CHANNEL
            // metadata is used for both channelcode and plant.
            String[] params = new String[]{
                    "3",
                    "2",
                    MetadataUtils.getMetadata(getActivity(),
                            Constants.CHANNEL),
                    "3",
                    MetadataUtils.getMetadata(getActivity(),
                            Constants.CHANNEL)};
            String url = com.symedor.common.util.UrlUtils
                    .getUrlWithParams(
                            "http://updates.example/api/Login.aspx?action=checkversion&version=@&clienttype=@&channelcode=@&systemtype=@&plant=@",
                            params);
            new CheckVersionTask(getActivity(), this)
                    .executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url);
        } else if (v == mFeedBackView) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FeedBackActivity.class);
            startActivity(intent);
        } else if (v == mPwdView) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ModifyPwdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPreExecute() {
        showProgressDialog(R.string.version_checking);

    }

    @Override
    public void onPostExecute(String content) {
        if (isAdded()) {
            dismissProgressDialog();
            CheckVerEntity checkVerEntity = GsonUtils.getEntity(content,
                    CheckVerEntity.class);
            // data is read only when result is "ok". forceupdate equal to "1" makes the dialog
            // receive false as its second argument. The check compares the server's versioncode,
            // parsed as an int, with the installed versionCode. For example, "12" against 11 opens
            // the dialog, while "11" or lower shows the no-newer toast.
            if (checkVerEntity.result.equals("ok")) {
                String url = checkVerEntity.data.url;
                String desc = getActivity().getResources().getString(
                        R.string.version_alert_pre);
                desc = String.format(desc, checkVerEntity.data.versionname,
                        checkVerEntity.data.updateContent);
                boolean forceupdate = checkVerEntity.data.forceupdate
                        .equals("1");
                int versionCode = PhoneUtils.getPackageInfo(getActivity()).versionCode;
                // 判断服务器版本
                if (Integer.parseInt(checkVerEntity.data.versioncode) > versionCode) {
                    CheckVersionDialog checkVersionDialog = new CheckVersionDialog(
                            getActivity(), !forceupdate, url, desc);
                    checkVersionDialog.setTitle("新版本提示");
                    checkVersionDialog.show();
                } else {
                    showShortToast(R.string.version_no_more_new);
                }
            } else {
                showShortToast(R.string.version_check_error);
            }
        }
    }

    @Override
    public void onProgressUpdate(String value) {

    }

    @Override
    public void onFail(Exception e) {
        // The progress dialog and toast are touched only while the fragment is attached.
        if (isAdded()) {
            dismissProgressDialog();
            showShortToast(R.string.version_check_error);
        }
    }

    /**
     * true gives the student layout, false the teacher layout.
     */
    private int getItemResourceId() {
        return isMenuFragment ? R.layout.fragment_student_setting
                : R.layout.fragment_teacher_setting;
    }

}
