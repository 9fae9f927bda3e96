/*
 * A Serializable value for one image folder: its image list, name, absolute path, image count and
 * first image path. The scan constructor takes a ready list and count, while the path constructor
 * starts with an empty list that addPhoto grows, raising the count by one per image.
 * getChildCounts reconciles the stored count with the list when the count is larger.
 */
package com.ray.antush.album;

import com.ray.antush.model.FileInfo;
import com.ray.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装每个文件夹的图片列表相关信息
 */
public class PhotoFolder implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable for as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 文件夹下包含图片列表
	private ArrayList<FileInfo> imageInfos;

	// 文件夹名称
	private String folderName;

	// 文件夹下图片个数
	private int childCounts;

	// 文件夹下第一张图片路径
	private String firstImagePath;

	private String folderAbsolutePath;

	public PhotoFolder() {
	}

	/**
	 * constructor for scan folder
	 * 
	 * @param imageInfos
	 * @param folderName
	 * @param childCounts
	 * @param folderAbsolutePath
	 */
	public PhotoFolder(ArrayList<FileInfo> imageInfos, String folderName, int childCounts,
			String folderAbsolutePath) {
		super();
		this.imageInfos = imageInfos;
		this.folderName = folderName;
		this.childCounts = childCounts;
		this.folderAbsolutePath = folderAbsolutePath;
	}

	public PhotoFolder(String path, String folderName, String firstPath) {
		this.folderName = folderName;
		this.folderAbsolutePath = path;
		// The list is created here so that addPhoto can append without a null check.
		this.imageInfos = new ArrayList<FileInfo>();
		childCounts = 0;
		this.firstImagePath = firstPath;
	}

	public String getFolderAbsolutePath() {
		return folderAbsolutePath;
	}

	public void setFolderAbsolutePath(String folderAbsolutePath) {
		this.folderAbsolutePath = folderAbsolutePath;
	}

	public ArrayList<FileInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(ArrayList<FileInfo> ImageInfos) {
		this.imageInfos = ImageInfos;
	}

	/**
	 * Version B builds its lists as List; they are kept as a copy.
	 */
	public void setImageInfos(List<FileInfo> imageInfos) {
		// Wraps the given list in a new ArrayList so the field keeps its ArrayList type.
		this.imageInfos = new ArrayList<FileInfo>(imageInfos);
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getChildCounts() {
		// A missing or empty list reports 0, whatever count is stored.
		if (StringUtils.isValidate(imageInfos)) {
			// A count larger than the list is clamped: stored 5 with 3 entries returns 3, and
			// firstImagePath is reset to the first entry's source path at the same time. A smaller
			// or equal count is returned as is.
			if (childCounts > imageInfos.size()) {
				childCounts = imageInfos.size();
				firstImagePath = imageInfos.get(0).getSourcePath();
			}
			return childCounts;
		}
		return 0;
	}

	public void setChildCounts(int childCounts) {
		this.childCounts = childCounts;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	/**
	 * Needs imageInfos to be set first; after the no-argument constructor it stays null until
	 * setImageInfos is called. firstImagePath is not updated here.
	 */
	public void addPhoto(FileInfo mInfo) {
		this.imageInfos.add(mInfo);
		this.childCounts++;
	}
}
