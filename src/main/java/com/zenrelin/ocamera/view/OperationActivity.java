/*
 * Runs the photo editing screen. initData decodes the image at the path passed in the launching
 * Intent and shows it in two pannable scale views, one behind a circular hollow frame and one
 * behind a square frame; only one frame is visible at a time. The tab listener hands filter,
 * adjust and text work to three operate controllers, which call back into the public setters here
 * to replace originBitmap or operateBitmap, change frame padding, color and alpha, or lay a
 * GPUImageView filter layer over the active image. Saving logs statistic events, drops empty text
 * layers and asks the presenter to render containerLayout. Messages on the handler then open the
 * share screen or show a failure toast. initData must run first, because later calls dereference
 * the scale views and frame state it creates.
 */
package com.zenrelin.ocamera.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.model.FilterLocalDataModel;
import com.zenrelin.ocamera.present.PImageOperationPresent;
import com.zenrelin.ocamera.util.BitmapUtil;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.CoverPaddingUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FilterDownloadUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.operate.AdjustOperate;
import com.zenrelin.ocamera.view.operate.BaseOperate;
import com.zenrelin.ocamera.view.operate.FilterOperate;
import com.zenrelin.ocamera.view.operate.FontOperate;
import com.zenrelin.ocamera.view.operate.LineGridView;
import com.zenrelin.ocamera.view.operate.MyFilter;
import com.zenrelin.ocamera.widget.AlertDialogManager;
import com.zenrelin.ocamera.widget.DisplayOrigImageReceiverView;
import com.zenrelin.ocamera.widget.ZoomImageView;
import com.zenrelin.ocamera.widget.hollow.OvalHollowView;
import com.zenrelin.ocamera.widget.hollow.RoundCornerHollowView;
import com.zenrelin.ocamera.widget.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 编辑页
 * PImageOperationPresent
 * flDisplayOrigImageReciver  触摸查看原图层
 * squareCoverLayout 正方形遮挡层
 * * - squareCoverImageContainer  正方形遮挡层包含的图片容器
 * circleCoverLayout 圆形遮挡层
 * * - circleCoverImageContainer 圆形遮挡层包含的图片容器
 * gpuImageView 滤镜展示图片
 * ivTitleFastSwitch 图片标题右侧的快速切换图标
 * lineGridView 九宫格线
 */

