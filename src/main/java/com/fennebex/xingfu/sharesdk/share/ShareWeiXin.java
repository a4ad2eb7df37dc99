/*
 * Shares a link card to a WeChat chat through ShareSDK. The constructor initialises the SDK and
 * stores the title, page link and image link. share() builds the parameters from these values and
 * hands them to the Wechat platform. The result callbacks are empty, so completion, errors and
 * cancellation have no effect.
 */
package com.fennebex.xingfu.sharesdk.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareWeiXin {
    private Context context;
    private String text;
    private String pageUrl;
    private String imageUrl;

    public ShareWeiXin(Context context, String text, String pageUrl, String imageUrl) {
        ShareSDK.initSDK(context);
        this.context = context;
        this.text = text;
        this.pageUrl = pageUrl;
        this.imageUrl = imageUrl;
    }


    public void share() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(4);
        // The text is used as the card title, and no separate body text is set.
        sp.setTitle(text);
        sp.setUrl(pageUrl);
        sp.setImageUrl(imageUrl);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new resultListener());  // 设置分享事件回调
// 执行图文分享
        wechat.share(sp);

    }

    private class resultListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }
}
