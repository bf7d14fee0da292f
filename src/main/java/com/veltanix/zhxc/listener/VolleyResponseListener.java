/*
 * Callback pair: onResponse gets a response string, onError gets an error message.
 */
package com.veltanix.zhxc.listener;

public interface VolleyResponseListener {
    /**
     * 返回的数据
     */
    void onResponse(String response);

    void onError(String message);
}
