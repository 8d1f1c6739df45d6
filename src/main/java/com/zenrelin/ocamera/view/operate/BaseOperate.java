/*
 * Shared base for the photo editing panels: it holds the hosting activity, the root view where a
 * subclass places its editing views, and the bottom layout where it inflates its control panel. A
 * subclass calls initParams after construction, then createTabsView on its inflated panel to wire
 * the filter, adjust and font tabs, which report a new choice through OnTabListner.onTab. The
 * selected tab index lives in a static field, so all instances share it, and the constructor and
 * show overwrite it. createAlphaView swaps the bottom layout for a shared transparency slider that
 * hides the title buttons and reports moves, cancel and confirm through OnAlphaListner.
 */
package com.zenrelin.ocamera.view.operate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.view.OperationActivity;

public abstract class BaseOperate {

    /**
     * Tab indices: FILTER, ADJUST and FONT equal the positions of the matching ids in tabsId, so a
     * loop index over tabsId can be compared with currentSelectTab directly.
     */
    public static final int FILTER = 0;                 //滤镜
    public static final int ADJUST = 1;                 //调整
    public static final int FONT = 2;                   //文字
    /**
     * Shape codes for OnTabListner.onSwitch; CircleOperate sends SQUARE from its switch button.
     */
    public static final int CIRCLE = 17;                //圈子
    public static final int SQUARE = 18;                //方形

    public static final String WHITE = "#ffffff";       //字体，图章颜色白色
    public static final String BLACK = "#000000";       //字体，图章颜色黑色

    public OperationActivity activity;                  //操作界面Activity
    public FrameLayout rootView;                        //继承类再root中实现功能View
    public FrameLayout operateLayout;                   //加载操作的Layout

    /**
     * Static, so one selection is shared by every panel instance; createTabsView, the tab click
     * listener and getCurrentSelectTabName all read it.
     */
    public static int currentSelectTab;                 //当前选中的Tab

    public int screenWidth;                             //屏幕宽度

    //Tab改变状态监听接口
    public interface OnTabListner {

        //切换Tab
        public void onTab(int type);

        //切换Fragment
        public void onSwitch(int type);
    }

    private OnTabListner listner;

    //透明度操作子View调用接口
    public interface OnAlphaListner {

        //滑动透明度
        public void onChangeAlpha(int alpha);

        //透明界面取消时
        public void onClose();

        //透明界面完成时
        public void onConfirm();
    }

    private TextView[] tabs;

    public String eventLabel = "";

    /**
     * Alpha the transparency slider opens at, 0 to 255 with 255 opaque; 127 shows as 50 in the
     * slider text. originColor is the overlay colour, and setWhiteAndBlackButton treats any value
     * but white as black.
     */
    public int originAlpha = 127;
    public int originColor = Color.parseColor(WHITE);

    //子类都需要实现重置界面
    public abstract void resetPanelView();