public class OperationActivity extends BaseActivity<PImageOperationPresent> {
    /*快速切换*/
    @BindView(R.id.iv_operation_title_fast_switch) ImageView ivTitleFastSwitch;
    /*导航*/
    private int guideIndex = 1;// 导航第几页
    @BindView(R.id.guideImage) ImageView guideImage;// 导航图片
    @BindView(R.id.lineGridView) LineGridView lineGridView;// 九宫格线
    /*上方容器*/
    @BindView(R.id.containerLayout) FrameLayout containerLayout;// 上方容器
    /*Bitmap*/
    String imagePath;// 图片路径
    /**
     * Replaced by createCropResult and by setOperateBitmap when whetherSetAsOrig is true.
     * showGpuImageView(MyFilter) filters this bitmap, not operateBitmap, and a
     * hold-to-view-original touch pushes it into the active scale view.
     */
    Bitmap originBitmap;// 原图，从上一个界面传入的图片，在调整框中，被替换为了调整后的图片
    /**
     * createGpuResult sets this alone and leaves originBitmap unchanged. When a
     * hold-to-view-original touch ends without a visible filter layer, this bitmap is put back
     * into the active scale view.
     */
    Bitmap operateBitmap;// 预览使用的图片，在滤镜层存贮最新的应用滤镜后的图片，在调整框中则也为了调整后的图片，所以这两个变量的值可能相同也可能不同。
    private int screenWidth;// 屏幕宽度，由 App 中初始化
    /**
     * CoverType ****************************************************************************************************************************************************************************
     */
    private double defaultCircleCoverPadding;// 圆形默认边框厚度，由 CoverPaddingUtil.getCircleDefaultPadding(this) 获取
    /**
     * Starts as the CoverPaddingUtil default for the screen width and bitmap size. The fast switch
     * button zeroes its four entries in place while they still equal that default.
     * setCurrentSquareCoverPadding stores the caller's array itself, so later changes to that
     * array show through the getter.
     */
    private double[] currentSquareCoverPadding;// 当前正方形边框各个边长，[0] == top; [1] == right; [2] == bottm; [3] == left
    /**
     * saveEvent compares this to defaultCircleCoverPadding with ==. Only an untouched value is
     * logged as the default radius; any other value is logged as larger or smaller.
     */
    private double currentCircleCoverPadding;// 当前圆形边框厚度
    private int currentCoverType = Constants.COVER_TYPE_CIRCLE;// 当前模板的类型，39994 圆形 / 39995 正方形
    private int currentCircleCoverColor = Constants.COVER_COLOR_WHITE;// 当前圆形的颜色，49994 白色，其他为黑色
    /**
     * Kept as a double but cast to int before it goes to Color.argb. saveEvent splits non-full
     * values at 127.5: for example, 200 is logged in the upper band and 100 in the lower band.
     */
    private double currentCircleCoverAlpha = Constants.COVER_MAX_ALPHA;// 当前圆形的透明度，从 255 ~ 0
    private int currentSquareCoverColor = Constants.COVER_COLOR_WHITE;// 当前正方形的颜色
    private double currentSquareCoverAlpha = Constants.COVER_MAX_ALPHA;// 当前正方形透明度
    /**
     * CoverType ****************************************************************************************************************************************************************************
     */
    @BindView(R.id.circle_cover_layout) FrameLayout circleCoverLayout;// 圆形遮挡层
    @BindView(R.id.circle_cover_root_container) FrameLayout circleCoverRootContainer;// 圆形遮挡层 根容器
    @BindView(R.id.square_cover_layout) FrameLayout squareCoverLayout;// 正方形遮挡层
    @BindView(R.id.square_cover_root_container) FrameLayout squareCoverRootContainer;// 正方形遮挡层 根容器
    /**
     * drawCircleCoverPadding sets this container's margins to the same value as the oval padding.
     * That keeps the image inset to the hole of the frame.
     */
    @BindView(R.id.circle_cover_image) FrameLayout circleCoverImageContainer;// 遮挡层包含的图片/圆形
    /**
     * drawSquareCoverPadding gives this container the same four insets as the square frame.
     */
    @BindView(R.id.square_cover_image) FrameLayout squareCoverImageContainer;// 遮挡层包含的图片/正方形
    /**
     * top　操作区域 ****************************************************************************************************************************************************************************
     */
    private boolean isRunningTitleFastSwtichIconAnim = false;
    @BindView(R.id.tv_operation_title_text) TextView tvTitleText;
    /**
     * top　操作区域 ****************************************************************************************************************************************************************************
     */
    /**
     * 中心 ****************************************************************************************************************************************************************************
     */
    @BindView(R.id.contentPanel) FrameLayout contentPanel;// 中心区域容器
    /**
     * Visible only while the filter tab is active; the adjust and text tabs hide it. Its listener
     * decides what a press-and-hold shows.
     */
    @BindView(R.id.fl_operation_display_orig_image_receiver) DisplayOrigImageReceiverView flDisplayOrigImageReciver;// 触摸查看原图范围
    /**
     * Bound from the layout at first and hidden in initData. showGpuImageView replaces it with a
     * new instance added to the current frame's image container, and hideGpuImageView may later
     * set it to null. Code that reads this field must therefore expect either null or a view
     * created at run time.
     */
    @BindView(R.id.gpuimage) GPUImageView gpuImageView;// 使用了滤镜的图片层
    /**
     * Created once in initData. setOperateBitmap updates both scale views, so switching frames
     * shows the same image, and each view keeps its own pan and zoom.
     */
    private SubsamplingScaleImageView circleImageView;// 圆形层内的图片
    private SubsamplingScaleImageView squareImageView;// 正方形层内的图片
    /**
     * Handler
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including unknown what values. A progress dialog shown
            // before the save is closed whatever the outcome.
            closeProgressDialog();

            switch (msg.what) {
                case 1:
                    // 转到分享页
                    currentShareFile = (File) msg.obj;
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + currentShareFile.getAbsolutePath())));
                    ShareActivity.startShareActivity(OperationActivity.this, currentShareFile.getAbsolutePath(), 1001);
                    break;
                case 2:
                    // 图片创建失败
                    CommonUtil.showToast("创建图片失败 ;)");
                    break;
            }
        }
    };
    /**
     * 中心 ****************************************************************************************************************************************************************************
     */
    /**
     * Anim & CamerActionType ****************************************************************************************************************************************************************************
     */
    public static boolean isModify = false;// 编辑页是否发生变化
    @BindView(R.id.btn_save) TextView btn_save;//保存按钮
    /**
     * Read once in initData and kept in imagePath. Back navigation may delete the file at that
     * path when ARGUMENT_NEED_RECYCLE is set.
     */
    public static final String ARGUMENT_IMAGE_PATH  = "argumentImagePath";// 图片路径 ａｒｇｕｍｅｎｔ
    /**
     * Read as an ImageViewState only when the circle scale view is created. The square view always
     * starts from its default state.
     */
    public static final String ARGUMENT_IMAGE_STATE  = "argumentImageState";// 保存页面缩放信息
    /**
     * When true, leaving through back deletes the file at imagePath, either directly or after the
     * discard dialog is confirmed.
     */
    public static final String ARGUMENT_NEED_RECYCLE = "argumentNeedRecycle";
    /**
     * Compared with ACTION_TYPE_CAMERA only inside saveEvent. Any other value, or none, is logged
     * as a gallery image.
     */
    public static final String ARGUMENT_ACTION_TYPE = "argumentActionType";
    public static final String ACTION_TYPE_CAMERA = "actionTypeCamera";
    public static final String ACTION_TYPE_GALLERY = "actionTypeGallery";
    /**
     * Anim & CamerActionType ****************************************************************************************************************************************************************************
     */
    /**
     * OnTabListner ****************************************************************************************************************************************************************************
     */
    private int currentTabIndex = BaseOperate.FILTER;
    /**
     * Switches the editing mode. The filter tab builds a new FilterOperate on every entry. The
     * adjust and text controllers are built on first entry and afterwards only shown or hidden.
     * Image panning is enabled only on the adjust tab, and the hold-to-view-original region is
     * visible only on the filter tab.
     */
    public BaseOperate.OnTabListner onTabListner = new BaseOperate.OnTabListner() {

        @Override
        public void onTab(int tabIndex) {

            switch (tabIndex) {
                case BaseOperate.FILTER:// 滤镜
                    if (adjustOperate != null) {
                        adjustOperate.hide();
                    }

                    if (fontOperate != null) {
                        // Empty text frames are removed whenever the user leaves text editing for
                        // another tab.
                        fontOperate.clearEmptyFont();// 删除空字体层
                    }

                    // The previous FilterOperate is dropped. The new one receives the current
                    // originBitmap and operateBitmap, so filters start from the latest crop
                    // result.
                    filterOperate = new FilterOperate(OperationActivity.this, contentPanel);
                    filterOperate.init(screenWidth, originBitmap, operateBitmap, onTabListner, findViewById(R.id.btn_save), findViewById(R.id.btn_back));
                    setIsPicMoveEnable(false);
                    currentTabIndex = BaseOperate.FILTER;

                    EventHelper.onEvent(OperationActivity.this, "tab_btn", "滤镜");
                    flDisplayOrigImageReciver.setVisibility(View.VISIBLE);
                    break;
                case BaseOperate.ADJUST:// 调整
                    if (fontOperate != null) {
                        fontOperate.clearEmptyFont();
                    }

                    // The first entry creates AdjustOperate with the crop layout and the bitmaps
                    // held at that moment. Later entries only call show().
                    if (adjustOperate == null) {
                        adjustOperate = new AdjustOperate(OperationActivity.this, contentPanel, (FrameLayout) findViewById(R.id.cropLayout));
                        adjustOperate.initParams(screenWidth, originBitmap, operateBitmap, onTabListner, findViewById(R.id.btn_save), findViewById(R.id.btn_back));
                        adjustOperate.createAdjust();
                    } else {
                        adjustOperate.show();
                    }
                    // Panning is enabled only here, which also activates the scale views' touch
                    // listeners that drive the line grid.
                    setIsPicMoveEnable(true);
                    currentTabIndex = BaseOperate.ADJUST;

                    EventHelper.onEvent(OperationActivity.this, "tab_btn", "编辑");
                    flDisplayOrigImageReciver.setVisibility(View.GONE);
                    break;
                case BaseOperate.FONT:// 文本
                    if (adjustOperate != null) {
                        adjustOperate.hide();
                    }

                    // FontOperate keeps its text frames between visits because it is created only
                    // once.
                    if (fontOperate == null) {
                        fontOperate = new FontOperate(OperationActivity.this, (FrameLayout) findViewById(R.id.fontLayout), contentPanel);
                        fontOperate.initParams(screenWidth, onTabListner, findViewById(R.id.btn_save), findViewById(R.id.btn_back));
                        fontOperate.createFont();
                    } else {
                        fontOperate.show();
                    }
                    setIsPicMoveEnable(false);
                    currentTabIndex = BaseOperate.FONT;

                    EventHelper.onEvent(OperationActivity.this, "tab_btn", "文字");
                    flDisplayOrigImageReciver.setVisibility(View.GONE);
                    break;
            }
        }

        // Empty; this screen reacts only to onTab.
        @Override
        public void onSwitch(int tabIndex) {

        }
    };
    /**
     * OnTabListner ****************************************************************************************************************************************************************************
     */
    /**
     * SubsamplingScaleImageView ****************************************************************************************************************************************************************************
     */
    private float imageViewTouchDownX = 0;
    private float imageViewTouchDownY = 0;
    /**
     * A move shows the grid once it is more than this many pixels from the down point along either
     * axis. For example, a down at (100,100) and a move to (104,106) give a y difference of 6,
     * which shows the grid.
     */
    private int showLineGridPXRange = 5;// 移动超过该像素数时显示九宫格

