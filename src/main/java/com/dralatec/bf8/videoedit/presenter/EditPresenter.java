/*
 * Drives the main video-edit screen. handleIntent resolves one or more input paths and starts
 * MediaProbeTask on them. EditHandler receives the probe results, adds each acceptable video to
 * the shared SegmentManager as a full-length segment, and then refreshes the view. The view
 * reorders or removes segments through this presenter. saveEdit runs editTask, which picks an
 * output file and starts VideoEditManager with the same handler; its progress messages become
 * labelled progress in the view. handleIntent must run first, because it sets the context and the
 * label strings that the handler and the task read.
 */
package com.dralatec.bf8.videoedit.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.contract.VideoEditContract;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.audio.VideoEditManager;
import com.dralatec.bf8.videoedit.utils.audio.edit.MediaProbeTask;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class EditPresenter implements VideoEditContract.VideoEditPresenter {

    private static final String TAG = "VideoEditPresenter";

    /**
     * Message code that the handler treats as probe results: obj is a VideoEntity array, or null
     * when probing failed.
     */
    public static final int MSG_ADD_VIDEOS = 27;

    private static final int MSG_PARSE_ERROR = 29;

    public static final int MSG_RESERVED = 30;

    private VideoEditContract.VideoEditView view;

    private Context context;

    private EditHandler handler;

    private String savedPath;

    private SegmentManager repository;

    private String mergingText;

    private String addingSubtitleText;

    private String extractPcmText;

    private String resamplingText;

    /**
     * A background task that handles media compositing.
     */
    public AsyncTask<Void, Integer, Boolean> editTask = new AsyncTask() {
        // Raw-typed task whose callbacks only cast and forward to the typed helpers below. As a
        // single field instance it can execute only once, because AsyncTask refuses a second
        // execute.
        @Override
        protected Object doInBackground(Object[] params) {
            return editInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Boolean) o);
        }

        // Runs on the UI thread after the background step. Success needs both a true result and an
        // existing file at savedPath; otherwise the file is deleted and the view gets the failure
        // message. The loading indicator is hidden in both cases.
        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            File f = new File(savedPath);
            view.showLoading(false);
            boolean isSuccess = f.exists() && result;
            if (isSuccess) {
                view.notifyEditSuccess("success", savedPath);
            } else {
                f.delete();
                view.notifyEditFailed("出错了");
            }
        }

        protected Boolean editInBackground(Void... arg0) {
            // Runs off the UI thread. With no segments it returns false without touching
            // savedPath.
            List<VideoSegment> videoSegments = repository.getSegmentList();
            if (videoSegments != null && videoSegments.size() != 0) {
                // A savedPath taken from the intent is reused. Otherwise a new download-directory
                // file is named from the current time, with a different prefix when the first
                // segment's file name starts with "qly".
                if (TextUtils.isEmpty(savedPath)) {
                    LogUtils2.debug(TAG, "videoSegments.get(0)=" + MediaFiles.fileNameOf(videoSegments.get(0).getVideo().path));
                    File f = null;
                    if (MediaFiles.fileNameOf(videoSegments.get(0).getVideo().path).startsWith("qly")) {
                        f = StorageHelper.getDownloadFile("qly_edit" + System.currentTimeMillis() + ".mp4");
                    } else {
                        f = StorageHelper.getDownloadFile("edit" + System.currentTimeMillis() + ".mp4");
                    }
                    // A null file from StorageHelper ends the task with false, so handleResult
                    // reports failure.
                    if (f == null) {
                        return false;
                    }
                    savedPath = f.getAbsolutePath();
                }
                // Any earlier file at the path is deleted and missing parent directories are
                // created, so VideoEditManager starts without leftover output.
                File f = new File(savedPath);
                if (f.exists()) {
                    f.delete();
                }
                File parent = f.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // VideoEditManager reports through the presenter's handler. The task returns true
                // as soon as start() returns.
                new VideoEditManager(context, videoSegments, savedPath, handler)
                        .start();
                return true;
            }
            return false;
        }

    };

    public EditPresenter(VideoEditContract.VideoEditView view) {
        this.view = view;
        view.setPresenter(this);
        // EditHandler is built on the constructing thread, so its messages are delivered on that
        // thread's looper.
        handler = new EditHandler(this);
        repository = SegmentManager.getInstance();
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        Log.i(TAG, "initData: ");
        // Below API 18 only a tip is shown. Context, paths and label strings stay unset, and
        // nothing is probed.
        if (Build.VERSION.SDK_INT < 18) {
            view.showTip("只支持4.3以上安卓系统！");
        } else {
            // context must be set before getFilePath, which uses it to query content uris.
            this.context = context;
            String filepath = null;
            if (intent.getAction() != null
                    && Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                filepath = getFilePath(uri);
            }
            // When extras exist, FILE_PATH replaces any path taken from the VIEW uri; without that
            // key the uri's path stays.
            Bundle data = intent.getExtras();
            if (data != null) {
                filepath = data.getString("FILE_PATH", filepath);
                savedPath = data.getString("KEY_SAVED_PATH");
                LogUtils2.debug(TAG, "savedPath_edit=" + savedPath + "###");
            }
            // If the chosen path doesn't exist, the "check_video" extra is read as a list of
            // LocalVideoInfo and all its paths are probed together. Without that extra, nothing is
            // probed.
            if (!MediaFiles.fileExists(filepath)) {
                Object obj = intent.getSerializableExtra("check_video");
                if (obj != null) {
                    List<LocalVideoInfo> videoInfos = (List<LocalVideoInfo>) obj;
                    String[] paths = new String[videoInfos.size()];
                    for (int i = 0; i < paths.length; i++) {
                        paths[i] = videoInfos.get(i).getPath();
                    }
                    extractAudio(paths, handler);
                }
            } else {
                extractAudio(new String[]{filepath}, handler);
            }

            // These labels are read by EditHandler when progress messages arrive, and they stay
            // null if this branch never ran.
            mergingText = context.getResources().getString(R.string.merging_video);
            addingSubtitleText = context.getResources().getString(R.string.adding_subtitle);
            extractPcmText = context.getResources().getString(R.string.extract_pcm);
            resamplingText = context.getResources().getString(R.string.resampling);
        }
    }

    @Override
    public void setOutputName(String name) {
        // The name is treated as a video path and probed like intent input; an empty name is
        // ignored.
        if (!TextUtils.isEmpty(name)) {
            extractAudio(new String[]{name}, handler);
        }
    }

    @Override
    public List<VideoSegment> getSegments() {
        return repository.getSegmentList();
    }

    @Override
    public boolean removeSegment(int location) {
        // Removal needs at least one segment and a location below the count, which
        // getSelectedIndex returns.
        if (getSelectedIndex() >= 1
                && location < getSelectedIndex()) {
            repository.deleteSegment(location);
            return true;
        } else {
            view.showTip("error");
            return false;
        }
    }

    @Override
    public boolean canMoveSegment(int toLoc, int fromLoc) {
        // Both indices must differ and lie in [0, count); otherwise a tip is shown and nothing
        // moves.
        if (toLoc == fromLoc || toLoc <0
                || toLoc >= getSelectedIndex() || fromLoc <0 || fromLoc >= getSelectedIndex()) {
            view.showTip("error");
            return false;
        }

        // swap sequence
        boolean success = false;
        // Adjacent swaps walk toLoc toward fromLoc, so the element at toLoc ends at fromLoc and
        // the ones between shift by one. For example, [A,B,C,D] with fromLoc 1 and toLoc 3 swaps
        // (3,2) then (2,1), giving [A,D,B,C].
        if (toLoc > fromLoc) {
            while (toLoc > fromLoc) {
                success = repository.swapSegment(toLoc, toLoc - 1);
                // A failed swap returns false at once, and the swaps already made stay applied.
                if (!success) {
                    return success;
                }
                toLoc--;
            }
        } else {
            while (toLoc < fromLoc) {
                success = repository.swapSegment(toLoc, toLoc + 1);
                if (!success) {
                    return success;
                }
                toLoc++;
            }
        }
        return success;
    }

    @Override
    public MediaFormatInfo getVideoInfoAt(int index) {
        List<VideoSegment> list = repository.getSegmentList();
        // Only the upper bound is checked: an index at or past the list size, or a null list,
        // gives null.
        if (list != null && list.size() > index) {
            return list.get(index).getVideo().getInfo();
        } else {
            return null;
        }
    }

    @Override
    public int getSelectedIndex() {
        // Returns the segment count, which removeSegment and canMoveSegment use as the exclusive
        // index bound.
        return repository.getSegmentCount();
    }

    @Override
    public void playPreview() {
    }

    @Override
    public void pausePreview() {
    }

    /**
     * Content uris resolve through the DATA column of the first result row, and file uris give
     * their path. A missing scheme, another scheme or an empty result falls back to the uri
     * string.
     */
    private String getFilePath(Uri uri) {
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            if (scheme.toString().compareTo("content") == 0) {
                Cursor cursor = context.getContentResolver().query(uri, null,
                        null, null, null);

                if (cursor.moveToFirst()) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    Uri filePathUri = Uri
                            .parse(cursor.getString(column_index));
                    return filePathUri.getPath();
                }
            } else if (scheme.compareTo("file") == 0) {
                return uri.getPath();
            }
        }

        return uri.toString();
    }

    @Override
    public void exportVideo() {
        if (this.handler != null) {
            // Drops pending messages and callbacks but keeps the handler, so later probe or edit
            // messages still arrive.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void cancelEdit() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            // Unlike exportVideo, this also drops the presenter's reference to the handler after
            // clearing its queue.
            this.handler = null;
        }
    }

    @Override
    public void saveEdit() {
        // A running task only triggers a tip; in either case the loading indicator is shown.
        if (editTask.getStatus() == AsyncTask.Status.RUNNING) {
            view.showTip("任务已在处理中...");
        } else {
            editTask.execute();
        }
        view.showLoading(true);
    }

    /**
     * A static class with a weak reference, so queued messages don't keep the presenter alive.
     * Each case checks that the presenter still exists before touching the view.
     */
    private static class EditHandler extends Handler {

        private WeakReference<EditPresenter> presenterRef;

        public EditHandler(EditPresenter presenter) {
            super();
            presenterRef = new WeakReference<EditPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // audio processing started
                    Log.i(TAG, "handleMessage: MSG_AUDIO_START");
                    if (presenterRef != null && presenterRef.get() != null) {
                        presenterRef.get().view.setAudioEditProgressVisible(true);
                    }
                    break;
                case 3: // audio processing progress
                    Log.i(TAG, "handleMessage: MSG_AUDIO_PROGRESS " + msg.arg1 + " " + msg.arg2);
                    if (presenterRef != null && presenterRef.get() != null) {
                        // arg2 picks the label for the audio step and arg1 carries the progress;
                        // other arg2 values are ignored.
                        switch (msg.arg2) {
                            case 0: // extracting pcm
                                presenterRef.get().view.setAudioEditProgress(msg.arg1, presenterRef.get().extractPcmText);
                                break;
                            case 1: // resampling
                                presenterRef.get().view.setAudioEditProgress(msg.arg1, presenterRef.get().resamplingText);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 4: // audio processing finished
                    Log.i(TAG, "handleMessage: MSG_AUDIO_COMPLETE");
                    if (presenterRef != null && presenterRef.get() != null) {
                        presenterRef.get().view.setAudioEditProgressVisible(false);
                    }
                    break;
                case 2812: // video processing progress

                    if (presenterRef != null && presenterRef.get() != null) {
                        switch (msg.arg2) {
                            case 0: // merging videos
                                String text_merge = presenterRef.get().mergingText;
                                // arg1 is capped at 100 before it reaches the view; an arg2 other
                                // than 0 or 1 shows nothing.
                                int progress_merge = Math.min(100, msg.arg1);
                                presenterRef.get().view.setEditProgress(progress_merge, text_merge);
                                break;
                            case 1: // adding subtitles
                                String text_subtitle = presenterRef.get().addingSubtitleText;
                                int progress_subtitle = Math.min(100, msg.arg1);
                                presenterRef.get().view.setEditProgress(progress_subtitle, text_subtitle);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case MSG_ADD_VIDEOS:
                    // A null obj means probing failed and is reported as a parse error.
                    if (msg.obj == null) {
                        if (presenterRef != null && presenterRef.get() != null) {
                            presenterRef.get().view.notifyParseError();
                        }
                    } else {
                        if (presenterRef != null && presenterRef.get() != null) {
                            VideoEntity[] vs = (VideoEntity[]) msg.obj;
                            for (int i = 0; i < vs.length; i++) {
                                VideoEntity v = vs[i];
                                MediaFormatInfo info = v.getInfo();
                                int width = info.getVideoWidth();
                                int height = info.getVideoHeight();
                                // Long and short sides are compared, so orientation doesn't
                                // matter: 1080x1920 passes and 3840x2160 is rejected. Any video is
                                // still accepted while the list is empty.
                                int longs = Math.max(width, height);
                                int shorts = Math.min(width, height);
                                if ((longs <= 1920 && shorts <= 1080)
                                        || presenterRef.get().repository.getSegmentCount() == 0) {
                                    // Each accepted video is appended as an unmuted segment from 0
                                    // to its duration minus one.
                                    presenterRef.get().repository.addSegment(new VideoSegment(v, 0,
                                            info.getVideoDurationUs() - 1, false));
                                } else {
                                    presenterRef.get().view.showTip(presenterRef.get().
                                            context.getString(R.string.video_px_too_high_to_add));
                                }
                            }
                            // refresh
                            presenterRef.get().view.refreshSegments(presenterRef.get().repository.getSegmentList());
                        }
                    }
                    break;
                case MSG_PARSE_ERROR:
                    if (presenterRef != null && presenterRef.get() != null) {
                        presenterRef.get().view.notifyParseError();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Single-path variant. An empty path returns false and starts no task. Otherwise the probe is
     * launched on the thread-pool executor, and true only means it was launched.
     */
    public static boolean extractAudio(String video, Handler handler) {
        boolean result = true;
        if (!TextUtils.isEmpty(video)) {
            String[] videos = new String[1];
            videos[0] = video;
            MediaProbeTask task = new MediaProbeTask(handler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videos);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A null or empty array returns false. Otherwise all paths go to one MediaProbeTask on the
     * thread pool, so it can run alongside other AsyncTasks rather than on the serial default
     * executor.
     */
    public static boolean extractAudio(String[] videos, Handler handler) {
        boolean result = true;
        if (videos != null && videos.length > 0) {
            MediaProbeTask task = new MediaProbeTask(handler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videos);
        } else {
            result = false;
        }
        return result;
    }
}
