/*
 * Provides a message input box that replaces the platform paste action with its own. On paste it
 * inserts the clipboard text at the cursor, runs the whole text through EmoParser.parseEmo and
 * puts the result back into the field. A private helper turns each match of Constants.pattern into
 * an ImageSpan drawn from a PNG in the app assets; it uses the context saved by whichever
 * constructor ran.
 */
package com.ray.antush.widgets.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ray.antush.constants.Constants;
import com.ray.antush.utils.EmoParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

public class SendMsgEditText extends EditText {
	private static final int ID_PASTE = android.R.id.paste;
	/**
	 * Saved by every constructor so getDraftFace can open assets and build ImageSpans.
	 */
	private Context con;

	public SendMsgEditText(Context context) {
		super(context);
		con = context;
	}

	public SendMsgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
	}

	public SendMsgEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean wasConsumed;
		// Only the paste menu id is handled here; every other id goes to the default EditText
		// handling.
		if (id == ID_PASTE) {
			ClipboardManager clip = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence paste = clip.getText();
			Editable text = getText();
			// The clipboard text goes in at the selection start, before the whole buffer is
			// re-parsed.
			int index = getSelectionStart();
			text.insert(index, paste.toString());
			// setText replaces the whole content with the parsed result, so existing spans are
			// rebuilt by parseEmo rather than kept.
			setText(EmoParser.parseEmo(getContext(), text
					.toString()));
			// The cursor always lands at the end of the text, even when the paste was made in the
			// middle.
			setSelection(getText().length());
			wasConsumed = true;
		} else {
			wasConsumed = super.onTextContextMenuItem(id);
		}
		return wasConsumed;
	}

	/**
	 * Builds the spannable by dropping two characters from each end of a match and prefixing the
	 * rest with "face/png/" to name the asset; a 10-character match gives a 6-character file name.
	 * The span covers the full match, so the image replaces the whole token.
	 */
	private SpannableStringBuilder getDraftFace(String draft) {
		SpannableStringBuilder sb = new SpannableStringBuilder(draft);
		Matcher m = Constants.pattern.matcher(draft);
		while (m.find()) {
			String tempText = m.group();
			String png = tempText.substring(2, tempText.length() - 2);
			png = "face/png/" + png;
			try {
				InputStream in = con.getAssets().open(png);
				try {
					sb.setSpan(new ImageSpan(con, BitmapFactory.decodeStream(in)), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					// Closed in finally so the stream is released even if decoding or setSpan
					// throws.
					in.close();
				}
			} catch (IOException e) {
				// A match whose asset cannot be opened stays as plain text, and the loop goes on
				// to the next match.
				e.printStackTrace();
			}
		}
		return sb;

	}
}
