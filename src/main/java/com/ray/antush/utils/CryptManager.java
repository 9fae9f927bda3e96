package com.ray.antush.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selvarel.cf.CFJni;
import com.selvarel.cf.Ext;
import com.selvarel.cf.Pri;
import com.selvarel.cf.UnionByteArray;
import com.selvarel.cf.UnionHandle;
import com.ray.antush.album.SecretTask;
import com.ray.antush.model.FileInfo;
import com.ray.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cf crypt manager
 *
 */
public class CryptManager {

    /**
     * Used in place of any blank password passed to init, so the native Init always receives a
     * non-empty password.
     */
    public static final String DEFAULT_PASSWORD = "111111";


    private final String token;

    private final String password;

    private boolean isInitialized; // 初始化状态

    private static CryptManager instance;

    /**
     * Keys are the native result codes in decimal text, looked up through String.valueOf in
     * getErrorInfo.
     */
    private static Map<String, String> errMap = new HashMap<String, String>();

    // native error code -> description
    static {
        errMap.put("1", "未知错误");
        errMap.put("2", "没有权限");
        errMap.put("3", "补码错误");
        errMap.put("4", "文件被篡改");
        errMap.put("5", "文件操作错误");
        errMap.put("6", "非法的标签");
        errMap.put("7", "内存不足");
        errMap.put("8", "口令不正确");
        errMap.put("9", "标签被篡改");
        errMap.put("10", "CER文件不正确");
        errMap.put("11", "没有初始化");
        errMap.put("12", "参数错误");
        errMap.put("13", "属性不存在");
        errMap.put("14", "签名出错");
        errMap.put("15", "RSA解密出错");
        errMap.put("16", "RSA加密出错");
    }

    /**
     * Private so that instances are built only through init. A failed native Init still produces
     * an object, with isInitialized left false.
     */
    private CryptManager(String token, String pwd) {
        if (StringUtils.isBlank(pwd))
            pwd = DEFAULT_PASSWORD;

        this.token = token;
        password = pwd;

        // token is Base64 text; only its decoded bytes reach the native Init. A return of 0 is the
        // only value treated as success.
        int ret = CFJni.Init(Base64.decode(token), pwd);
        if (ret == 0) {
            Trace.d("crypt init success");
            isInitialized = true;

        } else {
            Trace.d("crypt init error:" + getErrorInfo(ret));
        }
    }

    public static CryptManager getInstance() {
        return instance;
    }

    /**
     * Formats a native code for logging. For example, 8 gives "8:" followed by its mapped text,
     * and 99, which has no entry, gives just "99".
     */
    private String getErrorInfo(int err) {

        String key = String.valueOf(err);
        if (errMap.containsKey(key)) {
            return err + ":" + errMap.get(key);
        }

        return err + "";
    }

    /**
     * Replaces any earlier instance, even when the new native Init fails. In that case every
     * operation on the new instance returns 11, the code the map lists for "not initialized".
     */
    public static synchronized void init(String token, String pwd) {

        instance = null;
        instance = new CryptManager(token, pwd);
    }

    /**
     * crypt file to file. Exceptions are not passed to the caller, check the
     * return value to determine whether an error occurred.
     *
     * @param src  source file
     * @param dest crypt to file name
     * @return If result !=0 ,it is fail!
     */
    public int encrypt(String src, String dest) {
        // Result codes: 11 means not initialized and -2 means a blank or null argument. -1 is
        // returned when an exception is thrown before any native call sets ret. Anything else
        // comes from the native layer.
        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (StringUtils.isBlank(src) || StringUtils.isBlank(dest)) {
            Trace.e("encrypt error: src=" + src + ", dest=" + dest);
            ret = -2;

        } else {

            // Close(0L) is called before opening and its exceptions are ignored. Close(0L) also
            // runs in finally whenever Open fails, because handle then stays 0.
            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;
            try {
                // The cast picks the String overload of Open; here a null argument is passed. The
                // decrypt and add methods pass a real path to this overload.
                UnionHandle un = CFJni.Open((String) null);
                ret = un.ret;
                // A zero handle counts as a failure even when ret is 0, so Save is never called
                // with handle 0.
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败!" + un.ret);
                    ret = un.ret;
                } else {
                    handle = un.handle;

                    // execute handle, save the file
                    ret = CFJni.Save(handle, src, dest);
                    if (ret != 0) {
                        Trace.e("加密失败->" + ret + getErrorInfo(ret));
                    }
                }

            } catch (Exception e) {
                // The exception is only logged. The method returns whatever ret held when it was
                // thrown.
                Trace.e("encrypt error");
            } finally {
                // Runs on every path, so the handle from Open is always closed once it has been
                // assigned.
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {

                }
            }
        }

