/*
 * Feeds a list view with gallery folders. Each row shows a cover thumbnail through
 * GalleryAdapter's shared loader and cache, the folder name, a photo count and a mark on the row
 * at selectIndex. Rows are recycled, so every part of a row is reset on each bind.
 */
package com.zenrelin.ocamera.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.GalleryFolder;
import com.zenrelin.ocamera.util.CommonUtil;

import java.util.ArrayList;

/**
 * 相册文件夹列表的适配器：封面、名称、照片数，当前文件夹带选中标记
 */
public class FolderAdapter extends BaseAdapter {

    private Context context;
    //与调用方共用同一个列表
    private ArrayList<GalleryFolder> data = new ArrayList<>();
    /**
     * Row that shows the mark; starts at 0. setSelectIndex does not refresh the list, so the
     * caller must follow it with notifyDataSetChanged.
     */
    private int selectIndex = 0;
    private int coverSize;

    public FolderAdapter(Context context) {
        this.context = context;
        // 60 dp in pixels, passed to loadThumbnail as the size, so covers are cached under their
        // own path@size keys.
        this.coverSize = CommonUtil.dip2px(context, 60);
    }

    public void setData(ArrayList<GalleryFolder> data) {
        this.data = data;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GalleryFolder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_folder, parent, false);
        }
        GalleryFolder folder = data.get(position);
        ImageView ivCover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
        if (folder.cover != null) {
            GalleryAdapter.loadThumbnail(ivCover, folder.cover.path, coverSize);
        } else {
            // Clearing matters on a recycled row, which would otherwise keep the previous folder's
            // cover.
            ivCover.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.name);
        ((TextView) convertView.findViewById(R.id.tv_folder_count)).setText(
                (folder.galleryImages == null ? 0 : folder.galleryImages.size()) + "张");
        // INVISIBLE keeps the mark's space, so marked and unmarked rows lay out the same.
        convertView.findViewById(R.id.tv_folder_selected).setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
