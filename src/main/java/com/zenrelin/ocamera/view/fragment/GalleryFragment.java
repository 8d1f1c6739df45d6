/*
 * Runs the gallery screen: it shows a square preview of one photo above a four-column grid of
 * photos, with a folder picker that switches which photos the grid shows. initData sizes the
 * views, builds the grid adapter and asks the presenter to load images. imageLoadFinished then
 * builds the folder list, restores the folder and photo last saved in StorageManager under
 * "PATH_FOLDER" and "PATH_IMAGE", and passes through refreshGallery and setCoverPic to put the
 * chosen photo into a zoomable view in the header. Grid taps and folder picks save the new choice
 * and follow the same refresh path. "Next" opens OperationActivity with the selected path and the
 * zoom view's current state.
 */
package com.zenrelin.ocamera.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XLazyFragment;
import cn.droidlover.xdroidmvp.router.Router;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.model.GalleryFolder;
import com.zenrelin.ocamera.model.GalleryImage;
import com.zenrelin.ocamera.present.PGalleryPresent;
import com.zenrelin.ocamera.util.BitmapUtil;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.CoverPaddingUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.view.OperationActivity;
import com.zenrelin.ocamera.view.SettingsActivity;
import com.zenrelin.ocamera.view.adapter.FolderAdapter;
import com.zenrelin.ocamera.view.adapter.GalleryAdapter;
import com.zenrelin.ocamera.view.adapter.GridColumnSpacingItemDecoration;
import com.zenrelin.ocamera.view.operate.MyFilter;
import com.zenrelin.ocamera.widget.HidingScrollListener;
import com.zenrelin.ocamera.widget.hollow.OvalHollowView;
import com.zenrelin.ocamera.widget.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends XLazyFragment<PGalleryPresent> {

    @BindView(R.id.tv_title_text)
    TextView titleTextView;
    @BindView(R.id.tv_home_next)
    TextView nextText;
    @BindView(R.id.tv_home_empty_hint)
    TextView tvEmptyHint;
    //实际展示照片列表
    @BindView(R.id.recyclerView)
    XRecyclerView recyclerView;

    @BindView(R.id.fl_home_pic_root_container)
    FrameLayout head_view;
    @BindView(R.id.cover_image)
    FrameLayout flImageLayout;

    /**
     * Backing list for the grid adapter; refreshGallery refills it in place, and setCoverPic finds
     * the checked entry by object identity, not by path.
     */
    private List<GalleryImage> gridGalleryImages = new ArrayList<>();

    //图片数据来源列表
    private ArrayList<GalleryFolder> imageGalleryFolderList = new ArrayList<>();
    //图片数据来源列表的适配器
    private FolderAdapter folderAdapter;
    /**
     * Created on the first showFolderDialog call and reused after that; lastSelectForder is an
     * index into imageGalleryFolderList, where 0 is the synthetic all-images folder.
     */
    private Dialog forlderDialog;
    private int lastSelectForder = 0;

    private int screenWidth;
    //圆形裁剪框背景的边框宽度
    private int defaultCircleCoverPadding;

    //实际展示照片列表的适配器
    private GalleryAdapter mAdapter;
    //当前选中的照片实体
    private GalleryImage selectedGalleryImage;
    /**
     * Replaced by a new instance each time a cover bitmap decodes; it stays null until the first
     * decode succeeds, and onClickNext reads its zoom and center state.
     */
    private SubsamplingScaleImageView imageView;

    /**
     * Set by initRecyclerViewDecoration, which has to run before the GalleryAdapter constructor
     * receives this value.
     */
    private int columnWidth;


    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_gallery;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The padding is needed before initView, because initViewSize reads it for the cover
        // margins.
        defaultCircleCoverPadding = CoverPaddingUtil.getCircleDefaultPadding(getActivity());
        initView();
        // Loading starts only after initView, since the result path writes into mAdapter and the
        // bound views.
        getP().loadGallery();
    }

    private void initViewSize() {
        FrameLayout.LayoutParams ips = (FrameLayout.LayoutParams) flImageLayout.getLayoutParams();
        // Each margin is one pixel less than the oval padding; for example, a padding of 40 gives
        // margins of 39 on all four sides.
        ips.setMargins(defaultCircleCoverPadding - 1, defaultCircleCoverPadding - 1, defaultCircleCoverPadding - 1, defaultCircleCoverPadding - 1);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again, so the folders and the restored selection
        // reflect the saved paths as they are now.
        if (!hidden && isVisible()) {
            getP().loadGallery();
        }
    }

    @Override
    public PGalleryPresent newP() {
        return new PGalleryPresent();
    }

    public void showEmptyView(){
        tvEmptyHint.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView(){
        tvEmptyHint.setVisibility(View.GONE);
    }

    private void initView() {
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        screenWidth = App.getInstance().screenWidth;
        //设置头部预览框大小
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) head_view.getLayoutParams();
        // The preview is a square with the screen's width as its side; the grid header added below
        // gets the same height, so the first grid row starts under the preview.
        lp.height = screenWidth;
        lp.width = screenWidth;
        head_view.setLayoutParams(lp);
        initViewSize();

        nextText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        initRecyclerViewDecoration(recyclerView, getContext(), 4);

        if (mAdapter == null) {
            mAdapter = new GalleryAdapter(getContext(),columnWidth);
            mAdapter.setRecItemClick(new RecyclerItemCallback<GalleryImage, GalleryAdapter.ViewHolder>() {
                @Override
                public void onItemClick(int position, GalleryImage model, int tag, GalleryAdapter.ViewHolder holder) {
                    super.onItemClick(position, model, tag, holder);
                    // Saving the path lets a later refreshGallery, for example after the fragment
                    // is shown again, pick this same photo as the cover.
                    StorageManager.putString(getContext(),"PATH_IMAGE",model.path);
                    //显示头部裁剪框
                    showHeaderView();
                    //将选中的照片设置为封面照片
                    setCoverPic(model);
                }
            });
        }
        recyclerView.setAdapter(mAdapter);

        // An empty header of screen-width height reserves room at the top of the list equal to
        // head_view's height.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.filter_empty_header, null);
        headerView.findViewById(R.id.empty_view).getLayoutParams().height = App.getInstance().screenWidth;
        recyclerView.addHeaderView(headerView);

        //列表的滑动事件监听
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                hideHeaderView();
            }

            @Override
            public void onShow() {
                showHeaderView();
            }
        });
        hideEmptyView();
    }

    /**
     * 创建椭圆背景的封面图框
     */
    private View createCircleCover() {
        OvalHollowView ovalHollowView = new OvalHollowView(getActivity());
        ovalHollowView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth));
        ovalHollowView.setEdgeDrawable(new ColorDrawable(Color.WHITE));
        // The padding sets how wide the white edge around the oval opening is.
        ovalHollowView.setPadding(defaultCircleCoverPadding, defaultCircleCoverPadding, defaultCircleCoverPadding, defaultCircleCoverPadding);
        return ovalHollowView;
    }




    @OnClick({R.id.settings, R.id.title_layout, R.id.tv_home_next})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.settings:
                Router.newIntent(context)
                        .to(SettingsActivity.class)
                        .anim(android.R.anim.fade_in, android.R.anim.fade_out)
                        .launch();
                break;
            case R.id.tv_home_next:
                onClickNext();
                break;

            case R.id.title_layout:
                //显示图片文件夹，切换在列表的item点击事件中处理
                showFolderDialog();
                break;
        }
    }

    public void onClickNext() {
        // Does nothing until setCoverPic has recorded a selection.
        if (selectedGalleryImage != null) {
            // MyFilter is cleared before the edit screen opens, so that screen starts from a fresh
            // filter state.
            MyFilter.clear();
            EventHelper.onEvent(getActivity(), "next");
            Router.newIntent(context)
                    .to(OperationActivity.class)
                    .putString("argumentImagePath",selectedGalleryImage.path)
                    .putString("argumentActionType", "actionTypeGallery")
                    .putSerializable("argumentImageState", imageView != null ? imageView.getState() : null)
                    .anim(android.R.anim.fade_in, android.R.anim.fade_out)
                    .launch();
        }
    }

    /**
     * 隐藏上部预览图
     */
    private void hideHeaderView() {
        // Moves the header up by its own measured height so it leaves the top; if it has not been
        // laid out yet, the height is 0 and it does not move.
        head_view.animate()
                .translationY(-head_view.getHeight())
                .setInterpolator(new AccelerateInterpolator(1));
    }

    /**
     * 显示上部预览图
     */
    private void showHeaderView() {
        // Translation 0 brings the header back to its laid-out position.
        head_view.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(1));
    }


    /**
     * 初始化列表控件
     */
    private void initRecyclerViewDecoration(RecyclerView targetView, Context context, int columnCount) {

        int spacing = CommonUtil.dip2px(context, 1f);

        // Column width is the screen width minus the gaps between columns, divided by the column
        // count. With a 1080px screen and 3px spacing, that is (1080 - 3*3) / 4 = 1071 / 4 = 267
        // after integer division.
        columnWidth = (App.getInstance().screenWidth - spacing * (columnCount - 1)) / columnCount;

        GridColumnSpacingItemDecoration itemDecoration = new GridColumnSpacingItemDecoration(spacing, columnCount);
        targetView.addItemDecoration(itemDecoration);
        // Item changes do not resize the list itself, so the RecyclerView can skip a full relayout
        // when the data changes.
        targetView.setHasFixedSize(true); //恒定大小
        targetView.setLayoutManager(new GridLayoutManager(context, columnCount));
    }

    /**
     * 文件加载完毕
     */
    public void imageLoadFinished(List<GalleryFolder> value, List<GalleryImage> galleryImages) {
        // The list is cleared first, so repeated loads from onHiddenChanged do not stack duplicate
        // folders.
        imageGalleryFolderList.clear();
        GalleryFolder allGalleryFolder = new GalleryFolder();
        allGalleryFolder.name = "相机胶卷";
        allGalleryFolder.path = "my_gallery";
        // galleryImages must hold at least one image; get(0) throws IndexOutOfBoundsException on
        // an empty list.
        allGalleryFolder.cover = galleryImages.get(0);
        allGalleryFolder.galleryImages = galleryImages;
        imageGalleryFolderList.add(0, allGalleryFolder);
        imageGalleryFolderList.addAll(value);

        GalleryFolder galleryFolder = null;
        // Looks for the saved folder by path. The synthetic folder's path "my_gallery" lets a
        // saved all-images choice match index 0.
        String filePath = StorageManager.getString(getContext(),"PATH_FOLDER");
        if(!TextUtils.isEmpty(filePath)){
            for (int i = 0; i < imageGalleryFolderList.size(); i++) {
                GalleryFolder imageGalleryFolder = imageGalleryFolderList.get(i);
                if(filePath.equals(imageGalleryFolder.path)){
                    lastSelectForder = i;
                    // folderAdapter exists only after the dialog has been opened once; before
                    // that, lastSelectForder alone carries the index into showFolderDialog.
                    if(folderAdapter!=null){
                        folderAdapter.setSelectIndex(i);
                        folderAdapter.notifyDataSetChanged();
                    }
                    galleryFolder = imageGalleryFolder;
                    refreshGallery(galleryFolder);
                    return;
                }
            }
        }
        // Falls back to the all-images folder when no path is saved or when no folder path
        // matches, for example when the saved folder is gone.
        if(galleryFolder==null){
            galleryFolder = allGalleryFolder;
        }
        refreshGallery(galleryFolder);
    }

    /**
     * Shows model's images in the grid and titles the screen with its name. The cover is the
     * folder's first image unless the saved "PATH_IMAGE" matches a path in this folder.
     * model.galleryImages must not be empty, because get(0) throws on an empty list.
     */
    private void refreshGallery(GalleryFolder model) {
        titleTextView.setText(model.name);
        gridGalleryImages.clear();
        gridGalleryImages.addAll(model.galleryImages);
        mAdapter.setData(gridGalleryImages);
        mAdapter.notifyDataSetChanged();
        GalleryImage defaultImage = gridGalleryImages.get(0);

        // changeDisplayImageFolder clears this key before calling here, so a folder switch always
        // starts on its first image.
        String path = StorageManager.getString(getContext(),"PATH_IMAGE");
        if(!TextUtils.isEmpty(path)){
            for (int i = 0; i < gridGalleryImages.size(); i++) {
                GalleryImage galleryImage = gridGalleryImages.get(i);
                if(path.equals(galleryImage.path)){
                    defaultImage = galleryImage;
                    break;
                }
            }
        }
        setCoverPic(defaultImage);
    }


    private void setCoverPic(GalleryImage selectGalleryImage) {
        // The argument is marked checked even if it is not in gridGalleryImages; the loop then
        // unchecks every grid entry except the identical object.
        selectGalleryImage.checked = true;
        for (int i = 0; i < gridGalleryImages.size(); i++) {
            GalleryImage galleryImage = gridGalleryImages.get(i);
            galleryImage.checked = false;
            if (galleryImage == selectGalleryImage) {
                galleryImage.checked = true;
            }
        }
        // The selection is recorded before decoding. If decoding fails, onClickNext still uses
        // this path while the preview keeps the previous image.
        this.selectedGalleryImage = selectGalleryImage;
        mAdapter.notifyDataSetChanged();
        Bitmap bitmap = BitmapUtil.decodeBitmap(selectGalleryImage.path);
        if (bitmap == null) {
            return;
        }
        createCircleView(bitmap);
    }

    /**
     * 创建裁剪框
     */
    private void createCircleView(Bitmap bitmap) {
        // The old zoom view is removed so flImageLayout only ever holds the current one.
        flImageLayout.removeAllViews();
        imageView = new SubsamplingScaleImageView(getActivity());
        FrameLayout.LayoutParams decodeImageViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        decodeImageViewLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(decodeImageViewLayoutParams);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        // The scale fits the shorter side to the screen width. For a 4000x3000 bitmap on a 1080px
        // screen, scale = 1080 / 3000 = 0.36, so the height fills 1080px and the width of 1440px
        // overflows. The view is centered at (2000, 1500), computed with integer halves.
        float scale;
        if(bitmap.getWidth() > bitmap.getHeight()){
            scale = ((float) screenWidth / bitmap.getHeight());
        }else {
            scale = ((float) screenWidth / bitmap.getWidth());
        }
        imageView.setImage(ImageSource.bitmap(bitmap),
                new ImageViewState(scale, new PointF(bitmap.getWidth() / 2, bitmap.getHeight() / 2), 0));
        flImageLayout.addView(imageView);

    }

    /**
     * 展示图片文件夹弹窗
     */
    private void showFolderDialog() {
        // After the first call, this only toggles the existing dialog, so its adapter and list
        // stay from that first build.
        if (forlderDialog != null) {
            if (forlderDialog.isShowing()) {
                forlderDialog.dismiss();
            } else {
                forlderDialog.show();
            }
            return;
        }

        forlderDialog = new Dialog(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //填充对话框的布局
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_folder_dialog, null);
        // The minimum width is larger than any screen, so the layout stretches to the dialog
        // window's full width.
        layout.setMinimumWidth(10000);

        ListView listView = (ListView) layout.findViewById(R.id.listview);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list height is the screen height minus 150dp.
        lp.height = App.getInstance().screenHeight - CommonUtil.dip2px(getContext(), 150);
        folderAdapter = new FolderAdapter(getContext());
        folderAdapter.setData(imageGalleryFolderList);
        folderAdapter.setSelectIndex(lastSelectForder);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeDisplayImageFolder(position);
                forlderDialog.dismiss();
            }
        });
        listView.setAdapter(folderAdapter);

        //对话框窗口的属性设置
        WindowManager.LayoutParams attributes = forlderDialog.getWindow().getAttributes();
        attributes.x = 0;

        //设置对话框的位置
        attributes.y = -1000;
        attributes.gravity = Gravity.BOTTOM;

        forlderDialog.onWindowAttributesChanged(attributes);
        // A touch outside the dialog closes it without changing the folder.
        forlderDialog.setCanceledOnTouchOutside(true);
        forlderDialog.setContentView(layout);
        forlderDialog.show();
    }

    /**
     * position indexes imageGalleryFolderList, where 0 is the all-images folder. The folder path
     * is saved and "PATH_IMAGE" is cleared, so refreshGallery falls back to the folder's first
     * image.
     */
    public void changeDisplayImageFolder(int position) {
        if(folderAdapter!=null){
            folderAdapter.setSelectIndex(position);
            folderAdapter.notifyDataSetChanged();
        }
        if(imageGalleryFolderList != null && !imageGalleryFolderList.isEmpty()){
            GalleryFolder galleryFolder = imageGalleryFolderList.get(position);
            StorageManager.putString(getContext(),"PATH_FOLDER",galleryFolder.path);
            StorageManager.putString(getContext(),"PATH_IMAGE",null);
            refreshGallery(galleryFolder);
        }
    }


}
