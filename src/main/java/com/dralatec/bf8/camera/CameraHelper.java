/*
 * Picks a camera preview size for a requested resolution and maps a touch point on a view into the
 * camera's -1000..1000 focus-area coordinates. Both helpers are static. The comparator orders
 * sizes for the preview search, and clamp keeps each focus edge inside that range.
 */
package com.dralatec.bf8.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import com.dralatec.common.utils.LogUtils2;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraHelper {
    /**
     * Returns the supported size that matches width and height exactly, else the middle entry of
     * the sorted list. The sort reorders the list returned by getParameters in place. For example,
     * with five sorted sizes and no match, index 5/2 = 2 is returned; with four, index 2 is the
     * upper of the two middle ones.
     */
    public static Camera.Size getOptimalPreviewSize(Camera camera, int width, int height) {
        Camera.Size bestPreviewSize = null;
        int witdthSupported = 0;
        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
        Collections.sort(previewSizes, new SizeComparator());
        if (previewSizes != null && previewSizes.size() > 0) {
            Iterator<Camera.Size> iterator = previewSizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size previewSize = iterator.next();
                LogUtils2.debug("wzy.size", "当前手机支持的分辨率：" + previewSize.width + "*" + previewSize.height);
                if (previewSize != null && previewSize.width == width && previewSize.height == height) {
                    bestPreviewSize = previewSize;
                    witdthSupported = 1;
                    break;
                }
            }
            if (witdthSupported != 0) {
                return bestPreviewSize;
            } else {
                return previewSizes.get(previewSizes.size() / 2);
            }
        } else {
            return null;
        }
    }

    /**
     * Right and bottom are taken from the already clamped left and top, so a box at the left or
     * top edge keeps its full size while one at the right or bottom edge is cut. For example, with
     * width 1080 and areaSize 200: x=540 gives -100..100, x=0 gives -1000..-800 and x=1080 gives
     * 900..1000.
     */
    public static Rect calculateFocusArea(int x, int y, int viewWidth, int viewHeight, int areaSize) {
        //将触摸点映射到相机对焦坐标系（-1000 ~ 1000）
        int centerX = (int) ((float) x / viewWidth * 2000) - 1000;
        int centerY = (int) ((float) y / viewHeight * 2000) - 1000;
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    //按高度升序排列，高度相同时按宽度升序
    private static class SizeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return this.compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
        }


        /**
         * For example, 640x480 against 1280x720 gives 480-720 = -240, so 640x480 sorts first.
         */
        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            return (lhs.height != rhs.height ? lhs.height - rhs.height : lhs.width - rhs.width);
        }
    }

    /**
     * Max is tested before min, so clamp(1100, -1000, 1000) gives 1000 and clamp(-1100, -1000,
     * 1000) gives -1000.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) {
            value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

}
