/*
 * Runs the login screen: it fills the university, username and password fields from stored
 * defaults, loads the university list first from the local cache and then from the network, and
 * checks the server for a newer app version. The university field autocompletes against the loaded
 * names. Login strips spaces, matches the typed university by name, points the app's base URL at
 * that university's host, checks the fields and sends the login request. On success it saves the
 * login state to shared preferences, sets push alias and tags, registers for push, opens the main
 * page and closes itself. mUniversityList is shared by the cache task, the network fetch and
 * login, and login refuses to proceed until it holds a successful list.
 */
package com.symedor.survey.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.Boast;
import com.symedor.common.util.ListUtils;
import com.symedor.common.util.MetadataUtils;
import com.symedor.common.util.NetWorkHelper;
import com.symedor.common.util.PhoneUtils;
import com.symedor.common.util.UrlUtils;
import com.symedor.survey.Constants;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.entity.CheckVerEntity;
import com.symedor.survey.entity.LoginEntity;
import com.symedor.survey.entity.UniversityList;
import com.symedor.survey.entity.UniversityList.University;
import com.symedor.survey.task.CheckVersionTask;
import com.symedor.survey.task.CommonGetTask;
import com.symedor.survey.task.GetUniversitiesTask;
import com.symedor.survey.task.LoginTask;
import com.symedor.survey.task.ResponseListener;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.PushAgent;
import com.symedor.survey.util.ValidateUtils;
import com.symedor.survey.weight.CheckVersionDialog;
import com.symedor.survey.weight.UniversityInputTextView;
import com.symedor.survey.weight.UniversityInputTextView.OnUniversityFocusChangeListener;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements ResponseListener {

    private ViewGroup mRootView;
    private UniversityInputTextView mUniversityText;
    private EditText mUserNameText;
    private EditText mUserPwdText;
    private ImageView mUniversityClsImage;
    private Button mLoginBtn;
    /**
     * Read from the "def_usercode" preference; when non-empty it prefills the username and moves
     * focus to the password field.
     */
    private String mDefaultUserCode = null;
    /**
     * Never changed in this class, so true is what gets saved under "isAutoLogin" on every
     * successful login.
     */
    private boolean isAutoLogin = true;
    private ProgressBar mUniversityProgressBar;
    /**
     * Set by LoadCacheTask before the network fetch starts; requestUniversities uses it to decide
     * whether to lock the field while loading.
     */
    private boolean isUniversityCacheExist = false;
    private String mDefaultUniversityName;

    /**
     * Filled from the cache and then replaced by a successful network response; login only
     * proceeds when it is non-null with result "ok".
     */
    private UniversityList mUniversityList = null;
    /**
     * Set by login() from the typed name; tryLogin uses its code and the success handler saves its
     * name as the default.
     */
    private University mUniversity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = getApplicationContext();
        mDefaultUserCode = mSharedPreferences.getString("def_usercode", "");
        mDefaultUniversityName = mSharedPreferences.getString("defaultunname", "");
        initView();
        // The cache task's onPostExecute starts requestUniversities, so the network fetch always
        // follows the cache read; the version check runs alongside both.
        new LoadCacheTask().executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        checkVersion();
    }

    public void checkVersion() {
        // Five values, in the same order as the five @ placeholders in the query string below.
        String arg[] = {"3", "2", MetadataUtils.getMetadata(mContext, Constants.CHANNEL),
                "3", MetadataUtils.getMetadata(mContext, Constants.CHANNEL)};
        String url = UrlUtils.getUrlWithParams("http://admin.survey.example/api/Login.aspx?action=checkversion&version=@&clienttype=@&channelcode=@&systemtype=@&plant=@", arg);
        new CheckVersionTask(mContext, new ResponseListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String value) {
            }

            @Override
            public void onPostExecute(String content) {
                dismissProgressDialog();
                CheckVerEntity checkVerEntity = GsonUtils.getEntity(content, CheckVerEntity.class);
                // Any result other than "ok" is ignored and no dialog appears.
                if (checkVerEntity.result.equals("ok")) {
                    String url = checkVerEntity.data.url;
                    String desc = mContext.getResources().getString(R.string.version_alert_pre);
                    desc = String.format(desc, checkVerEntity.data.versionname, checkVerEntity.data.updateContent);
                    // A forceupdate of "1" means forced, and the negation is what the dialog
                    // receives as its second argument, so a forced update passes false.
                    boolean forceupdate = checkVerEntity.data.forceupdate.equals("1");
                    int versionCode = PhoneUtils.getPackageInfo(mContext).versionCode;
                    // Whole-number comparison: a server versioncode of "12" against an installed
                    // 11 shows the dialog, while 11 or lower does nothing. A non-numeric value
                    // makes parseInt throw NumberFormatException.
                    if (Integer.parseInt(checkVerEntity.data.versioncode) > versionCode) {
                        CheckVersionDialog dialog = new CheckVersionDialog(LoginActivity.this, !forceupdate, url, desc);
                        dialog.setTitle("新版本提示");
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                dismissProgressDialog();
            }
        }).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private void requestUniversities() {
        new GetUniversitiesTask(mContext, new ResponseListener() {

            @Override
            public void onPreExecute() {
                // Without a cache the field is locked and shows a loading hint plus the spinner
                // until the fetch ends; with a cache it stays usable with the normal hint during
                // the refresh.
                if (!isUniversityCacheExist) {
                    mUniversityProgressBar.setVisibility(View.VISIBLE);
                    mUniversityText.setHint(R.string.login_university_loading_hint);
                    mUniversityText.setEnabled(false);
                } else {
                    mUniversityText.setHint(R.string.login_university_hint);
                    mUniversityProgressBar.setVisibility(View.GONE);
                    mUniversityText.setEnabled(true);
                }
            }

            @Override
            public void onProgressUpdate(String value) {

            }

            @Override
            public void onPostExecute(String content) {
                // The field is unlocked whatever the response says, so the user can still type
                // when the result is not "ok".
                mUniversityProgressBar.setVisibility(View.GONE);
                mUniversityText.setHint(R.string.login_university_hint);
                mUniversityText.setEnabled(true);
                UniversityList universityList = GsonUtils.getEntity(content, UniversityList.class);
                // Only a successful response replaces mUniversityList and the suggestions;
                // otherwise any list loaded from the cache stays in use.
                if (universityList.result.equals("ok")) {
                    mUniversityList = universityList;
                    ArrayList<University> universities = mUniversityList.data;
                    mUniversityText.setAutoComplete(true);
                    mUniversityText.setAutoCompleteList(getTextList(universities));
                }
            }

            @Override
            public void onFail(Exception e) {
                // On failure only the UI is restored; mUniversityList keeps whatever the cache
                // provided, which may be null.
                mUniversityProgressBar.setVisibility(View.GONE);
                mUniversityText.setHint(R.string.login_university_hint);
                mUniversityText.setEnabled(true);
            }
        }).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
                "http://api.survey.example//api/mi/universitys");
    }

    /**
     * Returns the names in list order; an empty list gives an empty result.
     */
    private ArrayList<String> getTextList(final ArrayList<University> universities) {
        ArrayList<String> textList = new ArrayList<String>();
        for (University university : universities) {
            textList.add(university.name);
        }
        return textList;
    }

    /**
     * Looks up and wires the views, so it must run after setContentView; listeners call login()
     * and toggle the clear button.
     */
    private void initView() {
        mUniversityProgressBar = (ProgressBar) findViewById(R.id.university_progress);
        mUniversityText = (UniversityInputTextView) findViewById(R.id.university_text);
        // Suggestions stay off until a list arrives from the cache or the network.
        mUniversityText.setAutoComplete(false);
        mUniversityText.setOnUniversityFocusChangeListener(new OnUniversityFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text; the plain
                // focus listener further down applies the same rule.
                if (!TextUtils.isEmpty(mUniversityText.getText().toString()) && hasFocus) {
                    mUniversityClsImage.setVisibility(View.VISIBLE);
                } else {
                    mUniversityClsImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(int position) {
                // Choosing a suggestion moves focus straight on to the username.
                mUserNameText.requestFocus(0);
            }
        });
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputFromWindow();
            }
        });
        mUserNameText = (EditText) findViewById(R.id.username_text);
        mUserPwdText = (EditText) findViewById(R.id.userpwd_text);
        mUniversityClsImage = (ImageView) findViewById(R.id.university_cls);

        if (!TextUtils.isEmpty(mDefaultUniversityName)) {
            mUniversityText.setText(mDefaultUniversityName);
        }
        if (!TextUtils.isEmpty(mDefaultUserCode)) {
            mUserNameText.setText(mDefaultUserCode);
        }
        // With a remembered user code the password is the only field left to type, so focus goes
        // there.
        if (!TextUtils.isEmpty(mDefaultUserCode)) {
            mUserPwdText.requestFocus();
        }

        mUserPwdText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits, just like the login button.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        login();
                        break;
                    default:
                        break;
                }
                // Returning true for every action marks the action as handled, including actions
                // other than Done.
                return true;
            }
        });
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mUniversityText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(mUniversityText.getText().toString()) && hasFocus) {
                    mUniversityClsImage.setVisibility(View.VISIBLE);
                } else {
                    mUniversityClsImage.setVisibility(View.GONE);
                }
            }
        });
        mUniversityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher shows the clear button for any non-empty text, even without focus,
                // so emptying the field hides it again.
                if (!TextUtils.isEmpty(s.toString())) {
                    mUniversityClsImage.setVisibility(View.VISIBLE);
                } else {
                    mUniversityClsImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mUniversityClsImage = (ImageView) findViewById(R.id.university_cls);
        mUniversityClsImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher above, which hides the button.
                mUniversityText.setText("");
            }
        });
    }

    private void login() {
        // Spaces are stripped from the university and username and written back into the fields
        // before any checks run; the password is left as typed.
        mUniversityText.setText(mUniversityText.getText().toString().replace(" ", ""));
        mUserNameText.setText(mUserNameText.getText().toString().replace(" ", ""));
        // Without a usable list no login is tried: the list is requested again and the user is
        // told it is missing.
        if (mUniversityList != null && mUniversityList.result.equals("ok")) {
            // The lookup runs only when the university check passes; the checks that follow return
            // early on the first field that fails.
            if (ValidateUtils.checkEditText(mContext, mUniversityText, R.string.login_error_no_university)) {
                mUniversity = getUniversity(mUniversityText.getText().toString());
                if (mUniversity == null) {
                    mUniversityText.requestFocus();
                    Boast.makeText(mContext, R.string.login_error_university_no_exist).show();
                } else {
                    // The base URL changes here, before the username and password checks, so it
                    // stays switched even when one of those checks stops the login.
                    SurveyApplication.setBaseUrl(mUniversity.host);
                    if (!ValidateUtils.checkEditText(mContext, mUserNameText, R.string.login_error_no_username)) {
                        return;
                    }
                    if (!ValidateUtils.checkEditText(mContext, mUserPwdText, R.string.login_error_no_userpwd)) {
                        return;
                    }
                    if (!ValidateUtils.checkPassWord(mContext, mUserPwdText)) {
                        return;
                    }
                    tryLogin();
                }
            }
        } else {
            requestUniversities();
            Boast.makeText(mContext, R.string.login_error_no_university_list).show();
        }
    }

    /**
     * Compares with spaces removed on both sides, so "Hill Univ" matches "HillUniv". It returns
     * the first match, or null when none matches. It reads mUniversityList.data and is only called
     * after login() has confirmed the list exists.
     */
    private University getUniversity(String text) {
        for (University university : mUniversityList.data) {
            String name = university.name.replace(" ", "");
            if (name.equals(text.replace(" ", ""))) {
                return university;
            }
        }
        return null;
    }

    private void tryLogin() {
        String username = mUserNameText.getText().toString();
        String pwd = mUserPwdText.getText().toString();
        // University code, username and password, in the order the login URL template expects.
        String arg[] = { mUniversity.code, username, pwd };
        String url = UrlUtils.getUrlWithParams(Constants.Url.URL_LOGIN, arg);
        // When no network is available only a toast is shown and no request is sent; this activity
        // is the LoginTask's listener.
        if (!NetWorkHelper.isNetAvailable(mContext)) {
            showShortToast(getString(R.string.network_null));
        } else {
             new LoginTask(mContext, this).executeOnExecutor(
             MyAsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    @Override
    public void onPreExecute() {
        // The dialog opened here is closed again in both onPostExecute and onFail.
        showProgressDialog();
    }

    @Override
    public void onPostExecute(String content) {
        dismissProgressDialog();
        LoginEntity loginEntity = GsonUtils.getEntity(content, LoginEntity.class);
        if (loginEntity.result.equals("ok")) {
            long begin = System.currentTimeMillis();
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("isLogin", true);
            mEditor.putBoolean("isAutoLogin", isAutoLogin);
            mEditor.putString("loginContent", content);
            mEditor.putString("defaultunname", mUniversity.name);
            // commit writes synchronously, so the login state is stored before this screen
            // finishes.
            mEditor.commit();
            String usercode = loginEntity.data.usercode;
            String universitycode = loginEntity.data.universitycode;
            PushAgent.setAlias(mContext, loginEntity.data);
            PushAgent.setTag(mContext, loginEntity.data);
            // Push registration values: the university code, the university code and user code
            // joined by an underscore (e.g. "U01_1001"), and the device IMEI.
            String arg[] = { loginEntity.data.universitycode,
                    universitycode + "_" + usercode, PhoneUtils.getIMEI(mContext) };
            String url = com.symedor.survey.util.UrlUtils.getUrlWithParams(Constants.Url.REGISTER_PUSH, arg);
            // A null listener means the outcome of the push registration is not handled here.
            new CommonGetTask(mContext, null).executeOnExecutor(
                    MyAsyncTask.THREAD_POOL_EXECUTOR, url);
            startMainPage();
            // Finishing removes the login screen, so Back from the main page does not return to
            // it.
            finish();
            long end = System.currentTimeMillis();
            // Logs how long the success branch took, in milliseconds.
            Log.i("@LoginTiming", "end-st :" + (end - begin));
        } else {
            // A response that parses but is not "ok" is handed to dealError as an entity; onFail
            // passes the exception instead.
            dealError(loginEntity, null, R.string.login_error);
        }
    }

    @Override
    public void onProgressUpdate(String value) {
    }

    @Override
    public void onFail(Exception e) {
        dismissProgressDialog();
        dealError(null, e, R.string.login_error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open when the activity is destroyed mid-request.
        dismissProgressDialog();
    }

    /**
     * Reads the cached university list response from the cache store, keyed by the list endpoint's
     * URL key. It parses the response in the background and stores it in mUniversityList. On the
     * UI thread it enables suggestions when the list has entries and then always starts the
     * network refresh.
     */
    private class LoadCacheTask extends MyAsyncTask<String, Void, ArrayList<University>> {
        @Override
        protected ArrayList<University> doInBackground(String... params) {
            String url = "http://api.survey.example//api/mi/universitys";
            String content = SurveyApplication.getCacheDAO().getContent(
                    UrlUtils.getUrlKey(url));
            mUniversityList = GsonUtils.getEntity(content, UniversityList.class);
            // Returns null when the cached content parses to no entity, which onPostExecute treats
            // as having no cache.
            return mUniversityList != null ? mUniversityList.data : null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<University> result) {
            super.onPostExecute(result);
            // Both a null result and an empty list count as having no cache.
            if (!ListUtils.isEmpty(result)) {
                isUniversityCacheExist = true;
                mUniversityText.setAutoComplete(true);
                mUniversityText.setAutoCompleteList(getTextList(result));
            } else {
                isUniversityCacheExist = false;
            }
            // Runs in both branches, so the network list always refreshes the cached one.
            requestUniversities();
        }
    }

}
