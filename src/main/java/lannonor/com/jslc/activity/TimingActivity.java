/*
 * Runs a session with a Bluetooth terminal whose name comes from a scanned QR result, and shows
 * the connection state and the training progress. onCreate makes sure Bluetooth is on.
 * connectWithQRCode then starts BLEService and registers MyBroadCast. sendMsg sends JSON commands
 * to the service as in-app broadcasts, and replies come back as broadcasts holding either read
 * data, dispatched on the "mt" field, or a status string. Flags shared between the receiver and
 * the UI track the first T1, the one-time student send, the echoed student id and the learning
 * state. disconnectBack is the common exit path and runs its body only once; when the extra
 * kcfsCode is "3", a simulator sign-in or sign-out replaces the timing display.
 */
package lannonor.com.jslc.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lannonor.com.jslc.R;
import lannonor.com.jslc.adapter.TimingExpandableListAdapter;
import lannonor.com.jslc.bean.ChildItem;
import lannonor.com.jslc.bean.Constants;
import lannonor.com.jslc.bean.IsConnected;
import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.bean.Timing;
import lannonor.com.jslc.service.BLEService;

import com.xuyang.devtools.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TimingActivity extends BaseActivity {

    private String TAG = "JSLC";
    private static final int ENABLE_BLUETOOTH_CODE = 0;
    private TextView stateTV;
    private TextView timeTV;
    private TextView lc;
    private ImageView stateImg;
    private ImageView clock_bk, clock_zz;
    private Timing timing;
    private Simulator simulator;
    private MyBroadCast mBroadCast;
    private Intent serviceIntent;
    private Button beginBtn;
    private ExpandableListView listView;
    /**
     * Holds the student number sent in A2, so later T1 messages can check whether the terminal
     * echoes it back in p12.
     */
    private String sendStuID = "";
    private boolean hasConnected = false;
    /**
     * Set by the first T1; the 30-second timer started on a successful connection disconnects if
     * this is still false.
     */
    private boolean hasReceivedT1 = false;
    /**
     * Cleared on the first T1 in both simulator and normal mode, so each sign-in, sign-out or
     * student-info message is sent at most once per session.
     */
    private boolean isFirstGetStudentID = true;
    private boolean hasLearned = false; // 正在学车标志位
    private boolean hasReceivedStuID = false; // 收到终端回传的学员ID
    /**
     * Cleared on the first entry to disconnectBack, so every later call, including the one from
     * onDestroy, returns at once.
     */
    private boolean hasNotDisconnected = true; // 还没断开连接
    /**
     * Created on each successful-connection status and set to null once it finishes after a T1
     * arrived.
     */
    private CountDownTimer t1Timer;
    private Context context = this;

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.e(TAG, "activity页面destroy");
        Log.e("ddd","1");
        // When the session already ended through disconnectBack, this call returns immediately;
        // otherwise it stops the service, shows a toast and finishes.
        disconnectBack(null);
        try {
            // The receiver may already be unregistered, or never registered when no scan result
            // was passed; the exception unregisterReceiver throws then is caught here.
            unregisterReceiver(mBroadCast); // 解绑广播
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actionBarTitle = getString(R.string.jishilianche);
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        // Both come from the launching intent; simulator is only dereferenced on the kcfsCode "3"
        // paths.
        timing = getIntent().getParcelableExtra("timing");
        simulator = getIntent().getParcelableExtra("simulator");
        serviceIntent = new Intent(this, BLEService.class);
        beginBtn = findViewById(R.id.begin);
        stateTV = findViewById(R.id.state);
        stateImg = findViewById(R.id.state_img);
        clock_bk = findViewById(R.id.clock_bk);
        clock_zz = findViewById(R.id.clock_zz);
        TextView title1 = findViewById(R.id.title1);
        timeTV = findViewById(R.id.timeTV);
        lc = findViewById(R.id.lc);
        listView = findViewById(R.id.info_listview);

        // 模拟器签到签退隐藏控件
        if (getIntent().getStringExtra("kcfsCode").equals("3")) {
            // The kcfsCode extra must be present, because it is dereferenced here and in the
            // receiver. The receiver makes the list visible again when a successful connection
            // status arrives.
            clock_bk.setVisibility(View.INVISIBLE);
            clock_zz.setVisibility(View.INVISIBLE);
            title1.setVisibility(View.INVISIBLE);
            timeTV.setVisibility(View.INVISIBLE);
            lc.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }

        title1.setText(getIntent().getStringExtra("pxxm") + "已学时间");
        // Starts in the "not connected" look until the service reports success or a T1 arrives.
        stateView(0);
        BluetoothAdapter adapter;//获取手机本地的蓝牙适配器
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth support, so the screen closes.
        if (adapter == null) {
            Toast.makeText(context, "蓝牙不可用", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            //打开蓝牙
            if (!adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer comes back to onActivityResult under ENABLE_BLUETOOTH_CODE,
                // which starts the connection only on RESULT_OK.
                startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_CODE);
            } else {
                connectWithQRCode();
            }
            // The dialog stays up until the receiver gets its first read message and dismisses it.
            dialog.show();
        }
    }


    public void onClick(View view) {
        // Sends an A1 with p1 "0" and the pxbfCode extra as p2, then hides the button so the
        // command cannot be sent twice.
        if (view.getId() == R.id.begin) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mt", "A1");
                jsonObject.put("p2", getIntent().getStringExtra("pxbfCode"));
                jsonObject.put("p1", "0");
                Log.e(TAG, "发送停止学习指令");
                sendMsg(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            beginBtn.setVisibility(View.INVISIBLE);
        }
    }

    //注册广播
    private void initReceiver() {
        // Listens only for ACTIVITY_RECEIVE_ACTION. From Android 13, RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTIVITY_RECEIVE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadCast, filter);
        }

    }

    //发送广播通知BLEService写数据到蓝牙终端
    private void sendMsg(String msg) {
        Log.e("88j", "send:" + msg);
        // setPackage limits the broadcast to this app, and the message travels in the "send" extra
        // under SERVICE_BROAD_ACTION.
        Intent intent = new Intent();
        intent.setAction(Constants.SERVICE_BROAD_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("send", msg);
        sendBroadcast(intent);
        Log.e(TAG, "发送数据");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal closes the screen. An approval starts the connection and disables the begin
        // button, which A2 or an echoed student id enables again later.
        switch (requestCode) {
            case ENABLE_BLUETOOTH_CODE:
                if (resultCode != RESULT_OK) {// 用户拒绝打开蓝牙
                    finish();
                    break;
                }
                connectWithQRCode();
                stateView(0);
                beginBtn.setEnabled(false);
                beginBtn.setBackgroundResource(R.drawable.stop);
                break;
            default:
                break;
        }
    }


    /**
     * 将秒数转化为时分秒格式，如 04:30:30
     */
    public static String millis2StringClock(final long millis) {
        // The argument is a count of seconds. Hours are not wrapped: 16230 gives 4 hours (14400
        // s), with 1830 s left giving 30 minutes and 30 seconds, so "04:30:30", and 90000 gives
        // "25:00:00".
        long hours = (millis / (60 * 60));
        long minutes = ((millis % (60 * 60)) / 60);
        long seconds = millis % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 断开蓝牙底层连接,关闭蓝牙服务,返回到上一级
     *
     */
    private void disconnectBack(String toastStr) {
        // Callers include the receiver, the T1 timer and onDestroy, so this guard makes the
        // teardown happen once.
        if (!hasNotDisconnected) {
            return;
        }
        hasNotDisconnected = false;
        Log.e(TAG, "断开连接返回上级");
        // Clears the connection flag that IsConnected.getCurrent() returns, before anything else
        // is released.
        IsConnected.getCurrent().hasConnected = false;
        try {
            // Unregistering first stops further terminal messages from reaching the handler while
            // the screen closes.
            unregisterReceiver(mBroadCast); // 解绑广播
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        stopService(serviceIntent);
        Log.e(TAG, "蓝牙Service停止");
        // A null argument gives the generic "disconnected" toast; the simulator paths pass their
        // own success text.
        if (toastStr != null) {
            Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "连接已断开", Toast.LENGTH_SHORT).show();
        }
        // Blocks the calling thread for one second before finishing.
        SystemClock.sleep(1000); // 延时后关闭页面
        finish();

    }


    //二维码连接
    private void connectWithQRCode() {

        Log.e(TAG, "二维码扫描");

        // 扫描的结果，不为空则开启服务进行蓝牙连接
        String result = getIntent().getStringExtra("result");
        // The scan result is expected as "start<NAME:rest>end"; the markers are removed and the
        // part before the first ':' becomes BLEService.bluetoothName, so "start<ABC:1>end" yields
        // "ABC". Without a result nothing is started or registered.
        if (result != null){
            BLEService.bluetoothName = result.replaceAll("start<", "").replaceAll(">end", "").split(":")[0];
        }else{
            return;
        }

        // The service is started before the receiver exists, and the one-second sleep blocks the
        // main thread in between.
        startService(serviceIntent);
        SystemClock.sleep(1000);

        //实例化广播
        mBroadCast = new MyBroadCast();
        //初始化广播
        initReceiver();

    }

    /**
     * 初始化组件方法，主要是适配器
     */
    private void initExpandableList() {

        //group数据源
        List<String> groupList = new ArrayList<>();
        // Builds one group of six label/value rows from the timing extra; the map key 0 matches
        // the single group's position. This runs only on the first T1 in normal mode.
        groupList.add("练车信息");

        //child数据源
        List<ChildItem> childList = new ArrayList<>();
        childList.add(new ChildItem("姓名", timing.getName()));
        childList.add(new ChildItem("身份证号码", timing.getPersonNum()));
        childList.add(new ChildItem("科目二学时", "总学习：" + timing.getLearnTime2() + "学时"));
        childList.add(new ChildItem("科目二里程", "总学习：" + timing.getK2Xslcs() + "km"));
        childList.add(new ChildItem("科目三学时", "总学习：" + timing.getLearnTime3() + "学时"));
        childList.add(new ChildItem("科目三里程", "总学习：" + timing.getK3Xslcs() + "km"));


        HashMap<Integer, List<ChildItem>> map = new HashMap<>();
        map.put(0, childList);

        //初始化适配器
        TimingExpandableListAdapter expandableListAdapter = new TimingExpandableListAdapter(this, groupList, map);

        //设置组指示隐藏，这样组前面会没有箭头
        listView.setGroupIndicator(null);

        //加载数据
        listView.setAdapter(expandableListAdapter);

        //刷新数据
        expandableListAdapter.notifyDataSetChanged();

        //绑定长按事件
        registerForContextMenu(listView);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        return super.onContextItemSelected(item);

    }

    /**
     * 对照tags，显示连接状态
     *
     * @param index 0 未连接  2 已连接
     */
    private void stateView(int index) {
        // Only indices 0 and 2 are handled; any other value leaves the indicator unchanged.
        switch (index) {
            case 0:
                stateTV.setText("未连接");
                stateImg.setImageBitmap(ImageUtil.streamBitmap(this, R.drawable.disconnect));
                break;
            case 2:
                stateTV.setText("已连接");
                stateImg.setImageBitmap(ImageUtil.streamBitmap(this, R.drawable.connected));
                break;
        }
    }

    //广播接收处理信息
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context broadcastContext, Intent intent) {
            // One intent may carry read data, a status string or both, so both extras are checked
            // in turn.
            String str = intent.getStringExtra(BLEService.KEY_READ);

            Log.e("88j", "receive:" + str);
            if (str != null) {
                //收到消息后关闭对话框
                dialog.dismiss();
                try {
                    // A parse failure or a missing key (getString throws JSONException) ends
                    // handling of the read part only; the exception is caught below and the status
                    // part still runs.
                    JSONObject jsonObject = new JSONObject(str);
                    switch (jsonObject.getString("mt")) {
                        // In simulator mode with a status other than "signIn", A1 is the
                        // terminal's reply to the sign-out sent on T1, so the session ends and the
                        // menu screen is closed. In normal mode A1 is ignored.
                        case "A1":

                            Log.e(TAG, "收到A1");

                            // 模拟器签退
                            if (getIntent().getStringExtra("kcfsCode").equals("3")
                                    && !simulator.getStatus().equals("signIn")) {

                                // 断开并返回登录页面
                                disconnectBack("签退成功");
                                Log.e("ddd","2");
                                // 终结学车菜单页
                                TimingMenuActivity.menuInstance.finish();

                            }

                            break;

                        // In simulator mode the case always breaks here; it ends the session only
                        // for a sign-in. In normal mode the first A2 enables the begin button.
                        case "A2":  // 学员信息同步

                            // 模拟器签到成功
                            if (getIntent().getStringExtra("kcfsCode").equals("3")) {

                                if (simulator.getStatus().equals("signIn")) {

                                    // 断开并返回登录页面
                                    disconnectBack("签到成功");
                                    Log.e("ddd","3");
                                    // 终结学车菜单页
                                    TimingMenuActivity.menuInstance.finish();

                                }

                                // 跳过之后的操作
                                break;
                            }

                            if (!hasReceivedStuID) {
                                Log.e(TAG, "收到A2");
                                beginBtn.setEnabled(true);
                                hasReceivedStuID = true;
                            }


                            break;
                        case "T1":  // 登陆

                            // T1 arrives repeatedly while connected; each one refreshes the
                            // indicator and satisfies the 30-second check.
                            stateView(2);

                            hasReceivedT1 = true;

                            // 模拟器签到：无需获取学员信息，直接发送签到信息
                            if (getIntent().getStringExtra("kcfsCode").equals("3")) {

                                if (simulator.getStatus().equals("signIn")) {

                                    if (isFirstGetStudentID) {
                                        isFirstGetStudentID = false;
                                        JSONObject simulatorObject = new JSONObject();
                                        simulatorObject.put("mt", "A2");
                                        simulatorObject.put("p1", timing.getStunum());
                                        simulatorObject.put("p2", timing.getName());
                                        simulatorObject.put("p3", timing.getPersonNum());
                                        simulatorObject.put("p4", getIntent().getStringExtra("kcbmCode"));
                                        simulatorObject.put("p5", getIntent().getStringExtra("classId"));


                                        // Waits one second on the main thread before the sign-in
                                        // is sent.
                                        SystemClock.sleep(1000);  // 待发送签到信息
                                        sendMsg(simulatorObject.toString());

                                    }

                                    break;
                                }
                                // 模拟器签退：发送签退信息
                                else {
                                    if (isFirstGetStudentID) {
                                        isFirstGetStudentID = false;

                                        Log.e("ddd", String.valueOf(isFirstGetStudentID));

                                        JSONObject simulatorObject = new JSONObject();
                                        simulatorObject.put("mt", "A1");
                                        simulatorObject.put("p1", timing.getPersonNum());
                                        simulatorObject.put("p2", timing.getStunum());
                                        simulatorObject.put("p3", simulator.getLessonId());
                                        simulatorObject.put("p4", simulator.getLearnTime());
                                        simulatorObject.put("p5", simulator.getEndTime());
                                        simulatorObject.put("p6", simulator.getStartTime());
                                        simulatorObject.put("p7", simulator.getTrainLesson());
                                        simulatorObject.put("p8", simulator.getDevnum());

                                        SystemClock.sleep(1000);  // 待发送签退信息
                                        sendMsg(simulatorObject.toString());

                                    }
                                    break;
                                }
                            }


                            // In normal mode the first T1 prepares the student A2 and builds the
                            // info list.
                            if (isFirstGetStudentID) {

                                isFirstGetStudentID = false; // 发送了一次学员信息，不再重试发送学员信息

                                String stuNumBefore = timing.getStunum();// 发送学员信息前的学员ID

                                Log.e(TAG, "获取学员信息成功" + timing.getName());

                                // 需要发送的学员信息结构
                                String stuNumAfter = jsonObject.getString("p12");
                                JSONObject studentObject = new JSONObject();
                                studentObject.put("mt", "A2");
                                studentObject.put("p1", timing.getStunum());
                                studentObject.put("p2", timing.getName());
                                studentObject.put("p3", timing.getPersonNum());
                                studentObject.put("p4", getIntent().getStringExtra("kcbmCode"));
                                studentObject.put("p5", getIntent().getStringExtra("classId"));

                                sendStuID = timing.getStunum();//暂存终端应回传的学员ID
                                initExpandableList();
                                // 如果发送的学员信息已经存在于终端则不需要发送
                                if (TextUtils.isEmpty(stuNumAfter) || !(stuNumBefore.equals(stuNumAfter))) {
                                    SystemClock.sleep(1000);
                                    sendMsg(studentObject.toString());
                                    Log.e(TAG, "上传学员信息");
                                }


                            }

                            // 终端是否收到了学员信息
                            String stu = jsonObject.getString("p12");
                            if (stu != null) {
                                if (stu.equals(sendStuID) && !hasReceivedStuID) {
                                    Log.e(TAG, "收到终端回传学员ID");
                                    beginBtn.setEnabled(true);
                                    hasReceivedStuID = true;
                                }
                            }

                            // p9 gives the learning state. "1" refreshes the progress. "0" ends
                            // the session only after learning was seen, and is ignored before
                            // that. Any other non-empty value ends the session.
                            if (jsonObject.has("p9")) {
                                if (!TextUtils.isEmpty(jsonObject.getString("p9"))) {
                                    String infoState = jsonObject.getString("p9");
                                    if (hasLearned && infoState.equals("0")) {
                                        disconnectBack(null);
                                        Log.e("ddd","4");
                                        Log.e(TAG, "正在学习、突然断开");
                                        break;
                                    }
                                    if (infoState.equals("0")) {  // 没在学习

                                        break;
                                    }
                                    if (infoState.equals("1")) {  // 正在学习
                                        Log.e(TAG, "正在学习");
                                        beginBtn.setEnabled(true);
                                        stateView(2);
                                        hasLearned = true;
                                        beginBtn.setBackgroundResource(R.drawable.stop);
                                        // p17 is divided by 1000 in integer arithmetic, so 2500
                                        // shows as "2km".
                                        lc.setText(getString(R.string.jinriyilianlicheng) + Integer.parseInt(jsonObject.getString("p17")) / 1000 + "km");
                                        // p15 is elapsed seconds, formatted as hh:mm:ss.
                                        timeTV.setText(millis2StringClock(Long.parseLong(jsonObject.getString("p15"))));
                                        int clockWidth = ImageUtil.streamBitmap(getBaseContext(), R.drawable.clock2).getWidth();
                                        int clockHeight = ImageUtil.streamBitmap(getBaseContext(), R.drawable.clock2).getHeight();
                                        Bitmap hand = ImageUtil.streamBitmap(getBaseContext(), R.drawable.clock2);
                                        // The hand bitmap is rotated about its centre by
                                        // p15*180/14400 in int arithmetic, so 3600 seconds gives
                                        // 45 and 14400 gives 180.
                                        Bitmap rotatedHand = ImageUtil.rotate(hand, Integer.valueOf(jsonObject.getString("p15")) * 180 / 14400, clockWidth / 2, clockHeight / 2);
                                        clock_zz.setImageBitmap(rotatedHand);
                                        break;
                                    }
                                    // Reached only for a p9 that is neither "0" nor "1".
                                    hasLearned = false;
                                    disconnectBack(null);  // 断开连接并退出

                                    Log.e("ddd","5");
                                    Log.e(TAG, "停止学习");
                                    break;
                                }
                            }
                            break;

                        // The terminal reports that learning stopped, and the session closes
                        // through disconnectBack.
                        case "T2":  // 学习停止

                            Toast.makeText(context, "学习停止", Toast.LENGTH_SHORT).show();

                            // 断开连接并退出

                            disconnectBack(null);
                            Log.e("ddd","6");
                            break;

                        default:
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Status strings from the service are matched against string resources, not against
            // fixed text.
            str = intent.getStringExtra(BLEService.KEY_STATUS);

            if (str != null && str.equals(getString(R.string.lianjiechenggong))) {
                hasConnected = true;
                stateView(2);
                listView.setVisibility(View.VISIBLE);
                // Gives the terminal 30 seconds after connecting to send a T1. onTick does nothing
                // because only the final check matters.
                t1Timer = new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() { // 30秒内未收到T1则断开
                        // If a T1 has arrived, only the reference is cleared and the connection
                        // stays open.
                        if (!hasReceivedT1) {
                            disconnectBack(null);
                            Log.e("ddd","7");
                            Log.e(TAG, "30秒没收到t1");
                        } else {
                            t1Timer = null;
                        }
                    }
                }.start();
            } else if (str != null && str.equals(getString(R.string.weisaomiaodaoshebei))) {
                // If no device was found, the screen closes at once.
                disconnectBack(null);
                Log.e("ddd","8");
                Log.e(TAG, "未扫描到设备");
            } else if (str != null) {                       //其他连接状态，视为断开
                // Any other status shows "not connected". The screen closes only when a successful
                // connection was reported earlier, so statuses before that just update the
                // indicator after a one-second block of the main thread.
                stateView(0);
                SystemClock.sleep(1000);
                if (hasConnected) {
                    disconnectBack(null);
                    Log.e("ddd","9");
                }
            }
        }

    }
}
