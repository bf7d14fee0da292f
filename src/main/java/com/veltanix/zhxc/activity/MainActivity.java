/*
 * Main menu screen: twelve entries are registered in two parallel lists and shown in a four-column
 * grid, and a tap dispatches on the entry's title text. An entry either starts another screen
 * directly, runs a manager action, or first fetches data over Volley. Remote theory loads the
 * student's subjects and shows a subject dialog that later calls remoteSubject. The timing entries
 * chain two GET requests before opening their screen with the parsed records. City selection
 * returns through onActivityResult to update the city label.
 */
package com.veltanix.zhxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltanix.remotelearning.bean.Key;
import com.veltanix.remotelearning.manager.VolleyErrorManager;
import com.veltanix.cyry.activity.Cyry_MainActivity;
import com.veltanix.zhxc.R;
import com.veltanix.zhxc.adapter.MainMenuAdapter;
import com.veltanix.zhxc.bean.User;
import com.veltanix.zhxc.bean.ZHXCConstants;
import com.veltanix.zhxc.extend.CustomDialogSubject;
import com.veltanix.zhxc.manager.ActivityManager;
import com.veltanix.zhxc.manager.AddressManager;
import com.veltanix.zhxc.manager.UpdateManager;
import com.veltanix.zhxc.manager.UserManager;
import com.xuyang.devtools.util.SPUtil;
import com.xuyang.devtools.util.ToastUtil;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lannonor.com.jslc.activity.ClassWebViewActivity;
import lannonor.com.jslc.activity.TimingMenuActivity;
import lannonor.com.jslc.activity.TimingMenuClassActivity;
import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.bean.Timing;

/**
 * 主界面：菜单入口
 */
