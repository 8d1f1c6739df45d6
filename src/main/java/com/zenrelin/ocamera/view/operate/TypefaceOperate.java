/*
 * Builds and drives the font picker panel inside the operate layout of a FontOperate host. init
 * rebuilds the panel from the catalogue cached by FontTypefaceUtil and marks each item that still
 * needs downloading. It then starts a once-a-second Handler poll that reads the shared download
 * map and either updates an item's progress sector or hides its cover when the download is done.
 * Tapping an item applies the bundled asset font for the default entry or the downloaded file when
 * present; otherwise it starts a download, asking for confirmation first when not on Wi‑Fi. Items
 * are matched to download states through their view tag, which holds font_id.
 */
package com.zenrelin.ocamera.view.operate;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.imageloader.ILFactory;
import cn.droidlover.xdroidmvp.imageloader.ILoader;

import com.alibaba.fastjson.JSON;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.TypefaceDownloadState;
import com.zenrelin.ocamera.rest.model.FontTypefaceDataModel;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.FontTypefaceUtil;
import com.zenrelin.ocamera.util.NetworkUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.widget.AlertDialogManager;
import com.timqi.sectorprogressview.SectorProgressView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TypefaceOperate {

    /**
     * Host that supplies the activity, inflater, operate layout and the title and typeface
     * callbacks; all view work goes through it.
     */
    private FontOperate fontOperate;

    /**
     * Root of the inflated panel; the poller looks up items inside it by tag, so
     * createTypefaceOperateView must set it before any poll message is handled.
     */
    private View operateView;

    /**
     * checkTypefaceDownloadProgress tests hasMessages on this code so that a second poll chain is
     * not started while one is queued.
     */
    private static final int CHECK_TYPEFACE_DOWNLOAD_PROGRESS = 832;

    //  判断字体操作视图是否可见
    private Boolean operateViewIsVinsible = true;

    /**
     * Same map instance that FontTypefaceUtil.getDownloadQueue returns, reassigned on each read
     * rather than copied.
     */
    private Map<String, TypefaceDownloadState> downloadQueue;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates this
     * object, so polls run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Returning without rescheduling ends the poll chain once the activity is gone or
            // finishing.
            if (fontOperate.activity == null || fontOperate.activity.isFinishing()) {
                return;
            }
            // After the finish button sets the flag false, messages do nothing and nothing is
            // requeued, so polling stops until init runs again.
            if (operateViewIsVinsible) {
                switch (msg.what) {
                    case CHECK_TYPEFACE_DOWNLOAD_PROGRESS:
                        downloadQueue = FontTypefaceUtil.getDownloadQueue();
                        // An empty map also ends the chain, since nothing reschedules.
                        if (!downloadQueue.isEmpty()) {
                            Boolean isAllDone = true;
                            for (Map.Entry<String, TypefaceDownloadState> entry : downloadQueue.entrySet()) {
                                TypefaceDownloadState typefaceDownloadState = entry.getValue();
                                // Entries whose item is not in this panel are skipped and do not
                                // affect isAllDone.
                                View fontTypefaceView = operateView.findViewWithTag(typefaceDownloadState.fontId);
                                if (fontTypefaceView != null) {
                                   // A finished item loses its undownloaded cover; any unfinished
                                   // item keeps the whole poll alive.
                                   if (typefaceDownloadState.isDownloadDone) {
                                       fontTypefaceView.findViewById(R.id.rl_item_font_typeface_undownload_cover).setVisibility(View.GONE);
                                   } else {
                                       // Percent example: 512000 of 2048000 bytes gives 25; 0 before the
                                       // total is known.
                                       isAllDone = false;
                                       ((SectorProgressView)fontTypefaceView.findViewById(R.id.spv_item_font_typeface_download_prgress))
                                               .setPercent(typefaceDownloadState.totalBytes > 0 ? typefaceDownloadState.soFarBytes / (float)typefaceDownloadState.totalBytes * 100 : 0);
                                   }
                                }
                            }
                            // Requeues one second later while any shown item is unfinished,
                            // including items whose download failed, since those never become
                            // done.
                            if (!isAllDone) {
                                handler.sendEmptyMessageDelayed(CHECK_TYPEFACE_DOWNLOAD_PROGRESS, 1000);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Holds only the host; nothing is built until init.
     */
    public TypefaceOperate(FontOperate fontOperate) {
        this.fontOperate = fontOperate;
    }

    /**
     * Order matters: pruning first keeps finished downloads out of the map, and the panel view
     * must exist before items are added and before the poll looks them up. The flag is reset to
     * true so that a panel closed earlier can poll again.
     */
    public void init() {
        FontTypefaceUtil.refreshDownloadQueue();
        downloadQueue = FontTypefaceUtil.getDownloadQueue();
        createTypefaceOperateView();
        initFontTypeface();
        checkTypefaceDownloadProgress();
        operateViewIsVinsible = true;
        fontOperate.setFontSelect();
    }

    public void createTypefaceOperateView() {
        // Clears whatever panel the host was showing so only this one sits in the operate layout.
        fontOperate.operateLayout.removeAllViews();
        operateView = fontOperate.getLayoutInflater().inflate(R.layout.operate_typeface_layout, fontOperate.operateLayout, false);
        // Finish closes the panel and sets the visibility flag false, which is what halts the
        // progress poll.
        operateView.findViewById(R.id.rl_operate_typeface_layout_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontOperate.resetPanelView(false);
                fontOperate.showTitleButtons();
                fontOperate.clearFontFocus();
                operateViewIsVinsible = false;
            }
        });
        TextView tvFinish = (TextView)operateView.findViewById(R.id.tv_operate_typeface_layout_finish);
        tvFinish.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        fontOperate.operateLayout.addView(operateView);
        fontOperate.setTitleText("字体");
        fontOperate.hideTitleButtons();
        fontOperate.clearFontFocus();
    }

    /**
     * Rebuilds every item from the cached JSON catalogue; with no catalogue cached, a single item
     * is added whose tap applies the bundled asset font.
     */
    private void initFontTypeface() {
        LinearLayout llTypefaceContainer = (LinearLayout)operateView.findViewById(R.id.ll_operate_typeface_container);
        llTypefaceContainer.removeAllViews();
        // Reads the catalogue saved by FontTypefaceUtil.getFontTypefaceInfo; the empty default
        // means no successful fetch has been stored yet.
        String fontTypefaceInfo = StorageManager.getString(fontOperate.activity.getApplicationContext(), "fontTypefaceInfo", "");
        if (!TextUtils.isEmpty(fontTypefaceInfo)) {
            List<FontTypefaceDataModel> fontTypefaceDataModelList = JSON.parseArray(fontTypefaceInfo, FontTypefaceDataModel.class);
            for (final FontTypefaceDataModel fontTypefaceDataModel : fontTypefaceDataModelList) {
                final View fontTypefaceView = fontOperate.getLayoutInflater().inflate(R.layout.item_font_typeface, llTypefaceContainer, false);
                // findViewWithTag in the poller uses this font_id tag to match the item to its
                // download state.
                fontTypefaceView.setTag(fontTypefaceDataModel.font_id);
                ((TextView)fontTypefaceView.findViewById(R.id.tv_item_font_typeface_name)).setText(fontTypefaceDataModel.font_show_name);
                ImageView ivIcon = (ImageView)fontTypefaceView.findViewById(R.id.iv_item_font_typeface_icon);
                // Loads the icon from font_icon1, with a local drawable given in the default
                // options.
                ILFactory.getLoader().loadNet(
                        ivIcon,
                        fontTypefaceDataModel.font_icon1,
                        ILoader.Options.defaultOptions(R.drawable.btn_font1)
                );
                final RelativeLayout flUndownloadContainer = (RelativeLayout) fontTypefaceView.findViewById(R.id.rl_item_font_typeface_undownload_cover);
                ivIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventHelper.onBaiduEvent(fontOperate.activity, "font_btn", fontTypefaceDataModel.font_show_name);
                        // Default entries use the bundled asset font and are never downloaded.
                        if (TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                            if (fontOperate != null) {
                                fontOperate.changeTypeface(Typeface.createFromAsset(fontOperate.getActivity().getAssets(), "fonts/font1.ttf"));
                            }
                        } else if (FontTypefaceUtil.typefaceFileExist(fontTypefaceDataModel)) {
                            // Builds the typeface straight from the downloaded .ttf at the same
                            // path the download wrote.
                            if (fontOperate != null) {
                                fontOperate.changeTypeface(Typeface.createFromFile(new File(FileUtil.getFontTypefacePath(), fontTypefaceDataModel.font_name + ".ttf")));
                            }
                        } else {
                            if (fontOperate != null) {
                                // On Wi‑Fi the download starts at once; otherwise a confirm dialog
                                // gates it, and cancel only records an event.
                                if (NetworkUtil.isWifiAvailable(fontOperate.activity.getApplicationContext())) {
                                    DownloadFontTypeface(fontTypefaceDataModel);
                                    // Hides the download icon right away; the cover stays until
                                    // the poller sees the download done.
                                    fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.GONE);
                                } else {
                                    AlertDialogManager.getInstance().showAlertDialog(fontOperate.activity,
                                            "注意",
                                            "当前使用非WIFI网络，确认下载吗？",
                                            new AlertDialogManager.AlertDialogListener() {
                                                @Override
                                                public void onClickCancel() {
                                                    EventHelper.onBaiduEvent(fontOperate.activity, "font_download", "取消");
                                                }

                                                @Override
                                                public void onClickConfirm() {
                                                    EventHelper.onBaiduEvent(fontOperate.activity, "font_download", "下载");
                                                    // Same steps as the Wi‑Fi path, run only after the
                                                    // user confirms.
                                                    DownloadFontTypeface(fontTypefaceDataModel);
                                                    fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.GONE);
                                                }
                                            }, "确认", "取消", true, true, false
                                    );
                                }
                            }
                        }
                    }
                });
                // Cover and icon appear only for non-default fonts with no file on disk; an id
                // already in the map, running or failed, hides the icon.
                if(!FontTypefaceUtil.typefaceFileExist(fontTypefaceDataModel) && !TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                    flUndownloadContainer.setVisibility(View.VISIBLE);
                    TypefaceDownloadState typefaceDownloadState = downloadQueue.get(fontTypefaceDataModel.font_id);
                    if (typefaceDownloadState == null) {
                        fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.VISIBLE);
                    } else {
                        fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.GONE);
                    }
                }
                llTypefaceContainer.addView(fontTypefaceView);
            }
        } else {
            // This fallback item gets no tag, name or icon from data, so the poller never matches
            // it.
            final View fontTypefaceView = fontOperate.getLayoutInflater().inflate(R.layout.item_font_typeface, llTypefaceContainer, false);
            fontTypefaceView.findViewById(R.id.iv_item_font_typeface_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fontOperate != null) {
                        fontOperate.changeTypeface(Typeface.createFromAsset(fontOperate.getActivity().getAssets(), "fonts/font1.ttf"));
                    }
                }
            });
            llTypefaceContainer.addView(fontTypefaceView);
        }
    }

    /**
     * FontTypefaceUtil registers the new state in the shared map, and the following call then
     * makes sure a poll runs to show its progress.
     */
    private void DownloadFontTypeface(final FontTypefaceDataModel fontTypefaceDataModel) {
        FontTypefaceUtil.DownloadFontTypeface(fontOperate.activity.getApplicationContext(), fontTypefaceDataModel);
        checkTypefaceDownloadProgress();
    }

    /**
     * Queues a poll only when there is something to track and none is pending, which prevents
     * parallel chains that would each requeue themselves.
     */
    private void checkTypefaceDownloadProgress() {
        downloadQueue = FontTypefaceUtil.getDownloadQueue();
        if (!downloadQueue.isEmpty() && !handler.hasMessages(CHECK_TYPEFACE_DOWNLOAD_PROGRESS)) {
            handler.sendEmptyMessage(CHECK_TYPEFACE_DOWNLOAD_PROGRESS);
        }
    }
}
