/*
 * Adjusts an android.hardware.Camera for recording: zoom as a fraction of the maximum, preview
 * rotation from the screen and sensor angles, and a preview size chosen from the supported list.
 * setZoom and getCameraRotation apply their result to the camera directly. applyPreviewSize only
 * changes the Parameters passed in, which take effect once the caller sets them on the camera.
 */
package com.dralatec.common.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera (android.hardware.Camera) settings for the recorder.
 */
@SuppressWarnings("deprecation")
public class CameraParamUtils {

    private static final String TAG = CameraParamUtils.class.getSimpleName();

    /** Sets the zoom to a 0..1 fraction of the camera's maximum zoom; ignored without zoom support. */
    public static void setZoom(Camera camera, float fraction) {
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int max = parameters.getMaxZoom();
        // The fraction is clamped first: with a maximum of 30, 0.5 gives 15 and 2 gives 30.
        int zoom = Math.round(Math.max(0f, Math.min(1f, fraction)) * max);
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    /**
     * Turns the preview to match the screen's rotation and returns the display orientation set
     * (0, 90, 180 or 270). The front camera's preview is mirrored, so its angle is counted the
     * other way.
     */
    public static int getCameraRotation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // With a front sensor at 270 and no screen rotation, the sum is 270, then 360 - 270 =
            // 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // With a back sensor at 90 and the screen at 90, (90 - 90 + 360) % 360 = 0; adding 360
            // keeps the result from going negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        return result;
    }

    /**
     * Picks the preview size: the desired size when supported; else the narrowest size of the same
     * shape that is at least the desired width and at most upWidth; else, of the sizes no wider
     * than upWidth, the closest in shape (larger wins a tie). Without any fit the size is left.
     */
    public static void applyPreviewSize(Camera.Parameters parameters, int width, int height, int upWidth) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        float ratio = (float) width / height;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                best = size;
                break;
            }
            // Same shape means aspect ratios within 0.05 of each other. Wanting 640x480 with
            // upWidth 1280, 800x600 beats 1280x960 because it is narrower.
            if (Math.abs((float) size.width / size.height - ratio) < 0.05f
                    && size.width >= width && size.width <= upWidth
                    && (best == null || size.width < best.width)) {
                best = size;
            }
        }
        // In this fallback the first size within upWidth always wins, since bestDiff starts at the
        // float maximum, so best is set before the tie test reads it.
        if (best == null) {
            float bestDiff = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (size.width > upWidth) {
                    continue;
                }
                float diff = Math.abs((float) size.width / size.height - ratio);
                // Ratios within 0.001 of each other count as a tie, which the larger area wins.
                if (diff < bestDiff - 0.001f
                        || (Math.abs(diff - bestDiff) <= 0.001f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        // Still null when every size is wider than upWidth, which leaves the current preview size
        // in place.
        if (best != null) {
            LogUtils2.info(TAG, "preview size " + best.width + "x" + best.height);
            parameters.setPreviewSize(best.width, best.height);
        }
    }
}