    /**
     * SubsamplingScaleImageView ****************************************************************************************************************************************************************************
     */
    /**
     * 共用控制器
     */
    private FilterOperate filterOperate;
    private AdjustOperate adjustOperate;
    /* 模板 */
    private OvalHollowView ovalHollowView;// 圆形模板
    private RoundCornerHollowView roundCornerHollowView;// 正方形模板
    /* 文本 */
    private FontOperate fontOperate;
    /*当前分享文件*/
    private File currentShareFile;
    /**
     * Starts as the "原图" model set in initData and is replaced through setCurrentFilter. saveEvent
     * logs its name and intensity band.
     */
    private FilterLocalDataModel currentFilter;
    /**
     * Stored by showGpuImageView. onCancelTouch applies it to the filter layer again after a
     * hold-to-view-original touch.
     */
    private MyFilter myFilter;

    /**
     * 由 ShareActivity 回调，判断当前是否进行了分享操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The screen finishes only when ShareActivity returns RESULT_OK for request 1001. isModify
        // is cleared whatever the result or request code.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1001) {
                finish();
            }
        }
        isModify = false; // 返回后重置修改状态
    }

    /**
     * 创建 Gpu 滤镜处理完成之后的结果
     *
     * @param createBitmap 滤镜作用生成的图片
     */
    public void createGpuResult(Bitmap createBitmap) {
        // originBitmap is kept, so holding the original-image region still shows the unfiltered
        // image. Passing false keeps the scale views' pan and zoom.
        operateBitmap = createBitmap;
        isModify = true;// 滤镜或调整改变了图片，返回时需确认
        setOperateBitmap(operateBitmap, false);
    }

    /**
     * 创建调整层输出的 Bitmap
     */
    public void createCropResult(Bitmap createBitmap) {
        // A crop result becomes the new original. Passing true also resets both scale views'
        // state, because the bitmap's dimensions may have changed. isModify is not changed here.
        operateBitmap = createBitmap;
        originBitmap = createBitmap;
        setOperateBitmap(operateBitmap, true);// 更新原图
    }

    /**
     * 返回按钮的响应
     */
    @Override
    public void onBackPressed() {

        // isModify is static, so it is shared by every instance of this activity; initData and
        // onActivityResult clear it.
        if (isModify) {

            AlertDialogManager.getInstance()
                    .showAlertDialog(
                            this,
                            "注意",
                            "若现在返回，本次编辑将丢失。",
                            new AlertDialogManager.AlertDialogListener() {

                                @Override
                                public void onClickCancel() {
                                    EventHelper.onEvent(OperationActivity.this, "back_alert_btn", "取消");
                                }

                                @Override
                                public void onClickConfirm() {

                                    // On confirm, the temporary file is deleted before finishing.
                                    // Cancel only logs an event and keeps the screen open.
                                    if (getIntent().getBooleanExtra(ARGUMENT_NEED_RECYCLE, false)) {
                                        new File(imagePath).delete();
                                    }

                                    OperationActivity.this.finish();
                                    EventHelper.onEvent(OperationActivity.this, "back_alert_btn", "返回");
                                }
                            }, "返回", "取消", true);
        } else {

            // With no changes there is no dialog, but the same deletion rule applies before normal
            // back handling.
            if (getIntent().getBooleanExtra(ARGUMENT_NEED_RECYCLE, false)) {
                new File(imagePath).delete();
            }
            super.onBackPressed();
        }
    }

