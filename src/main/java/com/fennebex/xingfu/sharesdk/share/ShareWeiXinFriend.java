/*
 * Shares a link card through ShareSDK's WechatMoments platform. The constructor initialises the
 * SDK and keeps the title, page link and image link. share() packs these into a Wechat ShareParams
 * object and passes it to the moments platform. The result callbacks are empty, so success,
 * failure and cancel are not reported.
 */
package com.fennebex.xingfu.sharesdk.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareWeiXinFriend {
    private Context context;
    private String text;
    private String pageUrl;
    private String imageUrl;

    public ShareWeiXinFriend(Context context, String text, String pageUrl, String imageUrl) {
        ShareSDK.initSDK(context);
        this.context = context;
        this.text = text;
        this.pageUrl = pageUrl;
        this.imageUrl = imageUrl;
    }


    public void share() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(4);
        sp.setTitle(text);
        sp.setUrl(pageUrl);
        sp.setImageUrl(imageUrl);
        // Only this platform lookup differs from the chat sharer; the parameter object is built in
        // the same way.
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new resultListener());  // 设置分享事件回调
// 执行图文分享
        wechat.share(sp);

    }

    /**
     * All three callbacks are empty, so callers get no signal about the outcome.
     */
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
