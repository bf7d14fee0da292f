/*
 * Lets a trainee choose a classroom-training course, turns that choice into a course code, and
 * hands it on once a terminal QR code has been scanned. onCreate injects the intent extras, then
 * initView and initData build three subject menus. Each menu entry packs a two-digit project code,
 * a name and a four-digit suffix into one string. Radio clicks in onClick load a menu into the
 * list and set the training part, and item clicks split the chosen entry into project code, name
 * and suffix. The begin button checks every part, assembles kcbmCode, requests permissions and
 * opens the scanner; onActivityResult passes the scan to handleResult, which starts
 * TimingClassActivity. When the simulator record shows the trainee already signed in, the menus
 * are locked and the earlier lesson code is parsed back into the same fields.
 */
package lannonor.com.jslc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import lannonor.com.jslc.R;
import lannonor.com.jslc.adapter.TimingMenuClassAdapter;
import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.bean.Timing;
import lannonor.com.jslc.util.TimingTrainingUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.king.zxing.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 计时界面
 */
public class TimingMenuClassActivity extends BaseActivity {
    private TextView timeTV;
    private TextView kcfsLabel;
    private ListView listView;
    private RadioButton menuone, menutwo, menufour;
    private Button sc, mnq;
    private Button beginBtn;
    @Autowired
    Timing timing;
    @Autowired
    Simulator simulator;
    @Autowired
    String trainTypeInfo, canExam,isTrainCy,examSubject, hasSubject2Lesson;
    /**
     * Course method code; initData fixes it to "2", and it becomes the leading character of
     * kcbmCode.
     */
    private String kcfsCode = "";//课程方式
    private String pxbfCode = "";//培训部分
    private String pxcxCode = "";//培训车型
    private String pxxmCode = "";//培训项目
    private String kcbmCode = "";//课程编码
    /**
     * Project name cut from the chosen menu entry and passed to the next screen as pxxm.
     */
    private String pxxm = "";
    private Context context = this;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static  TimingMenuClassActivity menuInstance;
    /**
     * Subject one entries; each string is a two-digit project code, the project name, then a
     * four-digit suffix, e.g. "02机动车基本知识0000".
     */
    List<String> menuForIndexOne;

    List<String> menuForIndexTwo;

