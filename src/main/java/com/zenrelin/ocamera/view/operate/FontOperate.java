/*
 * Manages the text overlays placed on the editing canvas. It adds up to ten frames, lets a touch
 * select, drag or scale the topmost one, snaps it to a 7x7 grid when released, and edits its text
 * through a dialog. Each frame's placement is a Matrix; adjustLocation maps the layout's size
 * through it to get the four corners and a padded hit box, which it stores in the selected
 * holder's state. addFrameHolders, wordColors and wordAligns are parallel lists indexed by
 * selectedFrameIndex. The panel built by createFontOperateView must exist before the
 * button-syncing methods change anything, because they skip their work while the buttons are null.
 */
package com.zenrelin.ocamera.view.operate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalia.addworddemo.util.BitmapUtils;
import com.melvalia.addworddemo.util.LogUtils;
import com.melvalia.addworddemo.view.AddFrameHolder;
import com.melvalia.addworddemo.view.AddWordFrame;
import com.melvalia.addworddemo.view.AddWordFrameState;
import com.melvalia.addworddemo.view.AddWordOutsideLinearLayout;
import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.OperationActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加文字
 */
public class FontOperate extends BaseOperate {
	/**
	 * Static, so it is shared by every instance. In the non-font-tab branch of the touch handler
	 * it is reset to true on ACTION_UP; while it is false, ACTION_DOWN skips selection and falls
	 * through to the multi-pointer setup.
	 */
	public static boolean isFontTouchAble = true;
	/**
	 * When false, onTouch returns false at once, so no frame reacts to any touch.
	 */
	public static boolean eable = true;
	
	/**
	 * Layout of the most recently added frame, assigned in addMyFrame.
	 */
	private AddWordOutsideLinearLayout layout;//添加文字用的布局
	/**
	 * Snapshot of the new frame's layout; addMyFrame reads only its width and height.
	 */
	private Bitmap addWordBitmap;
	//记录右下角button
	private ImageButton btnFontStyle;//横竖切换
	private ImageButton btnWhiteBlack;//黑白切换
	private ImageButton btnFont;
	
	/**
	 * Size of the last-added frame's snapshot. Below API 18, adjustLocation uses these for every
	 * frame, whichever frame it is measuring.
	 */
	private int addWordWidth;
	private int addWordHeight;
	
	/**
	 * Initial top-left of an unscaled frame, centred in a width-by-width square. For example,
	 * width 1080 and addWordWidth 200 give 440.
	 */
	private int addWordx1;
	private int addWordy1;
	/**
	 * Matrix being manipulated. It is usually reassigned to the selected frame's matrix, and each
	 * change is handed back through adjustLocation, which calls setMatrix.
	 */
	private Matrix addWordMatrix = new Matrix();
	/**
	 * Copy taken at ACTION_DOWN. Each move resets addWordMatrix to it and then applies the total
	 * change since the press, so per-event deltas never compound.
	 */
	private Matrix addWordSavedMatrix = new Matrix();
	//模式
	private int AddWordMode;
	//已经添加的单词带动画(item)(相同picture)
	private AddWordFrame addWordFrame;
	
	/**
	 * The 49 snap targets built in the constructor; checkBondery moves the frame corner closest to
	 * one of them.
	 */
	List<PointF> coordinateArray = new ArrayList<PointF>();
	
	/**
	 * -1 means nothing is selected. Otherwise it indexes addFrameHolders, wordColors and
	 * wordAligns alike, and most methods read those lists with it unchecked.
	 */
	private int selectedFrameIndex= -1;

	/**
	 * Set when the press lands on the refresh zone, so the tap that follows does not also open the
	 * edit dialog in checkShowEdit.
	 */
	private boolean isClickRefreshText = false;
	/**
	 * Set on every ACTION_UP and cleared by a missed tap or by clearFontFocus. checkShowEdit needs
	 * it, so a second tap on an already selected frame opens the editor.
	 */
	private boolean isSelectedState = false;
	/**
	 * True after a refresh-zone press picks random text and false after the dialog's OK; it is
	 * exposed through getIsUseDefaultContent.
	 */
	private boolean isUseDefaultContent=true;//是否用默认内容进行刷新;
			
	/**
	 * Labels mirrored from the buttons so callers can read the current colour and orientation
	 * through the getters.
	 */
	private String currentColor = "黑";
	private String currentHengshu = "横";  
	/**对字体操作的监听器*/
	private View.OnClickListener fontOnclickListener = new View.OnClickListener() {
		
		// Every button marks the activity as modified. The colour, typeface and orientation
		// buttons add a first frame and return when none exists yet, instead of acting on nothing.
		public void onClick(View v) {
			OperationActivity.isModify = true;
			switch (v.getId()) {
			case R.id.btnFontColor:
				if(addFrameHolders.isEmpty()){
					addMyFrame();
					return;
				}
				// setFontSelect moves the selection to the last-added frame, so the toggle always
				// applies to the top frame, not to one picked earlier.
				setFontSelect();
				MobclickAgent.onEvent(getActivity(), "word_btn", "黑白");
				AddWordFrame selectedWordFrame = getSelectedWordFrame();
				if(selectedWordFrame!=null){
                    int currentColor = wordColors.get(selectedFrameIndex);
                    // Toggles between 1 (white) and 2 (black), e.g. stored 1 becomes 2; the list
                    // entry, the text colour and the button are then updated to agree.
                    int setColor = currentColor == 1 ? 2 : 1;
                    wordColors.set(selectedFrameIndex,setColor);
                    setTextColor(setColor,selectedWordFrame);
                    setWhiteAndBlackButton(btnWhiteBlack, fontColorText,setColor);
				}
				break;
			case R.id.btnFont://字体设置
				if(addFrameHolders.isEmpty()){
					addMyFrame();
					return;
				}
				// Created once and reused; init runs on every press.
				if (fontTypefaceOperate == null) {
					fontTypefaceOperate = new FontTypefaceOperate(FontOperate.this);
				}
				fontTypefaceOperate.init();
				EventHelper.onEvent(getActivity(), "word_btn", "字体");
				break;
			case R.id.btnFontStyle:
				if(addFrameHolders.isEmpty()){
					addMyFrame();
					return;
				}
				setFontSelect();
				EventHelper.onEvent(getActivity(), "word_btn", "横竖");
				AddWordFrame selectedWordFrame1 = getSelectedWordFrame();
				if(selectedWordFrame1!=null){
					int currentAlign = wordAligns.get(selectedFrameIndex);
					// Toggles 1 (horizontal) and 2 (vertical) for the selected frame, then re-lays
					// out the text and updates the button to match.
					int setAlign = currentAlign == 1 ? 2 : 1;
					wordAligns.set(selectedFrameIndex,setAlign);
					setTextAlign( setAlign);
					setHengShu(text_font_hengshu,btnFontStyle,setAlign);
				}
				break;
			case R.id.btnFontAdd:
				EventHelper.onEvent(activity, "word_btn", "添加文字");
				/** 添加文字 */
				addMyFrame();
				break;
			case R.id.ib_operate_font_layout_seal:
				// The seal helper is created on first use and kept for getSealOperate and for
				// hiding its wrapper on later touches.
				if(sealOperate==null){
					sealOperate=new SealOperate(FontOperate.this);
				}
				sealOperate.init();
				EventHelper.onEvent(activity, "seal_btn", "印章点击");
			default:
				break;
			}
		}
	};

