/*
 * Robolectric tests that drive the practitioner exam through the Phone helper against a local
 * StubServer. Each test starts on the main screen with camera and storage granted, signs a member
 * in by writing his record and photo into preferences, opens the exam list, and starts a paper by
 * tapping a row, confirming and taking a face photo. Screens are awaited by polling the visible
 * text, so a test fails with the screen dump when the text never appears. Further tests cover
 * marking, the time limit, a failed page load, a denied camera and the timer service restarted
 * without an intent.
 */
package com.veltanix.cyry;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.cyry.activity.Cyry_MainActivity;
import com.veltanix.cyry.activity.Cyry_MyTestListActivity;
import com.veltanix.cyry.activity.Cyry_TestActivity;
import com.veltanix.cyry.bean.Constants;
import com.veltanix.cyry.manager.CameraManager;
import com.veltanix.cyry.manager.CyryAddressManager;
import com.veltanix.cyry.service.TimerService;
import com.veltanix.zhxc.Phone;
import com.veltanix.zhxc.activity.MainActivity;
import com.veltanix.zhxc.bean.User;
import com.xuyang.devtools.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The practitioner exam from the main screen. Photos are of one colour: Robolectric's decoder keeps only the top of
 * a picture when it is decoded with inSampleSize, as FaceDetectManager does.
 */
@RunWith(RobolectricTestRunner.class)
public class CyryTest {
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub server's photo of the member; it serves both as the stored sign-in photo and as the
     * face shot, so the comparison passes.
     */
    private final File face = StubServer.file("member_M0001.jpg");

    @Before
    public void mainScreen() throws Exception {
        StubServer.start();
        // camera and storage allowed before (Phone's allow answers the permission request, but the camera's answer then goes astray)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone.launch(new Intent(app, MainActivity.class));
    }

    /** The member 张三丰 as sign-in leaves him: his record and his photo. */
    private void signedIn() throws Exception {
        User user = new User();
        user.setPersonNum("410101199001011234");
        User.setUser(app, user);
        // Stores the photo as Base64 text under the same key that real sign-in fills; the first
        // test waits for that key after signing in.
        SPUtil.put(app, Constants.SP_KEY_STU_PHOTO, Base64.getEncoder().encodeToString(Files.readAllBytes(face.toPath())));
        openExams();
    }

    private void openExams() {
        phone.click("从业资格考试");
        until("剩余考试次数");
    }

    private String until(String text) {
        // Up to 100 rounds of 50 ms settling, about five seconds of app time, before the assertion
        // prints the screen it ended on.
        for (int i = 0; i < 100 && !phone.screen().contains(text); i++) {
            phone.settle(50);
        }
        assertTrue(phone.screen(), phone.screen().contains(text));
        return phone.screen();
    }

    /** Taps 开始考试 on this row of the exam list and confirms the notice; the camera opens. */
    private void start(int row) {
        ListView list = phone.top().findViewById(R.id.refreshListView);
        // getChildAt counts only the ListView's current children, so the row index works only for
        // rows already laid out on screen.
        list.getChildAt(row).findViewById(R.id.rl1).performClick();
        phone.settle(100).click("确定");
        phone.settle(500);
    }

    /** The signed-in member starts the exam of this row with his face and sees its first question. */
    private void enter(int row, String firstQuestion) throws Exception {
        signedIn();
        start(row);
        phone.takePhoto(face);
        phone.waitFor(Cyry_TestActivity.class, 3000);
        until(firstQuestion);
    }

