/*
 * Shows a course purchase page and carries out payment through either the WeChat or the Alipay
 * SDK. On creation it posts the user's area code, person number and the `trainMode` extra to a
 * pay-info endpoint, then fills a four-row list and the price; any failure there closes the page.
 * `onClick` keeps `payIndex` and the two checkmarks in step, and the pay button asks the matching
 * endpoint for a signed order. The WeChat path builds a `PayReq` in `finalPay`, and `payStatus`
 * handles a `BaseResp` handed in from outside. The Alipay path runs `PayTask.payV2` on a worker
 * thread and posts its result to `mHandler`; both paths set `RESULT_OK` and finish on success.
 */
package com.veltanix.zhxc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.zhxc.R;
import com.veltanix.zhxc.bean.User;
import com.veltanix.zhxc.listener.VolleyResponseListener;
import com.veltanix.zhxc.manager.VolleyManager;
import com.veltanix.zhxc.vendor.alipay.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuyang.devtools.util.SPUtil;
import com.xuyang.devtools.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页面
 */

public class PayInfoActivity extends BaseActivity {
    /**
     * Static handle to the most recently created instance, assigned in `onCreate`, so code outside
     * this class can reach it, for example to call `payStatus`.
     */
    public static PayInfoActivity mInstance;
    private Context context = this;
    private ListView listView;
    private TextView priceTV;
    private ImageView wechatImg, aliImg;
    /**
     * Read only by the pay button: 0 sends the WeChat order request, and any other value sends the
     * Alipay one.
     */
    private int payIndex = 0;//0：微信；1：支付宝
    //微信支付相关
    private IWXAPI msgApi;

