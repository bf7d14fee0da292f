/*
 * Login screen that checks the phone number and password locally and posts them as JSON. On
 * success it stores the returned user and photo, then finishes with RESULT_OK so the calling
 * screen can react. Failures at every stage show up as toasts. The register link opens
 * RegisterActivity without closing this screen.
 */
package com.veltanix.zhxc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.veltanix.zhxc.R;
import com.veltanix.zhxc.bean.User;
import com.veltanix.zhxc.listener.VolleyResponseListener;
import com.veltanix.zhxc.manager.UserManager;
import com.veltanix.zhxc.manager.VolleyManager;
import com.xuyang.devtools.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private Context context = this;
    private EditText phoneET, pwdET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actionBarTitle = "会员登录";
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneET = (EditText) findViewById(R.id.phone_et);
        pwdET = (EditText) findViewById(R.id.pwd_et);
        findViewById(R.id.loginBtn).setOnClickListener(view -> login());
        findViewById(R.id.registerTV).setOnClickListener(view -> startActivity(new Intent(context, RegisterActivity.class)));
    }

    private void login() {
        String phoneStr = phoneET.getText().toString();
        // Only the length is checked, so any 11-character entry passes, including one that
        // contains non-digits.
        if (TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11) {
            phoneET.setError("手机号码格式有误");
            return;
        }
        if (TextUtils.isEmpty(pwdET.getText().toString())) {
            pwdET.setError("请输入密码");
            return;
        }
        // A result code of "0" means success; any other code shows the server's "msg" text.
        VolleyResponseListener listener = new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    switch (jo.getString("resultCode")) {
                        case "0":
                            // The user is saved first and then read back, so savePhoto gets the
                            // photo from the stored copy.
                            User.setUser(context, new Gson().fromJson(jo.getJSONObject("record").toString(), User.class));
                            UserManager.savePhoto(context, User.getUser(context).getPhoto());
                            ToastUtil.showToast(context, "登录成功");
                            setResult(RESULT_OK);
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
        // "loginName" and "passwd" are the field names in the request body, and the password is
        // sent as typed.
        Map<String, Object> map = new HashMap<>();
        map.put("loginName", phoneStr);
        map.put("passwd", pwdET.getText().toString());
        // jsonRequest wraps the map in a JSONObject and posts it to the login address.
        VolleyManager.jsonRequest(this, addressManager.login(), map, listener);
    }
}
