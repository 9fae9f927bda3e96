/*
 * Central storage locations and file suffixes, built by string concatenation under a fixed
 * /mnt/sdcard/ root with project folder "ats". The fields are static and mostly mutable, but every
 * derived path is computed once at class initialisation, so reassigning PRJ_NAME or a parent path
 * later leaves the dependent paths unchanged.
 */
package com.ray.core.util;

import java.io.File;

public class BaseConstant {
	
	public static final String SDCART_PATH = File.separator + "mnt"
			+ File.separator + "sdcard" + File.separator;
	
	
	
	public static String PRJ_NAME = "ats";// 工程名
	/**
	 * Static initialisers run top to bottom, so each path must be declared after the ones it uses;
	 * this one resolves to /mnt/sdcard/ats/.
	 */
	public static String DIR_PRJ_BASE_PATH = SDCART_PATH + PRJ_NAME
			+ File.separator;// 项目根目录

	public static String DIR_SFF_PATH =  DIR_PRJ_BASE_PATH+".sff/";// 图片自定义存储目录
	public static String DIR_SF_PATH =  DIR_PRJ_BASE_PATH+".sf/";// 图片标星 存储目录
	
	public static String DIR_HEAD_PATH =  DIR_SF_PATH+".head/";// 用户头像存储目录
	
	public static String DIR_TMP_PATH =  DIR_PRJ_BASE_PATH+"tmp/";// 临时图片存储路径
	public static String DIR_DOWNLOAD_PATH =  DIR_PRJ_BASE_PATH+"download/";// 默认下载图片存储路径
	
	public static String DIR_NAME_ENCRYPT = "data";// 加密文件夹名称
	public static String DIR_ENCTRYPT_DEFAULT_PATH = DIR_PRJ_BASE_PATH+DIR_NAME_ENCRYPT+File.separator;// 默认加密存储目录

	/**
	 * Resolves to /mnt/sdcard/ats/data/.thumb/; dot-prefixed folders such as this one are hidden
	 * on Unix-like file systems.
	 */
	public static String DIR_THUMB_DEFAULT_PATH = DIR_ENCTRYPT_DEFAULT_PATH+".thumb"+File.separator;// 默认加密文件中的缩略图存放目录
	public static String DIR_DICM_DEFAULT_PATH = DIR_ENCTRYPT_DEFAULT_PATH+"DCIM"+File.separator;// 加密目录下的DCIM目录
	public static String DIR_CAMERA_PIC_NAME = "Camera";// 系统相册目录
	/**
	 * Unlike the others, this path sits outside the project folder, at /mnt/sdcard/DCIM/Camera/.
	 */
	public static String DIR_MEDIA_IMG_PATH = SDCART_PATH+"DCIM"+File.separator+DIR_CAMERA_PIC_NAME+File.separator;// 系统相册目录
	public static String DIR_MEDIA_PATH = DIR_ENCTRYPT_DEFAULT_PATH+"media"+"/";//多媒体加密保存路径
	public static String DIR_MEDIA_AUDIOR_PATH = DIR_MEDIA_PATH+"audior"+"/";//声音保存
	public static String DIR_MEDIA_VIDEO_PATH = DIR_MEDIA_PATH+"video"+"/";//视频保存
	
	public static String DIR_RECORDER_PATH = DIR_PRJ_BASE_PATH+"sound_recorder"+"/";//录音存放目录
	
	
	
	public static String ENCRYPT_SUFFIX = ".ats";//加密文件后缀
	public static String ENCRYPT_THUMB_SUFFIX = ".ats.t";//加密文件缩略图后缀
	public static String ENCRYPT_THUMB_SUFFIX_T = ".t";//加密文件缩略图后缀
	
	public static String CERT_PRI_FIX = ".pfx";//私钥后缀
	public static String CERT_PUB_FIX = ".cer";//公钥后缀
	
	//默认存放sql数据库路径
	public static String DIR_DB = DIR_PRJ_BASE_PATH+".DB/";
	
	//保存log文件
	public static String DIR_LOG_PATH = BaseConstant.DIR_PRJ_BASE_PATH+".log/";
	
	public static final int handler_encrypt_ing = 102001;
	public static final int handler_decrypt_ing = 102002;
	
}
