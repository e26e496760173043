// Stand-in for the Xiaomi push SDK's MiPushMessage (the SDK is not served); not the real library.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;
    private final String description;

    MiPushMessage(String content, String description) {
        this.content = content;
        this.description = description;
    }

    /** The payload of a pass-through message. */
    public String getContent() {
        return content;
    }

    /** The text a notice shows. */
    public String getDescription() {
        return description;
    }
}
