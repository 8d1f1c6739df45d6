/*
 * RecyclerView adapter that shows the filters of one category as circular thumbnails. Each bind
 * renders the item's image through its filter with GPUImage. It also highlights the selected
 * filter by name and shows a cover on filters not yet downloaded. A guide dot appears when the
 * stored flag for that filter is "1". Tapping an undownloaded item starts its download. The
 * listener registered in the constructor matches the finished download by filterId, builds the
 * filter from the downloaded LUT file and redraws the list. Tapping a ready item updates the
 * selection and posts a new model built from the item to the click listener.
 */
package com.zenrelin.ocamera.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.filter.CommonFilterBuilder;
import com.zenrelin.ocamera.model.FilterDownloadState;
import com.zenrelin.ocamera.model.FilterLocalDataModel;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.FilterDownloadUtil;
import com.zenrelin.ocamera.util.FilterUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.operate.FilterOperate;
import com.zenrelin.ocamera.widget.CircleImageView;
import com.umeng.socialize.sina.helper.MD5;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 单一类别的滤镜adapter
 *
 */
public class FiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared list that the download listener changes in place, replacing an item's downloadState
     * and filter.
     */
    private List<FilterLocalDataModel> dataSet;
    private Context context;

    private OnItemClickListener onItemClickListener;
    /**
     * Compared with each item by filterName only, so two items with the same name would both show
     * as selected.
     */
    private FilterLocalDataModel selectedFilter;

    private FilterOperate filterOperate;

    /**
     * Created on the thread that builds the adapter; click callbacks are posted through it so they
     * run after the selection refresh is queued.
     */
    private Handler handler;
    /**
     * Lets a repeat tap on the same position skip refreshing the selection while the click
     * listener is still notified.
     */
    private int lastPosition = RecyclerView.NO_POSITION; //记录上次选中的位置

    /**
     * Caches the views of one list_item_filter row so binding does not repeat findViewById.
     */
    public static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView ivFilterImage;
        public TextView tvFilterName;
        public LinearLayout llContainer;
        public FrameLayout flSelectedCover, flIconContainer, flUndownloadCover;
        public ImageView ivGuidePoint;

        public ThumbnailsViewHolder(View itemView) {
            super(itemView);
            this.ivFilterImage = (CircleImageView) itemView.findViewById(R.id.iv_list_item_filter_image);
            this.tvFilterName = (TextView) itemView.findViewById(R.id.tv_list_item_filter_name);
            this.llContainer = (LinearLayout) itemView.findViewById(R.id.ll_list_item_filter_container);
            this.flSelectedCover = (FrameLayout) itemView.findViewById(R.id.fl_list_item_filter_selected_cover);
            this.flIconContainer= (FrameLayout) itemView.findViewById(R.id.fl_list_item_filter_icon_container);
            this.flUndownloadCover= (FrameLayout) itemView.findViewById(R.id.fl_list_item_filter_undownload_cover);
            this.ivGuidePoint= (ImageView) itemView.findViewById(R.id.iv_guide_point);
        }
    }

    public FiltersAdapter(final Context context, final List<FilterLocalDataModel> dataSet, OnItemClickListener onItemClickListener, FilterLocalDataModel selectedFilter, FilterOperate filterOperate) {
        this.dataSet = dataSet;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.selectedFilter=selectedFilter;
        this.filterOperate=filterOperate;
        this.handler=new Handler();

        // Runs for each finished download; items without a downloadState are local filters and are
        // skipped.
        FilterDownloadUtil.setOnDownloadListener(new FilterDownloadUtil.OnDownloadListener() {
            @Override
            public void onComplete(FilterDownloadState downloadState) {
                if (downloadState != null) {
                    for (FilterLocalDataModel model : dataSet) {
                        if (model.downloadState==null){
                            continue;
                        }
                        if (TextUtils.equals(model.downloadState.filterId, downloadState.filterId)) {
                            model.downloadState = downloadState;
                            // The LUT file is named by the MD5 hex digest of the lut_image value
                            // plus ".ocm" in the filter folder, and the shadow flag is on only for
                            // the string "1".
                            File imageFile = new File(FileUtil.getFilterFilePath(),
                                    MD5.hexdigest(model.downloadState.filterServerDataModel.lut_image) + ".ocm");
                            model.filter = CommonFilterBuilder.generaFilter(context, imageFile.getAbsolutePath()
                                    , TextUtils.equals(model.downloadState.filterServerDataModel.shadow, "1"));
                            // Redraws the whole list so the cover disappears and the new filter
                            // shows, then stops at the first filterId match.
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }});
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_filter, viewGroup, false);
        return new ThumbnailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final FilterLocalDataModel thumbnailItem = dataSet.get(position);
        // The margin branches below set both sides every time because holders are recycled; with
        // only the first item getting a dp_11 left edge and the last a dp_11 right edge, a reused
        // holder would otherwise keep a stale margin.
        final ThumbnailsViewHolder thumbnailsViewHolder = (ThumbnailsViewHolder) viewHolder;
        //设置滤镜效果图
        if(thumbnailItem.filter!=null){
            // A new GPUImage renders the filtered thumbnail on every bind, on the binding thread;
            // items without a filter show the raw image.
            GPUImage gpuImage=new GPUImage(context);
            gpuImage.setFilter(thumbnailItem.filter);
            gpuImage.setImage(thumbnailItem.image);
            thumbnailsViewHolder.ivFilterImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        }else{
            thumbnailsViewHolder.ivFilterImage.setImageBitmap(thumbnailItem.image);
        }
        //设置页面滑动边缘的距离
        if(position==0){
            ((LinearLayout.LayoutParams) thumbnailsViewHolder.llContainer.getLayoutParams())
                    .leftMargin= (int) context.getResources().getDimension(R.dimen.dp_11);
            ((LinearLayout.LayoutParams) thumbnailsViewHolder.llContainer.getLayoutParams()).rightMargin=0;
        }else if(position==dataSet.size()-1){
            ((LinearLayout.LayoutParams) thumbnailsViewHolder.llContainer.getLayoutParams())
                    .rightMargin= (int) context.getResources().getDimension(R.dimen.dp_11);
            ((LinearLayout.LayoutParams) thumbnailsViewHolder.llContainer.getLayoutParams()).leftMargin=0;
        }else{
            ((LinearLayout.LayoutParams) thumbnailsViewHolder.llContainer.getLayoutParams()).leftMargin=0;
            ((LinearLayout.LayoutParams) thumbnailsViewHolder.llContainer.getLayoutParams()).rightMargin=0;
        }
        //            设置选中状态
        if(TextUtils.equals(selectedFilter.filterName,thumbnailItem.filterName)&&
                !TextUtils.equals("原图",thumbnailItem.filterName)){
            // Reached only when the names match and the item is not the "原图" entry, so that entry
            // never shows the selected cover.
            thumbnailsViewHolder.flSelectedCover.setVisibility(View.VISIBLE);
            thumbnailsViewHolder.tvFilterName.setTextColor(context.getResources().getColor(R.color.color_111111));
            if(filterOperate!=null){
                // The guide animation runs on the icon container each time the selected item is
                // bound.
                filterOperate.startGuideAnim(thumbnailsViewHolder.flIconContainer);
            }
        }else{
            thumbnailsViewHolder.flSelectedCover.setVisibility(View.GONE);
            thumbnailsViewHolder.tvFilterName.setTextColor(context.getResources().getColor(R.color.color_919191));
        }
        //        设置文字
        thumbnailsViewHolder.tvFilterName.setText(thumbnailItem.filterName);
        // A new listener is attached on each bind, capturing this item, its position and its
        // holder.
        thumbnailsViewHolder.ivFilterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbnailItem == null) {
                    return;
                }
                // An item with a downloadState that is not done only starts a download; selection
                // and the click callback wait for the completion listener to redraw it.
                if (thumbnailItem.downloadState != null && !thumbnailItem.downloadState.isDownloadDone) {
                    FilterDownloadUtil.downloadFilter(context, thumbnailItem.downloadState.filterServerDataModel, false);
                } else {
                    // The selection refresh and the callback are independent: the refresh is
                    // skipped for a repeat position, but the post below runs on every tap of a
                    // ready item.
                    if (lastPosition != position) {
                        lastPosition = position;
                        refreshItemSelector(thumbnailItem);
                    }
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hands the listener a new FilterLocalDataModel whose filter comes
                                // from FilterUtil.generateNewSubFilter rather than the item's own
                                // filter object.
                                onItemClickListener.onClick(new FilterLocalDataModel(thumbnailItem.image,
                                        thumbnailItem.filterName,
                                        FilterUtil.generateNewSubFilter(thumbnailItem.filter,
                                                null), thumbnailItem.isSelected, thumbnailItem.intensity));
                                // Clears this filter's stored guide flag and hides the dot, so it
                                // stays hidden on later binds too.
                                StorageManager.clear(context,"guideNewFilter"+thumbnailItem.filterName);
                                thumbnailsViewHolder.ivGuidePoint.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }
        });
        //下载蒙层
        if (thumbnailItem.downloadState != null && !thumbnailItem.downloadState.isDownloadDone) {
            thumbnailsViewHolder.flUndownloadCover.setVisibility(View.VISIBLE);
        } else {
            thumbnailsViewHolder.flUndownloadCover.setVisibility(View.GONE);
        }
        // The dot shows only when the stored value is exactly "1"; a missing key yields the
        // default "" and hides it.
        if(TextUtils.equals(StorageManager.getString(context,"guideNewFilter"+thumbnailItem.filterName,""),"1")){
            thumbnailsViewHolder.ivGuidePoint.setVisibility(View.VISIBLE);
        }else{
            thumbnailsViewHolder.ivGuidePoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws every row, since the old selection's row needs to lose its cover as well.
     */
    private void refreshItemSelector(FilterLocalDataModel thumbnailItem) {
        this.selectedFilter=thumbnailItem;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public interface OnItemClickListener {
        void onClick(FilterLocalDataModel model);
    }
}
