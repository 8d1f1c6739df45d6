/*
 * Fetches the list of downloadable font typefaces from the REST service, caches it as JSON, and on
 * Wi-Fi downloads every non-default font whose .ttf file is not yet on disk. Each download goes
 * through getTypefaceFile, which maps a model to a file inside the font directory or returns null.
 * Per-font progress lives in the shared static downloadQueue, keyed by font_id. Download listener
 * callbacks update it, and callers read it via getDownloadQueue and prune finished entries with
 * refreshDownloadQueue.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FontTypefaceDownloadUtil {
    /**
     * Maps font_id to the live state of a download started by downloadFontTypeface. Entries stay
     * after completion or error until refreshDownloadQueue removes the finished ones. Starting a
     * font with an id already present replaces its earlier state object.
     */
    private static Map<String, TypefaceDownloadState> downloadQueue = new HashMap<>();

    /**
     * Asynchronous: returns at once and does its work in the Retrofit callback. clone() gives a
     * fresh Call each time, so repeated calls do not reuse an already-executed request.
     */
    public static void getFontTypefaceInfo(final Context context) {
        Api.getService().getFontTypeface().clone().enqueue(new Callback<FontTypefaceResponse>() {
            @Override
            public void onResponse(Call<FontTypefaceResponse> call, Response<FontTypefaceResponse> response) {
                FontTypefaceResponse fontTypefaceResponse = response.body();
                if (fontTypefaceResponse != null && fontTypefaceResponse.data != null) {
                    // The full list is cached even when not on Wi-Fi, so the list is refreshed
                    // whether or not any font gets downloaded.
                    StorageManager.putString(context, "fontTypefaceInfo", JSON.toJSONString(fontTypefaceResponse.data));
                    if (NetworkUtil.isWifiAvailable(context)) {
                        for (FontTypefaceDataModel fontTypefaceDataModel : fontTypefaceResponse.data) {
                            // Fonts flagged is_default "1" are skipped, as are fonts whose file
                            // already exists. A file that exists from an earlier partial download
                            // is also treated as present here.
                            if(!FontTypefaceDownloadUtil.typefaceFileExist(fontTypefaceDataModel) && !TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                                downloadFontTypeface(context, fontTypefaceDataModel);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FontTypefaceResponse> call, Throwable t) {
                LogUtil.logError("", t);
            }
        });
    }

    /**
     * False when the model resolves outside the font directory (getTypefaceFile returns null) as
     * well as when the file is absent.
     */
    public static Boolean typefaceFileExist(FontTypefaceDataModel model) {
        File typefaceFile = getTypefaceFile(model);
        return typefaceFile != null && typefaceFile.exists();
    }

    /**
     * Builds <font dir>/<font_name>.ttf and returns it only if its canonical path lies inside the
     * font directory; otherwise, or if canonicalisation fails, returns null. For example,
     * font_name "../x" resolves to the parent directory and yields null.
     */
    private static File getTypefaceFile(FontTypefaceDataModel model) {
        File file = new File(FileUtil.getFontTypefacePath(), model.font_name + ".ttf");
        try {
            // The trailing separator matters: without it a directory such as ".../fonts2" would
            // pass a startsWith check against ".../fonts".
            String basePath = new File(FileUtil.getFontTypefacePath(), ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath) ? file : null;
        } catch (IOException e) {
            LogUtil.logError("", e);
            return null;
        }
    }

    /**
     * Builds one task per font with the same path and tag rules as downloadFontTypeface, and runs
     * them one at a time through a FileDownloadQueueSet whose shared listener only logs. No
     * entries are added to downloadQueue here.
     */
    private static void batchDownloadFontTypeface(List<FontTypefaceDataModel> fontTypefaceList) {
        if (fontTypefaceList != null && !fontTypefaceList.isEmpty()) {
            FileDownloadListener queueTarget = new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {
                    LogUtil.log(baseDownloadTask.getTag() + "字体pending()");
                }

                @Override
                protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {

                }

                @Override
                protected void completed(BaseDownloadTask baseDownloadTask) {
                    LogUtil.log(baseDownloadTask.getTag() + "字体completed()");
                }

                @Override
                protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {

                }

                @Override
                protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {

                }

                @Override
                protected void started(BaseDownloadTask task) {
                    super.started(task);
                    LogUtil.log(task.getTag() + "字体started()");
                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                }

                @Override
                protected void warn(BaseDownloadTask baseDownloadTask) {

                }
            };
            final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
            final List<BaseDownloadTask> tasks = new ArrayList<>();
            for (final FontTypefaceDataModel fontTypeface : fontTypefaceList) {
                File typefaceFile = getTypefaceFile(fontTypeface);
                // Fonts whose name resolves outside the font directory get no task, so the queue
                // can be shorter than the input list or even empty.
                if (typefaceFile == null) {
                    continue;
                }
                BaseDownloadTask task = FileDownloader.getImpl().create(fontTypeface.font_url)
                        .setPath(typefaceFile.getAbsolutePath())
                        .setTag(fontTypeface.font_id);
                tasks.add(task);
            }
            // Progress callbacks are turned off, matching the empty progress() above.
            queueSet.disableCallbackProgressTimes();
            // 所有任务在下载失败的时候都自动重试1次
            queueSet.setAutoRetryTimes(1);
            // 串行下载
            queueSet.downloadSequentially(tasks);
            // 开始下载
            queueSet.start();
        }
    }

    /**
     * Does nothing for a null model or one whose file resolves outside the font directory.
     * Otherwise it starts a single download and registers its state in downloadQueue. The Context
     * is captured by the listener and used in the pending and completed callbacks.
     */
    public static void downloadFontTypeface(Context context, FontTypefaceDataModel model) {
        File typefaceFile = model != null ? getTypefaceFile(model) : null;
        if(typefaceFile != null) {
            // Starts as neither downloading nor done; the listener below flips these flags as
            // callbacks arrive.
            TypefaceDownloadState typefaceDownloadState = new TypefaceDownloadState();
            typefaceDownloadState.fontId = model.font_id;
            typefaceDownloadState.isDownloadDone = false;
            typefaceDownloadState.isDownloading = false;
            typefaceDownloadState.fontName = model.font_show_name;
            FileDownloader.getImpl().create(model.font_url)
                    .setPath(typefaceFile.getAbsolutePath())
                    .setTag(model.font_id)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            LogUtil.log("字体：pending");
                            // Pending is where the state first becomes "downloading" and where the
                            // network-type event is recorded, once per download start.
                            typefaceDownloadState.isDownloading = true;
                            typefaceDownloadState.isDownloadDone = false;
                            typefaceDownloadState.soFarBytes = soFarBytes;
                            typefaceDownloadState.totalBytes = totalBytes;
                            if(NetworkUtil.isWifiAvailable(context)) {
                                EventHelper.onEvent(context, "net_download", "Wi-Fi");
                            } else {
                                EventHelper.onEvent(context, "net_download", "移动网络");
                            }
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            typefaceDownloadState.soFarBytes = soFarBytes;
                            typefaceDownloadState.totalBytes = totalBytes;
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            LogUtil.log("字体：completed");
                            // Marks this font's display name as newly downloaded in storage. The
                            // key is the prefix plus font_show_name, so two fonts with the same
                            // display name share one flag.
                            StorageManager.putString(context, "guideNewFontTypeface" + typefaceDownloadState.fontName, "1");
                            typefaceDownloadState.isDownloadDone = true;
                            EventHelper.onEvent(context, "font_download", typefaceDownloadState.fontName);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            LogUtil.log("字体：error");
                            // After an error the state is neither downloading nor done, so
                            // refreshDownloadQueue keeps it and it stays visible to readers of the
                            // queue.
                            typefaceDownloadState.isDownloading = false;
                            typefaceDownloadState.isDownloadDone = false;
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    }).start();
            // The state is registered after start(), under the same font_id used as the task tag.
            downloadQueue.put(model.font_id, typefaceDownloadState);
        }
    }

    public static Map<String, TypefaceDownloadState> getDownloadQueue() {
        return downloadQueue;
    }

    /**
     * Removes only entries whose isDownloadDone is true. Keys are collected first and removed
     * afterwards, because removing from a HashMap while iterating its entrySet would throw
     * ConcurrentModificationException.
     */
    public static void refreshDownloadQueue() {
        if(!downloadQueue.isEmpty()) {
            List<String> recycleList = new ArrayList<>();
            for(Map.Entry<String, TypefaceDownloadState> entry : downloadQueue.entrySet()) {
                if(entry.getValue().isDownloadDone) {
                    recycleList.add(entry.getKey());
                }
            }
            for(String id : recycleList) {
                downloadQueue.remove(id);
            }
        }
    }
}
