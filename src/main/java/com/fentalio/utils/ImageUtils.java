/*
 * Opens the multi-image selector activity for a result; the caller recognizes the reply in
 * onActivityResult by REQUEST_IMAGE.
 */
package com.fentalio.utils;

import android.app.Activity;
import android.content.Intent;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 图片选择
 */
public class ImageUtils {

    /**
     * Must differ from any other request code the calling activity uses.
     */
    public static final int REQUEST_IMAGE = 2;

    /**
     * 打开图片选择器，结果在 onActivityResult 的 select_result 中返回
     */
    public static void showImageSelector(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), REQUEST_IMAGE);
    }
}
