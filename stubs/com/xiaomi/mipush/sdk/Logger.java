// Stand-in for the Xiaomi push SDK's Logger (the SDK is not served); not the real library.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    /**
     * The stand-in writes no log of its own, so the logger is not kept.
     */
    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
