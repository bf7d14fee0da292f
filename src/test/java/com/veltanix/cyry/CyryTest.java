package com.veltanix.cyry;

import android.app.Application;
import android.content.Intent;

import com.veltanix.cyry.activity.Cyry_MainActivity;
import com.veltanix.zhxc.Phone;
import com.veltanix.zhxc.activity.MainActivity;
import com.veltanix.zhxc.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CyryTest {
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInMemberOpensTheExams() throws Exception {
        StubServer.start();
        User user = new User();
        user.setPersonNum("410102199001011234");
        User.setUser(app, user);
        phone.launch(new Intent(app, MainActivity.class));
        phone.click("从业资格考试");
        phone.waitFor(Cyry_MainActivity.class, 2000);
        for (int i = 0; i < 100 && !phone.screen().contains("试卷名称"); i++) {
            phone.settle(50);
        }
    }

    @Test
    public void examList() {
        String screen = phone.screen();
        System.out.println(screen);
        assertTrue(screen.contains("试卷名称：道路旅客运输驾驶员从业资格考试"));
        assertFalse(screen.contains("2025年度"));
    }
}
