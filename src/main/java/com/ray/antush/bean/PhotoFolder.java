/*
 * Serializable description of one image folder: its list of database FileInfo records, display
 * name, child count and absolute path. Every member only stores or returns a field. childCounts is
 * held apart from imageInfos, so nothing keeps it equal to imageInfos.size(), and callers must set
 * both together.
 */
package com.ray.antush.bean;

import com.ray.antush.db.pojo.FileInfo;

import java.io.Serializable;
import java.util.List;

public class PhotoFolder implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<FileInfo> imageInfos;
    //文件夹名称
	private String folderName;
	//文件夹孩子数量
	private int childCounts;
	//文件夹绝对路径
	private String folderAbsolutePath;
	
	/**
	 * Leaves the list and strings null and childCounts at 0 until setters run.
	 */
	public PhotoFolder() {
		
	}
	
	public PhotoFolder(List<FileInfo> imageInfos, String folderName,
			int childCounts,String folderAbsolutePath) {
		this.imageInfos = imageInfos;
		this.folderName = folderName;
		this.childCounts = childCounts;
		this.folderAbsolutePath = folderAbsolutePath;
	}
	
	public String getFolderAbsolutePath() {
		return folderAbsolutePath;
	}


	public void setFolderAbsolutePath(String folderAbsolutePath) {
		this.folderAbsolutePath = folderAbsolutePath;
	}


	public List<FileInfo> getImageInfos() {
		return imageInfos;
	}
	public void setImageInfos(List<FileInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
	
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public int getChildCounts() {
		return childCounts;
	}
	public void setChildCounts(int childCounts) {
		this.childCounts = childCounts;
	}
	
}
