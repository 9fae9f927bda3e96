/*
 * Moves one photo into or out of encrypted storage. Encryption rotates the source image, writes a
 * Base64 thumbnail and an encrypted copy under one random UUID name, records the FileInfo through
 * FileInfoDAO, deletes the source and reports the removed path to ContentResolverImpl. Decryption
 * writes the image back to its source path or to a generated camera path, removes the database
 * record and the encrypted files, and then reports the restored file. Each outcome reaches the
 * Handler as a Message whose obj is the FileInfo.
 */
package com.ray.antush.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;
import com.ray.antush.utils.BitmapUtils;
import com.ray.antush.utils.ContentResolverImpl;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * Encrypts or decrypts one FileInfo, then posts to the handler: what 1 on success, 2 on failure,
 * a failed thumbnail write during encryption included.
 */
public class SecretTask implements Runnable {

    /**
     * Set once in the constructor; uid is stamped onto the FileInfo only when encryption succeeds.
     */
    private final String uid;
    private final int action;
    private final FileInfo fileInfo;
    private final Handler handler;
    private final Context context;

    public SecretTask(Context context, int action, String uid, FileInfo fileInfo, Handler handler) {
        this.uid = uid;
        this.action = action;
        this.fileInfo = fileInfo;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {

        // 2 = decrypt, anything else = encrypt
        if (action == 2) {
            decrypt();
        } else {
            encrypt();
        }
    }

    /**
     * Runs the same steps as the private encrypt but on the given path, and returns the task's own
     * FileInfo instead of posting a message. When the thumbnail write or the encryption fails,
     * that FileInfo comes back without the encryption fields set by this method.
     */
    public FileInfo encrypt(String resPath) {
    	// One UUID names both the encrypted file and the thumbnail, which pairs them and keeps
    	// tasks from colliding.
    	String fileName = UUID.randomUUID().toString();
    	String encryptPath = FileUtils.getEncryptFilePath(fileName);
        // 将大图进行旋转
        BitmapUtils.rotateImage(resPath);
        // 生成缩略图,并进行base64加密
        String encryptThumb = FileUtils.getThumbFilePath(fileName);
        // The thumbnail is taken after rotateImage, so it shows the rotated image; Base64 stores
        // it as text.
        byte[] data = ImageUtils.getPicThumbnail(resPath);
        byte[] baseByte = Base64.encode(data, Base64.DEFAULT);
        boolean isSuccess = FileUtils.writeFile(baseByte, encryptThumb);
        if (!isSuccess) {
        	// A failed thumbnail write returns before encryption, so the source file is left in
        	// place.
        	return fileInfo; // fail to write thumb file
        }
        // 原文件加密
        int ret = CryptManager.getInstance().encrypt(resPath, encryptPath);
        // Only a result of 0 counts as success; any other value leaves the source file and the
        // FileInfo untouched.
        if (ret == 0) {
            // encrypt success
        	fileInfo.setEncryptPath(encryptPath);
        	fileInfo.setuId(uid);
        	fileInfo.setEncryptType(FileInfo.EncryptFileType.PIC.getValue());
        	fileInfo.setSourceType(FileInfo.SourceType.LOCAL_FILE.getValue());
        	fileInfo.setIsHidden("0");
        	// The encryption time is stored as epoch milliseconds in string form.
        	fileInfo.setEncryptTime(new Date().getTime() + "");
        	fileInfo.setEncryptThumb(encryptThumb);
            // 入库
            FileInfoDAO.getInstance().create(fileInfo);
            // 删除源文件，最好做假删除
            File file = new File(resPath);
            // The source is deleted only after the record is written, so stopping between the two
            // steps leaves both copies rather than neither.
            file.delete();
            ContentResolverImpl.onMediaUnMounted(context, resPath);
        }
        return fileInfo;
    }
    
    /**
     * Applies the same steps as encrypt(String) to fileInfo's own source path, but reports each
     * outcome to the handler instead of returning it.
     */
    private void encrypt() {
        String resPath = fileInfo.getSourcePath();
        
        // 将大图进行旋转
        BitmapUtils.rotateImage(resPath);
        String fileName = UUID.randomUUID().toString();
		String encryptPath = FileUtils.getEncryptFilePath(fileName);
		String encryptThumb = FileUtils.getThumbFilePath(fileName);
        // 生成缩略图,并进行base64加密
        byte[] data = ImageUtils.getPicThumbnail(resPath);
        byte[] baseByte = Base64.encode(data, Base64.DEFAULT);
        boolean isSuccess = FileUtils.writeFile(baseByte, encryptThumb);
        if (!isSuccess) {
        	// obtainMessage(2, fileInfo) sets both what and obj in one call.
        	handler.sendMessage(handler.obtainMessage(2, fileInfo));
        	return; // fail to write thumb file
        }
        // 原文件加密
        int ret = CryptManager.getInstance().encrypt(resPath, encryptPath);
        if (ret == 0) {
            // encrypt success
        	fileInfo.setEncryptPath(encryptPath);
        	fileInfo.setuId(uid);
        	fileInfo.setEncryptType(FileInfo.EncryptFileType.PIC.getValue());
        	fileInfo.setSourceType(FileInfo.SourceType.LOCAL_FILE.getValue());
        	fileInfo.setIsHidden("0");
        	fileInfo.setEncryptTime(new Date().getTime() + "");
        	fileInfo.setEncryptThumb(encryptThumb);
            // 入库
            FileInfoDAO.getInstance().create(fileInfo);
            // 删除源文件，最好做假删除
            File file = new File(resPath);
            file.delete();
            ContentResolverImpl.onMediaUnMounted(context, resPath);

            Message msg = handler.obtainMessage(1);
            msg.what = 1;
            msg.obj = fileInfo;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage(2);
            msg.what = 2;
            msg.obj = fileInfo;
            handler.sendMessage(msg);
        }
    }

    private void decrypt() {
        // A blank name, or the literal text "null", is replaced by the current time in
        // yyyyMMdd_HHmmssSSS form; the name is needed below when there is no source path.
        if (StringUtils.isBlank(fileInfo.getFileName()) || (("null").equals(fileInfo.getFileName()))) {
            // 使用创建图片时间
            fileInfo.setFileName(StringUtils.getStringFromDate(new Date(), "yyyyMMdd_HHmmssSSS"));
        }
        String srcFilePath = fileInfo.getEncryptPath();
        new File(srcFilePath);
        String dstFilePath = fileInfo.getSourcePath();
        // A null or blank source path restores the file under FileUtils.getLocalCameraPath for
        // that name, and the path is stored back so the handler's receiver sees where the file
        // went.
        if ((dstFilePath == null) || (dstFilePath.trim().length() == 0)) {
            dstFilePath = FileUtils.getLocalCameraPath(fileInfo.getFileName());
            fileInfo.setSourcePath(dstFilePath);
        }
        // 解密
        int ret = CryptManager.getInstance().decrypt(srcFilePath, dstFilePath);
        // On success the database record is removed before the encrypted file and thumbnail are
        // deleted; on failure nothing is deleted, so the encrypted copy stays in place.
        if (ret == 0) {
            FileInfoDAO.getInstance().delete(fileInfo);
            // 删除加密文件
            FileUtils.deleteFile(fileInfo.getEncryptPath());
            FileUtils.deleteFile(fileInfo.getEncryptThumb());
            // 解密成功后，通知媒体更新
            ContentResolverImpl.onMediaMounted(context, fileInfo);
            Message msg = handler.obtainMessage(1);
            msg.what = 1;
            msg.obj = fileInfo;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage(2);
            msg.what = 2;
            msg.obj = fileInfo;
            handler.sendMessage(msg);
        }
    }

}
