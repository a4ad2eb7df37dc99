/*
 * Hands a request task's reply Map and request name back to its caller.
 */
package com.fennebex.xingfu.internet;

import java.util.Map;

/**
 * 异步请求完成后的回调，在主线程上调用；servletName 是发起请求时传入的名字
 */
public interface WhenAsyncTaskFinished {

    void whenAsyncTaskFinished(Map resMap, String servletName);
}
