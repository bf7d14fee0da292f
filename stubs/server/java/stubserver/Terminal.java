// Stand-in for the Bluetooth timing terminal (a device, not rebuilt), played through Robolectric's Bluetooth shadows.
package stubserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Bluetooth timing terminal (a device, not rebuilt) through Robolectric's Bluetooth shadows: it shows up
 * in LE scans under its name, offers its services, reads what the phone writes and answers as the terminal does:
 * T1 status after connecting, A2 for the student's data (then, for practical driving, timing starts), A1 for a
 * sign-out and T2 when told to stop. A classroom sign-in or sign-out it reports to the platform (the stub server).
 */
public class Terminal extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final String name;
    private final BluetoothDevice device;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private String stunum = "";
    private boolean learning;

    public Terminal(String name) {
        this.name = name;
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** Shows up in the scans the phone runs now. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        phone = shadow.getGattCallback();
        shadow.setGattCallback(this);
        // The third service carries the characteristics. The shadow lists services in HashSet order, so make them
        // until a HashSet filled the same way lists ours third.
        BluetoothGattService own;
        List<BluetoothGattService> services;
        do {
            own = new BluetoothGattService(uuid(0xFFE0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services = Arrays.asList(new BluetoothGattService(uuid(0x1800), BluetoothGattService.SERVICE_TYPE_PRIMARY),
                    new BluetoothGattService(uuid(0x1801), BluetoothGattService.SERVICE_TYPE_PRIMARY), own);
        } while (new ArrayList<>(new HashSet<>(services)).get(2) != own);
        notify = new BluetoothGattCharacteristic(uuid(0x2A05), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        own.addCharacteristic(notify);
        own.addCharacteristic(new BluetoothGattCharacteristic(uuid(0x2A09),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(notify);
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        phone.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        phone.onServicesDiscovered(g, status);
        send(status());
    }

    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
        in.write(written.getValue(), 0, written.getValue().length);
        String text = new String(in.toByteArray(), StandardCharsets.UTF_8);
        if (text.contains("}")) {
            in.reset();
            try {
                JSONObject msg = new JSONObject(text);
                received.add(msg);
                answer(msg);
            } catch (JSONException e) {
                throw new IllegalStateException(text, e);
            }
        }
    }

    private void answer(JSONObject msg) throws JSONException {
        if (msg.getString("mt").equals("A2")) {
            stunum = msg.getString("p1");
            send(new JSONObject().put("mt", "A2"));
            if (msg.getString("p4").startsWith("1")) {
                learning = true;
                send(status());
            } else {
                JsonObject lesson = lesson();
                lesson.addProperty("status", "signOut");
                lesson.addProperty("startTime", "2026-12-10 08:00:00");
                lesson.addProperty("learnTime", "0");
                lesson.addProperty("trainLesson", msg.getString("p4"));
                lesson.addProperty("lessonId", msg.getString("p5"));
                lesson.addProperty("devnum", name);
            }
        } else if (msg.getString("mt").equals("A1") && msg.getString("p1").equals("0")) {
            learning = false;
            send(new JSONObject().put("mt", "T2"));
        } else if (msg.getString("mt").equals("A1")) {
            stunum = msg.getString("p2");
            lesson().addProperty("status", "signIn");
            send(new JSONObject().put("mt", "A1"));
        }
    }

    private JsonObject lesson() {
        return StubServer.data("jslc.json").getAsJsonObject().getAsJsonObject("simulators").getAsJsonObject(stunum);
    }

    private JSONObject status() {
        try {
            return new JSONObject().put("mt", "T1").put("p12", stunum).put("p9", learning ? "1" : "0")
                    .put("p15", learning ? "3600" : "0").put("p17", learning ? "12500" : "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Notifies the phone in 20-byte packets, as the terminal's BLE link carries them. */
    private void send(JSONObject msg) {
        byte[] bytes = msg.toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            phone.onCharacteristicChanged(gatt, notify);
        }
    }
}
