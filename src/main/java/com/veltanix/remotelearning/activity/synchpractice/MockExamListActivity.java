/*
 * Shows the user's attempt count, average score and best score for two types of mock exam, and
 * launches MockExamActivity for either type. getData fetches the exam statistics and writes one
 * summary line per type into content1 and content2. It runs once in onCreate and again whenever
 * MockExamActivity returns under request code 17, so the figures refresh after an exam. A non-zero
 * resultCode, a parse failure or a network error each close the screen.
 */
package com.veltanix.remotelearning.activity.synchpractice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.BaseActivity;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MockExamListActivity extends BaseActivity {

    private Context context = this;
    private TextView content1;
    private TextView content2;
    /**
     * Holds the current instance until onDestroy clears it.
     */
    public static MockExamListActivity mnksListInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_exam_list);
        mnksListInstance = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView)findViewById(R.id.img)).setImageBitmap(ImageUtils.streamBitmap(getApplicationContext(),R.drawable.async_exam));
        content1 = findViewById(R.id.content1);
        content2 = findViewById(R.id.content2);
        // The request is sent before the click listeners are attached; its callback only touches
        // content1 and content2, which are already bound.
        getData();
        LinearLayout ll1 = findViewById(R.id.ll1);
        LinearLayout ll2 = findViewById(R.id.ll2);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MockExamActivity.class);
                // ll1 starts the exam with type "1" and ll2 with type "2", both under request code
                // 17, which onActivityResult listens for.
                intent.putExtra("type","1");
                startActivityForResult(intent,17);
            }
        });
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MockExamActivity.class);
                intent.putExtra("type","2");
                startActivityForResult(intent,17);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only while it still refers to this instance, so destroying an older
        // activity does not wipe a newer one's reference.
        if (mnksListInstance == this) {
            mnksListInstance = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 17 whatever the result code, so even a cancelled exam triggers
        // a fresh fetch.
        if (requestCode == 17){
            getData();
        }
    }

    private void getData() {
        // The URL takes no arguments; the header carries the user's access token.
        String url = AddressManager.getExamList();
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", LUser.getLUser(context).getAccessToken());
        XY_VolleyRequest request = new XY_VolleyRequest(MockExamListActivity.this);
        request.stringRequest(Request.Method.GET, url, null, map, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("resultCode").equals("0")) {
                        // An empty record means no attempts yet, so both rows show zero counts and
                        // scores.
                        if (json.getJSONArray("record").length()==0){
                            content1.setText("随机组卷：您共参加0次，平均分：0分，最高分：0分");
                            content2.setText("全真考卷：您共参加0次，平均分：0分，最高分：0分");
                        }else{
                            // The first record element feeds the first row and the second element
                            // the second; doTimes, aveScore and bestScore are inserted exactly as
                            // returned, with no formatting.
                            content1.setText("随机组卷：您共参加" + json.getJSONArray("record").getJSONObject(0).get("doTimes") + "次，平均分：" + json.getJSONArray("record").getJSONObject(0).get("aveScore") + "分，最高分：" + json.getJSONArray("record").getJSONObject(0).get("bestScore") + "分");
                            // A record with a single element makes getJSONObject(1) throw, which
                            // falls into the catch and closes the screen.
                            content2.setText("全真考卷：您共参加" + json.getJSONArray("record").getJSONObject(1).get("doTimes") + "次，平均分：" + json.getJSONArray("record").getJSONObject(1).get("aveScore") + "分，最高分：" + json.getJSONArray("record").getJSONObject(1).get("bestScore") + "分");
                        }
                    } else {
                        // A non-zero resultCode shows the server's msg and closes the screen.
                        ToastManager.showToast(context, json.getString("msg"));
                        finish();
                    }
                } catch (Exception e) {
                    // Any parse or index failure shows the load_fail message and closes the
                    // screen.
                    ToastManager.showToast(context, getString(R.string.load_fail));
                    e.printStackTrace();
                    finish();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also closes the screen, so it never stays open with empty
                // summary rows.
                ToastManager.showToast(context, getString(R.string.load_fail));
                finish();
            }
        });
    }
}
