/*
 * Scans for a BLE device whose advertised name equals the static bluetoothName, connects to it,
 * and relays text in both directions through broadcasts. Text to send arrives through a broadcast
 * receiver and is copied into a 1024-byte circular buffer. A looper thread drains that buffer in
 * chunks of up to 20 bytes, one every 70 ms, to the WRITE characteristic of the third GATT
 * service. Incoming notifications are joined between '{' and '}' in a shared StringBuilder and
 * broadcast to the activity. The buffer indices and send flag are shared by the receiver thread
 * and the sender thread, and both lock the service instance while using them.
 */
package lannonor.com.jslc.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import lannonor.com.jslc.R;
import lannonor.com.jslc.bean.Constants;
import lannonor.com.jslc.bean.IsConnected;
import lannonor.com.jslc.bean.StringPool;
import lannonor.com.jslc.tool.BLEByteTool;

import java.util.UUID;

public class BLEService extends Service {
    public BLEService() {

    }
    /**
     * The only message code the sender handler acts on; each one sends one chunk and schedules the
     * next.
     */
    public final static int MSG_PERIODFILE_SEND = 1;
    /**
     * The indices wrap modulo this size, so equal read and write indices mean the buffer is empty.
     */
    public static final int SEND_MAX_BUFFER_SIZE = 1024;// 发送缓冲区大小
    /**
     * Looked up by position in the third discovered service, not by searching every service.
     */
    public final static UUID NOTIFY
            = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    public final static UUID WRITE
            = UUID.fromString("00002a09-0000-1000-8000-00805f9b34fb");
    /**
     * Set in onServicesDiscovered, or looked up lazily by the sender thread if it is still null.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Advanced only by the sender handler, and only while the service lock is held.
     */
    private int btBleSendDataIndexR;// 发送缓冲区的读取位置
    private int btBleSendDataIndexW;// 发送缓冲区的写入位置

    private BLEServerServiceThread mBleServerServiceThread = null;// 启动BLE服务的线程

