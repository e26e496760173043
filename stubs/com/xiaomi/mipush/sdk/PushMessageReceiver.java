// Stand-in for the Xiaomi push SDK's PushMessageReceiver (the SDK is not served); not the real library.
// A broadcast of action "com.xiaomi.mipush.RECEIVE_MESSAGE" carries the message in the string extras
// "content" and "description"; extra "event" is "arrived" or "clicked" for a notice, absent for a
// pass-through message.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"),
                intent.getStringExtra("description"));
        String event = intent.getStringExtra("event");
        if ("arrived".equals(event)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(event)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
