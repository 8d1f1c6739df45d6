// Stand-in for the UMeng share SDK (not served): hands the text, web link, image or video on to the
// platform's own app as an ACTION_SEND intent.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;

/**
 * Sharing here is an ACTION_SEND intent sent to the platform's app, not a share through the UMeng
 * SDK. No result reaches the caller: a missing app or an image that cannot be written is only
 * logged. A web link's description and URL overwrite any text from withText.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private Object media;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        media = video;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    /**
     * The thumbnail a platform shows on its link card; an ACTION_SEND share has no such card, so it
     * is not sent.
     */
    public ShareAction withExtra(UMImage thumb) {
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(UMShareAPI.packageOf(platform));
        intent.setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (media instanceof UMWeb) {
            UMWeb web = (UMWeb) media;
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, web.getDescription() != null ? web.getDescription() + "\n" + web.getUrl() : web.getUrl());
        } else if (media instanceof UMVideo) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(((UMVideo) media).getPath())));
        } else if (media instanceof UMImage) {
            try {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(((UMImage) media).getFile()));
            } catch (IOException e) {
                Log.w("ShareAction", "could not write the image to share", e);
                return;
            }
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareAction", "no app to share to: " + intent.getPackage());
        }
    }
}
