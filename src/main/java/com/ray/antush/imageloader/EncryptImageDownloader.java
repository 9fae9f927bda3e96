package com.ray.antush.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Also reads "decode://" + path: a local encrypted file, handed on as it is (still encrypted) to
 * the disk cache, from which EncryptImageDecoder decrypts it.
 */
public class EncryptImageDownloader extends BaseImageDownloader
{
	private static final String DECODE = "decode://";

	public EncryptImageDownloader(Context context)
	{
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException
	{
		if (imageUri.startsWith(DECODE))
		{
			return new FileInputStream(imageUri.substring(DECODE.length()));
		}
		return super.getStreamFromOtherSource(imageUri, extra);
	}
}
