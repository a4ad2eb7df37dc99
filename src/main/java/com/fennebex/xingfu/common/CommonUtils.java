/*
 * Static helpers used across the app: conversions of objects to strings and numbers that accept
 * null, salted PBKDF2 hashing of a password, toast and progress dialog shortcuts, and a label for
 * how long ago a timestamp was. The methods keep no state in the class. The only stored state is
 * the salt that passwordHash writes to the "user" preferences, and every later hash depends on it.
 */
package com.fennebex.xingfu.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 如果对象为null返回""
     */
    public static String nullToEmpty(Object obj) {
        if (obj == null)
            return "";
        else
            return obj.toString();
    }

    /**
     * 如果对象为null返回"" 然后trim()
     */
    public static String nullEmptyAndTrim(Object obj) {
        if (obj == null)
            return "";
        else
            return obj.toString().trim();
    }

    /**
     * 返回对象，如果为null或者"" 返回0
     */
    public static int null2Zero(Object obj) {
        int result = 0;
        // Only null and an exact empty string give 0. Any other text goes to Integer.valueOf
        // unchanged, so "42" gives 42, while " 42" or "3.5" throws NumberFormatException.
        if (obj == null || "".equals(obj.toString()))
            result = 0;
        else
            result = Integer.valueOf(obj.toString()).intValue();
        return result;
    }

    /**
     * 返回对象，如果为null或者"" 返回0
     */
    public static double null2DoubleZero(Object obj) {
        double result = 0;
        // Same rule using Double.valueOf: "3.5" gives 3.5, null or "" give 0.0, and text that is
        // not a number throws NumberFormatException.
        if (obj == null || "".equals(obj.toString()))
            result = 0;
        else
            result = Double.valueOf(obj.toString()).doubleValue();
        return result;
    }

    /**
     * The form a password is kept in under "password" in the "user" preferences: PBKDF2 over it,
     * with a random salt made once and kept beside it, so the device never holds the password.
     */
    public static String passwordHash(Context context, String password) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String salt = sp.getString("password_salt", "");
        // An empty stored salt means none has been made yet. Sixteen random bytes are Base64
        // encoded into 24 characters and written with commit, so the salt is stored before the
        // first hash that uses it is returned. Every later call reads that same salt, so hashes
        // only match one another while this preference entry survives.
        if (salt.length() == 0) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            sp.edit().putString("password_salt", salt).commit();
        }
        try {
            // PBKDF2 with HMAC-SHA1 runs 1000 iterations to give a 160-bit key (20 bytes), which
            // Base64 turns into 28 characters. The salt is decoded with the same NO_WRAP flag it
            // was encoded with. A missing algorithm surfaces as an unchecked
            // IllegalStateException.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 1000, 160)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 通用的Toast框
     */
    public static void showToast(String str, Context context) {
        // Null, empty text and the exact 没有数据 message show nothing. Any other text shows a short
        // toast.
        if (str != null && str.length() != 0 && !str.equals("没有数据")) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通用的Toast框,显示返回信息
     */
    public static void showReturnMsgToast(String returnMsg, Context context, String returnCode) {
        // returnMsg must not be null, because trim is called on it.
        Toast.makeText(context, returnMsg.trim(), Toast.LENGTH_SHORT).show();
        return;
    }

    /**
     * 显示加载对话框
     */
    public static ProgressDialog ShowDefaultProgressDialog(ProgressDialog dialog, Context context, String tips,
            boolean isCanCancel) {
        if (tips == null || tips.length() == 0) {
            tips = "请稍候...";
        }
        // A new dialog is made only when none is passed in or the one passed in is not showing;
        // otherwise the same object is returned. Callers should keep the returned reference and
        // pass it back on the next call. Null or empty tips fall back to 请稍候...
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(context, "", tips, true, isCanCancel);
            dialog.show();
        }
        return dialog;
    }

    /**
     * 取消对话框
     */
    public static void cancelProgressDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 非空时原样返回路径，否则返回""
     */
    public static String getImagePath(String str) {
        if (str != null && str.length() > 0) {
            str.split("HappyHui");
        } else {
            str = "";
        }
        return str;
    }

    /**
     * 非空时原样返回路径，否则返回""
     */
    public static String getImageTwoPath(String str) {
        if (str != null && str.length() > 0) {
            str.split("/");
        } else {
            str = "";
        }
        return str;
    }

    /**
     * 计算给定时间距现在的时长，返回"X天前"、"X小时前"或"X分钟前"
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBetweenTime(String str) {
        String timeStr = "";
        // Input must match the yy-MM-dd HH:mm:ss pattern. Text that fails to parse is caught
        // below, and the method returns the empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(str);// 定义起始日期
            Date d2 = new Date();// 定义结束日期
            long diff = d2.getTime() - d1.getTime();// 这样得到的差值是毫秒级别
            long days;
            long hours;
            long minutes;
            // Counts are whole units, truncated. For example, 26 hours (93,600,000 ms) gives 1天前,
            // while 90 minutes (5,400,000 ms) fails the day test and gives 1小时前.
            if (diff >= (1000 * 60 * 60 * 24)) {
                days = diff / (1000 * 60 * 60 * 24);
                timeStr = String.valueOf((int) days) + "天前";
            } else if (diff < (1000 * 60 * 60 * 24) && diff > (1000 * 60 * 60)) {
                hours = diff / (1000 * 60 * 60);
                timeStr = String.valueOf((int) hours) + "小时前";
            } else {
                minutes = diff / (1000 * 60);
                timeStr = String.valueOf((int) minutes) + "分钟前";
            }
        } catch (Exception e) {
        }
        return timeStr;
    }

}
