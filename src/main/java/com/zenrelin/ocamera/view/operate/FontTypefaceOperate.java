/*
 * Builds the font-typeface panel inside the host's operate layout, with one item per font parsed
 * from the stored "fontTypefaceInfo" JSON, each tagged with its font id. Tapping an item applies
 * the built-in asset font, loads a downloaded .ttf file, or starts a download, asking for
 * confirmation first when Wi-Fi is unavailable. While downloads are queued, a handler polls
 * FontTypefaceDownloadUtil's queue every 200 ms and finds each item by its tag to update its
 * progress sector, cover and guide point. init must run first, since it creates the icon list and
 * the view that the handler and click listeners use.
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
import com.zenrelin.ocamera.util.FontTypefaceDownloadUtil;
import com.zenrelin.ocamera.util.NetworkUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.widget.AlertDialogManager;
import com.timqi.sectorprogressview.SectorProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FontTypefaceOperate {
    /**
     * What the polling messages carry; checkTypefaceDownloadProgress uses it with hasMessages so
     * that only one polling chain exists.
     */
    private static final int CHECK_TYPEFACE_DOWNLOAD_PROGRESS = 0x0340;

    /**
     * Filled in the same order as the parsed font list, so resetFontTypefaceIconFocus can pair
     * icons and models by index.
     */
    private List<ImageView> fontTypefaceIcons;

    private FontOperate fontOperate;

    private View operateView;

    /**
     * Keys are compared against font ids: items look up their own font_id here to decide whether
     * to show the download icon.
     */
    private Map<String, TypefaceDownloadState> downloadQueue;
    /**
     * Set to true by init and to false by the panel's finish button; while it is false the handler
     * drops every poll, which ends the polling chain.
     */
    private Boolean operateViewIsVinsible = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is gone or finishing, the message is dropped and no further poll
            // is scheduled.
            if (fontOperate.activity == null || fontOperate.activity.isFinishing()) {
                return;
            }
            if (!operateViewIsVinsible) {
                return;
            }
            if (msg.what == CHECK_TYPEFACE_DOWNLOAD_PROGRESS) {
                // The queue is read again on every tick, so downloads started after the previous
                // tick are picked up.
                downloadQueue = FontTypefaceDownloadUtil.getDownloadQueue();
                if (!downloadQueue.isEmpty()) {
                    // Any unfinished entry whose item is on screen clears this flag and keeps
                    // polling alive. Entries with no matching view never clear it, so they do not
                    // keep polling going.
                    boolean isAllDownloadDown = true;
                    for (Map.Entry<String, TypefaceDownloadState> entry : downloadQueue.entrySet()) {
                        TypefaceDownloadState state = entry.getValue();
                        // Items carry their font_id as a tag, so a queued font that the panel does
                        // not show gives null here and is skipped.
                        View tempView = operateView.findViewWithTag(state.fontId);
                        if (tempView != null) {
                            // A finished download removes the "not downloaded" cover and shows the
                            // guide point if that font's guide flag is "1".
                            if (state.isDownloadDone) {
                                tempView.findViewById(R.id.rl_item_font_typeface_undownload_cover).setVisibility(View.GONE);
                                String guideNewFontTypeface = StorageManager.getString(fontOperate.activity, "guideNewFontTypeface" + state.fontName, "");
                                if (TextUtils.equals(guideNewFontTypeface, "1")) {
                                    tempView.findViewById(R.id.iv_guide_point).setVisibility(View.VISIBLE);
                                }
                            } else {
                                isAllDownloadDown = false;
                                SectorProgressView spv_item_font_typeface_download_prgress = tempView.findViewById(R.id.spv_item_font_typeface_download_prgress);
                                // The float cast keeps the division fractional: 512000 of 2048000
                                // bytes gives 25f. Before the total is known it shows 0.
                                spv_item_font_typeface_download_prgress.setPercent(state.totalBytes > 0 ? ((float) state.soFarBytes) / state.totalBytes * 100f : 0f);
                            }
                        }
                    }
                    // The next poll runs 200 ms later; once every visible entry reports done, no
                    // message is sent and polling stops until a new download calls
                    // checkTypefaceDownloadProgress.
                    if (!isAllDownloadDown) {
                        handler.sendEmptyMessageDelayed(CHECK_TYPEFACE_DOWNLOAD_PROGRESS, 200);
                    }
                }
            }
        }
    };

    public FontTypefaceOperate(FontOperate fontOperate) {
        this.fontOperate = fontOperate;
    }

    /**
     * The order matters: the icon list must be new before the items are built, the queue must be
     * refreshed before items decide whether to show their download icons, and polling starts only
     * after tagged items exist for the handler to find.
     */
    public void init() {
        fontTypefaceIcons = new ArrayList<>();
        FontTypefaceDownloadUtil.refreshDownloadQueue();
        downloadQueue = FontTypefaceDownloadUtil.getDownloadQueue();
        createTypefaceOperateView();

        initFontTypeface();
        checkTypefaceDownloadProgress();
        operateViewIsVinsible = true;
        fontOperate.setFontSelect();
    }

    /**
     * Clears whatever panel the shared operate layout held before. The finish listener turns the
     * visibility flag off, which stops the progress polling.
     */
    public void createTypefaceOperateView() {
        fontOperate.operateLayout.removeAllViews();
        operateView = fontOperate.getLayoutInflater().inflate(R.layout.operate_typeface_layout, fontOperate.operateLayout, false);
        operateView.findViewById(R.id.rl_operate_typeface_layout_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontOperate.resetPanelView(false);
                fontOperate.showTitleButtons();
                fontOperate.clearFontFocus();
                operateViewIsVinsible = false;
            }
        });
        fontOperate.operateLayout.addView(operateView);
        fontOperate.setTitleText("字体");
        fontOperate.hideTitleButtons();
        fontOperate.clearFontFocus();
    }

    private void initFontTypeface() {
        LinearLayout ll_operate_typeface_container = (LinearLayout) operateView.findViewById(R.id.ll_operate_typeface_container);
        ll_operate_typeface_container.removeAllViews();
        // With no stored font info, the else branch shows a single fallback item instead.
        String fontTypefaceInfoJsonString = StorageManager.getString(fontOperate.activity.getApplicationContext(), "fontTypefaceInfo", "");
        //动态显示数据
        if (!TextUtils.isEmpty(fontTypefaceInfoJsonString)) {
            final List<FontTypefaceDataModel> fontTypefaceDataModelList = JSON.parseArray(fontTypefaceInfoJsonString, FontTypefaceDataModel.class);
            for (final FontTypefaceDataModel fontTypefaceDataModel : fontTypefaceDataModelList) {
                View fontTypefaceView = fontOperate.getLayoutInflater().inflate(R.layout.item_font_typeface, ll_operate_typeface_container, false);
                // This tag is how the progress handler finds this item's view by font id.
                fontTypefaceView.setTag(fontTypefaceDataModel.font_id);
                TextView tv_item_font_typeface_name = fontTypefaceView.findViewById(R.id.tv_item_font_typeface_name);
                tv_item_font_typeface_name.setText(fontTypefaceDataModel.font_show_name);
                ImageView fontTypefaceIcon = fontTypefaceView.findViewById(R.id.iv_item_font_typeface_icon);
                // When no font is current yet, the first item with is_default "1" becomes current;
                // later defaults are ignored because the id is then no longer empty.
                if (TextUtils.isEmpty(fontOperate.getCurrentFontTypefaceId()) && TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                    fontOperate.setCurrentFontTypefaceId(fontTypefaceDataModel.font_id);
                }
                // The current font shows font_icon2 and every other font shows font_icon1;
                // resetFontTypefaceIconFocus keeps the same rule after a selection.
                String typefaceIconUrl = TextUtils.equals(fontOperate.getCurrentFontTypefaceId(), fontTypefaceDataModel.font_id)
                        ? fontTypefaceDataModel.font_icon2 : fontTypefaceDataModel.font_icon1;
                ILFactory.getLoader().loadNet(fontTypefaceIcon, typefaceIconUrl, ILoader.Options.defaultOptions(R.drawable.btn_font1));
                final RelativeLayout rl_item_font_typeface_undownload_cover = fontTypefaceView.findViewById(R.id.rl_item_font_typeface_undownload_cover);
                fontTypefaceIcons.add(fontTypefaceIcon);
                fontTypefaceIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventHelper.onEvent(fontOperate.activity, "font_btn", fontTypefaceDataModel.font_show_name);
                        // The default font never needs a download: it always loads fonts/font1.ttf
                        // from the app assets.
                        if (TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                            if (null != fontOperate) {
                                //默认字体直接加载内置资源，不使用资源包
                                fontOperate.changeTypeface(Typeface.createFromAsset(fontOperate.getActivity().getAssets(), "fonts/font1.ttf"));
                            }
                            resetFontTypefaceIconFocus(fontTypefaceDataModelList, fontTypefaceDataModel.font_id);
                        } else {
                            // A downloaded font is read from FileUtil.getFontTypefacePath() as
                            // font_name + ".ttf". Selecting it clears its guide flag and hides the
                            // guide point.
                            if (FontTypefaceDownloadUtil.typefaceFileExist(fontTypefaceDataModel)) {
                                if (null != fontOperate) {
                                    File file = new File(FileUtil.getFontTypefacePath(), fontTypefaceDataModel.font_name + ".ttf");
                                    Typeface typeface = Typeface.createFromFile(file);
                                    fontOperate.changeTypeface(typeface);
                                }
                                StorageManager.clear(fontOperate.activity, "guideNewFontTypeface" + fontTypefaceDataModel.font_show_name);
                                fontTypefaceView.findViewById(R.id.iv_guide_point).setVisibility(View.INVISIBLE);
                                resetFontTypefaceIconFocus(fontTypefaceDataModelList, fontTypefaceDataModel.font_id);
                            } else {
                                if (null == fontOperate) {
                                    return;
                                }
                                // On Wi-Fi the download starts at once; otherwise it starts only
                                // if the user confirms the dialog, and cancelling only logs an
                                // event.
                                if (NetworkUtil.isWifiAvailable(fontOperate.activity.getApplicationContext())) {
                                    DownloadFontTypeface(fontTypefaceDataModel);
                                    // The download icon is hidden once a download starts; the
                                    // cover stays until the handler sees the download finish.
                                    fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.GONE);
                                } else {
                                    AlertDialogManager.getInstance().showAlertDialog(fontOperate.activity, "注意", "当前使用非WIFI网络，确认下载吗？",
                                            new AlertDialogManager.AlertDialogListener() {
                                                @Override
                                                public void onClickCancel() {
                                                    EventHelper.onEvent(fontOperate.activity, "font_download", "取消");

                                                }

                                                @Override
                                                public void onClickConfirm() {
                                                    EventHelper.onEvent(fontOperate.activity, "font_download", "下载");
                                                    DownloadFontTypeface(fontTypefaceDataModel);
                                                    fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.GONE);
                                                }
                                            }, "确认", "取消", true, true, false);
                                }
                            }
                        }
                    }
                });

                //如果字体文件不存在，显示未下载覆盖层
                if (!FontTypefaceDownloadUtil.typefaceFileExist(fontTypefaceDataModel) && !TextUtils.equals(fontTypefaceDataModel.is_default, "1")) {
                    // Non-default fonts with no file get the cover. The download icon appears only
                    // if the font is not already queued, so a download running from an earlier
                    // session shows only its progress.
                    rl_item_font_typeface_undownload_cover.setVisibility(View.VISIBLE);
                    if (downloadQueue.get(fontTypefaceDataModel.font_id) == null) {
                        fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.VISIBLE);
                    } else {
                        fontTypefaceView.findViewById(R.id.iv_item_font_type_undownload_download_icon).setVisibility(View.GONE);
                    }
                }
                // The guide flag is read under "guideNewFontTypeface" plus font_show_name, the
                // same key the click handler clears.
                String guideNewFontTypeface = StorageManager.getString(fontOperate.activity, "guideNewFontTypeface" + fontTypefaceDataModel.font_show_name, "");
                if (TextUtils.equals(guideNewFontTypeface, "1")) {
                    fontTypefaceView.findViewById(R.id.iv_guide_point).setVisibility(View.VISIBLE);
                } else {
                    fontTypefaceView.findViewById(R.id.iv_guide_point).setVisibility(View.INVISIBLE);
                }
                ll_operate_typeface_container.addView(fontTypefaceView);
            }
        } else {
            // Fallback item: it has no tag and is not added to fontTypefaceIcons, so polling and
            // focus resets never touch it, and it only applies the built-in asset font.
            View fontTypefaceView = fontOperate.getLayoutInflater().inflate(R.layout.item_font_typeface, ll_operate_typeface_container, false);
            TextView tv_item_font_typeface_name = fontTypefaceView.findViewById(R.id.tv_item_font_typeface_name);
            tv_item_font_typeface_name.setText("悦");
            fontTypefaceView.findViewById(R.id.iv_item_font_typeface_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != fontOperate) {
                        //默认字体直接加载内置资源，不使用资源包
                        fontOperate.changeTypeface(Typeface.createFromAsset(fontOperate.getActivity().getAssets(), "fonts/font1.ttf"));
                    }
                }
            });
            ll_operate_typeface_container.addView(fontTypefaceView);
        }
    }

    /**
     * Makes selectedFontTypefaceId the current font and loads font_icon1 for every item, then
     * font_icon2 for that id. fontTypefaceIcons must match the list in size and order.
     */
    private void resetFontTypefaceIconFocus(List<FontTypefaceDataModel> fontTypefaceDataModelList, String selectedFontTypefaceId) {
        fontOperate.setCurrentFontTypefaceId(selectedFontTypefaceId);
        // Stays -1 when the id matches no model; then every icon is left on font_icon1.
        int icon2Index = -1;
        for (int i = 0; i < fontTypefaceDataModelList.size(); i++) {
            FontTypefaceDataModel fontTypefaceDataModel = fontTypefaceDataModelList.get(i);
            if (TextUtils.equals(fontTypefaceDataModel.font_id, selectedFontTypefaceId)) {
                icon2Index = i;
            }
            // Every icon is reset to font_icon1 first, and the selected one is loaded again with
            // font_icon2 after the loop, so its later request ends with the focused image.
            ILFactory.getLoader().loadNet(fontTypefaceIcons.get(i), fontTypefaceDataModel.font_icon1, ILoader.Options.defaultOptions(R.drawable.btn_font1));
        }
        if (icon2Index > -1) {
            ILFactory.getLoader().loadNet(fontTypefaceIcons.get(icon2Index), fontTypefaceDataModelList.get(icon2Index).font_icon2, ILoader.Options.defaultOptions(R.drawable.btn_font1));
        }
    }

    /**
     * Starts the download and then makes sure polling is running so the new item's progress is
     * shown.
     */
    private void DownloadFontTypeface(FontTypefaceDataModel fontTypeface) {
        FontTypefaceDownloadUtil.downloadFontTypeface(fontOperate.activity.getApplicationContext(), fontTypeface);
        checkTypefaceDownloadProgress();
    }

    private void checkTypefaceDownloadProgress() {
        downloadQueue = FontTypefaceDownloadUtil.getDownloadQueue();
        // The hasMessages check stops repeated calls, such as several downloads started in quick
        // succession, from starting parallel 200 ms polling chains.
        if (!downloadQueue.isEmpty() && !handler.hasMessages(CHECK_TYPEFACE_DOWNLOAD_PROGRESS)) {
            handler.sendEmptyMessage(CHECK_TYPEFACE_DOWNLOAD_PROGRESS);
        }
    }
}