    private String text(int id) {
        return ((TextView) phone.dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void signedInMembersExamsStartOnlyWithHisFace() {
        phone.click("登录").type(R.id.phone_et, "13800000001").type(R.id.pwd_et, "123456").click("登录");
        // Sign-in is taken as done once its photo is in preferences; waiting for it keeps the face
        // check below from running with nothing to compare against.
        for (int i = 0; i < 100 && SPUtil.getString(app, Constants.SP_KEY_STU_PHOTO, "").isEmpty(); i++) {
            phone.settle(50);
        }
        openExams();
        String list = phone.screen();
        assertTrue(list.contains("试卷名称：道路旅客运输驾驶员从业资格考试"));
        assertTrue(list.contains("题目数量：4题"));
        assertFalse(list.contains("2025年度"));
        start(0);
        // An all dark-grey photo does not match: the app shows the low-match toast and stays on
        // the exam list.
        phone.takePhoto(Phone.photo(Color.DKGRAY, Color.DKGRAY)).settle(1000);
        assertEquals("人脸比对识别率低，请重新拍照", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof Cyry_MainActivity);
        phone.takePhoto(face);
        phone.waitFor(Cyry_TestActivity.class, 3000);
        until("驾驶人看到图中标志时");
        phone.top().finish();
        phone.settle(200);
    }

    @Test
    public void answersAreSavedAndTheServerJudgesThePaper() throws Exception {
        enter(0, "驾驶人看到图中标志时");
        phone.click("B、停车让行").advance(500);
        until("出车前");
        // This question takes two choices and then 确定 before the paper moves on.
        phone.click("A、制动和转向").click("C、安全锤和灭火器").click("确定").advance(500);
        until("连续驾驶");
        phone.click("错误").advance(500);
        until("乘客突发疾病");

        phone.click("答题卡");
        phone.advance(100);
        // The third question was answered and shows white; the fourth was left open and shows
        // grey.
        assertEquals(Color.WHITE, ((TextView) phone.find("3")).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) phone.find("4")).getCurrentTextColor());
        phone.click("交卷");
        until("还有1道题未作答");
        phone.click("确定");
        phone.takePhoto(face);
        until("不合格");
        assertEquals("2道", text(R.id.tv2));
        assertEquals("2道", text(R.id.tv4));
        assertEquals("50.0分", text(R.id.tv6));
        phone.click("确定");
        until("上次考试分数：50.0 不合格");

        phone.click("我的考试");
        phone.waitFor(Cyry_MyTestListActivity.class, 2000);
        String papers = until("50.0分");
        assertTrue(papers.contains("道路旅客运输驾驶员从业资格考试"));
        assertTrue(papers.contains("不合格"));
    }

    @Test
    public void theExamSubmitsItselfWhenItsTimeRunsOut() throws Exception {
        enter(1, "危险货物的车辆");
        phone.click("A、危险货物运输标志").advance(500);
        until("居民区");
        phone.click("交卷");
        // Handing in before a minute has passed only brings this notice; after 61 seconds of app
        // time the paper is handed in without another tap.
        until("答题时间未满1分钟");
        phone.advance(61000);
        until("考试结果");
        assertEquals("1道", text(R.id.tv2));
        assertEquals("1道", text(R.id.tv4));
        assertEquals("50.0分", text(R.id.tv6));
    }

    @Test
    public void aPageThatFailsToLoadIsFetchedAgain() throws Exception {
        enter(0, "驾驶人看到图中标志时");
        // Relaunches the exam with questionNum 1, so each page holds one question and the counter
        // reads 1/4.
        Intent onePerPage = new Intent(phone.top().getIntent()).putExtra("questionNum", "1");
        phone.top().finish();
        phone.settle(200).launch(onePerPage);
        until("1/4");
        String host = CyryAddressManager.hostUrl;
        // Pointing the host at a missing address makes the next page's request fail; 下一题 must stay
        // enabled so it can be pressed again once the host is restored.
        CyryAddressManager.hostUrl = host + "-down";
        phone.click("下一题").settle(500);
        assertTrue(phone.find("下一题").isEnabled());
        CyryAddressManager.hostUrl = host;
        phone.click("下一题");
        until("出车前");
    }

    @Test
    public void theCameraStaysShutWhenItIsDenied() throws Exception {
        signedIn();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity exams = phone.top();
        // The callback does nothing; only whether the camera opens matters. The permission request
        // appears as an activity started for result, and answering it with the camera denied must
        // start nothing further.
        new CameraManager().takePic(exams, (path, uri) -> { }, null, null, 8);
        Intent ask = shadowOf(exams).getNextStartedActivityForResult().intent;
        // Only the first result is a denial; the other two entries are 0, which is
        // PERMISSION_GRANTED.
        shadowOf(exams).receiveResult(ask, Activity.RESULT_OK, new Intent(ask)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, 0, 0}));
        assertNull(shadowOf(exams).getNextStartedActivityForResult());
    }

    @Test
    public void theExamClockTicksWhenRestartedWithoutItsIntent() {
        // onStartCommand gets a null intent, as when the system restarts a sticky service; the
        // test passes if two seconds of main-looper time run without an exception.
        Robolectric.buildService(TimerService.class).create().get().onStartCommand(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