    /**
     * Must be assigned before the service is created, because onCreate starts scanning straight
     * away.
     */
    public static String bluetoothName = "";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt;
    private static final String TAG = "XLXC";
    private Handler handler;/*延时操作*/
    /**
     * True while a send loop is scheduled, so BTsendData posts a new send message only when the
     * loop has stopped.
     */
    private boolean btSendFlag = false;// 发送标志位
    private byte[] gbtBleSendData = new byte[SEND_MAX_BUFFER_SIZE];//ble发送缓冲区
    /**
     * Extra keys for broadcasts: KEY_STATUS carries connection status text and KEY_READ carries
     * received payloads.
     */
    public static String KEY_STATUS = "mTxtStatus";
    public static String KEY_READ = "mTxtRead";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * If the adapter is off, enable() works asynchronously, so StateBroad restarts the scan once
     * the adapter reports STATE_ON. The buffer is reset before the sender thread starts, so that
     * thread never sees stale indices.
     */
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "开启服务,目标设备" + bluetoothName);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {// 蓝牙异步打开,打开后再扫描
            mStateBroad = new StateBroad();
            registerReceiver(mStateBroad, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            mBluetoothAdapter.enable();
        }

        handler = new Handler();
        discoverDevice();
        mSerBroad = new SerBroad();
        initBroad();
        initBuf();
        mBleServerServiceThread = new BLEServerServiceThread();// BLE线程
        mBleServerServiceThread.start();
    }

    /**
     * Not synchronized, so it is safe only before the sender thread is running, as in onCreate.
     */
    public void initBuf() {
        gbtBleSendData = BLEByteTool.setByteArray(gbtBleSendData, (byte) 0);
        btBleSendDataIndexW = 0;
        btBleSendDataIndexR = 0;
        btSendFlag = false;
    }

    public void disconnect() {
        if (mGatt != null)
            mGatt.disconnect();

    }

    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "服务destroy");
        try {
            // mSerBroad is always registered in onCreate, but mStateBroad exists only when the
            // adapter started disabled, hence the null check and the catch.
            unregisterReceiver(mSerBroad);
            if (mStateBroad != null)
                unregisterReceiver(mStateBroad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGatt != null)
            mGatt.disconnect();

    }

    private SerBroad mSerBroad;

    private void initBroad() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.SERVICE_BROAD_ACTION);
        registerReceiver(mSerBroad, intentFilter);
    }

    /**
     * Sends the "send" string extra of each matching broadcast; an intent without that extra is
     * ignored.
     */
    private class SerBroad extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String toSend = intent.getStringExtra("send");//取得Activity传来的内容
            if (toSend != null) {
                BTsendData(toSend);
            }

        }
    }
    private StateBroad mStateBroad;

    private class StateBroad extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the STATE_ON transition; other adapter states leave scanning alone.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON)
                mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }
    /**
     * Set on the first successful connection and, together with the singleton flag, stops the
     * timeout from reporting that no device was found.
     */
    private boolean alreadyConnected = false;/*标志位，目标设备已连接*/

    /**
     * The 20 s timeout always fires, even after a connection; stopping a scan that already stopped
     * does no harm, and the not-found status is sent only if neither flag shows a connection.
     */
    public void discoverDevice() {
        /*20秒未扫描到则停止扫描，扫描时间可修改*/
        handler.postDelayed(new Runnable() {
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                if (!IsConnected.getCurrent().isHasConnected() && !alreadyConnected) {
                    Log.e(TAG, "单例connect 未连接");
                    sendBroad(Constants.ACTIVITY_RECEIVE_ACTION, KEY_STATUS, getString(R.string.weisaomiaodaoshebei));
                }

            }
        }, 20000); // 20秒后停止扫描

        mBluetoothAdapter.startLeScan(mLeScanCallback);
        Log.e(TAG, "开启扫描");
    }

    /*扫描到设备时的回调*/
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            Log.e(TAG, "发现设备" + bluetoothDevice.getName());
            // The first device with an exactly matching name ends the scan and is connected to;
            // devices with no name are skipped.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().equals(bluetoothName)) {
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                connect(bluetoothDevice);
                Log.e(TAG, "连接设备" + bluetoothName);
            }
        }
    };

    public void connect(BluetoothDevice bluetoothDevice) {
        // autoConnect is false, so the system makes one direct connection attempt instead of
        // waiting for the device to appear.
        mGatt = bluetoothDevice.connectGatt(this, false, mGattCallback);
        if (mGatt != null) {
            try {
                mGatt.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /*各种回调*/

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newStatus) {//连接状态改变回调
            Log.e(TAG, "状态:" + status + " 新状态:" + newStatus);
            super.onConnectionStateChange(gatt, status, newStatus);
            // Status is broadcast and both flags are set before discovery. The 500 ms sleep blocks
            // the GATT callback thread before discoverServices is called.
            if (newStatus == BluetoothProfile.STATE_CONNECTED) {
                /*扫描到设备立刻连接了*/
                sendBroad(Constants.ACTIVITY_RECEIVE_ACTION, KEY_STATUS, getString(R.string.lianjiechenggong));
                alreadyConnected = true;
                IsConnected.getCurrent().setHasConnected(true);
                Log.e(TAG, "单例connect已连接");
                //连接后搜索蓝牙服务
                mBluetoothAdapter.stopLeScan(mLeScanCallback);/*扫描到便停止扫描*/
                SystemClock.sleep(500);
                mGatt.discoverServices();

            }
            //连接断开
            if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                sendBroad(Constants.ACTIVITY_RECEIVE_ACTION, KEY_STATUS, getString(R.string.lianjieduankai));
                IsConnected.getCurrent().setHasConnected(false);
                Log.e(TAG, "单例connect未连接");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {//发现服务完成后的回调
            //这里需要在UUID的属性中要包含“notify”属性
            super.onServicesDiscovered(gatt, status);
            //get readcharacteristic
            if (gatt.getServices().size() < 3) {
                return;
            }
            BluetoothGattCharacteristic readCharacteristic = gatt.getServices().get(2).getCharacteristic(NOTIFY);
            writeCharacteristic = gatt.getServices().get(2).getCharacteristic(WRITE);


            //notify
            boolean notifySet = readCharacteristic != null && mGatt.setCharacteristicNotification(readCharacteristic, true);
            Log.e(TAG, "设置readcharacteristic" + notifySet);
            if (readCharacteristic == null) {
                Log.e(TAG, "readcharacteristic为空");
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {//读操作，一般用这个回调时从设备读一些信息下来或者读取一些信息
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {//写操作，给设备发送信息使用的回调
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {//BLE接收到的推送处理，这个也是最重要的回调接口
            // 此处对对方发送的数据做处理
            super.onCharacteristicChanged(gatt, characteristic);
            if (gatt != null) {
                byte[] bs = characteristic.getValue();
                // Packets are joined by brace position. For example, "{ab" clears the builder and
                // stores itself, "cd" is appended, and "ef}" completes "{abcdef}", which is
                // broadcast before the builder is cleared.
                String recive_string = new String(bs);
                StringBuilder recive = StringPool.getCurrent().getStringBuilder();
                if (recive_string.contains("{") && !recive_string.contains("}")) {// {开头
                    /*{xxxx/开头*/
                    if (recive != null) {
                        recive.setLength(0);
                    }
                    recive.append(recive_string);
                } else if (!recive_string.contains("}") && !recive_string.contains("{")) {// 中段/
                    /*xxxx/中段*/
                    recive.append(recive_string);
                } else if (recive_string.contains("}") && !recive_string.contains("{")) {// 结尾
                    /*xxxx}/结尾*/
                    recive.append(recive_string);
                    // A closing fragment with no '{' in front of it, such as "x}" reaching an
                    // empty builder, fails this test and is dropped when the builder is cleared.
                    if (recive.indexOf("{") >= 0 && recive.indexOf("}") >= 0) {
                        sendBroad(Constants.ACTIVITY_RECEIVE_ACTION, KEY_READ, recive.toString());

                    }
                    recive.setLength(0);
                } else if (recive_string.contains("{") && recive_string.contains("}")) {// 同时包含开头和结尾
                    int start_char_index = recive_string.indexOf("{");//  开头
                    int end_char_index = recive_string.indexOf("}");//  结尾
                    if (start_char_index < end_char_index) {// 完整一段
                        sendBroad(Constants.ACTIVITY_RECEIVE_ACTION, KEY_READ, recive_string);
                        recive.setLength(0);
                        recive.append(recive_string.substring(end_char_index + 1));
                    } else {// 上一段的结尾加下一段的开头
                        recive.append(recive_string.substring(0, end_char_index + 1));
                        sendBroad(Constants.ACTIVITY_RECEIVE_ACTION, KEY_READ, recive.toString());
                        recive.setLength(0);
                        recive.append(recive_string.substring(end_char_index + 1));

                    }
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {//读描述符信息回调
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {//写描述符信息回调
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {//安全写操作完成后回调
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {//读设备的rssi结果后回调
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {//MTU改变后回调
            super.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * 消息广播
     */
    private void sendBroad(String act, String key, String values) {
        // Sends a system-wide broadcast with one string extra; the status and data paths both use
        // it.
        Intent intent = new Intent();
        intent.setAction(act);
        intent.putExtra(key, values);
        sendBroadcast(intent);
    }

    /**
     * Runs its own Looper so sends are paced off the main thread; mHandler stays null until run()
     * creates it, and BTsendData drops text until then.
     */
    private class BLEServerServiceThread extends Thread {
        private Handler mHandler = null;

        @Override
        public void run() {
            Looper.prepare();

            // 发送线程通过Handler来实现,此处为发送线程不可更改
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Pending bytes wrap around the buffer end. For example, W=5 and R=1020 give
                    // (5+1024-1020)%1024 = 9.
                    if (msg.what == MSG_PERIODFILE_SEND) synchronized (BLEService.this) {// 与BTsendData互斥
                        // 发送BT消息,每次最多20字节
                        int length = (btBleSendDataIndexW + SEND_MAX_BUFFER_SIZE - btBleSendDataIndexR)
                                % SEND_MAX_BUFFER_SIZE;
                        if (length != 0) {
                            // Twenty bytes is the payload of one write at the default 23-byte ATT
                            // MTU.
                            if (length > 20) {
                                length = 20;
                            }
                            byte[] chunk = new byte[length];
                            // The value returned by LoopBufferCopyR becomes the new read index.
                            btBleSendDataIndexR = BLEByteTool.LoopBufferCopyR(chunk, gbtBleSendData, length,
                                    btBleSendDataIndexR, SEND_MAX_BUFFER_SIZE, 0);
                            if (length != 0) {
                                // Covers a connection where onServicesDiscovered returned before
                                // caching the characteristic.
                                if (writeCharacteristic == null && mGatt != null && mGatt.getServices().size() > 2) {
                                    writeCharacteristic= mGatt.getServices().get(2).getCharacteristic(WRITE);
                                }
                                if (writeCharacteristic == null) {// 未连接:数据留在缓冲区,下次发送时再发
                                    // Moves the read index back by the chunk length so the bytes
                                    // are sent again later. If R had moved from 1018 to 14,
                                    // (14+1024-20)%1024 gives 1018 again.
                                    btBleSendDataIndexR = (btBleSendDataIndexR + SEND_MAX_BUFFER_SIZE - length) % SEND_MAX_BUFFER_SIZE;
                                    // Nothing retries on its own; the next BTsendData call
                                    // restarts the loop because this flag is cleared.
                                    btSendFlag = false;
                                    return;
                                } else {
                                    writeCharacteristic.setValue(chunk);
                                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    mGatt.writeCharacteristic(writeCharacteristic);
                                    // Removing pending messages first keeps only one timer in
                                    // flight; the 70 ms delay paces writes, since no-response
                                    // writes send no confirmation to wait for.
                                    mBleServerServiceThread.mHandler.removeMessages(MSG_PERIODFILE_SEND);
                                    mBleServerServiceThread.mHandler.sendEmptyMessageDelayed(MSG_PERIODFILE_SEND,
                                            70);
                                }
                            }
                        } else {
                            // The buffer is empty, so the loop stops until BTsendData posts a new
                            // message.
                            btSendFlag = false;
                        }
                    }

                }
            };

            Looper.loop();
        }

        /**
         * Quitting the looper ends run(); messages still queued are discarded.
         */
        public void cancel() {
            mHandler.getLooper().quit();
        }

    }

    /**
     * Copies the string's bytes in the platform default charset into the ring at the write index
     * and takes the new index from LoopBufferCopyS. It starts the sender loop only if none is
     * scheduled. Null or empty strings, and calls made before the handler exists, are dropped
     * without notice.
     */
    public void BTsendData(String tosend) {
        synchronized (BLEService.this) {
            if (mBleServerServiceThread != null)
                if (mBleServerServiceThread.mHandler != null)
                    if (tosend != null)
                        if (tosend.length() > 0) {
                            btBleSendDataIndexW = BLEByteTool.LoopBufferCopyS(gbtBleSendData, tosend.getBytes(),
                                    tosend.getBytes().length, btBleSendDataIndexW, SEND_MAX_BUFFER_SIZE);
                            if (!btSendFlag) {
                                mBleServerServiceThread.mHandler.removeMessages(MSG_PERIODFILE_SEND);
                                mBleServerServiceThread.mHandler.sendEmptyMessage(MSG_PERIODFILE_SEND);
                                btSendFlag = true;
                            }
                        }
        }
    }
}
