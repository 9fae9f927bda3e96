package com.ray.core.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String and collection checks shared by the whole app.
 */
public class StringUtils {

    // Mainland mobile numbers: 11 digits starting with 1 and 3-9.
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    // Version B: a mail address, name@host.domain.
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isMatchPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * True when the collection has at least one element.
     */
    public static boolean isValidate(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValidate(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isValidate(Object[] array) {
        return array != null && array.length > 0;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getStringFromDate(Date date, String pattern) {
        if (date == null) {
            date = new Date();
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Version B: the text without emoji (characters outside the Basic Multilingual Plane, that is
     * surrogate pairs, and the symbols and dingbats blocks).
     */
    public static String filterEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Version B: today's folder for an upload key, e.g. "2016/05/04/".
     */
    public static String getTodayPath() {
        return getStringFromDate(new Date(), "yyyy/MM/dd/");
    }
}
