package com.ray.antush.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ray.antush.constants.Constants;

import java.util.regex.Matcher;

/**
 * Emoji tokens in chat text look like "#[emoji_012.png]#" (Constants.pattern). parseEmo shows
 * each as its picture (drawable emoji_012) while keeping the
 * token text, so the text sent stays the token.
 */
public class EmoParser {

    /**
     * Picture size in dp.
     */
    private static final int EMO_SIZE_DP = 22;

    public static CharSequence parseEmo(Context context, String text) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (context == null) {
            return builder;
        }
        int size = (int) (EMO_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Matcher m = Constants.pattern.matcher(text);
        while (m.find()) {
            String token = m.group();
            // "#[emoji_012.png]#" -> "emoji_012"
            String name = token.substring(2, token.length() - 6);
            Drawable d = loadEmo(context, name);
            if (d != null) {
                d.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * The length as shown: each emoji token counts as one character. "ab#[emoji_001.png]#" is 3.
     */
    public static int getTextSize(String text) {
        if (text == null) {
            return 0;
        }
        int size = text.length();
        Matcher m = Constants.pattern.matcher(text);
        while (m.find()) {
            size = size - m.group().length() + 1;
        }
        return size;
    }

    private static Drawable loadEmo(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }
}
