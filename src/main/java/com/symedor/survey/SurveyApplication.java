/*
 * Process-wide application object that publishes itself and a CacheDAO through static getters. It
 * registers Xiaomi push only in the main process, routes the push SDK's logging to Logcat and
 * keeps one message handler. Login state and the server host live in the default
 * SharedPreferences: getLoginData parses the stored JSON on each call and isLogin, isStudent and
 * isAdmin build on it, while getBaseUrl and setBaseUrl read and write the "host" key. Every static
 * getter depends on onCreate having run, since before that mApplication is null.
 */
package com.symedor.survey;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.symedor.survey.db.CacheDAO;
import com.symedor.survey.entity.LoginEntity;
import com.symedor.survey.util.GsonUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.SurveyMessageReceiver;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Application
 */
public class SurveyApplication extends Application {
    /**
     * Null until onCreate runs; Constants' static initializers and every preference helper here
     * read it.
     */
    private static SurveyApplication mApplication = null;

    /**
     * Replaced with a new instance on each onCreate, built on the application context.
     */
    private static CacheDAO mCacheDAO = null;

    public static final String TAG = "com.symedor.survey.push";
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Static and created only when still null, so it survives repeated onCreate calls and only one
     * instance is ever created.
     */
    private static SurveyMessageReceiver.DemoHandler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything reached later in onCreate that calls getInstance() sees
        // a non-null value.
        mApplication = this;
        mCacheDAO = new CacheDAO(getApplicationContext());

        Log.d(TAG, "[SurveyApplication] onCreate");
        // In other processes of the app this is false, so push registration happens once, in the
        // main process.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        // Sends the push SDK's log lines to Log.d under TAG; setTag is ignored, so the SDK cannot
        // change the tag.
        Logger.setLogger(this, newLogger);
        if (handler == null) {
            handler = new SurveyMessageReceiver.DemoHandler(getApplicationContext());
        }
    }

    public static SurveyApplication getInstance() {
        return mApplication;
    }

    public static CacheDAO getCacheDAO() {
        return mCacheDAO;
    }

    /**
     * 判断是否登录
     *
     * @return true=已登录
     */
    public static boolean isLogin() {
        // A stored login flag whose JSON fails to yield data still counts as logged out.
        return getLoginData() != null;
    }

    /**
     * 判断是否是学生身份
     *
     * @return true=学生
     */
    public static boolean isStudent() {
        LoginEntity.LoginData loginData = getLoginData();
        // False when nobody is logged in, because a null login short-circuits before the role is
        // read.
        return loginData != null && loginData.role == Constants.Role.STUDENT;
    }

    /**
     * 判断是否是管理员身份
     *
     * @return true=管理员
     */
    public static boolean isAdmin() {
        LoginEntity.LoginData loginData = getLoginData();
        return loginData != null && loginData.role == Constants.Role.ADMIN;
    }

    /**
     * 获取登录数据
     *
     * @return 登录数据
     */
    public static LoginEntity.LoginData getLoginData() {
        // Returns null unless the "isLogin" flag is true and the stored "loginContent" parses into
        // an entity with non-null data; the JSON is parsed again on each call.
        LoginEntity.LoginData loginData = null;
        SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(mApplication);
        boolean isLogin = mPreference.getBoolean("isLogin", false);
        if (isLogin) {
            String loginContent = mPreference.getString("loginContent", "");
            LoginEntity loginEntity = GsonUtils.getEntity(loginContent, LoginEntity.class);
            if (loginEntity != null && loginEntity.data != null) {
                loginData = loginEntity.data;
            }
        }
        return loginData;
    }

    /**
     * 获取Host
     *
     * @return Host
     */
    public static String getBaseUrl() {
        // Falls back to Constants.Url.URL_HOST when no host has been saved.
        return PreferenceManager.getDefaultSharedPreferences(mApplication)
            .getString("host", Constants.Url.URL_HOST);
    }

    /**
     * 保存Host
     *
     * @param host 要保存的Host
     */
    public static void setBaseUrl(String host) {
        SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(mApplication);
        SharedPreferences.Editor editor = mPreference.edit();
        // The host is trimmed before storing, so surrounding spaces never reach getBaseUrl; a null
        // host throws here.
        editor.putString("host", host.trim());
        // commit writes to storage synchronously and blocks the calling thread until done.
        editor.commit();
    }

    // 仅在主进程中注册推送
    private boolean shouldInit() {
        // Looks for a running process whose pid is this process's pid and whose name equals the
        // package name, which is the name of the main process.
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Null until the first onCreate has created the handler.
     */
    public static SurveyMessageReceiver.DemoHandler getHandler() {
        return handler;
    }

}
