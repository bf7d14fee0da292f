/*
 * Reports one answered question by wrapping it in a one-element questionList array and posting it
 * with the user's access token. The server's reply is ignored; only failures surface, as a toast
 * chosen by VolleyErrorManager.
 */
package com.veltanix.remotelearning.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.bean.LUser;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectManager {

    /**
     * 提交答案
     *
     * @param questionBh 习题编号
     * @param status     状态
     */
    public static void submitAnswer(Context context, String questionBh, String status) {
        String url = AddressManager.putWrongQue();

        // JSONObject.put declares the checked JSONException, caught below, so a failure there only
        // prints a trace and sends nothing.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("questionBh", questionBh);
            jsonObject.put("status", status);

            // Resulting body shape: {"questionList":[{"questionBh":..., "status":...}]}.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            JSONObject object = new JSONObject();
            object.put("questionList", jsonArray);

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", LUser.getLUser(context).getAccessToken());

            new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, object, headers, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
                @Override
                public void onSuccessResponse(JSONObject json) {
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    VolleyErrorManager.checkError(context, volleyError);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
