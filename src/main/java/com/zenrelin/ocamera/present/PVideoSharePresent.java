/*
 * Shares a video in two steps: it asks the server for an upload token, then uploads the MP4 to
 * Qiniu storage. uploadVideo shows a progress dialog and requests a token for a freshly generated
 * MP4 name. onNext reads the JSON "data" block and passes its token and key to uploadVideoTo7Niu.
 * The upload's completion handler reads the stored key, width and height and gives the view a
 * share URL. Each failure path closes the dialog and shows a toast.
 */
package com.zenrelin.ocamera.present;

import cn.droidlover.xdroidmvp.log.XLog;
import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.view.VideoShareActivity;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PVideoSharePresent extends XPresent<VideoShareActivity> {

    /**
     * 发送视频
     */
    public void uploadVideo(final String mp4Path) {
        getV().showProgressDialog();
        Subscriber subscriber = new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getV().closeProgressDialog();
                CommonUtil.showToast(e.getLocalizedMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads the whole response body at once.
                    JSONObject dataJSON = new JSONObject(responseBody.string()).getJSONObject("data");
                    // need_upload must equal 1 before the upload starts; any other value closes the
                    // dialog as a failed share. A missing "data", "token" or "key" throws and lands
                    // in the catch.
                    if (dataJSON.getInt("need_upload") == 1) {
                        String token = dataJSON.getString("token");
                        String key = dataJSON.getString("key");
                        uploadVideoTo7Niu(mp4Path, token, key);
                    } else {
                        getV().closeProgressDialog();
                        CommonUtil.showToast("分享失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getV().closeProgressDialog();
                    CommonUtil.showToast(e.getMessage());
                }
            }
        };
        // The request is bound to the view's lifecycle, so the subscription ends with that
        // lifecycle.
        Api.getService().getToken(FileUtil.generateMP4FileName(), "android")
                .compose(Api.<ResponseBody>schedulersTransformer())
                .compose(getV().<ResponseBody>bindToLifecycle())
                .subscribe(subscriber);
    }

    /**
     * The key passed here is the one the token response returned, so the upload is stored under
     * the name the server assigned; the final null means no extra upload options.
     */
    private void uploadVideoTo7Niu(String mp4Path, String token, String videoKey) {
        File videoFile = new File(mp4Path);
        UploadManager uploadManager = Api.getUploadManager();
        uploadManager.put(videoFile, videoKey, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // The dialog is closed first, so it disappears whether the steps below
                        // succeed or fail.
                        getV().closeProgressDialog();
                        XLog.d("Ocamera", "uploadPic complete: " + res);
                        // A null response object means the upload produced no JSON result, so
                        // nothing can be shared.
                        if (res == null) {
                            LogUtil.log("视频上传失败");
                            CommonUtil.showToast("视频上传失败");
                            return;
                        }
                        try {
                            JSONObject dataJSON = res.getJSONObject("data");
                            String mp4Url = dataJSON.getString("key");
                            int width = dataJSON.getInt("width");
                            int height = dataJSON.getInt("height");
                            // The last four characters of the stored key are dropped and the
                            // dimensions appended; for example, "abc.mp4" with width 720 and
                            // height 1280 becomes "abc&w=720&h=1280".
                            mp4Url = mp4Url.substring(0, mp4Url.length() - 4);
                            mp4Url = mp4Url + "&w=" + width + "&h=" + height;
                            getV().share(mp4Url);
                        } catch (JSONException e) {
                            LogUtil.log("视频上传失败");
                            CommonUtil.showToast("视频上传失败");
                        }
                    }
                }, null);
    }
}
