/*
 * Tests the timing flow for a signed-in member on MainActivity. The member opens a classroom,
 * practical or web lesson and scans a terminal's code on the capture screen. The app then talks
 * over Bluetooth to a simulated Terminal advertised near the phone, and the messages the terminal
 * got are checked in terminal.received. setUp prepares stub data, permissions, the user and the
 * main screen, and the helpers open, scan, session and run drive each step. Other tests feed
 * BLEService notification chunks directly and check a Simulator round trip through a Parcel.
 */
package lannonor.com.jslc;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.TextView;

import com.king.zxing.CaptureActivity;
import com.veltanix.zhxc.Phone;
import com.veltanix.zhxc.activity.MainActivity;
import com.veltanix.zhxc.bean.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import lannonor.com.jslc.activity.ClassWebViewActivity;
import lannonor.com.jslc.activity.TimingActivity;
import lannonor.com.jslc.activity.TimingClassActivity;
import lannonor.com.jslc.activity.TimingMenuActivity;
import lannonor.com.jslc.activity.TimingMenuClassActivity;
import lannonor.com.jslc.bean.Simulator;
import lannonor.com.jslc.service.BLEService;
import stubserver.StubServer;
import stubserver.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JslcTest {
    /**
     * A code of the form start<NAME:NUMBER>end whose name matches the terminal below; a code with
     * any other name reaches no advertising terminal.
     */
    private static final String CODE = "start<JSLC-T01:20260001>end";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    /**
     * Named to match CODE. Each message it receives is kept in order in received, so index 0 is
     * the first message sent.
     */
    private final Terminal terminal = new Terminal("JSLC-T01");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // the member has not signed in to a lesson (the terminal reports sign-ins to the platform)
        StubServer.data("jslc.json").getAsJsonObject().getAsJsonObject("simulators")
                .getAsJsonObject("3201000000000001").addProperty("status", "signIn");
        // Grants the camera and Bluetooth scan, connect and advertise permissions up front, so the
        // scanning and link steps run.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        User user = new User();
        user.setPersonNum("410101199001011234");
        User.setUser(app, user);
        // near registers the terminal's advertise callback before the launch, so the terminal can
        // be found once a session scans for it.
        phone.near(terminal::advertise).launch(new Intent(app, MainActivity.class));
    }

    /**
     * Taps the menu entry and then settles at most 100 times at 50 ms each until the wanted screen
     * is on top; if it never shows, the failure message is the screen dump.
     */
    private void open(String entry, Class<? extends android.app.Activity> screen) {
        phone.click(entry);
        for (int i = 0; i < 100 && !screen.isInstance(phone.top()); i++) {
            phone.settle(50);
        }
        assertTrue(phone.screen(), screen.isInstance(phone.top()));
    }

    private void scan(String text) {
        // Waits up to 2000 ms for the capture screen, then types the code into its
        // android.R.id.text1 field and taps 扫描.
        assertTrue(phone.screen(), phone.waitFor(CaptureActivity.class, 2000) != null);
        phone.type(android.R.id.text1, text).click("扫描");
    }

    /** Scans the terminal's code, lets the terminal be found and the session run. */
    private void session(String code) {
        scan(code);
        // 6500 ms of app time covers finding the terminal and exchanging the session's messages.
        run(6500);
    }

    /** Lets the app's clock run by ms, a tenth of a second at a time. */
    private void run(long ms) {
        // Runs whole 100 ms steps, so any remainder rounds up: run(6500) makes 65 steps, while
        // run(150) makes 2 steps, which is 200 ms.
        for (long t = 0; t < ms; t += 100) {
            phone.advance(100);
        }
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    @Test
    public void classroomSignInThenSignOut() throws Exception {
        open("课堂教学", TimingMenuClassActivity.class);
        phone.click("第一部分").click("法律、法规及道路交通信号").click("开始签到");
        session(CODE);
        assertTrue(ShadowToast.showedToast("签到成功"));
        JSONObject signIn = terminal.received.get(0);
        // A sign-in goes out as mt "A2", with the chosen lesson's course code 2211010000 in p4.
        assertEquals("A2", signIn.getString("mt"));
        assertEquals("2211010000", signIn.getString("p4"));
        assertTrue(phone.top() instanceof MainActivity);

        open("课堂教学", TimingMenuClassActivity.class);
        phone.click("开始签退");
        session(CODE);
        assertTrue(ShadowToast.showedToast("签退成功"));
        JSONObject signOut = terminal.received.get(1);
        assertEquals("A1", signOut.getString("mt"));
        // The sign-out is tied to its sign-in: its p3 repeats the p5 value the sign-in carried,
        // and its p7 holds the course code.
        assertEquals(signIn.getString("p5"), signOut.getString("p3"));
        assertEquals("2211010000", signOut.getString("p7"));
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void practicalSessionShowsTimeAndDistanceUntilStopped() throws Exception {
        open("实操计时", TimingMenuActivity.class);
        phone.click("实操训练").click("第二部分").click("基础驾驶").click("开始练车");
        session(CODE);
        assertTrue(phone.screen(), phone.top() instanceof TimingActivity);
        // The terminal's reply is shown as a training time of 01:00:00 and today's distance of 12
        // km.
        assertEquals("01:00:00", text(R.id.timeTV));
        assertEquals("今日已练里程：12km", text(R.id.lc));
        phone.click("停止学习");
        run(3000);
        // Compares the whole message as a string, so both the key order and every field of the
        // stop message are checked.
        assertEquals("{\"mt\":\"A1\",\"p2\":\"2\",\"p1\":\"0\"}", terminal.received.get(1).toString());
        assertTrue(ShadowToast.showedToast("学习停止"));
        assertTrue(phone.top() instanceof TimingMenuActivity);

        // the terminal holds the student now: nothing to send, yet the session can be stopped
        phone.click("开始练车");
        session(CODE);
        // The second session sends nothing, so only the two earlier messages were received.
        assertEquals(2, terminal.received.size());
        assertTrue(phone.find("停止学习").isEnabled());
        phone.find("练车信息");
    }

    @Test
    public void textSentBeforeTheTerminalIsFoundLeavesTheLinkWorking() throws Exception {
        Terminal late = new Terminal("JSLC-T02");
        boolean[] near = {false};
        phone.near(() -> { if (near[0]) late.advertise(); });
        open("实操计时", TimingMenuActivity.class);
        phone.click("实操训练").click("第二部分").click("基础驾驶").click("开始练车");
        scan("start<JSLC-T02:20260002>end");
        run(1500);
        // A broadcast with action ServiceBroadAction and extra send asks the link to transmit that
        // text. It is sent here, at 1.5 s after the scan and before the terminal can be found.
        app.sendBroadcast(new Intent("ServiceBroadAction").putExtra("send", "{\"mt\":\"T0\",\"p1\":\"0\"}")); // 20 bytes: one packet
        run(500);
        near[0] = true;
        run(5000);
        assertEquals("T0", late.received.get(0).getString("mt"));
        // The early T0 still reaches the terminal first, and the session's A2 sign-in follows it.
        assertEquals("A2", late.received.get(1).getString("mt"));
        assertEquals("01:00:00", text(R.id.timeTV));
    }

    @Test
    public void packetsThatFollowAWholeOneInTheSameChunkAreReadWhole() throws Exception {
        // Takes the private GATT callback out of a freshly created BLEService, so notifications
        // can be fed in without a real device.
        BluetoothGattCallback link = ReflectionHelpers.getField(Robolectric.buildService(BLEService.class).create().get(), "mGattCallback");
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BLEService.NOTIFY, 0, 0);
        // The three chunks split the messages unevenly. The first holds a whole A2 and the start
        // of T1, the second ends T1 and starts T2, and the third ends T2.
        for (String chunk : new String[]{"{\"mt\":\"A2\"}{\"mt\":\"T1", "\",\"p9\":\"1\"}{\"mt\":\"T2", "\"}"}) {
            notify.setValue(chunk);
            link.onCharacteristicChanged(ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")), notify);
        }
        StringBuilder read = new StringBuilder();
        // Joins the mt of every broadcast that carries KEY_READ, so "A2T1T2" means three whole
        // messages came out in order.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.hasExtra(BLEService.KEY_READ)) {
                read.append(new JSONObject(sent.getStringExtra(BLEService.KEY_READ)).getString("mt"));
            }
        }
        assertEquals("A2T1T2", read.toString());
    }

    @Test
    public void aSimulatorKeepsItsCoachThroughAParcel() {
        Simulator simulator = new Simulator();
        simulator.setCoachnum("3201000000000900");
        Parcel parcel = Parcel.obtain();
        simulator.writeToParcel(parcel, 0);
        // Rewinds the parcel, because writing left its position at the end and reading must start
        // from the beginning.
        parcel.setDataPosition(0);
        assertEquals("3201000000000900", Simulator.CREATOR.createFromParcel(parcel).getCoachnum());
    }

    @Test
    public void webPageLessonReachesTheSignIn() throws Exception {
        open("课堂网页", ClassWebViewActivity.class);
        WebView web = phone.top().findViewById(R.id.webView);
        assertEquals("file:///android_asset/HtmlFile/index.html", shadowOf(web).getLastLoadedUrl());
        // The page reaches the app through the object registered under the name jsktpx; initData
        // is called by reflection, and setAccessible allows the call even if the bridge's class is
        // not public.
        Object bridge = shadowOf(web).getJavascriptInterface("jsktpx");
        Method initData = bridge.getClass().getMethod("initData");
        initData.setAccessible(true);
        assertEquals("C1", new JSONObject((String) initData.invoke(bridge)).getJSONObject("timing").getString("cartype"));
        // what the page sends for 第一部分 / 法律、法规及道路交通信号
        phone.js("beginToScan", "{\"Kcfs\":\"2\",\"Pxbf\":\"1\",\"Pxxm\":\"法律、法规及道路交通信号\",\"Pxcx\":\"21\",\"Kcbm\":\"2211010000\"}");
        session(CODE);
        assertTrue(ShadowToast.showedToast("签到成功"));
        assertEquals("2211010000", terminal.received.get(0).getString("p4"));
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void otherCodesAreRefusedAndAMissingTerminalEndsTheSession() {
        open("课堂教学", TimingMenuClassActivity.class);
        phone.click("第一部分").click("机动车基本知识").click("开始签到");
        // A scanned text that is not a terminal code is refused with a toast quoting it after a
        // line break, and the menu stays on top.
        scan("http://example.com/");
        assertTrue(ShadowToast.showedToast("非计时终端二维码\nhttp://example.com/"));
        assertTrue(phone.top() instanceof TimingMenuClassActivity);

        phone.click("开始签到");
        scan("start<JSLC-T09:20260009>end");
        run(1500);
        // Nothing advertises JSLC-T09, so one 20 s jump of app time lets the app's search give up.
        phone.advance(20000);
        run(1500);
        boolean notFound = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Looks for any broadcast whose KEY_STATUS reports that no device was found.
            notFound |= "未扫描到设备".equals(sent.getStringExtra(BLEService.KEY_STATUS));
        }
        assertTrue(notFound);
        assertTrue(ShadowToast.showedToast("连接已断开"));
        assertTrue(phone.top() instanceof MainActivity);
    }
}
