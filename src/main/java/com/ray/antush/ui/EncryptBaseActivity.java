/*
 * Encrypts picture files into the app's own store and decrypts them back to the media folder,
 * keeping one database row per encrypted file through FileInfoDAO. File work runs on worker
 * threads, which send messages to handlers on the thread that built the activity: first the total
 * count, then one success or failure message per file. Each handler keeps its own counters and
 * drives showEncryptDialog, which creates, updates and closes the one shared progress dialog. The
 * listener field is replaced on every encrypt or decrypt call, so the latest caller gets the
 * callbacks. Batch calls turn keep-screen-on on at the start, and decryption also turns
 * Constant.IS_HIDDEN_PIC off; the handlers undo both after the last file.
 */
package com.ray.antush.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ray.antush.MyGuardActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.db.FileInfoDAO;
import com.ray.antush.model.FileInfo;
import com.ray.antush.view.EncryptProgressDialog;
import com.ray.core.component.BitmapManager;
import com.ray.core.util.CryptUtil;
import com.ray.core.util.FileTool;
import com.ray.antush.utils.FileUtils;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 文件加解密的父类
 */

public class EncryptBaseActivity extends MyGuardActivity {


    /**
     * Fetched lazily with FileInfoDAO.getInstance(context) by each entry point that needs it, in
     * some of them from the worker thread, before the first insert or delete.
     */
    private FileInfoDAO fileInfoDao;

    /**
     * Set by both decrypt methods and by the two listener-taking encrypt methods, then read by the
     * handlers on the UI thread. The success branches call it without a null check; the failure
     * branches check it first.
     */
    private EncryptAndDecryptCompleteListener encryptAndDecryptCompleteListener;

    /**
     * Non-null only while a dialog is built or showing; showEncryptDialog sets it back to null on
     * dismiss, so the next progress call builds a fresh dialog.
     */
    private EncryptProgressDialog encryptDialog;



    /**
     * Counters for a batch encryption, kept in the anonymous subclass. Message 102007 sets
     * fileAllCount to N and fileHandleCount to 1, and each result adds one, so only the Nth result
     * pushes the count past N. For N = 3 the count goes 1, 2, 3, 4, and only the third result sees
     * 4 > 3.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_encrypt = new Handler() {
        int fileAllCount = 0;

        int fileHandleCount = 0;

        int encryptFailCount = 0;
        int remainNum = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 加密进度
                case 102001:
                    // arg1 is the progress from 0 to 100; the message text stays the remaining
                    // count from the last result.
                    int progress = msg.arg1;
                    showEncryptDialog("" + remainNum, progress, false);

                    break;
                // 单个文件加密成功
                case 102003:

                    fileHandleCount++;
                    // arg2 is the number of files still queued after this one (count - i - 1).
                    // When it is 0, the text shows 1 instead.
                    remainNum = msg.arg2;
                    if (remainNum == 0) {
                        remainNum = 1;
                    }

                    // Last result: progress 101 is above 100, so the dialog closes. The listener
                    // then gets this file and the finish call, and keep-screen-on is dropped.
                    if (fileHandleCount > fileAllCount) {
                        showEncryptDialog("" + remainNum, 101, false);
                        encryptAndDecryptCompleteListener.updateData((FileInfo) msg.obj);
                        encryptAndDecryptCompleteListener.updateDataOnFinish();
                        EncryptBaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    } else {
                        // Progress 0 resets the bar for the next file and keeps the dialog open.
                        showEncryptDialog("" + remainNum, 0, false);
                        encryptAndDecryptCompleteListener.updateData((FileInfo) msg.obj);
                    }

                    break;
                // 单个文件加密失败
                case 102004:
                    encryptFailCount++;
                    fileHandleCount++;

                    // Failures use the same > test as successes. A failure closes the dialog once
                    // the counter passes the total, and every failure still raises its own toast
                    // and, when a listener is set, updateDataOnFailure.
                    if (fileHandleCount > fileAllCount) {
                        // Unlike the success branch, this passes true as the flag to
                        // setBackground.
                        showEncryptDialog("" + remainNum, 101, true);
                        EncryptBaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // The toast carries the running failure total, so the second failure of a
                    // batch reports 2.
                    showToastHandler(encryptFailCount + "个文件加密失败", Toast.LENGTH_LONG);
                    if (encryptAndDecryptCompleteListener != null) {
                        encryptAndDecryptCompleteListener.updateDataOnFailure();
                        if (fileHandleCount > fileAllCount) {
                            encryptAndDecryptCompleteListener.updateDataOnFinish();
                        }
                    }

                    break;
                // 待加密文件总数
                case 102007:

                    // Starts a new batch. remainNum starts at the total, so progress shown before
                    // the first result displays N.
                    fileAllCount = msg.arg1;
                    remainNum = msg.arg1;

                    // Starting at 1 rather than 0 is what the > tests in both branches depend on.
                    fileHandleCount = 1;
                    // Failure count is reset so toasts count only this batch.
                    encryptFailCount = 0;

                    // Opens the dialog at 0 with the total as its text.
                    showEncryptDialog("" + fileAllCount, 0, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback set for a counting run; uploadprogress takes one as its argument.
     */
    public interface ProgressListenerState {
        void uploadOnFailure();

