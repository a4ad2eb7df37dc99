/*
 * Uploads one local file to a URL as a multipart/form-data POST on a background thread, then hands
 * the parsed reply to a callback on the UI thread. The constructor fixes the callback, the file
 * path and the target URL. doInBackground streams the file into a single form part, reads the
 * whole response as UTF-8 text and passes it to GJsonUtils.jsonToMap. onPostExecute gives that map
 * and the URL to WhenAsyncTaskFinished.
 */
package com.fennebex.xingfu.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CommonVideoAsyncTask extends AsyncTask<Void, Void, Map> {
    private static final String TAG = "\u4e0a\ufffd?\ufffd\u89c6\u9891\u81f3\u670d\u52a1\u5668\u4efb\u52a1\u7c7b";
    /**
     * Becomes the filename in the part's Content-Disposition header. It starts as the empty
     * string.
     */
    String reqDataStr = "";
    String actionUrl = "";
    String videoPath = "";
    WhenAsyncTaskFinished whenAsyncTaskFinished;
    Context context;

    public CommonVideoAsyncTask(WhenAsyncTaskFinished whenAsyncTaskFinished, String videoPath, Context context,
            String actionUrl) {
        this.whenAsyncTaskFinished = whenAsyncTaskFinished;
        this.context = context;
        this.actionUrl = actionUrl;
        this.videoPath = videoPath;
    }

    @Override
    protected Map doInBackground(Void... params) {
        Log.i(TAG, "进入异步任务[图片写入服务器]...");
        String end = "\r\n";
        String twoHyphens = "--";
        // This boundary must match the one named in the Content-Type header. The part opens with
        // --boundary, and the body ends with --boundary--.
        String boundary = "*****";
        // Starts as an empty map, so the callback receives an empty map rather than null when the
        // upload fails before any reply is parsed.
        Map resMap = new HashMap();
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        InputStream is = null;
        try {
            // actionUrl must be absolute. A bare endpoint name throws MalformedURLException, which
            // is an IOException, so it is caught and ends in the empty map.
            URL url = new URL(actionUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"useless\";filename=\"" + reqDataStr + "\"" + end);
            ds.writeBytes(end);

            // The path is trimmed before the file is opened. A missing file throws
            // FileNotFoundException, which is also caught as an IOException.
            fStream = new FileInputStream(videoPath.trim());

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int length = -1;

            // Copies the file in 1024-byte chunks so it is never held whole in memory. Each write
            // sends only the bytes that the read returned.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);

            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            // The reply is read only after the body is flushed. getInputStream completes the
            // request and waits for the response.
            ds.flush();
            is = con.getInputStream();
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer b = new StringBuffer();
            int ch;
            // The whole reply is collected before parsing, one char at a time until end of stream.
            while ((ch = reader.read()) != -1) {
                b.append((char) ch);
            }
            String jsonStr = b.toString().trim();
            Log.d(TAG, "视频上传成功" + jsonStr);

            resMap = GJsonUtils.jsonToMap(jsonStr);
            ds.close();
        } catch (IOException e) {
            Log.e(TAG, "视频上传失败");
            e.printStackTrace();
        } finally {
            // Each close is guarded separately, so a failure in one does not skip the others. The
            // connection is released last.
            closeQuietly(fStream);
            closeQuietly(ds);
            closeQuietly(is);
            if (con != null) {
                con.disconnect();
            }
        }
        return resMap;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Map result) {
        // Runs on the UI thread. Passing actionUrl with the result lets a single callback tell
        // which upload finished.
        whenAsyncTaskFinished.whenAsyncTaskFinished(result, actionUrl);
    }
}
