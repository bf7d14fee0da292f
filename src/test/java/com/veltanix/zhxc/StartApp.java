package com.veltanix.zhxc;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Terminal;

/**
 * The app's start (README): starts the stub server, opens the manifest's launcher activity and prints
 * each screen, on a phone-sized screen. -Dsteps="click:同意;advance:5000;..." plays a user: click:TEXT (click:TEXT@N
 * taps the Nth), type:ID=TEXT, advance:MS
 * (lets the app's clock run), wait:MS (lets the network answer), photo:FILE (the camera takes this JPEG), back,
 * launch (starts the app again), js:METHOD=ARG (a button of the shown web page). -Dterminal=NAME places a timing
 * terminal of that name near the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The stub server must answer before the app's first call.
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Phone phone = new Phone();
        if (!System.getProperty("terminal", "").isEmpty()) {
            // The terminal advertises on each settle pass.
            phone.near(new Terminal(System.getProperty("terminal"))::advertise);
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        phone.launch(launcher);
        // Gives the first screen a second to load before it is printed.
        phone.settle(1000);
        System.out.println(phone.screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            // The limit of 2 lets the text after the first ':' hold more colons.
            String[] s = step.split(":", 2);
            switch (s[0]) {
                case "click":
                    // Only a trailing @ and digits, after at least one character, pick the Nth.
                    // E.g. "OK@2" taps the second "OK", while "a@b" or "@3" is tapped as the whole
                    // text.
                    int at = s[1].lastIndexOf('@');
                    if (at > 0 && s[1].substring(at + 1).matches("\\d+")) {
                        phone.click(s[1].substring(0, at), Integer.parseInt(s[1].substring(at + 1)));
                    } else {
                        phone.click(s[1]);
                    }
                    break;
                case "type":
                    String[] kv = s[1].split("=", 2);
                    // ID is a resource name in this app's package.
                    phone.type(context.getResources().getIdentifier(kv[0], "id", context.getPackageName()), kv[1]);
                    break;
                case "advance": phone.advance(Long.parseLong(s[1])); break;
                case "wait": phone.settle(Long.parseLong(s[1])); break;
                case "photo": phone.takePhoto(new java.io.File(s[1])); break;
                case "back": phone.back(); break;
                case "launch": phone.launch(launcher); break;
                case "js":
                    String[] call = s[1].split("=", 2);
                    // With no '=', the method gets no argument.
                    phone.js(call[0], call.length > 1 ? call[1] : null);
                    break;
                // An unknown step ends the run.
                default: throw new IllegalArgumentException(step);
            }
            // Lets each step's effects show before the screen is printed.
            phone.settle(500);
            System.out.println("> " + step + "\n" + phone.screen());
        }
    }
}
