/*
 * Robolectric tests of the remote theory-learning module, entered from the host app's main screen
 * through the Phone helper against a local StubServer. Before each test permissions are granted
 * and static state that would outlive a test in the same JVM is cleared: FileProvider's path cache
 * and the RemoteManager singleton with its static fields. enter signs a member in by storing his
 * User record, launches the host main screen and walks to the module's home; home also waits for
 * the avatar, and video opens a course with a face photo. Every wait polls the screen and fails
 * with its dump; the tests cover face checks, video and minute counting, records paging,
 * discussion, questions and feedback.
 */
package com.veltanix.remotelearning;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.veltanix.remotelearning.activity.CourseListActivity;
import com.veltanix.remotelearning.activity.MainActivity;
import com.veltanix.remotelearning.activity.VideoPlayActivity;
import com.veltanix.remotelearning.fragment.CourseListFragment;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.vendor.neutvplayer.NeutvPlayerVideoView;
import com.veltanix.zhxc.Phone;
import com.veltanix.zhxc.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give every run the same screen width and height in dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RemoteLearningTest {
    private final Phone phone = new Phone();

    @Before
    public void server() throws Exception {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileProvider keeps the first test's files folder for its authority; each test has its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // a new app process: no remote-learning state left by an earlier test
        java.lang.reflect.Field instance = RemoteManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static fields outlive the instance just cleared, so the compare count and the started
        // flag are reset by hand.
        RemoteManager.mCompareTimes = 0;
        RemoteManager.hasStart = false;
    }

    private void until(BooleanSupplier done, String what) {
        // Up to 300 rounds of 50 ms, about fifteen seconds of app time; the failure message puts
        // the description above the current screen.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            phone.settle(50);
        }
        assertTrue(what + ":\n" + phone.screen(), done.getAsBoolean());
    }

    private void untilShows(String text) {
        until(() -> phone.screen().contains(text), "no " + text);
    }

    /** From the app's main screen: the member signed in, "远程理论", then the subject. */
    private MainActivity enter(String idcard, String subject) {
        User user = new User();
        user.setPersonNum(idcard);
        // Storing the User record is all the sign-in the module needs here; the id card number
        // picks the member, as the records test's lookup of students by idcard shows.
        User.setUser(RuntimeEnvironment.getApplication(), user);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), com.veltanix.zhxc.activity.MainActivity.class));
        phone.click("远程理论");
        untilShows(subject);
        phone.click(subject);
        // Waits for the module's own MainActivity, not the host activity of the same simple name
        // launched above.
        until(() -> phone.top() instanceof MainActivity, "home not opened");
        return (MainActivity) phone.top();
    }

    @Test
    public void homeShowsMemberMinutesAndPhoto() {
        MainActivity home = enter("410101199001011234", "科目一");
        untilShows("今日已学:0分钟 总共已学:68分钟");
        assertTrue(phone.screen().contains("张三丰"));
        until(() -> ((ImageView) home.findViewById(R.id.avatarImg)).getDrawable() != null, "no avatar");
        phone.click("常见问题");
        until(() -> phone.top() instanceof com.veltanix.remotelearning.activity.WebViewActivity, "no FAQ");
    }

    @Test
    public void matchingPhotoStartsCourseVideoResumesAndMinutesAreCounted() {
        enter("410101199208083333", "科目一");
        // This member starts at 100 minutes in total; after the play below the home must show one
        // minute today and 101 in all.
        untilShows("今日已学:0分钟 总共已学:100分钟");
        until(() -> ((ImageView) phone.top().findViewById(R.id.avatarImg)).getDrawable() != null, "no avatar");
        phone.click("我的课程-(记录学时)");
        untilShows("道路交通安全法律法规");
        phone.click("道路交通安全法律法规");
        // A single-colour photo of this shade passes the face comparison, unlike the green one in
        // the refusal test.
        phone.takePhoto(Phone.photo(0xFF205080, 0xFF205080));
        until(() -> phone.top() instanceof VideoPlayActivity, "no video");
        untilShows("1.1 驾驶证的申领");
        // 61 seconds of app time, enough for the 已学习 counter to reach one minute.
        play(61);
        untilShows("已学习 00:01");
        phone.top().findViewById(R.id.back).performClick();
        untilShows("继续播放");

        phone.click("道路交通安全法律法规");
        phone.click("续播");
        until(() -> phone.top() instanceof VideoPlayActivity && player().getPlayer() != null, "no video");
        // 续播 must seek to at least the 61 seconds already played.
        until(() -> player().getPlayer().getContentPosition() >= 61_000, "not resumed");
        play(30);
        // Thirty more seconds end the first video and move on: the index is 1 and playback there
        // is under 30 seconds in.
        assertEquals(1, VideoPlayActivity.currentIndex);
        assertTrue(player().getPlayer().getContentPosition() < 30_000);
        phone.top().findViewById(R.id.back).performClick();
        until(() -> phone.top() instanceof CourseListActivity, "no courses");
        phone.top().findViewById(R.id.back).performClick();
        untilShows("今日已学:1分钟 总共已学:101分钟");

        phone.top().findViewById(R.id.back).performClick();
        // Leaving home asks for confirmation and a face photo; afterwards the module's home is no
        // longer on top.
        phone.click("确定");
        phone.takePhoto(Phone.photo(0xFF205080, 0xFF205080));
        until(() -> phone.top() == null || !(phone.top() instanceof MainActivity), "not signed out");
    }

    @Test
    public void recordsShowPeriodsWithTimeAndValidity() {
        enter("410101199001011234", "科目一");
        until(() -> ((ImageView) phone.top().findViewById(R.id.avatarImg)).getDrawable() != null, "no avatar");
        phone.click("学习记录");
        untilShows("有效时长38分");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("2026-12-01 19:02:11--- 19:40:35"));
        assertTrue(screen, screen.contains("科目1 学时状态：有效"));
        assertTrue(screen, screen.contains("科目1 学时状态：无效(学习时长不足1分钟)"));
    }

    @Test
    public void differentPhotoIsRefusedAndThreeTimesOffersReview() {
        enter("410101199001011234", "科目一");
        until(() -> ((ImageView) phone.top().findViewById(R.id.avatarImg)).getDrawable() != null, "no avatar");
        phone.click("我的课程-(记录学时)");
        untilShows("机动车基础知识");
        // Each green photo is refused with the low-match notice; after three refusals the course
        // list offers 申请审核 and stays open.
        for (int i = 0; i < 3; i++) {
            phone.click("机动车基础知识");
            phone.takePhoto(Phone.photo(0xFF20A020, 0xFF20A020));
            untilShows("人脸比对识别率低，请重新拍照");
        }
        untilShows("申请审核");
        assertTrue(phone.top() instanceof CourseListActivity);
    }

    @Test
    public void trialMembersEnterOnTrialTokenWithFirstPhotoOrTrialOver() {
        enter("410101199505052222", "科目一");
        // This member has no photo yet, so the app asks for one, and the first photo taken becomes
        // the avatar.
        untilShows("未检测到用户头像信息，请上传用户头像");
        phone.click("确定");
        phone.takePhoto(Phone.photo(0xFF806040, 0xFF806040));
        until(() -> ((ImageView) phone.top().findViewById(R.id.avatarImg)).getDrawable() != null, "no avatar");
        assertTrue(phone.screen().contains("李小萌"));

        // A second member whose trial has ended gets the notice, and the home screen closes after
        // 确定.
        enter("410101199707074444", "科目一");
        untilShows("试学时间已到，请您回到主页后，重新进入远程理论进行购买。");
        phone.click("确定");
        until(() -> !(phone.top() instanceof MainActivity), "home not closed");
    }

    private void home(String idcard) {
        enter(idcard, "科目一");
        until(() -> ((ImageView) phone.top().findViewById(R.id.avatarImg)).getDrawable() != null, "no avatar");
    }

    @Test
    public void photoApplicationIsSentAndListed() {
        home("410101199001011234");
        phone.click("照片审核");
        untilShows("审核意见：照片模糊，请重新拍摄");
        assertTrue(phone.screen().contains("审核意见：通过"));
        phone.click("申请");
        phone.click("拍照");
        phone.takePhoto(Phone.photo(0xFFC08060, 0xFFC08060));
        phone.click("提交");
        phone.click("确定");
        untilShows("工作人员正在审核...");
    }

    /** 张三丰 opens this course of his with his face and sees the video of this title. */
    private void video(String course, String title) {
        home("410101199001011234");
        phone.click("我的课程-(记录学时)");
        untilShows(course);
        phone.click(course);
        if (phone.dialog() != null) { // another test left off in this course: from its start
            phone.click("取消");
        }
        phone.takePhoto(Phone.photo(0xFFC08060, 0xFFC08060));
        until(() -> phone.top() instanceof VideoPlayActivity, "no video");
        untilShows(title);
    }

    @Test
    public void discussionAndQuestionUnderVideo() {
        video("机动车基础知识", "1.1 常见仪表");
        phone.click("讨论");
        untilShows("仪表盘上的机油灯亮了要马上停车检查。");
        // Sending with nothing typed must leave the list as it was, with the existing post still
        // shown.
        phone.click("我要讨论").click("发送");
        assertTrue(phone.screen().contains("仪表盘上的机油灯亮了要马上停车检查。"));
        phone.click("我要讨论").type(android.R.id.input, "水温表指针过高说明冷却系统有问题。").click("发送");
        untilShows("水温表指针过高说明冷却系统有问题。");
        assertTrue(phone.screen().contains("张**"));

        phone.click("提问");
        phone.click("我要提问").type(android.R.id.input, "胎压报警灯是什么样子？").click("发送");
        untilShows("胎压报警灯是什么样子？");
        // The first reply box is cancelled; only the typed reply later makes 查看1条回复 appear.
        phone.click("点击回复").click("取消");
        phone.click("我要提问").type(android.R.id.input, "机油灯是什么颜色？").click("发送");
        untilShows("机油灯是什么颜色？");
        phone.click("点击回复").type(android.R.id.input, "像一个马蹄形里有感叹号。").click("发送");
        untilShows("查看1条回复");
        phone.click("查看1条回复");
        untilShows("全部回复，共1条");
        assertTrue(phone.screen().contains("像一个马蹄形里有感叹号。"));
    }

    @Test
    public void tabsUnderTheVideoFollowTheVideoThatPlays() {
        video("道路交通安全法律法规", "1.2 驾驶证的使用");
        phone.click("提问");
        untilShows("红灯时可以右转吗？");
        // After 1.2 is chosen in 内容, the 提问 tab must load that video's questions and drop those
        // shown before.
        phone.click("内容").click("1.2 驾驶证的使用");
        phone.click("提问");
        untilShows("驾驶证有效期是几年？");
        assertFalse(phone.screen().contains("红灯时可以右转吗？"));
    }

    @Test
    public void contentTabKeepsItsOwnListAndAFailedVideoIsNotFinished() {
        video("道路交通安全法律法规", "1.2 驾驶证的使用");
        // A second fragment with an empty list is built only to check that it does not replace the
        // list the 内容 tab holds.
        new CourseListFragment(new ArrayList<>(), ""); // another list, shown elsewhere
        phone.click("1.2 驾驶证的使用");
        assertEquals(1, VideoPlayActivity.currentIndex);
        MediaPlayer mp = ReflectionHelpers.getField(player(), "mediaPlayer");
        // Fires the player's error listener; the index must stay at 1, so a failed video is not
        // treated as finished and does not advance.
        shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        phone.settle(100);
        assertEquals(1, VideoPlayActivity.currentIndex);
    }

    @Test
    public void tabsKeepTheirVideoWhenTheScreenIsRecreated() {
        video("机动车基础知识", "1.1 常见仪表");
        // After the activity is recreated, the 讨论 tab must still load the posts of the video that
        // was playing.
        phone.recreate();
        phone.click("讨论");
        untilShows("仪表盘上的机油灯亮了要马上停车检查。");
    }

    @Test
    public void deniedCameraIsNotOpened() {
        home("410101199001011234");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        new CameraManager().takePic(phone.top(), (path, uri) -> { }, null, null, 8);
        Intent request = shadowOf(phone.top()).getNextStartedActivityForResult().intent;
        // A single result of -1, PERMISSION_DENIED, for CAMERA alone.
        shadowOf(phone.top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        assertNull(shadowOf(phone.top()).getNextStartedActivityForResult());
    }

    @Test
    public void recordsPageThatFailedLoadsOnTheNextPull() {
        JsonObject s = null;
        for (JsonElement e : StubServer.data("remote.json").getAsJsonObject().getAsJsonArray("students")) {
            // Keeps the last student whose id card matches, so s is that member's record in the
            // stub's data; the changes below are seen by the server.
            s = e.getAsJsonObject().get("idcard").getAsString().equals("410101199208083333") ? e.getAsJsonObject() : s;
        }
        JsonArray periods = new JsonArray();
        // Twenty-one half-hour periods go ahead of the member's own ones, enough that the records
        // list needs more than one page.
        for (int day = 1; day <= 21; day++) {
            periods.add(JsonParser.parseString(String.format("{courseValue:'1',startTime:'2026-10-%02d 08:00:00',"
                    + "endTime:'2026-10-%02d 08:30:00',videoMinutes:0,questionMinutes:0}", day, day)));
        }
        periods.addAll(s.has("periods") ? s.getAsJsonArray("periods") : new JsonArray());
        s.add("periods", periods);
        home("410101199208083333");
        phone.click("学习记录");
        untilShows("2026-10-21 08:00:00--- 08:30:00");
        String token = s.get("token").getAsString();
        // Changing the stored token makes the server refuse the next page; restoring it lets the
        // second pull load the rest.
        s.addProperty("token", "lost"); // the next page fails
        SmartRefreshLayout list = phone.top().findViewById(R.id.refreshLayout);
        list.autoLoadmore();
        phone.advance(2500);
        untilShows("加载失败，请检查网络");
        s.addProperty("token", token);
        list.autoLoadmore();
        phone.advance(2500);
        // The list must end up holding every period, the 21 added and the member's own.
        until(() -> list.<ListView>findViewById(R.id.refreshListView).getCount() == periods.size(), "no page 2");
    }

    @Test
    public void myQuestionsAndRepliesShowTheirReplies() {
        home("410101199001011234");
        phone.click("我的互动");
        untilShows("红灯时可以右转吗？");
        phone.click("查看1条回复");
        untilShows("没有右转信号灯时，不妨碍被放行车辆和行人就可以。");
        phone.back();
        phone.click("我的回复");
        // The reply button is then looked up within the parent of this text's view, so the button
        // of that very row is pressed.
        untilShows("驾驶证有效期是几年？");
        ((android.view.View) phone.find("驾驶证有效期是几年？").getParent()).findViewById(R.id.replyTV).performClick();
        untilShows("首次申领的驾驶证有效期为六年。");
    }

    @Test
    public void bothFeedbackFormsAreSent() {
        home("410101199001011234");
        phone.click("意见反馈");
        untilShows("服务评价");
        phone.click("提交");
        untilShows("提交成功");
        until(() -> phone.top() instanceof MainActivity, "feedback not closed");
        phone.click("意见反馈");
        phone.click("课件评价");
        untilShows("教学效果");
        phone.type(R.id.feedback_et, "视频清楚，希望多一些案例。");
        phone.click("提交");
        until(() -> phone.top() instanceof MainActivity, "feedback not closed");
        // The stub keeps what was sent under feedbacks; the last entry is the courseware form,
        // with feedbacktype 1 and the typed text.
        JsonArray sent = StubServer.data("remote.json").getAsJsonObject().getAsJsonArray("feedbacks");
        JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
        assertEquals("1", last.get("feedbacktype").getAsString());
        assertTrue(last.toString(), last.toString().contains("视频清楚，希望多一些案例。"));
    }

    /** Plays on for some seconds. */
    private void play(int seconds) {
        // Multiplies as a long, so 61 seconds becomes 61000 ms of app time.
        phone.advance(seconds * 1000L);
    }

    private NeutvPlayerVideoView player() {
        // The video view of whatever activity is on top; callers use it only while
        // VideoPlayActivity is shown.
        return phone.top().findViewById(R.id.videoView);
    }
}
