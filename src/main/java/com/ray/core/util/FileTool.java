/*
 * Static helpers for Android local file work: writing strings or byte arrays to paths, reading
 * whole files into byte arrays or Base64, copying, and deleting files or directory trees. The
 * directory-aware writeInfoToFile hands off to the path-only overload. readFileDataToBase64 and
 * base64DecodeFile both go through readFile, and base64DecodeFile writes through writeByteToFile,
 * which makes parent folders first. Most methods report failure only in the log and return nothing
 * or null.
 */
package com.ray.core.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * 文件的读写操作
 */
public class FileTool {

	 /**
	  * Log tag used by several methods; it is public and non-final, so other code can reassign it
	  * and change later log output.
	  */
	 public static String TAG_LOG = "FileTool";
	 
	/**
	 * 判断SDCard是否已挂载
	 * 
	 * @return
	 */
	public static boolean checkSDCardExists() {
		// Only the exact MEDIA_MOUNTED state counts, so read-only mounted storage or a removed
		// card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void writeInfoToFile(String filePath, String fileName,
			String info) {
		if (StringUtils.isEmpty(filePath)) {
			Log.e(TAG_LOG, "fileDir is empty");
			return;
		}
		if (StringUtils.isEmpty(fileName)) {
			Log.e(TAG_LOG, "fileName is empty");
			return;
		}
		if (info == null) {
			info = "";
		}
		// A missing directory is created first; if mkdirs fails, the write is skipped and only an
		// error is logged.
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				Log.e(TAG_LOG, "创建目录失败" + filePath);
				return;
			}
		}
		// A separator is added unless the path already ends in a slash, e.g. "/sdcard/log" and
		// "a.txt" become "/sdcard/log/a.txt".
		if(!filePath.endsWith("/")){
			filePath += File.separator;
		}
		writeInfoToFile(filePath + fileName, info);
	}

	public static void writeInfoToFile(String filePath, String info) {
		if (StringUtils.isEmpty(filePath)) {
			Log.e(TAG_LOG, "filePath is empty");
			return;
		}
		if (info == null) {
			info = "";
		}
		File file = new File(filePath);
		FileOutputStream outputStream = null;
		try {
			// Opening without append truncates any existing file, so each call replaces the whole
			// content; a null info gives an empty file, and getBytes uses the platform default
			// charset.
			outputStream = new FileOutputStream(file);
			outputStream.write(info.getBytes());
			outputStream.flush();
		} catch (Exception e) {
			Log.e(TAG_LOG, "saveFile" + filePath, e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static byte[] readFile(String fileName) {

		if (StringUtils.isEmpty(fileName)) {
			return null;
		}
		FileInputStream inputStream = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				// The buffer size comes from available() and one read call fills it, so the whole
				// file is held in memory; a missing file or any exception returns null, as an
				// empty name does.
				byte[] buff = new byte[inputStream.available()];
				inputStream.read(buff, 0, inputStream.available());
				return buff;
			}
		} catch (Exception e) {
			Log.e("FileTool", "读取文件出错:" + fileName + ":" + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public static String readFileDataToBase64(String fileName) {
		byte[] data = readFile(fileName);
		if (data == null) {
			return null;
		}
		// DEFAULT flags wrap the encoded output in lines, so the result contains newline
		// characters.
		String base64Data = Base64.encodeToString(data, Base64.DEFAULT);
		return base64Data;
	}

	/**
	 * Deletes only the regular files under path, recursing into subfolders; the folders
	 * themselves, path included, stay in place, while recursionDeleteFile removes them too.
	 */
	public static void deleteDir(String path) {
		if (null == path || path.trim().length() == 0) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					deleteFile(files[i]);
				} else {
					deleteDir(files[i].getAbsolutePath());
				}
			}
		}
	}

	public static void deleteFile(File file) {
		if (null == file || !file.exists()) {
			return;
		}
		file.delete();
	}

	public static void deleteFile(String strFile) {
		if (null == strFile || strFile.trim().length() == 0) {
			return;
		}

		File file = new File(strFile);
		if (!file.exists()) {
			return;
		}
		file.delete();
	}

	/**
	 * Depth-first: children go before their folder because File.delete cannot remove a non-empty
	 * directory; a null or empty listing deletes the folder at once.
	 */
	public static void recursionDeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) { // 如果是文件则删除它
				file.delete();
			} else if (file.isDirectory()) { // 如果是文件夹递归调用本方法找到该目录下所有文件再删除本文件夹
				File childFile[] = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					recursionDeleteFile(f);
				}
				file.delete();
			}
		}
	}

	public static void writeByteToFile(String filePath, byte[] info) {
		if (StringUtils.isBlank(filePath))
			return;
		FileOutputStream outputStream = null;
		String rootDir;
		// The parent folder is the text before the last slash, e.g. "/a/b/c.bin" gives "/a/b",
		// created if missing; the file is then overwritten, not appended to.
		rootDir = filePath.substring(0, filePath.lastIndexOf("/"));
		File rootDirF = new File(rootDir);
		if (!rootDirF.exists()) {
			rootDirF.mkdirs();
		}
		try {
			outputStream = new FileOutputStream(new File(filePath), false);
			outputStream.write(info);
			outputStream.flush();
		} catch (Exception e) {
			Log.e("writeByteToFile", "writeByteToFile", e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * source is read as Base64 text, decoded and written as raw bytes to dest; malformed Base64
	 * makes Base64.decode throw IllegalArgumentException, which is not caught here.
	 */
	public static void base64DecodeFile(String source, String dest) {
		if (source == null || dest == null)
			return;
		byte[] sBuff;
		sBuff = readFile(source);
		if (sBuff == null)
			return;
		sBuff = Base64.decode(sBuff, Base64.DEFAULT);
		if (sBuff == null)
			return;
		writeByteToFile(dest, sBuff);
	}

	/**
	 * Returns null when the file cannot be opened, so callers must check it; the caller owns the
	 * stream and must close it.
	 */
	public static InputStream getFileInputStream(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(new File(path));
		} catch (FileNotFoundException fx) {
			Log.e(TAG_LOG, "FileNotFoundException:" + path);
		}
		return in;
	}

	/**
	 * Treats the Uri as a plain file path; the array is sized by available() and filled by one
	 * read, and any read error returns null.
	 */
	public static byte[] getByteFromUri(Uri uri) {
		byte[] data = null;
		InputStream in = null;
		in = getFileInputStream(uri.getPath());
		int size = 0;
		try {
			size = in.available();
			data = new byte[size];
			in.read(data);
		} catch (Exception ex) {
			data = null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		return data;
	}

	/**
	 * The source is read fully into memory in 1024-byte chunks before the destination is opened
	 * and written in one call; the destination is overwritten and every exception is swallowed.
	 */
	public static void writeFileToFile(File file, String newPath) {
		if (file == null || StringUtils.isBlank(newPath))
			return;

		try {
			Log.i("FileTool",
					file.getCanonicalPath() + "=writeFileToFile=" + newPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(file);
			int len = is.available();
			byte[] buff = new byte[1024];
			int numread;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
			while ((numread = is.read(buff)) != -1) {
				bos.write(buff, 0, numread);
			}
			os = new FileOutputStream(new File(newPath));
			os.write(bos.toByteArray());
			os.flush();
		} catch (Exception ex) {
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Parent folders are created first so FileOutputStream can open the path. Returns a file Uri
	 * for the same path, or null when the write fails.
	 */
	public static Uri writeByte(Uri uri, byte[] data) {
		// Example: path "/a/b/c.jpg" gives folder "/a/b"; the mkdirs result is ignored, so a
		// failure surfaces as an IOException on opening the stream.
		File fileFolder = new File(uri.getPath().substring(0,
				uri.getPath().lastIndexOf("/")));
		fileFolder.mkdirs();
		File file = new File(uri.getPath());
		OutputStream outputS = null;
		try {
			outputS = new BufferedOutputStream(new FileOutputStream(file));
			outputS.write(data);
			outputS.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (outputS != null) {
				try {
					outputS.close();
				} catch (IOException e) {
				}
			}
		}
		return Uri.fromFile(file);
	}

	/**
	 * Reads to end of stream in 4096-byte chunks; input is not closed here, so the caller keeps
	 * ownership.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096]; 

		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}

		return output.toByteArray();
	}


	/**
	 * Creates an empty file path/name only when absent; an IOException is logged and rethrown as
	 * IllegalStateException, unlike the other helpers.
	 */
	public static void createFile(String name, String path) {
		File nomediaFile = new File(path, name);
		if (!nomediaFile.exists()) {
			try {
				Log.d(TAG_LOG, "Created file: " + nomediaFile + " "
						+ nomediaFile.createNewFile());
			} catch (IOException ex) {
				Log.d(TAG_LOG,
						"Unable to create .nomedia file for some reason.", ex);
				throw new IllegalStateException("Unable to create nomedia file.");
			}
		}
	}
	
	/**
	 * 使用FileChannel的transferTo方法进行文件复制
	 */
	public static boolean copyFileForChannel(String src,String des){
		// Returns false when src is missing or any IOException occurs; des is created or truncated
		// when opened, before the transfer.
		boolean isok = true;
		FileInputStream fisFrom = null;
	    FileOutputStream fisTo = null;
	    FileChannel fcFrom = null;
	    FileChannel fcTo = null;
	    try
	    {
	      File fFrom = new File(src);
	      if (!fFrom.exists())
	        return false;
	      fisFrom = new FileInputStream(fFrom);
	      File fTo = new File(des);
	      fisTo = new FileOutputStream(fTo);
	      fcFrom = fisFrom.getChannel();
	      fcTo = fisTo.getChannel();
	      fcFrom.transferTo(0L, fcFrom.size(), fcTo);
	    }
	    catch(IOException e) {
	      isok = false;
	      e.printStackTrace();
	    }
	    finally
	    {
	      try
	      {
	        if (fisFrom != null)
	          fisFrom.close();
	        if (fcFrom != null)
	          fcFrom.close();
	        if (fisTo != null)
	          fisTo.close();
	        if (fcTo != null)
	          fcTo.close();
	      } catch (IOException e1) {
	        e1.printStackTrace();
	      }
	    }
	    return isok;
	}

	public static void main(String[] args) {
	}
}
