/*
 * Circle-composition panel: it lays a square ZoomImageView of the photo under a CircleView overlay
 * in the root view, and fills the bottom layout with buttons to switch to the square shape, toggle
 * the overlay between white and black, and open the shared transparency slider. Call initParams
 * with the bitmap first, then createCircle, which builds the container before the panel because
 * the panel's buttons act on circleView. Overlay colour and alpha live in the inherited
 * originColor and originAlpha plus currentAlpha here; the slider only previews on the overlay and
 * confirm commits the value. A GPUImageView can be laid over the photo at the ZoomImageView's
 * current position and later removed, with short delays run through a Handler.
 */
package com.zenrelin.ocamera.view.operate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.view.OperationActivity;
import com.zenrelin.ocamera.widget.ZoomImageView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 圈子内容操作
 *
 */
@Deprecated
public class CircleOperate extends BaseOperate {

    //操作的图片Bitmap
    private Bitmap originBitmap;
    /**
     * operateBitmap is what imageView shows; originBitmap is what the no-argument showGpuImageView
     * loads. initParams sets both to the same bitmap.
     */
    private Bitmap operateBitmap;

    //图像处理
    private LinearLayout imageLayout;
    private ZoomImageView imageView;
    private GPUImageView gpuImageView;
    private CircleView circleView;

    //字体颜色按钮
    private TextView fontColorText;

    //最后点击的按钮
    private int currentSelectViewId;

    /**
     * Runs the delayed show and removal of the GPU view; created with no looper argument, so it
     * posts to the constructing thread's looper.
     */
    private Handler handler = new Handler();

    public CircleOperate(OperationActivity activity, FrameLayout rootView, FrameLayout operateLayout) {
        // Starts with the adjust tab selected.
        super(activity, rootView, operateLayout, ADJUST);
    }

    public void initParams(int screenWidth, Bitmap bitmap, OnTabListner listner, View saveView, View backView) {
        super.initParams(screenWidth, listner, saveView, backView);
        operateBitmap = bitmap;
        originBitmap = bitmap;
    }

    //设置处理的图片
    public void setOperateBitmap(Bitmap bitmap, boolean isChangeOrigin) {
        // Needs imageView, which createCircleContainer builds. With isChangeOrigin the bitmap also
        // becomes the origin and the zoom is reset; otherwise only the display changes.
        operateBitmap = bitmap;

        if (isChangeOrigin) {
            originBitmap = bitmap;

            imageView.setImageBitmap(operateBitmap);
            imageView.reset();
        } else {
            imageView.setImageBitmap(operateBitmap);
        }
    }

    //设置Origin bitmap
    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public void createCircle() {
        createCircleContainer();
        createCircleOperateView();
    }

    private void resetCircleView() {
        // Applies the committed alpha, so after a cancelled slider session the previewed value is
        // dropped.
        circleView.setAlpha(currentAlpha);
    }

    public void createCircleContainer() {
        imageLayout = new LinearLayout(getActivity());
        // A square of screenWidth, so initParams must have run first; a width of 0 gives an empty
        // container.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        imageLayout.setLayoutParams(imageParams);
        addImageView(true);
        rootView.addView(imageLayout);

        // Added after imageLayout so it is drawn over the photo.
        circleView = new CircleView(getActivity());
        resetCircleView();
        rootView.addView(circleView);
    }

    public GPUImageView getGpuImageView() {
        return gpuImageView;
    }

    public void showGpuImageView() {
        showGpuImageView(originBitmap);
    }