        void uploadFinish();

        void uploadData(int number);

        void updateData(FileInfo fileInfo);
    }

    /**
     * Drives the share dialog for uploadprogress. Its message codes match handler_decrypt's, but
     * messages go only to the handler they are sent to, so the two never mix.
     */
    private Handler handler_upload = new Handler() {
        int fileAllCount = 0;
        int remainNum = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 进度
                case 102002:
                    int progress = msg.arg1;
                    showShareEncryptDialog("" + remainNum, progress);
                    break;
                // 文件总数
                case 102008:

                    // Total count message: the remaining count starts at the total, and the share
                    // dialog opens at 0.
                    fileAllCount = msg.arg1;
                    remainNum = msg.arg1;
                    showShareEncryptDialog("" + fileAllCount, 0);
                    break;
                // 完成
                case 102005:
                    // The final message from uploadprogress carries arg2 = count - (count - 1) - 1
                    // = 0, so the text shown is "0".
                    int progress2 = msg.arg2;
                    showShareEncryptDialog("0", progress2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same counting rule as handler_encrypt, with codes 102002 for progress, 102005 for success,
     * 102006 for failure and 102008 for the total. Every dialog call passes true as the flag.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_decrypt = new Handler() {
        int fileAllCount = 0;

        int fileHandleCount = 0;

        int decryptFailCount = 0;
        int remainNum = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 解密进度
                case 102002:
                    int progress = msg.arg1;
                    showEncryptDialog("" + remainNum, progress, true);
                    break;
                // 单个文件解密成功
                case 102005:

                    fileHandleCount++;
                    // Same remaining-count rule as the encrypt handler: arg2 is the number of
                    // files still to go, and 0 is shown as 1.
                    remainNum = msg.arg2;
                    if (remainNum == 0) {
                        remainNum = 1;
                    }
                    if (fileHandleCount > fileAllCount) {
                        showEncryptDialog("" + remainNum, 101, true);
                        encryptAndDecryptCompleteListener.updateData((FileInfo) msg.obj);
                        encryptAndDecryptCompleteListener.updateDataOnFinish();

                        // Undoes what decrypt() set at the start: it restores the hidden-picture
                        // flag and drops keep-screen-on after the last file, as the failure branch does.
                        Constant.IS_HIDDEN_PIC = Constant.IS_OPEN_HIDDEN_FLAG;
                        EncryptBaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        showEncryptDialog("" + remainNum, 0, true);
                        encryptAndDecryptCompleteListener.updateData((FileInfo) msg.obj);
                    }

                    break;
                // 单个文件解密失败
                case 102006:
                    decryptFailCount++;
                    fileHandleCount++;
                    if (fileHandleCount > fileAllCount) {
                        showEncryptDialog("" + remainNum, 101, true);
                        // The failure path restores the same flag, so a batch whose last file
                        // fails still turns hidden pictures back to the configured setting.
                        Constant.IS_HIDDEN_PIC = Constant.IS_OPEN_HIDDEN_FLAG;
                        EncryptBaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // The toast carries the running failure total for this batch.
                    showToastHandler(decryptFailCount + "个文件解密失败", Toast.LENGTH_LONG);
                    if (encryptAndDecryptCompleteListener != null) {
                        encryptAndDecryptCompleteListener.updateDataOnFailure();
                        if (fileHandleCount > fileAllCount) {
                            encryptAndDecryptCompleteListener.updateDataOnFinish();
                        }
                    }

                    break;
                // 待解密文件总数
                case 102008:

                    // New decrypt batch; fileHandleCount starts at 1 for the same > test as in
                    // handler_encrypt.
                    fileAllCount = msg.arg1;
                    remainNum = msg.arg1;

                    fileHandleCount = 1;
                    decryptFailCount = 0;


                    showEncryptDialog("" + fileAllCount, 0, true);

                    break;
                default:
                    break;
            }
        }
    };




    /**
     * 后台加密方法
     *
     * @param encryFileBrosweList 加密文件列表
     */
    public void encrypt(final List<FileInfo> encryFileBrosweList,
                        final EncryptAndDecryptCompleteListener encryptCompleteListener) {
        // Keeps the screen on while the batch runs; handler_encrypt clears the flag after the last
        // result.
        EncryptBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stored before the thread starts so the handler can reach it when the first result
        // arrives.
        encryptAndDecryptCompleteListener = encryptCompleteListener;

        if (fileInfoDao == null) {
            fileInfoDao = FileInfoDAO.getInstance(context);
        }

        // All file and database work runs here. Feedback goes out only through handler_encrypt
        // messages and showToastForSubThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Message msg;

                    // Sent first, and from the same thread as every result, so the handler's queue
                    // sees the total before any result and its counters are reset in time.
                    msg = new Message();
                    msg.what = 102007;
                    msg.arg1 = encryFileBrosweList.size();
                    handler_encrypt.sendMessage(msg);

                    int count = encryFileBrosweList.size();
                    for (int i = 0; i < count; i++) {
                        // One UUID names both outputs. For a UUID u, the encrypted file is
                        // DIR_DICM_DEFAULT_PATH + u + ENCRYPT_SUFFIX and the thumbnail is
                        // DIR_THUMB_DEFAULT_PATH + u.
                        FileInfo fileInfo = encryFileBrosweList.get(i);
                        // 文件路径
                        String sourcePath = fileInfo.getSourcePath();
                        // 生成文件名
                        String thumbName = UUID.randomUUID().toString();
                        // 文件加密路径
                        String encryptPath = Constant.DIR_DICM_DEFAULT_PATH + thumbName
                                + Constant.ENCRYPT_SUFFIX;
                        // 缩略图存放路径
                        String thumbPath = Constant.DIR_THUMB_DEFAULT_PATH + thumbName;
                        // 缩略图
                        byte[] thumbData = ImageUtils.getPicThumbnail(sourcePath);
                        // The thumbnail is stored before the source is encrypted. If storing it
                        // fails, this file counts as a failure and is left as it is, and the
                        // loop goes on with the next file.
                        if (Constant.CAMERA_THUMB_IS_ENCTYPT) {
                            // 加密方式存储 文件
                            int rret = CryptUtil.encrypt(thumbData, thumbPath);
                            // CryptUtil.encrypt counts as success only when it returns 0; any
                            // other value is a failure.
                            if (rret != 0) {
                                handler_encrypt.sendEmptyMessage(102004);
                                continue;
                            }
                        } else {
                            // When thumbnails are not encrypted, the Base64 text is written under
                            // thumbName in the thumbnail folder, which is the same file as
                            // thumbPath.
                            byte[] baseByte = Base64.encode(thumbData, Base64.DEFAULT);
                            boolean isSuccess = FileUtils.writeFile(baseByte,
                                    Constant.DIR_THUMB_DEFAULT_PATH, thumbName);
                            // 如果文件存储失败
                            if (!isSuccess) {
                                handler_encrypt.sendEmptyMessage(102004);
                                continue;
                            }
                        }

                        // The source is encrypted only after its thumbnail is stored; a return of
                        // 0 is success.
                        int ret = CryptUtil.encrypt(sourcePath, encryptPath);
                        if (ret == 0) {
                            fileInfo.setEncryptPath(encryptPath);
                            // The record is tied to the current local user id.
                            fileInfo.setuId(MyLocalInfo.uid);
                            fileInfo.setEncryptType(ConstantEnum.EncryptFileType.PIC.getValue());
                            fileInfo.setSourceType(ConstantEnum.SourceType.LOCAL_FILE.getValue());
                            // New records start as not hidden, with the encryption time as epoch
                            // milliseconds in a string.
                            fileInfo.setIsHidden("0");
                            fileInfo.setEncryptTime("" + (new Date().getTime()));
                            fileInfo.setEncryptThumb(thumbPath);
                            // The row is inserted before the source is deleted. If insert throws,
                            // the catch ends the thread and the source file stays.
                            fileInfoDao.insert(fileInfo);
                            //删除已加密完成的文件
                            new File(sourcePath).delete();

                            // For count = 5 and i = 1, arg2 is 3 files still to go; the handler
                            // shows that number and passes fileInfo to the listener.
                            msg = new Message();
                            msg.what = 102003;
                            msg.arg2 = count - i - 1;
                            msg.obj = fileInfo;
                            handler_encrypt.sendMessage(msg);

                        } else {
                            // Any non-zero result gives a short toast plus a failure message,
                            // which moves the handler's counter like a success would.
                            showToastForSubThread("加密失败,请重试!", Toast.LENGTH_SHORT);
                            handler_encrypt.sendEmptyMessage(102004);
                        }

                    }

                } catch (Exception e) {
                    // An exception ends the loop, so later files send no messages and the handler
                    // never reaches its last-file branch. The dialog is closed directly instead.
                    Log.e("MyActivity", "encrypt", e);
                    showToastForSubThread("加密失败,请重试!", Toast.LENGTH_SHORT);
                    dismissEncryptDialogOnUiThread();
                }
            }

        }).start();
    }

    /**
     * 前台加密 加密过程中显示进度框
     */
    public void encrypt(final FileInfo fileInfo, final int idx,
                        final EncryptAndDecryptCompleteListener encryptCompleteListener) {
        // Single-file variant. It sends a total of 1, so the handler's count starts at 1 and a
        // single failure message makes it 2 > 1, which closes the dialog. Success bypasses the
        // handler and runs on the UI thread.
        encryptAndDecryptCompleteListener = encryptCompleteListener;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Here the DAO is fetched on the worker thread.
                    if (fileInfoDao == null) {
                        fileInfoDao = FileInfoDAO.getInstance(context);
                    }

                    Message msg;

                    msg = new Message();
                    msg.what = 102007;
                    msg.arg1 = 1;
                    // Resets handler_encrypt for a one-file run and opens the dialog at 0.
                    handler_encrypt.sendMessage(msg);

                    // 文件路径
                    String sourcePath = fileInfo.getSourcePath();
                    // 生成文件名
                    String thumbName = UUID.randomUUID().toString();
                    // 文件加密路径
                    String encryptPath = Constant.DIR_DICM_DEFAULT_PATH + thumbName
                            + Constant.ENCRYPT_SUFFIX;
                    // 缩略图存放路径
                    String thumbPath = Constant.DIR_THUMB_DEFAULT_PATH + thumbName;

                    // 缩略图
                    byte[] thumbData = ImageUtils.getPicThumbnail(sourcePath);
                    if (Constant.CAMERA_THUMB_IS_ENCTYPT) {
                        // 加密方式存储 文件
                        int rret = CryptUtil.encrypt(thumbData, thumbPath);
                        if (rret != 0) {
                            Log.i("Camera", "encrypt thumb error");
                            handler_encrypt.sendEmptyMessage(102004);
                            // Returning ends the thread after one failure message, and the source
                            // file is left untouched.
                            return;
                        }
                    } else {
                        byte[] baseByte = Base64.encode(thumbData, Base64.DEFAULT);
                        boolean isSuccess = FileUtils.writeFile(baseByte,
                                Constant.DIR_THUMB_DEFAULT_PATH, thumbName);
                        // 如果文件存储失败
                        if (!isSuccess) {
                            Log.i("Camera", "encrypt thumb error");
                            handler_encrypt.sendEmptyMessage(102004);
                            return;
                        }
                    }

                    // Same record fields and order as the batch method: insert first, then delete
                    // the source.
                    int ret = CryptUtil.encrypt(sourcePath, encryptPath);
                    if (ret == 0) {
                        fileInfo.setEncryptPath(encryptPath);
                        fileInfo.setuId(MyLocalInfo.uid);
                        fileInfo.setEncryptType(ConstantEnum.EncryptFileType.PIC.getValue());
                        fileInfo.setSourceType(ConstantEnum.SourceType.LOCAL_FILE.getValue());
                        fileInfo.setIsHidden("0");
                        fileInfo.setEncryptTime("" + (new Date().getTime()));
                        fileInfo.setEncryptThumb(thumbPath);
                        fileInfoDao.insert(fileInfo);
                        FileTool.deleteFile(sourcePath);


                        // The dialog close and the callback both run only when a listener was
                        // given.
                        if (encryptCompleteListener != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 101 closes the dialog opened by the 102007 message.
                                    EncryptBaseActivity.this.showEncryptDialog("", 101, false);
                                    encryptCompleteListener.updateData(fileInfo);
                                }
                            });
                        }

                    } else {
                        showToastForSubThread("加密失败,请重试!", Toast.LENGTH_SHORT);
                        handler_encrypt.sendEmptyMessage(102004);
                    }

                } catch (Exception e) {
                    Log.e("MyActivity", "encrypt", e);
                    showToastForSubThread("加密失败,请重试!", Toast.LENGTH_SHORT);
                    dismissEncryptDialogOnUiThread();
                }
            }

        }).start();

    }

    /**
     * 加密单个文件
     *
     * @param srcFilePath 源文件路径
     * @return map 加密缩略图路径和加密文件路径
     */
    public Map<String, String> encrypt(String srcFilePath) {

        // Runs on the caller's thread and sends no handler messages. It returns an empty map on
        // any failure, or the keys "thumbPath" and "path" on success.
        Map<String, String> resultMap = new HashMap<String, String>();
        try {

            if (fileInfoDao == null) {
                // Fetched here too, since this method can be called before any threaded run.
                fileInfoDao = FileInfoDAO.getInstance(context);
            }

            // 文件路径
            String sourcePath = srcFilePath;
            // 生成文件名
            String thumbName = UUID.randomUUID().toString();
            // 文件加密路径
            String encryptPath = Constant.DIR_DICM_DEFAULT_PATH + thumbName
                    + Constant.ENCRYPT_SUFFIX;
            // 缩略图存放路径
            String thumbPath = Constant.DIR_THUMB_DEFAULT_PATH + thumbName;
            // 缩略图
            byte[] thumbData = ImageUtils.getPicThumbnail(sourcePath);
            if (Constant.CAMERA_THUMB_IS_ENCTYPT) {
                // 加密方式存储 文件
                int rret = CryptUtil.encrypt(thumbData, thumbPath);
                if (rret != 0) {
                    Log.i("Camera", "encrypt thumb error");
                    // A thumbnail failure returns before the source is touched, so no record is
                    // written.
                    return resultMap;
                }
            } else {
                byte[] baseByte = Base64.encode(thumbData, Base64.DEFAULT);
                boolean isSuccess = FileUtils.writeFile(baseByte,
                        Constant.DIR_THUMB_DEFAULT_PATH, thumbName);
                // 如果文件存储失败
                if (!isSuccess) {
                    Log.i("Camera", "encrypt thumb error");
                    return resultMap;
                }
            }

            int ret = CryptUtil.encrypt(sourcePath, encryptPath);
            if (ret == 0) {
                // There is no caller-supplied FileInfo, so a new record is built and named from
                // the current time in the pattern yyyyMMdd_HHmmssSSS.
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(StringUtils.getStringFromDate(new Date(),
                        "yyyyMMdd_HHmmssSSS"));
                fileInfo.setEncryptPath(encryptPath);
                fileInfo.setuId(MyLocalInfo.uid);
                fileInfo.setEncryptType(ConstantEnum.EncryptFileType.PIC.getValue());
                fileInfo.setSourceType(ConstantEnum.SourceType.LOCAL_FILE.getValue());
                fileInfo.setIsHidden("0");
                fileInfo.setEncryptTime("" + (new Date().getTime()));
                fileInfo.setEncryptThumb(thumbPath);
                fileInfoDao.insert(fileInfo);

                // The source is removed only after the row is inserted; the map is filled last, so
                // an exception leaves it empty.
                FileTool.deleteFile(srcFilePath);

                resultMap.put("thumbPath", thumbPath);
                resultMap.put("path", encryptPath);

            } else {
                // A non-zero encrypt result shows a toast directly and leaves the map empty.
                showToast("加密失败,请重试!", Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            Log.e("MyActivity", "encrypt", e);
            showToast("加密失败,请重试!", Toast.LENGTH_SHORT);
        }

        return resultMap;
    }


    /**
     * 进度块
     */
    public void uploadprogress(final int number, final EncryptBaseActivity.ProgressListenerState loadListener) {
        // Sends counting messages to handler_upload without doing any file work. For number = 3 it
        // sends 102008 with arg1 = 3, then 102002 with arg2 = 2, 1 and 0, and on the last pass
        // also 102005 with arg2 = 0. For number = 0 only 102008 is sent.
        EncryptBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg;
                msg = new Message();
                msg.what = 102008;
                msg.arg1 = number;
                handler_upload.sendMessage(msg);
                int count = number;

                for (int i = 0; i < count; i++) {
                    msg = new Message();
                    msg.what = 102002;
                    msg.arg2 = count - i - 1;
                    handler_upload.sendMessage(msg);

                    if (i == count - 1) {
                        msg = new Message();
                        msg.what = 102005;
                        msg.arg2 = count - i - 1;
                        msg.obj = number;
                        handler_upload.sendMessage(msg);

                    }
                }

            }

        }).start();

    }

    /**
     * 后台解密方法
     *
     * @param encryptFileList 待解密文件列表
     */
    public void decrypt(
            final List<FileInfo> encryptFileList,
            final EncryptAndDecryptCompleteListener encryptAndDecryptCompleteListener) {
        // Keeps the screen on until handler_decrypt clears it after the last file.
        EncryptBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hidden pictures are turned off for the length of the decryption. handler_decrypt
        // restores the flag after the last file.
        Constant.IS_HIDDEN_PIC = false;

        // The parameter has the same name as the field, so this. is what stores it in the field.
        this.encryptAndDecryptCompleteListener = encryptAndDecryptCompleteListener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (fileInfoDao == null) {
                        fileInfoDao = FileInfoDAO.getInstance(context);
                    }
                    Message msg;

                    msg = new Message();
                    // The total goes first so handler_decrypt resets its counters before any
                    // result, as in encrypt.
                    msg.what = 102008;
                    msg.arg1 = encryptFileList.size();
                    handler_decrypt.sendMessage(msg);

                    int count = encryptFileList.size();
                    for (int i = 0; i < count; i++) {

                        FileInfo fileInfo = encryptFileList.get(i);

                        // A null entry is reported as a failed file.
                        if (fileInfo != null) {

                            // 如果文件名为空 重新生成文件名
                            if (StringUtils.isBlank(fileInfo.getFileName())
                                    || "null".equals(fileInfo.getFileName())) {
                                // A blank name, or the literal text "null", is replaced with a
                                // time-based name, so the destination path built below has a file
                                // name.
                                fileInfo.setFileName(StringUtils.getStringFromDate(new Date(),
                                        "yyyyMMdd_HHmmssSSS"));
                            }

                            String srcFilePath = fileInfo.getEncryptPath();

                            // If the encrypted path is empty or its file is gone, the stale record
                            // is cleaned up: its thumbnail cache entry and database row are
                            // removed, a failure is reported, and the loop moves on.
                            if (srcFilePath == null
                                    || srcFilePath.trim().length() == 0) {
                                //加密文件丢失 删除图片缓存Cache  更新数据库
                                BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
                                fileInfoDao.delete(fileInfo.getId() + "");

                                handler_decrypt.sendEmptyMessage(102006);
                                continue;
                            } else {
                                File encryptFile = new File(srcFilePath);
                                // 加密文件是否存在
                                if (!encryptFile.exists()) {
                                    BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
                                    fileInfoDao.delete(fileInfo.getId() + "");
                                    handler_decrypt.sendEmptyMessage(102006);
                                    continue;
                                }
                            }

                            // The destination is the original source path if that path is free. An
                            // empty path becomes DIR_MEDIA_IMG_PATH + name, creating the folder if
                            // needed. An existing file gets a millisecond prefix in the media
                            // folder: for name a.jpg at 12345 ms the path becomes
                            // DIR_MEDIA_IMG_PATH + "12345a.jpg". Either new path is saved back
                            // into fileInfo.
                            String dstFilePath = fileInfo.getSourcePath();
                            if (dstFilePath == null
                                    || dstFilePath.trim().length() == 0) {
                                File dsFile = new File(Constant.DIR_MEDIA_IMG_PATH);
                                if (!dsFile.exists()) {
                                    dsFile.mkdirs();
                                }

                                dstFilePath = Constant.DIR_MEDIA_IMG_PATH + fileInfo.getFileName();
                                fileInfo.setSourcePath(dstFilePath);
                            } else {
                                File file = new File(dstFilePath);
                                if (file.exists()) {
                                    dstFilePath = Constant.DIR_MEDIA_IMG_PATH
                                            + System.currentTimeMillis()
                                            + fileInfo.getFileName();
                                    fileInfo.setSourcePath(dstFilePath);
                                }
                            }

                            // On success, the cache entries, database row, encrypted file and
                            // thumbnail are removed, and the restored file is broadcast before the
                            // success message is sent.
                            if (CryptUtil.decrypt(srcFilePath, dstFilePath) == 0) {
                                // 删除 内存中保留的 文件缓存
                                BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
                                BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptPath());
                                fileInfoDao.delete(fileInfo.getId() + "");

                                FileTool.deleteFile(fileInfo.getEncryptPath());
                                FileTool.deleteFile(fileInfo.getEncryptThumb());
                                ImageUtils.broadcastFile(context, new File(dstFilePath), true, false);

                                msg = new Message();
                                msg.what = 102005;
                                // arg2 is the number of files still after this one, as in encrypt.
                                msg.arg2 = count - i - 1;
                                msg.obj = fileInfo;
                                handler_decrypt.sendMessage(msg);


                            } else {
                                // A failed decrypt keeps the row and the encrypted file, so the
                                // item can be tried again.
                                showToastForSubThread("解密失败,请重试!", Toast.LENGTH_SHORT);
                                handler_decrypt.sendEmptyMessage(102006);
                            }
                        } else {
                            handler_decrypt.sendEmptyMessage(102006);
                        }
                    }

                } catch (Exception e) {
                    // An exception stops the loop before the handler's last-file branch, so the
                    // dialog is closed directly.
                    Log.e("MyActivity", "decrypt", e);
                    showToastForSubThread("解密失败,请重试!", Toast.LENGTH_SHORT);
                    dismissEncryptDialogOnUiThread();
                }
            }
        }).start();
    }

    /**
     * 前台解密方法
     */
    public void decrypt(final FileInfo fileInfo,
                        final EncryptAndDecryptCompleteListener encryptAndDecryptCompleteListener) {
        // A null fileInfo does nothing: the listener, flags and dialog are left as they were.
        if (fileInfo != null) {
            this.encryptAndDecryptCompleteListener = encryptAndDecryptCompleteListener;
            EncryptBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Hidden pictures stay off until the UI-thread runnable below or handler_decrypt's
            // failure path restores them.
            Constant.IS_HIDDEN_PIC = false;

            // 如果文件名为空 重新生成文件名
            if (StringUtils.isBlank(fileInfo.getFileName())
                    || "null".equals(fileInfo.getFileName())) {
                fileInfo.setFileName(StringUtils.getStringFromDate(new Date(),
                        "yyyyMMdd_HHmmssSSS"));
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        if (fileInfoDao == null) {
                            fileInfoDao = FileInfoDAO.getInstance(context);
                        }

                        // A missing path or file removes the stale cache entry and row here; the
                        // decrypt result below decides what is reported.
                        String srcFilePath = fileInfo.getEncryptPath();

                        if (srcFilePath == null
                                || srcFilePath.trim().length() == 0) {

                            //加密文件丢失 删除图片缓存CACHE  更新数据库
                            BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
                            fileInfoDao.delete(fileInfo.getId() + "");
                        } else {
                            File encryptFile = new File(srcFilePath);
                            // 加密文件是否存在
                            if (!encryptFile.exists()) {
                                BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
                                fileInfoDao.delete(fileInfo.getId() + "");
                            }
                        }

                        // Same destination rules as the batch decrypt: reuse the source path if it
                        // is free, otherwise build a new path in the media folder.
                        String dstFilePath = fileInfo.getSourcePath();
                        if (dstFilePath == null
                                || dstFilePath.trim().length() == 0) {
                            File dsFile = new File(Constant.DIR_MEDIA_IMG_PATH);
                            if (!dsFile.exists()) {
                                dsFile.mkdirs();
                            }

                            dstFilePath = Constant.DIR_MEDIA_IMG_PATH + fileInfo.getFileName();
                            fileInfo.setSourcePath(dstFilePath);
                        } else {
                            File file = new File(dstFilePath);
                            if (file.exists()) {
                                dstFilePath = Constant.DIR_MEDIA_IMG_PATH
                                        + System.currentTimeMillis()
                                        + fileInfo.getFileName();
                                fileInfo.setSourcePath(dstFilePath);
                            }
                        }

                        // Success cleanup matches the batch method. The dialog close, flag restore
                        // and callback all run on the UI thread, and only when a listener was
                        // given.
                        if (CryptUtil.decrypt(srcFilePath, dstFilePath) == 0) {
                            // 删除 内存中保留的 缓存
                            BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptThumb());
                            BitmapManager.getBitmapManager().removeCache(fileInfo.getEncryptPath());

                            fileInfoDao.delete(fileInfo.getId() + "");
                            FileTool.deleteFile(fileInfo.getEncryptPath());
                            FileTool.deleteFile(fileInfo.getEncryptThumb());
                            ImageUtils.broadcastFile(context, new File(dstFilePath), true, false);

                            if (encryptAndDecryptCompleteListener != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        encryptAndDecryptCompleteListener.updateData(fileInfo);
                                        showEncryptDialog("", 101, true);
                                        Constant.IS_HIDDEN_PIC = Constant.IS_OPEN_HIDDEN_FLAG;
                                        EncryptBaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                });
                            }

                        } else {
                            showToastForSubThread("解密失败,请重试!", Toast.LENGTH_SHORT);
                            // Posts a total of 1 before the failure so handler_decrypt starts from
                            // count 1. The failure then makes it 2 > 1, which closes the dialog,
                            // restores the flags and toasts a count of 1.
                            handler_decrypt.obtainMessage(102008, 1, 0).sendToTarget();
                            handler_decrypt.sendEmptyMessage(102006);
                        }

                    } catch (Exception e) {
                        Log.e("MyActivity", "decrypt", e);
                        showToastForSubThread("解密失败,请重试!", Toast.LENGTH_SHORT);
                        dismissEncryptDialogOnUiThread();
                    }
                }
            }).start();
        }
    }

    /**
     * Lets worker threads close the dialog: 101 is above 100, so showEncryptDialog dismisses it on
     * the UI thread.
     */
    private void dismissEncryptDialogOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEncryptDialog("", 101, true);
            }
        });
    }

    /**
     * Synchronized because posted runnables and handlers both call it. Progress from 0 to 100
     * updates the dialog and shows it, and any value above 100 closes it. The flag is passed to
     * setBackground on every call.
     */
    public synchronized void showEncryptDialog(String message, int progress, boolean flag) {
        // The first call builds the dialog with its starting text and progress; later calls reuse
        // it.
        if (encryptDialog == null) {
            encryptDialog = new EncryptProgressDialog(this, message, progress);
        }
        encryptDialog.setBackground(flag);
        encryptDialog.setMessage(message);
        // 进度大于100表示结束,关闭进度框
        if (progress > 100) {
            encryptDialog.dismiss();
            // Nulling the field lets a later run build a new dialog instead of reusing a dismissed
            // one.
            encryptDialog = null;
        } else {
            encryptDialog.setProgress(progress);
            // show is called only when the dialog is not already showing, so repeated progress
            // updates just move the bar.
            if (!encryptDialog.isShowing()) {
                encryptDialog.show();
            }
        }
    }

    /**
     * Callbacks from the handlers and the single-file runnables: updateData(FileInfo) runs after
     * each successful file, updateDataOnFailure after each failed one, and updateDataOnFinish once
     * when a batch ends.
     */
    public interface EncryptAndDecryptCompleteListener {
        void updateData(int remainNum);

        void updateDataOnFailure();

        void updateDataOnFinish();

        void updateData(FileInfo fileInfo);
    }


}
