/*
 * A single Robolectric test: WebActivity started with a url extra must load exactly that URL into
 * its web_view, read back from the shadow WebView.
 */
package com.zenrelin.ocamera.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenrelin.ocamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void pageOfTheUrlExtraOpens() {
        // The intent MyReceiver builds for a push whose messageType is not 0.
        Intent intent = new Intent().putExtra("url", "http://localhost:8090/files/news.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // The shadow records the URL without fetching it, so no server needs to run on port 8090.
        assertEquals("http://localhost:8090/files/news.html", shadowOf(webView).getLastLoadedUrl());
    }
}
