// Stand-in for the UMeng share SDK (not served): an image to share, from a file or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {

    private final Context context;
    private final Bitmap bitmap;
    private File file;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, File file) {
        this.context = context;
        this.bitmap = null;
        this.file = file;
    }

    /**
     * The image as a file another app can read: a bitmap is written to the external cache folder
     * (the internal one when there is none) on the first call.
     */
    public File getFile() throws IOException {
        if (file == null) {
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File out = new File(dir, "share_image.png");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
            file = out;
        }
        return file;
    }
}
