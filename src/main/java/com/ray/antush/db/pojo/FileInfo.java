/*
 * Holds the metadata of one stored file: names, type, size, timestamps, source and encrypted
 * paths, thumbnail, and hidden and selection flags. It moves between components either through
 * Java serialization, which covers every field, or through Parcel, which carries only the two
 * boolean flags, the two paths, the thumbnail and uId. The constructors set the id or a small
 * subset of fields, and setters fill in the rest.
 */
package com.ray.antush.db.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FileInfo implements Parcelable ,Serializable {
    /**
     * Kept fixed so that serialized objects still load after compatible field changes; changing it
     * makes previously serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    private Integer         id;
    private String         uId         = "";
    private String          folderName ;
    private String          fileName;
    private String          fileType;
    private String          fileSize;
    private String          encryptTime;
    private long            addTime;
    private String          encryptThumb;
    private Integer         encryptType;
    /**
     * Starts at 1 for every new instance, including one rebuilt from a Parcel, because sourceType
     * is not parceled.
     */
    private Integer         sourceType = 1;
    private String encryptPath;
    private String sourcePath;
    private String playTime;
    private String lastModifiedTime;
    private String isHidden = "0";
    private boolean isChecked = false;
    /**
     * Has no accessor, so its only sources are this initializer and the Parcel constructor.
     */
    private boolean isBoxVisible = false;


    public FileInfo() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes, two bytes then five strings, and the fifth
     * string overwrites sourcePath. A change to either method must be mirrored in the other.
     * Fields outside the parcel keep their initial values: id stays null, sourceType 1 and
     * isHidden "0".
     */
    private FileInfo(Parcel in) {
        super();
        isChecked = in.readByte() != 0;
        isBoxVisible = in.readByte() != 0;
        this.sourcePath = in.readString();
        this.encryptPath = in.readString();
        this.encryptThumb = in.readString();
        this.uId = in.readString();
        this.sourcePath = in.readString();
    }

    public FileInfo(Integer id) {
        super();
        this.id = id;
    }

    /**
     * Leaves folderName null and addTime 0; the seven-argument constructor below also sets those
     * two fields.
     */
    public FileInfo(Integer id, String fileName, String fileType, String fileSize, String sourcePath) {
        super();
        this.id = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.sourcePath = sourcePath;
    }

    public FileInfo(Integer id, String fileName, String fileType, String fileSize, String sourcePath, String folderName, long addTime) {
        super();
        this.id = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.sourcePath = sourcePath;
        this.folderName = folderName;
        this.addTime = addTime;
    }



    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public Integer getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(Integer encryptType) {
        this.encryptType = encryptType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEncryptPath() {
        return encryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getEncryptTime() {
        return encryptTime;
    }

    public void setEncryptTime(String encryptTime) {
        this.encryptTime = encryptTime;
    }

    public String getEncryptThumb() {
        return encryptThumb;
    }

    public void setEncryptThumb(String encryptThumb) {
        this.encryptThumb = encryptThumb;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as a single byte, 1 or 0, and the reading constructor turns any
        // nonzero byte back into true.
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
        dest.writeByte((byte) (this.isBoxVisible ? 1 : 0));
        dest.writeString(this.sourcePath);
        dest.writeString(this.encryptPath);
        dest.writeString(this.encryptThumb);
        dest.writeString(this.uId);
        dest.writeString(this.sourcePath);
    }

    /**
     * Parcelable requires this static field; Android uses it to rebuild single objects through the
     * private constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }

        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }
    };


}
