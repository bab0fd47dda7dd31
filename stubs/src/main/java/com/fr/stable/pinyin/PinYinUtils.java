package com.fr.stable.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Stands in for the reporting platform: the pinyin initials of a text (pinyin4j); characters that
 * are not Chinese are kept as they are.
 */
public class PinYinUtils {

    public static String pinyinFirstLetters(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
