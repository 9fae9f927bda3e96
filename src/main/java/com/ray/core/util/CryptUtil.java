/*
 * Wraps the native CFJni library so callers can encrypt files or byte arrays, attach Pri and Ext
 * records to encrypted output, and decrypt to bytes or files, reporting native int codes where 0
 * means success. State is static: init stores the credential token and password, and most
 * operations fall back on them to call CFJni.Init themselves while isInit is false. Operations
 * share a common sequence: ensure initialization, validate arguments, Open a handle, run AddPri,
 * AddExt, Save or Dec on it, and Close that handle in a finally block. Nonzero codes are logged
 * with text from getErrorInfo.
 */
package com.ray.core.util;

import android.util.Log;

import com.selvarel.cf.CFJni;
import com.selvarel.cf.Ext;
import com.selvarel.cf.Pri;
import com.selvarel.cf.UnionByteArray;
import com.selvarel.cf.UnionHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>文件加密、解密、添加PRI工具</p>
 */
public class CryptUtil {

    /**
     * Log tag for every Log call here except addPriAndExt's per-item results, which log under
     * "Crypt".
     */
    public static String TAG_LOG = "CryptUtil";

    /**
     * Password used whenever init gets a blank one and by every lazy re-initialization; init
     * overwrites it with any non-blank password, so it holds the last one passed in.
     */
    public static String DEFAULT_PWD = "111111";

    /**
     * Credential bytes kept from the last init call so later methods can call CFJni.Init
     * themselves; null until init runs, and init(String, String) sets it to null if the file
     * cannot be read.
     */
    private static byte[] token = null;

    /**
     * Set true only by init(byte[], String) after a 0 result and never cleared; the lazy Init
     * calls in other methods do not set it, so they repeat Init on each call until init succeeds.
     */
    public static boolean isInit = false;

    /**
     * Maps native status codes, keyed as decimal strings, to Chinese messages for logs; filled
     * once by the static block below.
     */
    private static Map<String, String> errMap = new HashMap<String, String>();

    static {
        // Keys run from "1" to "16"; any other code, including 0 and the -1 and -2 produced in
        // Java, has no entry.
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
     * Reads the whole credential file and delegates; the static token is assigned before
     * validation, so a missing or unreadable file leaves token null and returns -1.
     */
    public static int init(String tokenPath, String pwd) {
        token = readFile(tokenPath);
        return init(token, pwd);
    }

    /**
     * Returns -1 without touching the native layer when token is null or empty; otherwise caches
     * the token, settles the password and returns CFJni.Init's code.
     */
    public static int init(byte[] token, String pwd) {
        System.out.println("========init=======");
        int ret = -1;
        if (token == null || token.length == 0) {
            return ret;
        }

        CryptUtil.token = token;

        // A blank password falls back to DEFAULT_PWD, while a non-blank one replaces it, so later
        // lazy Init calls in other methods reuse the same password.
        if (StringUtils.isBlank(pwd)) {
            pwd = DEFAULT_PWD;
        } else {
            DEFAULT_PWD = pwd;
        }
        ret = CFJni.Init(token, pwd);
        if (ret != 0) {
            Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                    + getErrorInfo(ret));
        } else {
            // Only a 0 result marks the class initialized; after a failure, other methods retry
            // Init with the cached token.
            isInit = true;
        }
        return ret;
    }


