/*
 * Builds and drives the square-crop editing screen. A square frame in rootView holds a
 * TouchImageView showing the edited bitmap. A button panel in operateLayout switches tabs, toggles
 * the frame between white and black, and opens an alpha slider. initParams must run first, then
 * createSquare or createSquareContainer, before any method that reaches touchImageView. A
 * GPUImageView can be laid over the image at the image's own position and size, and removed again.
 * Colour and alpha each keep a committed value that is changed only by the white/black button or
 * by confirming, plus scrollAlpha as the slider's uncommitted preview.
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
import com.zenrelin.ocamera.widget.TouchImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@Deprecated
public class SquareOperate extends BaseOperate {

    /**
     * Square frame with screenWidth on each side. createSquareContainer creates it once and later
     * calls reuse it; it holds only the current TouchImageView.
     */
    private FrameLayout background;
    /**
     * Touch flag for the next TouchImageView. addImageView clears it after every build, so only
     * the first view built after initParams receives the caller's value.
     */
    private boolean enableTouch = true;
    private TouchImageView touchImageView;
    /**
     * Bitmap normally shown. originBitmap is what a long press swaps in, and what the no-argument
     * showGpuImageView filters.
     */
    private Bitmap operateBitmap;
    private Bitmap originBitmap;
    private TextView fontColorText;
    /**
     * Shared handler for the overlay's delayed swap and removal, both of which wait 100 ms.
     */
    private Handler handler = new Handler();

    /**
     * Newest filter overlay, or null once hideGpuImageView's delayed removal has run for it.
     */
    GPUImageView gpuImageView;

    /**
     * Grid overlay added to rootView after the frame, so it draws above it; it is also handed to
     * each TouchImageView.
     */
    LineGridView lineGridView;

    public SquareOperate(OperationActivity activity, FrameLayout rootView, FrameLayout operateLayout) {
        super(activity,rootView, operateLayout, ADJUST);
    }

    /**
     * 初始化参数
     */
    public void initParams(int screenWidth,
                           Bitmap operateBitmap,
                           Bitmap originBitmap,
                           BaseOperate.OnTabListner onTabListner,
                           View saveView,
                           View backView, boolean enableTouch) {
        super.initParams(screenWidth, onTabListner, saveView, backView);
        this.enableTouch = enableTouch;
        this.operateBitmap = operateBitmap;
        this.originBitmap = originBitmap;
    }

    /**
     * With isChangeOrigin, the new bitmap becomes both the shown image and the long-press image,
     * and the view is rebuilt with enableTouch already false. Otherwise only the picture of the
     * existing view changes, so createSquareContainer must have run first.
     */
    public void setOperateBitmap(Bitmap operateBitmap, boolean isChangeOrigin) {
        this.operateBitmap = operateBitmap;
        if (isChangeOrigin) {
            this.originBitmap = this.operateBitmap;
            addImageView();
        } else {
            touchImageView.setImage(operateBitmap);
        }
    }

    public void setOriginBitmap(Bitmap originalBitmap) {
        this.originBitmap = originalBitmap;
    }

    public void createSquare() {
        createSquareContainer();
        createSquareOperateView();
    }

    /**
     * 创建并渲染 SquareOperate 容器
     */
    public void createSquareContainer() {
        // Only the first call builds the frame and grid view. Later calls keep them and just
        // rebuild the image view.
        if (background == null) {
            background = new FrameLayout(getActivity());
            background
                    .setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
            rootView.addView(background);

            lineGridView = new LineGridView(activity);

            rootView.addView(lineGridView);
            lineGridView.setVisibility(View.VISIBLE);
            // The grid lines show briefly when the frame first appears and are hidden after 300
            // ms.
            new Handler().postDelayed(new Runnable() {// 300毫秒后隐藏网格线
                @Override
                public void run() {
                    lineGridView.setVisibility(View.GONE);
                }
            }, 300);

        }

        if (touchImageView != null) {
            background.removeView(touchImageView);
        }
        addImageView();
        // Repaints with the committed colour and currentAlpha, so a rebuilt frame keeps the user's
        // choice.
        resetBackground(originColor, currentAlpha);
    }

    public GPUImageView getGpuImageView() {
        return gpuImageView;
    }

    // 用原图显示 GPUImageView
    public void showGpuImageView() {
        showGpuImageView(originBitmap);
    }

    /**
     * Each call builds a new overlay and points gpuImageView at it; callers reach it through
     * getGpuImageView.
     */
    public void showGpuImageView(Bitmap bitmapToFilter) {
        // 按 TouchImageView 的位置和大小叠加一层 GPUImageView
        int[] imageParams = touchImageView.getParams();

        int positionX = imageParams[0];
        int positionY = imageParams[1];
        int width = imageParams[2] - 1;
        int height = imageParams[3];

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(positionX, positionY, 0, 0);
        gpuImageView = new GPUImageView(rootView.getContext());
        gpuImageView.setLayoutParams(layoutParams);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        gpuImageView.setImage(bitmapToFilter);
        gpuImageView.setVisibility(View.INVISIBLE);

        // Index 1 puts the overlay just above rootView's first child and below the later ones.
        // rootView must already hold a child, or addView rejects the index.
        rootView.addView(gpuImageView, 1);
        // For 100 ms the overlay stays invisible while the touch image still shows; then the two
        // swap visibility.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setVisibility(View.VISIBLE);
                touchImageView.setVisibility(View.INVISIBLE);
            }
        }, 100);
    }

    /**
     * The TouchImageView returns at once, but the overlay is only removed 100 ms later. Until then
     * getGpuImageView() still returns it; an overlay shown meanwhile stays.
     */
    public void hideGpuImageView() {
        final GPUImageView hiddenGpuImageView = gpuImageView;
        touchImageView.setVisibility(View.VISIBLE);
        gpuImageView.setVisibility(View.INVISIBLE);
        // If posting the delayed removal throws, the overlay is removed and the field is cleared
        // at once.
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.removeView(hiddenGpuImageView);
                    if (gpuImageView == hiddenGpuImageView) {
                        gpuImageView = null;
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
            rootView.removeView(gpuImageView);
            gpuImageView = null;
        }
    }

    /**
     * Builds a fresh TouchImageView from the current operateBitmap and enableTouch, replacing
     * whatever the frame held.
     */
    private void addImageView() {
        if (touchImageView != null) {
            background.removeAllViews();
        }
        touchImageView = new TouchImageView(getActivity(), operateBitmap, enableTouch);

        touchImageView.setLayoutParams(
                new LinearLayout.LayoutParams(screenWidth, screenWidth));
        touchImageView.setGridLineView(lineGridView);
        // A long press shows originBitmap and release goes back to operateBitmap. Both read the
        // fields when the event happens, so later bitmap changes are picked up.
        touchImageView.setOnDisplayOrigTouchListener(new TouchImageView.OnDisplayOrigTouchListener() {
            @Override
            public void onTouch() {
                touchImageView.setImage(originBitmap);
            }

            @Override
            public void onCancelTouch() {
                touchImageView.setImage(operateBitmap);
            }
        });
        enableTouch = false;
        background.addView(touchImageView);
    }

    /**
     * Any colour other than WHITE is treated as black. The frame takes the chosen colour at the
     * given alpha over an opaque root of the opposite colour, so lower alpha blends toward that
     * colour: white at alpha 0 shows the root's black, and at 255 it is pure white.
     */
    private void resetBackground(int color, int alpha) {
        if (color == Color.parseColor(WHITE)) {// 显示白背景 显示效果,rootview(全黑)，background(全白)
            rootView.setBackgroundColor(Color.argb(255, 0, 0, 0));
            background.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        } else {// 显示黑背景 rootview(全白)，background(全黑)
            rootView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            background.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    /**
     * Shared by the panel's three buttons. Every click marks the activity as modified, even an
     * alpha click that is later cancelled.
     */
    private View.OnClickListener squareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OperationActivity.isModify = true;
            int id = v.getId();
            if (id == R.id.btnSwitch) {// 切换标签
                if (activity instanceof OperationActivity) {
                    // Hands control to the CIRCLE tab through the activity's tab listener.
                    activity.onTabListner.onSwitch(CIRCLE);
                }
            } else if (id == R.id.btnWhiteBlack) {
                // The analytics event goes out with a fixed label before the toggle; eventLabel
                // then records the colour switched to.
                EventHelper.onEvent(getActivity(), "square_btn", "黑白");
                if (originColor == Color.parseColor(WHITE)) {// 显示黑背景
                    originColor = Color.parseColor(BLACK);
                    eventLabel = "黑";
                } else {
                    eventLabel = "白";
                    originColor = Color.parseColor(WHITE);
                }
                currentColor = originColor;
                // Repaints with the committed currentAlpha, then makes the button and text match
                // the new colour.
                resetBackground(originColor, currentAlpha);
                setWhiteAndBlackButton((ImageButton) v, fontColorText, originColor);
            } else if (id == R.id.btnAlpha) {// 切换调整透明度
                createAlphaView();
            }
        }
    };

    /**
     * The panel is rebuilt from scratch each time, so the white/black button state comes from
     * originColor.
     */
    public void createSquareOperateView() {
        operateLayout.removeAllViews();
        View view = getLayoutInflater().inflate(
                R.layout.operate_square_layout, null);
        view.findViewById(R.id.btnSwitch).setOnClickListener(squareClickListener);
        view.findViewById(R.id.btnAlpha).setOnClickListener(squareClickListener);
        ImageButton btnWhiteBlack = view.findViewById(R.id.btnWhiteBlack);
        fontColorText = view.findViewById(R.id.text_font_color);
        btnWhiteBlack.setOnClickListener(squareClickListener);
        setWhiteAndBlackButton(btnWhiteBlack, fontColorText, originColor);

        createTabsView(view);
        operateLayout.addView(view);
        // eventLabel is reset to the white label on every rebuild, whatever originColor is.
        // onConfirm therefore sets its own label after calling resetPanelView.
        eventLabel = "白";
    }

    /**
     * Committed frame alpha, in the 0 to 255 range that Color.argb takes, starting fully opaque.
     */
    public int currentAlpha = 255;
    /**
     * Initialised after the superclass constructor has run, so it takes originColor as that
     * constructor left it.
     */
    public int currentColor = originColor;

    /**
     * Used when the alpha editor closes: restores the title buttons and rebuilds the normal panel.
     */
    public void resetPanelView() {
        showTitleButtons();
        createSquareOperateView();
    }

    /**
     * 显示 SquareOperate 面板
     */
    public void show() {
        // The panel is rebuilt after the base show so it reflects the current colour state.
        super.show(ADJUST);
        createSquareOperateView();
    }

    public void hide() {
        super.hide();
    }

    /**
     * Slider value being previewed. Only onConfirm copies it into currentAlpha and originAlpha.
     */
    public int scrollAlpha;

    /**
     * Font and seal operations and picture movement stay locked for the whole edit; both listener
     * exits lift the lock.
     */
    public void createAlphaView() {
        activity.disenableFontSealOperate();
        activity.setIsPicMoveEnable(false);

        // The preview starts from originAlpha with currentColor, which the white/black button
        // keeps equal to originColor.
        resetBackground(currentColor, originAlpha);
        setTitleText("透明");

        scrollAlpha = originAlpha;
        createAlphaView(new OnAlphaListner() {
            @Override
            public void onChangeAlpha(int alpha) {
                // Preview only. Nothing is committed, so onClose can restore the earlier look.
                scrollAlpha = alpha;
                resetBackground(currentColor, alpha);
            }

            @Override
            public void onClose() {
                EventHelper.onEvent(getActivity(), "adjust_btn", "透明取消");
                setTitleText("构图");
                resetPanelView();
                // Cancelling repaints with originColor and currentAlpha, dropping scrollAlpha.
                resetBackground(originColor, currentAlpha);
                activity.enableFontSealOperate();
                activity.setIsPicMoveEnable(true);
            }

            @Override
            public void onConfirm() {
                EventHelper.onEvent(getActivity(), "adjust_btn", "透明确定");
                setTitleText("构图");
                // Commits the edit. For example, leaving the slider at 128 sets currentAlpha and
                // originAlpha to 128, so the next edit starts at 128 and the white/black button
                // repaints at 128.
                originColor = currentColor;
                currentAlpha = scrollAlpha;
                originAlpha = currentAlpha;

                resetPanelView();
                resetBackground(originColor, originAlpha);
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

    /**
     * Does nothing until an image view exists. Otherwise it sets both the standard View enabled
     * state and TouchImageView's own flag.
     */
    public void setIsPicMoveEnable(boolean isEnable) {
        if (touchImageView != null) {
            touchImageView.setEnabled(isEnable);

            touchImageView.setIsEnable(isEnable);
        }
    }

}
