/*
 * Fetches the font catalogue from the REST service, caches it as JSON in storage under
 * "fontTypefaceInfo", and on Wi‑Fi downloads each non-default font whose .ttf file is not yet on
 * disk. Each single download records its progress in a TypefaceDownloadState kept in a static map
 * keyed by font_id. Listener callbacks change that object, and callers such as TypefaceOperate
 * read it through getDownloadQueue. refreshDownloadQueue prunes entries whose download finished,
 * so the map keeps pending, running or failed downloads. A font file is located by font_name plus
 * ".ttf" under the font path, the same rule typefaceFileExist checks.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenrelin.ocamera.model.TypefaceDownloadState;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.rest.model.FontTypefaceDataModel;
import com.zenrelin.ocamera.rest.response.FontTypefaceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FontTypefaceUtil {

    /**
     * Static and shared by all callers, keyed by font_id; a second download of the same id
     * replaces the earlier state object in the map, while the earlier task's listener keeps
     * updating its own object.
     */
    private static Map<String, TypefaceDownloadState> downloadQueue = new HashMap<>();

    public static void getFontTypefaceInfo(Context context) {
        Call<FontTypefaceResponse> call = Api.getService().getFontTypeface();
        // clone() enqueues a fresh copy of the call; the callback runs asynchronously, so storing
        // and downloading happen after this method returns.
        call.clone().enqueue(new Callback<FontTypefaceResponse>() {
            @Override
            public void onResponse(Call<FontTypefaceResponse> call, Response<FontTypefaceResponse> response) {
                FontTypefaceResponse fontTypefaceResponse = response.body();
                // A null body, as Retrofit gives for a non-2xx response, or missing data leaves
                // any cached catalogue untouched.
                if (fontTypefaceResponse != null && fontTypefaceResponse.data != null) {
                    // The whole list is stored, default entry included, so the picker can list
                    // every font; it is overwritten on each successful fetch.
                    StorageManager.putString(context, "fontTypefaceInfo", JSON.toJSONString(fontTypefaceResponse.data));
                    // Automatic downloads run only on Wi‑Fi; on other networks a font is fetched
                    // when its item is tapped in the picker.
                    if(NetworkUtil.isWifiAvailable(context)) {
                        for (FontTypefaceDataModel fontTypefaceDataModel : fontTypefaceResponse.data) {
                            // Entries with is_default equal to "1" are skipped because the picker
                            // takes them from app assets rather than a downloaded file.
                            if(!typefaceFileExist(fontTypefaceDataModel) && !TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                                DownloadFontTypeface(context, fontTypefaceDataModel);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FontTypefaceResponse> call, Throwable throwable) {
                // Failures are only logged; nothing is retried and the previously cached catalogue
                // stays in place.
                LogUtil.logError("", throwable);
            }
        });
    }

    /**
     * Existence alone decides; the path is the font directory plus font_name and ".ttf", the same
     * path the download tasks write to.
     */
    public static Boolean typefaceFileExist(FontTypefaceDataModel fontTypefaceDataModel) {
        File file = new File(FileUtil.getFontTypefacePath(), fontTypefaceDataModel.font_name + ".ttf");
        return file.exists();
    }

    /**
     * Builds one task per entry and runs them one after another through a queue set sharing a
     * single listener that only logs; this path records nothing in downloadQueue.
     */
    private static void batchDownloadFontTypeface(List<FontTypefaceDataModel> fontTypefaceDataModelList) {
        // Null or empty input returns before any queue is created.
        if (fontTypefaceDataModelList == null || fontTypefaceDataModelList.isEmpty()) {
            return;
        }
        FileDownloadListener queueTarget = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil.log(task.getTag() + "字体pending()");
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                LogUtil.log(task.getTag() + "字体started()");
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                LogUtil.log(task.getTag() + "字体completed()");
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
        FileDownloadQueueSet fileDownloadQueueSet = new FileDownloadQueueSet(queueTarget);
        List<BaseDownloadTask> downloadTasks = new ArrayList<>();
        for (FontTypefaceDataModel fontTypefaceDataModel : fontTypefaceDataModelList) {
            // Each task is tagged with font_id so the shared listener's log lines tell tasks
            // apart.
            downloadTasks.add(
                    FileDownloader.getImpl().create(fontTypefaceDataModel.font_url)
                            .setPath(new File(FileUtil.getFontTypefacePath(), fontTypefaceDataModel.font_name + ".ttf").getAbsolutePath())
                            .setTag(fontTypefaceDataModel.font_id)
            );
        }
        // Progress callbacks are turned off because the listener ignores them, and each task gets
        // one automatic retry; downloadSequentially only registers the tasks, and start() then
        // runs them.
        fileDownloadQueueSet.disableCallbackProgressTimes();
        fileDownloadQueueSet.setAutoRetryTimes(1);
        fileDownloadQueueSet.downloadSequentially(downloadTasks);
        fileDownloadQueueSet.start();
    }

    /**
     * A null model is ignored. Otherwise a fresh state object is built, a single task is started
     * that writes to the path typefaceFileExist checks, and the state is registered under font_id.
     */
    public static void DownloadFontTypeface(final Context context, final FontTypefaceDataModel fontTypefaceDataModel) {
        if (fontTypefaceDataModel != null) {
            // Both flags start false, so a poller treats the entry as not done until the completed
            // callback fires.
            final TypefaceDownloadState typefaceDownloadState = new TypefaceDownloadState();
            typefaceDownloadState.fontId = fontTypefaceDataModel.font_id;
            typefaceDownloadState.isDownloadDone = false;
            typefaceDownloadState.isDownloading = false;
            typefaceDownloadState.fontName = fontTypefaceDataModel.font_show_name;
            BaseDownloadTask downloadTask = FileDownloader.getImpl().create(fontTypefaceDataModel.font_url)
                    .setPath(new File(FileUtil.getFontTypefacePath(), fontTypefaceDataModel.font_name + ".ttf").getAbsolutePath())
                    .setTag(fontTypefaceDataModel.font_id)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            LogUtil.log("字体：pending");
                            // pending marks the download active and stores the byte counts known
                            // so far.
                            typefaceDownloadState.isDownloading = true;
                            typefaceDownloadState.isDownloadDone = false;
                            typefaceDownloadState.soFarBytes = soFarBytes;
                            typefaceDownloadState.totalBytes = totalBytes;
                            // The network type is read at pending time and reported as an
                            // analytics event with one of two labels.
                            if (NetworkUtil.isWifiAvailable(context)) {
                                EventHelper.onBaiduEvent(context, "net_download", "Wi-Fi");
                            } else {
                                EventHelper.onBaiduEvent(context, "net_download", "移动网络");
                            }
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // These two fields are all the UI reads: TypefaceOperate polls them
                            // once a second to draw the sector percentage.
                            typefaceDownloadState.soFarBytes = soFarBytes;
                            typefaceDownloadState.totalBytes = totalBytes;
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            LogUtil.log("字体：completed");
                            // isDownloadDone is the flag both refreshDownloadQueue and the UI
                            // poller test; isDownloading is left true here.
                            typefaceDownloadState.isDownloadDone = true;
                            EventHelper.onBaiduEvent(context, "font_download", typefaceDownloadState.fontName);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            LogUtil.log("字体：error");
                            // On error both flags go false and the entry stays in the map, so it
                            // is never pruned and the poller keeps counting it as unfinished.
                            typefaceDownloadState.isDownloading = false;
                            typefaceDownloadState.isDownloadDone = false;
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    });
            // Callbacks write to the captured state object, so they update it whether or not it
            // has been put in the map yet.
            downloadTask.start();
            downloadQueue.put(fontTypefaceDataModel.font_id, typefaceDownloadState);
        }
    }

    /**
     * Returns the live map itself, so callers iterate the same entries the listeners are updating.
     */
    public static Map<String, TypefaceDownloadState> getDownloadQueue() {
        return downloadQueue;
    }

    /**
     * Finished ids are collected first and removed after the loop, because removing from a HashMap
     * while iterating its entry set throws ConcurrentModificationException.
     */
    public static void refreshDownloadQueue() {
        if (!downloadQueue.isEmpty()) {
            List<String> deleteList = new ArrayList<>();
            for (Map.Entry<String, TypefaceDownloadState> entry : downloadQueue.entrySet()) {
                TypefaceDownloadState typefaceDownloadState = entry.getValue();
                if (typefaceDownloadState.isDownloadDone) {
                    deleteList.add(entry.getKey());
                }
            }
            for (String fontId : deleteList) {
                downloadQueue.remove(fontId);
            }
        }
    }
}