	private TextView fontColorText;
	private TextView text_font_style;
	private TextView text_font_hengshu;
	private FontTypefaceOperate fontTypefaceOperate;
	private SealOperate sealOperate;
	/**
	 * Vertical offset per existing frame, from 18dp. addMyFrame subtracts it times the frame count
	 * from the centring shift, so each new frame sits higher and does not cover the previous one
	 * exactly.
	 */
	int wordPadding;
	/**
	 * Selection recorded at the end of the previous tap; checkShowEdit compares it with the
	 * current one to detect a repeat tap on the same frame.
	 */
	private int lastSelectedIndex = -1;
	
	/**设置按钮的背景图片*/
	@Override
	public void setWhiteAndBlackButton(ImageButton btn,TextView tv,int color) {
		if(color==1){//白
			btn.setImageResource(R.drawable.btn_white_selector);
			tv.setText("白");
			currentColor = "白";
		}else{//黑
			btn.setImageResource(R.drawable.btn_black_selector);
			tv.setText("黑");
			currentColor = "黑";
		}
	}
	/**横竖按钮设置*/
	private void setHengShu(TextView tv,ImageButton ib,int hengshu) {
		if(hengshu==1){
			tv.setText("横");
			ib.setBackgroundResource(R.drawable.btn_font_heng_selector);
			currentHengshu = "横";
		}else{
			tv.setText("竖");
			ib.setBackgroundResource(R.drawable.btn_font_shu_selector);
			currentHengshu = "竖";
		}
	}
	/**
	 * Returns null when nothing is selected or the list is empty. Otherwise it relies on
	 * selectedFrameIndex staying below the list size, which add, delete and select keep.
	 */
	private AddWordFrame getSelectedWordFrame(){
        AddWordFrame selectedWordFrame =null;
        if(selectedFrameIndex==-1) {
            return null;
        }

        if(addFrameHolders.size()>0){
            selectedWordFrame = addFrameHolders.get(selectedFrameIndex).getAddWordFrame();
        }
		return selectedWordFrame;
	}
	
	/**重置文字与对应的Frame的大小*/
	private void restWordText(String text) {
		AddWordFrame selectedWordFrame = getSelectedWordFrame();
		if(selectedWordFrame!=null){
			if(!TextUtils.isEmpty(text)){
                selectedWordFrame.getLayout().setText(text);
                ajustAddWord();
			}else{
			    deleteMyFrame();
			}

        }
	}
	/**设置字体的颜色*/
	private void setTextColor(int color,AddWordFrame selectedWordFrame) {
		if(color==1){//白
			selectedWordFrame.getLayout().setTextColor(Color.WHITE);
		}else{//黑
			selectedWordFrame.getLayout().setTextColor(Color.BLACK);
		}
	}
	/*设置字体的走向*/
	private void setTextAlign(int align) {
		//1 横向
		if(align==1){
			setTextHorizontal();
		}else{
			//2竖向
			setTextVertical();
		}
	}
	/**
	 * Records the frame's centre before switching the layout's orientation. In the layout callback
	 * it recomputes the corners and shifts the matrix so the new centre lands on the old one. For
	 * example, an old centre of (300,400) and a new one of (260,420) give postTranslate(40,-20).
	 */
	private void setTextVertical() {
        final AddWordFrame addWordFrame_shu = getSelectedWordFrame();
        if(addWordFrame_shu!=null){
            AddWordOutsideLinearLayout layout = addWordFrame_shu.getLayout();
            final int originX = (int) (addWordFrame_shu.leftTop.x+(addWordFrame_shu.rightTop.x-addWordFrame_shu.leftTop.x)/2f);
            final int originY = (int) (addWordFrame_shu.leftTop.y+(addWordFrame_shu.leftBottom.y-addWordFrame_shu.leftTop.y)/2f);
            // Orientation 0 is used for vertical text and 1 for horizontal (see
            // setTextHorizontal).
            layout.setTextViewOrientation(0);
            layout.layoutWidthAndHeight(layout, new AddWordOutsideLinearLayout.OnLayoutWidth() {
                @Override
                public void layout(int width, int height) {
                    {
                        // Corners must be refreshed from the new layout size first; the centre
                        // computed below is only correct after this call.
                        addWordMatrix = addWordFrame_shu.getMatrix();
                        adjustLocation(addWordMatrix, addWordFrame_shu);
                    }
                    //缩放后需要重新移动到位置
                    AddWordFrame selectedWordFrame = getSelectedWordFrame();
                    addWordMatrix = selectedWordFrame.getMatrix();
                    int resX = (int) (selectedWordFrame.leftTop.x+(selectedWordFrame.rightTop.x-selectedWordFrame.leftTop.x)/2f);
                    int resY = (int) (selectedWordFrame.leftTop.y+(selectedWordFrame.leftBottom.y-selectedWordFrame.leftTop.y)/2f);
                    float dx = originX-resX;
                    float dy = originY-resY;
                    addWordMatrix.postTranslate(dx,dy);
                    adjustLocation(addWordMatrix, selectedWordFrame);
                }
            });
        }
	}
	/**
	 * Same re-centring as setTextVertical, but with orientation 1.
	 */
	private void setTextHorizontal() {
        final AddWordFrame addWordFrame_heng = getSelectedWordFrame();
        if(addWordFrame_heng!=null){
            AddWordOutsideLinearLayout layout = addWordFrame_heng.getLayout();
            final int originX = (int) (addWordFrame_heng.leftTop.x+(addWordFrame_heng.rightTop.x-addWordFrame_heng.leftTop.x)/2f);
            final int originY = (int) (addWordFrame_heng.leftTop.y+(addWordFrame_heng.leftBottom.y-addWordFrame_heng.leftTop.y)/2f);
            layout.setTextViewOrientation(1);
            layout.layoutWidthAndHeight(layout, new AddWordOutsideLinearLayout.OnLayoutWidth() {
                @Override
                public void layout(int width, int height) {
                    {
                        addWordMatrix = addWordFrame_heng.getMatrix();
                        adjustLocation(addWordMatrix, addWordFrame_heng);
                    }
                    //缩放后需要重新移动到位置
                    AddWordFrame selectedWordFrame = getSelectedWordFrame();
                    addWordMatrix = selectedWordFrame.getMatrix();
                    int resX = (int) (selectedWordFrame.leftTop.x+(selectedWordFrame.rightTop.x-selectedWordFrame.leftTop.x)/2f);
                    int resY = (int) (selectedWordFrame.leftTop.y+(selectedWordFrame.leftBottom.y-selectedWordFrame.leftTop.y)/2f);
                    float dx = originX-resX;
                    float dy = originY-resY;
                    addWordMatrix.postTranslate(dx,dy);
                    adjustLocation(addWordMatrix, selectedWordFrame);
                }
            });
        }
	}
	/**
	 * The matrix is not changed, so after a text change the frame keeps its top-left corner and
	 * grows or shrinks from there. The saved matrix is updated so the next drag starts from the
	 * new state.
	 */
	private void ajustAddWord() {
		/**先重新调整大小,然后调整位置*/
        final AddWordFrame addWordFrame = getSelectedWordFrame();
        if(addWordFrame!=null){
            AddWordOutsideLinearLayout layout = addWordFrame.getLayout();
            layout.layoutWidthAndHeight(layout, new AddWordOutsideLinearLayout.OnLayoutWidth() {
                @Override
                public void layout(int width, int height) {
                    addWordMatrix =addWordFrame.getMatrix();
                    addWordSavedMatrix.set(addWordMatrix);
                    adjustLocation(addWordMatrix, addWordFrame);
                }
            });
        }
	}

	/**
	 * 调整选中的Addword的位置<br>点坐标重新确定
	 *
	 * @param matrix
	 */
	private void adjustLocation(Matrix matrix, AddWordFrame fram) {
		// Maps the layout's corners (0,0), (w,0), (0,h) and (w,h) through the affine matrix. The
		// values array holds scaleX, skewX and transX at 0-2 and skewY, scaleY and transY at 3-5,
		// so a point maps to (v0*x+v1*y+v2, v3*x+v4*y+v5).
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);

