/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a local notification to
 * raise with XGPushManager.addLocalNotification.
 */
package com.tencent.android.tpush;

import java.util.HashMap;

/**
 * Unlike the SDK's class, this has no delivery date or time, so nothing can be scheduled.
 */
public class XGLocalMessage {
    private int type;
    private String title;
    private String content;
    private HashMap<String, Object> customContent;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCustomContent(HashMap<String, Object> customContent) {
        this.customContent = customContent;
    }

    public HashMap<String, Object> getCustomContent() {
        return customContent;
    }
}
