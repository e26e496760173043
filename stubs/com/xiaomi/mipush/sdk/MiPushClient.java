// Stand-in for the Xiaomi push SDK's MiPushClient (the SDK is not served); not the real library.
// There is no push service: it keeps the registered alias and topics in the "mipush" preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    /**
     * Does nothing here, whereas the real client registers the app with the Xiaomi push service.
     */
    public static void registerPush(Context context, String appID, String appToken) {
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, "alias", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "alias", alias, false);
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, "topic", topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topic", topic, false);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("alias", new HashSet<String>()));
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("topic", new HashSet<String>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    private static void change(Context context, String key, String value, boolean add) {
        Set<String> set = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
        prefs(context).edit().putStringSet(key, set).commit();
    }
}
