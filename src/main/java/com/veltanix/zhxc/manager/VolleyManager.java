/*
 * Static helpers over XY_VolleyRequest for GET, form POST and JSON POST, each using
 * ZHXCConstants.TIMEOUT_15. On success the body goes to VolleyResponseListener.onResponse as a
 * string. On failure, onError gets text built by message(), so callers handle plain strings
 * whichever request type they use.
 */
package com.veltanix.zhxc.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.zhxc.bean.ZHXCConstants;
import com.veltanix.zhxc.listener.VolleyResponseListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 网络请求管理
 */
public class VolleyManager {

    public static void get(Context context, String url, VolleyResponseListener listener) {
        // A GET passes no parameters; any query must already be in the URL.
        new XY_VolleyRequest<String>(context).stringRequest(Request.Method.GET, url, null, null,
                ZHXCConstants.TIMEOUT_15, stringListener(listener));
    }

    public static void post(Context context, String url, Map<String, String> params, VolleyResponseListener listener) {
        new XY_VolleyRequest<String>(context).stringRequest(Request.Method.POST, url, params, null,
                ZHXCConstants.TIMEOUT_15, stringListener(listener));
    }

    /**
     * The map becomes the JSON body, so its values should be types that JSONObject can represent.
     */
    public static void jsonRequest(Context context, String url, Map<String, ?> params, final VolleyResponseListener listener) {
        new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, new JSONObject(params), null,
                ZHXCConstants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // The JSONObject is turned back into text to fit the string-based
                        // listener, and callers such as LoginActivity parse it again.
                        listener.onResponse(response.toString());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(message(error));
                    }
                });
    }

    private static XY_VolleyCallBackListener<String> stringListener(final VolleyResponseListener listener) {
        return new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(message(error));
            }
        };
    }

    private static String message(VolleyError error) {
        // A response means the server answered with an error status, so 500 gives "服务器错误：500".
        // Without one, as on a timeout or with no connection, the generic network message is
        // returned.
        if (error.networkResponse != null) {
            return "服务器错误：" + error.networkResponse.statusCode;
        }
        return "网络连接失败，请稍后重试";
    }
}
