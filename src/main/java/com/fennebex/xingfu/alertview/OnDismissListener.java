/*
 * Callback that receives the dismissed object as a plain Object.
 */
package com.fennebex.xingfu.alertview;

public interface OnDismissListener {
    void onDismiss(Object object);
}
