/*
 * Runs the circle and square composition editors of the operation screen. Each entry point
 * snapshots the current cover type and image states, fills the adjust panel with a control view,
 * and lays a draggable frame over the image. Drags, colour toggles, the transparency slider and
 * the square's ratio presets change only the selected* fields, and redraw the cover through the
 * activity as a live preview. OK copies those fields into the activity. Close restores the saved
 * image state and redraws from the activity's stored values, so nothing is committed before OK. A
 * guide is shown on the first opening of each editor.
 */
package com.zenrelin.ocamera.view.operate;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.CoverPaddingUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.OperationActivity;
import com.zenrelin.ocamera.widget.DragScaleView;
import com.zenrelin.ocamera.widget.subscaleview.SubsamplingScaleImageView;

/**
 * Holds one editing session at a time: every opening reloads the selected* fields from the
 * activity, so values from a cancelled session do not carry into the next one.
 */
public class CompositionOperate {

    /**
     * Owner panel: supplies the activity, the screen width, the layout inflater, the title text
     * and the operateLayout container that receives the controls.
     */
    private AdjustOperate adjustOperate;
    private OperationActivity operationActivity;
    /**
     * Image views whose state is saved when an editor opens and restored when it is closed without
     * confirming.
     */
    private SubsamplingScaleImageView circleImageView, squareImageView;
    /**
     * Snapshots taken in init() before any edit; only the close buttons read them back.
     */
    private ImageViewState circleOldState, squareOldState;
    /**
     * oldCoverType is the cover that was active before the editor opened; both pixel paddings are
     * fixed at construction and feed the circle's percentage title.
     */
    private int oldCoverType, screenWidth, circleCoverDefaultPadding, circleCoverMaxPadding;
    /**
     * Working colours, written to the activity only by the OK buttons.
     */
    private int selectedCircleCoverColor, selectedSquareCoverColor;
    /**
     * Alphas follow the slider mapping (100 - progress) * 2.55, so progress 0 gives 255 and
     * progress 100 gives 0. The circle padding is one pixel margin used on all four sides.
     */
    private double selectedSquareCoverAlpha, selectedCircleCoverAlpha, selectedCircleProgressPadding;
    // order: top, right, bottom, left
    private double[] selectedSquareProgressPadding;

    /**
     * Worked example: with screenWidth 1080 and a default padding that converts to 60 px,
     * circleCoverMaxPadding = 540 - 60 - 150 = 330. That is the span of extra padding over which
     * the circle's title percentage falls from 100 to 0.
     */
    public CompositionOperate(AdjustOperate adjustOperate) {
        this.adjustOperate = adjustOperate;
        this.operationActivity = adjustOperate.activity;
        circleImageView = operationActivity.getCircleImageView();
        squareImageView = operationActivity.getSquareImageView();
        screenWidth = adjustOperate.screenWidth;
        // The dp constant is converted to pixels once, because drag offsets and layout margins are
        // in pixels.
        circleCoverDefaultPadding = CommonUtil.dip2px(operationActivity, Constants.COVER_CIRCLE_DEFAULT_PADDING_DP);
        circleCoverMaxPadding = screenWidth / 2 - circleCoverDefaultPadding - 150;
    }

    /**
     * init() must run before showCircleCover(), so that oldCoverType holds the cover active before
     * this editor; the close button uses it to switch back.
     */
    public void onCircleClick() {
        init();
        createCircleOperateView();
        operationActivity.showCircleCover();
        adjustOperate.setTitleText("圆");
        checkCircleGuide();
    }

    /**
     * Same sequence as the circle editor, but with the square view, square cover and square guide.
     */
    public void onSquareClick(){
        init();
        createSquareOperateView();
        operationActivity.showSquareCover();
        adjustOperate.setTitleText("方");
        checkSquareGuide();
    }

