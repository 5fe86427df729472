/*
 * Starts the app through AppStart and waits for the home data. It then reports what the backend
 * replacement was asked and what the screen shows, and saves two PNG pictures of the decor view.
 * The qualifiers set a 360 x 640 dp xhdpi screen, which is 720 x 1280 pixels. Native graphics mode
 * is what makes Canvas draw real pixels here.
 */
package com.dralatec.bf8;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.upload.UploadServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's launcher: runs the app under Robolectric against the backend replacement, as a user
 * starts it, and shows its home screen. Run it with
 *
 *     mvn -q -o test -Dtest=AppLauncher
 *
 * It prints the backend's address, the calls it answered and the texts the home screen shows,
 * and draws the screen to target/bf8-home.png and, scrolled down to the new videos, to
 * target/bf8-home-scrolled.png. Its name keeps it out of the default test run; AppStartTest
 * checks the same start there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("backend replacement: " + TestBF8Application.backend().baseUrl());
        HomeActivity home = AppStart.startToHome(20_000);
        // Give the picture loader a moment to put the backend's pictures into the views.
        for (int i = 0; i < 20; i++) {
            AppStart.runMainLooper(50);
        }
        System.out.println("the backend answered:");
        for (String call : TestBF8Application.backend().calls()) {
            System.out.println("  " + call);
        }
        System.out.println("upload service bound: " + (UploadServiceManager.getInstance().getUploadService() != null));
        View screen = home.getWindow().getDecorView();
        System.out.println("home screen (" + home.getClass().getSimpleName() + "):");
        for (String text : AppStart.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        draw(screen, new File("target/bf8-home.png"));
        // The new videos sit below the banners: scroll down to them, as a user would.
        ScrollView scroll = home.findViewById(R.id.fragment_1st_scroll);
        // The child's full height is more than can be scrolled, and ScrollView clamps scrollTo to
        // its end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppStart.runMainLooper(50);
        draw(screen, new File("target/bf8-home-scrolled.png"));
    }

    private static void draw(View screen, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // White goes behind the views, so areas that nothing paints are not transparent in the
        // PNG.
        bitmap.eraseColor(Color.WHITE);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
