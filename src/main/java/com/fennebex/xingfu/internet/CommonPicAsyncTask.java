/*
 * Uploads one image file as a single-part multipart/form-data POST to actionUrl and hands the
 * parsed reply to a callback on the main thread. prepareDataStr, called before execute, stores
 * form-encoded parameters in reqDataStr. doInBackground writes reqDataStr into the part's filename
 * attribute and sends the file's bytes as the part body. The reply is read whole, parsed by
 * GJsonUtils.jsonToMap and passed on with actionUrl, so one callback can tell its uploads apart.
 * On an IOException the callback gets an empty Map.
 */
package com.fennebex.xingfu.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennebex.xingfu.common.GJsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 上传图片至服务器：图片作为 multipart 的文件部分 POST 到 actionUrl，
 * prepareDataStr 设置的参数放在文件部分的 filename 里（key=value&key=value）。
 * 返回的 json 转成 Map 交给 whenAsyncTaskFinished(resMap, actionUrl)。
 */
public class CommonPicAsyncTask extends AsyncTask<Void, Void, Map> {
    private static final String TAG = "CommonPicAsyncTask";
    String reqDataStr = "";
    String actionUrl = "";
    String picPath = "";
    WhenAsyncTaskFinished whenAsyncTaskFinished;
    Context context;

    public CommonPicAsyncTask(Context context, String picPath, WhenAsyncTaskFinished whenAsyncTaskFinished,
            String actionUrl) {
        this.context = context;
        this.picPath = picPath;
        this.whenAsyncTaskFinished = whenAsyncTaskFinished;
        this.actionUrl = actionUrl;
    }

    /**
     * 上传参数拼成 key=value&key=value，值做 URL 编码
     */
    public void prepareDataStr(Map params) {
        StringBuffer sb = new StringBuffer();
        try {
            // params must not be null. Values go through String.valueOf, so a null value is sent
            // as the text "null" and a list as its toString.
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each call replaces the string, so the last call before execute is the one sent.
        reqDataStr = sb.toString();
    }

    @Override
    protected Map doInBackground(Void... params) {
        String end = "\r\n";
        String twoHyphens = "--";
        // The same boundary appears in the Content-Type header and in the delimiter lines. Each
        // delimiter is "--" plus the boundary, and the closing one has a second "--".
        String boundary = "*****";
        Map resMap = new HashMap();
        DataOutputStream ds = null;
        try {
            URL url = new URL(actionUrl);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // The parameters travel in the filename, for example filename="uid=7&type=1", while
            // the name is fixed.
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"useless\";filename=\"" + reqDataStr + "\"" + end);
            // The blank line ends the part's headers; the raw file bytes follow directly, with no
            // per-part content type.
            ds.writeBytes(end);

            // The path is trimmed before opening; a missing file throws FileNotFoundException,
            // which is an IOException and yields the empty map.
            FileInputStream fStream = new FileInputStream(picPath.trim());
            byte[] buffer = new byte[1024];
            int length = -1;
            try {
                // The file is copied in 1024-byte chunks; the same buffer is reused later for
                // reading the reply.
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
            } finally {
                fStream.close();
            }
            ds.writeBytes(end);
            // The closing delimiter ends the body, and the flush sends it before the reply is
            // requested.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();

            // For an HTTP error status this throws IOException, which leaves resMap empty.
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while ((length = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
            } finally {
                is.close();
            }
            String jsonStr = bos.toString("UTF-8").trim();
            Log.d(TAG, "图片上传成功" + jsonStr);
            resMap = GJsonUtils.jsonToMap(jsonStr);
        } catch (IOException e) {
            Log.e(TAG, "图片上传失败");
            e.printStackTrace();
        } finally {
            // The request stream is closed whether or not the upload worked.
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resMap;
    }

    @Override
    protected void onPostExecute(Map result) {
        // Runs on the main thread; actionUrl goes in the servletName slot of the callback.
        whenAsyncTaskFinished.whenAsyncTaskFinished(result, actionUrl);
    }
}
