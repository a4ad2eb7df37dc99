/*
 * Sends one form-encoded POST built from a Map of parameters and hands the reply to a callback on
 * the main thread. doInBackground builds the body with prepareDataStr, writes it, reads the whole
 * reply into memory and parses it with GJsonUtils.jsonToMap. onPostExecute then passes the Map
 * together with servletName, so one callback can tell its requests apart. The Map handed over is
 * never null: it is empty when the request fails with an IOException.
 */
package com.fennebex.xingfu.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennebex.xingfu.common.Constant;
import com.fennebex.xingfu.common.GJsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 通用接口请求：把请求参数以表单形式 POST 到 HOSTNAME + servletName，
 * 返回的 json 转成 Map 后在主线程交给 whenAsyncTaskFinished。
 * 参数值按字符串发送，List 和 Map 先转成 json。请求失败时交回空 Map。
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Map> {
    private static final String TAG = "CommonAsyncTask";
    Map requestMap;
    Context context;
    WhenAsyncTaskFinished whenAsyncTaskFinished;
    String servletName = "";

    public CommonAsyncTask(Map requestMap, Context context, WhenAsyncTaskFinished whenAsyncTaskFinished,
            String servletName) {
        this.requestMap = requestMap;
        this.context = context;
        this.whenAsyncTaskFinished = whenAsyncTaskFinished;
        this.servletName = servletName;
    }

    @Override
    protected Map doInBackground(Void... params) {
        Map resMap = new HashMap();
        try {
            // The body is built before the connection opens and is sent as UTF-8 bytes.
            byte[] body = prepareDataStr(requestMap).getBytes("UTF-8");
            // servletName is appended to HOSTNAME exactly as given, with no separator added.
            URL url = new URL(Constant.ActionName.HOSTNAME + servletName);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = con.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            // For an HTTP error status this throws IOException, which leaves resMap as the empty
            // map.
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            try {
                while ((length = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
            } finally {
                is.close();
            }
            String jsonStr = bos.toString("UTF-8").trim();
            Log.d(TAG, servletName + " 返回: " + jsonStr);
            // A reply that jsonToMap cannot read also comes back as an empty map.
            resMap = GJsonUtils.jsonToMap(jsonStr);
        } catch (IOException e) {
            Log.e(TAG, servletName + " 请求失败");
            e.printStackTrace();
        }
        return resMap;
    }

    /**
     * 参数拼成 key=value&key=value，值做 URL 编码
     */
    private String prepareDataStr(Map map) throws IOException {
        StringBuffer sb = new StringBuffer();
        if (map == null) {
            return "";
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();
            String valueStr;
            // The key is still sent, with an empty value, as in "a=".
            if (value == null) {
                valueStr = "";
            } else if (value instanceof Collection || value instanceof Map) {
                // Example: a value of [1, 2] is sent as ids=%5B1%2C2%5D after JSON conversion and
                // URL encoding.
                valueStr = GJsonUtils.objectToJson(value);
            } else {
                valueStr = value.toString();
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Pairs follow the map's iteration order, and URLEncoder turns a space into "+", as
            // form encoding expects.
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(valueStr, "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(Map result) {
        // Runs on the main thread with the Map from doInBackground.
        whenAsyncTaskFinished.whenAsyncTaskFinished(result, servletName);
    }
}
