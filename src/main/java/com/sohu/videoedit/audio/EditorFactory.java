package com.sohu.videoedit.audio;

import android.content.Context;

import com.sohu.videoedit.model.EncodeParams;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;

/**
 * 用于根据场景，生成合适的video处理角色（Processor）
 */
public class EditorFactory {

    /**
     * 创建处理角色
     * @param context
     * @param params
     * @param listener
     * @return
     */
    public static GpuFilter createProcessor(Context context, EncodeParams params, ProgressListener listener) {
        // Always returns a new VideoTranscoder, whatever params holds, and hands the listener to
        // it.
        return new VideoTranscoder(context, params, listener);
    }

    /**
     * VideoEditManager implements this interface and forwards each callback to its Handler as a
     * Message.
     */
    public interface ProgressListener {
        /**
         * 处理开始
         * @param outPath
         */
        void onProgressStart(String outPath);
        /**
         * 处理进度更新
         * @param path
         * @param progressUs
         * @param durationUs
         */
        void onProgressUpdate(String path, long progressUs, long durationUs);
        /**
         * 处理完成
         * @param path
         */
        void onProgressComplete(String path);
        /**
         * 处理出错回调
         */
        void onError();

        /**
         * VideoEditManager multiplies segmentProgress by 100, so it is read as a fraction from 0
         * to 1.
         */
        void onSegmentProgress(int segment, float segmentProgress);

        void onFinished();
    }
}
