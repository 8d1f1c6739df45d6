/*
 * Decides which splash image to show and keeps the cached one current. getLoadImage reads the ad
 * record stored under "welcomeImageInfo2" and returns its downloaded bitmap if the current time
 * falls within the ad's window and the file exists. Otherwise it returns the bundled launch
 * drawable with id -1. getLastWelcomeImage stores the first currently valid ad from the server and
 * downloads its image if missing. All three methods name the image file as the MD5 hex of the URL
 * plus ".jpg", so that convention links a stored record to its file.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.WelcomeImageDataModel;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.rest.response.WelcomeImageResponse;
import com.umeng.socialize.sina.helper.MD5;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeImageUtil {
    public static WelcomeImageDataModel getLoadImage(final Context context) {
        WelcomeImageDataModel welcomeImageDataModel;
        String record = StorageManager.getString(context, "welcomeImageInfo2");
        // No stored record yet, so the id -1 marks the built-in image; uploadWelcomeImageInfo
        // skips that id.
        if (TextUtils.isEmpty(record)) {
            welcomeImageDataModel = new WelcomeImageDataModel(-1, BitmapUtil.readBitMapByRes(context, R.drawable.launch));
        } else {
            welcomeImageDataModel = JSON.parseObject(record, WelcomeImageDataModel.class);
            // The window is checked again at read time, so a stored ad whose end_time has passed
            // falls back to the default even though the record remains in storage.
            if (isWelcomeImageTimeValid(welcomeImageDataModel)) {
                File imageFile = new File(FileUtil.getWelcomeImagePath(), MD5.hexdigest(welcomeImageDataModel.url) + ".jpg");
                if (imageFile.exists()) {
                    try {
                        // If decodeFile returns null without throwing, the model keeps the ad's id
                        // with a null bitmap.
                        welcomeImageDataModel.bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        welcomeImageDataModel = new WelcomeImageDataModel(-1, BitmapUtil.readBitMapByRes(context, R.drawable.launch));
                    }
                } else {
                    //文件不存在，显示默认欢迎页
                    welcomeImageDataModel = new WelcomeImageDataModel(-1, BitmapUtil.readBitMapByRes(context, R.drawable.launch));
                }
            } else {
                welcomeImageDataModel = new WelcomeImageDataModel(-1, BitmapUtil.readBitMapByRes(context, R.drawable.launch));
            }
        }
        return welcomeImageDataModel;
    }

    private static boolean isWelcomeImageTimeValid(WelcomeImageDataModel welcomeImageDataModel) {
        if (welcomeImageDataModel != null) {
            // Compares in seconds, so begin_time and end_time must be Unix seconds. Both ends are
            // inclusive: with begin 1000 and end 2000, now values of 1000 and 2000 are both valid.
            long nowSeconds = System.currentTimeMillis() / 1000;
            //是否在开始时间与结束时间之间
            return nowSeconds >= welcomeImageDataModel.begin_time && nowSeconds <= welcomeImageDataModel.end_time;
        }
        return false;
    }

    public static void getLastWelcomeImage(final Context context) {
        Api.getService().getWelcomeImage("android").clone().enqueue(new Callback<WelcomeImageResponse>() {
            @Override
            public void onResponse(Call<WelcomeImageResponse> call, Response<WelcomeImageResponse> response) {
                WelcomeImageResponse welcomeImageResponse = response.body();
                if (welcomeImageResponse != null && welcomeImageResponse.data != null) {
                    List<WelcomeImageDataModel> welcomeImageDataModels = welcomeImageResponse.data.ads;
                    if (welcomeImageDataModels != null && !welcomeImageDataModels.isEmpty()) {
                        for (WelcomeImageDataModel welcomeImageDataModel : welcomeImageDataModels) {
                            // Only the first ad inside its window is stored and fetched; the break
                            // ends the loop. If none is valid, the previously stored record is
                            // left as is.
                            if (isWelcomeImageTimeValid(welcomeImageDataModel)) {
                                // The record is saved before the image is downloaded. Until the
                                // download finishes, getLoadImage finds no file and shows the
                                // default image.
                                StorageManager.putString(context, "welcomeImageInfo2", JSON.toJSONString(welcomeImageDataModel));
                                File imageFile = new File(FileUtil.getWelcomeImagePath(), MD5.hexdigest(welcomeImageDataModel.url) + ".jpg");
                                if (!imageFile.exists()) {
                                    downloadWelcomeImage(welcomeImageDataModel);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WelcomeImageResponse> call, Throwable t) {
                LogUtil.logError("", t);
            }
        });
    }

    private static void downloadWelcomeImage(WelcomeImageDataModel welcomeImageDataModel) {
        // Uses the same MD5-of-URL name as the existing-file checks, so a finished download is
        // found on the next launch.
        String filename = MD5.hexdigest(welcomeImageDataModel.url) + ".jpg";
        BaseDownloadTask task = FileDownloader.getImpl().create(welcomeImageDataModel.url)
                .setPath(new File(FileUtil.getWelcomeImagePath(), filename).getAbsolutePath())
                .setTag(filename);
        // FileDownloadLargeFileListener reports byte counts as long. Only pending and completed
        // log; errors are ignored, and the next getLastWelcomeImage call retries when the file is
        // still missing.
        task.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                LogUtil.log("图片下载");
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                LogUtil.log("图片完成");
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        task.start();
    }

    public static void uploadWelcomeImageInfo(String imageId, boolean isClick) {
        // "-1" is the id of the bundled fallback image, which is never reported. The request
        // result itself is discarded, and only failures are logged.
        if (TextUtils.equals(imageId, "-1")) {
            return;
        }
        Api.getService().uploadWelcomeImageInfo(imageId, "android", isClick ? "1" : "0").clone()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.logError("", t);
                    }
                });
    }
}
