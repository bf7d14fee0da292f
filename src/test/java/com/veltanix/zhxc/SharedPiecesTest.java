/*
 * Runs two checks under Robolectric. The first shows that navigating by route path starts only the
 * activity registered for that path, and that it carries the postcard's extras. The second posts
 * photo pairs to the stub server's face-compare endpoint through compare, with each photo turned
 * into Base64 text by b64. It then checks the similarity score the server returns and its result
 * code.
 */
package com.veltanix.zhxc;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared pieces the parts rest on: ARouter's path lookup and the face server's verdict. */
@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {
    @Route(path = "/test/Routed")
    public static class Routed extends Activity {
    }

    @Test
    public void routerStartsTheActivityCarryingThePath() {
        Application app = RuntimeEnvironment.getApplication();
        // Adds Routed to the shadow package manager under the app's package name, so a start aimed
        // at this nested class can be recorded.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(
                new android.content.pm.ActivityInfo() {{ name = Routed.class.getName(); packageName = app.getPackageName(); }});
        ARouter.getInstance().build("/test/Nowhere").navigation();
        ARouter.getInstance().build("/test/Routed").withString("k", "v").withBoolean("b", true).navigation();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, Routed.class), started.getComponent());
        assertEquals("v", started.getStringExtra("k"));
        assertTrue(started.getBooleanExtra("b", false));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void faceServerPassesTheSamePhotoAndFailsAnother() throws Exception {
        // The face-compare URL below is answered by this stub server.
        stubserver.StubServer.start();
        String red = b64(Phone.photo(Color.RED, Color.WHITE));
        assertEquals(1.0, compare(red, red).getJSONObject("record").getDouble("similarity"), 0.01);
        assertTrue(compare(red, b64(Phone.photo(Color.BLUE, Color.WHITE))).getJSONObject("record").getDouble("similarity") < 0.5);
        // The second image is a fixed Base64 string rather than an encoded photo, and the server
        // answers it with resultCode "1" instead of a record.
        assertEquals("1", compare(red, "bm90IGEgcGljdHVyZQ==").getString("resultCode"));
    }

    private static String b64(File jpeg) throws Exception {
        // NO_WRAP keeps line breaks out of the encoded text, so it fits as one JSON string value.
        return Base64.encodeToString(Files.readAllBytes(jpeg.toPath()), Base64.NO_WRAP);
    }

    private static JSONObject compare(String a, String b) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.jp-service.example:9003/api/v1/faceCompare").openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST with the JSON body
        // written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("imageA", a).put("imageB", b).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is read as UTF-8 JSON; getInputStream throws if the server answers with
        // an error status.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
