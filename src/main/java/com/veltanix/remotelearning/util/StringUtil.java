/*
 * Masks a name by keeping its first character and replacing every later character with an
 * asterisk.
 */
package com.veltanix.remotelearning.util;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtil {
    /**
     * 姓名脱敏：保留姓，名字用*代替
     */
    public static String replaceLastName(String name) {
        // Null, empty and one-character names come back unchanged.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        // A three-character name becomes its first character followed by "**".
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append("*");
        }
        return sb.toString();
    }
}
