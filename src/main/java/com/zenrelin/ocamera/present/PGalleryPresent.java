/*
 * Loads the device's images from MediaStore through a support LoaderManager and groups them by
 * parent folder for GalleryFragment. loadGallery starts loader 0 on the fragment's activity. The
 * callback queries images of at least 30720 bytes, newest first. It then builds a flat image list
 * and a folder list in which each folder's first image, also its cover, is that folder's newest
 * image. A null or empty cursor shows the empty view instead.
 */
package com.zenrelin.ocamera.present;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.zenrelin.ocamera.model.GalleryFolder;
import com.zenrelin.ocamera.model.GalleryImage;
import com.zenrelin.ocamera.view.fragment.GalleryFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PGalleryPresent extends XPresent<GalleryFragment> {

    /**
     * 加载相册
     */
    public void loadGallery() {
        // initLoader reuses loader 0 if the activity already has one, so a repeat call gets that
        // loader's data instead of starting a new query.
        getV().getActivity().getSupportLoaderManager().initLoader(0, null, mLoaderCallback);
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Order matters here: the path, name and date are read through indexes 0, 1 and 2.
        private final String[] IMAGE_PROJECTION = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection keeps images of 30720 bytes (30 x 1024) or more. Sorting by DATE_ADDED
            // descending puts the newest first.
            return new CursorLoader(getV().getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, MediaStore.Images.Media.SIZE + " >= 30720", null,
                    IMAGE_PROJECTION[2] + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                ArrayList<GalleryFolder> folders = new ArrayList<>();
                List<GalleryImage> images = new ArrayList<>();
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        // Rows with an empty path go into neither list.
                        if (!TextUtils.isEmpty(path)) {
                            String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                            long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                            GalleryImage galleryImage = new GalleryImage(path, name, dateTime);
                            galleryImage.checked = false;
                            images.add(galleryImage);
                            // 获取最新的相册,用以展示相册的封面
                            File parent = new File(path).getParentFile();
                            // A new folder object is built for every row only to test membership.
                            // GalleryFolder.equals compares paths ignoring case, so contains and
                            // indexOf find the folder already in the list.
                            GalleryFolder folder = new GalleryFolder();
                            folder.name = parent.getName();
                            folder.path = parent.getAbsolutePath();
                            // Only the first, newest image of a folder stays as its cover, because
                            // later rows are appended to the stored folder and this new object is
                            // discarded.
                            folder.cover = galleryImage;
                            if (!folders.contains(folder)) {
                                List<GalleryImage> imageList = new ArrayList<>();
                                imageList.add(galleryImage);
                                folder.galleryImages = imageList;
                                folders.add(folder);
                            } else {
                                List<GalleryImage> imageList = folders.get(folders.indexOf(folder)).galleryImages;
                                imageList.add(galleryImage);
                            }
                        }
                    } while (data.moveToNext());
                    // Both lists keep the newest-first order. For example, images dated 30, 20 and
                    // 10 in one folder give that folder cover 30 and the list [30, 20, 10].
                    getV().imageLoadFinished(folders, images);
                    getV().hideEmptyView();
                } else {
                    getV().showEmptyView();
                }
            } else {
                getV().showEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
