/*
 * Merges a list of VirtualVideoSegment objects into one file. setSegments hands the list to
 * doMerge, which prepares an output file in the video directory and starts a VideoCombiner that
 * reports through MergeHandler. MergeHandler turns merge messages into view progress, success or
 * error, and releases the combiner when merging ends. The stored segments and totalDuration are
 * filled only by addSegment and feed isExporting, getDuration and getPendingSegments; the list
 * given to setSegments is not stored. Instances come only from create, which also attaches the
 * presenter to the view.
 */
package com.dralatec.bf8.videoedit.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralatec.bf8.R;
import com.dralatec.recorder.encoder.VideoCombiner;
import com.dralatec.recorder.encoder.VirtualVideoSegment;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StoragePaths;
import com.dralatec.bf8.videoedit.contract.ExportContract;
import com.sohu.videoedit.utils.FileUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MergePresenter implements ExportContract.ExportPresenter {
    private static final String TAG = MergePresenter.class.getSimpleName();

    public static final int MSG_MERGE_COMPLETE = 2212;
    public static final int MSG_MERGE_ERROR = 2213;

    private Context context;
    private String mergingText;

    private MergeHandler handler;

    private List<VirtualVideoSegment> segments;

    private VideoCombiner encoder;

    private long totalDuration;

    private ExportContract.ExportView view;

    private String outputPath;

    public static void create(ExportContract.ExportView view, Context context) {
        // A null view or context returns without creating or attaching a presenter.
        if (null == view || null == context) {
            return;
        }
        MergePresenter presenter = new MergePresenter(view, context);
        view.setPresenter(presenter);
    }

    private MergePresenter(ExportContract.ExportView view, Context context) {
        this.view = view;
        this.context = context;
        this.totalDuration = 0;
        this.segments = new ArrayList<>();
        // The handler is created on the constructing thread, so merge messages are delivered on
        // that thread's looper.
        this.handler = new MergeHandler(this);
        mergingText = context.getResources().getString(R.string.merging_video);
    }

    @Override
    public int getSegmentCount() {
        return this.segments.size();
    }

    @Override
    public void setSegments(List<VirtualVideoSegment> list) {
        doMerge(list);
        // The loading indicator is shown even when doMerge returns false for a null or empty list.
        view.showLoading(true);
    }

    @Override
    public boolean addSegment(VirtualVideoSegment segment, float speed) {
        segments.add(segment);
        // Durations are only ever added, so getDuration is the sum over every segment added so
        // far.
        totalDuration += segment.getDuration();
        return true;
    }

    @Override
    public boolean isExporting() {
        // True as soon as addSegment has stored one segment; setSegments doesn't affect it.
        return !this.segments.isEmpty();
    }

    @Override
    public long getDuration() {
        return totalDuration;
    }

    @Override
    public List<VirtualVideoSegment> getPendingSegments() {
        // Returns a copy, so callers can't change the stored list.
        return new ArrayList<>(this.segments);
    }

    private boolean doMerge(List<VirtualVideoSegment> videoSegments) {
        if (null == videoSegments || 0 == videoSegments.size()) {
            return false;
        }
        // Each merge writes to a new file name in the video directory; an existing file there is
        // deleted and missing parents are created first.
        File f = new File(StoragePaths.getVideoDir(), "qly" + FileUtils2.newFileName() + ".mp4");
        outputPath = null == f ? null : f.getAbsolutePath();

        f = new File(outputPath);
        if (f.exists()) {
            f.delete();
        }
        File parent = f.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The previous combiner is released before a new one replaces it.
        if (encoder != null) {
            encoder.release();
        }
        encoder = new VideoCombiner(outputPath, videoSegments, handler);
        encoder.combine();
        return true;
    }

    private static class MergeHandler extends Handler {

        private WeakReference<MergePresenter> presenterRef;

        public MergeHandler(MergePresenter presenter) {
            super();
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg2 selects the event. Completion carries the output path in obj, and 0 means
                // progress in arg1.
                case 2812: // merge state update
                    if (presenterRef != null && presenterRef.get() != null) {
                        switch (msg.arg2) {
                            case MergePresenter.MSG_MERGE_COMPLETE:
                                String path = (String) msg.obj;
                                LogUtils2.info(TAG, "TYPE_COMPLETE path ? " + path);
                                // Completion counts as success only if the file exists, otherwise
                                // the view gets an error. In both cases loading stops and the
                                // combiner is released.
                                if (FileUtils2.fileExists(path)) {
                                    presenterRef.get().view.showLoading(false);
                                    presenterRef.get().view.notifySuccess(path);
                                } else {
                                    presenterRef.get().view.showLoading(false);
                                    presenterRef.get().view.notifyError("出错了");
                                }
                                if (null != presenterRef.get().encoder) {
                                    presenterRef.get().encoder.release();
                                }
                                break;
                            case MergePresenter.MSG_MERGE_ERROR:
                                presenterRef.get().view.showLoading(false);
                                presenterRef.get().view.notifyError("出错了");
                                if (null != presenterRef.get().encoder) {
                                    presenterRef.get().encoder.release();
                                }
                                break;
                            case 0: // progress
                                // Progress is capped at 100 before it reaches the view.
                                int progress = Math.min(100, msg.arg1);
                                presenterRef.get().view.notifyProgress(progress);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

}
