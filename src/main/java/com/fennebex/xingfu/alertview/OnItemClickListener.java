/*
 * Callback that receives the source object and the selected item's position.
 */
package com.fennebex.xingfu.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o,int position);
}
