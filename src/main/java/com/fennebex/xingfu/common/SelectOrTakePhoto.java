/*
 * Shows an action sheet with two choices and starts the matching activity for a result. Position 0
 * starts the camera, which writes to a new file; position 1 opens PhotoSelectorActivity. Both
 * results return to the host activity under the codes in Constant.RequestCode. For the camera, the
 * host then reads the photo through getFile on this same instance.
 */
package com.fennebex.xingfu.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;

/**
 * 拍照或从本地选择照片的弹出框
 */
public class SelectOrTakePhoto {
    Activity mContext;
    /**
     * Set only in takePhoto, so it stays null until the camera is chosen and is replaced on each
     * new camera launch.
     */
    private File takePicFile;

    public SelectOrTakePhoto(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * 调出dialog
     */
    public void showDialog() {
        new AlertView("选择照片", null, "取消", null, new String[] { "拍照", "从本地获取图片" },
                mContext, AlertView.Style.ActionSheet, new AlertViewOnItemClickListener()).setCancelable(true).show();
    }

    private void takePhoto() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named after the current time in milliseconds and placed at the root of
        // external storage, so each shot gets its own file. The camera saves the photo to this
        // file through EXTRA_OUTPUT.
        takePicFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePicFile));
        mContext.startActivityForResult(cameraintent, Constant.RequestCode.TAKEPHOTO_REQUESTCODE);
    }

    private void openPhotoselector() {
        com.photoselector.util.CommonUtils.launchActivityForResult(mContext, PhotoSelectorActivity.class,
                Constant.RequestCode.OPEN_PHOTOSELECTOR_REQUESTCODE);
    }

    /**
     * 返回拍照得到的照片文件
     */
    public File getFile() {
        return takePicFile;
    }

    private class AlertViewOnItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(Object o, int position) {
            // The positions follow the order of the item array in showDialog, so reorder the two
            // together.
            if (position == 0) {
                takePhoto();
            } else if (position == 1) {
                openPhotoselector();
            }
        }
    }

}
