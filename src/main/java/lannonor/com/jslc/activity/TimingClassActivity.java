/*
 * Runs one Bluetooth session with a training terminal from the student record and session data
 * passed in the launching intent. connectWithQRCode takes a device name from the scanned result,
 * starts BLEService and registers MyBroadCast. After that, all traffic is JSON: sendMsg broadcasts
 * outgoing messages, and MyBroadCast handles incoming A1, A2, T1 and T2 messages plus connection
 * status strings. A kcfsCode of "2" or "3" runs a sign-in or sign-out exchange with the clock and
 * list hidden. Any other code shows learned time, mileage and a clock hand driven by T1 reports.
 * Every exit goes through disconnectBack, which hasNotDisconnected makes run only once.
 */
package lannonor.com.jslc.activity;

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
import java.util.Map;

import org.json.JSONObject;

public class TimingClassActivity extends BaseActivity {
    /**
     * Request code for the enable-Bluetooth screen; onActivityResult matches it before connecting.
     */
    private static final int ENABLE_BLUETOOTH_CODE = 0;
    private Timing timing;
    private Simulator simulator;
    private Button beginBtn;
    private TextView stateTV;
    private ImageView stateImg;
    private ImageView clock_bk;
    private ImageView clock_zz;
    private TextView timeTV;
    private TextView lc;
    private ExpandableListView listView;
    private Intent serviceIntent;
    private MyBroadCast mBroadCast;
    private CountDownTimer t1Timer;
    /**
     * Set to the student's stunum on the first T1 in normal mode; a later T1 whose p12 equals it
     * enables the begin button.
     */
    private String sendStuID = "";//发送给终端的学员ID
    /**
     * Set only by the connection-success status, so a later disconnect status closes the screen
     * only after a real connection.
     */
    private boolean hasConnected = false;
    /**
     * Read by the 30-second timer; any T1 before it fires keeps the session open.
     */
    private boolean hasReceivedT1 = false;
    /**
     * Makes the A2 or A1 reply to T1 go out on the first T1 only, although T1 keeps arriving.
     */
    private boolean isFirstGetStudentID = true;
    /**
     * Becomes true when T1 reports p9 "1"; a later p9 "0" is then treated as a dropped session
     * rather than not started.
     */
    private boolean hasLearned = false;
    /**
     * Keeps the begin-button enabling to one time, because the same echo arrives repeatedly.
     */
    private boolean hasReceivedStuID = false;
    /**
     * Cleared at the start of disconnectBack, so every later call returns at once.
     */
    private boolean hasNotDisconnected = true;
    private String TAG = "JSLC";
    private Context context = this;

    @Override
    public void onDestroy () {
        // disconnectBack returns early if it already ran; otherwise it unregisters, stops the
        // service, shows a toast and sleeps one second here.
        super.onDestroy();
        Log.e(TAG, "activity页面destroy");
        Log.e("ddd", "1");
        disconnectBack(null);
        // The receiver may already be unregistered by disconnectBack, in which case
        // unregisterReceiver throws IllegalArgumentException; the catch absorbs it.
        try {
            unregisterReceiver(mBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        actionBarTitle = getString(R.string.jishilianche);
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_class);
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
        // Precondition: the intent must carry kcfsCode, or equals throws. Codes "3" and "2" are
        // the sign-in/sign-out mode, which needs none of the time, mileage or info widgets.
        if (getIntent().getStringExtra("kcfsCode").equals("3") || getIntent().getStringExtra("kcfsCode").equals("2")) {
            clock_bk.setVisibility(View.INVISIBLE);
            clock_zz.setVisibility(View.INVISIBLE);
            title1.setVisibility(View.INVISIBLE);
            timeTV.setVisibility(View.INVISIBLE);
            lc.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
        title1.setText(getIntent().getStringExtra("pxxm") + "已学时间");
        stateView(0);
        // No adapter ends the screen; a disabled adapter defers connecting to onActivityResult; an
        // enabled one connects now. The dialog stays up until the first read message dismisses it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(context, "蓝牙不可用", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!adapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, ENABLE_BLUETOOTH_CODE);
            } else {
                connectWithQRCode();
            }
            dialog.show();
        }
    }