		int addWordWidth_img;
		int addWordHeight_img;
		// From API 18 the size comes from the layout's visible rectangle on screen; older versions
		// fall back to the last-added frame's stored size.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			Rect outRect = new Rect();
			fram.getLayout().getGlobalVisibleRect(outRect);
			addWordWidth_img = outRect.width();
			addWordHeight_img = outRect.height();
		}else{
			addWordWidth_img =addWordWidth;
			addWordHeight_img =addWordHeight;
		}

		//先计算使用的图片的左上角的坐标值
		float leftTop_x = matrixValues[2];
		float leftTop_y = matrixValues[5];
		fram.leftTop.set(leftTop_x, leftTop_y);
		//rightTop(x,y)
		float rightTop_x = matrixValues[0]*addWordWidth_img+matrixValues[2];
		float rightTop_y = matrixValues[3]*addWordWidth_img+matrixValues[5];
		fram.rightTop.set(rightTop_x,rightTop_y);
		//leftBottom(x,y)
		float leftBottom_x = matrixValues[1]*addWordHeight_img+matrixValues[2];
		float leftBottom_y = matrixValues[4]*addWordHeight_img+matrixValues[5];
		fram.leftBottom.set(leftBottom_x,leftBottom_y);
		//rightBottom(x.y)
		float rightBottom_x = matrixValues[0]*addWordWidth_img+matrixValues[1]*addWordHeight_img+matrixValues[2];
		float rightBottom_y = matrixValues[3]*addWordWidth_img+matrixValues[4]*addWordHeight_img+matrixValues[5];
		fram.rightBottom.set(rightBottom_x,rightBottom_y);

		//左上角、右下角
		float left = Math.min(rightBottom_x,
				Math.min(leftBottom_x, Math.min(leftTop_x, rightTop_x))) - 30;
		// The box around all four corners, widened by 30 px on each side, becomes the touch hit
		// area used by selectMyFrame. Corners spanning x 100..276 give left 70 and right 306.
		float right = Math.max(rightBottom_x,
				Math.max(leftBottom_x, Math.max(leftTop_x, rightTop_x))) + 30;
		float top = Math.min(rightBottom_y,
				Math.min(leftBottom_y, Math.min(leftTop_y, rightTop_y))) - 30;
		float bottom = Math.max(rightBottom_y,
				Math.max(leftBottom_y, Math.max(leftTop_y, rightTop_y))) + 30;
        // The box and the matrix are stored only when something is selected; otherwise only the
        // corner points on fram change.
        if(selectedFrameIndex!=-1){
            addFrameHolders.get(selectedFrameIndex).getState().setLeft(left);
            addFrameHolders.get(selectedFrameIndex).getState().setTop(top);
            addFrameHolders.get(selectedFrameIndex).getState().setRight(right);
            addFrameHolders.get(selectedFrameIndex).getState().setBottom(bottom);

            addFrameHolders.get(selectedFrameIndex).getAddWordFrame().setMatrix(matrix);
        }
	}

	/**
	 * Frames in the order they were added. The last one is drawn on top and is the only one
	 * selectMyFrame hit-tests.
	 */
	private List<AddFrameHolder> addFrameHolders = new ArrayList<AddFrameHolder>();
	/*添加文字*/
	public void addMyFrame() {
		// The eleventh add shows a toast and changes nothing.
		if(addFrameHolders.size()>=10){
			CommonUtil.showToast("最多添加10层文字");
			return;
		}
        //设置之前的状态为未选中
		for (int i = addFrameHolders.size()-1; i >=0; i--) {
			// Only the first selected frame found from the top is deselected; the loop stops
			// there.
			AddFrameHolder frameHolder = addFrameHolders.get(i);
			AddWordFrame addWordFrame_before = frameHolder.getAddWordFrame();
			if(addWordFrame_before.isSelect()){
				addWordFrame_before.setSelect(false);
				break;
			}
		}
		
		//添加过的文字行数,padding
		int padding = 0;
		// With two existing frames the new one is placed 2*wordPadding above the centre.
		if(!addFrameHolders.isEmpty()){
		    padding = wordPadding * addFrameHolders.size();
		}
		addWordFrame = new AddWordFrame(getActivity());
        addWordFrame.setSelect(true);
		rootView.addView(addWordFrame);
		layout = addWordFrame.getLayout();

        // The view is drawn to a bitmap only to learn its width and height.
        addWordBitmap = BitmapUtils.convertViewToBitmap(layout);
		addWordWidth = addWordBitmap.getWidth();
		addWordHeight = addWordBitmap.getHeight();
		addWordx1 = (width-addWordWidth)/2;
		addWordy1 = (width-addWordHeight)/2;
		
		// Corners and state start out unscaled; the adjustLocation call below overwrites both with
		// the scaled geometry.
		addWordFrame.leftTop.set(addWordx1,addWordy1);
		addWordFrame.rightTop.set(addWordx1+addWordWidth,addWordy1);
		addWordFrame.leftBottom.set(addWordx1,addWordy1+addWordHeight);
		addWordFrame.rightBottom.set(addWordx1+addWordWidth,addWordy1+addWordHeight);
		
		// Each new frame starts at 2.2 times layout size with no translation and is moved to the
		// centre below.
		addWordMatrix = new Matrix();
		addWordMatrix.postScale(2.2f, 2.2f);
		addWordFrame.setMatrix(addWordMatrix);
		//创建个对象来记录文字的状态
		AddWordFrameState frameState = new AddWordFrameState();
		frameState.setLeft(addWordx1);
		frameState.setTop(addWordy1);
		frameState.setRight(addWordx1+addWordWidth);
		frameState.setBottom(addWordy1+addWordHeight);
		
		AddFrameHolder frameHolder = new AddFrameHolder();
		frameHolder.setAddWordFrame(addWordFrame);
		frameHolder.setState(frameState);
		addFrameHolders.add(frameHolder);
		
		// Each frame gets its own listener instance, but every instance works on the shared
		// selection and matrix fields.
		addWordFrame.setOnTouchListener(new AddWordMyOntouch());
        //计算当前索引
        selectedFrameIndex = addFrameHolders.size()-1;
        // Matching the new index means a later tap on the new frame counts as a repeat selection
        // in checkShowEdit.
        lastSelectedIndex = selectedFrameIndex;
        // Must run before the centring step, which reads the corners this sets.
        adjustLocation(addWordMatrix,addWordFrame);

        // Appending here keeps the three lists aligned. resetButtonState reads them by
        // selectedFrameIndex, so it can only run after this.
        wordColors.add(1);
        wordAligns.add(1);
        resetButtonState();
		//移到中心位置
        AddWordFrame selectedWordFrame = getSelectedWordFrame();
        addWordMatrix =selectedWordFrame.getMatrix();
        int resX = (int) (selectedWordFrame.leftTop.x+(selectedWordFrame.rightTop.x-selectedWordFrame.leftTop.x)/2f);
        int resY = (int) (selectedWordFrame.leftTop.y+(selectedWordFrame.leftBottom.y-selectedWordFrame.leftTop.y)/2f);
        // Example: screenWidth 1080, frame centre (550,300) and no padding give a translation of
        // (-10,240).
        float dx = screenWidth/2 - resX;
        float dy  =  (screenWidth/2 - resY) -padding;
        addWordMatrix.postTranslate(dx,dy);
        adjustLocation(addWordMatrix, selectedWordFrame);
        //跟随当前圆形地板颜色
        int color = activity.getCurrentCircleCoverColor()==Constants.COVER_COLOR_WHITE?2:1;
        setTextColor(color,addFrameHolders.get(selectedFrameIndex).getAddWordFrame());
        setWhiteAndBlackButton(btnWhiteBlack,fontColorText,color);
        wordColors.set(selectedFrameIndex,color);
    }

    /**
	 * 点击选中AddWordImageview
	 *
	 * @param newx
	 * @param newy
	 * @return
	 */
	private boolean selectMyFrame(float newx, float newy) {

		// Clears the current selection first, then tests only the top frame's padded box. A hit
		// brings it to the front and selects it; a miss leaves nothing selected. With an empty
		// list it returns false and changes nothing, and frames below the top cannot be picked by
		// tapping.
		int maxAddWordCount = addFrameHolders.size()-1;
		//最多执行1次
		for (int i = maxAddWordCount; i >=0; i--) {
			AddFrameHolder frameHolder = addFrameHolders.get(i);
			AddWordFrame addWordFrame_before = frameHolder
					.getAddWordFrame();
			if(addWordFrame_before.isSelect()){
				addWordFrame_before.setSelect(false);
				break;
			}
		}

		//只判断最上层的文字
		if (maxAddWordCount >= 0) {
			AddFrameHolder frameHolder = addFrameHolders.get(maxAddWordCount);
			Rect rect = new Rect((int) frameHolder.getState().getLeft(),
					(int) frameHolder.getState().getTop(),
					(int) frameHolder.getState().getRight(),
					(int) frameHolder.getState().getBottom());
			// 点在添加文字处
			if (rect.contains((int) newx, (int) newy)) {
				// Keeps the selected frame drawn above the others.
				frameHolder.getAddWordFrame().bringToFront();
				frameHolder.getAddWordFrame().setSelect(true);
				selectedFrameIndex = maxAddWordCount;
				resetButtonState();
				LogUtils.e("selected");
				EventHelper.onEvent(activity, "select_word", getCurrentSelectTabName());
				return true;
			}
			// A miss also clears isSelectedState, so the next tap on a frame first selects it
			// instead of opening the editor.
			selectedFrameIndex = -1;
			LogUtils.e("no select");
			isSelectedState = false;
			return false;
		}
		return false;
	}

	/**
	 * Does nothing until the panel has been inflated. It needs a valid selectedFrameIndex, because
	 * both lists are read at that index.
	 */
	private void resetButtonState() {
        if(btnWhiteBlack!=null){
          int  currentC = wordColors.get(selectedFrameIndex);
            setWhiteAndBlackButton(btnWhiteBlack,fontColorText,currentC);
          int currentA = wordAligns.get(selectedFrameIndex);
            setHengShu(text_font_hengshu,btnFontStyle,currentA);
        }
	}

	/**判断编辑是否可用*/
	private boolean checkShowEdit(float x,float y){
		// A tap means the release falls within 10 px of the press on both axes. A press at
		// (200,300) with a release at (208,305) is a tap; a release at (215,300) is not.
		int showBoundaryPX = 10;
		RectF rectF = new RectF(down_x - showBoundaryPX, down_y - showBoundaryPX, down_x + showBoundaryPX, down_y + showBoundaryPX);
		boolean contains = rectF.contains(x, y);
		if(contains){
			// Returns true for any tap on a selected frame that was not a refresh press, so the
			// caller skips snapping. The dialog opens only when the same frame was already
			// selected at the previous release.
			if(selectedFrameIndex!=-1&&!isClickRefreshText){
				if(lastSelectedIndex == selectedFrameIndex&&isSelectedState){
					showEditDialog(activity);
				}
				lastSelectedIndex = selectedFrameIndex;
				return true;
			}
		}
		//默认
		lastSelectedIndex = selectedFrameIndex;
		return false;
	}
	/**
	 * For each grid point it finds that point's distance to the frame's nearest corner and keeps
	 * the grid point with the smallest distance. resetLocation then pulls the matching corner onto
	 * it. 10000 is just a starting bound larger than any on-screen distance.
	 */
	private void checkBondery() {
		AddWordFrame selectedWordFrame = getSelectedWordFrame();
		if(selectedWordFrame!=null){
			PointF selectPoint = null;
			float selectDisstace = 10000;
			for (int i = 0; i < coordinateArray.size(); i++) {
				PointF p = coordinateArray.get(i);
				PointF pp = getMinDistancePoint(p, selectedWordFrame);
				float distance = spacing(p,pp);
				if(distance<selectDisstace){
					selectPoint = p;
					selectDisstace = distance;
				}
			}
			resetLocation(selectPoint,selectedWordFrame);
		}
	}
	
	/**
	 * Removes the same index from the view and from all three lists, then clears the selection;
	 * frames added later shift down by one index.
	 */
	private void deleteMyFrame() {
		if(selectedFrameIndex!=-1){
			rootView.removeView(addFrameHolders.get(selectedFrameIndex).getAddWordFrame());
			addFrameHolders.remove(selectedFrameIndex);
			wordColors.remove(selectedFrameIndex);
			wordAligns.remove(selectedFrameIndex);
			selectedFrameIndex = -1;
			lastSelectedIndex = selectedFrameIndex;
		}
	}
	/**计算四点中距离给定点的最近点*/
	private PointF getMinDistancePoint(PointF p1,AddWordFrame frame){
		//定义最近距离点与距离
		PointF minDistancePoint =null;
		// Corners are tried in the order leftTop, rightTop, leftBottom, rightBottom; on a tie the
		// earlier corner wins.
		float minDistance;
		PointF p2 = frame.leftTop;
		float distance = spacing(p2,p1);
		minDistance = distance;
		minDistancePoint = p2;
		p2 = frame.rightTop;
		distance = spacing(p2,p1);
		if(distance<minDistance){
			minDistance = distance;
			minDistancePoint = p2;
		}
		p2 = frame.leftBottom;
		distance = spacing(p2,p1);
		if(distance<minDistance){
			minDistance = distance;
			minDistancePoint = p2;
		}
		p2 = frame.rightBottom;
		distance = spacing(p2,p1);
		if(distance<minDistance){
			minDistance = distance;
			minDistancePoint = p2;
		}
		return minDistancePoint;
	}
	/**重新调整选择的点*/
	private void resetLocation(PointF p1,AddWordFrame selectedWordFrame) {
		/**1.计算出距离最近的点
		/**2.,计算位移*/
		float dx=0;
		// Finds which corner is nearest p1 and the offset from it to p1, then snaps only the axes
		// whose offset is under the threshold.
		float dy=0;

		// Snap threshold of 5dp, converted to pixels.
		int distanceDP=CommonUtil.dip2px(activity, 5);
		// 1 to 4 stand for leftTop, rightTop, leftBottom and rightBottom; ties keep the earlier
		// corner.
		int minIndex=1;
		//定义最近距离点与距离
		float minDistance;
		PointF p2 = selectedWordFrame.leftTop;
		float distance = spacing(p2,p1);
		minDistance = distance;
		p2 = selectedWordFrame.rightTop;
		distance = spacing(p2,p1);
		if(distance<minDistance){
			minDistance = distance;
			minIndex = 2;
		}
		p2 = selectedWordFrame.leftBottom;
		distance = spacing(p2,p1);
		if(distance<minDistance){
			minDistance = distance;
			minIndex = 3;
		}
		p2 = selectedWordFrame.rightBottom;
		distance = spacing(p2,p1);
		if(distance<minDistance){
			minDistance = distance;
			minIndex = 4;
		}
		switch (minIndex) {
		case 1:
			dx = p1.x-selectedWordFrame.leftTop.x;
			dy = p1.y-selectedWordFrame.leftTop.y;
			break;
		case 2:
			dx = p1.x-selectedWordFrame.rightTop.x;
			dy = p1.y-selectedWordFrame.rightTop.y;
			break;
		case 3:
			dx = p1.x-selectedWordFrame.leftBottom.x;
			dy = p1.y-selectedWordFrame.leftBottom.y;
            break;
		case 4:
			dx = p1.x-selectedWordFrame.rightBottom.x;
			dy = p1.y-selectedWordFrame.rightBottom.y;
			break;
		default:
			break;
		}

		// With a 15 px threshold, dx=4 and dy=40 give postTranslate(4,0). If both offsets exceed
		// it nothing moves, but adjustLocation still refreshes the corners and state.
		if(Math.abs(dx)<distanceDP&&Math.abs(dy)<distanceDP){
			addWordMatrix.postTranslate(dx, dy);
		}else if(Math.abs(dx)<distanceDP){
			addWordMatrix.postTranslate(dx, 0);
		}else if(Math.abs(dy)<distanceDP){
			addWordMatrix.postTranslate(0, dy);
		}
		adjustLocation(addWordMatrix,selectedWordFrame);
	}

	/**
	 * Always applies the translation and reports success.
	 */
	private boolean canTranslate(float dx, float dy) {
		addWordMatrix.postTranslate(dx, dy);
		return true;
	}

	/**
	 * Cleared when canScale refuses to shrink. It stays false until the next press or release, so
	 * the rest of that gesture cannot scale in either direction.
	 */
	public boolean saleable = true;
	private boolean canScale(float scale) {
		AddWordFrame selectedWordFrame = getSelectedWordFrame();
		if(selectedWordFrame!=null){
			// The size limits use the current frame size, not the size after scaling. Growing is
			// refused only when both sides already reach screenWidth; shrinking is refused when
			// either side is under 18dp. With nothing selected it allows scaling.
			int wPX = CommonUtil.dip2px(activity, 18);
			float addImageWidth = (selectedWordFrame.rightTop.x - selectedWordFrame.leftTop.x);
			float addImageHeight = (selectedWordFrame.leftBottom.y - selectedWordFrame.leftTop.y);
			
			if(scale > 1){
				//过大
				if(addImageWidth>=screenWidth && addImageHeight>=screenWidth){
					return false;
				}
				//放缩操作
				return true;
			}else{
				//过小
				if(addImageWidth<wPX||addImageHeight<wPX){
					saleable = false;
					return false;
				}
			}
		}
		
		return true;
	}

	
	
	/**
	 * Handles press, move and release on each text frame. The font-tab branch uses larger handle
	 * zones and a 6 px drag threshold; the other branch is gated by isFontTouchAble. Modes: NONE
	 * does nothing on move, DRAG translates, ZOOM scales from the corner handle, and DOUBLE_ZOOM
	 * scales by the pinch.
	 */
	class AddWordMyOntouch implements View.OnTouchListener {

		private float oldRotation;
		/**初始化缩放距离;*/
		private float baseValue = 0;
		/**
		 * Adjusted press position; drag and handle deltas are measured from it.
		 */
		private PointF startPoinF = new PointF();
		/**
		 * Frame centre, midway between leftTop and rightBottom, used as the scaling pivot.
		 */
		private PointF midP;
		/**
		 * Distance from the centre to the bottom-right corner. In handle mode the scale is the
		 * finger's distance from the centre divided by this: 150 over 100 gives 1.5, applied to
		 * the saved matrix.
		 */
		private float imgLengHalf;
		private int NONE = 0;
		private int DRAG = 1;
		private int ZOOM = 2;
		private int DOUBLE_ZOOM = 3;
		/**
		 * 20dp margin; drags stop updating while the finger is this close to the edges of a
		 * screenWidth square.
		 */
		int padding = CommonUtil.dip2px(activity, 20);

		private float imageViewTouchDownX = 0;
		private float imageViewTouchDownY = 0;
		/**
		 * Movement of more than 5 px from the press on either axis, in view-local coordinates,
		 * shows the alignment grid.
		 */
		private int showLineGridPXRange = 5;

		public boolean onTouch(View v, MotionEvent event) {
			if(!eable){
				return false;
			}
			if(sealOperate!=null){
				sealOperate.hideSealOperateWrapper();
			}
			int action = event.getAction();
			// Positions are raw screen coordinates with 48dp removed from y. Hit tests and drag
			// deltas use this space, while the grid check uses view-local getX/getY.
			if (currentSelectTab == FONT) {
				float newEvent_x = (int) event.getRawX();
				float newEvent_y = (int) event.getRawY()-CommonUtil.dip2px(activity, 48);
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 按下事件
					saleable = true;
					isClickRefreshText = false;//默认不刷新文字
					down_x = newEvent_x;
					down_y = newEvent_y;
					imageViewTouchDownX = event.getX();
					imageViewTouchDownY = event.getY();
					// Reset so the first two-finger move records the reference distance instead of
					// scaling.
					baseValue = 0;
					startPoinF.set(newEvent_x, newEvent_y);
					boolean select = selectMyFrame(newEvent_x, newEvent_y);
					// Returning false from ACTION_DOWN means the view does not receive the rest of
					// this gesture.
					if(!select){
						return false;
					}
					if (selectedFrameIndex != -1) {
						addWordFrame = addFrameHolders.get(selectedFrameIndex)
								.getAddWordFrame();
						addWordMatrix = addFrameHolders
								.get(selectedFrameIndex).getAddWordFrame()
								.getMatrix();
						addWordSavedMatrix.set(addWordMatrix);
						// Handle zones are checked in order change, delete, reset, and the first
						// match wins. Change surrounds the bottom-right corner by 60 px, extended
						// 30dp right and down. Delete surrounds the top-left corner, extended 30dp
						// left and up. Reset covers the top-right area, from the bottom-right x to
						// the top-left y.
						AddWordMode = DRAG;
						//变换点
						Rect rect_change = new Rect(
								(int) addWordFrame.rightBottom.x - 60,
								(int) addWordFrame.rightBottom.y - 60,
								(int) addWordFrame.rightBottom.x + 60+CommonUtil.dip2px(getActivity(), 30),
								(int) addWordFrame.rightBottom.y + 60+CommonUtil.dip2px(getActivity(), 30));
						//删除点
						Rect rect_delete = new Rect((int) addWordFrame.leftTop.x
								- 60-CommonUtil.dip2px(getActivity(), 30), (int) addWordFrame.leftTop.y - 60-CommonUtil.dip2px(getActivity(), 30),
								(int) addWordFrame.leftTop.x + 60, (int) addWordFrame.leftTop.y + 60);
						//刷新点
						Rect rect_reset = new Rect(
								(int) addWordFrame.rightBottom.x - 60,
								(int) addWordFrame.leftTop.y - 60-CommonUtil.dip2px(getActivity(), 30),
								(int) addWordFrame.rightBottom.x + 60+CommonUtil.dip2px(getActivity(), 30),
								(int) addWordFrame.leftTop.y + 60);
						// 判断点击的是否是变换点
						if (rect_change.contains((int) newEvent_x,
								(int) newEvent_y)) {
							LogUtils.e("点中了变换");
							// Handle scaling pivots on the current centre and measures against the
							// current half-diagonal.
							midP = midPoint(addWordFrame.leftTop,
									addWordFrame.rightBottom);
							imgLengHalf = spacing(midP,
									addWordFrame.rightBottom);
							oldRotation = rotation(midP, startPoinF);// 计算开始旋转的角度
							AddWordMode = ZOOM;
							// 判断点击是否是删除点
						} else if (rect_delete.contains((int) newEvent_x,
								(int) newEvent_y)) {
							LogUtils.e("点中了删除");
							EventHelper.onEvent(activity, "word_btn", "删除文字");
				    		// After a delete the index is -1, so the rest of the gesture moves
				    		// nothing and the release's snap finds no frame.
				    		deleteMyFrame();
						} else if(rect_reset.contains((int) newEvent_x,(int) newEvent_y)){
							LogUtils.e("点中了刷新");
							// Replaces the text with one from getRandomText; the flag set next
							// stops this press from also opening the editor.
							restWordText(addWordFrame.getRandomText());
							isClickRefreshText = true;
							isUseDefaultContent = true;
							EventHelper.onEvent(activity, "word_btn", "刷新文字");
						}

					} 
					
					break;
				case MotionEvent.ACTION_UP:// 松开事件
					saleable = true;
					AddWordMode = NONE;
					// A tap on a selected frame skips snapping; any other release snaps to the
					// grid.
					boolean checkShowEdit = checkShowEdit(newEvent_x,newEvent_y);
					if(!checkShowEdit){
						checkBondery();
					}
					activity.hideLineGrid();
					// Set after checkShowEdit so that call still sees the value from the previous
					// release.
					isSelectedState = true;
					break;
				case MotionEvent.ACTION_MOVE:// 拖动事件
					float currentX = event.getX();
					float currentY = event.getY();
					if((currentX > imageViewTouchDownX&&currentX-imageViewTouchDownX>showLineGridPXRange)||
							(currentX < imageViewTouchDownX&&imageViewTouchDownX-currentX>showLineGridPXRange)||
							(currentY > imageViewTouchDownY&&currentY-imageViewTouchDownY>showLineGridPXRange)||
							(currentY < imageViewTouchDownY&&imageViewTouchDownY-currentY>showLineGridPXRange)){
						activity.showLineGrid();
					}
					// Scale is the current finger distance over the first distance recorded.
					// Changes under 15 px are ignored: with a base of 200, 260 gives scale 1.3 and
					// 210 does nothing. The pivot midP comes from ACTION_POINTER_DOWN.
					if (event.getPointerCount() == 2) {
						if (selectedFrameIndex != -1) {
							AddWordMode = DOUBLE_ZOOM;
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
							float rotation = rotationforTwo(event) - oldRotation;
							if (baseValue == 0) {
								baseValue = value;
							} else {
								if (value - baseValue >= 15
										|| value - baseValue <= -15) {
									float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
									if (canScale(scale)&&saleable){
										addWordMatrix.set(addWordSavedMatrix);
										addWordMatrix.postScale(scale, scale,
												midP.x, midP.y);// 缩放
									}

								}
							}
						}

					} else if (event.getPointerCount() == 1) {// 单点拖动
						if (selectedFrameIndex != -1) {
							if (AddWordMode == DRAG) {// 拖动
								// Dragging starts only after 6 px of movement from the press.
								// Outside the margin square the event is consumed and the frame
								// stays where it was.
								if ((Math.abs(newEvent_x - down_x) > 6 || Math
										.abs(newEvent_y - down_y) > 6)) {
									// TODO: X和Y有一个不合适,就不能动,怎么处理合适
									if(newEvent_x < App.getInstance().screenWidth
											- padding && newEvent_x > padding
											&& newEvent_y > padding
											&& newEvent_y < App.getInstance().screenWidth
													- padding){
									addWordMatrix.set(addWordSavedMatrix);
									// The offset is measured from the press and applied to the
									// saved matrix, so the position is absolute for this gesture.
									float dx = newEvent_x - startPoinF.x;
									float dy = newEvent_y - startPoinF.y;
									canTranslate(dx, dy);
									}else {
										return true;
									}

								} else {
									return true;
								}
							} else if (AddWordMode == ZOOM) {//旋转+缩放
								// Handle scaling waits until the finger has moved more than 10 px
								// from the press.
								PointF newPoint = new PointF(newEvent_x,
										newEvent_y);
								float newDistance = spacing(startPoinF,
										newPoint);// 移动图片与手指的距离
								float newRotation = rotation(midP, newPoint);// 旋转的角度
								float rotation = newRotation - oldRotation;

								// 现在先不做旋转

									if(newDistance>10){
									float scale = spacing(midP, newPoint)
											/ imgLengHalf;//自由缩小
									if (canScale(scale)&&saleable) {
										addWordMatrix.set(addWordSavedMatrix);
										addWordMatrix.postScale(scale, scale,
												midP.x, midP.y);
									}

								} 
							}
						}

					}
					// After any active mode the corners, hit box and stored matrix are refreshed
					// from the modified matrix.
					if (AddWordMode != NONE && selectedFrameIndex != -1) {
						addWordFrame = addFrameHolders.get(
								selectedFrameIndex).getAddWordFrame();
						adjustLocation(addWordMatrix, addWordFrame);
					}
					break;
				// Lifting one finger of a pinch sets NONE, so the remaining finger does not drag
				// until a new press.
				case MotionEvent.ACTION_POINTER_UP:// 多点松开事件
					AddWordMode = NONE;
					break;
				// Sets the pivot, half-diagonal and starting angle for the pinch from the field
				// addWordFrame set at the press.
				case MotionEvent.ACTION_POINTER_DOWN:
					AddWordMode = NONE;
					if (selectedFrameIndex != -1) {

						midP = midPoint(addWordFrame.leftTop,
								addWordFrame.rightBottom);
						imgLengHalf = spacing(midP, addWordFrame.rightBottom);
						oldRotation = rotationforTwo(event);
					}
					break;
				}
				// The font-tab branch consumes every event it handles.
				return true;
			}else {
				// Same flow outside the font tab, but with tighter handle zones: 60 px around each
				// corner, with the change zone extended 10dp down.
				float newEvent_x = (int) event.getRawX();
				float newEvent_y = (int) event.getRawY()-CommonUtil.dip2px(activity, 48);
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 按下事件
					down_x = newEvent_x;
					down_y = newEvent_y;
					imageViewTouchDownX = event.getX();
					imageViewTouchDownY = event.getY();
					isClickRefreshText = false;//默认不刷新文字
					// When touch is disabled, ACTION_DOWN falls through to the multi-pointer setup
					// below without selecting.
					if (isFontTouchAble) {    
						saleable = true;
						baseValue = 0;
						startPoinF.set(newEvent_x, newEvent_y);
						boolean select = selectMyFrame(newEvent_x, newEvent_y);
						if(!select){
							return false;
						}
						if (selectedFrameIndex != -1) {
							addWordFrame = addFrameHolders.get(selectedFrameIndex)
									.getAddWordFrame();
							addWordMatrix = addFrameHolders
									.get(selectedFrameIndex).getAddWordFrame()
									.getMatrix();
							addWordSavedMatrix.set(addWordMatrix);
							AddWordMode = DRAG;    
							//变换点
							Rect rect_change = new Rect(
									(int) addWordFrame.rightBottom.x - 60,
									(int) addWordFrame.rightBottom.y - 60,
									(int) addWordFrame.rightBottom.x + 60,
									(int) addWordFrame.rightBottom.y + 60+CommonUtil.dip2px(getActivity(), 10));
							//删除点
							Rect rect_delete = new Rect((int) addWordFrame.leftTop.x
									- 60, (int) addWordFrame.leftTop.y - 60, (int) addWordFrame.leftTop.x
									+ 60, (int) addWordFrame.leftTop.y + 60);
							//刷新点
							Rect rect_reset = new Rect(
									(int) addWordFrame.rightBottom.x - 60,
									(int) addWordFrame.leftTop.y - 60,
									(int) addWordFrame.rightBottom.x + 60,
									(int) addWordFrame.leftTop.y + 60);
							// 判断点击的是否是变换点
							if (rect_change.contains((int) newEvent_x,
									(int) newEvent_y)) {
								LogUtils.e("点中了变换");
								midP = midPoint(addWordFrame.leftTop,
										addWordFrame.rightBottom);
								imgLengHalf = spacing(midP,
										addWordFrame.rightBottom);
								oldRotation = rotation(midP, startPoinF);// 计算开始旋转的角度
								AddWordMode = ZOOM;
								// 判断点击是否是删除点
							} else if (rect_delete.contains((int) newEvent_x,
									(int) newEvent_y)) {
								LogUtils.e("点中了删除");
								EventHelper.onEvent(activity, "word_btn", "删除文字");
					    		deleteMyFrame();
							} else if(rect_reset.contains((int) newEvent_x,(int) newEvent_y)){
								LogUtils.e("点中了刷新");
								restWordText(addWordFrame.getRandomText());
								isClickRefreshText = true;
								isUseDefaultContent = true;
								EventHelper.onEvent(activity, "word_btn", "刷新文字");
							} 
							// Consumes the press so the rest of the gesture reaches this listener.
							return true;
						} else {
							isFontTouchAble = false;
							return false;
						}
					}
					// 不可触摸时继续执行下面的多点按下处理
				case MotionEvent.ACTION_POINTER_DOWN:
					AddWordMode = NONE;
					if (selectedFrameIndex != -1) {

						midP = midPoint(addWordFrame.leftTop,
								addWordFrame.rightBottom);
						imgLengHalf = spacing(midP, addWordFrame.rightBottom);
						oldRotation = rotationforTwo(event);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:// 多点松开事件
					AddWordMode = NONE;
					break;
				// Releasing re-enables touch for the next gesture.
				case MotionEvent.ACTION_UP:// 松开事件
					saleable = true;
					isFontTouchAble = true;
					AddWordMode = NONE;

					boolean checkShowEdit = checkShowEdit(newEvent_x,newEvent_y);
					if(!checkShowEdit)//不需要显示编辑框才能checkBondery
					checkBondery();
					activity.hideLineGrid();
					isSelectedState = true;
					break;
				case MotionEvent.ACTION_MOVE:// 拖动事件

					float currentX = event.getX();
					float currentY = event.getY();
					if((currentX > imageViewTouchDownX&&currentX-imageViewTouchDownX>showLineGridPXRange)||
							(currentX < imageViewTouchDownX&&imageViewTouchDownX-currentX>showLineGridPXRange)||
							(currentY > imageViewTouchDownY&&currentY-imageViewTouchDownY>showLineGridPXRange)||
							(currentY < imageViewTouchDownY&&imageViewTouchDownY-currentY>showLineGridPXRange)){
						activity.showLineGrid();
					}
					if (event.getPointerCount() == 2) {
						if (selectedFrameIndex != -1) {
							AddWordMode = DOUBLE_ZOOM;
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
							float rotation = rotationforTwo(event) - oldRotation;
							if (baseValue == 0) {
								baseValue = value;
							} else {
								if (value - baseValue >= 15
										|| value - baseValue <= -15) {
									float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
									if (canScale(scale)&&saleable){
										addWordMatrix.set(addWordSavedMatrix);
										addWordMatrix.postScale(scale, scale,
												midP.x, midP.y);// 缩放
									}

								}
							}
						}

					} else if (event.getPointerCount() == 1) {// 单点拖动
						if (selectedFrameIndex != -1) {
							// Unlike the font-tab branch, this has no 6 px threshold, and leaving
							// the margin does not end the event early.
							if (AddWordMode == DRAG) {// 拖动
								if(newEvent_x < App.getInstance().screenWidth
										- padding && newEvent_x > padding
										&& newEvent_y > padding
										&& newEvent_y < App.getInstance().screenWidth
												- padding){
							 	addWordMatrix.set(addWordSavedMatrix);
								float dx = newEvent_x - startPoinF.x;
								float dy = newEvent_y - startPoinF.y;
								canTranslate(dx, dy);
							}

							} else if (AddWordMode == ZOOM) {//旋转+缩放
								PointF newPoint = new PointF(newEvent_x,
										newEvent_y);
								float newDistance = spacing(startPoinF,
										newPoint);// 移动图片与手指的距离
								float newRotation = rotation(midP, newPoint);
								float rotation = newRotation - oldRotation;

								// 现在先不做旋转

									if(newDistance>10){
									float scale = spacing(midP, newPoint)
											/ imgLengHalf;//自由缩小
									if (canScale(scale)&&saleable){
										addWordMatrix.set(addWordSavedMatrix);
										addWordMatrix.postScale(scale, scale,
												midP.x, midP.y);
									}

								} 
							}
						}

					}
					if (AddWordMode != NONE && selectedFrameIndex != -1) {
						addWordFrame = addFrameHolders.get(
								selectedFrameIndex).getAddWordFrame();
						adjustLocation(addWordMatrix, addWordFrame);
					}
					break;
				}

			}
			// Other events in the non-font-tab branch return false, which lets the view's own
			// onTouchEvent run as well.
			return false;
		}
	}
	
	/**
	 * Euclidean distance; either point null gives 0. Example: (0,0) and (3,4) give 5.
	 */
	private float spacing(PointF a, PointF b) {
		if(a == null || b ==null)
			return 0f;
		float x = a.x - b.x;
		float y = a.y - b.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns a new PointF, so the callers' corner points are not changed.
	 */
	private PointF midPoint(PointF a, PointF b) {
		PointF c = new PointF();
		float x = (a.x + b.x) / 2;
		float y = (a.y + b.y) / 2;
		c.set(x, y);
		return c;
	}

	/**
	 * Angle of the vector from b to a, in degrees from -180 to 180, via atan2.
	 */
	private float rotation(PointF a, PointF b) {// 计算自身与移动的点的旋转角度
		double delta_x = (a.x - b.x);
		double delta_y = (a.y - b.y);
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Angle of the vector from pointer 1 to pointer 0, in degrees, using view-local coordinates.
	 */
	private float rotationforTwo(MotionEvent event) {// 根据触点数 计算两指之间的旋转过的角度
		// 辅助函数 计算两指之间的旋转过的角度
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	/**
	 * Adjusted press position, shared by the drag threshold and checkShowEdit.
	 */
	float down_x;
	float down_y;
	float lastTranslateX;
	float lastTranslateY;

	
	/**
	 * Returns 0 for an empty or null list, otherwise the frame count.
	 */
	public int getAddedFondFrameSize() {
		if(addFrameHolders == null||addFrameHolders.isEmpty()){
			return 0;
		}else{
			return addFrameHolders.size();
		}
	}
	
	
	/**
	 * Field initialisers, including width, run after super() and before this body, so width is
	 * ready here. The grid covers 0..width in steps of width/6: width 1080 gives 0, 180, ... 1080
	 * on both axes, 49 points in all.
	 */
	public FontOperate(OperationActivity activity, FrameLayout rootView,
			FrameLayout operateLayout) {
		super(activity, rootView, operateLayout,FONT);
		wordPadding = CommonUtil.dip2px(activity, 18);
		coordinateArray = new ArrayList<PointF>();
		int wh = (width/6);
		PointF p1 = null;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 7; j++) {
				p1 = new PointF(j*wh,i*wh);
				coordinateArray.add(p1);
			}
		}
	}
	
	/**
	 * Text before the latest edit; restored when an edit goes over the length limit.
	 */
	String beforeChangeString="";

	/**
	 * Rebuilds the panel and selects the top frame.
	 */
	@Override
	public void resetPanelView() {
		createFontOperateView();
	}

	/**
	 * Rebuilds the panel and lets the caller decide whether the top frame is marked selected.
	 */
	public void resetPanelView(boolean selectedFontFrame) {
		createFontOperateView(selectedFontFrame);
	}

	/**
	 * Entry point: the base class shows the font tab, then the panel is built.
	 */
	public void show() {//入口
		super.show(FONT);
		createFontOperateView();
	}
	
	/**
	 * Marks every frame unselected but keeps selectedFrameIndex.
	 */
	public void clearFontFocus(){
		for(int i=addFrameHolders.size()-1;i>=0;i--){
			AddWordFrame addWordFrame = addFrameHolders.get(i).getAddWordFrame();
			addWordFrame.setSelect(false);
		}
        isSelectedState = false;
	}
	
	/**
	 * Also hides the seal wrapper and clears the selection indexes.
	 */
	public void clearEmptyFont(){
		clearFontFocus();
		if(sealOperate != null){
			sealOperate.hideSealOperateWrapper();
		}
		selectedFrameIndex = -1;
		lastSelectedIndex = selectedFrameIndex;
	}
	/**
	 * The panel is built first so the buttons exist when addMyFrame syncs them.
	 */
	public void createFont(){
		createFontOperateView();
		addMyFrame();
	}
	
	private void createFontOperateView() {
		createFontOperateView(true);
	}
	
	/**
	 * Inflates a fresh panel each time and rewires every button. When frames exist, the last index
	 * is selected and the buttons synced even if selectFrame is false; in that case the frame is
	 * not marked selected.
	 */
	private void createFontOperateView(boolean selectFrame) {      
		operateLayout.removeAllViews();
		View fontView = getLayoutInflater().inflate(R.layout.operate_font_layout, null);
		//黑白
		btnWhiteBlack = (ImageButton) fontView.findViewById(R.id.btnFontColor);
		fontColorText = (TextView) fontView.findViewById(R.id.text_font_color);
		btnWhiteBlack.setOnClickListener(fontOnclickListener);
		//字体风格
		btnFont = (ImageButton) fontView.findViewById(R.id.btnFont);
		text_font_style = (TextView) fontView.findViewById(R.id.text_font_style);
		btnFont.setOnClickListener(fontOnclickListener);
		//横竖
		btnFontStyle = (ImageButton) fontView.findViewById(R.id.btnFontStyle);
		text_font_hengshu = (TextView) fontView.findViewById(R.id.text_font_hengshu);
		btnFontStyle.setOnClickListener(fontOnclickListener);
		//添加
		ImageButton ib = (ImageButton) fontView.findViewById(R.id.btnFontAdd);
		ib.setOnClickListener(fontOnclickListener);
		//印章
		View ib_seal = fontView.findViewById(R.id.ib_operate_font_layout_seal);
		ib_seal.setOnClickListener(fontOnclickListener);
		/**创建模板View并添加*/
		createTabsView(fontView);
		operateLayout.addView(fontView);
		activity.showTitleFastSwitchIcon();
		show(FONT);
		//添加的时候设置选中前面的一个文字框
		if(selectFrame){
			setFontSelect();
		}
		if(getAddedFondFrameSize()>0){
                selectedFrameIndex = addFrameHolders.size()-1;
			resetButtonState();
		}

        // The guide image is shown while the stored guideAdjust value is empty.
        if(TextUtils.isEmpty(StorageManager.getString(activity,"guideAdjust",""))){
          View view=  fontView.findViewById(R.id.iv_guide_composition);
            view.setVisibility(View.VISIBLE);
        }

    }
	private Handler handler = new Handler();
	/**
	 * Screen width also serves as the side of the square canvas used for centring, drag limits and
	 * the grid.
	 */
	int width = App.getInstance().screenWidth;
	int height = App.getInstance().screenHeight;

	/**点击编辑按钮弹出的对话框*/
	public void showEditDialog(Context context) {
		// Pre-fills the selected frame's text and caps it at 30 characters. OK applies the text
		// through restWordText; cancel discards it.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		final LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edit_font, null);
		FrameLayout fl = (FrameLayout) ll.findViewById(R.id.fl_dialog_content_container);
        fl.getLayoutParams().width = CommonUtil.dip2px(context,270);

		final EditText editText = (EditText) ll.findViewById(R.id.edittext);
		ll.findViewById(R.id.iv_dialog_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeChangeString= s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String current = s.toString();
				if(TextUtils.isEmpty(current)){
					return;
				}

				// Only characters other than spaces and newlines count. Going over restores the
				// previous text with the caret at the edit's start offset; the restored text is
				// within the limit, so the watcher does not trigger again.
				String textWithoutBlanks = current.replace("\n", "").replace(" ", "");
				if(textWithoutBlanks.length()>30){
					//恢复原状
					editText.setText(beforeChangeString);
					editText.setSelection(start);
					CommonUtil.showToast("只能输入30个字");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		AddWordFrame selectedWordFrame = getSelectedWordFrame();
		if(selectedWordFrame!=null){
			String textStr = selectedWordFrame.getLayout().getText();
			if(!TextUtils.isEmpty(textStr)){
				//设置默认值
				editText.setText(textStr);
				//光标置于最后
				try {
					// Any failure to place the caret is ignored; the dialog still opens.
					editText.setSelection(textStr.length());
				} catch (Exception e) {
					
				}
			}
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		// 设置延迟是为了让对话框弹出
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 300);
		
		((TextView)ll.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// An empty field deletes the frame through restWordText. Any OK marks the content
				// as user-entered.
				String editStr = editText.getText().toString();
				restWordText(editStr);
			    isUseDefaultContent = false;
			}
		});
		((TextView)ll.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(ll);
		// 防止&处理软键盘弹出事件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.create();
		}
		// Only the two buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}
	public SealOperate getSealOperate() {
		return sealOperate;
	}
	/**
	 * Moves the selection to the top frame and applies the typeface. The re-layout keeps the
	 * matrix, so the top-left corner stays fixed while the size changes.
	 */
	public void changeTypeface(Typeface currentTypeface) {
		setFontSelect();
		final AddWordFrame addWordFrame = getSelectedWordFrame();
        if(addWordFrame!=null){
            AddWordOutsideLinearLayout layout = addWordFrame.getLayout();
            layout.setTypeface(currentTypeface);
            
            layout.layoutWidthAndHeight(layout, new AddWordOutsideLinearLayout.OnLayoutWidth() {
                @Override
                public void layout(int width, int height) {
                    addWordMatrix =addWordFrame.getMatrix();
                    addWordSavedMatrix.set(addWordMatrix);
                    adjustLocation(addWordMatrix, addWordFrame);
                }
            });
        }
	}
	/**
	 * Selects the last frame without deselecting any other.
	 */
	public void setFontSelect(){
	    if(addFrameHolders!=null&&!addFrameHolders.isEmpty()){
            selectedFrameIndex = addFrameHolders.size()-1;
			int size = addFrameHolders.size();
			addFrameHolders.get(size-1).getAddWordFrame().setSelect(true);
        }
    }
    /**
     * These two lists stay index-aligned with addFrameHolders. Every add appends to all three and
     * every delete removes the same index from all three, so selectedFrameIndex indexes each
     * of them.
     */
    private List<Integer> wordColors = new ArrayList<>();//1白  2黑
    private List<Integer> wordAligns = new ArrayList<>();//1横       2竖

    public boolean getIsUseDefaultContent() {
		return isUseDefaultContent;
	}

    public String getCurrentColor() {
        return currentColor;
    }

    public String getCurrentHengshu() {
        return currentHengshu;
    }

	private String currentFontTypefaceId;

	public String getCurrentFontTypefaceId() {
		return currentFontTypefaceId;
	}

	public void setCurrentFontTypefaceId(String currentFontTypefaceId) {
		this.currentFontTypefaceId = currentFontTypefaceId;
	}
}
