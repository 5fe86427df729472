package com.dralatec.bf8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dralatec.bf8.BF8Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The app starts through BF8Application, and the launcher screen hands over to the home screen. */
    @Test
    public void launcherStartsAppAndOpensHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BF8Application);
        assertEquals(RuntimeEnvironment.getApplication(), BF8Application.getInstance());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
