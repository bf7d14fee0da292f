// Stand-in for ARouter's API (not served usable): starts the manifest activity whose @Route path matches, and runs the *$$ARouter$$Autowired injectors.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ARouter {
    private static final String TAG = "ARouter";
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final ARouter INSTANCE = new ARouter();

    /**
     * No init is needed here, while ARouter's getInstance throws until ARouter.init has run.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public void inject(Object target) {
        try {
            ((ISyringe) Class.forName(target.getClass().getName() + "$$ARouter$$Autowired").newInstance()).inject(target);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no autowired injector for " + target.getClass().getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Services are looked up by type; none is registered here. */
    public <T> T navigation(Class<? extends T> service) {
        // Always null here; ARouter returns the IProvider implementation registered for that type.
        return null;
    }

    public Object navigation(Postcard postcard) {
        return navigation(currentApplication(), postcard);
    }

    public Object navigation(Context context, Postcard postcard) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                if (postcard.getPath().equals(routePath(info.name))) {
                    Intent intent = new Intent().setClassName(context, info.name).putExtras(postcard.getExtras());
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // An unmatched path is only logged; ARouter hands it to the postcard's
        // NavigationCallback.onLost or to a registered DegradeService.
        Log.w(TAG, "no route for " + postcard.getPath());
        return null;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @Route is kept only in the class file (CLASS retention), so it is read from there. */
    static String routePath(String className) {
        InputStream in = ARouter.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class");
        if (in == null) {
            return null;
        }
        try (DataInputStream data = new DataInputStream(in)) {
            return readRoute(data);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readRoute(DataInputStream in) throws IOException {
        in.readInt();
        in.readInt();
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: utf8[i] = in.readUTF(); break;
                case 5: case 6: skip(in, 8); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: skip(in, 4); break;
                case 15: skip(in, 3); break;
                default: skip(in, 2); break;
            }
        }
        skip(in, 6);
        skip(in, 2 * in.readUnsignedShort());
        for (int members = 0; members < 2; members++) {
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                skip(in, 6);
                skipAttributes(in);
            }
        }
        int attributes = in.readUnsignedShort();
        for (int a = 0; a < attributes; a++) {
            String name = utf8[in.readUnsignedShort()];
            int length = in.readInt();
            if (!"RuntimeInvisibleAnnotations".equals(name) && !"RuntimeVisibleAnnotations".equals(name)) {
                skip(in, length);
                continue;
            }
            int annotations = in.readUnsignedShort();
            for (int k = 0; k < annotations; k++) {
                String type = utf8[in.readUnsignedShort()];
                int pairs = in.readUnsignedShort();
                for (int p = 0; p < pairs; p++) {
                    String element = utf8[in.readUnsignedShort()];
                    int valueTag = in.readUnsignedByte();
                    if (ROUTE.equals(type) && "path".equals(element) && valueTag == 's') {
                        return utf8[in.readUnsignedShort()];
                    }
                    skipValue(in, valueTag);
                }
            }
        }
        return null;
    }

    private static void skip(DataInputStream in, int n) throws IOException {
        in.readFully(new byte[n]);
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            skip(in, 2);
            skip(in, in.readInt());
        }
    }

    private static void skipValue(DataInputStream in, int tag) throws IOException {
        if (tag == 'e') {
            skip(in, 4);
        } else if (tag == '@') {
            skip(in, 2);
            int pairs = in.readUnsignedShort();
            for (int p = 0; p < pairs; p++) {
                skip(in, 2);
                skipValue(in, in.readUnsignedByte());
            }
        } else if (tag == '[') {
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                skipValue(in, in.readUnsignedByte());
            }
        } else {
            skip(in, 2);
        }
    }
}
