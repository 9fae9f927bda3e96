/*
 * Builds disk-cache names from the parent's MD5 name, adding a prefix by URI suffix so the decoder
 * can tell files to decrypt (ats_) from files to read directly (ats_t_).
 */
package com.ray.antush.imageloader;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.ray.antush.utils.Trace;

public class EncryptFileNameGenerator extends Md5FileNameGenerator
{

	@Override
	public String generate(String imageUri) 
	{
		String fileName;
		// ".ats.t" does not end in ".ats", so the two suffix checks never match the same URI.
		if(imageUri.endsWith(".ats"))
		{
			fileName = "ats_" + super.generate(imageUri);
		}
		else if(imageUri.endsWith(".ats.t"))
		{
			fileName = "ats_t_" + super.generate(imageUri);
		}
		else
		{
			fileName = super.generate(imageUri);
		}
		
		Trace.d("generate file(:"+ imageUri +") name:" + fileName);
		
		return fileName;
	}
	
	
}
