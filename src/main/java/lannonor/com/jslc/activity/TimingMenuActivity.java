/*
 * Lets a student choose a course mode (practical driving or simulator), a training part and a
 * training item, and builds a course code from those choices. After camera permission is granted
 * it scans the timing terminal's QR code and opens the timing screen. Training items are fixed
 * strings made of a two-digit item code, a title and a four-digit suffix, and both the list and
 * the click handler slice them by those positions. onClick dispatches each tap by view id, and the
 * scan comes back through onActivityResult.
 */
package lannonor.com.jslc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import lannonor.com.jslc.R;
import lannonor.com.jslc.adapter.TimingMenuAdapter;
import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.bean.Timing;
import lannonor.com.jslc.util.TimingTrainingUtil;

import com.king.zxing.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 实操和模拟器计时：选择课程方式、培训部分和培训项目后扫描计时终端
 */
public class TimingMenuActivity extends BaseActivity {
    public static final int REQUEST_CODE_SCAN = 21;
    /**
     * Set to the newest instance each time onCreate runs.
     */
    public static TimingMenuActivity menuInstance;
    /**
     * Each item is code, title and suffix: "02机动车基本知识0000" gives item code "02", title "机动车基本知识"
     * and suffix "0000".
     */
    private static final List<String> MENU_ONE = Arrays.asList("01法律、法规及道路交通信号0000",
            "02机动车基本知识0000",
            "03第一部分综合复习及考核0000");
    private static final List<String> MENU_TWO = Arrays.asList("11基础驾驶0000",
            "12场地驾驶0000",
            "13第二部分综合驾驶及考核0000");
    private static final List<String> MENU_FOUR = Arrays.asList("41安全、文明驾驶知识0000",
            "42危险源辨识知识0000",
            "43夜间和高速公路安全驾驶知识0000",
            "44恶劣气象和复杂道路条件下的安全驾驶知识0000",
            "45紧急情况应急处置知识0000",
            "46危险化学品知识0000",
            "47典型事故案例分析0000",
            "48第四部分综合复习及考核0000");
    private Timing timing;
    private Simulator simulator;
    private ListView listView;
    private Button sc, mnq, beginBtn;
    private TimingMenuAdapter adapter;
    private List<String> menu;
    private String kcfsCode = "";//课程方式
    private String pxbfCode = "";//培训部分
    private String pxcxCode = "";//培训车型
    private String pxxmCode = "";//培训项目
    private String kcbmCode = "";//课程编码
    private String pxxm = "";
    /**
     * Suffix of the chosen item, "0000" until one is picked, appended last in the course code.
     */
    private String lastNum = "0000";
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actionBarTitle = getString(R.string.lianchexuanxiang);
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_menu_class);
        menuInstance = this;
        // Both beans are required: timing is used right away, and simulator when the simulator
        // mode is picked.
        timing = getIntent().getParcelableExtra("timing");
        simulator = getIntent().getParcelableExtra("simulator");
        // An empty or null code is not rejected here; begin reports it with a message.
        pxcxCode = TimingTrainingUtil.getPxcx(timing.getCartype());
        listView = findViewById(R.id.jslc_lv);
        sc = findViewById(R.id.sc);
        mnq = findViewById(R.id.mnq);
        beginBtn = findViewById(R.id.begin);
        // Only an explicit "0" hides part two; a missing extra leaves it shown.
        if ("0".equals(getIntent().getStringExtra("hasSubject2Lesson"))) {
            //没有科目二课程则隐藏
            findViewById(R.id.menutwo).setVisibility(View.GONE);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedIndex(position);
            String item = menu.get(position);
            // Slicing by position needs every item to be at least six characters: two code digits,
            // a title and four suffix digits.
            pxxmCode = item.substring(0, 2);
            pxxm = item.substring(2, item.length() - 4);
            lastNum = item.substring(item.length() - 4);
        });
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.sc || viewId == R.id.mnq) {
            //实操 1，模拟器 3
            kcfsCode = viewId == R.id.sc ? "1" : "3";
            // The tapped mode button is highlighted and the other one reset.
            sc.setBackgroundResource(viewId == R.id.sc ? R.drawable.orange_bk : R.drawable.border_timing_table);
            mnq.setBackgroundResource(viewId == R.id.mnq ? R.drawable.orange_bk : R.drawable.border_timing_table);
            if (kcfsCode.equals("1")) {
                beginBtn.setText("开始练车");
            } else {
                // In simulator mode the button offers sign-out when the simulator status is
                // "signOut", otherwise sign-in.
                beginBtn.setText(simulator.getStatus().equals("signOut") ? "开始签退" : "开始签到");
            }
        } else if (viewId == R.id.menuone || viewId == R.id.menutwo || viewId == R.id.menufour) {
            pxbfCode = viewId == R.id.menuone ? "1" : viewId == R.id.menutwo ? "2" : "4";
            // Changing the part rebuilds the list from titles only and clears the item code,
            // forcing a new item choice; pxxm and lastNum keep their old values until then.
            menu = viewId == R.id.menuone ? MENU_ONE : viewId == R.id.menutwo ? MENU_TWO : MENU_FOUR;
            List<String> titles = new ArrayList<>();
            for (String item : menu) {
                titles.add(item.substring(2, item.length() - 4));
            }
            adapter = new TimingMenuAdapter(context, titles);
            listView.setAdapter(adapter);
            pxxmCode = "";
        } else if (viewId == R.id.begin) {
            // Checks run in this order, and only the first missing choice is reported.
            if (kcfsCode.equals("")) {
                Toast.makeText(context, "请选择课程方式", Toast.LENGTH_SHORT).show();
            } else if (pxbfCode.equals("")) {
                Toast.makeText(context, "请选择培训部分", Toast.LENGTH_SHORT).show();
            } else if (pxxmCode.equals("")) {
                Toast.makeText(context, "请选择培训项目", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pxcxCode)) {
                Toast.makeText(context, "学员的准驾车型找不到对应的课程编码", Toast.LENGTH_SHORT).show();
            } else {
                // Mode, vehicle code, part, item and suffix are joined: mode "1", part "2", item
                // "11" and suffix "0000" with vehicle code C give "1" + C + "2" + "11" + "0000".
                kcbmCode = kcfsCode + pxcxCode + pxbfCode + pxxmCode + lastNum;
                // Android 12 and later also need the runtime Bluetooth scan and connect
                // permissions; older versions ask only for the camera.
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                        : new String[]{Manifest.permission.CAMERA};
                new RxPermissions(this).request(permissions).subscribe(granted -> {
                    // With several permissions, this request emits true only when all of them were
                    // granted.
                    if (granted) {
                        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
                    } else {
                        Toast.makeText(context, "请打开相机权限", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early for other request codes, cancelled scans or an empty result.
        if (requestCode != REQUEST_CODE_SCAN || data == null || TextUtils.isEmpty(data.getStringExtra("SCAN_RESULT"))) {
            return;
        }
        String result = data.getStringExtra("SCAN_RESULT");
        // Only codes that start with "start" and end with "end" are taken as terminal codes; any
        // other code is shown in a toast.
        if (result.startsWith("start") && result.endsWith("end")) {
            Intent intent = new Intent(context, TimingActivity.class);
            intent.putExtra("kcbmCode", kcbmCode);
            intent.putExtra("pxxm", pxxm);
            intent.putExtra("pxbfCode", pxbfCode);
            intent.putExtra("result", result);
            intent.putExtra("timing", timing);
            intent.putExtra("kcfsCode", kcfsCode);
            intent.putExtra("simulator", simulator);
            // classId is the current time in whole seconds: 123456789 ms gives "123456".
            intent.putExtra("classId", String.valueOf(System.currentTimeMillis() / 1000));
            startActivity(intent);
        } else {
            Toast.makeText(context, "非计时终端二维码\n" + result, Toast.LENGTH_SHORT).show();
        }
    }
}
