/*
 * A foreground service that counts elapsed seconds on a Handler. It publishes each count as a
 * COUNT_TIME event and sends END_TEST when the count reaches the minutes given in the start
 * intent. onCreate shows the notification first. onStartCommand starts the tick loop and stores
 * the limit, and onDestroy stops the loop. The runnable shares currentAccumulate and mTestTime
 * with these lifecycle methods.
 */
package com.veltanix.cyry.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.veltanix.cyry.event.EventBusUtil;
import com.veltanix.cyry.event.EventNameEnum;
import com.veltanix.cyry.event.EventWrap;
import com.xuyang.utilcode.util.TimeUtils;

public class TimerService extends Service {

    private static final String TAG = "TimerService";

    private Handler mHandler;
    private String mTestTime;

    private Handler mHandler1;

    public TimerService() {
    }

    private long currentAccumulate = 0;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currentAccumulate++;
            EventWrap<String> eventWrap1 = new EventWrap<>();
            eventWrap1.setEventName(EventNameEnum.COUNT_TIME);
            eventWrap1.setData(TimeUtils.millis2StringClock(currentAccumulate));
            EventBusUtil.post(eventWrap1);
            // The limit is in whole minutes, so "90" ends at tick 5400. The test is exact
            // equality, so END_TEST fires once and ticking goes on. A non-numeric testTime throws
            // NumberFormatException here.
            if (mTestTime != null && currentAccumulate == Integer.parseInt(mTestTime)*60) {
                EventWrap<String> eventWrap = new EventWrap<>();
                eventWrap.setEventName(EventNameEnum.END_TEST);
                EventBusUtil.post(eventWrap);
            }
            // The runnable re-posts itself, so the loop runs until onDestroy removes the pending
            // callback.
            mHandler.postDelayed(runnable, 1000);
        }
    };

    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            EventWrap<String> eventWrap1 = new EventWrap<>();
            eventWrap1.setEventName(EventNameEnum.END_TEST);
            EventBusUtil.post(eventWrap1);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentAccumulate = 0;
        if (mHandler != null) {
            // Removing the queued tick stops the loop; otherwise the Handler would keep posting
            // events after destruction.
            mHandler.removeCallbacks(runnable);
        }
        if (mHandler1 != null) {
            mHandler1.removeCallbacks(runnable1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler = new Handler();
        // The Handler uses the main looper that calls onStartCommand. post only queues the first
        // tick, so mTestTime below is already set when it runs.
        mHandler.post(runnable);

        // A null intent, as on a system restart, sets no limit, so only COUNT_TIME events follow.
        mTestTime = intent != null ? intent.getStringExtra("testTime") : null;

        return super.onStartCommand(intent, flags, startId);
    }

    private String notificationId = "serviceid";
    private String notificationName = "servicename";

    /**
     * 设置为前台服务
     */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        // On Android O and later the channel is created first because the notification names it
        // through setChannelId.
        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this).setContentTitle("开始考试")
                .setContentText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }
}
