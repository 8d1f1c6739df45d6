/*
 * Fetches the server's filter list, caches it as JSON, and downloads each filter's lookup image to
 * a file named by the MD5 of its URL. Each download gets a FilterDownloadState that the download
 * listener changes in place. A static map keyed by filter id holds these states; callers read it
 * through getDownloadQueue and prune finished entries with refreshDownloadQueue. A single static
 * OnDownloadListener hears of each completion. getFilterInfo drives automatic downloads on Wi-Fi,
 * and downloadFilter can also be called directly for a manual download.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenrelin.ocamera.model.FilterDownloadState;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.rest.model.FilterServerDataModel;
import com.zenrelin.ocamera.rest.response.FilterResponse;
import com.umeng.socialize.sina.helper.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterDownloadUtil {

    /**
     * Keyed by filter id, so downloading the same filter again replaces its earlier state;
     * finished entries stay until refreshDownloadQueue removes them.
     */
    private static Map<String, FilterDownloadState> downloadQueue = new HashMap<>();

    public static void getFilterInfo(final Context context) {
        // clone() gives a fresh Call each time, since a Retrofit Call can be enqueued only once.
        Api.getService().getFilter().clone().enqueue(new Callback<FilterResponse>() {
            @Override
            public void onResponse(Call<FilterResponse> call, Response<FilterResponse> response) {
                FilterResponse filterResponse = response.body();
                if (filterResponse != null && filterResponse.data != null) {
                    // The raw list is cached under filterInfo before any download starts, whether
                    // or not Wi-Fi is available.
                    StorageManager.putString(context, "filterInfo", JSON.toJSONString(filterResponse.data));
                    // Automatic downloads run only on Wi-Fi, and only for filters whose file is
                    // missing and whose lut_image begins with the literal prefix http:. Other
                    // entries are left to a direct downloadFilter call.
                    if(NetworkUtil.isWifiAvailable(context)) {
                        for (FilterServerDataModel filterServerDataModel : filterResponse.data) {
                            if (!filterFileExist(filterServerDataModel)&&filterServerDataModel.lut_image.startsWith("http:")) {
                                downloadFilter(context, filterServerDataModel,true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FilterResponse> call, Throwable t) {
                LogUtil.logError("", t);
            }
        });
    }

    public static Boolean filterFileExist(FilterServerDataModel filterServerDataModel){
        // The name must match the path set in downloadFilter: the MD5 hex of the lut_image URL
        // plus .ocm, in the filter folder. If the two sides differ, finished filters look missing
        // and get downloaded again.
        return new File(FileUtil.getFilterFilePath(), MD5.hexdigest(filterServerDataModel.lut_image)+".ocm").exists();
    }

    public static void downloadFilter(final Context context,final FilterServerDataModel filterServerDataModel,final boolean isAuto) {
        if(filterServerDataModel!=null) {
            // The state starts as neither downloading nor done. The listener below updates this
            // same object, which the queue also holds.
            final FilterDownloadState filterDownloadState = new FilterDownloadState();
            filterDownloadState.filterId = filterServerDataModel.id;
            filterDownloadState.isDownloadDone = false;
            filterDownloadState.isDownloading = false;
            filterDownloadState.filterName = filterServerDataModel.name;
            filterDownloadState.filterServerDataModel = filterServerDataModel;
            // The task writes to the MD5-named file that filterFileExist checks and is tagged with
            // the filter id.
            FileDownloader.getImpl()
                    .create(filterServerDataModel.lut_image)
                    .setPath(new File(FileUtil.getFilterFilePath(), MD5.hexdigest(filterServerDataModel.lut_image) + ".ocm").getAbsolutePath())
                    .setTag(filterServerDataModel.id)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            LogUtil.log("滤镜："+filterDownloadState.filterName+"："+"pending");
                            // Pending marks the state as downloading and records the byte counts
                            // known so far.
                            filterDownloadState.isDownloading = true;
                            filterDownloadState.isDownloadDone = false;
                            filterDownloadState.soFarBytes = soFarBytes;
                            filterDownloadState.totalBytes = totalBytes;
                            NetworkUtil.isWifiAvailable(context);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Only the byte counts change here, e.g. 512000 of 2048000 lets a
                            // reader show 25 percent.
                            filterDownloadState.soFarBytes = soFarBytes;
                            filterDownloadState.totalBytes = totalBytes;
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            LogUtil.log("滤镜："+filterDownloadState.filterName+"："+"completed");
                            // Marks the state done while isDownloading stays true. It then sends
                            // two analytics events, with the filter name and with the automatic or
                            // manual way, notifies the listener, and stores a guideNewFilter flag
                            // for this filter name.
                            filterDownloadState.isDownloadDone = true;
                            EventHelper.onEvent(context, EventHelper.filter_download, filterDownloadState.filterName);
                            if(isAuto) {
                                EventHelper.onEvent(context, EventHelper.filter_download_way, "自动下载");
                            }else {
                                EventHelper.onEvent(context, EventHelper.filter_download_way, "手动下载");
                            }
                            if(onDownloadListener!=null) {
                                onDownloadListener.onComplete(filterDownloadState);
                            }
                            StorageManager.putString(context, "guideNewFilter"+filterDownloadState.filterName,"1");
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            LogUtil.log("滤镜："+filterDownloadState.filterName+"："+"error");
                            // Clears both flags, so the entry counts neither as done nor as in
                            // progress, and refreshDownloadQueue keeps it.
                            filterDownloadState.isDownloading = false;
                            filterDownloadState.isDownloadDone = false;
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }
                    }).start();

            // The state is stored after the task starts and replaces any entry with the same
            // filter id.
            downloadQueue.put(filterDownloadState.filterId, filterDownloadState);
        }
    }

    public static Map<String, FilterDownloadState> getDownloadQueue(){
        // Returns the live map, not a copy, so callers see the listener's updates and any
        // removals.
        return downloadQueue;
    }
    public static void refreshDownloadQueue(){
        if(!downloadQueue.isEmpty()) {
            // Keys are collected first and removed afterwards, because removing from a HashMap
            // while iterating its entrySet throws ConcurrentModificationException.
            List<String> completeDownloadList = new ArrayList<>();
            for (Map.Entry<String, FilterDownloadState> entry : downloadQueue.entrySet()) {
                if (entry.getValue().isDownloadDone) {
                    completeDownloadList.add(entry.getKey());
                }
            }
            for (String key :completeDownloadList){
                downloadQueue.remove(key);
            }
        }
    }

    public interface OnDownloadListener{
        void onComplete(FilterDownloadState filterDownloadState);
    }
    /**
     * Holds one listener: setting a new one replaces the previous one, and null stops completion
     * callbacks.
     */
    private static OnDownloadListener onDownloadListener;
    public static void setOnDownloadListener(OnDownloadListener onDownloadListener){
        FilterDownloadUtil.onDownloadListener = onDownloadListener;
    }

}
