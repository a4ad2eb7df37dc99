/*
 * Picks the enter or exit animation resource for an alert's gravity.
 */
package com.fennebex.xingfu.alertview;

import android.view.Gravity;

import com.fennebex.xingfu.R;

public class AlertAnimateUtil {

    private static final int INVALID = -1;

    /**
     * Only an exact BOTTOM or CENTER matches; for example, BOTTOM | CENTER_HORIZONTAL falls
     * through to -1.
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        return switch (gravity) {
            case Gravity.BOTTOM -> isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            case Gravity.CENTER -> isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
            default -> INVALID;
        };
    }
}
