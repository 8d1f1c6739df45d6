/*
 * Manages files on external storage. It writes text lines to files, makes sure the parent folder
 * of a path exists, resolves content URIs to disk paths, and builds paths under the ocamera folder
 * for pictures, videos, fonts, filters and welcome images. makeFolderPathSafe gates the writes:
 * when storage is unusable or the folder can't be made, writing is skipped, yet the path getters
 * still return their paths. Fonts are loaded from bundled assets.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrelin.ocamera.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileUtil {
	//通过BufferedWriter写内容到本地文件
    public static synchronized void writeToFile(String content, String filePath) {
        // Appends by default. Both overloads are static synchronized, so they share the class lock
        // and concurrent writes to any file run one at a time.
        writeToFile(content, filePath, true);
    }
    public static synchronized void writeToFile(String content, String filePath, Boolean append) {
        // Returns quietly when storage is unusable or the folder can't be created, so callers get
        // no error signal.
        if (!makeFolderPathSafe(filePath))
            return;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // A false result triggers one more attempt. Failures are only logged, and the
                // exists check below decides whether writing happens.
                if (!file.createNewFile()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                LogUtil.log(StringUtil.getExceptionInfo(e));
            }
        }
        if (file.exists()) {
            BufferedWriter bufferedWriter = null;
            try {
                // An append value of false truncates the file. A newline follows the content, so
                // each call writes one line.
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append)));
                bufferedWriter.write(content + "\n");
            } catch (Exception e) {
                LogUtil.log(StringUtil.getExceptionInfo(e));
            } finally {
                // Closing in finally flushes the buffer even after a write error; the close
                // failure itself is only logged.
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (Exception e) {
                        LogUtil.log(StringUtil.getExceptionInfo(e));
                    }
                }
            }
        }
    }
    public static Boolean makeFolderPathSafe(String filePath) {
        // Fails first when SdcardManager reports storage unusable, before the path is even
        // examined.
        if (!SdcardManager.isSDCardUsable())
            return false;
        Boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("file://")) {
                filePath = filePath.replace("file://", "");
            } else if (filePath.startsWith("content:")) {
                filePath = getRealDiskPathByUri(Uri.parse(filePath));
            }
            String folderPath = getFolderPath(filePath);
            File file = new File(folderPath);
            // An existing folder returns true. Otherwise the mkdirs result decides, with one
            // delete-and-retry after a failed first attempt.
            if (!file.exists()) {
                Boolean mkdirsResult = file.mkdirs();
                if (!mkdirsResult) {
                    file.delete();
                    mkdirsResult = file.mkdirs();
                }
                if(!mkdirsResult)
                    LogUtil.logError("mkdirs fail, folderPath = " + folderPath + "; filePath = " + filePath);
                return mkdirsResult;
            }
            result = true;
        }
        // Stays false for a null or empty path.
        return result;
    }
    /**
     * Reads the DATA column of the first row. A null cursor, no rows or a query exception yield an
     * empty string, and an obtained cursor is always closed.
     */
    private static String getRealDiskPathByUri(Uri uri) {
        String realPath = "";
        if (uri != null) {
            if (uri.toString().startsWith("content:")) {
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                Cursor cursor = App.getInstance().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            realPath = cursor.getString(index);
                        }
                    } catch (Exception e) {
                        LogUtil.logError("", e);
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                // Non-content URIs are returned as their string form.
                realPath = uri.toString();
            }
        }
        if (!TextUtils.isEmpty(realPath) && uri != null)
            realPath = realPath.toString();
        else
            realPath = "";
        return realPath;
    }
    private static String getFolderPath(String filePath) {
        // Cuts after the last slash unless the path already ends with one, e.g.
        // /sdcard/ocamera/img.png gives /sdcard/ocamera/ while /sdcard/ocamera/ stays as it is.
        if (!filePath.endsWith("/"))
            filePath = filePath.substring(0, (filePath.lastIndexOf("/"))) + "/";
        return filePath;
    }

    public static Typeface getDefaultFont(Context context){
        // Each call builds a new Typeface from the bundled asset; nothing is cached here.
        return Typeface.createFromAsset(context.getAssets(),"lantinghei.ttf");//加载字体
    }
    public static Typeface getSealFont(Context context){
        return Typeface.createFromAsset(context.getAssets(),"seal.ttf");//加载字体
    }

    /**
     * Creates the ocamera folder if needed and returns a not-yet-written file named by the current
     * time to the second, so two calls within one second get the same name.
     */
    public static File getPicFile(){
        String rootDir= Environment.getExternalStorageDirectory().getPath() + "/ocamera/";
        FileUtil.makeFolderPathSafe(rootDir);
        return new File(rootDir, FileUtil.generatePicFileName());
    }

    public static File getMP4File(){
        String rootDir= Environment.getExternalStorageDirectory().getPath() + "/ocamera/";
        FileUtil.makeFolderPathSafe(rootDir);
        return new File(rootDir, FileUtil.generateMP4FileName());
    }

    public static String generatePicFileName(){
        return "img_"+ DateUtil.getCurrentDateTime("yyyyMMddHHmmss")+".png";
    }

    public static String generateMP4FileName(){
        return "video_"+ DateUtil.getCurrentDateTime("yyyyMMddHHmmss")+".mp4";
    }

    /**
     * Unlike the other path getters, this one does not create the folder.
     */
    public static String getVideoPath(){
        return Environment.getExternalStorageDirectory().getPath() + "/ocamera/temp/";
    }

    /**
     * Returns the folder path, ending in a slash, after trying to create it; the path is returned
     * even if creation failed.
     */
    public static String getFontTypefacePath(){
        String rootDir= Environment.getExternalStorageDirectory().getPath() + "/ocamera/font/";
        FileUtil.makeFolderPathSafe(rootDir);
        return rootDir;
    }

    public static String getFilterFilePath(){
        String rootDir= Environment.getExternalStorageDirectory().getPath() + "/ocamera/filter/";
        FileUtil.makeFolderPathSafe(rootDir);
        return rootDir;
    }
    public static String getWelcomeImagePath(){
        String rootDir= Environment.getExternalStorageDirectory().getPath() + "/ocamera/pic/";
        FileUtil.makeFolderPathSafe(rootDir);
        return rootDir;
    }

}
