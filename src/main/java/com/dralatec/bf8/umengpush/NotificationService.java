/*
 * Runs a started service with no work of its own: it only logs when it starts and when it is
 * destroyed.
 */
package com.dralatec.bf8.umengpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.message.common.UmLog;

/**
 * Background service that a push message switches on ("appName:startService") and off
 * ("appName:stopService"), see MyPushIntentService. It stays running until stopped.
 */
public class NotificationService extends Service {

    private static final String TAG = NotificationService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only in its started form.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UmLog.i(TAG, "started");
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        UmLog.i(TAG, "stopped");
        super.onDestroy();
    }
}
