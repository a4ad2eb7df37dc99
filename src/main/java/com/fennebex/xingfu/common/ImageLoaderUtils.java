/*
 * Builds two Universal Image Loader display configurations that differ only in a one-second
 * fade-in. Each call returns a new options object.
 */
package com.fennebex.xingfu.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennebex.xingfu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载器工具类 提供图片占位、缓存等显示配置
 */
public class ImageLoaderUtils {
    /**
     * One placeholder drawable is used for an empty URI, while loading and on failure. Memory
     * caching is off and disk caching is on, so a repeat view reads the disk copy and decodes it
     * again. RGB_565 uses 2 bytes per pixel instead of 4.
     */
    public static DisplayImageOptions getAnimOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        // FadeInBitmapDisplayer(1000) fades the image in over 1000 ms. getOptions below builds the
        // same options without it.
        return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.null_pic_three)
                .showImageOnLoading(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three)
                .cacheInMemory(false).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(1000)).decodingOptions(options).build();
    }

    public static DisplayImageOptions getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.null_pic_three)
                .showImageOnLoading(R.drawable.null_pic_three).showImageOnFail(R.drawable.null_pic_three)
                .cacheInMemory(false).cacheOnDisk(true).decodingOptions(options).build();
    }
}
