/*
 * Two static media helpers: one makes a fixed-size thumbnail from a video file, the other checks a
 * list of audio paths and hands them to AudioMerger to join into one target file.
 */
package com.dralatec.bf8.videoedit.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.dralatec.bf8.videoedit.utils.audio.AudioMerger;

import java.io.File;
import java.util.List;

public class MediaUtils {

    public static Bitmap createThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // extractThumbnail scales and centre-crops the frame to width by height, and
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumb;
    }

    public static boolean mergeAudioFiles(List<String> files, String targetFilePath) {

        //检查
        if (files != null) {
            int size = files.size();
            if (size > 0) {
                String[] paths = new String[size];
                files.toArray(paths);
                // Any null, empty or nonexistent path returns false before the merger runs.
                for (String p : paths) {
                    if (TextUtils.isEmpty(p) || !(new File(p).exists())) {
                        return false;
                    }
                }
                AudioMerger merger = new AudioMerger();
                merger.merge(files, null, targetFilePath, true, null);
                // True means only that merge returned; its result is not checked here.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
