package com.xiaomi.mipush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.symedor.common.util.Boast;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.activity.LauncherActivity;
import com.symedor.survey.activity.StudentMainActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Receives push messages. Every notice is a task notice: its arrival adds one to "task_count" in
 * the "task" preferences, and a click opens the main page of the logged-in role.
 */
public class SurveyMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        show(message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        SharedPreferences preference = context.getSharedPreferences("task", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("task_count", preference.getInt("task_count", 0) + 1);
        editor.commit();
        show(message.getDescription());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Class<?> clazz = LauncherActivity.class;
        if (SurveyApplication.isLogin()) {
            clazz = SurveyApplication.isStudent() ? StudentMainActivity.class : TeacherMainActivity.class;
        }
        Intent intent = new Intent(context, clazz);
        // a running main page gets it in onNewIntent and reloads the tasks
        intent.putExtra("fromPush", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void show(String text) {
        Message msg = Message.obtain();
        msg.obj = text;
        SurveyApplication.getHandler().sendMessage(msg);
    }

    /**
     * Shows the text the receiver posts.
     */
    public static class DemoHandler extends Handler {
        private Context context;

        public DemoHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            Boast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    }
}
