package com.zenrelin.ocamera.present;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.view.OperationActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 编辑页：把编辑区域保存为图片
 */
public class PImageOperationPresent extends XPresent<OperationActivity> {

    /**
     * Draws the editing area on the main thread, then writes it as a PNG at FileUtil's picture
     * path on a background thread. The activity's handler gets what=1 with the File, or what=2
     * when the picture could not be made.
     */
    public void createBitmap(FrameLayout containerLayout) {
        getV().showProgressDialog();
        final Handler handler = getV().handler;
        final Bitmap bitmap;
        try {
            //绘制编辑区域
            bitmap = Bitmap.createBitmap(containerLayout.getWidth(), containerLayout.getHeight(), Bitmap.Config.ARGB_8888);
            containerLayout.draw(new Canvas(bitmap));
        } catch (Exception | OutOfMemoryError e) {
            LogUtil.logError("", e);
            handler.sendEmptyMessage(2);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(2);
                File file = FileUtil.getPicFile();
                FileOutputStream out = null;
                try {
                    //保存为 PNG
                    out = new FileOutputStream(file);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        message.what = 1;
                        message.obj = file;
                    }
                } catch (Exception e) {
                    LogUtil.logError("", e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            LogUtil.logError("", e);
                        }
                    }
                    bitmap.recycle();
                }
                handler.sendMessage(message);
            }
        }).start();
    }
}
