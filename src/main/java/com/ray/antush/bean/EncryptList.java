/*
 * Lazily created, process-wide singleton holding three lists of FileInfo records: a main list, a
 * temporary list and a local list. getInstance is synchronized, so racing first calls still build
 * one instance. The lists are plain ArrayLists with no locking, and each setter swaps the
 * reference, so a caller that kept an earlier list keeps that old object.
 */
package com.ray.antush.bean;

import com.ray.antush.model.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EncryptList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private static EncryptList instance = null;
	private List<FileInfo> fileInfos;
	private List<FileInfo> tempFileInfos;
	private List<FileInfo> localFileInfos;
	
	private EncryptList(){
		fileInfos = new ArrayList<FileInfo>();
		tempFileInfos = new ArrayList<FileInfo>();
		localFileInfos = new ArrayList<FileInfo>();
	}
	
	public List<FileInfo> getLocalFileInfos() {
		return localFileInfos;
	}

	public void setLocalFileInfos(List<FileInfo> localFileInfos) {
		this.localFileInfos = localFileInfos;
	}

	public List<FileInfo> getTempFileInfos() {
		return tempFileInfos;
	}

	public void setTempFileInfos(List<FileInfo> tempFileInfos) {
		this.tempFileInfos = tempFileInfos;
	}

	public synchronized static EncryptList getInstance() {  
        if (instance == null) {  
            instance = new EncryptList();  
        }  
        return instance;  
    }

	public List<FileInfo> getFileInfos() {
		return fileInfos;
	}

	public void setFileInfos(List<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}
	
}