    /**
     * Needs imageView from createCircleContainer. getParams is read as left, top, width and
     * height, so the GPU view covers the photo where it currently sits after zooming or panning.
     */
    public void showGpuImageView(Bitmap bitmap) {
        gpuImageView = new GPUImageView(rootView.getContext());
        int[] imageParams = imageView.getParams();
        int left = imageParams[0];
        int top = imageParams[1];
        int width = imageParams[2];
        int height = imageParams[3];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        gpuImageView.setLayoutParams(params);
        gpuImageView.setImage(bitmap);
        gpuImageView.setVisibility(View.INVISIBLE);
        // Index 1 inserts after rootView's first child; when imageLayout is that child, the view
        // lies above the photo and under the circle overlay, and it stays invisible for the first
        // 200 ms.
        rootView.addView(gpuImageView, 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    public void hideGpuImageView() {
        // Hidden at once and removed after 150 ms. The delayed task removes this view only, so a
        // view shown by showGpuImageView within that window stays.
        final GPUImageView hiddenGpuImageView = gpuImageView;
        gpuImageView.setVisibility(View.INVISIBLE);
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.removeView(hiddenGpuImageView);
                    if (gpuImageView == hiddenGpuImageView) {
                        gpuImageView = null;
                    }
                }
            }, 150);
        } catch (Exception e) {
            e.printStackTrace();
            // If posting fails, the view is removed at once rather than after the delay.
            rootView.removeView(gpuImageView);
            gpuImageView = null;
        }
    }

    private void addImageView(boolean full) {
        // Any previous ZoomImageView is replaced by a fresh one, so its zoom and pan state are not
        // carried over.
        if (imageView != null)
            imageLayout.removeAllViews();
        imageView = new ZoomImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        imageView.setImageBitmap(operateBitmap);
        imageLayout.addView(imageView);
        imageLayout.setVisibility(View.VISIBLE);
    }

    //圈形操作界面
    public void createCircleOperateView() {
        // Discards whatever is in the bottom layout, including an open transparency slider.
        operateLayout.removeAllViews();
        View operatePanelView = getLayoutInflater().inflate(R.layout.operate_circle_layout, null);

        //方形切换按钮
        operatePanelView.findViewById(R.id.btnSwitch).setOnClickListener(circleClickListener);
        //透明按钮
        operatePanelView.findViewById(R.id.btnAlpha).setOnClickListener(circleClickListener);
        //黑白切换
        ImageButton whiteBlackBtn = (ImageButton) operatePanelView.findViewById(R.id.btnWhiteBlack);
        fontColorText = (TextView) operatePanelView.findViewById(R.id.text_font_color);
        whiteBlackBtn.setOnClickListener(circleClickListener);
        // The white/black button reflects the inherited originColor, which keeps the last toggle
        // across rebuilds.
        setWhiteAndBlackButton(whiteBlackBtn, fontColorText, originColor);

        createTabsView(operatePanelView);

        operateLayout.addView(operatePanelView);
        eventLabel = "白";
    }

    @Override
    public void resetPanelView() {
        // Restores the committed alpha before rebuilding; both slider outcomes use this to return
        // to the circle panel.
        resetCircleView();
        createCircleOperateView();
    }

    public void show() {
        // Calls resetSelectTab, which needs tabs from an earlier createCircleOperateView.
        super.show(ADJUST);
        createCircleOperateView();
    }

    public void hide() {
        super.hide();
    }

    //圈形操作界面按钮点击
    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any of the three buttons marks the edit as modified, including the shape switch.
            activity.isModify = true;
            //切换图形按钮
            int id = v.getId();
            if (id == R.id.btnSwitch) {
                if (activity instanceof OperationActivity) {
                    // The shape switch goes through the activity's tab listener, not the one
                    // passed to initParams.
                    activity.onTabListner.onSwitch(SQUARE);
                }
            } else if (id == R.id.btnWhiteBlack) {
                EventHelper.onEvent(getActivity(), "circle_btn", "黑白");
                //改变字体颜色，同时改变背景
                if (originColor == Color.parseColor(WHITE)) {
                    originColor = Color.parseColor(BLACK);
                    eventLabel = "黑";
                    circleView.swichBackground(CircleView.BG_BLACK);
                } else {
                    eventLabel = "白";
                    originColor = Color.parseColor(WHITE);
                    circleView.swichBackground(CircleView.BG_WHITE);
                }
                setWhiteAndBlackButton((ImageButton) v, fontColorText, originColor);
            } else if (id == R.id.btnAlpha) {
                //透明按钮
                createAlphaView();
            }

            currentSelectViewId = id;
        }
    };

    /**
     * Committed overlay alpha, starting opaque; originAlpha, where the slider opens, starts at
     * 127, so the first slider session drops the preview from 255 to 127 until cancel restores
     * 255.
     */
    private int currentAlpha = 255;

    //创建透明度操作Layout
    public void createAlphaView() {
        // Font/seal editing and photo panning are blocked while the slider is open and re-enabled
        // by both onClose and onConfirm.
        activity.disenableFontSealOperate();
        activity.setIsPicMoveEnable(false);
        //修改Title
        setTitleText("透明");

        // Re-syncs the overlay background with originColor before previewing.
        if (originColor == Color.parseColor(WHITE)) {
            circleView.swichBackground(CircleView.BG_WHITE);
        } else {
            circleView.swichBackground(CircleView.BG_BLACK);
        }

        // The preview starts from originAlpha, which equals currentAlpha after any confirm.
        circleView.setAlpha(originAlpha);

        createAlphaView(new OnAlphaListner() {
            //透明度
            @Override
            public void onChangeAlpha(int alpha) {
                circleView.setAlpha(alpha);
            }

            @Override
            public void onClose() {
                // Leaves currentAlpha and originAlpha unchanged; resetPanelView then puts the
                // overlay back to currentAlpha.
                EventHelper.onEvent(getActivity(), "adjust_btn", "透明取消");
                //还原Title
                setTitleText("构图");
                //还原底部界面
                resetPanelView();
                activity.enableFontSealOperate();
                activity.setIsPicMoveEnable(true);
            }

            @Override
            public void onConfirm() {
                // Reads the last previewed alpha back from the view and commits it to both fields,
                // so the next slider session starts there.
                currentAlpha = circleView.getAlphaValue();
                originAlpha = currentAlpha;

                EventHelper.onEvent(getActivity(), "adjust_btn", "透明确定");
                //还原Title
                setTitleText("构图");
                //还原底部界面
                resetPanelView();

                if (originColor == Color.parseColor(WHITE)) {
                    eventLabel = "透明白";
                } else {
                    eventLabel = "透明黑";
                }

                activity.enableFontSealOperate();
                activity.setIsPicMoveEnable(true);
            }
        });
    }

    public void setIsPicMoveEnable(boolean isPicMoveEnable) {
        // Does nothing until createCircleContainer has built imageView.
        if (imageView != null)
            imageView.setEnabled(isPicMoveEnable);
    }
}
