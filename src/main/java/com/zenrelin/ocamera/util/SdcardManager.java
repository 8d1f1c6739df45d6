/*
 * Checks external storage and builds the app's photo and photo-cache directory paths. prepare()
 * creates both directories unless storage is writable and permitted but has under 10 MB free, in
 * which case it shows a toast and returns. isSDCardUsable combines the same three checks into one
 * answer.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zenrelin.ocamera.App;

import java.io.File;

public class SdcardManager {
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    // 图片存储目录
    private static final String PICTURE_DIR_NAME = "ocamera_pic";
    // 图片缓存目录
    private static final String CACHE_PHOTO_DIR = "ocamera_pic_cache";

    public static void prepare() {
        // The space check only runs when permission is granted and storage is mounted. Without
        // those, the method skips straight to creating the directories.
        if(hasExternalStoragePermission(App.getInstance()) && isSDCardReadyReadWrite()) {
            if(!isSDCardHasEnoughFreeSpace()) {
                CommonUtil.showToast("Sd卡可用空间不足");
                return;
            }
        }
        // 确保需要的目录已经建立
        FileUtil.makeFolderPathSafe(getPhotoFilePath());
        FileUtil.makeFolderPathSafe(getCachePhotoPath());
    }

    public static Boolean isSDCardUsable() {
        return hasExternalStoragePermission(App.getInstance()) && isSDCardReadyReadWrite() && isSDCardHasEnoughFreeSpace();
    }

    private static Boolean hasExternalStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否可以对在sdcard上读写数据
     */
    private static Boolean isSDCardReadyReadWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static Boolean isSDCardHasEnoughFreeSpace() {
        Boolean isFreeEnoughSpace = false;
        File file = Environment.getExternalStorageDirectory();
        if (file == null) {
            return isFreeEnoughSpace;
        }
        // Integer division by 1048576 converts bytes to whole megabytes, rounding down. For
        // example, 10,485,759 free bytes gives 9 MB and fails the 10 MB threshold below.
        long freeSpaceInSdcard = file.getFreeSpace() / 1048576;
        LogUtil.log("SDCardManager isSDCardHasEnoughFreeSpace = "
                + freeSpaceInSdcard + " MB");
        if (freeSpaceInSdcard >= 10) {
            isFreeEnoughSpace = true;
        }
        return isFreeEnoughSpace;
    }

    public static String getPhotoFilePath() {
        File photoFilePath = null;
        try {
            // Any exception from the public Pictures lookup is logged and handled like a null
            // result, falling back to <external storage>/Pictures.
            photoFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } catch (Exception e) {
            LogUtil.logError("", e);
        }
        // Both branches end in "/ocamera_pic/" with a trailing slash.
        return (photoFilePath != null) ? photoFilePath.getAbsolutePath() + "/" + PICTURE_DIR_NAME + "/" : Environment
                .getExternalStorageDirectory().getPath()
                + "/"
                + Environment.DIRECTORY_PICTURES + "/" + PICTURE_DIR_NAME + "/";
    }

    public static String getCachePhotoPath() {
        // Normally the app's internal cache directory; the external Android/Data path is used only
        // if getCacheDir() returns null.
        File photoCachePath = App.getInstance().getCacheDir();
        return (photoCachePath != null) ? photoCachePath.getAbsolutePath() + "/" + CACHE_PHOTO_DIR + "/" : Environment
                .getExternalStorageDirectory().getPath()
                + "/Android/Data/"
                + App.getInstance().getPackageName() + "/cache/" + CACHE_PHOTO_DIR + "/";
    }
}
