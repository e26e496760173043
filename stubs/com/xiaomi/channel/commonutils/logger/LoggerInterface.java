// Stand-in for the Xiaomi push SDK's LoggerInterface (the SDK is not served); not the real library.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
