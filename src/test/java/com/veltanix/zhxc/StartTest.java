/*
 * Drives the launch activity through Phone against the stub server. Agreeing in the privacy dialog
 * stores hasAgreePrivacy as "1". The test waits until a launch picture address lands in
 * launch_img, and after 5 s of app time MainActivity is on top. A second launch shows no dialog
 * and displays the stored picture. Choosing exit leaves the flag empty, and the second highlighted
 * key in the dialog opens the policy detail.
 */
package com.veltanix.zhxc;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.zhxc.activity.LoadActivity;
import com.veltanix.zhxc.activity.MainActivity;
import com.veltanix.zhxc.activity.PrivacyDetailActivity;
import com.xuyang.devtools.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own Phone.
     */
    private final Phone phone = new Phone();
    private final Intent launcher = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class);

    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void agreeingShowsSplashThenMainAndStoresLaunchPicture() {
        phone.launch(launcher);
        assertNotNull(phone.dialog());
        phone.click("同意");
        assertEquals("1", SPUtil.getString(RuntimeEnvironment.getApplication(), "hasAgreePrivacy", ""));
        // Settles at most 300 times at 50 ms each, stopping as soon as the splash has saved the
        // picture address; that address is what the second launch relies on.
        for (int i = 0; i < 300 && SPUtil.getString(RuntimeEnvironment.getApplication(), "launch_img", "").isEmpty(); i++) {
            phone.settle(50);
        }
        // Moves the app's clock 5 s forward, past the splash delay, so the app moves on to
        // MainActivity.
        phone.advance(5000);
        assertTrue(phone.top() instanceof MainActivity);

        // The flag is now "1", so this launch skips the dialog and loads the saved picture.
        LoadActivity second = (LoadActivity) phone.launch(launcher);
        assertNull(phone.dialog());
        ImageView loadImg = second.findViewById(R.id.load_img);
        for (int i = 0; i < 200 && loadImg.getDrawable() == null; i++) {
            phone.settle(50);
        }
        // The picture's width of 36 shows that the served launch picture was loaded.
        assertEquals(36, ((BitmapDrawable) loadImg.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void exitClosesTheApp() {
        phone.launch(launcher);
        phone.click("退出");
        // After exiting, either no activity is left or the top one is finishing.
        assertTrue(phone.top() == null || phone.top().isFinishing());
        assertEquals("", SPUtil.getString(RuntimeEnvironment.getApplication(), "hasAgreePrivacy", ""));
    }

    @Test
    public void highlightedKeysOpenTheirDetail() {
        phone.launch(launcher);
        TextView tips = phone.dialog().findViewById(R.id.tv_privacy_tips);
        ClickableSpan[] spans = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        // Exactly two highlighted keys are expected; the one at index 1 is the privacy policy, as
        // the title check below shows.
        assertEquals(2, spans.length);
        spans[1].onClick(tips);
        phone.settle(100);
        assertTrue(phone.top() instanceof PrivacyDetailActivity);
        assertEquals("《隐私政策》", phone.top().getTitle().toString());
        assertFalse(((TextView) phone.top().findViewById(R.id.content)).getText().toString().isEmpty());
    }
}