    public void onClick (View view) {
        // Sends A1 with p1 "0" and the pxbfCode, logged as the stop-learning command. The screen
        // then waits for T1 p9 or T2 to end the session; hiding the button prevents a second send.
        if (view.getId() == R.id.begin) {
            try {
                JSONObject object = new JSONObject();
                object.put("mt", "A1");
                object.put("p2", getIntent().getStringExtra("pxbfCode"));
                object.put("p1", "0");
                Log.e(TAG, "发送停止学习指令");
                sendMsg(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            beginBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after mBroadCast is created; connectWithQRCode does both in that order.
     */
    private void initReceiver () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTIVITY_RECEIVE_ACTION);
        registerReceiver(mBroadCast, intentFilter);
    }

    /**
     * Does not write to Bluetooth itself. It hands the JSON text off as a broadcast on
     * SERVICE_BROAD_ACTION under the "send" extra.
     */
    private void sendMsg (String content) {
        Log.e("88j", "send:" + content);
        Intent intent = new Intent();
        intent.setAction(Constants.SERVICE_BROAD_ACTION);
        intent.putExtra("send", content);
        sendBroadcast(intent);
        Log.e(TAG, "发送数据");
    }

    /**
     * One intent may carry both KEY_READ, a JSON message, and KEY_STATUS, a connection state. Both
     * are checked independently, read first, so one intent can trigger two actions.
     */
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive (Context receiverContext, Intent intent) {
            String read = intent.getStringExtra(BLEService.KEY_READ);
            Log.e("88j", "receive:" + read);
            if (read != null) {
                // Any incoming message ends the waiting dialog shown in onCreate.
                dialog.dismiss();
                try {
                    JSONObject message = new JSONObject(read);
                    // Unknown mt values fall through. A missing field or bad JSON throws into the
                    // catch, so the rest of that message is skipped.
                    switch (message.getString("mt")) {
                        case "A1":
                            Log.e(TAG, "收到A1");
                            // In sign mode, A1 is the terminal's answer to the sign-out request
                            // sent on T1. It closes this screen and the menu screen with a success
                            // tip. In normal mode A1 is ignored.
                            if ((getIntent().getStringExtra("kcfsCode").equals("3") || getIntent().getStringExtra("kcfsCode").equals("2"))
                                    && !simulator.getStatus().equals("signIn")) {
                                disconnectBack("签退成功");
                                Log.e("ddd", "2");
                                TimingMenuClassActivity.menuInstance.finish();
                            }
                            break;
                        case "A2":
                            // In sign mode, A2 acknowledges the sign-in sent on T1. In normal mode
                            // it enables begin, once.
                            if (getIntent().getStringExtra("kcfsCode").equals("3") || getIntent().getStringExtra("kcfsCode").equals("2")) {
                                if (simulator.getStatus().equals("signIn")) {
                                    disconnectBack("签到成功");
                                    Log.e("ddd", "3");
                                    TimingMenuClassActivity.menuInstance.finish();
                                }
                            } else {
                                if (!hasReceivedStuID) {//广播了多次，页面只响应一次
                                    Log.e(TAG, "收到A2");
                                    beginBtn.setEnabled(true);
                                    hasReceivedStuID = true;
                                }
                            }
                            break;
                        case "T1":
                            // T1 is the terminal's repeated status report. Receiving any T1 marks
                            // the link as live and satisfies the 30-second check.
                            stateView(2);//已连接
                            hasReceivedT1 = true;
                            if (getIntent().getStringExtra("kcfsCode").equals("3") || getIntent().getStringExtra("kcfsCode").equals("2")) {
                                // Sign-in sends A2 with the student's data, one second after the
                                // first T1; the answer comes back as A2.
                                if (simulator.getStatus().equals("signIn")) {//签到
                                    if (isFirstGetStudentID) {
                                        isFirstGetStudentID = false;
                                        JSONObject object = new JSONObject();
                                        object.put("mt", "A2");
                                        object.put("p1", timing.getStunum());
                                        object.put("p2", timing.getName());
                                        object.put("p3", timing.getPersonNum());
                                        object.put("p4", getIntent().getStringExtra("kcbmCode"));
                                        object.put("p5", getIntent().getStringExtra("classId"));
                                        SystemClock.sleep(1000);
                                        sendMsg(object.toString());
                                    }
                                } else {//学习或签退
                                    // Any other status sends A1 with the simulator's lesson record
                                    // in p1 to p8; the answer comes back as A1.
                                    if (isFirstGetStudentID) {
                                        isFirstGetStudentID = false;
                                        Log.e("ddd", String.valueOf(isFirstGetStudentID));
                                        JSONObject signOutObject = new JSONObject();
                                        signOutObject.put("mt", "A1");
                                        signOutObject.put("p1", timing.getPersonNum());
                                        signOutObject.put("p2", timing.getStunum());
                                        signOutObject.put("p3", simulator.getLessonId());
                                        signOutObject.put("p4", simulator.getLearnTime());
                                        signOutObject.put("p5", simulator.getEndTime());
                                        signOutObject.put("p6", simulator.getStartTime());
                                        signOutObject.put("p7", simulator.getTrainLesson());
                                        signOutObject.put("p8", simulator.getDevnum());
                                        SystemClock.sleep(1000);
                                        sendMsg(signOutObject.toString());
                                    }
                                }
                            } else {
                                //每次签到只获取一次学员信息
                                if (isFirstGetStudentID) {
                                    isFirstGetStudentID = false;
                                    String stunum = timing.getStunum();
                                    Log.e(TAG, "获取学员信息成功" + timing.getName());
                                    String terminalStunum = message.getString("p12");//终端当前的学员ID
                                    JSONObject object = new JSONObject();
                                    object.put("mt", "A2");
                                    object.put("p1", timing.getStunum());
                                    object.put("p2", timing.getName());
                                    object.put("p3", timing.getPersonNum());
                                    object.put("p4", getIntent().getStringExtra("kcbmCode"));
                                    object.put("p5", getIntent().getStringExtra("classId"));
                                    sendStuID = timing.getStunum();//终端已有该学员时同样等其回传
                                    initExpandableList();
                                    if (TextUtils.isEmpty(terminalStunum) || !stunum.equals(terminalStunum)) {
                                        SystemClock.sleep(1000);
                                        sendMsg(object.toString());
                                        Log.e(TAG, "上传学员信息");
                                    }
                                }
                                // Runs on every T1. A missing p12 makes getString throw, which
                                // skips this and the p9 handling.
                                String terminalStunum = message.getString("p12");//表示收到学员ID回传
                                if (terminalStunum != null && terminalStunum.equals(sendStuID) && !hasReceivedStuID) {
                                    Log.e(TAG, "收到终端回传学员ID");
                                    beginBtn.setEnabled(true);
                                    hasReceivedStuID = true;
                                }
                                // p9 is the learning state; without it, T1 only updates the
                                // connection and echo checks above.
                                if (!message.has("p9") || TextUtils.isEmpty(message.getString("p9"))) {
                                    break;
                                }
                                String info = message.getString("p9");
                                // p9 "0" before any learning leaves the screen open; after
                                // learning it means the session dropped and the screen closes.
                                if (hasLearned && info.equals("0")) {//正在学习、突然断开
                                    disconnectBack(null);
                                    Log.e("ddd", "4");
                                    Log.e(TAG, "正在学习、突然断开");
                                } else if (!info.equals("0")) {
                                    //当前状态：未学习为0，正在学习为1，学习中断为2
                                    if (info.equals("1")) {//正在学习
                                        // p17 is shown after integer division by 1000 ("12345"
                                        // shows 12km). p15 drives the clock text and the hand
                                        // angle p15*180/14400 in integer math: 7200 gives 90
                                        // degrees, 14400 gives 180. The bitmap is decoded three
                                        // times for width, height and rotation.
                                        Log.e(TAG, "正在学习");
                                        beginBtn.setEnabled(true);
                                        stateView(2);
                                        hasLearned = true;
                                        beginBtn.setBackgroundResource(R.drawable.stop);
                                        lc.setText(getString(R.string.jinriyilianlicheng) + Integer.parseInt(message.getString("p17")) / 1000 + "km");
                                        timeTV.setText(millis2StringClock(Long.parseLong(message.getString("p15"))));
                                        int clockWidth = ImageUtil.streamBitmap(getBaseContext(), R.drawable.clock2).getWidth();
                                        int clockHeight = ImageUtil.streamBitmap(getBaseContext(), R.drawable.clock2).getHeight();
                                        clock_zz.setImageBitmap(ImageUtil.rotate(ImageUtil.streamBitmap(getBaseContext(), R.drawable.clock2),
                                                Integer.valueOf(message.getString("p15")) * 180 / 14400, clockWidth / 2, clockHeight / 2));
                                    } else {
                                        // Any other p9 value, such as "2", ends the session.
                                        hasLearned = false;
                                        disconnectBack(null);
                                        Log.e("ddd", "5");
                                        Log.e(TAG, "停止学习");
                                    }
                                }
                            }
                            break;
                        case "T2":
                            // T2 ends the session from the terminal side.
                            Toast.makeText(context, "学习停止", Toast.LENGTH_SHORT).show();
                            disconnectBack(null);
                            Log.e("ddd", "6");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String status = intent.getStringExtra(BLEService.KEY_STATUS);
            // Connection success starts a 30-second countdown whose ticks do nothing. Only
            // onFinish matters: without a T1 by then, the screen closes.
            if (status != null && status.equals(getString(R.string.lianjiechenggong))) {
                hasConnected = true;
                stateView(2);//已连接
                listView.setVisibility(View.VISIBLE);
                t1Timer = new CountDownTimer(30 * 1000, 1000) {
                    @Override
                    public void onTick (long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish () {
                        if (!hasReceivedT1) {//已连接,30秒内没收到T1
                            disconnectBack(null);
                            Log.e("ddd", "7");
                            Log.e(TAG, "30秒没收到t1");
                        } else {//收到T1消息
                            t1Timer = null;
                        }
                    }
                }.start();
            } else if (status != null && status.equals(getString(R.string.weisaomiaodaoshebei))) {
                // The service found no device, so the screen closes at once.
                disconnectBack(null);
                Log.e("ddd", "8");
                Log.e(TAG, "未扫描到设备");
            } else if (status != null) {//其他状态，如断开了:连接失败、连接异常和主动断开
                // Other statuses show the disconnected state. After a one-second pause, the screen
                // closes only if a connection had succeeded; failures before that leave it open.
                stateView(0);//未连接
                SystemClock.sleep(1000);
                if (hasConnected) {//已经连接了,说明是连接成功后的断开
                    disconnectBack(null);
                    Log.e("ddd", "9");
                }
            }
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal to enable Bluetooth closes the screen. Acceptance connects, resets the state
        // to not connected and keeps begin disabled until the terminal echoes the student ID.
        if (requestCode == ENABLE_BLUETOOTH_CODE) {
            if (resultCode != RESULT_OK) {// 用户拒绝打开蓝牙
                finish();
                return;
            }
            connectWithQRCode();
            stateView(0);
            beginBtn.setEnabled(false);
            beginBtn.setBackgroundResource(R.drawable.stop);
        }
    }

    public static String millis2StringClock (final long millis) {
        // The argument is split as seconds, not milliseconds: 3725 formats as "01:02:05". Hours
        // are not wrapped, so 90000 gives "25:00:00".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", millis / 3600, millis % 3600 / 60, millis % 60);
    }

    private void disconnectBack (String tip) {
        // Every exit path funnels through here. The guard makes repeat calls from the timer,
        // receiver or onDestroy harmless.
        if (!hasNotDisconnected) {
            return;
        }
        hasNotDisconnected = false;
        Log.e(TAG, "断开连接返回上级");
        // Clears the shared connection flag on IsConnected before the service is stopped.
        IsConnected.getCurrent().hasConnected = false;
        try {
            unregisterReceiver(mBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopService(serviceIntent);
        Log.e(TAG, "蓝牙Service停止");
        // A null tip means an unplanned end and shows the generic disconnected message; sign-in
        // and sign-out successes pass their own text.
        if (tip != null) {
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "连接已断开", Toast.LENGTH_SHORT).show();
        }
        SystemClock.sleep(1000);
        finish();
    }

    /**
     * 二维码扫描后
     */
    private void connectWithQRCode () {
        Log.e(TAG, "二维码扫描");
        // Without a result, neither the service nor the receiver starts and mBroadCast stays null.
        // The device name is the text before the first colon once the "start<" and ">end" markers
        // are removed: "start<ABC:12>end" gives "ABC".
        String result = getIntent().getStringExtra("result");
        if (result == null) return;
        //反馈板名name
        BLEService.bluetoothName = result.replaceAll("start<", "").replaceAll(">end", "").split(":")[0];
        // The service starts before the receiver is registered; broadcasts it sends during the
        // one-second pause are not received.
        startService(serviceIntent);
        SystemClock.sleep(1000);
        mBroadCast = new MyBroadCast();
        initReceiver();
    }

    /**
     * Builds a single group at key 0 with six rows of the student's name, ID and subject two and
     * three totals. It is called on the first T1 in normal mode.
     */
    private void initExpandableList () {
        List<String> groupList = new ArrayList<>();
        groupList.add("练车信息");
        List<ChildItem> list = new ArrayList<>();
        list.add(new ChildItem("姓名", timing.getName()));
        list.add(new ChildItem("身份证号码", timing.getPersonNum()));
        list.add(new ChildItem("科目二学时", "总学习：" + timing.getLearnTime2() + "学时"));
        list.add(new ChildItem("科目二里程", "总学习：" + timing.getK2Xslcs() + "km"));
        list.add(new ChildItem("科目三学时", "总学习：" + timing.getLearnTime3() + "学时"));
        list.add(new ChildItem("科目三里程", "总学习：" + timing.getK3Xslcs() + "km"));
        Map<Integer, List<ChildItem>> map = new HashMap<>();
        map.put(0, list);
        TimingExpandableListAdapter adapter = new TimingExpandableListAdapter(this, groupList, map);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        int itemId = item.getItemId();//获取被点击的哪一个选项
        return super.onContextItemSelected(item);
    }

    /**
     * Only 0 and 2 are handled; any other value leaves the text and icon unchanged.
     */
    private void stateView (int state) {
        switch (state) {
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
}
