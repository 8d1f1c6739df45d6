/*
 * Saves photos taken by CameraFragment on an RxJava io thread and reports back on the main thread.
 * getCameraBitmap reads the IS_JI_PAI_JI_CUN setting, which defaults to true. When it is on, the
 * frame is cropped to a square, covered with the watermark and written through FileUtil, and a
 * running shot count is kept in takePicCount. When it is off, a progress dialog is shown, the raw
 * frame is saved, and startOperateActivity receives the file path. The IS_SAVE_ORIGIN_IMAGE
 * setting decides whether the raw frame goes to the public DCIM folder or to a private cache
 * folder.
 */
package com.zenrelin.ocamera.present;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;

import cn.droidlover.xdroidmvp.log.XLog;
import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.zenrelin.ocamera.util.BitmapUtil;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.DateUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.SdcardManager;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.fragment.CameraFragment;

import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PCameraPresent extends XPresent<CameraFragment> {

    /**
     * Shots in the current session: raised in onStart, lowered when a save returns null, and set
     * to zero by resetPicCount.
     */
    int takePicCount = 0;

    public void getCameraBitmap(final Context context, final Bitmap bitmap, final int watermarkResId) {
        // A missing preference reads as true, so the watermark path is the default.
        final boolean is_ji_pai_ji_cun = StorageManager.getBoolean(context, "IS_JI_PAI_JI_CUN", true);
        if (!is_ji_pai_ji_cun) {
            EventHelper.onEvent(context, "camera", "普通模式");
            getV().showProgressDialog();
            // Passing false here makes save close the dialog and open the editor once the file is
            // written.
            save(context, bitmap, is_ji_pai_ji_cun);
        } else {
            EventHelper.onEvent(context, "camera", "即拍即存");
            // Watermarking and writing run on an io thread, and the result comes back on the main
            // thread, where a null path means the save failed.
            Observable.just(bitmap)
                    .map(new Func1<Bitmap, String>() {

                        @Override
                        public String call(Bitmap bitmap) {
                            return saveOpResult(context, bitmap, watermarkResId);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onStart() {
                            XLog.d("Ocamera", "onStart");
                            // onStart runs on the calling thread as soon as subscribe is called,
                            // so the count rises before the file is written; onNext takes it back
                            // if saving fails.
                            takePicCount++;
                            getV().refreshPicCount(takePicCount);
                        }

                        @Override
                        public void onCompleted() {
                            XLog.d("Ocamera", "onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // saveOpResult catches its own exceptions, so this only logs other
                            // errors and leaves the count as it is.
                            XLog.d("Ocamera", "onError");
                        }

                        @Override
                        public void onNext(String s) {
                            XLog.d("Ocamera", "onNext");
                            // The count is lowered only while it is positive, so it cannot drop
                            // below zero. For example, after resetPicCount runs between onStart
                            // and this result, it stays at 0.
                            if (s == null && takePicCount > 0) {
                                takePicCount--;
                                getV().refreshPicCount(takePicCount);
                                CommonUtil.showToast("拍照失败");
                            }
                        }
                    });

            // With origin saving on, the raw frame is also written to DCIM. Passing true means
            // save shows no dialog and opens nothing.
            if (StorageManager.getBoolean(context, "IS_SAVE_ORIGIN_IMAGE")) {
                save(context, bitmap, is_ji_pai_ji_cun);
            }
        }
    }

    /**
     * 保存相机原图
     **/
    private void save(final Context context, final Bitmap bitmap, final boolean is_ji_pai_ji_cun) {
        Observable.just(bitmap)
                .map(new Func1<Bitmap, String>() {

                    @Override
                    public String call(Bitmap bitmap) {
                        // The preference is read again on the io thread, so the folder follows its
                        // value at that moment.
                        if (StorageManager.getBoolean(context, "IS_SAVE_ORIGIN_IMAGE")) {
                            return saveOriginBitmap(context, bitmap);
                        } else {
                            return saveTempBitmap(context, bitmap);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the normal mode showed a dialog, so only it closes one here.
                        if (!is_ji_pai_ji_cun) {
                            getV().closeProgressDialog();
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        if (!is_ji_pai_ji_cun) {
                            getV().closeProgressDialog();
                            // The second argument is 0 when origin saving is on and 1 otherwise.
                            // The path s is null if the save threw.
                            if (StorageManager.getBoolean(context, "IS_SAVE_ORIGIN_IMAGE")) {
                                getV().startOperateActivity(s, 0);
                            } else {
                                getV().startOperateActivity(s, 1);
                            }
                        }
                    }
                });
    }

    /**
     * 将相机原图保存到公用照片目录
     */
    private String saveOriginBitmap(Context context, Bitmap bitmap) {
        try {
            // The file goes straight into the DCIM root under a name from
            // FileUtil.generatePicFileName, written as lossless PNG, a format for which the
            // quality value 100 is ignored.
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File outFile = new File(outDir, FileUtil.generatePicFileName());
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even if compress or flush throws, and the
                // outer catch then returns null.
                out.close();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outFile.getAbsolutePath())));
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存到临时文件夹
     */
    private String saveTempBitmap(Context context, Bitmap bitmap) {
        try {
            File outDir;
            // The external cache is used only when storage is mounted and SdcardManager reports
            // the card usable; otherwise the internal cache is used. Either way the file goes in a
            // Theme subfolder.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && SdcardManager.isSDCardUsable()) {
                outDir = new File(context.getExternalCacheDir(), "Theme");
            } else {
                outDir = new File(context.getCacheDir(), "Theme");
            }
            if (!outDir.exists()) {
                // The result of mkdir is not checked. If it fails, FileOutputStream throws, and
                // the catch below returns null.
                outDir.mkdir();
            }
            String fileName = DateUtil.getCurrentDateTime("yyyyMMddHHmmss") + ".png";
            File outFile = new File(outDir, fileName);
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存融合图片效果
     */
    private String saveOpResult(Context context, Bitmap bitmap, int watermarkResId) {
        try {
            // The watermarked copy is written, not the source. A null source makes
            // createBitmapForWatermark return null, the call to compress then throws, and the
            // catch turns that into a null path.
            Bitmap bitmapForWatermark = createBitmapForWatermark(context, bitmap, watermarkResId);
            File outFile = FileUtil.getPicFile();
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                bitmapForWatermark.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outFile.getAbsolutePath())));
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取添加水印的图片
     */
    private Bitmap createBitmapForWatermark(Context context, Bitmap sourceBitmap, int watermarkResId) {
        if (sourceBitmap == null) {
            return null;
        }
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int sourceOffsetY = 0;
        // Portrait frames are cropped to a centered square. For 1080x1920, height becomes 1080 and
        // the offset is -(1920-1080)/2 = -420, so drawing at y=-420 skips the top 420 rows and the
        // canvas clips the bottom 420. Landscape and square frames keep their full size.
        if (height > width) {//如果图片高大于长度，则裁剪
            height = width;
            sourceOffsetY = -(sourceBitmap.getHeight() - width) / 2;
        }
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), watermarkResId);
        // The watermark is scaled by BitmapUtil.zoomBitmap to the output width and height, then
        // drawn at 0,0 over the photo so it covers the whole frame.
        watermarkBitmap = BitmapUtil.zoomBitmap(watermarkBitmap, width, height, true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceBitmap, 0, sourceOffsetY, null);
        canvas.drawBitmap(watermarkBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Only the counter is cleared; the view is not refreshed here.
     */
    public void resetPicCount() {
        takePicCount = 0;
    }
}
