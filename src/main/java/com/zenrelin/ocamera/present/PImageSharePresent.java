/*
 * Asks the server for an upload token for a generated picture file name; when the reply has
 * need_upload equal to 1, the file at imagePath is put to the upload manager under the returned
 * key with that token. The token request is bound to the share activity's lifecycle, while the
 * upload call itself takes no such binding.
 */
package com.zenrelin.ocamera.present;

import cn.droidlover.xdroidmvp.log.XLog;
import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.view.ShareActivity;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Uploads the shared photo to Qiniu in the background, the same way PVideoSharePresent uploads a
 * video; nothing is shown to the user, and failures are only logged.
 */
public class PImageSharePresent extends XPresent<ShareActivity> {

    /**
     * 预加载上传分享图片
     */
    public void uploadImage(final String imagePath) {
        Subscriber<ResponseBody> subscriber = new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.log("图片上传失败: " + e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    JSONObject dataJSON = new JSONObject(responseBody.string()).getJSONObject("data");
                    // Any other need_upload value skips the upload; a missing token or key field
                    // throws and is logged like a parse error.
                    if (dataJSON.getInt("need_upload") == 1) {
                        uploadImageTo7Niu(imagePath, dataJSON.getString("token"), dataJSON.getString("key"));
                    }
                } catch (Exception e) {
                    LogUtil.log("图片上传失败", e);
                }
            }
        };
        //获取上传凭证
        Api.getService().getToken(FileUtil.generatePicFileName(), "android")
                .compose(Api.<ResponseBody>schedulersTransformer())
                .compose(getV().<ResponseBody>bindToLifecycle())
                .subscribe(subscriber);
    }

    private void uploadImageTo7Niu(String imagePath, String token, String imageKey) {
        // The last argument passes no upload options.
        Api.getUploadManager().put(new File(imagePath), imageKey, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        XLog.d("Ocamera", "uploadPic complete: " + res);
                        // A null response is the only case logged as a failure here; any other
                        // reply is only printed with XLog.d.
                        if (res == null) {
                            LogUtil.log("图片上传失败");
                        }
                    }
                }, null);
    }
}