    /**
     * saveEvent 保存时的统计事件
     */
    private void saveEvent() {

        /*点击保存*/
        if (TextUtils.equals(getIntent().getStringExtra(ARGUMENT_ACTION_TYPE), ACTION_TYPE_CAMERA)) {
            // Chooses the source label from the launching Intent's action type. Every value other
            // than ACTION_TYPE_CAMERA counts as a gallery image.
            EventHelper.onEvent(getApplicationContext(), "save", "拍照图片");
        } else {
            EventHelper.onEvent(getApplicationContext(), "save", "相册图片");
        }
        /*亮度/对比度/饱和度/结构*/
        if (adjustOperate != null) {
            // Each flag that the adjust controller has set is logged as a separate event, so one
            // save can produce up to four adjust events.
            if (adjustOperate.hasUseBrightness) {
                EventHelper.onEvent(getApplicationContext(), "adjust_save", "亮度");
            }

            if (adjustOperate.hasUseContrast) {
                EventHelper.onEvent(getApplicationContext(), "adjust_save", "对比度");
            }

            if (adjustOperate.hasUseSaturation) {
                EventHelper.onEvent(getApplicationContext(), "adjust_save", "饱和度");
            }

            if (adjustOperate.hasUseStructure) {
                EventHelper.onEvent(getApplicationContext(), "adjust_save", "结构");
            }
        }
        /*文字相关*/
        if (fontOperate != null) {
            // Count, color and orientation are logged only when at least one text frame exists.
            // The count is sent as a label such as "2层文字".
            if (fontOperate.getAddedFondFrameSize() > 0) {// 只有添加了文字的图片才进行记录

                EventHelper.onEvent(getApplicationContext(), "word_number", fontOperate.getAddedFondFrameSize() + "层文字");
                EventHelper.onEvent(getApplicationContext(), "word_save", fontOperate.getCurrentColor());
                EventHelper.onEvent(getApplicationContext(), "word_save", fontOperate.getCurrentHengshu());
            }
        }
        /*滤镜*/
        if (filterOperate != null) {
            if (currentFilter != null) {
                EventHelper.onEvent(OperationActivity.this, "filter_save", currentFilter.filterName);
                if (!TextUtils.equals("原图", currentFilter.filterName)) {
                    // Splits the intensity at 0.7 inclusive. For example, 0.7 goes into the lower
                    // band and 0.71 into the upper band. The unfiltered "原图" choice gets no band
                    // event.
                    if (currentFilter.intensity <= 0.7f) {
                        EventHelper.onEvent(OperationActivity.this, "filter_save", currentFilter.filterName + "（0 - 70%）");
                    } else {
                        EventHelper.onEvent(OperationActivity.this, "filter_save", currentFilter.filterName + "（71% - 1）");
                    }
                }
            }
        }
        /*印章*/
        if (fontOperate != null) {
            if (fontOperate.getSealOperate() != null) {
                // Seal events are sent only when a seal was used and not deleted. Each seal
                // attribute is logged as its own event.
                if (fontOperate.getSealOperate().isUseSealNoDelete()) {
                    EventHelper.onEvent(OperationActivity.this, "seal_save", fontOperate.getSealOperate().getEventColorText());
                    EventHelper.onEvent(OperationActivity.this, "seal_save", fontOperate.getSealOperate().getEventFontNumberText());
                    EventHelper.onEvent(OperationActivity.this, "seal_save", fontOperate.getSealOperate().getEventSytleText());
                }
            }
        }

        /*默认文字*/
        if (fontOperate != null) {
            if (fontOperate.getAddedFondFrameSize() > 0) {
                // Logged only when text frames exist and the controller reports that default text
                // content was used.
                if (fontOperate.getIsUseDefaultContent()) {
                    EventHelper.onEvent(OperationActivity.this, "word_save", "默认文案");
                }
            }
        }

        /*其他*/
        if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
            // The label is picked in three steps: white or not, then full alpha, then alpha above
            // 127.5. For example, a black frame at alpha 100 gives "透明0～50%黑", and a white frame
            // at COVER_MAX_ALPHA gives "纯白".
            EventHelper.onEvent(OperationActivity.this, "circle_save", currentCircleCoverColor == Constants.COVER_COLOR_WHITE ? (currentCircleCoverAlpha == Constants.COVER_MAX_ALPHA ? "纯白" : ((currentCircleCoverAlpha > 127.5) ? "透明51%～1白" : "透明0～50%白")) :
                    (currentCircleCoverAlpha == Constants.COVER_MAX_ALPHA ? "纯黑" : ((currentCircleCoverAlpha > 127.5) ? "透明51%～1黑" : "透明0～50%黑"))
            );
            EventHelper.onEvent(OperationActivity.this, "circle_save", currentCircleCoverPadding == defaultCircleCoverPadding ? "默认圆半径" : ((currentCircleCoverPadding > defaultCircleCoverPadding) ? "圆半径大于默认" : "圆半径小于默认"));
        } else {
            EventHelper.onEvent(OperationActivity.this, "square_save", currentSquareCoverColor == Constants.COVER_COLOR_WHITE ? (currentSquareCoverAlpha == Constants.COVER_MAX_ALPHA ? "纯白" : ((currentSquareCoverAlpha > 127.5) ? "透明51%～1白" : "透明0～50%白"))
                    : (currentSquareCoverAlpha == Constants.COVER_MAX_ALPHA ? "纯黑" : ((currentSquareCoverAlpha > 127.5) ? "透明51%～1黑" : "透明0～50%黑"))
            );
        }
    }

    /**
     * removeEmptyFont 防止将空文本保存到图片上
     */
    public void removeEmptyFont() {
        // Other classes can call this to drop empty text frames; it does nothing when the text tab
        // was never opened.
        if (fontOperate != null) {
            fontOperate.clearEmptyFont();
        }
    }

    /**
     * @OnClick 返回/保存
     */
    @OnClick({R.id.btn_save, R.id.btn_back})
    public void onClickView(View v) {

        // Back goes through onBackPressed, so the discard dialog and temporary file rule apply.
        // Save logs statistics, removes empty text frames, then hands containerLayout to the
        // presenter to render. Removing the frames before rendering keeps blank text layers out of
        // the output.
        switch (v.getId()) {

            case R.id.btn_back:
                EventHelper.onEvent(getApplicationContext(), "edit_back", "图片");

                onBackPressed();
                break;
            case R.id.btn_save:
                saveEvent();
                removeEmptyFont();
                getP().createBitmap(containerLayout);
                break;
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // Static flags are reset first, because values from an earlier instance of this screen
        // would still be set.
        isModify = false;
        FontOperate.eable = true;
        imagePath = getIntent().getStringExtra(ARGUMENT_IMAGE_PATH);
        originBitmap = BitmapUtil.decodeBitmap(getIntent().getStringExtra(ARGUMENT_IMAGE_PATH));
        // When decoding fails, the screen finishes before any view setup. Nothing after this point
        // runs without a bitmap.
        if (originBitmap == null) {// 图片解码失败
            finish();
            return;
        }
        operateBitmap = originBitmap;

        screenWidth = App.getInstance().screenWidth;
        // Setting the height to the screen width makes the upper container square, which the
        // circle guide sizing relies on.
        containerLayout.getLayoutParams().height = screenWidth;// 设定上方容器的大小

        defaultCircleCoverPadding = CoverPaddingUtil.getCircleDefaultPadding(this);
        currentCircleCoverPadding = defaultCircleCoverPadding;

        // The square default depends on the bitmap's width and height, so the fast switch compares
        // against a value recomputed from the current originBitmap.
        currentSquareCoverPadding = CoverPaddingUtil.getSquareDefaultPadding(screenWidth, originBitmap.getWidth(), originBitmap.getHeight());

        btn_save.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        /*top 快速切换模板*/
        ivTitleFastSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
                    // Arrays.equals compares element by element, so padding the user has changed
                    // survives the switch. The zeroing happens before showSquareCover, so a square
                    // frame created for the first time draws with zero padding.
                    if (Arrays.equals(currentSquareCoverPadding, CoverPaddingUtil.getSquareDefaultPadding(screenWidth, originBitmap.getWidth(), originBitmap.getHeight()))){
                        currentSquareCoverPadding[0] = 0;
                        currentSquareCoverPadding[1] = 0;
                        currentSquareCoverPadding[2] = 0;
                        currentSquareCoverPadding[3] = 0;
                    }

                    showSquareCover();
                    setCurrentCoverType(Constants.COVER_TYPE_SQUARE);

                    EventHelper.onEvent(OperationActivity.this, "top_shape_btn", "方");
                } else {
                    showCircleCover();
                    setCurrentCoverType(Constants.COVER_TYPE_CIRCLE);

                    EventHelper.onEvent(OperationActivity.this, "top_shape_btn", "圆");
                }

                // The first tap while the hint breathes stores the flag and stops the loop for
                // good.
                if (isRunningTitleFastSwtichIconAnim) {
                    StorageManager.putString(OperationActivity.this, "guideFastSwitchBreathingAnim", "1");
                    isRunningTitleFastSwtichIconAnim = false;
                }

                showTitleFastSwitchIcon();// 快速切换边框按钮
                stopFastSwitchGuideAnim();
            }
        });
        /*默认无滤镜*/
        currentFilter = new FilterLocalDataModel(null, "原图", null);

        // Hidden by default, so the hold-to-view-original listener uses the scale view branch
        // until a filter layer is shown.
        gpuImageView.setVisibility(View.GONE);// 滤镜层的默认显示

        guideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A two-step guide. The first tap shows the second image. The second tap hides the
                // guide and stores "IS_SHOW_GUIDE" as false.
                if (guideIndex == 1) {
                    guideImage.setVisibility(View.VISIBLE);
                    guideImage.setImageResource(R.drawable.guide2);
                    guideIndex = 2;
                } else {
                    guideImage.setVisibility(View.GONE);
                    StorageManager.putBoolean(getApplicationContext(), "IS_SHOW_GUIDE", false);
                }
            }
        });

        flDisplayOrigImageReciver.setOnDisplayOrigTouchListener(new ZoomImageView.OnDisplayOrigTouchListener() {

            @Override
            public void onTouch() {
                // While the filter layer is visible, pressing swaps in a plain GPUImageFilter,
                // which shows the unfiltered image. Otherwise the original bitmap goes into the
                // active scale view, and passing its state keeps the framing still.
                if (gpuImageView != null && gpuImageView.getVisibility() == View.VISIBLE) {
                    gpuImageView.setFilter(new GPUImageFilter());
                } else {
                    if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
                        circleImageView.setImage(ImageSource.cachedBitmap(originBitmap), circleImageView.getState());
                    } else {
                        squareImageView.setImage(ImageSource.cachedBitmap(originBitmap), squareImageView.getState());
                    }
                }
            }

            @Override
            public void onCancelTouch() {
                // Release reverses the press. If the filter layer is visible but no filter was
                // stored, the scale view branch runs and shows operateBitmap.
                if (gpuImageView != null && gpuImageView.getVisibility() == View.VISIBLE && myFilter != null) {
                    gpuImageView.setFilter(myFilter);
                } else {

                    if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
                        circleImageView.setImage(ImageSource.cachedBitmap(operateBitmap), circleImageView.getState());
                    } else {
                        squareImageView.setImage(ImageSource.cachedBitmap(operateBitmap), squareImageView.getState());
                    }
                }
            }
        });

        // 创建图片容器
        if (circleImageView == null) {
            createCircleContainer();
        }

        if (squareImageView == null) {
            createSquareContainer();
        }

        showCircleCover();// 显示圆形模板边框

        // Calling the listener directly runs the same setup as tapping the filter tab, including
        // creating the first FilterOperate.
        onTabListner.onTab(BaseOperate.FILTER);// 默认显示滤镜
        setIsPicMoveEnable(false);// 默认滤镜界面禁止操作图片
        // 默认显示查看原图响应区
        flDisplayOrigImageReciver.setVisibility(View.VISIBLE);

        /*引导*/
        if (TextUtils.isEmpty(StorageManager.getString(this, "guideFastSwitch", ""))) {
            showGuideFastSwitch(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    findViewById(R.id.iv_operation_guide_fast_switch).setVisibility(View.GONE);
                    hideGuideContainer();
                    StorageManager.putString(OperationActivity.this, "guideFastSwitch", "1");

                    startFastSwitchGuideAnim();
                }
            });
        }

        // The breathing hint runs until "guideFastSwitchBreathingAnim" is stored. It starts here
        // only when the guide was dismissed in an earlier session; on a first run the guide's
        // click starts it.
        isRunningTitleFastSwtichIconAnim = TextUtils.isEmpty(StorageManager.getString(this, "guideFastSwitchBreathingAnim", ""));
        if (isRunningTitleFastSwtichIconAnim && !TextUtils.isEmpty(StorageManager.getString(this, "guideFastSwitch", ""))) {
            startFastSwitchGuideAnim();
        }
    }

    /**
     * 实例P层
     */
    @Override
    public PImageOperationPresent newP() {
        return new PImageOperationPresent();
    }

    /**
     * 设置标题名称
     */
    public void setTitleText(String text) {
        // The title text and the fast switch icon are never shown together.
        // showTitleFastSwitchIcon reverses this method.
        if (tvTitleText != null) {
            tvTitleText.setText(text);
            tvTitleText.setVisibility(View.VISIBLE);
            hideTitleFastSwitchIcon();
        }
    }

    /**
     * 隐藏标题的快速切换图标
     */
    public void hideTitleFastSwitchIcon() {
        if (ivTitleFastSwitch != null) {
            ivTitleFastSwitch.setVisibility(View.GONE);
            stopFastSwitchGuideAnim();
        }
    }

    /**
     * 显示标题的快速切换图标
     */
    public void showTitleFastSwitchIcon() {
        if (ivTitleFastSwitch != null) {
            ivTitleFastSwitch.setVisibility(View.VISIBLE);

            /*设定回去的图标*/
            if (currentCoverType == Constants.COVER_TYPE_SQUARE) {
                ivTitleFastSwitch.setImageResource(R.drawable.operation_fast_switch_circle_icon);
            } else {
                ivTitleFastSwitch.setImageResource(R.drawable.operation_fast_switch_square_icon);
            }

            if (tvTitleText != null) {
                tvTitleText.setVisibility(View.GONE);
            }

            // The hint resumes when the icon comes back while its flag is still set.
            if (isRunningTitleFastSwtichIconAnim) {
                startFastSwitchGuideAnim();
            }
        }
    }

    /**
     * 设置当前滤镜
     */
    public void setCurrentFilter(FilterLocalDataModel filter) {
        currentFilter = filter;
    }

    public FilterLocalDataModel getCurrentFilter() {
        return currentFilter;
    }

    /**
     * setIsPicMoveEnable 设置图片是否可以移动
     */
    public void setIsPicMoveEnable(boolean enable) {
        // Only the adjust tab passes true. The touch listeners check the same flag, so the line
        // grid appears only while panning is allowed.
        if (circleImageView != null) {
            circleImageView.setGlobalEnabled(enable);
        }

        if (squareImageView != null) {
            squareImageView.setGlobalEnabled(enable);
        }
    }

    /**
     * disenableFontSealOperate 禁止编辑印章与文字
     */
    public void disenableFontSealOperate() {
        // FontOperate.eable is static and shared. Disabling also clears text focus, hides the seal
        // editing wrapper and turns off its view.
        FontOperate.eable = false;
        if (fontOperate != null) {
            fontOperate.clearFontFocus();
            if (fontOperate.getSealOperate() != null) {
                fontOperate.getSealOperate().hideSealOperateWrapper();
                fontOperate.getSealOperate().setSealViewEnable(false);
            }
        }
    }

    /**
     * enableFontSealOperate 允许操作印章与文字
     */
    public void enableFontSealOperate() {
        // Re-enabling turns the seal view back on. It does not restore text focus or show the seal
        // wrapper again.
        FontOperate.eable = true;
        if (fontOperate != null) {
            if (fontOperate.getSealOperate() != null) {
                fontOperate.getSealOperate().setSealViewEnable(true);
            }
        }
    }

    /**
     * SubsamplingScaleImageView ****************************************************************************************************************************************************************************
     */
    /**
     * 创建圆形容器
     */
    public void createCircleContainer() {
        // The minimum scale type is center crop, so the image can never be zoomed out to leave
        // empty space. The starting state comes from the Intent, letting the previous screen's
        // framing carry over.
        circleImageView = new SubsamplingScaleImageView(this);
        circleImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        circleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        circleImageView.setImage(ImageSource.cachedBitmap(operateBitmap), (ImageViewState) getIntent().getSerializableExtra(ARGUMENT_IMAGE_STATE));
        circleCoverImageContainer.addView(circleImageView);

        circleImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grid logic runs only while the view is globally enabled. An up or cancel event
                // falls through into the same branch and schedules the grid to hide.
                if (circleImageView.getGlobalEnabled()) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            imageViewTouchDownX = event.getX();
                            imageViewTouchDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:

                        case MotionEvent.ACTION_CANCEL:
                            hideLineGrid();// 隐藏九宫格
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 显示九宫格
                            float x = event.getX();
                            float y = event.getY();
                            // The four clauses together mean that |dx| or |dy| is greater than
                            // showLineGridPXRange. A move of exactly 5 px does not show the grid.
                            if (x > imageViewTouchDownX && (x - imageViewTouchDownX) > showLineGridPXRange
                                    || x < imageViewTouchDownX && (imageViewTouchDownX - x) > showLineGridPXRange
                                    || y > imageViewTouchDownY && (y - imageViewTouchDownY) > showLineGridPXRange
                                    || y < imageViewTouchDownY && (imageViewTouchDownY - y) > showLineGridPXRange
                                    ) {
                                showLineGrid();
                            }
                            break;
                    }
                }

                // Returning false lets the scale view handle the same event, so panning and
                // zooming work while the grid is shown.
                return false;
            }
        });
    }

    /**
     * 创建正方形容器
     */
    public void createSquareContainer() {
        // 创建图片层
        squareImageView = new SubsamplingScaleImageView(this);
        squareImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        squareImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        squareImageView.setImage(ImageSource.cachedBitmap(operateBitmap));
        squareCoverImageContainer.addView(squareImageView);

        squareImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Same gesture handling as the circle view. The down point fields are shared,
                // which is enough because only one frame's view is visible.
                if (squareImageView.getGlobalEnabled()) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            imageViewTouchDownX = event.getX();
                            imageViewTouchDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:

                        case MotionEvent.ACTION_CANCEL:
                            hideLineGrid();// 隐藏九宫格
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 显示九宫格
                            float x = event.getX();
                            float y = event.getY();
                            if (x > imageViewTouchDownX && (x - imageViewTouchDownX) > showLineGridPXRange
                                    || x < imageViewTouchDownX && (imageViewTouchDownX - x) > showLineGridPXRange
                                    || y > imageViewTouchDownY && (y - imageViewTouchDownY) > showLineGridPXRange
                                    || y < imageViewTouchDownY && (imageViewTouchDownY - y) > showLineGridPXRange
                                    ) {
                                showLineGrid();
                            }
                            break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * showGpuImageView 展示使用滤镜层的图片
     *
     * @param myFilter 使用的滤镜
     */
    public void showGpuImageView(MyFilter myFilter) {
        showGpuImageView(originBitmap, myFilter);
    }

    public void showGpuImageView(Bitmap bitmap, MyFilter myFilter) {

        // Sizes and places the filter layer over the image's on-screen rectangle in the active
        // scale view. With CENTER_CROP, the filtered copy then covers the same area as the
        // pannable image.
        int[] leftTopWidthHeight = (currentCoverType == Constants.COVER_TYPE_CIRCLE) ? circleImageView.getCurrentImageWidthHeightTopAndLeft() : squareImageView.getCurrentImageWidthHeightTopAndLeft();

        // Index 0 is the left margin, 1 the top margin, 2 the width and 3 the height of the image as
        // currently displayed in the active view.
        int topMargin = leftTopWidthHeight[1];
        int leftMargin = leftTopWidthHeight[0];
        int width = leftTopWidthHeight[2] - 1;
        int height = leftTopWidthHeight[3];

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);

        // The field now points to the new view. An earlier filter layer leaves its container only
        // through hideGpuImageView.
        gpuImageView = new GPUImageView(this);
        gpuImageView.setLayoutParams(layoutParams);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        gpuImageView.setImage(bitmap);
        // The view starts invisible and is shown after 100 ms. The delayed task reads the field
        // when it runs, so it acts on whatever gpuImageView holds at that moment.
        gpuImageView.setVisibility(View.INVISIBLE);

        if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
            circleCoverImageContainer.addView(gpuImageView);
        } else {
            squareCoverImageContainer.addView(gpuImageView);
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (gpuImageView != null) {
                    gpuImageView.setVisibility(View.VISIBLE);
                }
            }
        }, 100);

        // The filter is only stored here. onCancelTouch applies it to the view after a
        // hold-to-view-original touch.
        this.myFilter = myFilter;
    }

    /**
     * 隐藏 GpuImageView
     */
    public void hideGpuImageView() {

        // The view is hidden at once, but it is removed from its container 150 ms later. Until then
        // getGpuImageView still returns it; after that it returns null, unless a new view was
        // shown meanwhile, which stays.
        final GPUImageView hiddenGpuImageView = gpuImageView;
        // gpuImageView must not be null when this is called; nothing checks for null here.
        gpuImageView.setVisibility(View.INVISIBLE);

        try {
            // 延迟移除滤镜层
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The container is chosen by currentCoverType when the delayed task runs, not
                    // when hiding starts.
                    if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
                        circleCoverImageContainer.removeView(hiddenGpuImageView);
                    } else {
                        squareCoverImageContainer.removeView(hiddenGpuImageView);
                    }
                    if (gpuImageView == hiddenGpuImageView) {
                        gpuImageView = null;
                    }
                }
            }, 150);
        } catch (Exception e) {
            // If posting throws, the view is removed at once and the field is cleared without
            // waiting.
            e.printStackTrace();

            if (currentCoverType == Constants.COVER_TYPE_CIRCLE) {
                circleCoverImageContainer.removeView(gpuImageView);
            } else {
                squareCoverImageContainer.removeView(gpuImageView);
            }
            gpuImageView = null;
        }
    }

    /**
     * 获取 gpuImageView
     */
    public GPUImageView getGpuImageView() {
        // May return null after a hide has completed, or a view that is still invisible during the
        // 100 ms show delay.
        return gpuImageView;
    }

    /**
     * 设置某种处理后的 Bitmap
     */
    public void setOperateBitmap(Bitmap setBitmap, boolean whetherSetAsOrig) {

        operateBitmap = setBitmap;
        if (whetherSetAsOrig) {
            originBitmap = operateBitmap;
            // This method has no null checks, so both scale views must have been created before it
            // is called. The new bitmap has another size, so the old state is not carried over.
            circleImageView.setImage(ImageSource.cachedBitmap(operateBitmap));
            squareImageView.setImage(ImageSource.cachedBitmap(operateBitmap));
        } else {
            // Passing each view's current state keeps pan and zoom when only pixel content
            // changed, as with a filter result.
            circleImageView.setImage(ImageSource.cachedBitmap(operateBitmap), circleImageView.getState());
            squareImageView.setImage(ImageSource.cachedBitmap(operateBitmap), squareImageView.getState());
        }
    }

    public double getCurrentCircleCoverPadding() {
        return currentCircleCoverPadding;
    }

    /**
     * setCurrentCircleCoverPadding 设置当前圆形厚度
     *
     * @param currentCircleCoverPadding
     */
    public void setCurrentCircleCoverPadding(double currentCircleCoverPadding) {
        // The new value is drawn at once. drawCircleCoverPadding always updates the image
        // container margins, even before the oval frame exists.
        this.currentCircleCoverPadding = currentCircleCoverPadding;

        drawCircleCoverPadding(getCurrentCircleCoverPadding());
    }

    public double[] getCurrentSquareCoverPadding() {
        return currentSquareCoverPadding;
    }

    /**
     * setCurrentSquareCoverPadding 设置当前正方形厚度
     *
     * @param currentSquareCoverPadding 正方形
     */
    public void setCurrentSquareCoverPadding(double[] currentSquareCoverPadding) {
        // Stores the caller's array, not a copy, then redraws the square frame and its container
        // margins.
        this.currentSquareCoverPadding = currentSquareCoverPadding;

        drawSquareCoverPadding(getCurrentSquareCoverPadding());
    }

    public int getCurrentCoverType() {
        return currentCoverType;
    }

    /**
     * setCurrentCoverType 设置当前边框类型
     *
     * @param currentCoverType 覆盖类型
     */
    public void setCurrentCoverType(int currentCoverType) {
        // Changes only the field and the title icon. Showing the matching frame layer is left to
        // showCircleCover or showSquareCover.
        this.currentCoverType = currentCoverType;

        // 改变右上角的快速切换图标
        if (this.currentCoverType == Constants.COVER_TYPE_SQUARE) {
            ivTitleFastSwitch.setImageResource(R.drawable.operation_fast_switch_circle_icon);
        } else {
            ivTitleFastSwitch.setImageResource(R.drawable.operation_fast_switch_square_icon);
        }
    }

    /**
     * 显示圆形模板
     */
    public void showCircleCover() {
        // The hollow view is created on the first call. Later calls only toggle visibility, so
        // later color and padding changes must go through the draw methods.
        if (ovalHollowView == null) {
            // 更新动态边框
            ovalHollowView = new OvalHollowView(this);
            ovalHollowView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ovalHollowView.setEdgeDrawable(gerateColorDrawable(getCurrentCircleCoverColor(), (int) getCurrentCircleCoverAlpha()));
            // 根据 CircleCoverPadding 更改 padding 实现圆形边距大小效果
            drawCircleCoverPadding(getCurrentCircleCoverPadding());
            circleCoverLayout.addView(ovalHollowView);
        }

        // INVISIBLE rather than GONE keeps the hidden frame's views laid out, so their sizes stay
        // valid when switching back.
        circleCoverRootContainer.setVisibility(View.VISIBLE);
        squareCoverRootContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示正方形模板
     */
    public void showSquareCover() {

        if (roundCornerHollowView == null) {
            roundCornerHollowView = new RoundCornerHollowView(this);
            roundCornerHollowView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // A corner radius of 0 gives the square hole sharp corners.
            roundCornerHollowView.setCornerRadius(0);
            roundCornerHollowView.setEdgeDrawable(gerateColorDrawable(getCurrentSquareCoverColor(), (int) getCurrentSquareCoverAlpha()));
            drawSquareCoverPadding(getCurrentSquareCoverPadding());
            squareCoverLayout.addView(roundCornerHollowView);
        }

        circleCoverRootContainer.setVisibility(View.INVISIBLE);
        squareCoverRootContainer.setVisibility(View.VISIBLE);
    }

    /**
     * @param padding 根据设置的值改变圆形厚度
     */
    public void drawCircleCoverPadding(double padding) {

        if (ovalHollowView != null) {
            // Equal padding on all sides shrinks the oval hole as padding grows. The int cast
            // truncates, so 40.7 becomes 40 px on each side.
            ovalHollowView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
            ovalHollowView.postInvalidate();
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleCoverImageContainer.getLayoutParams();
        // Uses the same inset for the image container so the pannable image fills exactly the
        // hole.
        layoutParams.setMargins((int) padding, (int) padding, (int) padding, (int) padding);
    }

    /**
     * 根据设置的值改变缩放模板的颜色和透明度
     */
    public void drawCircleCoverColor(int circleCoverColor, int ciecleCoverAlpha) {

        if (ovalHollowView != null) {
            // Does nothing before the oval view exists. The stored color and alpha are applied
            // when showCircleCover first creates it.
            ovalHollowView.setEdgeDrawable(gerateColorDrawable(circleCoverColor, ciecleCoverAlpha));
            ovalHollowView.postInvalidate();
        }
    }

    /**
     * 根据设置的值改变缩放模板的颜色和透明度
     */
    public void drawSquareCoverColor(int squareCoverColor, int squareCoverAlpha) {

        if (roundCornerHollowView != null) {
            // Does nothing before the square frame exists. showSquareCover reads the stored color
            // and alpha when it creates the frame.
            roundCornerHollowView.setEdgeDrawable(gerateColorDrawable(squareCoverColor, squareCoverAlpha));
            roundCornerHollowView.postInvalidate();
        }
    }

    /**
     * 根据设置的值改变正方形厚度
     */
    public void drawSquareCoverPadding(double[] padding) {

        if (roundCornerHollowView != null) {
            // Maps the array order top, right, bottom, left to Android's left, top, right, bottom.
            // For example, [10,20,30,40] becomes left 40, top 10, right 20 and bottom 30.
            roundCornerHollowView.setPadding((int) padding[3], (int) padding[0], (int) padding[1], (int) padding[2]);
            roundCornerHollowView.postInvalidate();
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) squareCoverImageContainer.getLayoutParams();
        // The image container gets the same truncated insets as the frame, so both edges line up.
        layoutParams.setMargins((int) padding[3], (int) padding[0], (int) padding[1], (int) padding[2]);
    }

    /**
     * @return 获取当前圆形颜色
     */
    public int getCurrentCircleCoverColor() {
        return currentCircleCoverColor;
    }

    /**
     * setCurrentCircleCoverColor 设置当前圆形颜色
     *
     * @param currentCircleCoverColor 当前圆形的颜色
     */
    public void setCurrentCircleCoverColor(int currentCircleCoverColor, double currentCircleCoverAlpha) {
        // Both values are stored before drawing. The alpha is truncated to int for the drawable,
        // while saveEvent uses the stored double.
        this.currentCircleCoverColor = currentCircleCoverColor;
        this.currentCircleCoverAlpha = currentCircleCoverAlpha;

        drawCircleCoverColor(getCurrentCircleCoverColor(), (int) getCurrentCircleCoverAlpha());
    }

    /**
     * gerateColorDrawable() 创建颜色Drawable
     *
     * @param coverColor 模板的颜色
     * @param alpha      边框的透明度
     */
    private ColorDrawable gerateColorDrawable(int coverColor, int alpha) {

        // Any color value other than COVER_COLOR_WHITE gives black. Color.argb expects alpha in
        // 0–255, where 0 is fully transparent.
        if (coverColor == Constants.COVER_COLOR_WHITE) {// 白色
            return new ColorDrawable(Color.argb(alpha, 255, 255, 255));
        } else {
            return new ColorDrawable(Color.argb(alpha, 0, 0, 0));
        }
    }

    public double getCurrentCircleCoverAlpha() {
        return currentCircleCoverAlpha;
    }

    /**
     * Looked up with findViewById on every call; nothing is cached.
     */
    public FrameLayout getSquareCompositionLayout() {
        return (FrameLayout) findViewById(R.id.squareCompositionLayout);
    }

    public double getCurrentSquareCoverAlpha() {
        return currentSquareCoverAlpha;
    }

    public int getCurrentSquareCoverColor() {
        return currentSquareCoverColor;
    }

    /**
     * setCurrentSquareCoverColor 设置当前正方形颜色
     *
     * @param colorType 正方形颜色
     * @param alpha     透明度
     */
    public void setCurrentSquareCoverColor(int colorType, double alpha) {
        currentSquareCoverColor = colorType;
        currentSquareCoverAlpha = alpha;

        // Like the circle setter, this stores first and then redraws. The redraw is skipped until
        // the square frame exists.
        drawSquareCoverColor(getCurrentSquareCoverColor(), (int) getCurrentSquareCoverAlpha());
    }

    public FrameLayout getCircleCompositionLayout() {
        return (FrameLayout) findViewById(R.id.circleCompositionLayout);
    }

    /**
     * onHomePressed 统计
     */
    @Override
    public void onHomePressed() {
        // Logs the active tab when the app is sent to the background. The label stays empty if
        // currentTabIndex matches none of the three tabs.
        super.onHomePressed();

        String tempTabName = "";
        if (currentTabIndex == BaseOperate.FILTER) {
            tempTabName = "滤镜";
        } else if (currentTabIndex == BaseOperate.ADJUST) {
            tempTabName = "编辑";
        } else if (currentTabIndex == BaseOperate.FONT) {
            tempTabName = "文字";
        }

        EventHelper.onEvent(this, "exit", tempTabName);
    }

    public void setFlDisplayOrigImageReciverVisibility(int visibility) {
        // Lets other code show or hide the hold-to-view-original region outside of tab changes.
        flDisplayOrigImageReciver.setVisibility(visibility);
    }

    public SubsamplingScaleImageView getSquareImageView() {
        return squareImageView;
    }

    public SubsamplingScaleImageView getCircleImageView() {
        return circleImageView;
    }

    /**
     * **************************************************************************************************************************************************************************** feature 导航
     */
    public void showGuideComposition(View.OnClickListener onClickViewListener) {
        // Each guide method shows the shared overlay, installs the caller's click listener and
        // leaves only its own image visible. None of them hides the fast switch guide image; that
        // image's own click handler hides it.
        findViewById(R.id.rl_operation_guide_container).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_operation_guide_container).setOnClickListener(onClickViewListener);

        findViewById(R.id.iv_operation_guide_compoisition).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_operation_guide_filter).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_square).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_circle).setVisibility(View.GONE);
    }

    public void showGuideFilter(View.OnClickListener onClickViewListener) {
        findViewById(R.id.rl_operation_guide_container).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_operation_guide_container).setOnClickListener(onClickViewListener);

        findViewById(R.id.iv_operation_guide_compoisition).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_filter).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_operation_guide_square).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_circle).setVisibility(View.GONE);
    }

    public void showGuideCompositionSquare(View.OnClickListener onClickViewListener) {
        findViewById(R.id.rl_operation_guide_container).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_operation_guide_container).setOnClickListener(onClickViewListener);

        findViewById(R.id.iv_operation_guide_compoisition).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_filter).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_circle).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_square).setVisibility(View.VISIBLE);
    }

    public void showGuideCompositionCircle(View.OnClickListener onClickViewListener) {
        findViewById(R.id.rl_operation_guide_container).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_operation_guide_container).setOnClickListener(onClickViewListener);

        findViewById(R.id.iv_operation_guide_compoisition).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_filter).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_square).setVisibility(View.GONE);

        ImageView operationGuideCircle = (ImageView) findViewById(R.id.iv_operation_guide_circle);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operationGuideCircle.getLayoutParams();
        // The circle guide image covers the square upper container: it is screenWidth on each
        // side, placed below the title bar, and padded by the default circle padding so it lines
        // up with an untouched circle frame.
        layoutParams.height = screenWidth;
        layoutParams.width = screenWidth;

        // 顶部留出标题栏高度，padding 为默认圆形边框厚度
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.title_bar_height);
        operationGuideCircle.setPadding((int) defaultCircleCoverPadding, (int) defaultCircleCoverPadding, (int) defaultCircleCoverPadding, (int) defaultCircleCoverPadding);
        operationGuideCircle.setVisibility(View.VISIBLE);
    }

    /**
     * showGuideFastSwitch 显示快速切换引导图片
     */
    public void showGuideFastSwitch(View.OnClickListener onClickViewListener) {
        findViewById(R.id.rl_operation_guide_container).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_operation_guide_container).setOnClickListener(onClickViewListener);

        findViewById(R.id.iv_operation_guide_compoisition).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_filter).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_circle).setVisibility(View.GONE);
        findViewById(R.id.iv_operation_guide_square).setVisibility(View.GONE);
        // The caller's listener must hide this image and the overlay itself, as the listener in
        // initData does.
        findViewById(R.id.iv_operation_guide_fast_switch).setVisibility(View.VISIBLE);
    }

    /**
     * hideGuideContainer 隐藏导航图片
     */
    public void hideGuideContainer() {
        // Hides only the overlay container; the visibility of each guide image inside it is left
        // unchanged.
        findViewById(R.id.rl_operation_guide_container).setVisibility(View.GONE);
    }

    /**
     * **************************************************************************************************************************************************************************** feature 导航
     */
    /**
     * **************************************************************************************************************************************************************************** feature line grid 九宫格
     */
    /**
     * showLineGrid 显示九宫格
     */
    public void showLineGrid() {
        if (lineGridView != null) {
            // May be called on every move event; setting VISIBLE again has no extra effect.
            lineGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hideLineGrid 隐藏九宫格
     */
    public void hideLineGrid() {
        // Hiding is scheduled only when the grid is visible and takes effect 150 ms later. Unlike
        // showLineGrid, this does not check lineGridView for null.
        if (lineGridView.getVisibility() == View.VISIBLE) {
            // 延迟隐藏
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    lineGridView.setVisibility(View.GONE);
                }
            }, 150);
        }
    }

    /**
     * **************************************************************************************************************************************************************************** feature line grid 九宫格
     */
    @Override
    protected void onDestroy() {
        // Passes null to FilterDownloadUtil's listener setter before destruction, so no listener
        // set through it still points at this screen.
        FilterDownloadUtil.setOnDownloadListener(null);
        super.onDestroy();
    }

    /**
     * 停止快速切换图标的呼吸动画
     */
    private void stopFastSwitchGuideAnim() {
        if (ivTitleFastSwitch != null) {
            ivTitleFastSwitch.clearAnimation();
        }
    }

    /**
     * 图标发生呼吸效果
     */
    private void startFastSwitchGuideAnim() {
        if (ivTitleFastSwitch != null) {
            // Clearing first prevents two loops from running at once when the icon is shown again.
            stopFastSwitchGuideAnim();

            // Shrinks from 1.0 to 0.85 around the icon's center and then grows back, each half
            // taking 950 ms. fillAfter keeps the end scale, so the next half starts without a
            // jump.
            final ScaleAnimation shrinkDownAnimation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            final ScaleAnimation enlargeAnimation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrinkDownAnimation.setFillAfter(true);
            shrinkDownAnimation.setDuration(950);
            enlargeAnimation.setFillAfter(true);
            enlargeAnimation.setDuration(950);
            shrinkDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (ivTitleFastSwitch != null) {
                        // Each half starts the other only while the icon is visible and the flag
                        // is set. Hiding the icon or clearing the flag ends the loop after the
                        // current half.
                        if (ivTitleFastSwitch.getVisibility() == View.VISIBLE && isRunningTitleFastSwtichIconAnim) {
                            ivTitleFastSwitch.startAnimation(enlargeAnimation);
                        }
                    }
                }
            });
            enlargeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (ivTitleFastSwitch != null) {
                        if (ivTitleFastSwitch.getVisibility() == View.VISIBLE && isRunningTitleFastSwtichIconAnim) {
                            ivTitleFastSwitch.startAnimation(shrinkDownAnimation);
                        }
                    }
                }
            });

            // The first shrink starts 200 ms after the call.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ivTitleFastSwitch.startAnimation(shrinkDownAnimation);
                }
            }, 200);
        }
    }

    /**
     * 获取当前页面的布局 id
     *
     * @return 布局id
     */
    @Override
    public int getLayoutId() {
        // Layout that holds every view bound above and every view looked up with findViewById in
        // this class.
        return R.layout.activity_operation;
    }
}
