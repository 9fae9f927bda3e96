/*
 * Extends SpannableStringBuilder so that toString also lays asset images over emoticon tokens and
 * records a display length. Each match of Constants.pattern in the constructor's content gets an
 * ImageSpan decoded from an asset under face/png. size becomes the content length with each match
 * counted as one character. getSize is only meaningful after toString has run on a builder built
 * with both a context and content.
 */
package com.ray.antush.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ray.antush.constants.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

public class MySpannableStringBuilder extends SpannableStringBuilder {

	private Context ctx;
	private String content;
	private int size;

	public MySpannableStringBuilder() {
	}

	public MySpannableStringBuilder(Context ctx,String content) {
		super(content);
		this.ctx = ctx;
		this.content = content;

	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public String toString() {
		if (null != content && null != ctx) {
			Matcher m = Constants.pattern.matcher(content);
			int size = content.length();
			while (m.find()) {
				String tempText = m.group();
				// Each token counts as one character. For example, hi#[smile.png]# has length 15
				// and a 13-character token, giving 15 - 13 + 1 = 3.
				size = size - tempText.length() + 1;
				// Dropping two characters from each end turns #[smile.png]# into smile.png, which
				// is opened as face/png/smile.png.
				String png = tempText.substring(2, tempText.length() - 2);
				png = "face/png/" + png;
				try {
					InputStream in = ctx.getAssets().open(png);
					try {
						setSpan(new ImageSpan(ctx, BitmapFactory.decodeStream(in)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			setSize(size);
			return super.toString();
		}
		// Without content or context, returns the builder's text unchanged and leaves size as it was.
		return super.toString();
	}
}
