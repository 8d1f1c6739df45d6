/*
 * Opens the page named by the launching intent's "url" extra in a WebView that fills the
 * activity's layout.
 */
package com.zenrelin.ocamera.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;

/**
 * 网页页面：显示推送带来的 url
 */
public class WebActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The layout must hold a WebView with id web_view; the cast fails on any other view type.
        WebView webView = (WebView) findViewById(R.id.web_view);
        //页面内的跳转仍在本页打开，不交给浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public Object newP() {
        return null;
    }
}
