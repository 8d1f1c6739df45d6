/*
 * Copies one bundled asset byte for byte into a file, creating the folders it needs, and reports
 * success as a boolean instead of throwing. Both streams go through one private close helper in a
 * finally block, so they are closed on every path.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtils {

    /**
     * Copies the asset at assetPath to destPath, replacing any file there and creating missing
     * parent folders. Returns false if the asset is missing or the copy fails.
     */
    public static boolean copyToSdcard(Context context, String assetPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            File destFile = new File(destPath);
            File parent = destFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(destFile);
            // Each read fills at most 8192 bytes and reports how many it got, so only len bytes
            // are written; a 10000-byte asset is written as 8192 then 1808.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtil.logError("", e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtil.logError("", e);
            }
        }
    }
}
