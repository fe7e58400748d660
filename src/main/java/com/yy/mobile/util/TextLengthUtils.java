/*
 * Shortens text to a display width in which characters below 128 count one unit and all others
 * count two, adding "..." when it cuts.
 */
package com.yy.mobile.util;

import android.text.TextUtils;

/**
 * 文本过长时截取
 *
 */
public class TextLengthUtils {

    /**
     * 截取字符串,非ASCII字符算2个长度
     *
     * @param s      字符串
     * @param length 截取长度
     * @return 截取后的字符串
     */
    public static String truncateToWidth(String s, int length) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        int max = 0;//字节指针
        int m = 0;//临时指针
        int cusor = 0;//字符串指针
        while (cusor < s.length()) {
            char c = s.charAt(cusor);
            if (c < 128) {
                ++max;
            } else {
                max += 2;
            }
            // m records where the width first reaches length, or length+1 on a wide character.
            // Example: "ab中文" with length 3 gives widths 1, 2, 4 and 6, so m=2 and the result is
            // "ab中...". If length is 0 or less, m stays 0 and the first character is kept.
            if (max == length || (c >= 128 && max == length + 1)) {
                m = cusor;
            }
            cusor++;
        }
        if (max <= length) {
            return s;
        }
        return s.substring(0, m + 1) + "...";
    }
}
