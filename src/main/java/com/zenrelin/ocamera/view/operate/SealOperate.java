/*
 * Manages one draggable seal (stamp) overlay placed in fontOperate.rootView and its control panel
 * in fontOperate.operateLayout. init fills the style and colour lists and restores the text and
 * the two indexes from StorageManager, then either opens the engraving dialog or builds the seal.
 * createSeal inflates the wrapper once and hands off to drawSealStyle, which redraws the seal's
 * content and writes both indexes back to storage. The panel's style and colour buttons cycle
 * those indexes, and its engrave button reopens the dialog. SealOnTouchListener drags the seal by
 * raw-coordinate deltas, treats a short press as a tap, and fixes the final position as layout
 * margins.
 */
package com.zenrelin.ocamera.view.operate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.SealFontColorDataModel;
import com.zenrelin.ocamera.model.SealStyleDataModel;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.StorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SealOperate {
    private FontOperate fontOperate;
    private View sealView;//最顶层布局
    private View sealRootContainer;//印章根容器

    private ImageView ivRemove;//删除按钮
    private RelativeLayout rlSealContentContainer;//内容容器
    /**
     * Together with sealTouchEndTime this times a press: a press lasting 100 ms or less counts as
     * a tap on ACTION_UP.
     */
    private long sealTouchStartTime = 0;//触摸开始时间
    private long sealTouchEndTime = 0;//触摸结束时间
    private List<SealStyleDataModel> sealStyles = new ArrayList<>();//印章样式
    /**
     * Index into sealStyles. It stays null until init runs, and createSealOperateView and
     * drawSealStyle unbox it, so init must run before them.
     */
    private Integer currentSealStyleIndex = null;//印章样式选中
    private List<SealFontColorDataModel> sealFontColors = new ArrayList<>();//印章颜色
    private Integer currentSealFontColorIndex = null;//印章颜色选中
    private String currentSealText = null;//印章文字
    private int sealTouchLastX, sealTouchLastY;//滑动过程中上一次的触摸位置

    /**
     * Screen size is read once in the constructor and used to keep the seal on screen while it is
     * dragged.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Down position in the touched view's own coordinates, used only to decide when the alignment
     * grid appears.
     */
    private float imageViewTouchDownX = 0, imageViewTouchDownY = 0;
    private View operateView;
    /**
     * A move of more than this many pixels from the down point, on either axis, shows the line
     * grid.
     */
    private int showLineGridPXRange = 5;
    /**
     * Labels for analytics, read through the getters at the end of the class. drawSealStyle
     * refreshes the colour and style labels, and every text change refreshes the character-count
     * label.
     */
    private String eventColorText, eventSytleText, eventFontNumberText;

    public SealOperate(FontOperate fontOperate) {
        this.fontOperate = fontOperate;
        screenHeight = App.getInstance().screenHeight;
        screenWidth = App.getInstance().screenWidth;
    }


    /**
     * Each block below fills a value only while it is empty or null. Calling init again therefore
     * adds no duplicate list entries and keeps the indexes and text already in memory.
     */
    public void init() {
        if (sealStyles == null || sealStyles.isEmpty()) {
            sealStyles.add(new SealStyleDataModel("随形印", R.layout.view_seal_style_sui, R.drawable.btn_seal_style_sui_selector));
            sealStyles.add(new SealStyleDataModel("方印", R.layout.view_seal_style_fang, R.drawable.btn_seal_style_fang_selector));
            sealStyles.add(new SealStyleDataModel("圆印", R.layout.view_seal_style_yuan, R.drawable.btn_seal_style_yuan_selector));
            eventSytleText = sealStyles.get(0).sealName;
        }
        if (sealFontColors == null || sealFontColors.isEmpty()) {
            sealFontColors.add(new SealFontColorDataModel("白", R.color.color_ffffff, R.drawable.btn_white_selector));
            sealFontColors.add(new SealFontColorDataModel("黑", R.color.color_000000, R.drawable.btn_black_selector));
        }
        if (currentSealFontColorIndex == null) {
            // A stored -1 means no colour was ever saved. The default is then the opposite of the
            // circle cover, like a text frame's: 1 (黑) on a white cover (49994), or 0 (白) otherwise.
            currentSealFontColorIndex = StorageManager.getInt(fontOperate.activity, "sealFonColorIndex", -1);
            if (currentSealFontColorIndex == -1) {
                if (fontOperate != null && fontOperate.activity != null && fontOperate.activity.getCurrentCircleCoverColor() == Constants.COVER_COLOR_WHITE) {
                    currentSealFontColorIndex = 1;
                } else {
                    currentSealFontColorIndex = 0;
                }
            }
            // Both lists must be filled before this lookup, which is why the colour list is
            // populated above it.
            eventColorText = sealFontColors.get(currentSealFontColorIndex).colorName;
        }
        if (currentSealStyleIndex == null) {
            // The style index falls back to 0, the first style, when nothing was stored.
            currentSealStyleIndex = StorageManager.getInt(fontOperate.activity, "sealStyleIndex", 0);
        }
        if (TextUtils.isEmpty(currentSealText)) {
            currentSealText = StorageManager.getString(fontOperate.activity, "sealText", "");
        }
        // The dialog opens only when no seal exists and no text is known. Otherwise createSeal
        // either builds the seal from the restored values or just redraws an existing one.
        if (sealView == null && TextUtils.isEmpty(currentSealText)) {
            showEditSealDialog();
        } else {
            createSeal();
            // For example, the text "山水" gives the label "印章字数2".
            eventFontNumberText = "印章字数" + currentSealText.length();
            showSealOperateWrapper();
        }
        // The panel is built last so its buttons match the indexes settled above, including the
        // case where only the dialog was opened.
        createSealOperateView();
    }


    /**
     * 创建印章操作选项
     */
    public void createSealOperateView() {
        // Clearing the layout first keeps exactly one panel in it when this method is called
        // repeatedly from init, createSeal and onSealClick.
        fontOperate.operateLayout.removeAllViews();
        operateView = fontOperate.getLayoutInflater().inflate(R.layout.operate_seal_layout, fontOperate.operateLayout, false);
        //完成
        operateView.findViewById(R.id.rl_operate_seal_layout_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing hides the seal's handles and sets the static FontOperate.eable flag
                // back to true, which undoes the false set when the panel opened.
                hideSealOperateWrapper();
                fontOperate.resetPanelView(false);
                FontOperate.eable = true;
                fontOperate.showTitleButtons();
                EventHelper.onEvent(fontOperate.activity, "seal_btn", "印章完成");
            }
        });
        //样式
        operateView.findViewById(R.id.ib_operate_seal_layout_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.onEvent(fontOperate.activity, "seal_btn", "样式");
                // With no seal on screen, the first press restores the stored seal if one has
                // saved text, or asks for text. Cycling the style happens only once a seal exists.
                if (sealView == null) {
                    if (hasLocalCustomSeal()) {
                        currentSealText = StorageManager.getString(fontOperate.activity, "sealText", "");
                        currentSealStyleIndex = StorageManager.getInt(fontOperate.activity, "sealStyleIndex", 0);
                        // Here a missing stored colour falls back to index 0.
                        currentSealFontColorIndex = StorageManager.getInt(fontOperate.activity, "sealFonColorIndex", 0);
                        createSeal();
                        eventFontNumberText = "印章字数" + currentSealText.length();
                    } else {
                        showEditSealDialog();
                    }
                } else {
                    changeSealStyle();
                }
            }
        });
        //颜色
        operateView.findViewById(R.id.ib_operate_seal_layout_font_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.onEvent(fontOperate.activity, "seal_btn", "印章颜色");
                //没有印章的情况下，先用本地保存的印章添加，没有则弹出刻字框
                if (sealView == null) {
                    if (hasLocalCustomSeal()) {
                        currentSealText = StorageManager.getString(fontOperate.activity, "sealText", "");
                        currentSealStyleIndex = StorageManager.getInt(fontOperate.activity, "sealStyleIndex", 0);
                        currentSealFontColorIndex = StorageManager.getInt(fontOperate.activity, "sealFonColorIndex", 0);
                        createSeal();
                        eventFontNumberText = "印章字数" + currentSealText.length();
                    } else {
                        showEditSealDialog();
                    }
                } else {
                    changeSealFontColor();
                }
            }
        });
        //刻字
        operateView.findViewById(R.id.ib_operate_font_layout_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.onEvent(fontOperate.activity, "seal_btn", "刻字");
                showEditSealDialog();
            }
        });

        //设置样式
        operateView.findViewById(R.id.ib_operate_seal_layout_style).setBackgroundResource(sealStyles.get(currentSealStyleIndex).buttonDrawabeId);
        ((TextView) operateView.findViewById(R.id.tv_operate_seal_layout_style)).setText(sealStyles.get(currentSealStyleIndex).sealName);
        operateView.findViewById(R.id.ib_operate_seal_layout_font_color).setBackgroundResource(sealFontColors.get(currentSealFontColorIndex).buttonDrawableId);
        ((TextView) operateView.findViewById(R.id.tv_operate_seal_layout_font_color)).setText(sealFontColors.get(currentSealFontColorIndex).colorName);

        fontOperate.operateLayout.addView(operateView);
        fontOperate.setTitleText("印章");
        fontOperate.hideTitleButtons();
        fontOperate.clearFontFocus();

        // The static flag stays false while this panel is open, and the finish button restores it.
        FontOperate.eable = false;
        if (sealView != null) {
            sealView.setEnabled(true);
        }
    }


    /**
     * 显示刻字编辑框
     */
    public void showEditSealDialog() {
        final Dialog dialog = new Dialog(fontOperate.getActivity(), R.style.dialog);
        View view = fontOperate.getLayoutInflater().inflate(R.layout.dialog_edit_seal, null);
        // The dialog content is fixed at 270 dp wide.
        view.findViewById(R.id.ll_dialog_content_container).getLayoutParams().width = CommonUtil.dip2px(fontOperate.activity, 270);
        final EditText etContent = ((EditText) view.findViewById(R.id.et_dialog_edit_seal_content));
        final TextView tvHint = ((TextView) view.findViewById(R.id.tv_dialog_edit_seal_hint));
        // The hint is visible only while the field is empty.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    tvHint.setVisibility(View.VISIBLE);
                } else {
                    tvHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        // The field is prefilled with the current text and the cursor is placed after it, so the
        // user edits rather than retypes.
        etContent.setText(currentSealText);
        etContent.setSelection(etContent.getText().length());
        // The keyboard request runs 300 ms later on the Timer's own thread instead of immediately.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContent, 0);
                // One-shot: the timer's thread ends here.
                timer.cancel();
            }

        }, 300);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.onEvent(fontOperate.activity, "seal_btn", "刻字完成");
                dialog.dismiss();
                // The input is trimmed, so whitespace-only input counts as empty. Empty input
                // removes the seal and clears every stored seal key.
                String currentText = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(currentText)) {
                    removeSeal();
                    removeLocalCustomSeal();
                } else {
                    currentSealText = currentText;
                    // The text is stored before drawing. hasLocalCustomSeal and later init calls
                    // read this key.
                    StorageManager.putString(fontOperate.activity, "sealText", currentSealText);
                    //如果印章没有添加则添加
                    if (sealView == null) {
                        createSeal();
                    } else {
                        // An existing seal is redrawn in place with the new text, keeping its
                        // position, style and colour.
                        drawSealStyle(sealStyles.get(currentSealStyleIndex), sealFontColors.get(currentSealFontColorIndex));
                    }
                    eventFontNumberText = "印章字数" + currentSealText.length();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventHelper.onEvent(fontOperate.activity, "seal_btn", "刻字取消");
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the dialog is created before the flags are set and it is shown.
            dialog.create();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 添加印章
     */
    public void createSeal() {
        // The wrapper is inflated only once. Later calls skip straight to rebuilding the panel and
        // redrawing.
        if (sealView == null) {
            sealView = fontOperate.getLayoutInflater().inflate(R.layout.view_seal_wrapper, fontOperate.rootView, false);
            // Touching the outer wrapper only hides the handles. Returning false leaves the event
            // unconsumed.
            sealView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSealOperateWrapper();
                    return false;
                }
            });
            fontOperate.rootView.addView(sealView);
            sealRootContainer = sealView.findViewById(R.id.fl_seal_wrapper_root_container);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sealRootContainer.getLayoutParams();
            // A new seal starts in the bottom-right corner with 10 dp margins. The first drag
            // replaces these params with top-left margins.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.rightMargin = (int) fontOperate.activity.getResources().getDimension(R.dimen.dp_10);
            layoutParams.bottomMargin = (int) fontOperate.activity.getResources().getDimension(R.dimen.dp_10);

            sealRootContainer.setOnTouchListener(new SealOnTouchListener());
            ivRemove = ((ImageView) sealView.findViewById(R.id.iv_seal_wrapper_remove));
            rlSealContentContainer = ((RelativeLayout) sealView.findViewById(R.id.rl_seal_wrapper_content_container));
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSeal();
                }
            });

        }
        // The panel is built before drawing so that drawSealStyle finds operateView and updates
        // its buttons.
        createSealOperateView();
        drawSealStyle(sealStyles.get(currentSealStyleIndex), sealFontColors.get(currentSealFontColorIndex));
    }

    /**
     * 去除印章
     */
    private void removeSeal() {
        // Only the view and the in-memory text are cleared. Stored values remain, so the style and
        // colour buttons can restore this seal later.
        if (sealView != null) {
            fontOperate.rootView.removeView(sealView);
            sealView = null;
            currentSealText = "";
        }
    }


    /**
     * Clears all three stored keys, so hasLocalCustomSeal then reports false and init falls back
     * to its defaults.
     */
    private void removeLocalCustomSeal() {
        StorageManager.clear(fontOperate.activity, "sealFonColorIndex");
        StorageManager.clear(fontOperate.activity, "sealStyleIndex");
        StorageManager.clear(fontOperate.activity, "sealText");
    }


    /**
     * A stored seal counts as present only when its saved text is non-empty. The saved indexes
     * alone are not enough.
     */
    private boolean hasLocalCustomSeal() {
        String currentText = StorageManager.getString(fontOperate.activity, "sealText", "");
        return !TextUtils.isEmpty(currentText);
    }

    /**
     * 按样式和颜色绘制印章，并保存当前选择
     */
    private void drawSealStyle(SealStyleDataModel sealStyleDataModel, SealFontColorDataModel sealFontColorDataModel) {
        // The style layout is inflated before the container is emptied, then replaces whatever
        // style was shown before.
        RelativeLayout rlSealContentContainer = ((RelativeLayout) sealView.findViewById(R.id.rl_seal_wrapper_content_container));
        View sealStyleView = fontOperate.getLayoutInflater().inflate(sealStyleDataModel.layoutId, rlSealContentContainer, false);
        rlSealContentContainer.removeAllViews();
        rlSealContentContainer.addView(sealStyleView);
        TextView tvSealStyleText1 = null, tvSealStyleText2 = null, tvSealStyleText3 = null, tvSealStyleText4 = null;
        // The colour is resolved from the colour resource of the chosen SealFontColorDataModel.
        int sealFontTextColor = fontOperate.activity.getResources().getColor(sealFontColorDataModel.colorId);
        // The text length picks which of the four slot wrappers in the style layout is shown, one
        // character per TextView. Any length other than 1 to 3 uses the four-slot wrapper, which
        // reads characters 0 to 3, so "金石篆刻印" shows only "金石篆刻".
        if (currentSealText.length() == 1) {
            FrameLayout flSealStyleCountWrapper;
            flSealStyleCountWrapper = ((FrameLayout) sealStyleView.findViewById(R.id.fl_seal_style_count_1_wrapper));
            flSealStyleCountWrapper.setVisibility(View.VISIBLE);
            tvSealStyleText1 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_1));
            tvSealStyleText1.setText(currentSealText.substring(0, 1));

        } else if (currentSealText.length() == 2) {
            FrameLayout flSealStyleCountWrapper;
            flSealStyleCountWrapper = ((FrameLayout) sealStyleView.findViewById(R.id.fl_seal_style_count_2_wrapper));
            flSealStyleCountWrapper.setVisibility(View.VISIBLE);
            tvSealStyleText1 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_1));
            tvSealStyleText1.setText(currentSealText.substring(0, 1));
            tvSealStyleText2 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_2));
            tvSealStyleText2.setText(currentSealText.substring(1, 2));


        } else if (currentSealText.length() == 3) {
            FrameLayout flSealStyleCountWrapper;
            flSealStyleCountWrapper = ((FrameLayout) sealStyleView.findViewById(R.id.fl_seal_style_count_3_wrapper));
            flSealStyleCountWrapper.setVisibility(View.VISIBLE);
            tvSealStyleText1 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_1));
            tvSealStyleText1.setText(currentSealText.substring(0, 1));

            tvSealStyleText2 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_2));
            tvSealStyleText2.setText(currentSealText.substring(1, 2));


            tvSealStyleText3 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_3));
            tvSealStyleText3.setText(currentSealText.substring(2, 3));

        } else {
            FrameLayout flSealStyleCountWrapper;
            flSealStyleCountWrapper = ((FrameLayout) sealStyleView.findViewById(R.id.fl_seal_style_count_4_wrapper));
            flSealStyleCountWrapper.setVisibility(View.VISIBLE);
            tvSealStyleText1 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_1));
            tvSealStyleText1.setText(currentSealText.substring(0, 1));

            tvSealStyleText2 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_2));
            tvSealStyleText2.setText(currentSealText.substring(1, 2));


            tvSealStyleText3 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_3));
            tvSealStyleText3.setText(currentSealText.substring(2, 3));


            tvSealStyleText4 = ((TextView) flSealStyleCountWrapper.findViewById(R.id.tv_seal_style_text_4));
            tvSealStyleText4.setText(currentSealText.substring(3, 4));
        }

        // Only the slots that were filled above are non-null, so only those are coloured.
        if (tvSealStyleText1 != null) {
            tvSealStyleText1.setTextColor(sealFontTextColor);
        }
        if (tvSealStyleText2 != null) {
            tvSealStyleText2.setTextColor(sealFontTextColor);
        }
        if (tvSealStyleText3 != null) {
            tvSealStyleText3.setTextColor(sealFontTextColor);
        }
        if (tvSealStyleText4 != null) {
            tvSealStyleText4.setTextColor(sealFontTextColor);
        }
        // Both indexes are saved on every draw, so each style or colour change survives a restart.
        StorageManager.putInt(fontOperate.activity, "sealStyleIndex", currentSealStyleIndex);
        StorageManager.putInt(fontOperate.activity, "sealFonColorIndex", currentSealFontColorIndex);
        // The analytics labels follow the indexes that were just drawn.
        eventColorText = sealFontColors.get(currentSealFontColorIndex).colorName;
        eventSytleText = sealStyles.get(currentSealStyleIndex).sealName;
        // operateView is null until the panel has been built once. The buttons are updated only
        // after that.
        if (operateView != null) {
            operateView.findViewById(R.id.ib_operate_seal_layout_style).setBackgroundResource(sealStyleDataModel.buttonDrawabeId);
            ((TextView) operateView.findViewById(R.id.tv_operate_seal_layout_style)).setText(sealStyleDataModel.sealName);
            operateView.findViewById(R.id.ib_operate_seal_layout_font_color).setBackgroundResource(sealFontColorDataModel.buttonDrawableId);
            ((TextView) operateView.findViewById(R.id.tv_operate_seal_layout_font_color)).setText(sealFontColorDataModel.colorName);
        }
    }

    /**
     * Reached from SealOnTouchListener when a press lasts 100 ms or less.
     */
    private void onSealClick() {
        // A tap reopens the panel only while the FONT tab is selected.
        if (BaseOperate.currentSelectTab == BaseOperate.FONT) {
            createSealOperateView();
        }
    }

    /**
     * Hides the remove icon and the square outline. Both calls are skipped before the first
     * createSeal.
     */
    public void hideSealOperateWrapper() {
        if (ivRemove != null) {
            ivRemove.setVisibility(View.GONE);
        }
        if (rlSealContentContainer != null) {
            rlSealContentContainer.setBackgroundResource(0);
        }

    }

    /**
     * Shows the remove icon and the square outline that mark the seal as selected.
     */
    public void showSealOperateWrapper() {
        if (ivRemove != null) {
            ivRemove.setVisibility(View.VISIBLE);
        }
        if (rlSealContentContainer != null) {
            rlSealContentContainer.setBackgroundResource(R.drawable.seal_wrapper_square);
        }
    }

    private void changeSealStyle() {
        // Cycles the style through the list. With three styles the index goes 0, 1, 2 and back to
        // 0, and each step redraws the seal.
        currentSealStyleIndex++;
        if (currentSealStyleIndex >= sealStyles.size()) {
            currentSealStyleIndex = 0;
        }
        drawSealStyle(sealStyles.get(currentSealStyleIndex), sealFontColors.get(currentSealFontColorIndex));

    }

    private void changeSealFontColor() {
        // Cycles the colour. With two colours the index goes 0, 1 and back to 0.
        currentSealFontColorIndex++;
        if (currentSealFontColorIndex >= sealFontColors.size()) {
            currentSealFontColorIndex = 0;
        }
        drawSealStyle(sealStyles.get(currentSealStyleIndex), sealFontColors.get(currentSealFontColorIndex));
    }

    /**
     * Attached to sealRootContainer. It moves that container with the finger and decides between a
     * tap and a drag.
     */
    private class SealOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showSealOperateWrapper();
                    //起始位置
                    sealTouchLastX = (int) event.getRawX();
                    sealTouchLastY = (int) event.getRawY();
                    imageViewTouchDownX = event.getX();
                    imageViewTouchDownY = event.getY();

                    //判断是否按在删除按钮上
                    int[] location = new int[2];
                    // If the press lands inside the remove icon's on-screen rectangle, the seal is
                    // removed at once.
                    ivRemove.getLocationInWindow(location);
                    Rect removeRect = new Rect(location[0], location[1], location[0] + ivRemove.getWidth(), location[1] + ivRemove.getHeight());
                    if (removeRect.contains(sealTouchLastX, sealTouchLastY)) {
                        removeSeal();
                    }
                    // The press start time is compared with the release time in ACTION_UP.
                    sealTouchStartTime = System.currentTimeMillis();
                    EventHelper.onEvent(fontOperate.activity, "select_seal", fontOperate.getCurrentSelectTabName());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float imageViewTouchMoveX = event.getX();
                    float imageViewTouchMoveY = event.getY();
                    // The grid appears once the finger is more than showLineGridPXRange from the
                    // down point. For example, down at x=40 and a move to x=46 gives 6 > 5, so the
                    // grid shows.
                    if ((imageViewTouchMoveX > imageViewTouchDownX && (imageViewTouchMoveX - imageViewTouchDownX) > showLineGridPXRange)
                            || (imageViewTouchMoveX < imageViewTouchDownX && (imageViewTouchDownX - imageViewTouchMoveX) > showLineGridPXRange)
                            || (imageViewTouchMoveY > imageViewTouchDownY && (imageViewTouchMoveY - imageViewTouchDownY) > showLineGridPXRange)
                            || (imageViewTouchMoveY < imageViewTouchDownY && (imageViewTouchDownY - imageViewTouchMoveY) > showLineGridPXRange)) {
                        fontOperate.activity.showLineGrid();
                    }
                    // The delta since the previous event is applied to all four edges, which moves
                    // the view without resizing it.
                    int dx = (int) event.getRawX() - sealTouchLastX;
                    int dy = (int) event.getRawY() - sealTouchLastY;

                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    // Out-of-range edges are clamped while the size is kept. For example, left=-12
                    // on a view 80 px wide becomes left 0 and right 80.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > screenWidth) {
                        bottom = screenWidth;
                        top = bottom - v.getHeight();
                    }
                    // layout() moves the view only until the next layout pass. ACTION_UP therefore
                    // turns the position into layout params.
                    v.layout(left, top, right, bottom);
                    // The last position is updated so the next move adds only its own step.
                    sealTouchLastX = (int) event.getRawX();
                    sealTouchLastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    sealTouchEndTime = System.currentTimeMillis();
                    // A press lasting 100 ms or less also counts as a tap, even if the finger
                    // moved.
                    if ((sealTouchEndTime - sealTouchStartTime) <= 100.0) {
                        onSealClick();//点击事件
                    }

                    // The new params carry no gravity, so the margins are measured from the
                    // top-left. This keeps the dragged position when the parent lays out again.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = v.getLeft();
                    layoutParams.topMargin = v.getTop();
                    layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                    v.setLayoutParams(layoutParams);
                    // Hides the grid that any move may have shown.
                    fontOperate.activity.hideLineGrid();
                    break;
            }
            //返回true表示消耗了事件
            return true;
        }
    }

    /**
     * This getter and the next two return the labels kept in the event fields for analytics.
     */
    public String getEventColorText() {
        return eventColorText;
    }

    public String getEventFontNumberText() {
        return eventFontNumberText;
    }

    public String getEventSytleText() {
        return eventSytleText;
    }

    /**
     * Returns true while a seal view is attached, meaning one has been created and not removed.
     */
    public Boolean isUseSealNoDelete() {
        return sealView != null;
    }

    /**
     * Enables or disables only the draggable root container. The outer wrapper's state is
     * untouched, and the call does nothing before createSeal.
     */
    public void setSealViewEnable(boolean enable) {
        if (sealRootContainer != null) {
            sealRootContainer.setEnabled(enable);
        }
    }
}
