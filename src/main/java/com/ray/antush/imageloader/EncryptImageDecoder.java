/*
 * Chooses how a cached local image file becomes a stream, by checking conditions in order. A file
 * whose original URI contains ".thumb" holds Base64 text and is decoded in memory. A name starting
 * ats_t_, or a file with neither the ats_ prefix nor the .ats suffix, goes to the parent's plain
 * read. Anything else is decrypted through CryptManager. Non-file URIs always use the parent.
 */
package com.ray.antush.imageloader;

import android.util.Base64;

import com.selvarel.cf.UnionByteArray;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.IOUtilities;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptImageDecoder extends BaseImageDecoder
{

    public EncryptImageDecoder(boolean loggingEnabled)
    {
        super(loggingEnabled);
    }
    
    @Override
    protected InputStream getImageStream(ImageDecodingInfo decodingInfo)
            throws IOException
    {
        
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(decodingInfo.getImageUri());
        
        if (scheme == ImageDownloader.Scheme.FILE)
        {
            String filePath = ImageDownloader.Scheme.FILE.crop(decodingInfo.getImageUri());
            
            // Takes the text after the last slash, and the whole path when there is none
            // (lastIndexOf returns -1, so substring starts at 0).
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            
            Trace.d("decode image: (cache)"+ filePath);
            Trace.d("decode image: (original)"+decodingInfo.getOriginalImageUri());
            
            // thumbnails are cached as base64 text
            if(!StringUtils.isBlank(decodingInfo.getOriginalImageUri()) && decodingInfo.getOriginalImageUri().contains(".thumb"))
            {
                
                Trace.d("decrypt image: (base64)"+decodingInfo.getOriginalImageUri());
                
                // The whole file is read into memory and Base64-decoded before a stream is opened
                // over the bytes.
                byte[] bitmapArray = Base64.decode(IOUtilities.readStreamToMemory(new FileInputStream(filePath)), Base64.DEFAULT);
                
                return new ByteArrayInputStream(bitmapArray);
            }
            else if(fileName.startsWith("ats_t_") || !(fileName.startsWith("ats_") || filePath.endsWith(".ats") || decodingInfo.getOriginalImageUri().endsWith(".ats") ))
            {     
                return super.getImageStream(decodingInfo);
            }
            
            Trace.d("decrypt image: (crypt)"+filePath);
            
            byte[] bitmapArray = null;
            
            UnionByteArray dataObj = CryptManager.getInstance().decrypt(filePath);
            // A null result or a nonzero ret leaves bitmapArray null, and the method then returns
            // a null stream.
            if(dataObj != null && dataObj.ret == 0)
            {
                bitmapArray = dataObj.bArray;
            }
            
            return bitmapArray == null ? null : new ByteArrayInputStream(bitmapArray);
            
        }
        return super.getImageStream(decodingInfo);
    }
}
