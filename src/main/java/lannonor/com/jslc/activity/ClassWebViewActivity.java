/*
 * Hosts a local HTML page that drives a timing-terminal session over Bluetooth. The page reads the
 * launch data through the jsktpx bridge and calls beginToScan, which checks the selected course
 * codes, asks for the camera and opens a QR scanner. A valid code names the terminal, starts
 * BLEService and registers MyBroadCast. Messages from the service arrive as JSON with an "mt"
 * type, and replies go back through sendMsg as broadcasts. Flags such as isFirstGetStudentID,
 * hasReceivedT1 and hasLearned carry the handshake state between messages, and disconnectBack ends
 * the session once by stopping the service and closing the activity.
 */
package lannonor.com.jslc.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import lannonor.com.jslc.R;
import lannonor.com.jslc.bean.Constants;
import lannonor.com.jslc.bean.IsConnected;
import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.bean.Timing;
import lannonor.com.jslc.service.BLEService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.king.zxing.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xuyang.devtools.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassWebViewActivity extends BaseActivity {

    /**
     * Request code for the QR capture screen; onActivityResult only acts on this code.
     */
    private static final int REQUEST_CODE_SCAN = 21;
    private static final int ENABLE_BLUETOOTH_CODE = 0;

    private Context mContext = this;

    /**
     * Filled by ARouter injection in onCreate, so these fields are null before that call.
     */
    Timing timing;
    Simulator simulator;
    String tDic;
    String sDic;
    String canExam;
    String isTrainCy;
    String examSubject;
    String hasSubject2Lesson;

    /**
     * Parsed from tDic and sDic and handed to the page unchanged by initData.
     */
    JSONObject timingDic;
    JSONObject simulatorDic;

    private WebView mWebView;
    private Intent serviceIntent;
    private MyBroadCast mBroadCast;
    private String mUrlStr;
    /**
     * The course codes chosen on the page are stored by scan and read later when terminal messages
     * arrive.
     */
    private String mKcfsCode;
    private String mPxbfCode;
    private String mPxxm;
    private String mKcbmCode;
    /**
     * Set in begin to the scan time in epoch seconds and sent to the terminal as p5.
     */
    private String mClassId;
    /**
     * Student number most recently sent in an A2 reply, compared against the terminal's p12 echo.
     */
    private String sendStuID = "";
    private String mScanResult;
    private boolean hasConnected = false; // 是否连接成功
    private boolean hasReceivedT1 = false; // 接收T1标记
    /**
     * Never reset in the shown code, so each activity instance sends at most one A1 or A2 reply to
     * a T1.
     */
    private boolean isFirstGetStudentID = true;// 首次发送学员信息
    private boolean hasLearned = false;
    private boolean hasReceivedStuID = false;
    /**
     * One-shot guard for disconnectBack, so that repeated disconnect triggers do not stop the
     * service or finish twice.
     */
    private boolean hasNotDisconnected = true;
    private CountDownTimer t1Timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may never have been registered, or disconnectBack may already have removed
        // it; either exception is caught here.
        try {
            unregisterReceiver(mBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSetActionBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_web_view);

        // Must run before the JSON parsing below, because tDic and sDic only get values here.
        ARouter.getInstance().inject(this);

        // If tDic fails to parse, sDic is not parsed either, and both dictionaries stay null.
        try {
            timingDic = new JSONObject(tDic);
            simulatorDic = new JSONObject(sDic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWebView = findViewById(R.id.webView);
        mUrlStr = "file:///android_asset/HtmlFile/index.html";
        initWebView();
        serviceIntent = new Intent(ClassWebViewActivity.this, BLEService.class);

        // No adapter closes the screen at once. A disabled adapter only triggers the system enable
        // prompt and does not block loading the page.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(mContext, "蓝牙不可用", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!adapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, ENABLE_BLUETOOTH_CODE);
            }
        }

    }

    /**
     * The checks run in order and only the first empty field is reported. Pxcx is checked but not
     * stored, and Kcbm is stored without a check.
     */
    private void scan(String Kcfs, String Pxbf, String Pxxm, String Pxcx, String Kcbm) {
        if (Kcfs.equals("")) {
            Toast.makeText(mContext, "请选择课程方式", Toast.LENGTH_SHORT).show();
        } else if (Pxbf.equals("")) {
            Toast.makeText(mContext, "请选择培训部分", Toast.LENGTH_SHORT).show();
        } else if (Pxxm.equals("")) {
            Toast.makeText(mContext, "请选择培训项目", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(Pxcx)) {
            Toast.makeText(mContext, "学员的准驾车型找不到对应的课程编码", Toast.LENGTH_SHORT).show();
        } else {
            mKcfsCode = Kcfs;
            mPxbfCode = Pxbf;
            mPxxm = Pxxm;
            mKcbmCode = Kcbm;
            //请求相机权限
            RxPermissions rxPermissions = new RxPermissions(ClassWebViewActivity.this);
            // The scanner opens only after the camera permission is granted, and its result
            // returns through onActivityResult with REQUEST_CODE_SCAN.
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            Intent intent = new Intent(ClassWebViewActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SCAN);
                        } else {
                            ToastUtil.showLongToast(mContext, "请打开相机权限");
                        }
                    });
        }
    }

    /**
     * 判断二维码
     */
    private void handleResult(String result) {
        if (result.equals("")) {
            return;
        }
        // Only codes bracketed by "start" and "end" are taken as terminal codes. Any other scanned
        // text is shown in the toast and ignored.
        if (result.startsWith("start") && result.endsWith("end")) {
            mScanResult = result;
            begin();
        } else {
            Toast.makeText(mContext, "非计时终端二维码\n" + result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启蓝牙服务
     */
    private void begin() {
        Long date;
        // Repeats until the clock gives a nonzero second count, so mClassId is never "0".
        do {
            date = System.currentTimeMillis() / 1000;
        } while (date == 0);
        mClassId = date.toString();
        if (mScanResult == null)
            return;
        // 计时终端蓝牙名称
        BLEService.bluetoothName = mScanResult.replaceAll("start<", "").replaceAll(">end", "").split(":")[0];
        startService(serviceIntent);
        // Blocks the calling UI thread for one second after starting the service and before the
        // receiver is registered.
        SystemClock.sleep(1000);
        // On a second scan the receiver already exists, so it is not registered again.
        if (mBroadCast == null) {// 再次扫描时沿用已注册的广播
            mBroadCast = new MyBroadCast();
            initReceiver();
        }
    }

    private void initWebView() {
        // The progress dialog stays up until onPageFinished dismisses it.
        dialog.show();
        // 启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setLoadsImagesAutomatically(true); // 设置自动加载图片
        mWebView.getSettings().setUseWideViewPort(true); // 设置网页使用宽视图
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSaveFormData(true); // 设置缓存表单数据
        mWebView.getSettings().setSupportZoom(true); // 设置支持缩放
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDisplayZoomControls(false);  // 不显示缩放控件
        mWebView.setLongClickable(true);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);
        // Exposes WebViewJavaScriptInterface to page scripts under the name "jsktpx".
        mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(), "jsktpx");
        mWebView.loadUrl(mUrlStr);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and closes the activity only when there is
        // none left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens only for the action the service uses for its status and read broadcasts.
        filter.addAction(Constants.ACTIVITY_RECEIVE_ACTION);
        registerReceiver(mBroadCast, filter);
    }

    private void sendMsg(String msg) {
        Log.e("88j", "send:" + msg);
        Intent broad = new Intent();
        // The service receives outgoing terminal messages through this action, with the JSON text
        // in the "send" extra.
        broad.setAction(Constants.SERVICE_BROAD_ACTION);
        broad.putExtra("send", msg);
        sendBroadcast(broad);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            // A cancelled scan returns no data and is ignored, as is a result without SCAN_RESULT.
            if (data == null)
                return;
            String result = data.getStringExtra("SCAN_RESULT");
            if (result == null)
                return;
            handleResult(result);
        }
    }

    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may carry a terminal message, a connection status or both. Each part
            // is handled on its own below.
            String read = intent.getStringExtra(BLEService.KEY_READ);
            Log.e("88j", "receive:" + read);
            if (read != null) {
                // Any terminal message dismisses the progress dialog before the message is parsed.
                dialog.dismiss();
                try {
                    // Any JSON or field error, including a missing "mt" or "p12", is caught at the
                    // bottom and drops the rest of this message.
                    JSONObject jsonObject = new JSONObject(read);
                    String mt = jsonObject.getString("mt");
                    switch (mt) {
                        case "A1":
                            // For course modes "2" and "3", an A1 or A2 from the terminal confirms
                            // the request sent for the simulator's status and ends the session
                            // with a toast. In other modes, an A2 only marks that the student ID
                            // was received.
                            if (mKcfsCode.equals("3") || mKcfsCode.equals("2")) {
                                if (!simulator.getStatus().equals("signIn")) {
                                    disconnectBack("签退成功");
                                    Log.e("ddd", "2");
                                }
                            }
                            break;
                        case "A2":
                            if (mKcfsCode.equals("3") || mKcfsCode.equals("2")) {
                                if (simulator.getStatus().equals("signIn")) {
                                    disconnectBack("签到成功");
                                    Log.e("ddd", "3");
                                }
                            } else {
                                if (!hasReceivedStuID) {
                                    hasReceivedStuID = true;
                                }
                            }
                            break;
                        // T1 is what the 30-second timer waits for. The first T1 triggers exactly
                        // one reply, and its shape depends on the course mode and the simulator
                        // status.
                        case "T1":
                            hasReceivedT1 = true;
                            if (mKcfsCode.equals("3") || mKcfsCode.equals("2")) {
                                if (simulator.getStatus().equals("signIn")) {
                                    // With a simulator sign-in, the reply is an A2 carrying the
                                    // student number, name, person number, course code and class
                                    // id.
                                    if (isFirstGetStudentID) {
                                        isFirstGetStudentID = false;
                                        JSONObject sendObject = new JSONObject();
                                        sendObject.put("mt", "A2");
                                        sendObject.put("p1", timing.getStunum());
                                        sendObject.put("p2", timing.getName());
                                        sendObject.put("p3", timing.getPersonNum());
                                        sendObject.put("p4", mKcbmCode);
                                        sendObject.put("p5", mClassId);
                                        SystemClock.sleep(1000);
                                        sendMsg(sendObject.toString());
                                    }
                                } else if (isFirstGetStudentID) {
                                    isFirstGetStudentID = false;
                                    Log.e("ddd", String.valueOf(isFirstGetStudentID));
                                    JSONObject sendObject = new JSONObject();
                                    sendObject.put("mt", "A1");
                                    sendObject.put("p1", timing.getPersonNum());
                                    sendObject.put("p2", timing.getStunum());
                                    sendObject.put("p3", simulator.getLessonId());
                                    sendObject.put("p4", simulator.getLearnTime());
                                    sendObject.put("p5", simulator.getEndTime());
                                    sendObject.put("p6", simulator.getStartTime());
                                    sendObject.put("p7", simulator.getTrainLesson());
                                    sendObject.put("p8", simulator.getDevnum());
                                    SystemClock.sleep(1000);
                                    sendMsg(sendObject.toString());
                                }
                            } else {
                                if (isFirstGetStudentID) {
                                    isFirstGetStudentID = false;
                                    // p12 is the student number the terminal already holds. The A2
                                    // is sent unless p12 equals this student's number, so a
                                    // terminal already holding this student gets no reply.
                                    String p12 = jsonObject.getString("p12");
                                    String stunum = timing.getStunum();
                                    JSONObject sendObject = new JSONObject();
                                    sendObject.put("mt", "A2");
                                    sendObject.put("p1", timing.getStunum());
                                    sendObject.put("p2", timing.getName());
                                    sendObject.put("p3", timing.getPersonNum());
                                    sendObject.put("p4", mKcbmCode);
                                    sendObject.put("p5", mClassId);
                                    if (TextUtils.isEmpty(p12)) {
                                        sendStuID = timing.getStunum();
                                        SystemClock.sleep(1000);
                                        sendMsg(sendObject.toString());
                                    } else {
                                        if (!stunum.equals(p12)) {
                                            sendStuID = timing.getStunum();
                                            SystemClock.sleep(1000);
                                            sendMsg(sendObject.toString());
                                        }
                                    }
                                }

                                String p12 = jsonObject.getString("p12");
                                if (p12 != null) {
                                    // The terminal echoing back the student number that was sent
                                    // marks the student ID as received.
                                    if (p12.equals(sendStuID) && !hasReceivedStuID) {
                                        hasReceivedStuID = true;
                                    }
                                }

                                // p9 drives the learning state: "1" marks learning as started, a
                                // later "0" ends the session, and any other nonzero value ends it
                                // at once. A "0" before any "1" is ignored.
                                if (jsonObject.has("p9") && !TextUtils.isEmpty(jsonObject.getString("p9"))) {
                                    final String p9 = jsonObject.getString("p9");
                                    if ((hasLearned) && (p9.equals("0"))) {
                                        disconnectBack(null);
                                        Log.e("ddd", "4");
                                    } else if (!p9.equals("0")) {
                                        if (p9.equals("1")) {
                                            hasLearned = true;
                                        } else {
                                            hasLearned = false;
                                            disconnectBack(null);
                                            Log.e("ddd", "5");
                                        }
                                    }
                                }
                            }
                            break;
                        // T2 always ends the session, whatever the course mode.
                        case "T2":
                            Toast.makeText(mContext, "学习停止", Toast.LENGTH_SHORT).show();
                            disconnectBack(null);
                            Log.e("ddd", "6");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String status = intent.getStringExtra(BLEService.KEY_STATUS);
            if (status != null) {
                // On a successful connection, the terminal has 30 seconds to send a T1. Otherwise
                // the session is dropped.
                if (status.equals(getString(R.string.lianjiechenggong))) {
                    hasConnected = true;
                    t1Timer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            if (!hasReceivedT1) {
                                disconnectBack(null);
                                Log.e("ddd", "7");
                            } else {
                                t1Timer = null;
                            }
                        }
                    };
                    t1Timer.start();
                } else if (status.equals(getString(R.string.weisaomiaodaoshebei))) {
                    disconnectBack(null);
                    Log.e("ddd", "8");
                } else {
                    // For any other status, the session ends after a one-second wait, but only if
                    // a connection had succeeded earlier.
                    SystemClock.sleep(1000);
                    if (hasConnected) {
                        disconnectBack(null);
                        Log.e("ddd", "9");
                    }
                }
            }
        }
    }

    private void disconnectBack(String msg) {
        if (!hasNotDisconnected) {
            return;
        }
        hasNotDisconnected = false;
        // Clears the connection flag held in the shared IsConnected instance as well as this
        // screen's own state.
        IsConnected.getCurrent().hasConnected = false;
        try {
            // Unregistering first stops any further broadcasts from reaching this activity while
            // it shuts down.
            unregisterReceiver(mBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopService(serviceIntent);
        if (msg != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "连接已断开", Toast.LENGTH_SHORT).show();
        }
        // Pauses the UI thread for one second before finish, after the toast has been shown.
        SystemClock.sleep(1000);
        finish();
    }

    private class WebViewJavaScriptInterface {

        @JavascriptInterface
        public void closeWebView() {
            // Called from page script on a bridge thread; finish closes the activity without going
            // through disconnectBack.
            finish();
        }

        @JavascriptInterface
        public String initData() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("timing", timingDic);
                jsonObject.put("simulator", simulatorDic);
                jsonObject.put("isTrainCy", isTrainCy);
                jsonObject.put("canExam", canExam);
                jsonObject.put("examSubject", examSubject);
                jsonObject.put("hasSubject2Lesson", hasSubject2Lesson);

                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @JavascriptInterface
        public void beginToScan(final String item) {
            try {
                // Parsing runs on the bridge thread. A malformed string is caught by the outer
                // catch, and the field reads and scan are posted to the UI thread.
                final JSONObject json = new JSONObject(item);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // All five keys are required; if any is missing, the JSONException is
                            // caught and no scan starts.
                            String Kcfs = json.getString("Kcfs");
                            String Pxbf = json.getString("Pxbf");
                            String Pxxm = json.getString("Pxxm");
                            String Pxcx = json.getString("Pxcx");
                            String Kcbm = json.getString("Kcbm");
                            scan(Kcfs, Pxbf, Pxxm, Pxcx, Kcbm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void stopLearn(final String value) {
            try {
                // Parses the same five keys as beginToScan and passes them to scan on the UI
                // thread, so it goes through the same checks and camera request.
                final JSONObject json = new JSONObject(value);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String Kcfs = json.getString("Kcfs");
                            String Pxbf = json.getString("Pxbf");
                            String Pxxm = json.getString("Pxxm");
                            String Pxcx = json.getString("Pxcx");
                            String Kcbm = json.getString("Kcbm");
                            scan(Kcfs, Pxbf, Pxxm, Pxcx, Kcbm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
