/*
 * Keeps one shared, process-wide map of local photo albums keyed by folder name and picks a
 * default album from it. init fills the map from a ContentResolverImpl scan and then chooses the
 * default. The getters read the cached map, which is only rescanned when init is called again with
 * isRefresh set, so init must run before any getter.
 */
package com.ray.antush.album;

import android.content.Context;
import android.os.Environment;

import com.ray.antush.utils.ContentResolverImpl;
import com.ray.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocalAlbumManager {

    /**
     * 相册文件夹名称
     */
    private HashMap<String, PhotoFolder> mLocalAlbums;
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still get the same
     * object.
     */
    private static LocalAlbumManager instance = null;
    private String mDefaultAlbumFolder; // 缓存默认第一相册名称

    public static synchronized LocalAlbumManager getInstance() {
        if (instance == null) {
            instance = new LocalAlbumManager();
        }
        return instance;
    }

    public void init(Context mContext, boolean isRefresh) {
        // Rescans only when the map is not valid by StringUtils.isValidate or a refresh is asked
        // for; the default album is recomputed either way.
        if (!StringUtils.isValidate(mLocalAlbums) || isRefresh) {
            mLocalAlbums = ContentResolverImpl.queryLocalAlbums(mContext);//扫描后本地相册集合
        }
        initDefaultAlbum();
    }

    private void initDefaultAlbum() {
        if (!StringUtils.isValidate(mLocalAlbums)) {
            return;
        }

        // Cleared first so a choice from an earlier scan cannot survive into this one.
        mDefaultAlbumFolder = null;
        File mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if ((mFile != null) && mFile.isDirectory()) {
            File[] files = mFile.listFiles();
            if (files != null) {
                // The first DCIM child whose name is also an album key wins, in listFiles order,
                // which is not sorted.
                for (File f : files) {
                    if (mLocalAlbums.containsKey(f.getName())) {
                        mDefaultAlbumFolder = f.getName();
                        break;
                    }
                }
            }

            // Fallback: the last key in map iteration order that contains the DCIM directory name
            // is used; if none matches, the folder name of the last non-matching key is used.
            if (StringUtils.isBlank(mDefaultAlbumFolder)) {
                String otherFolderName = null;
                for (String folder : mLocalAlbums.keySet()) {
                    if ((Environment.DIRECTORY_DCIM) != null
                            && folder.contains(Environment.DIRECTORY_DCIM)) {
                        mDefaultAlbumFolder = mLocalAlbums.get(folder).getFolderName();
                    } else {
                        otherFolderName = folder;
                    }
                }
                if (StringUtils.isBlank(mDefaultAlbumFolder)) {
                    mDefaultAlbumFolder = mLocalAlbums.get(otherFolderName).getFolderName();
                }
            }
        }
    }

    public String getDefaultAlbumFolderName() {
        return mDefaultAlbumFolder;
    }

    public PhotoFolder getAlbumByFolderName(String folder) {
        return mLocalAlbums.get(folder);
    }

    public ArrayList<PhotoFolder> getAllAlbumFolders() {
        ArrayList<PhotoFolder> folders = new ArrayList<PhotoFolder>();
        for (Map.Entry<String, PhotoFolder> entry : mLocalAlbums.entrySet()) {
            folders.add(entry.getValue());
        }
        // A new list is built on every call, so sorting it with ContentResolverImpl's comparator
        // leaves the map itself unchanged.
        Collections.sort(folders, new ContentResolverImpl.ComparatorImageFolderInfo());
        return folders;
    }

}
