package com.ray.antush.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin keys for the A-Z contact lists. Keys are upper case; a key whose first character is
 * not A-Z starts with "#", so its contact falls under the "#" section.
 */
public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Full pinyin of a name, e.g. "张三" -> "ZHANGSAN", "Bob" -> "BOB", "9号" -> "#9HAO".
     */
    public static String getPingYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            sb.append(charPinyin(c));
        }
        String key = sb.toString();
        if (key.length() == 0) {
            return "";
        }
        char first = key.charAt(0);
        if (first < 'A' || first > 'Z') {
            key = "#" + key;
        }
        return key;
    }

    /**
     * The sort key stored with a contact.
     */
    public static String getStringPinYin(String text) {
        return getPingYin(text);
    }

    /**
     * The section of a name: "A".."Z", or "#".
     */
    public static String getFirstChar(String text) {
        String key = getPingYin(text);
        if (key.length() == 0) {
            return "#";
        }
        return key.substring(0, 1);
    }

    private static String charPinyin(char c) {
        if (Character.isWhitespace(c)) {
            return "";
        }
        if (c < 128) {
            return String.valueOf(Character.toUpperCase(c));
        }
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (all != null && all.length > 0) {
                return all[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return String.valueOf(c);
    }
}
