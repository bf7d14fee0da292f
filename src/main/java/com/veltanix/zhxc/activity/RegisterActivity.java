/*
 * Registers an account by phone number, SMS code and password. The code button runs
 * `getValidCode`, which checks the phone field, starts a 60-second countdown that disables the
 * button, and requests a code with a GET. The register button runs `register`, which checks all
 * three fields and posts them as JSON with a device string; on success the page closes. The
 * `timer` field is shared with `onDestroy`, which cancels it.
 */
package com.veltanix.zhxc.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltanix.zhxc.R;
import com.veltanix.zhxc.listener.VolleyResponseListener;
import com.veltanix.zhxc.manager.VolleyManager;
import com.xuyang.devtools.util.AppUtil;
import com.xuyang.devtools.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {
    private Context context = this;
    private EditText phoneET, validET, pwdET;
    private Button validBtn, registerBtn;
    /**
     * Holds the latest countdown so `onDestroy` can cancel it and stop `onTick` from updating
     * `validBtn` after the page is gone.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSetActionBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneET = (EditText) findViewById(R.id.phone_et);
        validET = (EditText) findViewById(R.id.valid_et);
        validBtn = (Button) findViewById(R.id.valid_btn);
        pwdET = (EditText) findViewById(R.id.pwd_et);
        registerBtn = (Button) findViewById(R.id.registerBtn);

        validBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValidCode();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void getValidCode() {
        String phoneStr = phoneET.getText().toString();
        // Only emptiness and a length of exactly 11 are checked, not the characters themselves.
        if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
            phoneET.setError("手机号码格式有误");
            return;
        }

        //60秒倒计时，每秒更新一次
        timer = new CountDownTimer(60 * 1000, 1000) {
            //计时过程中每秒调用
            @Override
            public void onTick(long millisUntilFinished) {
                //显示剩余秒数
                validBtn.setText("(" + millisUntilFinished / 1000 + "秒)");
                //设置点击无效，这样就不会出现一个定时器叠加在另外一个的上面
                validBtn.setEnabled(false);
            }

            //计时结束时调用
            @Override
            public void onFinish() {
                //恢复按钮文字
                validBtn.setText("获取验证码");
                //设置点击有效
                validBtn.setEnabled(true);
            }

        }.start();//开始计时
        // The countdown above starts before this request and does not depend on it, so the button
        // stays disabled for 60 s even if sending fails; with 45300 ms left, integer division
        // shows "(45秒)".
        String url = addressManager.validCode(phoneStr);
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    switch (jo.getString("resultCode")) {
                        case "0":
                            ToastUtil.showToast(context, "验证码已发送，5分钟内有效");
                            break;
                        default:
                            ToastUtil.showToast(context, jo.getString("msg"));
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
        // A plain GET with no body; the phone number travels only in the URL built above.
        VolleyManager.get(this, url, listener);
    }

    /**
     * 注册
     */
    private void register() {
        // The phone is re-checked here because the field can be edited after a code was requested.
        String phoneStr = phoneET.getText().toString();
        if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
            phoneET.setError("手机号码格式有误");
            return;
        }
        String validStr = validET.getText().toString();
        if (TextUtils.isEmpty(validStr)) {
            ToastUtil.showToast(context, "请输入短信验证码");
            return;
        }
        // The password only has to be non-empty; no length or content rule applies.
        if (TextUtils.isEmpty(pwdET.getText().toString())) {
            pwdET.setError("请输入密码");
            return;
        }

        String url = addressManager.register();
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    switch (jo.getString("resultCode")) {
                        case "0":
                            ToastUtil.showToast(context, "注册成功");
                            // Closing returns the user to the previous screen.
                            finish();
                            break;
                        default:
                            ToastUtil.showToast(context, jo.getString("msg"));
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
        Map map = new HashMap();
        map.put("loginName", phoneStr);
        map.put("validCode", validStr);
        map.put("passwd", pwdET.getText().toString());
        // Formatted as brand/release/model/app version, for example "brand/10/model/2.1".
        map.put("deviceInfo", Build.BRAND + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + AppUtil.getAppVersionName(context));
        VolleyManager.jsonRequest(this, url, map, listener);
    }
}
