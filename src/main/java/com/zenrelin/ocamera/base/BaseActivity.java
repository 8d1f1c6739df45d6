/*
 * Base of the app's activities: onCreate inflates getLayoutId, binds views, then calls initData,
 * while the presenter is made lazily on the first getP and attached to this activity when it is an
 * XPresent. onDestroy emits on destroySubject so every stream composed with bindToLifecycle stops,
 * then closes the progress dialog, detaches the presenter and unbinds views. The Home receiver
 * lives only between onResume and onPause, so onHomePressed fires only while resumed.
 * requestUploadToken combines these: it shows the dialog, fetches a token bound to the lifecycle
 * and hands it on.
 */
package com.zenrelin.ocamera.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.FileUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action2;
import rx.subjects.PublishSubject;

/**
 * 所有页面的基类：加载布局、绑定控件、创建Presenter，并提供进度框、Home键和分享安装检查
 */
public abstract class BaseActivity<P> extends FragmentActivity {

    private P p;
    private Unbinder unbinder;
    private ProgressDialog progressDialog;
    /**
     * Emits once in onDestroy; takeUntil in bindToLifecycle completes every bound stream at that
     * moment.
     */
    private final PublishSubject<Object> destroySubject = PublishSubject.create();

    //监听Home键
    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close-system-dialogs broadcast carries a reason extra; only the value homekey
            // counts as a Home press.
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                onHomePressed();
            }
        }
    };

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // initData runs after binding, so the bound views are ready inside it.
        initData(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    protected P getP() {
        // A null from newP is not stored, so newP is called again on the next getP.
        if (p == null) {
            p = newP();
            if (p instanceof XPresent) {
                ((XPresent<Object>) p).attachV(this);
            }
        }
        return p;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(homeReceiver);
    }

    @Override
    protected void onDestroy() {
        // Emitted first so bound requests stop before the presenter detaches and views unbind, and
        // no late callback reaches them.
        destroySubject.onNext(null);
        closeProgressDialog();
        if (p instanceof XPresent) {
            ((XPresent) p).detachV();
        }
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * 请求随页面销毁而取消订阅
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.takeUntil(destroySubject);
            }
        };
    }

    public void onHomePressed() {
    }

    /**
     * 请求上传凭证：服务器为新生成的视频文件名签发 token 和 key，交给 upload。出错时关闭进度框
     */
    protected void requestUploadToken(final Action2<String, String> upload) {
        showProgressDialog();
        Api.getService().getToken(FileUtil.generateMP4FileName(), "android")
                .compose(Api.<ResponseBody>schedulersTransformer())
                .compose(this.<ResponseBody>bindToLifecycle())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeProgressDialog();
                        CommonUtil.showToast("分享失败");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Expects {"data":{"token":...,"key":...}}; bad JSON or a missing
                            // field throws and goes to onError, which closes the dialog and shows
                            // the failure toast. On success the dialog stays shown for upload to
                            // close.
                            JSONObject data = new JSONObject(responseBody.string()).getJSONObject("data");
                            upload.call(data.getString("token"), data.getString("key"));
                        } catch (Exception e) {
                            onError(e);
                        }
                    }
                });
    }

    public void showProgressDialog() {
        // A new dialog is made only when none is showing, so repeated calls show a single dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("处理中，请稍候");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 检查分享平台的应用是否已安装，未安装时提示
     */
    protected boolean checkIsInstall(SHARE_MEDIA media) {
        if (UMShareAPI.get(this).isInstall(this, media)) {
            return true;
        }
        // QQ and Qzone get the QQ prompt; every other platform gets the WeChat prompt.
        CommonUtil.showToast(media == SHARE_MEDIA.QZONE || media == SHARE_MEDIA.QQ ? "请先安装QQ" : "请先安装微信");
        return false;
    }
}