    /**
     * Prepares either editor: it records the prior cover type and both image states before
     * anything is changed, and clears the panel so that only one editor's controls are present.
     */
    private void init(){
        operationActivity.disenableFontSealOperate();
        adjustOperate.hideTitleButtons();
        oldCoverType = operationActivity.getCurrentCoverType();
        // Removes controls left by a previous editor; without this, reopening would stack views in
        // the panel.
        adjustOperate.operateLayout.removeAllViews();
        circleOldState = circleImageView.getState();
        squareOldState = squareImageView.getState();
    }

    /**
     * Builds the circle editor. It reads the committed padding, colour and alpha from the activity
     * into the selected* fields, places a circle-mode DragScaleView inset by that padding, and
     * wires the close, OK, colour and slider controls to the shared fields.
     */
    private void createCircleOperateView() {
        View view = adjustOperate.getLayoutInflater().inflate(R.layout.operate_composition_circle_layout, adjustOperate.operateLayout, false);
        final FrameLayout circleCompositionLayout = operationActivity.getCircleCompositionLayout();
        // Drops the DragScaleView from any earlier opening, so one frame receives the drags.
        circleCompositionLayout.removeAllViews();
        selectedCircleProgressPadding = operationActivity.getCurrentCircleCoverPadding();
        // All four margins equal the stored padding, so the draggable frame starts exactly over
        // the drawn circle cover.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) selectedCircleProgressPadding;
        layoutParams.rightMargin = (int) selectedCircleProgressPadding;
        layoutParams.bottomMargin = (int) selectedCircleProgressPadding;
        layoutParams.leftMargin = (int) selectedCircleProgressPadding;
        DragScaleView dragScaleView = new DragScaleView(operationActivity);
        dragScaleView.setLayoutParams(layoutParams);
        dragScaleView.setZoomType(DragScaleView.ZOOM_TYPE_CIRCLE);
        dragScaleView.setOnDragListener(new DragScaleView.onDragListener() {

            @Override
            public void onDrag(int top, int right, int bottom, int left) {
                // Only the top offset is used, because the circle's padding is the same on all
                // sides.
                selectedCircleProgressPadding = top;
                operationActivity.drawCircleCoverPadding(selectedCircleProgressPadding);
                //top越大，间距就越大，就应该提示数字越小，显示的百分比也越小，绘制的圆越小
                int c = ((int) ((1.0 - (selectedCircleProgressPadding - circleCoverDefaultPadding) / circleCoverMaxPadding) * 100.0));
                // Only the lower bound is clamped; a top smaller than the default padding gives a
                // value above 100, which is shown as is.
                if (c < 0) {
                    c = 0;
                }
                adjustOperate.setTitleText(c + "%");
            }

            @Override
            public void onTouchDown() {
                // The grid is visible only while a finger is down on the frame.
                operationActivity.showLineGrid();
            }

            @Override
            public void onTouchUp() {
                operationActivity.hideLineGrid();
                // Puts back the fixed title, which onDrag replaced with a percentage during the
                // drag.
                adjustOperate.setTitleText("圆");
            }
        });
        circleCompositionLayout.addView(dragScaleView);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel: restores the image state saved in init() and redraws the cover from the
                // activity's committed padding, colour and alpha, discarding the previewed
                // selections.
                circleImageView.restoreState(circleOldState);
                circleCompositionLayout.setVisibility(View.GONE);
                adjustOperate.resetPanelView();
                operationActivity.drawCircleCoverPadding(operationActivity.getCurrentCircleCoverPadding());
                operationActivity.drawCircleCoverColor(operationActivity.getCurrentCircleCoverColor(), (int) operationActivity.getCurrentCircleCoverAlpha());
                // If another cover was active before, it is shown again, because opening this
                // editor switched to the circle cover.
                if (oldCoverType != Constants.COVER_TYPE_CIRCLE) {
                    operationActivity.showSquareCover();
                }
                // Analytics event only; it has no effect on the cover.
                EventHelper.onEvent(operationActivity, "circle_btn", "编辑取消");
            }
        });
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm: commits the previewed padding, colour and alpha, and makes the circle
                // the current cover type.
                circleCompositionLayout.setVisibility(View.GONE);
                adjustOperate.resetPanelView();
                operationActivity.setCurrentCircleCoverPadding(selectedCircleProgressPadding);
                operationActivity.setCurrentCircleCoverColor(selectedCircleCoverColor, selectedCircleCoverAlpha);
                operationActivity.setCurrentCoverType(Constants.COVER_TYPE_CIRCLE);
                EventHelper.onEvent(operationActivity, "circle_btn", "编辑确定");
            }
        });
        // The icon's background mirrors the current colour; for a colour that is neither black nor
        // white, it keeps the inflated layout's background.
        final ImageButton ibColorIcon = (ImageButton) view.findViewById(R.id.ib_operate_composition_color_layout_color_icon);
        selectedCircleCoverColor = operationActivity.getCurrentCircleCoverColor();
        if (selectedCircleCoverColor == Constants.COVER_COLOR_BLACK) {
            ibColorIcon.setBackgroundResource(R.drawable.btn_black_selector);
        } else if (operationActivity.getCurrentCircleCoverColor() == Constants.COVER_COLOR_WHITE) {
            ibColorIcon.setBackgroundResource(R.drawable.btn_white_selector);
        }
        ibColorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles white to black and black to white, redrawing at the current alpha. For
                // any other colour neither branch runs, and the click does nothing.
                if (selectedCircleCoverColor == Constants.COVER_COLOR_WHITE) {
                    operationActivity.drawCircleCoverColor(Constants.COVER_COLOR_BLACK, (int) selectedCircleCoverAlpha);
                    ibColorIcon.setBackgroundResource(R.drawable.btn_black_selector);
                    selectedCircleCoverColor = Constants.COVER_COLOR_BLACK;
                    EventHelper.onEvent(operationActivity, "circle_btn", "黑");
                } else if (selectedCircleCoverColor == Constants.COVER_COLOR_BLACK) {
                    operationActivity.drawCircleCoverColor(Constants.COVER_COLOR_WHITE, (int) selectedCircleCoverAlpha);
                    ibColorIcon.setBackgroundResource(R.drawable.btn_white_selector);
                    selectedCircleCoverColor = Constants.COVER_COLOR_WHITE;
                    EventHelper.onEvent(operationActivity, "circle_btn", "白");
                }
            }

        });
        selectedCircleCoverAlpha = operationActivity.getCurrentCircleCoverAlpha();
        // Inverse of the slider mapping: alpha 255 gives p = 0 and alpha 0 gives p = 100. The cast
        // truncates the quotient before the subtraction.
        int p = 100 - (int) (selectedCircleCoverAlpha / 2.550);
        final TextView tvProgressValue = (TextView) view.findViewById(R.id.level_text);
        tvProgressValue.setText(String.valueOf(p));
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // The progress is set before the listener is attached, so this initial value does not
        // trigger a redraw or overwrite selectedCircleCoverAlpha.
        seekBar.setProgress(p);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 40 gives (100 - 40) * 2.55 = 153, passed as int 153. The text
                // shows the raw progress, not the alpha.
                selectedCircleCoverAlpha = (100 - progress) * 2.550;
                operationActivity.drawCircleCoverColor(selectedCircleCoverColor, (int) selectedCircleCoverAlpha);
                tvProgressValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The control view is added only after every listener is wired, and the frame is shown
        // last.
        adjustOperate.operateLayout.addView(view);
        circleCompositionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the square editor. It follows the circle editor's flow, but uses a four-sided padding
     * and adds ratio presets and a fill button. The presets move the drag frame and redraw the
     * cover with a new padding array.
     */
    private void createSquareOperateView() {
        View view = adjustOperate.getLayoutInflater().inflate(R.layout.operate_composition_square_layout, adjustOperate.operateLayout, false);
        adjustOperate.operateLayout.addView(view);
        final FrameLayout squareCompositionLayout = operationActivity.getSquareCompositionLayout();
        squareCompositionLayout.removeAllViews();
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Array order is top, right, bottom, left; the margins below are copied index by index in
        // that order.
        selectedSquareProgressPadding = operationActivity.getCurrentSquareCoverPadding();
        layoutParams.topMargin = (int) (selectedSquareProgressPadding[0]);
        layoutParams.rightMargin = (int) (selectedSquareProgressPadding[1]);
        layoutParams.bottomMargin = (int) (selectedSquareProgressPadding[2]);
        layoutParams.leftMargin = (int) (selectedSquareProgressPadding[3]);
        final DragScaleView dragScaleView = new DragScaleView(operationActivity);
        dragScaleView.setLayoutParams(layoutParams);
        dragScaleView.setZoomType(DragScaleView.ZOOM_TYPE_SQUARE);
        dragScaleView.setOnDragListener(new DragScaleView.onDragListener() {

            @Override
            public void onDrag(int top, int right, int bottom, int left) {
                // Each drag replaces the field with a fresh array built from the four offsets
                // reported by the frame.
                selectedSquareProgressPadding = new double[]{top, right, bottom, left};
                operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
            }

            @Override
            public void onTouchDown() {
                operationActivity.showLineGrid();
            }

            @Override
            public void onTouchUp() {
                // Unlike the circle editor, the title is left unchanged, because square drags
                // never write to it.
                operationActivity.hideLineGrid();
            }
        });
        squareCompositionLayout.addView(dragScaleView);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel: resets the panel and restores the saved image state. It redraws the
                // cover from the activity's committed values and switches back to the circle cover
                // if that was active before.
                adjustOperate.resetPanelView();
                squareImageView.restoreState(squareOldState);
                squareCompositionLayout.setVisibility(View.GONE);
                operationActivity.drawSquareCoverPadding(operationActivity.getCurrentSquareCoverPadding());
                operationActivity.drawSquareCoverColor(operationActivity.getCurrentSquareCoverColor(), (int) operationActivity.getCurrentSquareCoverAlpha());
                if (oldCoverType != Constants.COVER_TYPE_SQUARE) {
                    operationActivity.showCircleCover();
                }
                EventHelper.onEvent(operationActivity, "square_btn", "编辑取消");
            }
        });
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm: commits the previewed padding array, colour and alpha, and makes the
                // square the current cover type.
                adjustOperate.resetPanelView();
                squareCompositionLayout.setVisibility(View.GONE);
                operationActivity.setCurrentSquareCoverPadding(selectedSquareProgressPadding);
                operationActivity.setCurrentSquareCoverColor(selectedSquareCoverColor, selectedSquareCoverAlpha);
                operationActivity.setCurrentCoverType(Constants.COVER_TYPE_SQUARE);
                EventHelper.onEvent(operationActivity, "square_btn", "编辑确定");
            }
        });
        final ImageButton ibColorIcon = (ImageButton) view.findViewById(R.id.ib_operate_composition_color_layout_color_icon);
        selectedSquareCoverColor = operationActivity.getCurrentSquareCoverColor();
        if (selectedSquareCoverColor == Constants.COVER_COLOR_BLACK) {
            ibColorIcon.setBackgroundResource(R.drawable.btn_black_selector);
        } else if (operationActivity.getCurrentSquareCoverColor() == Constants.COVER_COLOR_WHITE) {
            ibColorIcon.setBackgroundResource(R.drawable.btn_white_selector);
        }
        ibColorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same white/black toggle as the circle editor; other colours leave the click
                // without effect.
                if (selectedSquareCoverColor == Constants.COVER_COLOR_WHITE) {
                    operationActivity.drawSquareCoverColor(Constants.COVER_COLOR_BLACK, (int) selectedSquareCoverAlpha);
                    ibColorIcon.setBackgroundResource(R.drawable.btn_black_selector);
                    selectedSquareCoverColor = Constants.COVER_COLOR_BLACK;
                    EventHelper.onEvent(operationActivity, "square_btn", "黑");
                } else if (selectedSquareCoverColor == Constants.COVER_COLOR_BLACK) {
                    operationActivity.drawSquareCoverColor(Constants.COVER_COLOR_WHITE, (int) selectedSquareCoverAlpha);
                    ibColorIcon.setBackgroundResource(R.drawable.btn_white_selector);
                    selectedSquareCoverColor = Constants.COVER_COLOR_WHITE;
                    EventHelper.onEvent(operationActivity, "square_btn", "白");
                }
            }

        });
        selectedSquareCoverAlpha = operationActivity.getCurrentSquareCoverAlpha();
        // Same alpha-to-progress conversion as the circle editor: alpha 255 gives 0 and alpha 0
        // gives 100.
        int p = 100 - (int) (selectedSquareCoverAlpha / 2.550);
        final TextView tvProgressValue = (TextView) view.findViewById(R.id.level_text);
        tvProgressValue.setText(String.valueOf(p));
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // Set before the listener is attached, so the initial value causes no redraw.
        seekBar.setProgress(p);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 100 gives alpha 0, and progress 0 gives 255.
                selectedSquareCoverAlpha = (100 - progress) * 2.550;
                operationActivity.drawSquareCoverColor(selectedSquareCoverColor, (int) selectedSquareCoverAlpha);
                tvProgressValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.btnCrop_1_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preset padding is computed from the screen width alone. It becomes the
                // selected padding, moves the frame and redraws the cover.
                selectedSquareProgressPadding = CoverPaddingUtil.getSquare1_1Padding(screenWidth);
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dragScaleView.getLayoutParams();
                // setMargins takes left, top, right, bottom, so the top-right-bottom-left array is
                // read at indices 3, 0, 1, 2.
                frameLayoutParams.setMargins((int) (selectedSquareProgressPadding[3]), (int) (selectedSquareProgressPadding[0]), (int) (selectedSquareProgressPadding[1]), (int) (selectedSquareProgressPadding[2]));
                operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
                EventHelper.onEvent(operationActivity, "square_btn", "1:1");
            }
        });
        final ImageButton ib16_9 = (ImageButton) view.findViewById(R.id.btnCrop_16_9);
        // The tag holds a drawable id that records which orientation the next press applies; it
        // starts at the 16:9 id.
        ib16_9.setTag(R.drawable.btn_crop_16_9_selector);
        ib16_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the tag equals the 16:9 id, the landscape padding is applied and the tag is
                // flipped; the next press applies 9:16 and flips it back. Presses therefore
                // alternate, starting with 16:9.
                if (((Integer) ib16_9.getTag()).intValue() == R.drawable.btn_crop_16_9_selector) {
                    selectedSquareProgressPadding = CoverPaddingUtil.getSquare16_9Padding(screenWidth);
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dragScaleView.getLayoutParams();
                    frameLayoutParams.setMargins((int) (selectedSquareProgressPadding[3]), (int) (selectedSquareProgressPadding[0]), (int) (selectedSquareProgressPadding[1]), (int) (selectedSquareProgressPadding[2]));
                    operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
                    ib16_9.setBackgroundResource(R.drawable.btn_crop_16_9_selector);
                    // The tag flips after each press, so the else branch runs on the next press.
                    ib16_9.setTag(R.drawable.btn_crop_9_16_selector);
                    EventHelper.onEvent(operationActivity, "square_btn", "16:9");
                } else {
                    selectedSquareProgressPadding = CoverPaddingUtil.getSquare9_16Padding(screenWidth);
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dragScaleView.getLayoutParams();
                    frameLayoutParams.setMargins((int) (selectedSquareProgressPadding[3]), (int) (selectedSquareProgressPadding[0]), (int) (selectedSquareProgressPadding[1]), (int) (selectedSquareProgressPadding[2]));
                    operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
                    ib16_9.setBackgroundResource(R.drawable.btn_crop_9_16_selector);
                    ib16_9.setTag(R.drawable.btn_crop_16_9_selector);
                    EventHelper.onEvent(operationActivity, "square_btn", "9:16");
                }
            }
        });
        final ImageButton ib21_9 = (ImageButton) view.findViewById(R.id.btnCrop_21_9);
        // Same alternating scheme as the 16:9 button: the first press applies 21:9, the next 9:21,
        // and so on.
        ib21_9.setTag(R.drawable.btn_crop_21_9_selector);
        ib21_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((Integer) ib21_9.getTag()).intValue() == R.drawable.btn_crop_21_9_selector) {
                    selectedSquareProgressPadding = CoverPaddingUtil.getSquare21_9Padding(screenWidth);
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dragScaleView.getLayoutParams();
                    frameLayoutParams.setMargins((int) (selectedSquareProgressPadding[3]), (int) (selectedSquareProgressPadding[0]), (int) (selectedSquareProgressPadding[1]), (int) (selectedSquareProgressPadding[2]));
                    operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
                    ib21_9.setBackgroundResource(R.drawable.btn_crop_21_9_selector);
                    // Flipping the tag makes the following press take the 9:21 branch.
                    ib21_9.setTag(R.drawable.btn_crop_9_21_selector);
                    EventHelper.onEvent(operationActivity, "square_btn", "21:9");
                } else {
                    selectedSquareProgressPadding = CoverPaddingUtil.getSquare9_21Padding(screenWidth);
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dragScaleView.getLayoutParams();
                    frameLayoutParams.setMargins((int) (selectedSquareProgressPadding[3]), (int) (selectedSquareProgressPadding[0]), (int) (selectedSquareProgressPadding[1]), (int) (selectedSquareProgressPadding[2]));
                    operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
                    ib21_9.setBackgroundResource(R.drawable.btn_crop_9_21_selector);
                    ib21_9.setTag(R.drawable.btn_crop_21_9_selector);
                    EventHelper.onEvent(operationActivity, "square_btn", "9:21");
                }
            }
        });
        // Fill button: zeroes all four paddings in place, so the frame spans the whole container
        // and the cover is redrawn with no inset.
        view.findViewById(R.id.ib_operate_composition_color_layout_default_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedSquareProgressPadding[0] = 0;
                selectedSquareProgressPadding[1] = 0;
                selectedSquareProgressPadding[2] = 0;
                selectedSquareProgressPadding[3] = 0;
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dragScaleView.getLayoutParams();
                // Same index mapping into setMargins; with every entry 0, the frame's margins are
                // all zero.
                frameLayoutParams.setMargins((int) (selectedSquareProgressPadding[3]), (int) (selectedSquareProgressPadding[0]), (int) (selectedSquareProgressPadding[1]), (int) (selectedSquareProgressPadding[2]));
                operationActivity.drawSquareCoverPadding(selectedSquareProgressPadding);
                EventHelper.onEvent(operationActivity, "square_btn", "撑满");
            }
        });
        squareCompositionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the square composition guide until a non-empty value is stored under its key.
     * Dismissing it hides the guide container and stores "1", so the guide appears on the first
     * opening only.
     */
    private void checkSquareGuide() {
        if (TextUtils.isEmpty(StorageManager.getString(operationActivity, "guideCompositionSquare", ""))){
            operationActivity.showGuideCompositionSquare(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationActivity.hideGuideContainer();
                    StorageManager.putString(operationActivity, "guideCompositionSquare", "1");
                }
            });
        }
    }

    /**
     * Circle counterpart of checkSquareGuide(), keyed separately, so each editor's guide is
     * tracked on its own.
     */
    private void checkCircleGuide() {
        if (TextUtils.isEmpty(StorageManager.getString(operationActivity, "guideCompositionCircle", ""))){
            operationActivity.showGuideCompositionCircle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationActivity.hideGuideContainer();
                    StorageManager.putString(operationActivity, "guideCompositionCircle", "1");
                }
            });
        }
    }

    /**
     * Returns the width captured from the owner panel at construction; the square ratio presets
     * use the same value.
     */
    public int getScreenWidth(){
        return screenWidth;
    }
}
