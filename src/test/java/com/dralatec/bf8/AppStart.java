/*
 * Drives the app under Robolectric the way a person would: from the prepared device, through the
 * splash screen and home tab, to a password login. Every wait goes through runMainLooper, which
 * idles the main looper, sleeps so background threads can post, and idles again. startToHome and
 * await poll a condition with it until a deadline and throw AssertionError on timeout. The login
 * helpers build on startToHome: passwordLogin takes the intent the previous screen started, and
 * sendLogin waits for a new page load before doing the page's cookie part with pageLoaded.
 */
package com.dralatec.bf8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.SplashActivity;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.recorder.encoder.TestMp4;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import shadows.device.DeviceMediaStore;
import shadows.media.Mp4StreamInfo;

/**
 * The app's start as a user makes it, for the launcher and the start test: the permissions the
 * manifest asks for are granted, the application is up (Robolectric made it), SplashActivity
 * starts and hands over to HomeActivity, and the main looper runs until the home tab shows the
 * backend's banners and hot videos. Tests elsewhere use its await.
 */
public final class AppStart {
    /** 32 GB in StatFs blocks. */
    private static final int STORAGE_BLOCKS = (int) (32L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);

    private AppStart() {
    }

    /**
     * The host's part of the run's device, set up for every run before the app starts (by
     * TestBF8Application): what a phone gives the app and Robolectric doesn't. The phone has a
     * device id and OpenGL ES 2.0; its player plays the mp4 a source names (Mp4StreamInfo); the
     * external storage is mounted and it and the data partition have 16 GB free of 32 GB; there are a back
     * and a front camera, each with its high-quality camcorder profile (1080p and 720p, H.264 and
     * AAC in mp4); the media store lists the mp4 files of the storage (DeviceMediaStore); and the
     * camera folder holds three short videos, each taken on another day, and a photo.
     */
    static void setUpDevice(Application app) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        ShadowMediaPlayer.setMediaInfoProvider(new Mp4StreamInfo());
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000; // OpenGL ES 2.0, which GPUImageView asks for
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // Both volumes get the same numbers: total, free and available blocks, with half of the
        // total free.
        for (File volume : new File[]{storage, Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(volume, STORAGE_BLOCKS, STORAGE_BLOCKS / 2, STORAGE_BLOCKS / 2);
        }
        // The back camera is mounted at 90 degrees with a 17 Mbit/s profile, and the front one at
        // 270 degrees with 12 Mbit/s.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 1920, 1080, 17_000_000);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 1280, 720, 12_000_000);
        // Registers DeviceMediaStore under the MediaStore authority, so the app's content queries
        // to the media store reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(storage, "DCIM/Camera");
        camera.mkdirs();
        int[][] videos = {{3_000, 1}, {5_000, 3}, {12_000, 8}}; // length in ms, taken this many days ago
        for (int[] video : videos) {
            // Days are turned into milliseconds in long arithmetic; 3 days back is 259200000 ms
            // before now.
            long taken = System.currentTimeMillis() - video[1] * 24L * 3600 * 1000;
            // The quoted parts are literal, so the name is VID_, then the date and time of taking,
            // then .mp4.
            File file = new File(camera, new SimpleDateFormat("'VID_'yyyyMMdd_HHmmss'.mp4'", Locale.US).format(taken));
            try {
                TestMp4.write(file, video[1], video[0], video[0], 1, 1280, 720);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Sets the file's time to the moment its name gives, not the time of this write.
            file.setLastModified(taken);
        }
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(70, 130, 180));
        try (OutputStream out = new FileOutputStream(new File(camera, "IMG_20261201_120000.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addCamera(int id, int facing, int orientation, int width, int height, int bitRate) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The profile arguments in order: no duration, the quality, mp4 output, H.264, the bit
        // rate, 30 frames a second, the size, then AAC at 128 kbit/s, 48 kHz and two channels.
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                bitRate, 30, width, height, MediaRecorder.AudioEncoder.AAC, 128_000, 48_000, 2));
    }

    /**
     * Does the part of a page that Robolectric's WebView doesn't run: the cookie that its script
     * sets, then the screen's WebViewClient hears onPageFinished, as after a real load.
     */
    public static void pageLoaded(WebView web, String cookie) {
        ShadowWebView page = shadowOf(web);
        // The page's URL is the base URL of the last loadDataWithBaseURL, so the view must already
        // have had such a load and a WebViewClient.
        String url = page.getLastLoadDataWithBaseURL().baseUrl;
        // The cookie is in place before onPageFinished, so the client can read it when it hears
        // that the load ended.
        CookieManager.getInstance().setCookie(url, cookie);
        page.getWebViewClient().onPageFinished(web, url);
    }

    public static HomeActivity startToHome(long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so runtime permission checks
        // pass as on a phone where the user allowed them.
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the screen

        // setup takes the activity through create, start, post-create, resume and visible.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the intent the splash screen started; anything other than a HomeActivity start
        // fails here, before home is built from that same intent with its extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("SplashActivity did not start HomeActivity: " + next);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        // The deadline is checked before each 50 ms round, so a failure can come up to one round
        // after the timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!showsHomeData(home)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the home tab got no banners and hot videos in " + timeoutMillis + " ms");
            }
            runMainLooper(50);
        }
        return home;
    }

    /**
     * Starts the app and logs in with a password as a user does: the 我的 tab, its login entry, the
     * account and password typed, 登录, the page's cookie; back on 我的 once the login screen closes.
     */
    public static HomeActivity startLoggedIn(String passport, String password) throws Exception {
        HomeActivity home = startToHome(20_000);
        // Opens the fourth tab and, after the looper runs, taps its login entry.
        home.findViewById(R.id.home_fourth_rb_id).performClick();
        runMainLooper(10);
        home.findViewById(R.id.login_tv).performClick();
        LoginActivity login = passwordLogin(home, passport, password);
        sendLogin(login, R.id.rl_login);
        await(login::isFinishing);
        // A login screen that finished without RESULT_OK fails the start, with the latest toast
        // text to show why.
        if (shadowOf(login).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("the login did not go through: " + ShadowToast.getTextOfLatestToast());
        }
        // Home started the login screen for a result; handing that result back runs home's own
        // result handling, as when a real login screen closes.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        runMainLooper(10);
        return home;
    }

    /** Opens the login screen that from started and types the account and password. */
    public static LoginActivity passwordLogin(Activity from, String passport, String password) throws Exception {
        // Reads the next intent that from started; the login screen is built from it, so it gets
        // the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_method)).setText(passport);
        ((EditText) login.findViewById(R.id.et_input_password)).setText(password);
        return login;
    }

    /** Taps the login button of a screen that loads the passport's page first, and does the page's part. */
    public static void sendLogin(Activity screen, int button) throws InterruptedException {
        WebView web = screen.findViewById(R.id.web_view);
        // Kept by reference: the wait below ends only when a different load object appears, so the
        // tap must start a new loadDataWithBaseURL.
        ShadowWebView.LoadDataWithBaseURL before = shadowOf(web).getLastLoadDataWithBaseURL();
        screen.findViewById(button).performClick();
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
        // The cookie carries the backend replacement's lastJv value for its accounts.
        pageLoaded(web, "jv=" + TestBF8Application.backend().accounts().lastJv());
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // A fixed 20 s limit measured from the call; each round idles the looper around a 10 ms
        // sleep.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runMainLooper(10);
        }
    }

    /** Idles the main looper, lets background work go on for a little, and idles it again. */
    public static void runMainLooper(long sleepMillis) throws InterruptedException {
        // The first idle runs what is queued on the main thread, the sleep lets background threads
        // finish and post back, and the second idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleepMillis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list up as a finger does, and lets it go at rest, until its last row is on screen. */
    public static void scrollToEnd(ListView list) {
        int end = list.getCount() - 1;
        // Gives up after 50 drags, so a list that never moves fails instead of looping forever.
        for (int drags = 0; list.getLastVisiblePosition() < end; drags++) {
            if (drags == 50) {
                throw new AssertionError("the list doesn't reach its end");
            }
            long down = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            // The finger goes down at 90% of the height and moves up in eight steps of 10%, 16 ms
            // apart, ending at 10%, so each drag pulls the content up about 80% of the list's
            // height.
            float y = list.getHeight() * 0.9f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 8; step++) {
                y -= list.getHeight() * 0.1f;
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            // A last move at the same spot 400 ms later brings the finger's speed to zero, so the
            // up event starts no fling and the list stays where it was dragged.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The banner list and the hot-video gallery of the home tab both have items. */
    static boolean showsHomeData(Activity home) {
        // Both must hold: an empty banner list or an empty hot-video gallery keeps startToHome
        // waiting.
        return itemCount(home, R.id.home_activity_list_view_id) > 0 && itemCount(home, R.id.home_new_video_lv_id) > 0;
    }

    static int itemCount(Activity activity, int id) {
        AdapterView<?> list = activity.findViewById(id);
        // Gives 0 when the view is not in this layout or has no adapter yet, so callers can poll
        // before the lists exist.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The texts of the visible TextViews, in the order of the view tree. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree; only the flag is checked, so a child
        // scrolled out of a ScrollView's viewport still counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones dropped; in this depth-first walk a parent's own
            // text comes before its children's.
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
