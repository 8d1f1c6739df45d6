/*
 * Builds the filter panel of the photo editing screen: a horizontal list of filter thumbnails,
 * made from stored server filter info or from a fixed built-in set. Tapping a new filter renders
 * it offscreen over the original bitmap with GPUImage and hands the result to the activity.
 * Tapping the selected filter again, unless it is the original-image entry, swaps the list for an
 * intensity slider that previews live in the activity's GPUImageView. OK writes the intensity to
 * the current filter and re-renders; close discards it. The shared state is currentIntensity, the
 * preview view and the slider-visible flag, plus a first-run guide that pulses a list item.
 */
package com.zenrelin.ocamera.view.operate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.filter.ChenshaFilterBuilder;
import com.zenrelin.ocamera.filter.CommonFilterBuilder;
import com.zenrelin.ocamera.filter.GanlanFilterBuilder;
import com.zenrelin.ocamera.filter.KongqueFilterBuilder;
import com.zenrelin.ocamera.filter.LaikaFilterBuilder;
import com.zenrelin.ocamera.filter.MyGPUImageBlendFilter;
import com.zenrelin.ocamera.filter.QiantengFilterBuilder;
import com.zenrelin.ocamera.filter.ShenyanFilterBuilder;
import com.zenrelin.ocamera.filter.ShuiqingFilterBuilder;
import com.zenrelin.ocamera.model.FilterDownloadState;
import com.zenrelin.ocamera.model.FilterLocalDataModel;
import com.zenrelin.ocamera.rest.model.FilterServerDataModel;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.FilterDownloadUtil;
import com.zenrelin.ocamera.util.FilterUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.OperationActivity;
import com.zenrelin.ocamera.view.adapter.FiltersAdapter;
import com.umeng.socialize.sina.helper.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterOperate extends BaseOperate {
    /**
     * Typed as OperationActivity so the activity-specific calls below are available; the
     * constructor fills it from the base class field.
     */
    private OperationActivity activity;

    private View contentView;
    private RecyclerView filterListView;

    private GPUImageView gpuImageView;
    /**
     * Slider intensity in the range 0.0 to 1.0, progress divided by 100. It is loaded from the
     * current filter in init and createProgressView, and written back to the filter only when OK
     * is pressed.
     */
    private float currentIntensity = 1.0f;

    /**
     * Full-size source for the thumbnails and for every render, so each new filter starts from the
     * unfiltered image and filters never stack.
     */
    private Bitmap originBitmap;
    private Bitmap operateBitmap;
    /**
     * View currently pulsing for the filter guide; startGuideAnim replaces it and clears the old
     * view's animation.
     */
    private View animItemView;
    /**
     * Gates startGuideAnim; checkGuide sets it and opening the slider clears it.
     */
    private boolean isShowGuideAnim = false;
    /**
     * True only between createProgressView and OK or close.
     */
    private Boolean isProgressLayoutVisible = false;

    public FilterOperate(OperationActivity activity, FrameLayout operateLayout) {
        super(activity, null, operateLayout, FILTER);
        this.activity = super.activity;
    }

    /**
     * Must run before the panel is shown, since the list build scales originBitmap. It reads the
     * intensity of the activity's current filter, so that filter must be set.
     */
    public void init(int screenWidth, Bitmap originBitmap, Bitmap operateBitmap, OnTabListner tabListner, View saveView, View backView) {
        super.initParams(screenWidth, tabListner, saveView, backView);
        this.originBitmap = originBitmap;
        this.operateBitmap = operateBitmap;
        currentIntensity = activity.getCurrentFilter().intensity;
        createFilterOperateView();
    }

    @Override
    public void resetPanelView() {
        // Restores the title buttons that createProgressView hides, then rebuilds the list panel.
        showTitleButtons();
        createFilterOperateView();
    }

    private void createFilterOperateView() {
        // Clearing first keeps one panel in the layout, which drops the slider panel when
        // returning from it.
        operateLayout.removeAllViews();

        contentView = getLayoutInflater().inflate(R.layout.operate_filter_layout, operateLayout, false);
        createTabsView(contentView);
        createFilterListView();

        operateLayout.addView(contentView);

        // The guide image stays visible until a non-empty "guideAdjust" value is stored; this
        // class only reads that key.
        if(TextUtils.isEmpty(StorageManager.getString(activity,"guideAdjust","")))
            contentView.findViewById(R.id.iv_guide_composition).setVisibility(View.VISIBLE);

        activity.showTitleFastSwitchIcon();

        System.gc();
    }

    private void createFilterListView() {
        filterListView = (RecyclerView) contentView.findViewById(R.id.rv_operate_filter_filters);

        LinearLayoutManager filterListLayoutManager = new LinearLayoutManager(activity);
        filterListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Starts the list at the original-image entry.
        filterListLayoutManager.scrollToPosition(0);

        filterListView.setLayoutManager(filterListLayoutManager);
        filterListView.setHasFixedSize(true);

        bindFilterDataToAdapter();
    }

    private void bindFilterDataToAdapter() {
        // Each entry shares one square thumbnail. For example, a 3000x2000 original with a 200 px
        // item size gives a 200x200 thumbnail, so the aspect ratio is not kept; the false flag
        // turns off bilinear filtering when scaling.
        int itemSize = (int) activity.getResources().getDimension(R.dimen.filter_item_size);
        Bitmap thumbImage = Bitmap.createScaledBitmap(originBitmap, itemSize, itemSize, false);
        List<FilterLocalDataModel> filterDataList = new ArrayList<>();
        String filterInfoString = StorageManager.getString(activity, "filterInfo");
        // Index 0 is always the unfiltered "原图" entry with a null filter; the catch block below
        // keeps it.
        filterDataList.add(new FilterLocalDataModel(thumbImage, "原图", null));
        if (TextUtils.isEmpty(filterInfoString)) {
            filterDataList.addAll(buildDefaultFilter(thumbImage));
        } else {
            try {
                List<FilterServerDataModel> filterServerDataList = JSON.parseArray(filterInfoString, FilterServerDataModel.class);
                // The queue is refreshed before it is read, so the states attached below reflect
                // the current downloads.
                FilterDownloadUtil.refreshDownloadQueue();
                Map<String, FilterDownloadState> filterDownloadQueue = FilterDownloadUtil.getDownloadQueue();

                for (FilterServerDataModel filterServerData : filterServerDataList) {
                    // Ids 10001 to 10007 map to built-in builders that get the server display
                    // name; any other id is a downloadable lookup filter.
                    switch (filterServerData.id) {
                        case "10001":
                            filterDataList.add(new LaikaFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        case "10002":
                            filterDataList.add(new GanlanFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        case "10003":
                            filterDataList.add(new ChenshaFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        case "10004":
                            filterDataList.add(new KongqueFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        case "10005":
                            filterDataList.add(new ShenyanFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        case "10006":
                            filterDataList.add(new ShuiqingFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        case "10007":
                            filterDataList.add(new QiantengFilterBuilder().build(activity, thumbImage, filterServerData.name));
                            break;
                        default:
                            FilterLocalDataModel filterLocalData;
                            // A downloaded filter is loaded from the filter directory under the
                            // MD5 hex of its lut_image value plus ".ocm"; shadow equal to "1" sets
                            // the builder's last flag.
                            if(FilterDownloadUtil.filterFileExist(filterServerData))
                                filterLocalData = new CommonFilterBuilder().build(activity, thumbImage, filterServerData.name, new File(FileUtil.getFilterFilePath(), MD5.hexdigest(filterServerData.lut_image) + ".ocm").getAbsolutePath(), TextUtils.equals(filterServerData.shadow,"1"));
                            else {
                                // Not downloaded yet, so the entry shows the plain thumbnail with
                                // no filter. It takes its state from the download queue keyed by
                                // server id, or a new undownloaded state when that id is not queued.
                                filterLocalData = new FilterLocalDataModel(thumbImage, filterServerData.name, null);
                                // When the queue is null, no download state is attached to the
                                // entry.
                                if (filterDownloadQueue != null) {
                                    FilterDownloadState currentFilterDownloadState = filterDownloadQueue.get(filterServerData.id);
                                    if (currentFilterDownloadState == null) {
                                        // The new state is attached to this entry only; it is not
                                        // added to the queue here.
                                        currentFilterDownloadState = new FilterDownloadState();
                                        currentFilterDownloadState.filterId = filterServerData.id;
                                        currentFilterDownloadState.filterServerDataModel = filterServerData;
                                    }
                                    filterLocalData.downloadState = currentFilterDownloadState;
                                }
                            }
                            filterDataList.add(filterLocalData);
                            break;
                    }
                }

            } catch (Exception error) {
                // Entries added before the failure are dropped; only the original-image entry stays.
                filterDataList.subList(1, filterDataList.size()).clear();
                // A parse error or a builder failure therefore gives the same eight entries as
                // having no stored info: the original plus the seven built-ins.
                filterDataList.addAll(buildDefaultFilter(thumbImage));
            }
        }

        // Selection is compared by filterName, so a tap on any entry whose name matches the
        // current filter counts as a repeat tap. Null items are ignored.
        FiltersAdapter filtersAdapter = new FiltersAdapter(activity, filterDataList, new FiltersAdapter.OnItemClickListener() {
            @Override
            public void onClick(FilterLocalDataModel filterLocalData) {
                if (filterLocalData != null) {
                    EventHelper.onEvent(activity, "filter_btn", filterLocalData.filterName);
                    if(TextUtils.equals(filterLocalData.filterName,activity.getCurrentFilter().filterName)) {
                        //除原图外，再次点击滤镜弹出效果按钮调整
                        if(!TextUtils.equals("原图",filterLocalData.filterName)) {

                            // Stops startGuideAnim from starting a pulse while the slider is open.
                            isShowGuideAnim = false;
                            createProgressView();
                        }
                    }else{
                        // The static modified flag is set only when the selection actually
                        // changes, not on a repeat tap.
                        MyFilter.isModify = true;
                        fillFilter(filterLocalData);
                        checkGuide();
                    }
                }
            }
        }, activity.getCurrentFilter(),this);
        filterListView.setAdapter(filtersAdapter);
        filtersAdapter.notifyDataSetChanged();
    }

    /**
     * The seven built-ins in the same order as ids 10001 to 10007, each built with a null name.
     */
    private List<FilterLocalDataModel> buildDefaultFilter(Bitmap thumbImage) {
        List<FilterLocalDataModel> filterDataList = new ArrayList<>();
        filterDataList.add(new LaikaFilterBuilder().build(activity, thumbImage, null));
        filterDataList.add(new GanlanFilterBuilder().build(activity, thumbImage, null));
        filterDataList.add(new ChenshaFilterBuilder().build(activity, thumbImage, null));
        filterDataList.add(new KongqueFilterBuilder().build(activity, thumbImage, null));
        filterDataList.add(new ShenyanFilterBuilder().build(activity, thumbImage, null));
        filterDataList.add(new ShuiqingFilterBuilder().build(activity, thumbImage, null));
        filterDataList.add(new QiantengFilterBuilder().build(activity, thumbImage, null));
        return filterDataList;
    }

    /**
     * The current filter is set on the activity before the base filter is generated from the
     * activity. The full-size origin is rendered offscreen, not in the live preview, and the
     * bitmap goes to createGpuResult.
     */
    private void fillFilter(FilterLocalDataModel filterLocalData) {
        activity.setCurrentFilter(filterLocalData);

        GPUImage gpuImage = new GPUImage(getActivity());
        gpuImage.setImage(originBitmap);
        MyFilter myFilter = new MyFilter(FilterUtil.generateBaseFilter(activity));
        gpuImage.setFilter(myFilter);
        Bitmap gpuBitmap = gpuImage.getBitmapWithFilterApplied();
        activity.createGpuResult(gpuBitmap);
    }

    /**
     * Replaces the list with the slider panel and shows the activity's GPUImageView as a live
     * preview of the current filter.
     */
    private void createProgressView() {
        isProgressLayoutVisible = true;
        activity.disenableFontSealOperate();
        operateLayout.removeAllViews();
        hideTitleButtons();
        setTitleText(activity.getCurrentFilter().filterName);
        // initialize our view to operate layout
        View view = getLayoutInflater().inflate(R.layout.operate_progress_layout, null);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFilterProgressLayout();
            }
        });
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the list and hides the preview first, then stores the intensity on the
                // current filter before the base filter is generated again, so the full-size
                // render uses the new value.
                hideGpuLayout();
                activity.getCurrentFilter().intensity = currentIntensity;
                GPUImage gpuImage = new GPUImage(getActivity());
                gpuImage.setImage(originBitmap);
                MyFilter myFilter = new MyFilter(FilterUtil.generateBaseFilter(activity));
                gpuImage.setFilter(myFilter);
                Bitmap gpuBitmap = gpuImage.getBitmapWithFilterApplied();
                activity.createGpuResult(gpuBitmap);
                EventHelper.onEvent(activity, "filter_btn", "滤镜完成");

                isProgressLayoutVisible = false;
            }
        });

        // The preview gets its own MyFilter; the slider listener casts the view's filter back to
        // MyFilter to reach the base filter.
        MyFilter myFilter = new MyFilter(FilterUtil.generateBaseFilter(activity));
        activity.showGpuImageView(myFilter);
        gpuImageView = activity.getGpuImageView();
        gpuImageView.setFilter(myFilter);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        final TextView tvProgressValue = (TextView) view.findViewById(R.id.level_text);
        seekBar.setMax(100);
        // Re-read on every opening, so a value left from a cancelled session is discarded. For
        // example, an intensity of 0.755 gives progress 75, since the cast truncates.
        currentIntensity = activity.getCurrentFilter().intensity;
        int progressValue = (int) (currentIntensity * 100);
        seekBar.setProgress(progressValue);
        tvProgressValue.setText(String.valueOf(progressValue));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    tvProgressValue.setText(String.valueOf(progress));
                    // Progress 0 to 100 maps to 0.0 to 1.0; 40 gives 0.4.
                    currentIntensity = progress / 100f;
                    GPUImageLookupFilter currentGpuFilter = null;
                    // The class of the current filter model decides the layout of the preview's
                    // base filter: either a plain lookup filter, or a group whose index 2 is the
                    // lookup and whose indices 0 and 1 are blend filters. Each blend's mix scales
                    // its maximum, so a max mix of 0.6 at intensity 0.5 becomes 0.3.
                    if (activity.getCurrentFilter().filter instanceof GPUImageLookupFilter) {
                        currentGpuFilter = (GPUImageLookupFilter) ((MyFilter) gpuImageView.getFilter()).getBaseFilter();
                    } else if (activity.getCurrentFilter().filter instanceof GPUImageFilterGroup) {
                        GPUImageFilterGroup gpuImageFilterGroup = (GPUImageFilterGroup) ((MyFilter) gpuImageView.getFilter()).getBaseFilter();
                        currentGpuFilter = (GPUImageLookupFilter) gpuImageFilterGroup.getFilters().get(2);
                        MyGPUImageBlendFilter gpuImageBlendFilter = (MyGPUImageBlendFilter) gpuImageFilterGroup.getFilters().get(0);
                        gpuImageBlendFilter.setMix(gpuImageBlendFilter.getMaxMix() * currentIntensity);
                        gpuImageBlendFilter = (MyGPUImageBlendFilter) gpuImageFilterGroup.getFilters().get(1);
                        gpuImageBlendFilter.setMix(gpuImageBlendFilter.getMaxMix() * currentIntensity);
                    }
                    // For any other filter type currentGpuFilter stays null; the resulting
                    // exception is swallowed below, so only the label changes.
                    currentGpuFilter.setIntensity(currentIntensity);
                    // Redraws the preview with the changed filter values; the offscreen result is
                    // not touched until OK.
                    gpuImageView.requestRender();
                } catch (Exception error) {

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        operateLayout.addView(view);
    }

    /**
     * Cancel path: currentIntensity is not stored on the filter, and the next opening reloads the
     * stored value.
     */
    public void hideFilterProgressLayout(){
        hideGpuLayout();
        EventHelper.onEvent(activity, "filter_btn", "滤镜取消");
        isProgressLayoutVisible = false;
    }

    /**
     * Re-enables the font and seal operations disabled when the slider opened, rebuilds the list,
     * then hides the preview.
     */
    private void hideGpuLayout() {
        activity.enableFontSealOperate();
        resetPanelView();
        clearGpu();
    }

    private void clearGpu() {
        // Only asks the activity to hide the preview when this panel obtained one.
        if (gpuImageView != null) {
            activity.hideGpuImageView();
        }
        gpuImageView = null;
    }

    /**
     * While the slider is open this can be a value that was never committed to the filter.
     */
    public float getCurrentIntensity() {
        return currentIntensity;
    }

    /**
     * Selects the filter tab and rebuilds the list.
     */
    public void show() {
        currentSelectTab = FILTER;
        resetSelectTab(currentSelectTab);
        createFilterOperateView();
    }


    /**
     * Runs after a new filter is chosen, until the guide's click handler stores "1" under
     * "guideFilter".
     */
    private void checkGuide(){
        if(TextUtils.isEmpty(StorageManager.getString(activity,"guideFilter",""))) {
            isShowGuideAnim = true;
            // Pulses whichever view was last passed to startGuideAnim, which may be null; then
            // nothing animates.
            startGuideAnim(animItemView);
            activity.showGuideFilter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.hideGuideContainer();
                    StorageManager.putString(activity, "guideFilter", "1");
                }
            });
        }
    }

    /**
     * Loops two 900 ms scales about the view's centre, 1.0 to 0.75 and back, each one's end
     * starting the other; the first starts after 200 ms. It only starts when isShowGuideAnim is
     * set and the view is non-null.
     */
    public void startGuideAnim(View animView) {
        if (this.animItemView != null)
            this.animItemView.clearAnimation();
        this.animItemView = animView;
        if (this.animItemView != null && isShowGuideAnim) {
            final ScaleAnimation scaleSmallAnim = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            final ScaleAnimation scaleBigAnim = new ScaleAnimation(0.75f, 1.0f, 0.75f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Fill-after keeps each half's end scale, so the view does not snap back to full size
            // between halves.
            scaleSmallAnim.setFillAfter(true);
            scaleSmallAnim.setDuration(900);
            scaleBigAnim.setFillAfter(true);
            scaleBigAnim.setDuration(900);
            scaleSmallAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animItemView != null) {
                        animItemView.startAnimation(scaleBigAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scaleBigAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animItemView != null) {
                        animItemView.startAnimation(scaleSmallAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The runnable reads the field when it runs, so it animates whichever view is set at
            // that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animItemView.startAnimation(scaleSmallAnim);
                }
            }, 200);
        }
    }

    /**
     * Reports whether the slider panel is open, which is true between createProgressView and OK or
     * close.
     */
    public Boolean getProgressLayoutVisible(){
        return this.isProgressLayoutVisible;
    }
}
