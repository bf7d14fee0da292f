package com.veltanix.zhxc;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone under Robolectric: starts the activities the app asks for, stops the one beneath and brings it
 * back when the one on top finishes, hands results back, ticks the Chronometers of the screen on the app's clock,
 * plays every video as 90 seconds long, and reads or taps what the screen shows.
 */
public class Phone {
    /**
     * Top of the stack first. requestCodes is pushed and popped with it, so entry i of one belongs
     * to entry i of the other.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * A negative code means the activity was not started for a result, so nothing is handed back
     * when it finishes.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private ShadowActivity.IntentForResult camera;
    private ActivityController<? extends Activity> cameraCaller;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Activities paused and stopped beneath another or behind the camera. add() returning false is
     * what keeps a second pause/stop from running.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final List<Runnable> nearby = new ArrayList<>();
    /**
     * The last URL seen per WebView, so onPageFinished fires once per new URL. Weak keys let views
     * of destroyed activities drop out.
     */
    private final Map<View, String> pages = new java.util.WeakHashMap<>();

    public Phone() {
        // Every media source reports 90 000 ms and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90_000, 0));
        try { // FileProvider keeps the folders of the first test's app for the whole run; each test has new ones
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launch(Intent intent) {
        // -1 marks a start without result.
        return launch(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            ActivityController<? extends Activity> beneath = stack.peek();
            // add() is false when the activity beneath is already stopped (e.g. behind the
            // camera). Then it is neither paused nor stopped again.
            boolean covers = beneath != null && stopped.add(beneath); // paused before the new one starts, stopped after
            if (covers) {
                beneath.pause();
            }
            stack.push(controller);
            requestCodes.push(requestCode);
            // The new activity is created and resumed before the one beneath stops, in the order a
            // device uses.
            controller.setup();
            if (covers) {
                beneath.stop();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops an activity that another one covers, unless it is stopped already. */
    private void stop(ActivityController<? extends Activity> c) {
        if (stopped.add(c)) {
            // Pause must come before stop.
            c.pause().stop();
        }
    }

    /** Brings a stopped activity back on top: restarted, handed what it waits for, and resumed. */
    private void restart(ActivityController<? extends Activity> c, Runnable result) {
        // Order matters: the waiting result arrives after restart and before resume, as
        // onActivityResult does on a device.
        stopped.remove(c);
        c.restart();
        result.run();
        c.resume();
    }

    /** A device near the phone (a timing terminal answering scans): what it does by itself runs as the phone waits. */
    public Phone near(Runnable device) {
        // Each device runs once per pass of settle, about every 20 ms.
        nearby.add(device);
        return this;
    }

    /** The system recreates the top activity (as on a configuration change) from the state it saved. */
    public Phone recreate() {
        stack.peek().recreate();
        return settle(100);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the main thread and the network run for about ms milliseconds, following the app's navigation. */
    public Phone settle(long ms) {
        // This is the wall clock, not the looper's. The do/while makes even settle(0) run one
        // pass.
        long end = System.currentTimeMillis() + ms;
        do {
            // This runs only what is due now; the main looper's clock does not move.
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            nearby.forEach(Runnable::run);
            if (top() != null) { // Robolectric never draws the screen nor loads pages, as the phone does meanwhile:
                View screen = top().getWindow().getDecorView();
                // completeScroll(false) ends the slide at once, so the pager's scroll lands on the
                // new page.
                for (View pager : shown(screen, v -> v instanceof ViewPager, new ArrayList<>())) { // the slide to a new page ends
                    ReflectionHelpers.callInstanceMethod(ViewPager.class, pager, "completeScroll", ReflectionHelpers.ClassParameter.from(boolean.class, false));
                }
                for (View web : shown(screen, v -> v instanceof WebView, new ArrayList<>())) { // a WebView's new page has loaded
                    String url = shadowOf((WebView) web).getLastLoadedUrl();
                    // put() returns the URL seen before, so the client hears only of a changed
                    // URL, and only if one is set.
                    if (url != null && !url.equals(pages.put(web, url)) && shadowOf((WebView) web).getWebViewClient() != null) {
                        shadowOf((WebView) web).getWebViewClient().onPageFinished((WebView) web, url);
                    }
                }
            }
            try {
                // Real time passes, so background threads such as network calls can answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Waits up to ms milliseconds until the top activity is of the given class. */
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        // After the time runs out, a top of another class throws ClassCastException from cast(),
        // and no activity gives null.
        while (System.currentTimeMillis() < end && !cls.isInstance(top())) {
            settle(50);
        }
        return cls.cast(top());
    }

    /**
     * Lets the clock of the main thread run on, as CountDownTimers and delayed posts need. At each whole second of it
     * the running Chronometers of the screen tick (Robolectric's windows never show, where they would tick
     * themselves). The clock stops where a background thread's task falls due (a Bluetooth link sends every 70 ms)
     * and lets it run, as it would beside a phone's clock; after a tick or such a task, the network may answer.
     */
    public Phone advance(long ms) {
        // Robolectric's paused main looper runs on this clock, so it moves only by idleFor below.
        long end = SystemClock.uptimeMillis() + ms;
        for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
            long background = Long.MAX_VALUE;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is counted as ZERO, like a looper with nothing scheduled, so
                // only background loopers set where the clock stops.
                java.time.Duration task = looper == Looper.getMainLooper() ? java.time.Duration.ZERO : shadowOf(looper).getNextScheduledTaskTime();
                background = task.isZero() ? background : Math.min(background, task.toMillis());
            }
            // The next stop is the earliest of end, the next whole second, and the next background
            // task, but at least 1 ms on. E.g. now 1250, end 3000, task at 1320 gives 1320; an
            // overdue task at 1200 gives 1251.
            long next = Math.min(Math.min(end, now / 1000 * 1000 + 1000), Math.max(background, now + 1));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(next - now));
            // A background task fell due within this step.
            boolean ran = background <= next;
            // Chronometers tick only when the clock lands on a whole second, and not while the top
            // activity is stopped.
            if (next % 1000 == 0 && top() != null && !stopped.contains(stack.peek())) {
                for (View c : shown(top().getWindow().getDecorView(),
                        v -> v instanceof Chronometer && ReflectionHelpers.<Boolean>getField(v, "mStarted"), new ArrayList<>())) {
                    // what the Chronometer's own tick does
                    ReflectionHelpers.callInstanceMethod(c, "updateText", ReflectionHelpers.ClassParameter.from(long.class, SystemClock.elapsedRealtime()));
                    ReflectionHelpers.callInstanceMethod(c, "dispatchChronometerTick");
                    ran = true;
                }
            }
            if (ran) {
                // Gives the background thread and the network real time to answer what just ran.
                settle(20);
            }
        }
        return settle(50);
    }

    /** Runs the services the app starts, and ends them when it stops them. */
    @SuppressWarnings("unchecked")
    private void followServices() {
        // Stops come first, so a service stopped and started again since the last pass is
        // destroyed and then created anew.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = services.remove(i.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                final Intent intent = i;
                // computeIfAbsent creates a service once. A further start of a running one only
                // delivers another startCommand.
                services.computeIfAbsent(cls.getName(), n -> Robolectric.buildService(cls, intent).create()).withIntent(i).startCommand(0, 0);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void follow() {
        followServices();
        // A snapshot, top first, because launch and stop change the stack. One start is taken per
        // pass; the rest wait for the next settle pass.
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            ShadowActivity.IntentForResult next = shadowOf(c.get()).getNextStartedActivityForResult();
            // Only explicit intents are launched. Implicit ones fall to the action checks below,
            // and any other is dropped.
            if (next != null && next.intent.getComponent() != null) {
                launch(next.intent, next.requestCode);
                return;
            }
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                allow(c.get(), next.intent);
                return; // what the app starts on the answer is the top's, not the next activity's
            }
            if (next != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.intent.getAction())) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the user allows Bluetooth on
                // The result is handed over without pausing the activity.
                shadowOf(c.get()).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
                return;
            }
            if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                // The camera is no activity here. Its caller stays stopped until takePhoto
                // answers.
                camera = next;
                stop(c);
                cameraCaller = c;
            }
        }
        // Second snapshot: codes[i] is the request code of all[i], since both deques were pushed
        // together.
        ActivityController<? extends Activity>[] all = stack.toArray(new ActivityController[0]);
        Integer[] codes = requestCodes.toArray(new Integer[0]);
        for (int i = 0; i < all.length; i++) {
            ActivityController<? extends Activity> done = all[i];
            if (done.get().isFinishing()) {
                boolean wasTop = done == stack.peek();
                stack.remove(done);
                requestCodes.removeFirstOccurrence(codes[i]);
                stop(done);
                // destroy() returns the same controller, so it also leaves the stopped set.
                stopped.remove(done.destroy());
                ShadowActivity shadow = shadowOf(done.get());
                Activity below = i + 1 < all.length ? all[i + 1].get() : null;
                // No result when the finished activity was not started for one, or nothing lies
                // beneath it.
                Runnable result = codes[i] < 0 || below == null ? () -> { }
                        : () -> shadowOf(below).receiveResult(done.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                // Only a finished top brings the next one back, and only if that one is not
                // finishing too. Otherwise the result is handed over as things stand.
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    restart(stack.peek(), result);
                } else {
                    result.run();
                }
            }
        }
    }

    /** The user taps "allow" on the permission dialog. */
    private static void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Every requested permission is granted.
        shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    /**
     * Answers the app's open camera request (its activity stopped while the camera shows): writes this JPEG where
     * the app asked (EXTRA_OUTPUT), and brings the activity back with RESULT_OK for the request code it used.
     */
    public Phone takePhoto(File jpeg) {
        // Lets follow() pick up a camera request the last step made.
        settle(50);
        if (camera == null) {
            throw new AssertionError("the camera was not opened:\n" + screen());
        }
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Opened through the caller's resolver, so a FileProvider URI of the app resolves.
        try (OutputStream out = cameraCaller.get().getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(jpeg.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowActivity.IntentForResult request = camera;
        // The JPEG is in place before the caller restarts and gets RESULT_OK.
        restart(cameraCaller, () -> shadowOf(cameraCaller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()));
        camera = null;
        return settle(100);
    }

    /** A 480x640 JPEG test photo: the colour on top, and the second colour on its lower half. */
    public static File photo(int top, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(top);
        // Rows 320 to 639 are the lower half of the 640-pixel height.
        for (int y = 320; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                bitmap.setPixel(x, y, bottom);
            }
        }
        try {
            File file = File.createTempFile("photo", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on the screen: the newest one showing whose activity is the one on top. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest shown first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context c = dialogs.get(i).getContext();
            // Unwraps theme wrappers until the owning activity or the base context is reached.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && c == top()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        // While a dialog shows, find, click and type search only the dialog.
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** What the screen shows: the activity, its title, its texts, and a dialog above it. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (top() != null) {
            sb.append("[").append(top().getClass().getSimpleName()).append("] ").append(top().getTitle()).append('\n');
            texts(top().getWindow().getDecorView(), sb);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("  [对话框]\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.getLatestToast() != null) {
            sb.append("  [提示] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private static void texts(View root, StringBuilder sb) {
        for (View v : shown(root, v -> v instanceof TextView && ((TextView) v).getText().length() > 0, new ArrayList<>())) {
            sb.append("  ").append(v instanceof EditText ? "输入框: " : "").append(((TextView) v).getText()).append('\n');
        }
    }

    /**
     * The views under v that the screen shows and that match: visible, and not on a page of a ViewPager beside the
     * one it shows (what lies below the fold of a scrolling view is reached by scrolling, so it counts).
     */
    private static List<View> shown(View v, Predicate<View> match, List<View> out) {
        if (v.getVisibility() == View.VISIBLE) {
            if (match.test(v)) {
                out.add(v);
            }
            // An invisible or gone view hides its whole subtree.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // A pager child counts only if the pager's scroll offset lies within it. E.g.
                // 360-wide pages with scrollX 360 show only the child at 360 to 720.
                if (!(v instanceof ViewPager) || child.getLeft() <= v.getScrollX() && v.getScrollX() < child.getRight()) {
                    shown(child, match, out);
                }
            }
        }
        return out;
    }

    public View find(String text) {
        return find(text, 1);
    }

    /** The nth view on the screen that shows this text. */
    public View find(String text, int n) {
        List<View> found = shown(root(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), new ArrayList<>());
        if (found.size() < n) {
            throw new AssertionError("no \"" + text + "\"" + (n > 1 ? " @" + n : "") + " on screen:\n" + screen());
        }
        // n counts from 1, in the tree order of shown().
        return found.get(n - 1);
    }

    /** Taps the view that shows this text, or the list row or menu item holding it. */
    public Phone click(String text) {
        return click(text, 1);
    }

    /** Taps the nth view that shows this text, or the list row or menu item holding it. */
    public Phone click(String text, int n) {
        View v = find(text, n);
        // Climbs to the first clickable ancestor, but stops at a row of an AdapterView, since rows
        // answer through the list.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        return settle(100);
    }

    /** Fills the field with this id that the screen shows. */
    public Phone type(int id, String text) {
        // The first match wins. Typing does not settle; the next step or settle lets it act.
        List<View> fields = shown(root(), v -> v.getId() == id, new ArrayList<>());
        if (fields.isEmpty()) {
            throw new AssertionError("no field " + id + " on screen:\n" + screen());
        }
        ((TextView) fields.get(0)).setText(text);
        return this;
    }

    /**
     * A button of the page in the shown WebView, whose script Robolectric does not run: calls this method of the
     * JavaScript interface that the app gave the WebView, with what the button passes (nothing when arg is null).
     */
    public Phone js(String method, String arg) {
        // Only the top activity is searched, not a dialog. With no WebView shown, get(0) throws.
        WebView web = (WebView) shown(top().getWindow().getDecorView(), v -> v instanceof WebView, new ArrayList<>()).get(0);
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        for (Object bridge : bridges.values()) {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.setAccessible(true);
                    try {
                        // Every annotated method of that name on every bridge is called. Those
                        // with no parameters get nothing, the others get arg.
                        m.invoke(bridge, m.getParameterCount() == 0 ? new Object[0] : new Object[]{arg});
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return settle(100);
    }

    /** The back key, pressed and released, as the window on top (a dialog, or else the top activity) gets it. */
    public Phone back() {
        Dialog d = dialog();
        // Down, then up, as a real key press gives them.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) {
                d.dispatchKeyEvent(key);
            } else {
                top().dispatchKeyEvent(key);
            }
        }
        return settle(100);
    }
}
