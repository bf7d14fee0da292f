// Stand-in for the xuyang utilcode library's Volley callback (not served).
package com.xuyang.utilcode.vendor.volley;

import com.android.volley.VolleyError;

public interface XY_VolleyCallBackListener<T> {
    void onSuccessResponse(T response);

    void onErrorResponse(VolleyError error);
}
