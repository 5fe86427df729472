package com.dralatec.bf8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import shadows.media.Mp4StreamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start as a user makes it, for the launcher and the start test: the permissions the
 * manifest asks for are granted, the application is up (Robolectric made it), SplashActivity
 * starts and hands over to HomeActivity, and the main looper runs until the home tab shows the
 * backend's banners and hot videos. Tests elsewhere use its await.
 */
public final class AppStart {
    private AppStart() {
    }

    /**
     * The host's part of the run's device, set up for every run before the app starts (by
     * TestBF8Application): what a phone gives the app and Robolectric doesn't.
     */
    static void setUpDevice(Application app) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        ShadowMediaPlayer.setMediaInfoProvider(new Mp4StreamInfo());
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000; // OpenGL ES 2.0, which GPUImageView asks for
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles);
    }

    /**
     * Does the part of a page that Robolectric's WebView doesn't run: the cookie that its script
     * sets, then the screen's WebViewClient hears onPageFinished, as after a real load.
     */
    public static void pageLoaded(WebView web, String cookie) {
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadDataWithBaseURL().baseUrl;
        CookieManager.getInstance().setCookie(url, cookie);
        page.getWebViewClient().onPageFinished(web, url);
    }

    static HomeActivity startToHome(long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("SplashActivity did not start HomeActivity: " + next);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        long end = System.currentTimeMillis() + timeoutMillis;
        while (!showsHomeData(home)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the home tab got no banners and hot videos in " + timeoutMillis + " ms");
            }
            runMainLooper(50);
        }
        return home;
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runMainLooper(10);
        }
    }

    /** Idles the main looper, lets background work go on for a little, and idles it again. */
    static void runMainLooper(long sleepMillis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleepMillis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner list and the hot-video gallery of the home tab both have items. */
    static boolean showsHomeData(Activity home) {
        return itemCount(home, R.id.home_activity_list_view_id) > 0 && itemCount(home, R.id.home_new_video_lv_id) > 0;
    }

    static int itemCount(Activity activity, int id) {
        AdapterView<?> list = activity.findViewById(id);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The texts of the visible TextViews, in the order of the view tree. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
