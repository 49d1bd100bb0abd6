/*
 * Builds intents for the media library's picker and capture activities, and opens PickerActivity
 * with a bundle that chooses its tabs and limits. The type codes are 1 for images only, 2 for
 * video only and 3 for both. The listeners live in static fields inherited from GalleryFinal, so
 * only one pending select listener and one capture listener exist at a time, and each intent
 * builder replaces the earlier one. The FLAG_ keys are the ones PickerActivity.initData reads
 * back.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.hai.mediapicker.activity.CaptureActivity;
import com.hai.mediapicker.activity.MediaPickerActivity;
import com.hai.mediapicker.util.GalleryFinal;
import com.tools.helpers.HelperActivity;

/**
 * Description: gallery util
 */
public class GalleryUtil extends GalleryFinal {

    public static final String FLAG_TYPE = "type";
    public static final String FLAG_PATH = "path";
    public static final String FLAG_IMAGE_SUM = "maxImageSum";
    public static final String FLAG_VIDEO_SUM = "maxVideoSum";
    public static final String FLAG_TIMES = "times";

    /**
     * Fallback save folder that PickerActivity uses when the bundle has no FLAG_PATH.
     */
    public static String SAVE_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * The type zeroes the other media's limit. For example, type 1 with 9 and 3 sends 9 images, 0
     * videos and a type extra of 1, while type 3 sends both limits and no type extra.
     */
    public static Intent getSelectMediasIntent(Context context, int type, int maxImageNum, int maxVideoNum, OnSelectMediaListener mOnSelectMediaListener) {
        GalleryUtil.mOnSelectMediaListener = mOnSelectMediaListener;
        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FLAG_IMAGE_SUM, (type == 2) ? 0 : maxImageNum);
        intent.putExtra(FLAG_VIDEO_SUM, (type == 1) ? 0 : maxVideoNum);
        if(type != 3) intent.putExtra(FLAG_TYPE, type);
        return intent;
    }

    public static Intent getSelectMediasIntent(Context context, int maxImageNum, int maxVideoNum, OnSelectMediaListener mOnSelectMediaListener) {
        return getSelectMediasIntent(context, 3, maxImageNum, maxVideoNum, mOnSelectMediaListener);
    }

    /**
     * Clears any earlier static listener so a selection from this intent cannot fire a stale
     * callback.
     */
    public static Intent getSelectMediasIntent(Context context, int type, int maxImageNum, int maxVideoNum) {
        mOnSelectMediaListener = null;
        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FLAG_IMAGE_SUM, (type == 2) ? 0 : maxImageNum);
        intent.putExtra(FLAG_VIDEO_SUM, (type == 1) ? 0 : maxVideoNum);
        if(type != 3) intent.putExtra(FLAG_TYPE, type);
        return intent;
    }

    public static Intent getSelectMediasIntent(Context context, int maxImageNum, int maxVideoNum) {
        return getSelectMediasIntent(context, 3, maxImageNum, maxVideoNum);
    }

    /**
     * A duration of -1 means no maxDuration extra is sent.
     */
    public static Intent getCaptureMediaIntent(Context context, String saveFolder) {
        return getCaptureMediaIntent(context, 3, saveFolder, -1);
    }

    public static Intent getCaptureMediaIntent(Context context, int type, String saveFolder) {
        return getCaptureMediaIntent(context, type, saveFolder, -1);
    }

    public static Intent getCaptureMediaIntent(Context context, int type, String saveFolder, GalleryFinal.OnCaptureListener mOnCaptureListener) {
        return getCaptureMediaIntent(context, type, saveFolder, -1, mOnCaptureListener);
    }

    public static Intent getCaptureMediaIntent(Context context, int type, String saveFolder, int duration) {
        return getCaptureMediaIntent(context, type, saveFolder, duration, null);
    }

    /**
     * Any type other than 1 is sent to the capture screen as 3; a duration is sent only when it is
     * positive.
     */
    public static Intent getCaptureMediaIntent(Context context, int type, String saveFolder, int duration, GalleryFinal.OnCaptureListener mOnCaptureListener) {
        GalleryUtil.mOnCaptureListener = mOnCaptureListener;
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", (type == 1) ? 1 : 3);
        intent.putExtra("destnationPath", saveFolder);
        if(duration > 0) intent.putExtra("maxDuration", duration);
        return intent;
    }

    //比如：/storage/emulated/0/{包名}/gallery/
    public static String getPathGallery(Context context){
        return Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/gallery/";
    }

    /*
    * 拍照类型, 1: 只拍照, 2: 只录视频, 3: 可拍照和录视频
    * 由requestCode得到: 使用(requestCode - 1) % 3 + 1 能得到对应拍照方式
    */
    public static void openCapture(Activity activity, int requestCode, int maxImageNum, int... reselectImage){
        Bundle bundle = new Bundle();
        bundle.putString(GalleryUtil.FLAG_PATH, getPathGallery(activity));
        // The request code picks the mode. For example, 4 gives 1, 5 gives 2 and 6 gives 3, while
        // 0 gives 0, which matches no case, so only the path is sent and PickerActivity falls back
        // to type 3.
        switch ((requestCode - 1) % 3 + 1){
            case 1:
                bundle.putInt(GalleryUtil.FLAG_TYPE, 1);
                // Only the first extra argument is used, as a count that reduces the allowance.
                // For example, maxImageNum 9 with 3 gives 9 + 1 - 3 = 7; with no extra argument, 1
                // image is allowed.
                bundle.putInt(GalleryUtil.FLAG_IMAGE_SUM, (reselectImage.length > 0) ? maxImageNum + 1 - reselectImage[0] : 1);
                break;
            case 2:
                bundle.putInt(GalleryUtil.FLAG_TYPE, 2);
                bundle.putInt(GalleryUtil.FLAG_VIDEO_SUM, 1);
                break;
            case 3:
                bundle.putInt(GalleryUtil.FLAG_TYPE, 3);
                // Mode 3 passes maxImageNum unchanged and ignores reselectImage.
                bundle.putInt(GalleryUtil.FLAG_IMAGE_SUM, maxImageNum);
                bundle.putInt(GalleryUtil.FLAG_VIDEO_SUM, 1);
                break;
        }
        HelperActivity.startActivityForResult(activity, bundle, PickerActivity.class, requestCode);
    }

    /*
    * 拍照类型, 1: 只拍照, 2: 只录视频, 3: 可拍照和录视频
    * 由requestCode得到: 使用(requestCode - 1) % 3 + 1 能得到对应拍照方式
    */
    public static void openCapture(Fragment fragment, int requestCode, int maxImageNum, int... reselectImage){
        Bundle bundle = new Bundle();
        // getContext() and getActivity() require the fragment to be attached when this is called.
        bundle.putString(GalleryUtil.FLAG_PATH, getPathGallery(fragment.getContext()));
        switch ((requestCode - 1) % 3 + 1){
            case 1:
                bundle.putInt(GalleryUtil.FLAG_TYPE, 1);
                bundle.putInt(GalleryUtil.FLAG_IMAGE_SUM, (reselectImage.length > 0) ? maxImageNum + 1 - reselectImage[0] : 1);
                break;
            case 2:
                bundle.putInt(GalleryUtil.FLAG_TYPE, 2);
                bundle.putInt(GalleryUtil.FLAG_VIDEO_SUM, 1);
                break;
            case 3:
                bundle.putInt(GalleryUtil.FLAG_TYPE, 3);
                bundle.putInt(GalleryUtil.FLAG_IMAGE_SUM, maxImageNum);
                bundle.putInt(GalleryUtil.FLAG_VIDEO_SUM, 1);
                break;
        }
        HelperActivity.startActivityForResult(fragment.getActivity(), fragment, bundle, PickerActivity.class, requestCode);
    }

}
