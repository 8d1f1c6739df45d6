/*
 * Hosts the gallery, camera and video tabs in one fragment container and switches among them
 * through setSelectItem, which restyles the tab texts and shows, hides or removes fragments.
 * selectedTabIndex (0 gallery, 1 camera, 2 video) is the shared state read by volume-key handling,
 * home-exit logging and instance saving, and it is restored before the tab is selected again. The
 * count of taken pictures lives only in the pic_count badge text and is cleared when the gallery
 * or video tab is chosen. Tab changes are refused while the video fragment is recording.
 */
package com.zenrelin.ocamera.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.framework.FragmentController;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FilterDownloadUtil;
import com.zenrelin.ocamera.util.FontTypefaceDownloadUtil;
import com.zenrelin.ocamera.util.RecommendTextUtil;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.util.UpdateVersionUtil;
import com.zenrelin.ocamera.util.WelcomeImageUtil;
import com.zenrelin.ocamera.view.fragment.CameraFragment;
import com.zenrelin.ocamera.view.fragment.GalleryFragment;
import com.zenrelin.ocamera.view.fragment.VideoFragment;

import java.util.UUID;

public class MainActivity extends BaseActivity {

    @BindView(R.id.tab_gallery)
    TextView tab_gallery;
    @BindView(R.id.tab_camera)
    TextView tab_camera;
    @BindView(R.id.tab_video)
    TextView tab_video;
    @BindView(R.id.pic_count)
    TextView pic_count;
    private GalleryFragment galleryFragment;
    private CameraFragment cameraFragment;
    private VideoFragment videoFragment;
    /**
     * Index of the shown tab, where 0 is gallery, 1 is camera and 2 is video. It is saved under
     * "selectedTabIndex" so it survives recreation.
     */
    int selectedTabIndex = 0;

