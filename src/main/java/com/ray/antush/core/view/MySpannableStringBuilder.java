/*
 * Puts an ImageSpan over each match of Constant.regex in the content, as a side effect of
 * toString. Each span uses a PNG read from assets. The same call stores in size the text length
 * with every match counted as one character. Without a context or content, the builder behaves as
 * a plain SpannableStringBuilder.
 */
package com.ray.antush.core.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ray.antush.constant.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySpannableStringBuilder extends SpannableStringBuilder
{
    private String content;

    private Context ctx;

    public MySpannableStringBuilder()
    {
        super();
    }

    private int size;

    public MySpannableStringBuilder(Context ctx, String content)
    {
        super(content);
        this.ctx = ctx;
        this.content = content;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    @Override
    public String toString()
    {

        // Without a context or content, the builder's text is returned as is. No spans are added and size is
        // left unchanged.
        if (content == null || ctx == null)
        {
            return super.toString();
        }
        else
        {
            Pattern p = Pattern.compile(Constant.regex);
            Matcher m = p.matcher(content);
            int size = content.length();
            while (m.find())
            {
                String tempText = m.group();
                // Each match counts as one character. For example, content of length 12 with one
                // 8-character match gives 12 - 8 + 1 = 5.
                size = size - tempText.length() + 1;
                // The asset name is the match with its first two and last two characters removed,
                // looked up under face/png/.
                String png = tempText.substring(2, tempText.length() - 2);
                png = "face/png/" + png;
                try
                {
                    InputStream in = ctx.getAssets().open(png);
                    try
                    {
                        // The span offsets come from the content string, which is also the
                        // builder's starting text.
                        this.setSpan(new ImageSpan(ctx, BitmapFactory.decodeStream(in)), m.start(),
                                m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch (IOException e)
                {
                    // A missing or unreadable asset leaves that match as plain text, but size has
                    // already been reduced for it.
                    e.printStackTrace();
                }
            }
            setSize(size);
        }
        return super.toString();
    }
}