    List<String> menuForIndexFour;
    /**
     * Four-digit suffix appended to kcbmCode; it stays "0000" until a tapped entry or a signed-in
     * lesson supplies another.
     */
    private String lastNum = "0000";
    private TimingMenuClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actionBarTitle = getString(R.string.lianchexuanxiang);
        isHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_menu_class);
        menuInstance=this;
        // Injection must run before initView and initData, which read hasSubject2Lesson,
        // isTrainCy, canExam, examSubject, trainTypeInfo, timing and simulator.
        ARouter.getInstance().inject(this);
        initView();
        initData();

    }

    private void initView() {
        listView = findViewById(R.id.jslc_lv);
        sc = findViewById(R.id.sc);
        mnq = findViewById(R.id.mnq);
        menuone = findViewById(R.id.menuone);
        menutwo = findViewById(R.id.menutwo);
        menufour = findViewById(R.id.menufour);
        // hasSubject2Lesson must be non-null here; "0" hides the subject two option, and any other
        // value keeps it visible.
        if (hasSubject2Lesson.equals("0")) {
            //没有科目二课程则隐藏
            menutwo.setVisibility(View.GONE);
        }
        beginBtn = findViewById(R.id.begin);
        timeTV = findViewById(R.id.timeTV);
        kcfsLabel = findViewById(R.id.textView12);

    }

    /**
     * Works out the car-type code, builds the three subject menus and wires list selection. It
     * then either locks the screen to the signed-in lesson or enables the subject choices.
     */
    private void initData() {
        /**
         * 设置车型对应的编码
         */
        if (TextUtils.isEmpty(trainTypeInfo)) {
            // Without trainTypeInfo, the car-type code is derived from the timing record's car
            // type.
            pxcxCode = TimingTrainingUtil.getPxcx(timing.getCartype());
        } else {
            JSONObject type = null;
            try {
                type = new JSONObject(trainTypeInfo);
                //车型集合
                Gson gson = new Gson();
                // trainTypeInfo is a JSON object keyed by car-type code, and the loop keeps the
                // last key in the map's iteration order; for a one-entry object that is its only
                // key. Any parse error falls back to the timing car type.
                Map<String, String> maps = gson.fromJson(type.toString(), new HashMap<String, String>().getClass());
                for (String key : maps.keySet()) {
                    pxcxCode = key;
                }
            } catch (Exception e) {
                e.printStackTrace();
                pxcxCode = TimingTrainingUtil.getPxcx(timing.getCartype());

            }
        }
        // isTrainCy "1" builds menus with the extra 【从业】 entries, whose suffix is 0099; any other
        // value builds the plain lists.
        if (isTrainCy.equals("1")) {
            //是从业的学员
            menuForIndexOne = new ArrayList<>(Arrays.asList("01法律、法规及道路交通信号0000",
                    "02机动车基本知识0000",
                    "03第一部分综合复习及考核0000",
                    "03【从业】道路货物运输相关知识0099"));

            menuForIndexTwo = new ArrayList<>(Arrays.asList("11基础驾驶0000",
                    "12场地驾驶0000",
                    "13第二部分综合驾驶及考核0000",
                    "13【从业】车辆安全检视及轮胎更换0099"));
            menuForIndexFour = new ArrayList<>(Arrays.asList("41安全、文明驾驶知识0000",
                    "42危险源辨识知识0000",
                    "43夜间和高速公路安全驾驶知识0000",
                    "44恶劣气象和复杂道路条件下的安全驾驶知识0000",
                    "45紧急情况应急处置知识0000",
                    "46危险化学品知识0000",
                    "47典型事故案例分析0000",
                    "48第四部分综合复习及考核0000",
                    "46【从业】危险化学品知识及典型事故案例分析0099"));
            // Only when canExam is "1" is a single 0098 exam entry appended, to the list named by
            // examSubject ("1", "2" or "4"). Any other subject value adds nothing.
            if (canExam.equals("1")) {
                if (examSubject.equals("1")) {
                    menuForIndexOne.add("03【从业】第一部分综合考核0098");
                } else if (examSubject.equals("2")) {
                    menuForIndexTwo.add("13【从业】第二部分综合考核0098");
                } else if (examSubject.equals("4")) {
                    menuForIndexFour.add("48【从业】第四部分综合考核0098");
                }
            }
        } else {
            menuForIndexOne = new ArrayList<>(Arrays.asList("01法律、法规及道路交通信号0000",
                    "02机动车基本知识0000",
                    "03第一部分综合复习及考核0000"));
            //科目二
            menuForIndexTwo = new ArrayList<>(Arrays.asList("11基础驾驶0000",
                    "12场地驾驶0000",
                    "13第二部分综合驾驶及考核0000"));
            //科目四
            menuForIndexFour = new ArrayList<>(Arrays.asList("41安全、文明驾驶知识0000",
                    "42危险源辨识知识0000",
                    "43夜间和高速公路安全驾驶知识0000",
                    "44恶劣气象和复杂道路条件下的安全驾驶知识0000",
                    "45紧急情况应急处置知识0000",
                    "46危险化学品知识0000",
                    "47典型事故案例分析0000",
                    "48第四部分综合复习及考核0000"));

        }
        // Splits the tapped entry of whichever subject is checked. For "12场地驾驶0000", pxxmCode
        // becomes "12", pxxm becomes "场地驾驶" and lastNum becomes "0000".
        listView.setOnItemClickListener((parent, view, position, id) -> {
            //选中列表
            adapter.setSelectedIndex(position);
            if (menuone.isChecked()) {
                pxxmCode = menuForIndexOne.get(position).substring(0, 2);
                pxxm = menuForIndexOne.get(position).substring(2, menuForIndexOne.get(position).length() - 4);
                lastNum = menuForIndexOne.get(position).substring(menuForIndexOne.get(position).length() - 4);
            } else if (menutwo.isChecked()) {
                pxxmCode = menuForIndexTwo.get(position).substring(0, 2);
                pxxm = menuForIndexTwo.get(position).substring(2, menuForIndexTwo.get(position).length() - 4);
                lastNum = menuForIndexTwo.get(position).substring(menuForIndexTwo.get(position).length() - 4);
            } else if (menufour.isChecked()) {
                pxxmCode = menuForIndexFour.get(position).substring(0, 2);
                pxxm = menuForIndexFour.get(position).substring(2, menuForIndexFour.get(position).length() - 4);
                lastNum = menuForIndexFour.get(position).substring(menuForIndexFour.get(position).length() - 4);
            }
        });
        // Only classroom training is offered: the simulator button is hidden and disabled, the sc
        // button is highlighted, and kcfsCode is fixed to "2".
        kcfsLabel.setVisibility(View.INVISIBLE);
        mnq.setVisibility(View.INVISIBLE);
        sc.setBackgroundResource(R.drawable.orange_bk);
        mnq.setBackgroundResource(R.drawable.border_timing_table);
        sc.setTextColor(Color.WHITE);
        mnq.setTextColor(Color.BLACK);
        if (isTrainCy.equals("1")) {
            sc.setText("课堂培训");
        } else {
            sc.setText("课堂培训");
        }
        kcfsCode = "2";
        sc.setEnabled(false);
        mnq.setEnabled(false);
        // Status "signOut" means the trainee has already signed in and the next step is signing
        // out, so the subject choices are locked and the earlier choice is restored.
        if (simulator.getStatus().equals("signOut")) {
            //已经签到
            timeTV.setVisibility(View.VISIBLE);
            timeTV.setText("签到时间：" + simulator.getStartTime() + "\n培训时长：" + simulator.getLearnTime());
            menuone.setEnabled(false);
            menutwo.setEnabled(false);
            menufour.setEnabled(false);
            beginBtn.setText("开始签退");
            //已签到时按之前的课程编码选中培训部分并取出培训项目名称
            String trainLesson = simulator.getTrainLesson();
            //培训部分
            String signType = simulator.getTrainLesson().substring(3, 4);
            //培训项目
            pxxmCode = trainLesson.substring(4, 6);
            //尾数
            String jslcLastNum = trainLesson.substring(trainLesson.length() - 4);
            lastNum = jslcLastNum;
            // Each loop picks the menu entry that contains both the project code and the suffix,
            // and the last match wins. For example, project "13" with suffix "0099" in subject two
            // gives pxxm "【从业】车辆安全检视及轮胎更换". Setting pxbfCode here lets the begin button pass its
            // checks without a new selection.
            if (signType.equals("2")) {
                //科目二
                for (int i = 0; i < menuForIndexTwo.size(); i++) {
                    if (menuForIndexTwo.get(i).contains(pxxmCode) && menuForIndexTwo.get(i).contains(jslcLastNum)) {
                        pxxm = menuForIndexTwo.get(i).substring(2, menuForIndexTwo.get(i).length() - 4);
                    }
                }
                menutwo.setChecked(true);
                pxbfCode = "2";
            } else if (signType.equals("1")) {
                //科目一
                for (int i = 0; i < menuForIndexOne.size(); i++) {
                    if (menuForIndexOne.get(i).contains(pxxmCode) && menuForIndexOne.get(i).contains(jslcLastNum)) {
                        pxxm = menuForIndexOne.get(i).substring(2, menuForIndexOne.get(i).length() - 4);
                    }
                }
                menuone.setChecked(true);
                pxbfCode = "1";
            } else if (signType.equals("4")) {
                //科目四
                for (int i = 0; i < menuForIndexFour.size(); i++) {
                    if (menuForIndexFour.get(i).contains(pxxmCode) && menuForIndexFour.get(i).contains(jslcLastNum)) {
                        pxxm = menuForIndexFour.get(i).substring(2, menuForIndexFour.get(i).length() - 4);
                    }
                }
                menufour.setChecked(true);
                pxbfCode = "4";
            }
        } else {
            menuone.setEnabled(true);
            menutwo.setEnabled(true);
            menufour.setEnabled(true);
            beginBtn.setText("开始签到");
        }
    }


    public void onClick(View view) {
        int viewId = view.getId();
        // Choosing a subject loads its menu into a new adapter, sets the training part and clears
        // pxxmCode, so a project must be tapped again before begin succeeds.
        if (viewId == R.id.menutwo) {
            adapter = new TimingMenuClassAdapter(context, menuForIndexTwo);
            listView.setAdapter(adapter);
            pxxmCode = "";
            pxbfCode = "2";
        } else if (viewId == R.id.menuone) {
            adapter = new TimingMenuClassAdapter(context, menuForIndexOne);
            listView.setAdapter(adapter);
            pxxmCode = "";
            pxbfCode = "1";
        } else if (viewId == R.id.menufour) {
            adapter = new TimingMenuClassAdapter(context, menuForIndexFour);
            listView.setAdapter(adapter);
            pxxmCode = "";
            pxbfCode = "4";
        } else if (viewId == R.id.begin) {
            // The checks run in order, and only the first empty field is reported.
            if (kcfsCode.equals("")) {
                Toast.makeText(context, "请选择课程方式", Toast.LENGTH_SHORT).show();
            } else if (pxbfCode.equals("")) {
                Toast.makeText(context, "请选择培训部分", Toast.LENGTH_SHORT).show();
            } else if (pxxmCode.equals("")) {
                Toast.makeText(context, "请选择培训项目", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pxcxCode)) {
                Toast.makeText(context, "学员的准驾车型找不到对应的课程编码", Toast.LENGTH_SHORT).show();
            } else {
                // Concatenates method, car type, part, project and suffix, e.g. "2" + pxcxCode +
                // "2" + "12" + "0000".
                kcbmCode = kcfsCode + pxcxCode + pxbfCode + pxxmCode + lastNum;
                RxPermissions rxPermissions=new RxPermissions(this);
                // On Android 12 and above the scanner also requests the Bluetooth scan, advertise
                // and connect permissions. RxPermissions emits true only when every requested
                // permission is granted.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT)
                            .subscribe(granted -> {
                                if (granted) {
                                    startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
                                } else {
                                    Toast.makeText(context,"请打开相机权限",Toast.LENGTH_LONG).show();
                                }
                            });
                }else {
                    rxPermissions.request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {

                                    startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
                                } else {
                                    Toast.makeText(context,"请打开相机权限",Toast.LENGTH_LONG).show();
                                }
                            });
                }

            }
        }
    }

    /**
     * Request code that marks scanner results in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 21;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For scan results, a missing intent or a missing SCAN_RESULT extra returns before
        // super.onActivityResult is called; other request codes go straight to super.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (data == null)
                return;
            // The scanner returns its decoded text in the SCAN_RESULT extra.
            String result = data.getStringExtra("SCAN_RESULT");
            if (result == null)
                return;
            handleResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleResult(String resultStr) {
        if (resultStr.equals("")) {
            return;
        }
        // Only text that starts with "start" and ends with "end" is accepted as a timing terminal
        // code; anything else is shown in a toast.
        if (resultStr.startsWith("start") && resultStr.endsWith("end")) {
            Intent intent = new Intent(TimingMenuClassActivity.this, TimingClassActivity.class);
            intent.putExtra("kcbmCode", kcbmCode);
            intent.putExtra("pxxm", pxxm);
            intent.putExtra("pxbfCode", pxbfCode);
            intent.putExtra("result", resultStr);
            intent.putExtra("timing", timing);
            intent.putExtra("kcfsCode", kcfsCode);
            intent.putExtra("simulator", simulator);
            // classId is the current Unix time in seconds as a string; the loop repeats the read
            // until the value is nonzero.
            long recSTime = 0l;
            while (0 == recSTime) {
                recSTime = System.currentTimeMillis() / 1000;
            }
            intent.putExtra("classId", String.valueOf(recSTime));
            startActivity(intent);
            // finish removes this menu from the back stack once the timing screen has started.
            finish();
        } else {
            Toast.makeText(context, "非计时终端二维码\n" + resultStr, Toast.LENGTH_SHORT).show();
        }
    }

}