    /**
     * The gallery click is bound to the tab_gallery_view wrapper, not the tab_gallery text, while
     * camera and video bind to their own text views. While video is recording the tab stays.
     */
    @OnClick({R.id.tab_gallery_view, R.id.tab_camera, R.id.tab_video})
    public void onClickEvent(View view) {
        if (videoFragment != null && videoFragment.isRecording()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tab_gallery_view:
                selectedTabIndex = 0;
                break;
            case R.id.tab_camera:
                selectedTabIndex = 1;
                break;
            case R.id.tab_video:
                selectedTabIndex = 2;
                break;
        }
        setSelectItem(selectedTabIndex);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // All three fragments are built up front, but a gallery that the FragmentManager restored
        // under its tag after a recreation is reused. setSelectItem then removes and nulls
        // whichever of camera or video is not shown, and re-creates it when it is needed again.
        galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(GalleryFragment.class.getSimpleName());
        if (galleryFragment == null) {
            galleryFragment = GalleryFragment.newInstance();
        }
        videoFragment = VideoFragment.newInstance();
        cameraFragment = CameraFragment.newInstance();
        if (StorageManager.getBoolean(getApplicationContext(), "IS_START_CAMERA")) {
            //直接跳转到拍照界面
            selectedTabIndex = 1;
        } else {
            selectedTabIndex = 0;
        }
        setSelectItem(selectedTabIndex);
        // Starts with the badge hidden, because a count of 0 sets it to GONE.
        setTakePicCount(0);
        // These calls start the update, filter, font, recommended-text and welcome-image lookups,
        // and none of their results are read in this class.
        UpdateVersionUtil.checkVersionUpdate(this, false);
        FilterDownloadUtil.getFilterInfo(getApplicationContext());
        FontTypefaceDownloadUtil.getFontTypefaceInfo(getApplicationContext());
        RecommendTextUtil.getRecommendText(getApplicationContext());
        WelcomeImageUtil.getLastWelcomeImage(getApplicationContext());
        // The visitor id is created once as a random UUID and stored, so later launches find it
        // non-empty and keep the same value.
        if (TextUtils.isEmpty(StorageManager.getString(getApplicationContext(), "Visitor_Id"))) {
            StorageManager.putString(getApplicationContext(), "Visitor_Id", UUID.randomUUID().toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on the camera tab do the volume keys act as a shutter. The key is consumed by
        // returning true even when no camera fragment exists, so volume never changes there, while
        // other keys and tabs fall through to the default handling.
        if (selectedTabIndex == 1) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (cameraFragment != null) {
                        cameraFragment.takePicture();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHomePressed() {
        super.onHomePressed();
        // An index outside 0 to 2 leaves the label empty, but the exit event is still logged.
        String event = "";
        if (selectedTabIndex == 0) {
            event = "相册";
        } else if (selectedTabIndex == 1) {
            event = "拍照";
        } else if (selectedTabIndex == 2) {
            event = "视频";
        }
        EventHelper.onEvent(this, "exit", event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTabIndex", selectedTabIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which selects the gallery. Selecting again here
        // applies the saved tab after initData has already picked the default one.
        selectedTabIndex = savedInstanceState.getInt("selectedTabIndex");
        setSelectItem(selectedTabIndex);
    }

    /**
     * Time of the last back press. Because it is static, every MainActivity instance in the
     * process shares it.
     */
    private static long mBackPressed;

    @Override
    public void onBackPressed() {
        // Exits only if the previous press came less than 2000 ms ago. Presses at t=0 and t=1500
        // exit (0+2000 > 1500), while presses at t=0 and t=2500 show the toast again. The time is
        // updated on every press, so each toast opens a new two-second window.
        if (mBackPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            CommonUtil.showToast("再按一次退出APP");
        }
        mBackPressed = System.currentTimeMillis();
    }

    private void setSelectItem(int i) {
        // Before binding and after unbind the views are null, so no restyling or fragment
        // switching happens until they exist.
        if (tab_gallery == null || tab_camera == null || tab_video == null) {
            return;
        }
        // The recording check is repeated because initData and onRestoreInstanceState call this
        // method directly rather than through onClickEvent.
        if(videoFragment != null && videoFragment.isRecording()){
            return;
        }
        switch (i) {
            case 0:
                EventHelper.onEvent(this, "index_select", "相册");
                tab_gallery.setTextColor(getResources().getColor(R.color.color_111111));
                tab_gallery.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab_camera.setTextColor(getResources().getColor(R.color.color_919191));
                tab_camera.setTypeface(Typeface.DEFAULT);
                tab_video.setTextColor(getResources().getColor(R.color.color_919191));
                tab_video.setTypeface(Typeface.DEFAULT);

                // The gallery is only ever hidden, never removed, so its state carries across tab
                // switches. Camera and video are removed by their class-name tag and nulled, so
                // the next visit to those tabs builds a fresh instance.
                FragmentController.showFragment(getSupportFragmentManager(), galleryFragment, R.id.fl_activity_home_fragment_container);
                FragmentController.hideFragment(getSupportFragmentManager(), cameraFragment);
                FragmentController.hideFragment(getSupportFragmentManager(), videoFragment);
                FragmentController.removeFragment(getSupportFragmentManager(), CameraFragment.class.getSimpleName());
                cameraFragment = null;
                FragmentController.removeFragment(getSupportFragmentManager(), VideoFragment.class.getSimpleName());
                videoFragment = null;
                // cameraFragment is already null at this point, so the count reset inside only
                // hides the badge. The gallery folder switch still runs if the badge showed a
                // count.
                onGalleryTabClicked();
                break;
            case 1:
                EventHelper.onEvent(this, "index_select", "拍照");
                tab_camera.setTextColor(getResources().getColor(R.color.color_111111));
                tab_camera.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab_gallery.setTextColor(getResources().getColor(R.color.color_919191));
                tab_gallery.setTypeface(Typeface.DEFAULT);
                tab_video.setTextColor(getResources().getColor(R.color.color_919191));
                tab_video.setTypeface(Typeface.DEFAULT);
                // Created again here because choosing the gallery or video tab nulled it.
                if (cameraFragment == null) {
                    cameraFragment = CameraFragment.newInstance();
                }
                FragmentController.hideFragment(getSupportFragmentManager(), videoFragment);
                FragmentController.showFragment(getSupportFragmentManager(), cameraFragment, R.id.fl_activity_home_fragment_container);
                FragmentController.removeFragment(getSupportFragmentManager(), VideoFragment.class.getSimpleName());
                videoFragment = null;
                FragmentController.hideFragment(getSupportFragmentManager(), galleryFragment);
                break;
            case 2:
                EventHelper.onEvent(this, "index_select", "视频");
                tab_video.setTextColor(getResources().getColor(R.color.color_111111));
                tab_video.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab_gallery.setTextColor(getResources().getColor(R.color.color_919191));
                tab_gallery.setTypeface(Typeface.DEFAULT);
                tab_camera.setTextColor(getResources().getColor(R.color.color_919191));
                tab_camera.setTypeface(Typeface.DEFAULT);
                if (videoFragment == null) {
                    videoFragment = VideoFragment.newInstance();
                }
                FragmentController.hideFragment(getSupportFragmentManager(), cameraFragment);
                FragmentController.showFragment(getSupportFragmentManager(), videoFragment, R.id.fl_activity_home_fragment_container);
                FragmentController.removeFragment(getSupportFragmentManager(), CameraFragment.class.getSimpleName());
                cameraFragment = null;
                FragmentController.hideFragment(getSupportFragmentManager(), galleryFragment);
                // As in the gallery case, cameraFragment was just nulled, so this only zeroes and
                // hides the badge.
                clearPicCount();
                break;
        }
    }

    /**
     * The badge text is the only record of the count. A count of 0 hides the badge but still
     * writes "0" as its text, which getTakePicCount reads back as 0.
     */
    public void setTakePicCount(int count) {
        if (count == 0) {
            pic_count.setVisibility(View.GONE);
        } else {
            pic_count.setVisibility(View.VISIBLE);
        }
        pic_count.setText(count + "");
    }

    private int getTakePicCount() {
        // Parses the badge text back to a number, and empty text counts as 0.
        if (!TextUtils.isEmpty(pic_count.getText().toString())) {
            return Integer.parseInt(pic_count.getText().toString());
        }
        return 0;
    }

    private void onGalleryTabClicked() {
        // If pictures were taken, the gallery is pointed at folder index 0 before the count is
        // cleared.
        if (getTakePicCount() > 0 && galleryFragment != null) {
            galleryFragment.changeDisplayImageFolder(0);
        }
        clearPicCount();
    }

    private void clearPicCount() {
        if (cameraFragment != null) {
            cameraFragment.resetPicCount();
        }
        setTakePicCount(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public Object newP() {
        return null;
    }
}
