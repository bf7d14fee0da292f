// Stand-in for the xuyang utilcode library's Volley wrapper (not served): hands on to Volley, one queue for the app (a new one when the app is new, as under tests).
package com.xuyang.utilcode.vendor.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class XY_VolleyRequest<T> {
    private static RequestQueue queue;
    private static Context queueApp;
    private final Context context;

    public XY_VolleyRequest(Context context) {
        this.context = context;
    }

    private void add(Request<?> request, int timeout) {
        synchronized (XY_VolleyRequest.class) {
            if (queue == null || queueApp != context.getApplicationContext()) {
                if (queue != null) {
                    queue.stop();
                }
                queueApp = context.getApplicationContext();
                queue = Volley.newRequestQueue(queueApp, new HurlStack(XY_VolleyRequest::asAndroidSends));
            }
        }
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /** Android's HTTP stack sends a URL's non-ASCII characters and spaces percent-encoded (UTF-8); the JVM's does not. */
    private static String asAndroidSends(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            sb.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xFF) : String.valueOf((char) b));
        }
        return sb.toString();
    }

    private static Map<String, String> orEmpty(Map<String, String> map) {
        return map == null ? new HashMap<String, String>() : map;
    }

    public void stringRequest(int method, String url, final Map<String, String> params, final Map<String, String> headers,
                              int timeout, final XY_VolleyCallBackListener<String> listener) {
        add(new StringRequest(method, url, listener::onSuccessResponse, listener::onErrorResponse) {
            @Override
            protected Map<String, String> getParams() {
                return orEmpty(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return orEmpty(headers);
            }
        }, timeout);
    }

    public void jsonObjectRequest(int method, String url, JSONObject body, final Map<String, String> headers,
                                  int timeout, final XY_VolleyCallBackListener<JSONObject> listener) {
        add(new JsonObjectRequest(method, url, body, listener::onSuccessResponse, listener::onErrorResponse) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return orEmpty(headers);
            }
        }, timeout);
    }
}
