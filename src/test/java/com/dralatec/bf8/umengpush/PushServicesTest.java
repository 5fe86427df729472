/*
 * Feeds MyPushIntentService pushes whose JSON body names a topic, and checks which services
 * Robolectric records as started or stopped. The start topic starts NotificationService only when
 * the ActivityManager doesn't list it as running, and the stop topic stops it only when it does.
 * The test fakes that list to see all four cases.
 */
package com.dralatec.bf8.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    /**
     * custom is nested as a JSON string inside body, not as an object.
     */
    private static String message(String topic) throws Exception {
        JSONObject custom = new JSONObject().put("topic", topic);
        // A control message: no title, so no notification.
        JSONObject body = new JSONObject().put("custom", custom.toString());
        return new JSONObject().put("msg_id", "m1").put("body", body).toString();
    }

    /**
     * The push reaches onMessage as the body extra of a plain intent.
     */
    private static Intent push(String topic) throws Exception {
        return new Intent().putExtra("body", message(topic));
    }

    /** The push topics switch NotificationService on, and off only while it runs; they show no notification. */
    @Test
    public void topicsStartAndStopNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        // Drains the services started while the application started, so the first check below sees
        // only the push's start.
        while (shadowApp.getNextStartedService() != null) {
            // the upload service the app's start bound
        }

        service.onMessage(app, push("appName:startService"));
        assertEquals(NotificationService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        // Not running: a stop topic stops nothing.
        service.onMessage(app, push("appName:stopService"));
        // Nothing stopped, because the ActivityManager still lists no running services.
        assertNull(shadowApp.getNextStoppedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // From here the ActivityManager reports NotificationService as running, which reverses
        // both topics' outcomes.
        Shadows.shadowOf(am).setServices(Collections.singletonList(running));

        service.onMessage(app, push("appName:stopService"));
        assertEquals(NotificationService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        // Running already: a start topic starts nothing more.
        service.onMessage(app, push("appName:startService"));
        assertNull(shadowApp.getNextStartedService());
    }
}
