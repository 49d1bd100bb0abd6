package com.tools.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.math.BigDecimal;

/**
 * Image loading over Glide 4.
 */
public class GlideUtil {

    /**
     * Loads source (a drawable id, URL or path, File or Bitmap) into view. An ImageView shows it as
     * its image, any other view as its background. placeholder and error are drawable ids, 0 for
     * none; transform may be null. The image fades in only when isAnim[0] is true.
     */
    public static void setGlideDrawable(Context context, View view, Object source, int placeholder, int error,
                                        Transformation<Bitmap> transform, boolean... isAnim) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);
        if (transform != null) {
            options = options.transform(transform);
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(source).apply(options);
        if (isAnim.length > 0 && isAnim[0]) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        } else {
            builder = builder.apply(new RequestOptions().dontAnimate());
        }
        if (view instanceof ImageView) {
            builder.into((ImageView) view);
        } else {
            builder.into(new CustomViewTarget<View, Drawable>(view) {
                @Override
                protected void onResourceLoading(@Nullable Drawable placeholder) {
                    view.setBackground(placeholder);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    view.setBackground(errorDrawable);
                }

                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                    view.setBackground(placeholder);
                }
            });
        }
    }

    /**
     * Centre crop with 5dp rounded corners.
     */
    public static Transformation<Bitmap> GlideRoundTransform() {
        int radius = (int) (Resources.getSystem().getDisplayMetrics().density * 5 + 0.5f);
        return new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius));
    }

    /**
     * Centre crop into a circle.
     */
    public static Transformation<Bitmap> GlideCircleTransform() {
        return new CircleCrop();
    }

    /**
     * Frees Glide's memory cache; with isDisk[0] true the disk cache is emptied as well.
     */
    public static void clearImageCache(Context context, boolean... isDisk) {
        clearMemoryCache(context);
        if (isDisk.length > 0 && isDisk[0]) {
            clearDiskCache(context);
        }
    }

    /**
     * Frees the memory cache and empties the disk cache.
     */
    public static void clearImageAllCache(Context context) {
        clearMemoryCache(context);
        clearDiskCache(context);
    }

    /**
     * Size of Glide's disk cache, e.g. "0.00KB", "356.20KB", "12.50MB".
     */
    public static String getCacheSize(Context context) {
        return getFormatSize(getFolderSize(Glide.getPhotoCacheDir(context)));
    }

    private static void clearMemoryCache(Context context) {
        // Glide allows this only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }

    private static void clearDiskCache(final Context context) {
        // Glide forbids this on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(context).clearDiskCache();
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
