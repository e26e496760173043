/*
 * Handles the end of a session. checkToken inspects a server response and, on error code 601,
 * clears the stored login flags, removes the user's push alias and tag, and sends the user back to
 * the login screen. clearToken does similar cleanup on logout. It also drops the cached login
 * content while keeping the user code and university name for the next login.
 */
package com.symedor.survey.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.symedor.common.util.Boast;
import com.symedor.survey.R;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.LoginActivity;
import com.symedor.survey.entity.BaseEntity;
import com.symedor.survey.entity.LoginEntity;

/**
 * token过期登录认证跳转
 */
public class TokenUtils {

    public static  void checkToken(Activity instance, String response){
        BaseEntity entity = GsonUtils
                .getEntity(response, BaseEntity.class);
        // A response that does not parse as BaseEntity, or that carries any other code, is
        // ignored.
        if ( entity != null && !TextUtils.isEmpty(entity.errorcode) && entity.errorcode.equals("601")) {//server return 601
            // Both PushAgent unset calls skip null login data, so this path tolerates a missing
            // session.
            LoginEntity.LoginData logindata = SurveyApplication.getLoginData();
            
            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(instance);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.remove("isLogin");
            mEditor.remove("isAutoLogin");
            mEditor.commit();
            PushAgent.unSetAlias(instance.getApplicationContext(), logindata);
            PushAgent.unSetTag(instance.getApplicationContext(), logindata);

            startLoginActivity(instance);
        }

    }
    
    // 用户注销时清除用户登录信息
    public static void clearToken(Context context) {
        LoginEntity.LoginData logindata = SurveyApplication.getLoginData();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.remove("isLogin");
        mEditor.remove("isAutoLogin");
        mEditor.remove("loginContent");    // 清空原来缓存
        // These reads use logindata directly, so clearToken needs login data to be present.
        mEditor.putString("def_usercode", logindata.usercode); // 记住用户名
        mEditor.putString("def_universityname", logindata.universityname); //记住用户单位
        mEditor.commit();
        
        PushAgent.unSetAlias(context, logindata);
        PushAgent.unSetTag(context, logindata);
    }

    public static void startLoginActivity(Activity instance) {
        Boast.makeText(
                instance,
                instance.getString(R.string.common_token_invalid),
                Toast.LENGTH_LONG)
                .show();
        // The current activity finishes before the login screen starts. CLEAR_TOP with NEW_TASK
        // removes any activities stacked above an existing login activity.
        instance.setResult(Activity.RESULT_OK);
        instance.finish();
        
        Intent intent = new Intent(instance, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }
}
