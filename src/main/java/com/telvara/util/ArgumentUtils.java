package com.telvara.util;

import com.quavilio.util.PrefUtil;

/**
 * Settings stored in the app's preferences; the getters and setters are PrefUtil's.
 */
public class ArgumentUtils extends PrefUtil
{

    public static boolean hasKey(String key)
    {
        return getPref().contains(key);
    }
}
