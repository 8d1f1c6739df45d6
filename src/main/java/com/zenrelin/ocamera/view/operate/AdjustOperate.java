/*
 * Drives the photo editor's adjust panel: cropping, brightness, contrast, saturation and sharpness
 * sliders, plus the composition guide buttons. Each tool swaps its own inflated panel into
 * operateLayout, and closing or confirming returns through resetPanelView to the main adjust
 * panel. The slider tools preview live on the activity's GPUImageView through myFilter. On confirm
 * they render cropBitmap through a newly built MyFilter and pass the result to the activity with
 * createGpuResult. Cropping always starts from originBitmap, and a confirmed crop becomes the
 * source for later slider renders.
 */
package com.zenrelin.ocamera.view.operate;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FilterUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.OperationActivity;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AdjustOperate extends BaseOperate {
	/**
	 * Tool codes passed to createGpuImageView and switched on by its listeners, by initSeekValue
	 * and by createBitmap.
	 */
	private static final int TYPE_BRIGHTNESS = 1;
	private static final int TYPE_CONTRAST = 2;
	private static final int TYPE_SATURATION = 3;
	private static final int TYPE_STRUCTURE = 4;

	CropImageView cropImageView;
	GPUImageView gpuImageView;

	/**
	 * cropBitmap is the source image for every slider render; it starts as originBitmap and is
	 * replaced by each confirmed crop.
	 */
	Bitmap cropBitmap;
	Bitmap originBitmap;
	Bitmap operateBitmap;

	FrameLayout cropLayout;

	MyFilter myFilter;

	private CompositionOperate compositionOperate;

	private ImageButton ibCircle;
	private ImageButton ibSquare;

	/**
	 * Each is set to true when the matching slider is confirmed in createBitmap; nothing in this
	 * class resets them.
	 */
	public boolean hasUseBrightness = false;
	public boolean hasUseContrast = false;
	public boolean hasUseSaturation = false;
	public boolean hasUseStructure = false;

	public AdjustOperate(OperationActivity activity, FrameLayout frameLayout, FrameLayout cropLayout) {
		super(activity, null, frameLayout, ADJUST);
		this.cropLayout = cropLayout;
		myFilter = new MyFilter(FilterUtil.generateBaseFilter(activity));
	}

	/**
	 * Call this before any panel is built: screenWidth sizes the crop view, and the bitmaps feed
	 * both cropping and rendering.
	 */
	public void initParams(int screenWidth, Bitmap mOrigBitmap, Bitmap bitmap, OnTabListner tabListner, View saveView, View backView) {
		super.initParams(screenWidth, tabListner, saveView, backView);
		this.originBitmap = mOrigBitmap;
		this.operateBitmap = bitmap;
		this.cropBitmap = originBitmap;
	}

	public void createAdjust() {
		createAdjustOperateView();
	}

	/**
	 * Rebuilt on every return to the main panel, so ibCircle and ibSquare always point at the
	 * buttons of the newest inflated view, which checkGuide then animates.
	 */
	public void createAdjustOperateView() {
		operateLayout.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.operate_adjust_layout, null);
		View viewCrop = view.findViewById(R.id.btnCrop);
		View btnBrightness = view.findViewById(R.id.btnBrightness);
		View btnContrast = view.findViewById(R.id.btnContrast);
		View btnSaturation = view.findViewById(R.id.btnSaturation);
		View btnStructure = view.findViewById(R.id.btnStructure);
		viewCrop.setOnClickListener(adjustClickListener);
		btnBrightness.setOnClickListener(adjustClickListener);
		btnContrast.setOnClickListener(adjustClickListener);
		btnSaturation.setOnClickListener(adjustClickListener);
		btnStructure.setOnClickListener(adjustClickListener);
		ibCircle = (ImageButton) view.findViewById(R.id.btnCircle);
		ibCircle.setOnClickListener(adjustClickListener);
		ibSquare = (ImageButton) view.findViewById(R.id.btnSquare);
		ibSquare.setOnClickListener(adjustClickListener);

		createTabsView(view);

		operateLayout.addView(view);

		activity.showTitleFastSwitchIcon();

		// 用户引导效果
		StorageManager.putString(activity, "guideAdjust", "1");
		// checkGuide animates ibCircle and ibSquare, so it must run after they are looked up
		// above.
		checkGuide();

	}

	/**
	 * Shows the crop panel and the crop overlay; the title buttons stay hidden until
	 * resetPanelView restores them.
	 */
	private void createEditCropView() {

		hideTitleButtons();
		operateLayout.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.operate_crop_layout_2, null);

		View btnCrop_ziyou = view.findViewById(R.id.btnCropZiyou);
		View btnCrop_1_1 = view.findViewById(R.id.btnCrop_1_1);
		View btnCrop_3_2 = view.findViewById(R.id.btnCrop_3_2);
		View btnCrop_21_9 = view.findViewById(R.id.btnCrop_21_9);
		btnCrop_ziyou.setOnClickListener(cropClickListener);
		btnCrop_1_1.setOnClickListener(cropClickListener);
		btnCrop_3_2.setOnClickListener(cropClickListener);
		btnCrop_21_9.setOnClickListener(cropClickListener);

		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropLayout.setVisibility(View.GONE);
				resetPanelView();
				EventHelper.onEvent(getActivity(), "adjust_btn", "裁剪取消");
			}
		});

		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On confirm the cropped image becomes both cropBitmap and operateBitmap, so the
				// next slider preview and render start from it.
				cropBitmap = cropImageView.getCroppedImage();

				activity.createCropResult(cropBitmap);

				operateBitmap = cropBitmap;

				// When MyFilter.isModify is set, the adjustments are re-applied to the cropped
				// image and handed to the activity as a new GPU result.
				if (MyFilter.isModify) {
					GPUImage gpuImage = new GPUImage(getActivity());

					gpuImage.setImage(cropBitmap);
					gpuImage.setFilter(new MyFilter(FilterUtil.generateBaseFilter(activity)));
					Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();

					activity.createGpuResult(bitmap);
				}

				clearGpu();

				EventHelper.onEvent(getActivity(), "adjust_btn", "裁剪确定");

				cropLayout.setVisibility(View.GONE);
				resetPanelView();
			}
		});

		operateLayout.addView(view);

		// The CropImageView is made only once, square at screenWidth by screenWidth, holding
		// originBitmap. Later visits reuse it, so the crop box and ratio setting persist, and each
		// crop is taken from originBitmap rather than from an earlier crop.
		if (cropImageView == null) {
			cropImageView = new CropImageView(getActivity());
			cropImageView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
			cropImageView.setBackgroundColor(Color.BLACK);
			cropImageView.setGuidelines(2);
			cropImageView.setImageBitmap(originBitmap);

			cropLayout.addView(cropImageView);
			cropLayout.setVisibility(View.VISIBLE);
		} else {
			cropLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the slider panel for one tool: the activity's font and seal operations are disabled
	 * and the original-image receiver is shown until close or confirm reverses both.
	 */
	private void createGpuImageView(final int type) {
		activity.disenableFontSealOperate();
		activity.setFlDisplayOrigImageReciverVisibility(View.VISIBLE);
		operateLayout.removeAllViews();
		hideTitleButtons();
		View view = getLayoutInflater().inflate(R.layout.operate_progress_layout, null);
		View line = view.findViewById(R.id.view_opreate_progress_starting_point);
		line.setVisibility(View.VISIBLE);
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		final TextView textView = (TextView) view.findViewById(R.id.level_text);
		// initSeekValue reads the myFilter in place before the replacement below. Its setProgress
		// call runs before the change listener is attached, so seeding the slider fires no
		// callback.
		initSeekValue(type, seekBar, textView, line);

		myFilter = new MyFilter(FilterUtil.generateBaseFilter(activity));
		// The preview is drawn from cropBitmap, the bitmap that 确定 renders.
		activity.showGpuImageView(cropBitmap, myFilter);
		gpuImageView = activity.getGpuImageView();
		gpuImageView.setFilter(myFilter);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				switch (type) {
				case TYPE_BRIGHTNESS:
					myFilter.setBrightness(progress);
					textView.setText("" + (progress - 100));
					break;
				case TYPE_CONTRAST:
					myFilter.setContrast(progress);
					textView.setText("" + (progress - 100));
					break;
				case TYPE_SATURATION:
					myFilter.setSaturation(progress);
					textView.setText("" + (progress - 100));
					break;
				case TYPE_STRUCTURE:
					myFilter.setSharpness(progress);
					textView.setText("" + (progress));
					break;
				}

				gpuImageView.requestRender();

			}
		});

		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel renders nothing: hideGpuLayout destroys myFilter and rebuilds the main
				// panel.
				hideGpuLayout();
				activity.showTitleFastSwitchIcon();
				switch (type) {
				case TYPE_BRIGHTNESS:
					EventHelper.onEvent(getActivity(), "adjust_btn", "亮度取消");
					break;
				case TYPE_CONTRAST:
					EventHelper.onEvent(getActivity(), "adjust_btn", "对比度取消");
					break;
				case TYPE_SATURATION:
					EventHelper.onEvent(getActivity(), "adjust_btn", "饱和度取消");
					break;
				case TYPE_STRUCTURE:
					EventHelper.onEvent(getActivity(), "adjust_btn", "结构取消");
					break;
				}
				activity.setFlDisplayOrigImageReciverVisibility(View.GONE);
			}
		});

		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showTitleFastSwitchIcon();
				// createBitmap runs before hideGpuLayout, so myFilter receives the chosen value
				// before it is destroyed.
				final int value = seekBar.getProgress();
				createBitmap(type, value);
				hideGpuLayout();
				activity.setFlDisplayOrigImageReciverVisibility(View.GONE);
			}
		});

		operateLayout.addView(view);

	}

	/**
	 * Activity.runOnUiThread runs the block at once when called on the UI thread, as from the OK
	 * click. The value is therefore stored and the render finished before the caller continues.
	 */
	private void createBitmap(final int type, final int value) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				switch (type) {
				case TYPE_BRIGHTNESS:
					myFilter.setBrightnessValue(value);
					EventHelper.onEvent(getActivity(), "adjust_btn", "亮度确定");
					hasUseBrightness = true;
					break;
				case TYPE_CONTRAST:
					myFilter.setContrastValue(value);
					EventHelper.onEvent(getActivity(), "adjust_btn", "对比度确定");
					hasUseContrast = true;
					break;
				case TYPE_SATURATION:
					myFilter.setSaturationValue(value);
					EventHelper.onEvent(getActivity(), "adjust_btn", "饱和度确定");
					hasUseSaturation = true;
					break;
				case TYPE_STRUCTURE:
					myFilter.setSharpnessValue(value);
					EventHelper.onEvent(getActivity(), "adjust_btn", "结构确定");
					hasUseStructure = true;
					break;
				}

				// The render uses cropBitmap and a freshly built MyFilter, not the preview's
				// myFilter instance.
				GPUImage gpuImage = new GPUImage(getActivity());

				gpuImage.setImage(cropBitmap);
				gpuImage.setFilter(new MyFilter(FilterUtil.generateBaseFilter(activity)));
				Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();

				activity.createGpuResult(bitmap);
			}

		});

	}

	/**
	 * Maps the filter's current value to slider progress. Brightness 0.0 in -0.3..0.3 gives (0 +
	 * 0.3) * 200 / 0.6 = 100, so the slider starts centred and the label reads 0; contrast 1.0 and
	 * saturation 1.0 also give 100. Sharpness uses a 0..100 scale with no centre line, so 0.5
	 * gives 50.
	 */
	private void initSeekValue(final int type, SeekBar seekBar, TextView textView, View line) {
		int value = 0;
		switch (type) {
		case TYPE_BRIGHTNESS:
			value = seekPercent(myFilter.getBrightness(), -0.3f, 0.3f);
			textView.setText("" + (value - 100));
			seekBar.setMax(200);
			line.setVisibility(View.VISIBLE);
			break;
		case TYPE_CONTRAST:
			value = seekPercent(myFilter.getContrast(), 0.6f, 1.4f);
			textView.setText("" + (value - 100));
			seekBar.setMax(200);
			line.setVisibility(View.VISIBLE);
			break;
		case TYPE_SATURATION:
			value = seekPercent(myFilter.getSaturation(), 0.0f, 2.0f);
			textView.setText("" + (value - 100));
			seekBar.setMax(200);
			line.setVisibility(View.VISIBLE);
			break;
		case TYPE_STRUCTURE:
			value = seekPercentForStructure(myFilter.getSharpness(), 0.0f, 1.0f);
			textView.setText("" + value);
			seekBar.setMax(100);
			line.setVisibility(View.GONE);
			break;
		}
		seekBar.setProgress(value);
	}

	/**
	 * Returns to the main adjust panel: the title buttons come back, the panel is rebuilt and the
	 * font and seal operations are re-enabled.
	 */
	@Override
	public void resetPanelView() {
		showTitleButtons();

		createAdjustOperateView();

		activity.enableFontSealOperate();
	}
	
	/**
	 * Marks ADJUST as the selected tab before building the panel.
	 */
	public void show() {
		currentSelectTab = ADJUST;
		resetSelectTab(currentSelectTab);
		// 初始化面板视图
		createAdjustOperateView();
	}

	@Override
	public void hide() {
		clearGpu();
	}

	/**
	 * Hides the activity's preview only if this class obtained it, then drops the reference so
	 * repeated calls do nothing further.
	 */
	private void clearGpu() {
		if (gpuImageView != null) {
			activity.hideGpuImageView();
		}
		gpuImageView = null;
	}

	/**
	 * Shared by cancel and confirm of the slider tools. myFilter is destroyed here, and
	 * createGpuImageView builds a new one the next time it runs.
	 */
	private void hideGpuLayout() {
		myFilter.destroy();
		showTitleButtons();
		resetPanelView();

		clearGpu();

		activity.enableFontSealOperate();
	}

	/**
	 * Routes the main panel buttons; the circle and square buttons share one lazily created
	 * CompositionOperate that is kept for later clicks.
	 */
	private View.OnClickListener adjustClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCrop:
				setTitleText("裁剪");
				createEditCropView();
				break;
			case R.id.btnContrast:
				setTitleText("对比度");
				createGpuImageView(TYPE_CONTRAST);
				break;
			case R.id.btnBrightness:
				setTitleText("亮度");
				createGpuImageView(TYPE_BRIGHTNESS);
				break;
			case R.id.btnSaturation:
				setTitleText("饱和度");
				createGpuImageView(TYPE_SATURATION);
				break;
			case R.id.btnStructure:
				setTitleText("锐化");
				createGpuImageView(TYPE_STRUCTURE);
				break;
			case R.id.btnCircle:
				if (compositionOperate == null) {
					compositionOperate = new CompositionOperate(AdjustOperate.this);
				}
				compositionOperate.onCircleClick();
				break;
			case R.id.btnSquare:
				if (compositionOperate == null) {
					compositionOperate = new CompositionOperate(AdjustOperate.this);
				}
				compositionOperate.onSquareClick();
				break;
			}
		}
	};

	/**
	 * Sets the crop box ratio. It is reachable only from the crop panel, which creates
	 * cropImageView first. Free mode only releases the fixed ratio and sets no new one. eventLabel
	 * records the last choice.
	 */
	private View.OnClickListener cropClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btnCrop_1_1) {
				cropImageView.setFixedAspectRatio(true);
				cropImageView.setAspectRatio(1, 1);
				EventHelper.onEvent(getActivity(), "adjust_btn", "裁剪比例1:1");
				eventLabel = "裁剪比例1:1";
			} else if (v.getId() == R.id.btnCrop_3_2) {
				cropImageView.setFixedAspectRatio(true);
				cropImageView.setAspectRatio(3, 2);
				EventHelper.onEvent(getActivity(), "adjust_btn", "裁剪比例3:2");
				eventLabel = "裁剪比例3:2";
			} else if (v.getId() == R.id.btnCrop_21_9) {
				cropImageView.setFixedAspectRatio(true);
				cropImageView.setAspectRatio(21, 9);
				EventHelper.onEvent(getActivity(), "adjust_btn", "裁剪比例21:9");
				eventLabel = "裁剪比例21:9";
			} else if (v.getId() == R.id.btnCropZiyou) {
				EventHelper.onEvent(getActivity(), "adjust_btn", "裁剪比例\"自由\"");
				eventLabel = "裁剪比例\"自由\"";
				cropImageView.setFixedAspectRatio(false);
			}

		}
	};

	// 构图引导: 构图按钮循环缩放动画
	private void checkGuide() {
		// The guide runs only while the guideComposition key is empty; its click handler stores
		// "1", so later panel builds skip it.
		String guideComposition = StorageManager.getString(activity, "guideComposition", "");
		if (TextUtils.isEmpty(guideComposition)) {
			final ScaleAnimation scaleAnimationBig2Small = new ScaleAnimation(1f, 0.75f, 1f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			final ScaleAnimation scaleAnimationSmall2Big = new ScaleAnimation(0.75f, 1f, 0.75f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimationBig2Small.setFillAfter(true);
			scaleAnimationBig2Small.setDuration(900);
			scaleAnimationSmall2Big.setFillAfter(true);
			scaleAnimationSmall2Big.setDuration(900);
			// Each animation starts the other when it ends, so both buttons keep pulsing between
			// full and 0.75 size, in 900 ms steps around their centres.
			scaleAnimationBig2Small.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ibCircle.startAnimation(scaleAnimationSmall2Big);
					ibSquare.startAnimation(scaleAnimationSmall2Big);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			scaleAnimationSmall2Big.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ibCircle.startAnimation(scaleAnimationBig2Small);
					ibSquare.startAnimation(scaleAnimationBig2Small);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			ibCircle.startAnimation(scaleAnimationBig2Small);
			ibSquare.startAnimation(scaleAnimationBig2Small);
			activity.showGuideComposition(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.hideGuideContainer();
					StorageManager.putString(activity, "guideComposition", "1");
				}
			});
		}
	}

	/**
	 * Scales value from min..max onto 0..200 and truncates toward zero: brightness 0.1 gives 0.4 *
	 * 200 / 0.6 = 133.3, which becomes 133. The result is not clamped here.
	 */
	private int seekPercent(float value, float min, float max) {
		return (int) ((value - min) * 200 / (max - min));
	}

	/**
	 * Same mapping onto 0..100, for the sharpness slider, whose max is 100.
	 */
	private int seekPercentForStructure(float value, float min, float max) {
		return (int) ((value - min) * 100 / (max - min));
	}

	/**
	 * 根据进度值获取范围内的实际数
	 * @param percent 进度值(0-200)
	 * @param min	范围内的最小值
	 * @param max	范围内的最大值
	 * @return 范围内对应的实际数
	 */
	protected float range(int percent, float min, float max) {
		// Inverse of seekPercent: percent 100 with -0.3..0.3 gives 0.6 * 100 / 200 - 0.3 = 0.0.
		// The product is a float, so the division by 200 does not truncate.
		return ((max - min) * percent / 200 + min);
	}

}
