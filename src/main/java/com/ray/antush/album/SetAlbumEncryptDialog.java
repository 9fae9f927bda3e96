/*
 * An untitled dialog on a transparent background that shows an image preview above a line of text.
 * Callers replace the text through upDateNum while work goes on. One constructor also loads the
 * preview from a local path; the other leaves that to a later setUpData call.
 */
package com.ray.antush.album;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.model.FileInfo;

public class SetAlbumEncryptDialog extends Dialog {

	private TextView dialog_album_encrypt_num_tv;

	private ImageView dialog_album_encrypt_Iv;

	private FileInfo mInfo;
	private int albumNum;
	
	private int albumNo;
	
	public SetAlbumEncryptDialog(Context context,String mInfoImgPath) {
		super(context);
		// Window features must be requested before setContentView, as in the other constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_album_encrypt);
		// setUpView has to run before setUpData, because setUpData draws into the image view that
		// setUpView looks up.
		setUpView();
		setUpData(mInfoImgPath);
	}
	public SetAlbumEncryptDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_album_encrypt);
		setUpView();
	}

	private void setUpView() {

		dialog_album_encrypt_Iv = (ImageView) findViewById(R.id.dialog_album_encrypt_Iv);

		dialog_album_encrypt_num_tv = (TextView) findViewById(R.id.dialog_album_encrypt_num_tv);
		
	}

	public void setUpData(String mInfoImgPath) {
		ImageLoader.getInstance().displayImage("file://" + mInfoImgPath, dialog_album_encrypt_Iv);
	}

	/**
	 * The text is shown exactly as given; any formatting of the notice is left to the caller.
	 */
	public void upDateNum(String notice) {

		dialog_album_encrypt_num_tv.setText(notice);
	}

}
