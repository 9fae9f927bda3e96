package com.selvarel.cf;

/**
 * Static bridge to the native CF library. Open returns a status plus a long handle, and every
 * other call takes that handle until Close releases it. Most calls return an int status code.
 * Array results come wrapped together with their status.
 */
public class CFJni {
    static {
        // Runs once, when the class is first used. If any of the three libraries is missing,
        // UnsatisfiedLinkError is thrown at that point and no method here can be called.
        System.loadLibrary("crypto");
        System.loadLibrary("cfile");
        System.loadLibrary("CFJNI");
    }
    
    //初始化
    public static native int Init(byte[] key, String keyData);
    
    //判断是否是 CF 文件
    public static native boolean IsCF(byte[] data);
    
    /**
     * Same check as above, but it reads the file at the given path.
     */
    public static native boolean IsCF(String cfPath);

    /**
     * 返回CF句柄
     * @param data: 文件data
     * @return: 状态 和 句柄
     */
    public  static native UnionHandle Open(byte[] data);

    /**
     * 返回CF句柄
     * @param cfPath: CF文件路径
     * @return: 状态 和 句柄
     */
    public  static native UnionHandle Open(String cfPath);

    /**
     * 关闭CF句柄
     * @param handle: CF句柄
     * @return
     */
    public  static native int Close(long handle);

    /**
     * 解密
     * @param handle: CF句柄
     * @param saveCfPath: 保存路径
     * @return 状态码
     */
    public  static native int Dec(long handle, String saveCfPath);

    /**
     * 解密返回字节流
     * @param handle: CF句柄
     * @return 状态码， bArray 字节流
     */
    public  static native UnionByteArray Dec(long handle);

    /**
     * 数据写回
     * @param handle: CF句柄
     * @param cfPath: CF文件路径
     * @param saveCfPath: 保存路径
     * @return 状态码
     */
    public  static native int Save(long handle, String cfPath, String saveCfPath);

    /**
     * 数据写回
     * @param handle: CF句柄
     * @param cfData: CF文件数据
     * @param saveCfPath: 保存路径
     * @return 状态码
     */
    public  static native int Save(long handle, byte[] cfData, String saveCfPath);

    /**
     * 另存成文件之后，返回保存成功的字节流
     * @param handle: CF句柄
     * @param saveCfPath: 保存路径
     * @return 状态码， bArray 字节流
     */
     public  static native UnionByteArray Save(long handle, String saveCfPath);

    /**
     * 返回保存成功的字节流
     * @param handle: CF句柄
     * @param cfData: CF文件数据
     * @return 状态码， bArray 字节流
     */
    public  static native UnionByteArray Save(long handle, byte[] cfData);

    /**
     * 获取 证书 & 自定义权限
     * @param handle: CF句柄
     * @return 状态码， pris 证书权限结构体数组
     */
    public  static native UnionPris GetPri(long handle);

    /**
     * 增加 证书 & 自定义权限
     * @param handle: CF句柄
     * @param pri: 证书 & 自定义权限
     * @return 状态码
     */
    public  static native int AddPri(long handle, Pri pri);

    /**
     * 删除 证书
     * @param handle: CF句柄
     * @param cert: 证书
     * @return 状态码
     */
    public  static native int DelPri(long handle, byte[] cert);

    /**
     * 获取 扩展 权限
     * @param handle: CF句柄
     * @return 状态码， exts 扩展权限结构体数组
     */
    public  static native UnionExts GetExt(long handle);

    /**
     * 增加 扩展 权限
     * @param handle: CF句柄
     * @param ext: 扩展
     * @return 状态码
     */
    public  static native int AddExt(long handle, Ext ext);

    /**
     * 删除 扩展 权限
     * @param handle: CF句柄
     * @param nId: 扩展权限 ID
     * @return 状态码
     */
    public  static native int DelExt(long handle, int nId);

    /**
     * 是否启用自定义进度回调功能
     * @param handle: CF句柄
     * @param enable: 是否启用
     * @return 状态码
     */
    public  static native int EnableProcess(long handle, boolean enable);
}
