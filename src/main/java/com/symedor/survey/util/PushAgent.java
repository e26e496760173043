/*
 * Registers and removes push subscriptions for a logged-in user through the push client. Each user
 * gets an alias built from the university code and user code, plus a topic named by the university
 * code alone. The set methods need non-null login data; the unset methods do nothing when it is
 * null.
 */
package com.symedor.survey.util;

import android.content.Context;

import com.symedor.survey.entity.LoginEntity;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushAgent {

    public static void setAlias(Context context, LoginEntity.LoginData logindata) {
        String usercode = logindata.usercode;
        String universitycode = logindata.universitycode;
        // The alias is the university code, an underscore, then the user code, e.g. "U1" and "42"
        // give "U1_42". unSetAlias builds the same string so it can remove it.
        String alias = universitycode + "_" + usercode;
        MiPushClient.setAlias(context, alias, null);
    }

    public static void unSetAlias(Context context, LoginEntity.LoginData logindata) {
        if (logindata != null) {
            String usercode = logindata.usercode;
            String universitycode = logindata.universitycode;
            String alias = universitycode + "_" + usercode;
            MiPushClient.unsetAlias(context, alias, null);
        }
    }

    public static void setTag(Context context, LoginEntity.LoginData logindata) {
        String universitycode = logindata.universitycode;
        MiPushClient.subscribe(context, universitycode, null);
    }

    public static void unSetTag(Context context, LoginEntity.LoginData logindata) {
        if (logindata != null) {
            String universitycode = logindata.universitycode;
            MiPushClient.unsubscribe(context, universitycode, null);
        }
    }
}