    /**
     * `what` tag that marks a message as an Alipay result; `handleMessage` ignores every other
     * tag.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built in a field initializer, so it binds to the main thread's Looper; toasts and `finish()`
     * in `handleMessage` therefore run on the UI thread even though the result comes from the pay
     * thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // `msg.obj` is the map returned by `payV2` in `getAliPayOrderInfo`, the only
                    // sender of `SDK_PAY_FLAG`, which is why this unchecked cast holds.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showLongToast(context, "支付宝支付成功");
                        // Lets the starting activity detect a completed purchase; on failure the
                        // page stays open so the user can try again.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showLongToast(context, "支付宝支付失败");
                    }
                    break;
                }
            }
        }

    };

    /**
     * Builds the URL from the saved `adCode` (an empty string if none is saved), the user's person
     * number and the `trainMode` extra, then posts it with no parameters.
     */
    private void getData() {
        String url = addressManager.checkPayInfo(SPUtil.getString(context, "adCode", ""),
                User.getUser(context).getPersonNum(), getIntent().getStringExtra("trainMode"));
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    switch (jo.getString("resultCode")) {
                        case "0":
                            // `titles` and `details` are parallel arrays that the loop below pairs
                            // by index, so both must have the same length; for example, index 0
                            // pairs "姓名 " with `record.name`.
                            String[] titles = new String[]{"姓名 ", "身份证号 ", "手机号 ", "产品介绍 "};
                            String[] details = new String[]{jo.getJSONObject("record").getString("name"),
                                    jo.getJSONObject("record").getString("idcard"),
                                    jo.getJSONObject("record").getString("phone"),
                                    "1、示例学堂远程理论产品是示例科技集中优势资源，采取远程网络教学的方式，搭建的线上学习平台，让学员足不出户，拥有多样学习的服务模式。\n2、可在线上学习符合教学大纲要求科一、科四理论学时。\n3、点击购买即可通过支付宝或微信进行线上购买，购买成功后立即开通。"};
                            List<Map<String, String>> dts = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < titles.length; i++) {
                                // The keys "title" and "detail" must match the keys
                                // `PayInfoAdapter.getView` reads.
                                Map map = new HashMap<String, String>();
                                map.put("title", titles[i]);
                                map.put("detail", details[i]);
                                dts.add(map);
                            }
                            PayInfoAdapter adapter = new PayInfoAdapter(context,
                                    dts,
                                    R.layout.payinfo_list_view);
                            listView.setAdapter(adapter);
                            // Shows `record.money` as given, prefixed with the yuan sign; a money
                            // value of "99" displays as "¥99".
                            priceTV.setText("¥" + jo.getJSONObject("record").getString("money"));
                            break;
                        // A non-"0" result code leaves nothing to buy, so the page shows the
                        // server's message and closes.
                        default:
                            ToastUtil.showLongToast(context, jo.getString("msg"));
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    ToastUtil.showLongToast(context, e.getMessage());
                    finish();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showLongToast(context, msg);
                finish();
            }
        };
        VolleyManager.post(this, url, null, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before `super.onCreate` so the value is already in place while the base class's
        // `onCreate` runs.
        isSetActionBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info);
        mInstance = this;
        listView = (ListView) findViewById(R.id.listview);
        priceTV = (TextView) findViewById(R.id.price);
        wechatImg = (ImageView) findViewById(R.id.wechatimg);
        aliImg = (ImageView) findViewById(R.id.aliimg);
        // The initial UI matches `payIndex` 0: WeChat is checked and the Alipay mark is hidden.
        wechatImg.setImageDrawable(getResources().getDrawable(R.drawable.checkmark));
        aliImg.setVisibility(View.INVISIBLE);
        payIndex = 0;
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request is asynchronous; the list and price stay empty until the response arrives.
        getData();
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Not attached with `setOnClickListener` in this class; its public `(View)` signature is the
     * form a layout's onClick attribute binds to.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                //微信
                wechatImg.setImageDrawable(getResources().getDrawable(R.drawable.checkmark));
                aliImg.setVisibility(View.INVISIBLE);
                wechatImg.setVisibility(View.VISIBLE);
                payIndex = 0;
                break;
            case R.id.rl2:
                //支付宝
                aliImg.setImageDrawable(getResources().getDrawable(R.drawable.checkmark));
                wechatImg.setVisibility(View.INVISIBLE);
                aliImg.setVisibility(View.VISIBLE);
                payIndex = 1;
                break;
            case R.id.payBtn:
                //支付
                if (payIndex == 0) {
                    getWechatPayOrderInfo();
                } else {
                    getAliPayOrderInfo();
                }
                break;
        }
    }

    /**
     * Copies the server-signed fields from `record` into a `PayReq`, with a fixed package value.
     * If any field is missing, `getString` throws, the catch shows a toast, and no request is
     * sent.
     */
    private void finalPay(JSONObject jo) {
        try {
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = jo.getJSONObject("record").getString("mchid");
            request.prepayId = jo.getJSONObject("record").getString("prepayid");
            request.packageValue = "Sign=WXPay";
            request.nonceStr = jo.getJSONObject("record").getString("noncestr");
            request.timeStamp = jo.getJSONObject("record").getString("timestamp");
            request.sign = jo.getJSONObject("record").getString("sign");
            // 微信客户端支持的最低支付API版本
            if (msgApi.getWXAppSupportAPI() >= 620823808) {
                //支付回调的页面
                SPManager.put(context, "SP_KEY_WECHAT_PAY_RROM", "PayInfoActivity");
                // The preference is written before `sendReq`, so it is already stored when the
                // WeChat client takes over.
                msgApi.sendReq(request);
            } else {
                Toast.makeText(this, "不支持微信支付", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, e.getMessage());
        }
    }

    /**
     * 处理微信支付结果
     */
    public void payStatus(BaseResp resp) {
        // 5：微信支付类型的回调
        if (resp.getType() == 5) {
            // Only 0 sets `RESULT_OK` and finishes; -1 (failure), -2 (cancel) and any other code
            // leave the page open for another attempt.
            switch (resp.errCode) {
                case 0:
                    ToastUtil.showLongToast(context, "微信支付成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case -1:
                    ToastUtil.showLongToast(context, "微信支付失败");
                    break;
                case -2:
                    ToastUtil.showLongToast(context, "微信支付取消");
                    break;
                default:
                    ToastUtil.showLongToast(context, "微信支付未知异常");
                    break;
            }
        }
    }

    /**
     * 获取微信预支付信息
     */
    private void getWechatPayOrderInfo() {
        // Posts a JSON body of person number and area code to a URL built from `trainMode`; on
        // result code "0" the whole response goes to `finalPay`.
        String url = addressManager.getWechatPayInfo(getIntent().getStringExtra("trainMode"));
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    switch (jo.getString("resultCode")) {
                        case "0":
                            finalPay(jo);
                            break;
                        default:
                            ToastUtil.showLongToast(context, jo.getString("msg"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast(context, msg);
            }
        };
        Map<String, Object> map = new HashMap<>();
        map.put("personNum", User.getUser(context).getPersonNum());
        // Uses the same "adCode" preference as `getData`, with an empty string when it is unset.
        map.put("areaCode", SPUtil.getString(context, "adCode", ""));
        VolleyManager.jsonRequest(this, url, map, listener);
    }

    /**
     * 获取支付宝预支付信息
     */
    private void getAliPayOrderInfo() {
        // Same request shape as the WeChat path but a different endpoint; here `record.sign` holds
        // the complete order string passed to `payV2`.
        String url = addressManager.geAliPayInfo(getIntent().getStringExtra("trainMode"));
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Declared `final` so the Runnable below can read it on the worker thread.
                    final JSONObject jo = new JSONObject(response);
                    switch (jo.getString("resultCode")) {
                        case "0":
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        PayTask alipay = new PayTask(PayInfoActivity.this);
                                        // `payV2` blocks until the Alipay screen returns, which is
                                        // why it runs off the main thread; `true` asks the SDK to
                                        // show its loading indicator.
                                        Map<String, String> result = alipay.payV2(jo.getJSONObject("record").getString("sign"), true);
                                        Log.i("msp", result.toString());

                                        // Results are handed to `mHandler` rather than used here,
                                        // because the toasts and `finish()` must run on the UI
                                        // thread.
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);

                                    } catch (Exception e) {
                                        // An exception here is only printed: no message is posted,
                                        // so the user sees no result.
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            break;
                        default:
                            ToastUtil.showLongToast(context, jo.getString("msg"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast(context, msg);
            }
        };
        Map<String, Object> map = new HashMap<>();
        map.put("personNum", User.getUser(context).getPersonNum());
        map.put("areaCode", SPUtil.getString(context, "adCode", ""));
        VolleyManager.jsonRequest(this, url, map, listener);
    }

    /**
     * Passes null `from`/`to` arrays to `SimpleAdapter`, so the superclass binds nothing;
     * `getView` binds rows by hand from its own `mData` reference.
     */
    public class PayInfoAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> mData;
        private int mResource;

        PayInfoAdapter(Context context, List<? extends Map<String, ?>> data,
                       int resource) {
            super(context, data, resource, null, null);
            mResource = resource;
            mData = data;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Inflates a fresh row on each call; `convertView` is not reused.
            View view = getLayoutInflater().inflate(mResource, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView detail = (TextView) view.findViewById(R.id.detail);
            // A null or empty value leaves the layout's default text in that `TextView`.
            if (mData.get(position).get("title") != null && !TextUtils.isEmpty(mData.get(position).get("title").toString())) {
                title.setText(mData.get(position).get("title").toString());
            }
            if (mData.get(position).get("detail") != null && !TextUtils.isEmpty(mData.get(position).get("detail").toString())) {
                detail.setText(mData.get(position).get("detail").toString());
            }
            return view;
        }
    }
}
