/*
 * Turns a Volley request error into a short toast by testing the error's class and its cause
 * against a fixed chain of cases. The first match wins, and an error that matches none shows
 * nothing. Any exception raised while checking is printed rather than thrown, such as the
 * NullPointerException from a null volleyError or context.
 */
package com.veltanix.cyry.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class VolleyErrorHandler {
    public static void checkError(Context context, VolleyError volleyError) {
        try {
            // NoConnectionError is tested first because in Volley it extends NetworkError and
            // would otherwise land in the next branch.
            if (volleyError instanceof NoConnectionError) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = null;
                if (cm != null) {
                    activeNetwork = cm.getActiveNetworkInfo();
                }
                // A connected or connecting active network means the device is online and the
                // server side is unreachable. No active network means the device itself is
                // offline.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    Toast.makeText(context, "服务器无法连接到互联网", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "您的设备无法连接到互联网", Toast.LENGTH_SHORT).show();
                }
            } else if (volleyError instanceof NetworkError ||
                    volleyError.getCause() instanceof ConnectException ||
                    (volleyError.getCause() != null
                            && volleyError.getCause().getMessage() != null
                            && volleyError.getCause().getMessage().contains("connection"))) {
                Toast.makeText(context, "您的设备无法连接到互联网", Toast.LENGTH_SHORT).show();
            } else if (volleyError.getCause() instanceof MalformedURLException) {
                Toast.makeText(context, "错误请求", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ParseError ||
                    volleyError.getCause() instanceof IllegalStateException ||
                    volleyError.getCause() instanceof JSONException ||
                    volleyError.getCause() instanceof XmlPullParserException) {
                Toast.makeText(context, "解析异常", Toast.LENGTH_SHORT).show();
            } else if (volleyError.getCause() instanceof OutOfMemoryError) {
                Toast.makeText(context, "内存溢出", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof AuthFailureError) {
                Toast.makeText(context, "token已过期，请重新登录", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ServerError
                    || volleyError.getCause() instanceof ServerError) {
                Toast.makeText(context, "服务器无响应", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof TimeoutError
                    || volleyError.getCause() instanceof SocketTimeoutException
                    || volleyError.getCause() instanceof ConnectTimeoutException
                    || volleyError.getCause() instanceof SocketException
                    || (volleyError.getCause() != null
                    && volleyError.getCause().getMessage() != null
                    && volleyError.getCause().getMessage().contains("Connection timed out"))) {
                Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
