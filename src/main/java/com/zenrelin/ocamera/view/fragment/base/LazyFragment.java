/*
 * Base fragment that turns hide/show changes and resume/pause into onVisible/onInvisible calls,
 * gated by isPrepared, and can show one blocking progress dialog at a time.
 */
package com.zenrelin.ocamera.view.fragment.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：界面准备好后，随显示/隐藏和页面恢复/暂停回调onVisible/onInvisible
 */
public abstract class LazyFragment extends Fragment {

    //子类在界面初始化完成后置为true
    protected boolean isPrepared;
    private ProgressDialog progressDialog;

    //可见时加载数据
    protected abstract void lazyLoad();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Events that arrive before the subclass sets isPrepared are dropped, not replayed later.
        if (!isPrepared) {
            return;
        }
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPrepared && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPrepared && !isHidden()) {
            onInvisible();
        }
    }

    protected void onVisible() {
        // Runs on every return to view, including each resume, so lazyLoad must cope with repeated
        // calls.
        lazyLoad();
    }

    protected void onInvisible() {
    }

    public void showProgressDialog(Activity activity) {
        //正在显示时不重复弹出
        if (progressDialog == null || !progressDialog.isShowing()) {
            // A dialog that exists but is no longer showing is replaced by a fresh one.
            progressDialog = new ProgressDialog(activity);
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
}