    /**
     * <p>加密文件，使用默认密码</p>
     */
    public static int encrypt(String srcFile, String dstFile) {
        // Returns -2 for a blank path before any native call; otherwise the result is the first
        // nonzero code from Init, Open or Save, or 0 after a successful Save.
        int ret = -1;
        if (StringUtils.isBlank(srcFile) || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        // Lazily initializes from the cached token and DEFAULT_PWD when init has not succeeded.
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        try {
            // Close is called with 0 before any handle is opened, and any exception from it is
            // ignored, so this call cannot stop the operation.
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        try {
            // Opens an empty handle from a null source that Save then fills from srcFile; a
            // nonzero ret or a zero handle ends the method early.
            UnionHandle un = CFJni.Open((String) null);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "打开文件失败!" + un.ret);
                return un.ret;
            }
            handle = un.handle;

            // Save reads srcFile through the handle and writes the encrypted result to dstFile.
            ret = CFJni.Save(handle, srcFile, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "加密失败->" + ret + getErrorInfo(ret));
                return ret;
            }

        } catch (Exception e) {
            // After an exception, ret keeps the last code assigned, which is -1 if Open itself
            // threw.
            Log.e(TAG_LOG, "encrypt error");
        } finally {
            try {
                // Runs on every exit path, including the early returns above; when Open failed,
                // handle is still 0.
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>加密字节数组</p>
     */
    public static int encrypt(byte[] data, String dstFile) {
        // Same flow as the file overload, but initialization happens before the argument check, so
        // a null data array can still return an Init failure code instead of -2.
        int ret = -1;
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        if (data == null || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        try {
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        try {
            byte[] srcData = null;
            // Passing a null byte array selects the byte[] overload of Open and yields an empty
            // handle; Save then encrypts data from memory into dstFile.
            UnionHandle un = CFJni.Open(srcData);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "打开文件失败!" + un.ret);
                return un.ret;
            }
            handle = un.handle;
            ret = CFJni.Save(handle, data, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "加密失败->" + ret + getErrorInfo(ret));
                return ret;
            }

        } catch (Exception e) {
            Log.e(TAG_LOG, "encrypt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>加密字节数组,并添加PRI扩展信息</p>
     */
    public static int encryptAndPriExt(byte[] data, String dstFile, Pri pri,
                                       Ext ext) {
        // Builds the encrypted file in one pass: Pri and Ext records are attached to the fresh
        // handle before Save writes data to dstFile. Either record may be null and is then
        // skipped; the first nonzero code stops the method and is returned.
        int ret = -1;
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        if (data == null || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        try {
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        try {
            byte[] srcData = null;
            UnionHandle un = CFJni.Open(srcData);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "打开文件失败!" + un.ret);
                return un.ret;
            }
            handle = un.handle;
            // Records are attached ahead of Save, the only call in this method that writes
            // dstFile.
            if (pri != null) {
                ret = CFJni.AddPri(handle, pri);
                if (ret != 0) {
                    Log.e(TAG_LOG, "添加PRI失败->" + ret + getErrorInfo(ret));
                    return ret;
                }
            }
            if (ext != null) {
                ret = CFJni.AddExt(handle, ext);
                if (ret != 0) {
                    Log.e(TAG_LOG, "添加EXT失败->" + ret + getErrorInfo(ret));
                    return ret;
                }
            }
            ret = CFJni.Save(handle, data, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "保存文件失败!" + ret);
                return ret;
            }

        } catch (Exception e) {
            Log.e(TAG_LOG, "encryptAndPriExt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>加密文件,并添加PRI扩展信息</p>
     * srcFile 需要加密的文件路径
     */
    public static int encryptAndPriExt(String srcFile, String dstFile,
                                       Pri pri, Ext ext) {
        // File counterpart of the byte[] encryptAndPriExt: Open with a null path gives an empty
        // handle, Pri and Ext are attached, and Save encrypts srcFile into dstFile.
        int ret = -1;
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        // srcFile is only checked for null here, not for blankness, so an empty path passes on to
        // Save.
        if (srcFile == null || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        try {
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        try {
            UnionHandle un = CFJni.Open((String) null);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "打开文件失败!" + un.ret);
                return un.ret;
            }
            handle = un.handle;
            if (pri != null) {
                ret = CFJni.AddPri(handle, pri);
                if (ret != 0) {
                    Log.e(TAG_LOG, "添加PRI失败->" + ret + getErrorInfo(ret));
                    return ret;
                }
            }
            if (ext != null) {
                ret = CFJni.AddExt(handle, ext);
                if (ret != 0) {
                    Log.e(TAG_LOG, "添加EXT失败->" + ret + getErrorInfo(ret));
                    return ret;
                }
            }
            ret = CFJni.Save(handle, srcFile, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "保存文件失败!" + ret);
                return ret;
            }

        } catch (Exception e) {
            Log.e(TAG_LOG, "encryptAndPriExt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>加密字节数组,并添加PRI扩展信息</p>
     */
    public static int encryptAndAddPriExt(byte[] data, String dstFile,
                                          Pri pri, Ext ext) {
        // Encrypts in two stages: Save writes data to dstFile, then addPriAndExtObj reopens that
        // file and saves it back over itself with the records attached. The result is Save's
        // nonzero code, or else addPriAndExtObj's code.
        int ret = -1;
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        if (data == null || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        try {
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        try {
            byte[] srcData = null;
            UnionHandle un = CFJni.Open(srcData);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "打开文件失败!" + un.ret);
                return un.ret;
            }
            handle = un.handle;
            ret = CFJni.Save(handle, data, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "保存文件失败!" + ret);
                return ret;
            }
            // Runs while this method's own handle is still open; addPriAndExtObj opens a second
            // handle on dstFile, and the first is closed only in the finally block below after it
            // returns.
            ret = addPriAndExtObj(dstFile, dstFile, pri, ext);

        } catch (Exception e) {
            Log.e(TAG_LOG, "encryptAndAddPriExt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>在加密的文件中添加PRI扩展信息</p>
     * srcFile 加密的文件(原文件)
     * dstFile 添加完PRI的新文件
     */
    public static int addPriAndExtObj(String srcFile, String dstFile, Pri pri,
                                      Ext ext) {
        // Adds records to an already encrypted file: Open(srcFile) loads it, AddPri and AddExt
        // attach whichever of pri and ext is non-null, and Save writes the handle to dstFile. With
        // both null, the file is re-saved without additions.
        int ret = -1;
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        if (StringUtils.isBlank(srcFile) || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        try {
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        try {
            UnionHandle un = CFJni.Open(srcFile);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                // ret equals un.ret at this point, so the log shows the Open code.
                Log.e(TAG_LOG, "打开文件失败->" + ret + getErrorInfo(ret));
                return un.ret;
            }
            handle = un.handle;
            if (pri != null) {
                ret = CFJni.AddPri(handle, pri);
                if (ret != 0) {
                    Log.e(TAG_LOG, "添加PRI失败->" + ret + getErrorInfo(ret));
                    return ret;
                }
            }
            if (ext != null) {
                ret = CFJni.AddExt(handle, ext);
                if (ret != 0) {
                    Log.e(TAG_LOG, "添加EXT失败->" + ret + getErrorInfo(ret));
                    return ret;
                }
            }
            // Save gets a null source and dstFile; encryptAndAddPriExt calls this method with the
            // same path for srcFile and dstFile.
            ret = CFJni.Save(handle, (String) null, dstFile);

        } catch (Exception e) {
            Log.e(TAG_LOG, "addPriAndExtObj error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>添加PRI扩展信息集合到加密文件中</p>
     * srcFile 加密的文件(原文件)
     */
    public static int addPriAndExt(String srcFile, String dstFile,
                                   List<Pri> plist, List<Ext> elist) {
        // List version of addPriAndExtObj: every Pri and Ext in the lists is added to the handle
        // opened from srcFile, and the result is Save's code.
        int ret = -1;
        if (!isInit) {
            ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return ret;
            }
        }
        if (StringUtils.isBlank(srcFile) || StringUtils.isBlank(dstFile)) {
            Log.e(TAG_LOG, "没有需要加密的数据!");
            return -2;
        }
        try {
            CFJni.Close(0);
        } catch (Exception e1) {
        }
        long handle = 0;
        // There is no catch block here, so an exception from the native calls propagates to the
        // caller after the finally block closes the handle.
        try {
            UnionHandle un = CFJni.Open(srcFile);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "打开文件失败->" + ret + getErrorInfo(ret));
                return un.ret;
            }
            handle = un.handle;
            // Individual AddPri and AddExt codes are only logged under the "Crypt" tag, never
            // checked, so a failed record does not stop Save.
            if (plist != null) {
                for (Pri p : plist) {
                    Log.i("Crypt", "addPri:" + CFJni.AddPri(handle, p));
                }
            }
            if (elist != null) {
                for (Ext e : elist) {
                    Log.i("Crypt", "addExt:" + CFJni.AddExt(handle, e));
                }
            }
            // The updated file is saved to dstFile, which may equal srcFile
            ret = CFJni.Save(handle, (String) null, dstFile);

        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>解密指定文件，得到字节数组</p>
     * srcFile 加密文件路径
     */
    public static UnionByteArray decrypt(String srcFile) {
        // Starts as a result carrying -1, which is what callers get after an exception or Error;
        // on failure only ret is updated, and on success the object from Dec is returned as is.
        UnionByteArray retUnion = new UnionByteArray(-1);
        // Initialization comes first, and srcFile is not checked, so a null or blank path goes
        // straight to Open.
        if (!isInit) {
            int ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                retUnion.ret = ret;
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return retUnion;
            }
        }
        long handle = 0;
        try {
            UnionHandle un = CFJni.Open(srcFile);
            if (un.ret != 0 || un.handle == 0) {
                retUnion.ret = un.ret;
                Log.e(TAG_LOG, "Open文件失败->" + un.ret + getErrorInfo(un.ret));
                return retUnion;
            }
            handle = un.handle;
            // Dec decrypts the whole content into memory; a 0 code with an empty array is still
            // treated as failure. A null bArray with a 0 code would throw NullPointerException,
            // caught below, leaving the -1 result.
            UnionByteArray ub = CFJni.Dec(handle);
            int ret = ub.ret;
            if (ret != 0 || ub.bArray.length < 1) {
                retUnion.ret = ret;
                Log.e(TAG_LOG, "解密失败->" + ret + getErrorInfo(ret));
                return retUnion;
            }
            retUnion = ub;

        } catch (Exception e) {
            Log.e(TAG_LOG, "decrypt error");
        } catch (Error e) {// OutOfMemoryError
            Log.e(TAG_LOG, "OutOfMemoryError");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return retUnion;
    }

    /**
     * <p>解密字节数组，得到新的字节数组</p>
     * srcData 加密字节数组
     */
    public static UnionByteArray decrypt(byte[] srcData) {
        // Same flow as decrypt(String), but a null or empty srcData returns the -1 result before
        // Open is called.
        UnionByteArray retUnion = new UnionByteArray(-1);
        if (!isInit) {
            int ret = CFJni.Init(token, DEFAULT_PWD);
            if (ret != 0) {
                retUnion.ret = ret;
                Log.e(TAG_LOG, "初始化失败：pfx/p12 文件错误->" + ret
                        + getErrorInfo(ret));
                return retUnion;
            }
        }
        if (srcData == null || srcData.length == 0) {
            Log.e(TAG_LOG, "读取数据源失败");
            return retUnion;
        }
        long handle = 0;
        try {
            UnionHandle un = CFJni.Open(srcData);
            if (un.ret != 0 || un.handle == 0) {
                retUnion.ret = un.ret;
                Log.e(TAG_LOG, "Open文件失败->" + un.ret + getErrorInfo(un.ret));
                return retUnion;
            }
            handle = un.handle;
            UnionByteArray ub = CFJni.Dec(handle);
            int ret = ub.ret;
            // Equivalent to the length < 1 test in the file overload.
            if (ret != 0 || ub.bArray.length == 0) {
                retUnion.ret = ret;
                Log.e(TAG_LOG, "解密失败->" + ret + getErrorInfo(ret));
                return retUnion;
            }
            retUnion = ub;

        } catch (Exception e) {
            Log.e(TAG_LOG, "decrypt error");
        } catch (Error e) {
            Log.e(TAG_LOG, "Error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return retUnion;
    }

    /**
     * <p>解密字节数组，并输出成指定文件</p>
     * srcData 加密字节数组
     */
    public static int decrypt(byte[] srcData, String dstFile) {
        // Unlike the methods above, this one never calls CFJni.Init; it returns -1 for empty input
        // or a blank dstFile before any native call.
        int ret = -1;
        if (srcData == null || srcData.length == 0
                || StringUtils.isBlank(dstFile)) {
            return ret;
        }
        long handle = 0;
        try {
            // Creates the parent directory of dstFile first: for "/sdcard/out/a.txt" on Android,
            // lastIndexOf finds the last "/" and dstDir becomes "/sdcard/out". A path with no
            // separator makes substring(0, -1) throw, which the catch below turns into a -1
            // return.
            String dstDir = dstFile.substring(0,
                    dstFile.lastIndexOf(File.separator));
            File dir = new File(dstDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            UnionHandle un = CFJni.Open(srcData);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "Open文件失败->" + ret + getErrorInfo(ret));
                return un.ret;
            }
            handle = un.handle;
            // This Dec overload writes the plaintext straight to dstFile and returns only a status
            // code, so the content never passes through a Java array here.
            ret = CFJni.Dec(handle, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "解密失败->" + ret + getErrorInfo(ret));
                return ret;
            }

        } catch (Exception e) {
            Log.e(TAG_LOG, "decrypt error");
        } catch (Error e) {// OutOfMemoryError
            Log.e(TAG_LOG, "OutOfMemoryError");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * <p>解密文件，并输出成指定文件</p>
     * srcFile 加密文件路径
     */
    public static int decrypt(String srcFile, String dstFile) {
        // File-to-file variant of the previous method with the same directory creation and no Init
        // call; it has no Error catch, so an Error thrown here reaches the caller after Close
        // runs.
        int ret = -1;
        if (StringUtils.isBlank(srcFile) || StringUtils.isBlank(dstFile)) {
            return ret;
        }
        long handle = 0;
        try {
            String dstDir = dstFile.substring(0,
                    dstFile.lastIndexOf(File.separator));
            File dir = new File(dstDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            UnionHandle un = CFJni.Open(srcFile);
            ret = un.ret;
            if (un.ret != 0 || un.handle == 0) {
                Log.e(TAG_LOG, "Open文件失败->" + ret + getErrorInfo(ret));
                return un.ret;
            }
            handle = un.handle;
            ret = CFJni.Dec(handle, dstFile);
            if (ret != 0) {
                Log.e(TAG_LOG, "解密失败->" + ret + getErrorInfo(ret));
                return ret;
            }

        } catch (Exception e) {
            Log.e(TAG_LOG, "decrypt error");
        } finally {
            try {
                CFJni.Close(handle);
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * Sizes the buffer from available() and fills it with one read call; returns null when the
     * file cannot be opened, and close failures are ignored.
     */
    public static byte[] readFile(String file) {
        byte[] data = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            int nSize = input.available();
            data = new byte[nSize];
            input.read(data);
        } catch (Exception e) {
            Log.e(TAG_LOG, "读取文件失败!");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e2) {
                }
            }
        }
        return data;
    }

    /**
     * Creates or truncates the file and writes all of data; returns false on any exception,
     * including a null data array, and ignores errors from close.
     */
    public static boolean writeFile(String file, byte[] data) {
        boolean result = true;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (Exception e) {
            result = false;
            Log.e(TAG_LOG, "写入文件失败！");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                }
            }
        }
        return result;
    }

    /**
     * Looks codes up by decimal string, for example 8 becomes "8" and returns the wrong-password
     * entry; codes without an entry give null, which the log concatenations print as "null".
     */
    public static String getErrorInfo(int ret) {
        return errMap.get("" + ret);
    }

    public static void main(String args[]) {

    }

}
