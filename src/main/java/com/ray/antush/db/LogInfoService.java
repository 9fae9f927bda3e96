/*
 * Records operation log entries in the database through one shared LogInfoDao, which is created
 * lazily on the first call that has a non-null context. One overload stores the fields the caller
 * passes in. The other builds the content text from a FileInfo and fills the user id from
 * MyLocalInfo.uid and the device flag from Utils.getIMEI. Both store the current time in epoch
 * milliseconds as a string, and both skip the insert when context is null.
 */
package com.ray.antush.db;

import android.content.Context;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.model.FileInfo;
import com.ray.antush.db.pojo.LogInfo;
import com.ray.antush.utils.Utils;
import com.ray.core.util.StringUtils;

import java.util.Date;

public class LogInfoService {
	
	/**
	 * Shared by both overloads and kept after its first creation, so later calls reuse the DAO
	 * built from the first non-null context.
	 */
	public static LogInfoDao  dao = null;
	
	/**
	 * 保存信息
	 * @param context
	 * @param uId
	 * @param optType
	 * @param content
	 * @param fileName
	 * @param devFlag
	 * @return
	 */
	public static String saveLogInfo(Context context, String uId,int optType,String content, String fileName,String devFlag){
		String re="保存日志失败。";
		
		if(context!=null){
			if(dao==null){
				dao = new LogInfoDao(context);
			}
			LogInfo info = new LogInfo();
			info.setContent(content);
			info.setObjName(fileName);
			info.setOptType(optType+"");
			// Stored as text, not a date type: the epoch-millisecond value from Date.getTime().
			info.setOptDate(""+new Date().getTime());
			info.setuId(uId);
			info.setDevFlag(devFlag);
			
			dao.insert(info);
		}
		
		return re;
	}
	
	
	public static String saveLogInfo(Context context,int optType, FileInfo fileInfo){
		String re="保存日志失败。";
		
		if(context!=null){
			if(dao==null){
				dao = new LogInfoDao(context);
			}
			
			// fileInfo must be non-null here. Blank parts are dropped, but the size and source
			// type are always added, e.g. path "/a/b", size 10, modified time "x", type "1" gives
			// "/a/b;文件大小:10;最后修改时间:x;1".
			StringBuffer sb = new StringBuffer();
			if(!StringUtils.isBlank(fileInfo.getSourcePath())){
				sb.append(fileInfo.getSourcePath());
			}
			sb.append(";文件大小:");
			sb.append(fileInfo.getFileSize());
			if(!StringUtils.isBlank(fileInfo.getEncryptTime())){
				sb.append(";加密时间:");
				sb.append(fileInfo.getEncryptTime());
			}
			if(!StringUtils.isBlank(fileInfo.getLastModifiedTime())){
				sb.append(";最后修改时间:");
				sb.append(fileInfo.getLastModifiedTime());
			}
			sb.append(";");
			sb.append(fileInfo.getSourceType());
			
			LogInfo info = new LogInfo();
			info.setContent(sb.toString());
			info.setObjName(fileInfo.getFileName());
			info.setOptType(optType+"");
			info.setOptDate(""+new Date().getTime());
			info.setuId(MyLocalInfo.uid);
			info.setDevFlag(Utils.getIMEI(context));
			
			dao.insert(info);
		}
		
		return re;
	}
	
}
