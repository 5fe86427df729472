// Stand-in for TeaMediaCamera of the Sohu live-recording engine (native library and its Java part,
// which can't be had here). Plain: it holds one android.hardware.Camera, opened at camera position
// 1 (back, id 0) or 2 (front, id 1), showing its preview on the live info's SurfaceView when there
// is one; flash, touch focus and the 720p check go straight to that camera. The engine's GL
// preview, beauty filter and mirroring are not there: their switches do nothing.
package com.sohu.teamedialive;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class TeaMediaCamera {
    private static final String TAG = "TeaMediaCamera";
    private static TeaMediaCamera instance = null;

    /**
     * Told when a touch focus ends and when the microphone can't be had.
     */
    public interface focusFinishListener {
        void OnFocusFinish();

        void UseAudioDeviceDeny();
    }

    public focusFinishListener mFocusListener = null;

    private Camera mCamera = null;
    private int cameraPosition = TeaMediaLiveInfo.CAM_POS_BACK;

    public static synchronized TeaMediaCamera getInstance() {
        if (instance == null) {
            instance = new TeaMediaCamera();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
    }

    public void setmFocusListener(focusFinishListener listener) {
        mFocusListener = listener;
    }

    /**
     * @return the number of cameras on the device.
     */
    public int getValidCamera() {
        return Camera.getNumberOfCameras();
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    /**
     * @param cameraId camera id (camera position minus one)
     * @return 1 when that camera offers a 1280x720 preview, else 0.
     */
    public int isSupport720p(int cameraId) {
        Camera camera = open(cameraId + 1);
        if (camera == null) {
            return 0;
        }
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width == 1280 && size.height == 720) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Switches between back and front; an open camera is closed and the other one opened.
     */
    public void rotateCamera() {
        int next = cameraPosition == TeaMediaLiveInfo.CAM_POS_BACK
                ? TeaMediaLiveInfo.CAM_POS_FRONT : TeaMediaLiveInfo.CAM_POS_BACK;
        if (mCamera != null) {
            open(next);
        } else {
            cameraPosition = next;
        }
    }

    /**
     * @return the camera at the current position, opened on first use; null if it can't be opened.
     */
    public Camera getCamera() {
        return open(cameraPosition);
    }

    public void toggleCameraFlashLight() {
        Camera camera = getCamera();
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
    }

    /**
     * Focuses on the given area (camera focus space, -1000..1000) and tells the listener when done.
     */
    public void focusOnTouch(Rect rect) {
        Camera camera = getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            }
            if (p.getSupportedFocusModes() != null
                    && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(p);
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    if (mFocusListener != null) {
                        mFocusListener.OnFocusFinish();
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "focus failed", e);
            if (mFocusListener != null) {
                mFocusListener.OnFocusFinish();
            }
        }
    }

    public void toggleFilterMode() {
    }

    public void setShowBeautyFace(boolean show) {
    }

    public void setUseOurBeauty(boolean useOurBeauty) {
    }

    public void setMirrorMode(boolean isMirror) {
    }

    public void setDefaultMirrorMode(boolean isMirror) {
    }

    public void setRecord() {
    }

    public void setSave() {
    }

    /**
     * The engine's GL preview asked for a redraw here; the camera shows its preview itself.
     */
    public void requestRender() {
    }

    private Camera open(int position) {
        if (mCamera != null && position == cameraPosition) {
            return mCamera;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        cameraPosition = position;
        try {
            mCamera = Camera.open(position - 1);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + (position - 1) + " failed", e);
            return null;
        }
        TeaMediaLiveInfo info = TeaMediaLive.getInstance().getLiveInfo();
        if (mCamera != null && info != null && info.getView() != null) {
            try {
                mCamera.setPreviewDisplay(info.getView().getHolder());
                mCamera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "preview failed", e);
            }
        }
        return mCamera;
    }
}
