/*
 * Owns one Camera, opened lazily by camera() for mCameraId, and a MediaRecorder that exists only
 * while recording. The usual order is reviewVideo, startPreview, then recorder.
 * releaseMediaRecorder ends recording and gives the camera back, and release also frees the camera
 * so the next camera() reopens it. coverbackHead switches cameras by releasing everything and
 * reopening, and it redoes the preview when a surface is known.
 */
package com.dralatec.bf8.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The high-quality recorder of MediaRecordOldActivity: a camera preview on a SurfaceView, zoom on a
 * seek bar, flash, tap focus, and a MediaRecorder writing the best profile of the camera.
 */
@SuppressWarnings("deprecation")
public class MoviehighRecord {

    /** Asks the screen to hide the zoom bar later (post) or to keep it (remove). */
    public interface SeekMessage {
        void postMessage();

        void removeMessage();
    }

    /**
     * Null until camera() first runs, and null again after release.
     */
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Kept from reviewVideo so a camera switch, recording and focus can reach the preview surface
     * and its size.
     */
    private SurfaceView mSurfaceView;
    private SeekMessage mSeekMessage;
    /**
     * Passed to Camera.open; coverbackHead changes it.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    public void setSeekMessage(SeekMessage seekMessage) {
        mSeekMessage = seekMessage;
    }

    private Camera camera() {
        if (mCamera == null) {
            // Camera.open throws a RuntimeException when the camera can't be opened;
            // supportAutoFocus and coverbackHead catch it.
            mCamera = Camera.open(mCameraId);
        }
        return mCamera;
    }

    public boolean supportAutoFocus() {
        try {
            List<String> modes = camera().getParameters().getSupportedFocusModes();
            return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Opens the preview on surfaceView; a camera that can't take the surface throws IllegalStateException. */
    public void reviewVideo(SurfaceView surfaceView, Context context) {
        mSurfaceView = surfaceView;
        // Turns the preview 90 degrees for display.
        camera().setDisplayOrientation(90);
        try {
            camera().setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startPreview() {
        camera().startPreview();
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void release() {
        releaseMediaRecorder();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException ignored) {
                // stop() throws when nothing was recorded yet
            }
            // reset and release free the recorder, and the field is nulled, so a second call does
            // nothing.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                // recorder() unlocked the camera for the MediaRecorder; lock takes it back so this
                // object may change its parameters again.
                mCamera.lock();
            }
        }
    }

    public void initSeekBar(SeekBar seekBar) {
        final Camera.Parameters params = camera().getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        // The bar's range is the camera's own zoom steps, so progress is used directly as a zoom
        // index.
        seekBar.setMax(params.getMaxZoom());
        seekBar.setProgress(params.getZoom());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Uses mCamera rather than camera(), so a late bar event doesn't reopen a released
                // camera.
                if (mCamera != null) {
                    Camera.Parameters p = mCamera.getParameters();
                    p.setZoom(Math.min(progress, p.getMaxZoom()));
                    mCamera.setParameters(p);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (mSeekMessage != null) mSeekMessage.removeMessage();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mSeekMessage != null) mSeekMessage.postMessage();
            }
        });
    }

    private void setFlash(String mode) {
        Camera.Parameters p = camera().getParameters();
        List<String> modes = p.getSupportedFlashModes();
        // Flash modes the camera doesn't list, and cameras without flash, are skipped.
        if (modes != null && modes.contains(mode)) {
            p.setFlashMode(mode);
            camera().setParameters(p);
        }
    }

    public void openFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Starts recording to path with the camera cameraId; orientation is the screen's code (0 right
     * side up, 1 portrait, 2 left side up), as MediaRecordOldActivity keeps it.
     */
    public void recorder(boolean light, int cameraId, int orientation, String path) throws IOException {
        if (cameraId != mCameraId) {
            // A different camera is opened first, so the flash below goes on for that camera.
            coverbackHead(cameraId);
        }
        if (light) {
            openFlashlight();
        }
        Camera camera = camera();
        // The camera must be unlocked before MediaRecorder.setCamera can use it;
        // releaseMediaRecorder locks it again.
        camera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(camera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // MediaRecorder needs the sources before setProfile and the profile before setOutputFile,
        // so this order must be kept.
        mMediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        mMediaRecorder.setOutputFile(path);
        boolean front = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = orientation == 0 ? 270 : orientation == 2 ? 90 : 0;
        // Example: orientation 1 gives degrees 0, so the back camera records with hint 90 and the
        // front with 270; orientation 0 gives 0 for both, and orientation 2 gives 180 for both.
        mMediaRecorder.setOrientationHint(front ? (270 - degrees + 360) % 360 : (90 + degrees) % 360);
        if (mSurfaceView != null) {
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        }
        // A path that can't be written makes prepare throw an IOException, which goes to the
        // caller.
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        // Returns -1 when no camera faces that way; coverbackHead then returns false.
        return -1;
    }

    public int FindFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public int FindBackCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** Switches the preview to camera cameraId; false when there is no such camera. */
    public boolean coverbackHead(int cameraId) {
        if (cameraId < 0) {
            return false;
        }
        // The old camera and recorder are freed before the new id is opened.
        release();
        mCameraId = cameraId;
        try {
            camera();
            if (mSurfaceView != null) {
                reviewVideo(mSurfaceView, mSurfaceView.getContext());
                startPreview();
            }
            return true;
        } catch (RuntimeException e) {
            // An open or preview failure returns false, with mCameraId already holding the new id.
            return false;
        }
    }

    /** Focuses on the screen point (x, y) of the preview. */
    public void focusArea(int x, int y) {
        if (mCamera == null || mSurfaceView == null || mSurfaceView.getWidth() == 0) return;
        Camera.Parameters p = mCamera.getParameters();
        if (p.getMaxNumFocusAreas() <= 0) return;
        // Maps preview pixels to the camera's -1000..1000 focus space; e.g. x 540 on a 1080-wide
        // view gives 0, the centre.
        int fx = x * 2000 / mSurfaceView.getWidth() - 1000;
        int fy = y * 2000 / mSurfaceView.getHeight() - 1000;
        // A 200-unit square around the point, cut at the edges of the range.
        Rect rect = new Rect(Math.max(-1000, fx - 100), Math.max(-1000, fy - 100), Math.min(1000, fx + 100), Math.min(1000, fy + 100));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(rect, 1000));
        p.setFocusAreas(areas);
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(p);
        try {
            // A null callback starts focusing without waiting for its result.
            mCamera.autoFocus(null);
        } catch (RuntimeException ignored) {
            // a focus already running throws
        }
    }
}
