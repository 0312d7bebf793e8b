/*
 * Takes a picked picture path and applies it to the header or footer image, chosen by the request
 * code given at construction.
 */
package com.taltetro.cloud.pos;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

/**
 * Each instance serves one request code, and a code other than 1234 or 5678 only updates
 * dialogTitle and the window title.
 */
final class PicturePathCallback implements BundleCallback {

    PicturePathCallback(SettingActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void accept(Bundle data) {
        // For every request code, the path is kept in the activity's dialogTitle and also shown as
        // the window title.
        activity.dialogTitle = data.getString("path");
        activity.setTitle(activity.dialogTitle);
        if(requestCode == 1234){
            // The file is decoded separately for the settings image and the preview image;
            // BitmapFactory returns null for a file it cannot decode, which leaves the view
            // without a picture.
            activity.headerImage.setImageBitmap(BitmapFactory.decodeFile(activity.dialogTitle));
            activity.headerImage.setTag(activity.dialogTitle);
            activity.previewHeadImage.setVisibility(View.VISIBLE);
            activity.previewHeadImage.setImageBitmap(BitmapFactory.decodeFile(activity.dialogTitle));
            activity.previewHeadImage.setTag(activity.dialogTitle);
            // The tag is turned into a string with + "", and that path is saved under
            // headerPicturePath.
            SettingActivity.saveSetting("headerPicturePath", activity.headerImage.getTag() + "");
        }else if(requestCode == 5678){
            // Mirrors the header branch for the footer views and saves under footerPicturePath.
            activity.footerImage.setImageBitmap(BitmapFactory.decodeFile(activity.dialogTitle));
            activity.footerImage.setTag(activity.dialogTitle);
            activity.previewFootImage.setVisibility(View.VISIBLE);
            activity.previewFootImage.setImageBitmap(BitmapFactory.decodeFile(activity.dialogTitle));
            activity.previewFootImage.setTag(activity.dialogTitle);
            SettingActivity.saveSetting("footerPicturePath", activity.footerImage.getTag() + "");
        }
    }

    final SettingActivity activity;
    private final int requestCode;
}
