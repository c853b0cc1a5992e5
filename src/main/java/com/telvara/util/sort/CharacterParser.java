package com.telvara.util.sort;

import java.io.UnsupportedEncodingException;

/**
 * Spells Chinese text as pinyin initials, e.g. "武汉" gives "wh". The common characters of GB2312
 * (level 1) are ordered by pinyin, so the initial of such a character is found from its GB2312
 * code and the first character of each initial. Characters outside that range which begin city
 * names, and 重 (read chong in 重庆), come from a small table. Any other character is kept as it is.
 */
public class CharacterParser {
    /** The first level-1 character of each initial, in the same order as INITIALS. */
    private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
    /** Code after the last level-1 character (D7F9). */
    private static final int LEVEL_ONE_END = 0xD7FA;
    private static final String TABLE_CHARS = "重亳衢漯濮儋莆兖";
    private static final String TABLE_INITIALS = "cbqlpdpy";

    private static CharacterParser instance;

    private final int[] firstCodes = new int[FIRST_CHARS.length()];

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        for (int i = 0; i < firstCodes.length; i++) {
            firstCodes[i] = gbCode(FIRST_CHARS.charAt(i));
        }
    }

    /**
     * Pinyin initials (lower case) of each Chinese character of the text; other characters are
     * copied unchanged. A null text gives "".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            buffer.append(initial(chs.charAt(i)));
        }
        return buffer.toString();
    }

    private char initial(char c) {
        int index = TABLE_CHARS.indexOf(c);
        if (index != -1) {
            return TABLE_INITIALS.charAt(index);
        }
        int code = gbCode(c);
        if (code < firstCodes[0] || code >= LEVEL_ONE_END) {
            return c;
        }
        for (int i = firstCodes.length - 1; i >= 0; i--) {
            if (code >= firstCodes[i]) {
                return INITIALS.charAt(i);
            }
        }
        return c;
    }

    /** GB2312 code of a character as an unsigned 16-bit value, or -1 when it has none. */
    private static int gbCode(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