public class MainActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult reads only the REQUEST_CITY
     * result.
     */
    private static final int REQUEST_CITY = 1, REQUEST_PAY = 2;
    /**
     * imgList and titleList stay parallel: addMenu appends to both, so grid position i shows
     * imgList[i] with titleList[i].
     */
    private final List<Integer> imgList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();
    /**
     * kmList and isPay are filled by the subject request and read later by remoteSubject, so they
     * hold the last successful response.
     */
    private JSONArray kmList = new JSONArray(); // 远程理论科目
    private boolean isPay; // 是否已购买远程理论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because BaseActivity reads the title there.
        actionBarTitle = getString(R.string.app_name);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Written only when no value is stored, so an area chosen or located later is never
        // overwritten.
        if (SPUtil.getString(this, "adCode", "").isEmpty()) { // 未定位时的地区，同 LoadActivity、LocationActivity
            SPUtil.put(this, "adCode", String.valueOf(150200));
        }
        addMenu(1, "登录");
        addMenu(2, "选择城市");
        addMenu(3, "课堂签到");
        addMenu(4, "课堂签退");
        addMenu(5, "购买课程");
        addMenu(6, "检查更新");
        addMenu(7, "退出登录");
        addMenu(8, "远程理论");
        addMenu(9, "从业资格考试");
        addMenu(10, "课堂教学");
        addMenu(11, "实操计时");
        addMenu(12, "课堂网页");
        RecyclerView menu = (RecyclerView) findViewById(R.id.menu);
        menu.setLayoutManager(new GridLayoutManager(this, 4));
        MainMenuAdapter adapter = new MainMenuAdapter(this, imgList, titleList);
        // Clicks dispatch by title text, so each title passed to addMenu must match a case label
        // in onMenuClick exactly.
        adapter.setOnItemClickListener(position -> onMenuClick(titleList.get(position)));
        menu.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data are ignored; the label shows whatever "city" extra the
        // picker returned.
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && data != null) {
            ((TextView) findViewById(R.id.city)).setText(data.getStringExtra("city"));
        }
    }

    private void addMenu(int img, String title) {
        imgList.add(img);
        titleList.add(title);
    }

    private void onMenuClick(String title) {
        // Titles with no matching case fall to default and do nothing.
        switch (title) {
            case "登录":
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case "选择城市":
                startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_CITY);
                break;
            case "课堂签到":
                // The same screen serves sign-in and sign-out, told apart by type "0" or "1".
                startActivity(new Intent(this, TheorySignInActivity.class).putExtra("type", "0"));
                break;
            case "课堂签退":
                startActivity(new Intent(this, TheorySignInActivity.class).putExtra("type", "1"));
                break;
            case "购买课程":
                startActivityForResult(new Intent(this, PayInfoActivity.class).putExtra("trainMode", "1"), REQUEST_PAY);
                break;
            case "检查更新":
                UpdateManager.checkUpdate(this, addressManager.update());
                break;
            case "退出登录":
                UserManager.quit(this);
                ToastUtil.showToast(this, "已退出登录");
                break;
            case "远程理论":
                Map<String, String> params = new HashMap<>();
                // The ID card number comes from the stored user and is posted as the JSON body
                // {"idcard": ...}.
                params.put("idcard", User.getUser(this).getPersonNum());
                new XY_VolleyRequest<JSONObject>(this).jsonObjectRequest(Request.Method.POST, AddressManager.getStudentKm(), new JSONObject(params), null, ZHXCConstants.TIMEOUT_15, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // resultCode "0" means success; any other code shows the server's msg.
                            // A missing field throws and is reported as a failed subject fetch.
                            if ("0".equals(response.getString("resultCode"))) {
                                JSONObject record = response.getJSONObject("record");
                                kmList = record.getJSONArray("kmList");
                                // Kept so that remoteSubject, run after a subject is picked in the
                                // dialog, enters as a trial when the course is not paid.
                                isPay = "1".equals(record.getString("isPay"));
                                new CustomDialogSubject(MainActivity.this, kmList, record.getString("trainMode")).show();
                            } else {
                                ToastUtil.showToast(MainActivity.this, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(MainActivity.this, "获取科目失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(MainActivity.this, "获取科目失败，请检查网络");
                    }
                });
                break;
            case "从业资格考试":
                enterCyry();
                break;
            case "课堂教学":
                openTiming(TimingMenuClassActivity.class);
                break;
            case "实操计时":
                openTiming(TimingMenuActivity.class);
                break;
            case "课堂网页":
                openTiming(ClassWebViewActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 选择科目后进入远程理论：未购买的学员以试学身份进入
     */
    public void remoteSubject(int index, String trainMode) {
        try {
            // index is the position in kmList; an out-of-range index or a missing km field is
            // caught and only printed, so nothing opens.
            ActivityManager.enterRemoteActivity(this, !isPay, kmList.getJSONObject(index).getString("km"), trainMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取学员的计时信息和模拟培训状态后打开计时练车页面
     */
    private void openTiming(final Class<?> cls) {
        // The two requests run in sequence: the timing record supplies the student number that the
        // simulator request needs, and the screen opens only if both succeed.
        getRecord(addressManager.trainingStuInfo(User.getUser(this).getPersonNum()), tDic -> {
            Timing timing = new Gson().fromJson(tDic.toString(), Timing.class);
            getRecord(addressManager.simulationTrain(timing.getStunum()), sDic -> {
                Intent intent = new Intent(this, cls);
                intent.putExtra("timing", timing);
                intent.putExtra("simulator", new Gson().fromJson(sDic.toString(), Simulator.class));
                // Besides the parsed beans, the raw JSON of both records and five timing fields go
                // along as strings; optString gives an empty string for a missing field instead of
                // throwing.
                intent.putExtra("tDic", tDic.toString());
                intent.putExtra("sDic", sDic.toString());
                for (String key : new String[]{"trainTypeInfo", "isTrainCy", "canExam", "examSubject", "hasSubject2Lesson"}) {
                    intent.putExtra(key, tDic.optString(key));
                }
                startActivity(intent);
            });
        });
    }

    /**
     * Fetches url and passes its record object to then only when resultCode is "0". Other codes
     * toast msg; a parse error, or an exception thrown by then, toasts its message; network errors
     * go to VolleyErrorManager.
     */
    private void getRecord(String url, final Consumer<JSONObject> then) {
        new XY_VolleyRequest<String>(this).stringRequest(Request.Method.GET, url, null, null, ZHXCConstants.TIMEOUT_15,
                new XY_VolleyCallBackListener<String>() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getString(Key.RESULT_CODE).equals("0")) {
                                then.accept(jo.getJSONObject(Key.RECORD));
                            } else {
                                ToastUtil.showToast(MainActivity.this, jo.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(MainActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorManager.checkError(MainActivity.this, error);
                    }
                });
    }

    private void enterCyry() {
        Intent intent = new Intent(this, Cyry_MainActivity.class);
        // Everything the exam screen needs is sent as extras under keys that Cyry_MainActivity
        // defines.
        intent.putExtra(Cyry_MainActivity.EXTRA_CYRY_HOSTURL, AddressManager.cyryHostUrl());
        intent.putExtra(Cyry_MainActivity.EXTRA_CYRY_HOSTFACECOMPAREURL, AddressManager.remote_hostFaceCompareUrl);
        intent.putExtra(Cyry_MainActivity.EXTRA_CYRY_AUTHORITY, ZHXCConstants.AUTHORITY);
        intent.putExtra(Cyry_MainActivity.EXTRA_CYRY_IDCARD, User.getUser(this).getPersonNum());
        startActivity(intent);
    }
}