        return ret;
    }

    /**
     * crypt array to file
     *
     * @param file data to crypt
     * @param dest crypt to file name
     * @return If result !=0 ,it is fail!
     */
    public int encrypt(byte[] file, String dest) {

        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (file == null || StringUtils.isBlank(dest)) {
            Trace.e("encrypt error: src=" + "" + ", dest=" + dest);
            ret = -2;

        } else {

            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;
            try {
                // Create a handle
                UnionHandle un = CFJni.Open((byte[]) null);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败!" + un.ret);
                    ret = un.ret;
                } else {
                    handle = un.handle;

                    // execute handle, save the file
                    ret = CFJni.Save(handle, file, dest);
                    if (ret != 0) {
                        Trace.e("加密失败->" + ret + getErrorInfo(ret));
                    }
                }

            } catch (Exception e) {
                Trace.e("encrypt error:" + e.getMessage());
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * crypt array to file and add Pri Ext
     *
     * @param bArray This is byte array data,The data must be some data!
     * @param dest   Crypt to file name
     * @param pri    pri
     * @param ext    ext
     * @return If result !=0 ,it is fail!
     */
    public int encryptAndPriExt(byte[] bArray, String dest, Pri pri, Ext ext) {
        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if ((bArray == null) || StringUtils.isBlank(dest)) {
            Trace.e("没有需要加密的数据!");
            ret = -2;

        } else {

            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;
            try {
                // Create a file handle
                UnionHandle un = CFJni.Open((byte[]) null);
                ret = un.ret;
                if ((un.ret != 0) || (un.handle == 0L)) {
                    Trace.e("打开文件失败!" + un.ret);
                    ret = un.ret;
                } else {
                    handle = un.handle;
                    // The Pri is added before the Ext, and both before Save. A null Pri or Ext is
                    // skipped rather than treated as an error.
                    if (pri != null) {

                        ret = CFJni.AddPri(handle, pri);
                        if (ret != 0) {
                            Trace.e("添加PRI失败->" + ret + getErrorInfo(ret));
                            // Returning from inside the try still runs the finally block, so the
                            // handle is closed and nothing is saved.
                            return ret;
                        }
                    }

                    if (ext != null) {

                        ret = CFJni.AddExt(handle, ext);
                        if (ret != 0) {
                            Trace.e("添加EXT失败->" + ret + getErrorInfo(ret));
                            return ret;
                        }
                    }

                    // encry file
                    ret = CFJni.Save(handle, bArray, dest);
                    if (ret != 0) {
                        // This logs un.ret, not ret. The value returned to the caller is Save's
                        // ret.
                        Trace.e("保存文件失败!" + un.ret);
                    }
                }
            } catch (Exception e) {

                Trace.e("encryptAndPriExt error:" + e.getMessage());
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * crypt file to file and add Pri Ext
     *
     * @param src  need crypt src file
     * @param dest Crypt to file name
     * @param pri  pri
     * @param ext  ext
     * @return If result !=0 ,it is fail!
     */
    public int encryptAndPriExt(String src, String dest, Pri pri, Ext ext) {

        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if ((src == null) || StringUtils.isBlank(dest)) {
            Trace.e("没有需要加密的数据!");
            ret = -2;

        } else {
            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;
            try {
                // Create a file handle
                UnionHandle un = CFJni.Open((String) null);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败!" + un.ret);
                    ret = un.ret;
                } else {
                    handle = un.handle;
                    if (pri != null) {

                        ret = CFJni.AddPri(handle, pri);
                        if (ret != 0) {
                            Trace.e("添加PRI失败->" + ret + getErrorInfo(ret));
                            return ret;
                        }
                    }
                    if (ext != null) {
                        ret = CFJni.AddExt(handle, ext);
                        if (ret != 0) {
                            Trace.e("添加EXT失败->" + ret + getErrorInfo(ret));
                            return ret;
                        }
                    }
                    ret = CFJni.Save(handle, src, dest);
                    if (ret != 0) {
                        Trace.e("保存文件失败!" + un.ret);
                    }
                }
            } catch (Exception e) {
                Trace.e("encryptAndPriExt error:" + e.getMessage());
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * crypt array to file, then add new Pri Ext to it
     *
     * @param file This is byte array data,The data must be some data!
     * @param dest Crypt to file name
     * @param pri  need add Pri
     * @param ext  need add Ext
     * @return If result !=0 ,it is fail!
     */
    public int encryptAndAddPriExt(byte[] file, String dest, Pri pri,
                                   Ext ext) {

        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (file == null || StringUtils.isBlank(dest)) {
            Trace.e("没有需要加密的数据!");
            ret = -2;

        } else {

            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;

            try {
                // Create a file handle
                UnionHandle un = CFJni.Open((byte[]) null);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败!" + un.ret);
                    ret = un.ret;
                } else {
                    handle = un.handle;

                    // encry file
                    ret = CFJni.Save(handle, file, dest);
                    if (ret != 0) {
                        Trace.e("保存文件失败!" + un.ret);
                    } else {
                        // add PRI, EXT info to file
                        ret = addPriAndExtObj(dest, dest, pri, ext);
                    }

                }
            } catch (Exception e) {
                Trace.e("encryptAndAddPriExt error:" + e.getMessage());
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * Add PRI Ext to an object
     *
     * @param src  need crypt src file
     * @param dest Crypt to file name
     * @param pri  New need to add the PRI
     * @param ext  New need to add the EXT
     * @return If result !=0 ,it is fail!
     */
    public int addPriAndExtObj(String src, String dest, Pri pri, Ext ext) {

        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (StringUtils.isBlank(src) || StringUtils.isBlank(dest)) {
            Trace.e("没有需要加密的数据!");
            ret = -2;

        } else {

            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;

            try {
                // Create a file handle
                UnionHandle un = CFJni.Open(src);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败->" + ret + getErrorInfo(ret));
                    ret = un.ret;
                } else {
                    handle = un.handle;
                    if (pri != null) { // add pri

                        ret = CFJni.AddPri(handle, pri);
                        if (ret != 0) {
                            Trace.e("添加PRI失败->" + ret + getErrorInfo(ret));
                            return ret;
                        }
                    }

                    if (ext != null) { // add ext

                        ret = CFJni.AddExt(handle, ext);
                        if (ret != 0) {
                            Trace.e("添加EXT失败->" + ret + getErrorInfo(ret));
                            return ret;
                        }
                    }
                    // Save the operation file
                    ret = CFJni.Save(handle, (String) null, dest);
                }
            } catch (Exception e) {
                Trace.e("addPriAndExtObj error");
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * Add a set of PRI and EXT to a file with one handle, calling AddPri and
     * AddExt multiple times before Save.
     *
     * @param src      This is a need add PRI and EXT file name
     * @param dest     This is a need Crypt to file name
     * @param plist    This is an object set Pri that need to be added
     * @param elist    This is an object set Ext that need to be added
     * @return If result !=0 ,it is fail!
     */

    public int addPriAndExt(String src, String dest, List<Pri> plist,
                            List<Ext> elist) {
        // Unlike the other methods, this one does not catch exceptions. Anything thrown after the
        // argument checks reaches the caller, after finally has closed the handle.
        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (StringUtils.isBlank(src) || StringUtils.isBlank(dest)) {
            Trace.e("没有需要加密的数据!");
            ret = -2;

        } else {

            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;
            try {
                // Create a file handle
                UnionHandle un = CFJni.Open(src);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败->" + ret + getErrorInfo(ret));
                    ret = un.ret;
                } else {
                    handle = un.handle;
                    // A failing AddPri or AddExt is logged but does not stop the loop. Only Save's
                    // result is returned, so per-item failures do not show in the return value.
                    if (plist != null) {
                        for (Pri p : plist) { // foreach

                            ret = CFJni.AddPri(handle, p);
                            Trace.e("addPri:" + ret);
                        }

                    }
                    if (elist != null) {
                        for (Ext e : elist) { // foreach

                            ret = CFJni.AddExt(handle, e);
                            Trace.e("addExt:" + ret);
                        }
                    }

                    // encry file
                    ret = CFJni.Save(handle, (String) null, dest);
                }
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * decrypt a file to memory. Exceptions are not passed to the caller, check
     * ret of the result to determine whether an error occurred.
     *
     * @param src encrypted file
     * @return decrypted data and result code
     */
    public UnionByteArray decrypt(String src) {

        // Result codes are carried in ret, starting at -1. bArray is read only when ret is 0.
        UnionByteArray retUnion = new UnionByteArray(-1);
        if (!isInitialized) {
            retUnion.ret = 11;
            return retUnion;

        }

        long handle = 0L;
        try {
            // Create a handle
            UnionHandle un = CFJni.Open(src);
            if ((un.ret != 0) || (un.handle == 0L)) {
                retUnion.ret = un.ret;
                Trace.e("Open文件失败->" + un.ret + getErrorInfo(un.ret));
                return retUnion;
            } else {
                handle = un.handle;
            }

            // decrypt file
            UnionByteArray ub = CFJni.Dec(handle);
            int ret = ub.ret;

            // Judging the decrypted data length
            if ((ret != 0) || (ub.bArray.length < 1)) {
                retUnion.ret = ret;
                Trace.e("解密失败->" + ret + getErrorInfo(ret));

            } else {
                retUnion = ub;
            }

        } catch (Error e) {
            Trace.e("OutOfMemoryError");
        } catch (Exception e) {

            Trace.e("decrypt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e) {
            }
        }

        return retUnion;
    }

    /**
     * decrypt data to memory. Exceptions are not passed to the caller, check
     * ret of the result to determine whether an error occurred.
     *
     * @param src encrypted data
     * @return decrypted data and result code
     */
    public UnionByteArray decrypt(byte[] src) {

        UnionByteArray retUnion = new UnionByteArray(-1);
        if (!isInitialized) {
            retUnion.ret = 11;
            return retUnion;

        } else if (src == null || src.length == 0) {
            Trace.e("读取数据源失败");
            return retUnion;
        }

        long handle = 0L;
        try {
            // Create a handle
            UnionHandle un = CFJni.Open(src);
            if ((un.ret != 0) || (un.handle == 0L)) {
                retUnion.ret = un.ret;
                Trace.e("Open文件失败->" + un.ret + getErrorInfo(un.ret));
                return retUnion;

            } else {
                handle = un.handle;
            }

            // decrypt file
            UnionByteArray ub = CFJni.Dec(handle);
            int ret = ub.ret;

            // Judging the decrypted data length
            if ((ret != 0) || (ub.bArray.length == 0)) {
                retUnion.ret = ret;
                Trace.e("解密失败->" + ret + getErrorInfo(ret));
                return retUnion;

            }
            retUnion = ub;
        } catch (Error e) {
            Trace.e("Error");
        } catch (Exception e) {
            Trace.e("decrypt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e) {
            }
        }

        return retUnion;
    }

    /**
     * decrypt to file, creating the dest parent directory if it does not exist
     *
     * @param src  encrypted file
     * @param dest decrypted file
     * @return If result !=0 ,it is fail!
     */
    public int decrypt(String src, String dest) {
        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (StringUtils.isBlank(src) || StringUtils.isBlank(dest)) {
            // Unlike the encrypt methods, blank arguments leave ret at -1 rather than -2.
            Trace.d("decrypt error: src=" + src + ", dest=" + dest);

        } else {

            long handle = 0L;
            try {
                // dest must contain File.separator. For "/a/b/c.jpg" this yields "/a/b". With no
                // separator, endIndex is -1, substring throws, the exception is caught below, and
                // -1 is returned.
                int endIndex = dest.lastIndexOf(File.separator);
                String filePath = dest.substring(0, endIndex);
                File file = new File(filePath);
                //Create parent dir if not exists
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Create a file handle
                UnionHandle un = CFJni.Open(src);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("Open文件失败->" + ret + getErrorInfo(ret));
                    ret = un.ret;
                } else {
                    handle = un.handle;

                    // execute handle, save the file
                    ret = CFJni.Dec(handle, dest);
                    if (ret != 0) {

                        Trace.e("解密失败->" + ret + getErrorInfo(ret));
                    }
                }

            } catch (Exception e) {
                Trace.e("decrypt error");
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {

                }
            }
        }

        return ret;
    }

    public int decrypt(byte[] file, String dest) {

        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (file == null || file.length == 0 || StringUtils.isBlank(dest)) {
            Trace.d("decrypt error: src=" + "" + ", dest=" + dest);

        } else {
            long handle = 0L;
            try {
                int endIndex = dest.lastIndexOf(File.separator);
                String filePath = dest.substring(0, endIndex);
                File file1 = new File(filePath);
                //Create parent dir if not exists
                if (!file1.exists()) {
                    file1.mkdirs();
                }

                // Create a file handle
                UnionHandle un = CFJni.Open(file);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("Open文件失败->" + ret + getErrorInfo(ret));
                    ret = un.ret;

                } else {
                    handle = un.handle;

                    // execute handle, save the file
                    ret = CFJni.Dec(handle, dest);
                    if (ret != 0) {

                        Trace.e("解密失败->" + ret + getErrorInfo(ret));
                    }
                }


            } catch (Error e) {
                Trace.e("OutOfMemoryError");
            } catch (Exception e) {
                Trace.e("decrypt error");
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {

                }
            }
        }

        return ret;
    }


    /**
     * crypt array to file and add a list of Pri and an Ext
     *
     * @param bArray  This is byte array data,The data must be some data!
     * @param dest    Crypt to file name
     * @param priList pri list
     * @param ext     ext
     * @return If result !=0 ,it is fail!
     */
    public int encryptAndPriExt(byte[] bArray, String dest,
                                ArrayList<Pri> priList, Ext ext) {
        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if ((bArray == null) || StringUtils.isBlank(dest)) {
            ret = -2;

        } else {

            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;

            try {
                // Create a file handle
                UnionHandle un = CFJni.Open((byte[]) null);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.e("打开文件失败!" + un.ret);
                    ret = un.ret;

                } else {
                    handle = un.handle;

                    // priList must not be null; size() is called on it directly. Null entries are
                    // skipped, and the first failing AddPri returns immediately.
                    int lenPriList = priList.size();
                    for (int i = 0; i < lenPriList; i++) {
                        Pri pri = priList.get(i);
                        if (pri != null) {

                            ret = CFJni.AddPri(handle, pri);
                            if (ret != 0) {
                                Trace.e("添加PRI失败->" + ret + getErrorInfo(ret));
                                return ret;
                            }
                        }

                    }
                    if (ext != null) {

                        ret = CFJni.AddExt(handle, ext);
                        if (ret != 0) {

                            Trace.e("添加EXT失败->" + ret + getErrorInfo(ret));
                            return ret;
                        }
                    }

                    // encry file
                    ret = CFJni.Save(handle, bArray, dest);
                    if (ret != 0) {

                        Trace.e("保存文件失败!" + un.ret);
                    }

                }
            } catch (Exception e) {
                Trace.e("encryptAndPriExt error");
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * 发送本地文件，加密操作
     *
     * @param app:       上下文参数
     * @param srcFile:   源文件
     * @param thumbnail: 视频缩略图
     * @param dstFile:   目标文件
     * @param priList:   秘约参数
     * @return
     */
    public static boolean encrypSendLocalFile(Context app, String srcFile, byte[] thumbnail,
                                              String dstFile, boolean isSaveAlbum, ArrayList<Pri> priList) {
        // Fails fast on a missing argument before touching the instance. Only null is checked for
        // app.
        if (app == null || TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(dstFile)
                || priList == null) {
            return false;
        }

        // init must have run first, because getInstance returns null until then. priList is an
        // ArrayList, so this call resolves to the list overload with no Ext list.
        int result = CryptManager.getInstance().encryptAndPriExt(srcFile, dstFile, priList, null);
        if (result != 0) {
            return false;
        }

        // Returns true only when encryption succeeded and isSaveAlbum is false.
        return !isSaveAlbum;
    }


    /**
     * crypt file to file and add lists of Pri and Ext
     *
     * @param src     need crypt src file
     * @param dest    Crypt to file name
     * @param priList pri list
     * @param extList ext list
     * @return If result !=0 ,it is fail!
     */
    public int encryptAndPriExt(String src, String dest,
                                ArrayList<Pri> priList, ArrayList<Ext> extList) {
        int ret = -1;

        if (!isInitialized) {
            ret = 11;

        } else if (StringUtils.isBlank(src) || StringUtils.isBlank(dest)) {
            Trace.d("decrypt error: src=" + src + ", dest=" + dest);
            ret = -2;

        } else {
            try {
                CFJni.Close(0L);
            } catch (Exception e1) {
            }

            long handle = 0L;

            try {
                // Create a file handle
                UnionHandle un = CFJni.Open((String) null);
                ret = un.ret;
                if (un.ret != 0 || un.handle == 0L) {
                    Trace.d("打开文件失败!" + un.ret);
                    ret = un.ret;

                } else {
                    handle = un.handle;

                    // A null list is skipped. Within a list, the first failing AddPri or AddExt
                    // aborts before Save, and finally closes the handle.
                    if (priList != null) { // add pri list

                        for (Pri pri : priList) { // foreach
                            ret = CFJni.AddPri(handle, pri);
                            if (ret != 0) {

                                Trace.d("添加PRI失败->" + ret + getErrorInfo(ret));
                                return ret;
                            }
                        }
                    }

                    if (extList != null) { // add ext

                        for (Ext ext : extList) {
                            ret = CFJni.AddExt(handle, ext);
                            if (ret != 0) {

                                Trace.d("添加EXT失败->" + ret + getErrorInfo(ret));
                                return ret;
                            }
                        }
                    }

                    ret = CFJni.Save(handle, src, dest);
                    if (ret != 0) {
                        Trace.d("保存文件失败!" + un.ret);
                    }

                }
            } catch (Exception e) {
                Trace.d("encryptAndPriExt error");
            } finally {
                try {
                    CFJni.Close(handle);
                } catch (Exception e) {
                }

            }
        }

        return ret;
    }

    /**
     * Encryption of the photo is handed to SecretTask with a fresh FileInfo. This method does not
     * check isInitialized itself.
     */
    public FileInfo encryptTakePhoto(Context context, String uid, String takePhotoPath) {
        FileInfo fileInfo = new FileInfo();

        SecretTask secretTask = new SecretTask(context, 0, uid, fileInfo, null);

        FileInfo encryptRet = secretTask.encrypt(takePhotoPath);

        return encryptRet;
    }
}