    public BaseOperate(OperationActivity activity, FrameLayout rootview, FrameLayout operateLayout, int currentSelectedTab) {
        this.activity = activity;
        this.rootView = rootview;
        this.operateLayout = operateLayout;

        // Stored statically, so building a new panel also changes the selection seen by existing
        // panels.
        BaseOperate.currentSelectTab = currentSelectedTab;
        if (rootView != null) rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before the title-button methods or a tab click, since those dereference the views
     * and listener stored here.
     */
    public void initParams(int screenWidth, OnTabListner listner, View saveView, View backView) {
        this.screenWidth = screenWidth;
        this.listner = listner;
        this.saveView = saveView;
        this.backView = backView;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The order fixes each tab's index: filter 0, resize 1, font 2.
     */
    private int[] tabsId = {
            R.id.tab_filter, R.id.tab_resize, R.id.tab_font
    };

    //标题的按钮
    public View saveView;
    public View backView;

    public void hideTitleButtons() {
        saveView.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
    }

    public void showTitleButtons() {
        saveView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a panel view containing all three tab ids; the final call highlights the shared
     * current tab.
     */
    protected void createTabsView(View operatePanelView) {
        tabs = new TextView[tabsId.length];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = (TextView) operatePanelView.findViewById(tabsId[i]);
            tabs[i].setOnClickListener(tabClickListener);
        }
        resetSelectTab(currentSelectTab);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            //获取点击Tab
            int type = 0;
            // An id not found in tabsId leaves type at 0, which is then handled as the filter tab.
            for (int i = 0; i < tabsId.length; i++) {
                if (id == tabsId[i]) {
                    type = i;
                    break;
                }
            }

            //已选中
            if (type == currentSelectTab) {
                return;
            }
            // The shared index is updated before the listener runs, so a listener reading
            // currentSelectTab already sees the new tab.
            currentSelectTab = type;
            listner.onTab(type);
            resetSelectTab(type);
        }
    };

    //重置选中顶部Tab
    public void resetSelectTab(int selectedTab) {
        // Requires tabs from createTabsView. The selected index gets the dark bold style and the
        // rest the grey regular one; an index outside 0 to 2 leaves every tab grey.
        for (int i = 0; i < tabs.length; i++) {
            if (i == selectedTab) {
                tabs[i].setTextColor(getActivity().getResources().getColor(R.color.color_111111));
                tabs[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tabs[i].setTextColor(getActivity().getResources().getColor(R.color.color_919191));
                tabs[i].setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * 获取透明度进度值
     */
    private String getProgressValue(int progress) {
        // Turns an alpha (0 to 255) into a transparency percentage, (255 - alpha) / 2.55
        // truncated: 255 gives 0, 0 gives 100, and 127 gives 128 / 2.55 = 50.19, shown as 50.
        return (int) ((255 - progress) / 2.55) + "";
    }

    /**
     * 创建圆形和方形共同透明度View
     */
    void createAlphaView(final OnAlphaListner alphaListner) {
        // The title buttons stay hidden until close or confirm, and the old panel is removed, so
        // the listener must rebuild the bottom panel in onClose and onConfirm.
        hideTitleButtons();
        operateLayout.removeAllViews();
        View alphaLayout = getLayoutInflater().inflate(R.layout.operate_progress_layout, null);
        final TextView level_text = (TextView) alphaLayout.findViewById(R.id.level_text);
        level_text.setText(getProgressValue(originAlpha));
        SeekBar seekBar = (SeekBar) alphaLayout.findViewById(R.id.seekBar);

        // The bar runs opposite to alpha, progress = 255 - alpha, so moving it right makes the
        // overlay more transparent; with originAlpha 127 it starts at 128.
        seekBar.setMax(255);
        seekBar.setProgress(255 - originAlpha);
        // The listener is attached after setProgress, so the initial position does not trigger
        // onChangeAlpha.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 51 gives alpha 204, which goes to the listener, and the text (255 -
                // 204) / 2.55 = 20.
                alphaListner.onChangeAlpha(255 - progress);
                level_text.setText(getProgressValue(255 - progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        alphaLayout.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitleButtons();
                alphaListner.onClose();
            }
        });

        alphaLayout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleButtons();
                alphaListner.onConfirm();
            }
        });

        operateLayout.addView(alphaLayout);
    }

    //公用设置圆形和方形界面，白色+黑色
    public void setWhiteAndBlackButton(ImageButton whiteBlackBtn, TextView whiteBlackText, int originColor) {
        // Only exact white selects the white button and label; every other colour shows the black
        // one.
        if (originColor == Color.parseColor(WHITE)) {
            whiteBlackBtn.setImageResource(R.drawable.btn_white_selector);
            whiteBlackText.setText("白");
        } else {
            whiteBlackBtn.setImageResource(R.drawable.btn_black_selector);
            whiteBlackText.setText("黑");
        }
    }

    /**
     * Needs tabs already built, because resetSelectTab walks the tabs array.
     */
    public void show(int currentSelectedTab) {
        BaseOperate.currentSelectTab = currentSelectedTab;
        resetSelectTab(currentSelectedTab);
        if (rootView != null) rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (rootView != null) rootView.setVisibility(View.GONE);
    }

    //更新activity中标题
    protected void setTitleText(String title) {
        if (activity != null && activity instanceof OperationActivity) {
            activity.setTitleText(title);
        }
    }

    protected String getCurrentSelectTabName() {
        String title = null;
        // Returns null for any index other than the three tab constants.
        switch (currentSelectTab) {
            case FILTER:
                title = "滤镜";
                break;
            case ADJUST:
                title = "调整";
                break;
            case FONT:
                title = "文字";
                break;
        }
        return title;
    }
}
