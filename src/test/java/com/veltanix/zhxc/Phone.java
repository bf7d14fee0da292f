package com.veltanix.zhxc;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone under Robolectric: starts the activities the app asks for, hands results back
 * when they finish, and reads or taps what the screen shows.
 */
public class Phone {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private ShadowActivity.IntentForResult camera;
    private ActivityController<? extends Activity> cameraCaller;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public Phone() {
        try { // FileProvider keeps the folders of the first test's app for the whole run; each test has new ones
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launch(Intent intent) {
        return launch(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.push(controller);
            requestCodes.push(requestCode);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the main thread and the network run for about ms milliseconds, following the app's navigation. */
    public Phone settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            try {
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
        while (System.currentTimeMillis() < end && !cls.isInstance(top())) {
            settle(50);
        }
        return cls.cast(top());
    }

    /** Lets the clock of the main thread run on, as CountDownTimers and delayed posts need. */
    public Phone advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return settle(50);
    }

    /** Runs the services the app starts, and ends them when it stops them. */
    @SuppressWarnings("unchecked")
    private void followServices() {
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
                services.computeIfAbsent(cls.getName(), n -> Robolectric.buildService(cls, intent).create()).withIntent(i).startCommand(0, 0);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void follow() {
        followServices();
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            ShadowActivity.IntentForResult next = shadowOf(c.get()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                launch(next.intent, next.requestCode);
                return;
            }
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                allow(c.get(), next.intent);
                return; // what the app starts on the answer is the top's, not the next activity's
            }
            if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                camera = next;
                cameraCaller = c.pause().stop();
            }
        }
        ActivityController<? extends Activity>[] all = stack.toArray(new ActivityController[0]);
        Integer[] codes = requestCodes.toArray(new Integer[0]);
        for (int i = 0; i < all.length; i++) {
            if (all[i].get().isFinishing()) {
                boolean wasTop = all[i] == stack.peek();
                stack.remove(all[i]);
                requestCodes.removeFirstOccurrence(codes[i]);
                ShadowActivity shadow = shadowOf(all[i].get());
                all[i].pause().stop().destroy();
                if (codes[i] >= 0 && i + 1 < all.length) {
                    shadowOf(all[i + 1].get()).receiveResult(all[i].get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.peek().restart().resume();
                }
            }
        }
    }

    /** The user taps "allow" on the permission dialog. */
    private static void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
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
        settle(50);
        if (camera == null) {
            throw new AssertionError("the camera was not opened:\n" + screen());
        }
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = cameraCaller.get().getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(jpeg.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cameraCaller.restart();
        shadowOf(cameraCaller.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        cameraCaller.resume();
        camera = null;
        return settle(100);
    }

    /** A 480x640 JPEG test photo: the colour on top, and the second colour on its lower half. */
    public static File photo(int top, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(top);
        for (int y = 320; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                bitmap.setPixel(x, y, bottom);
            }
        }
        try {
            File file = File.createTempFile("photo", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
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

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(v instanceof EditText ? "输入框: " : "").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public View find(String text) {
        View v = find(root(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + screen());
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows this text, or the list row or menu item holding it. */
    public Phone click(String text) {
        View v = find(text);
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

    public Phone type(int id, String text) {
        ((TextView) root().findViewById(id)).setText(text);
        return this;
    }

    public Phone back() {
        top().onBackPressed();
        return settle(100);
    }
}
