/*
 * Shows gallery images as square cells of columnWidth pixels in a RecyclerView, puts a check mark
 * on checked ones, and reports taps through the callback set by setRecItemClick. Thumbnails come
 * from the static loadThumbnail, which FolderAdapter also uses. It serves a shared memory cache at
 * once, or decodes on one background thread and posts the result to the main thread, where a view
 * tag drops results the view no longer wants.
 */
package com.zenrelin.ocamera.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.GalleryImage;
import com.zenrelin.ocamera.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册照片网格的适配器：每项是边长为列宽的方形缩略图，选中的照片带选中框
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    //缩略图在后台线程解码，解码结果按路径和边长缓存
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is an eighth of the heap ceiling and sizeOf counts bytes, so a 256 MB ceiling
     * allows 32 MB of thumbnails.
     */
    private static final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private Context context;
    private int columnWidth;
    private List<GalleryImage> data = new ArrayList<>();
    private RecyclerItemCallback<GalleryImage, ViewHolder> recItemClick;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivImage;
        public View vChecked;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_gallery_item_image);
            vChecked = itemView.findViewById(R.id.v_gallery_item_checked);
        }
    }

    public GalleryAdapter(Context context, int columnWidth) {
        this.context = context;
        this.columnWidth = columnWidth;
    }

    public void setRecItemClick(RecyclerItemCallback<GalleryImage, ViewHolder> recItemClick) {
        this.recItemClick = recItemClick;
    }

    public void setData(List<GalleryImage> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_gallery, parent, false);
        // Width and height are both set to the column width, making every cell square.
        view.getLayoutParams().width = columnWidth;
        view.getLayoutParams().height = columnWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GalleryImage galleryImage = data.get(position);
        loadThumbnail(holder.ivImage, galleryImage.path, columnWidth);
        holder.vChecked.setVisibility(galleryImage.checked ? View.VISIBLE : View.GONE);
        // The index is looked up with indexOf when the tap happens, not captured at bind time, so
        // it matches the list as it is then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recItemClick != null) {
                    recItemClick.onItemClick(data.indexOf(galleryImage), galleryImage, 0, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 把图片解码成不小于size的缩略图显示到target；解码完成时target已换了图片则丢弃
     */
    static void loadThumbnail(final ImageView target, final String path, final int size) {
        // The key joins path and size, e.g. "/a.jpg@240", so one image at two sizes is cached
        // twice.
        final String key = path + "@" + size;
        // The tag marks the key this view wants now; a later call for a recycled view overwrites
        // it.
        target.setTag(R.id.iv_gallery_item_image, key);
        Bitmap cached = thumbnails.get(key);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        target.setImageDrawable(null);
        // One decoder thread means decodes run one at a time, in submit order.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtil.compressedImage(path, size * 2, size * 2);
                // A failed decode caches nothing and leaves the view empty; the next bind tries
                // again.
                if (bitmap == null) {
                    return;
                }
                thumbnails.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Views are touched only here, on the main thread. A mismatched tag means
                        // the view was rebound in the meantime, and the bitmap, already cached, is
                        // not shown.
                        if (key.equals(target.getTag(R.id.iv_gallery_item_image))) {
                            target.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
