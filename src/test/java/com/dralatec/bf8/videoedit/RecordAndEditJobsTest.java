package com.dralatec.bf8.videoedit;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.MediaRecordOldActivity;
import com.dralatec.bf8.activity.PublishVideoActivity;
import com.dralatec.bf8.activity.RecordActivity;
import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.model.bean.LocalDataVideoInfo;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.videoedit.activities.VideoCropActivity;
import com.dralatec.bf8.videoedit.activities.VideoCutActivity;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.activities.VideoSoundActivity;
import com.dralatec.bf8.videoedit.activities.VideoSubtitleActivity;
import com.dralatec.bf8.videoedit.activities.VideoSubtitleEditActivity;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.ClockVideoPlayer;
import com.dralatec.common.utils.StoragePaths;
import com.dralatec.recorder.encoder.TestMp4;
import com.dralatec.recorder.encoder.VirtualVideoSegment;
import com.sohu.videoedit.utils.FileUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Recording and the edit hub from the start, logged in: the Add button's popup, the hi-def and
 * the quick recorder, the picker, and the hub with its trim, split, voice-over and subtitle
 * screens, to the publish form. The run's device gives the cameras, the recorder, the media
 * framework and the preview's clock player. The quick recorder's GL capture doesn't run here:
 * where its encoder hands the screen the segment files it wrote, the test writes them and hands
 * them over. A screen opened for a result is shown over the one that opened it, which pauses and
 * stops under it and comes back with the result, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAndEditJobsTest {

    @Before
    public void noSegments() {
        SegmentManager.getInstance().release();
    }

    @After
    public void noMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Logged in, the Add button's popup, the given entry tapped; the screen it starts. */
    private static Intent fromAddPopup(int entry) throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        home.findViewById(R.id.home_main_ib_id).performClick();
        View button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry);
        idleFor(100);
        assertTrue(button.isShown() && button.getHeight() > 0);
        button.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down at from, moved to to and lifted, on a horizontal strip. */
    private static void slide(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 40, 0));
    }

    /**
     * The hub opened with intent, once its clips are parsed into the given number of segments;
     * the screens started before it are forgotten.
     */
    private static ActivityController<VideoEditActivity> hub(Intent intent, int segments) throws Exception {
        ActivityController<VideoEditActivity> hub = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        await(() -> SegmentManager.getInstance().getSegmentCount() == segments);
        idleFor(100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return hub;
    }

    /**
     * The screen that parent started for a result, shown over it: the parent pauses, the screen
     * comes up, the parent stops.
     */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> parent, Class<T> screen) {
        Intent intent = shadowOf(parent.get()).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        parent.pause();
        ActivityController<T> child = Robolectric.buildActivity(screen, intent).setup();
        parent.stop();
        return child;
    }

    /**
     * Back from a screen that has finished with resultCode (its result when it finished): the
     * parent gets it and comes back up, then the screen stops and goes.
     */
    private static void back(ActivityController<?> parent, ActivityController<?> child, int resultCode) {
        assertTrue(child.get().isFinishing());
        child.pause();
        shadowOf(parent.get()).receiveResult(child.getIntent(), resultCode, shadowOf(child.get()).getResultIntent());
        parent.restart().resume();
        child.stop().destroy();
        idleFor(100);
    }

    /** The title bar's OK, then OK in the dialog that asks; the screen's result code then. */
    private static int confirm(BaseTitleActivity screen) {
        screen.getRightView().performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        return shadowOf(screen).getResultCode();
    }

    private static ClockVideoPlayer player(Activity screen, int view) {
        return ReflectionHelpers.getField(screen.findViewById(view), "videoPlayer");
    }

    /** The hub's tool under the given label (crop_tv, cut_tv, sound, subtitle) tapped. */
    private static void tool(ActivityController<VideoEditActivity> hub, int label) {
        ((View) hub.get().findViewById(label).getParent()).performClick();
    }

    private static View segmentTile(ActivityController<VideoEditActivity> hub, int position) {
        RecyclerView strip = hub.get().findViewById(R.id.segments_recyclerView);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<VideoSegment> segments() {
        return SegmentManager.getInstance().getSegmentList();
    }

    private static List<String> segmentPaths() {
        List<String> paths = new ArrayList<>();
        for (VideoSegment segment : segments()) {
            paths.add(segment.getVideo().path);
        }
        return paths;
    }

    /** The picker, once its list of the device's videos has loaded. */
    private static SelectLocalVideoActivity picker(Intent intent) throws Exception {
        SelectLocalVideoActivity picker = Robolectric.buildActivity(SelectLocalVideoActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.list_video);
        await(() -> list.getAdapter().getCount() > 0);
        return picker;
    }

    /** Taps the cell of the device's video of the given length ("0:0:5") in the picker's list. */
    private static void pick(SelectLocalVideoActivity picker, String length) {
        ListView list = picker.findViewById(R.id.list_video);
        int[] cells = {R.id.video_listview1, R.id.video_listview2, R.id.video_listview3, R.id.video_listview4};
        List<LocalDataVideoInfo> rows = ReflectionHelpers.getField(list.getAdapter(), "rowModelList");
        for (int row = 0; row < rows.size(); row++) {
            List<LocalVideoInfo> videos = rows.get(row).getList();
            for (int cell = 0; rows.get(row).getType() == 1 && cell < videos.size(); cell++) {
                if (length.equals(videos.get(cell).getLenrth())) {
                    View rowView = list.getAdapter().getView(row, null, list);
                    rowView.findViewById(cells[cell]).findViewById(R.id.video_item_root).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no video of " + length + " in the picker");
    }

    /** The hub with the device's videos of the given lengths, picked from the popup's album entry. */
    private static ActivityController<VideoEditActivity> hubWithPicked(String... lengths) throws Exception {
        SelectLocalVideoActivity picker = picker(fromAddPopup(R.id.ibtn_from_album_layout));
        for (String length : lengths) {
            pick(picker, length);
        }
        picker.findViewById(R.id.next_view).performClick();
        return hub(shadowOf(picker).getNextStartedActivity(), lengths.length);
    }

    /** Long-presses a tile of the strip and drags it sideways by dx. */
    private static void drag(RecyclerView strip, View tile, float dx) {
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        for (int step = 1; step <= 10; step++) {
            idleFor(16);
            strip.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        idleFor(1000);
    }

    /** The microphone: a rising 16-bit count, delivered ten times faster than real time. */
    private static void microphone() {
        final int[] next = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i] = (byte) next[0];
                    data[offset + i + 1] = (byte) (next[0] >> 8);
                    next[0]++;
                }
                try {
                    Thread.sleep(size / 160);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * Voice-over on the hub's selected segment: the preview moved to fromUs, the microphone
     * tapped, the video played to toUs, tapped again, the take kept.
     */
    private static void voiceOver(ActivityController<VideoEditActivity> hub, long fromUs, long toUs) throws Exception {
        tool(hub, R.id.sound);
        ActivityController<VideoSoundActivity> sound = open(hub, VideoSoundActivity.class);
        ClockVideoPlayer player = player(sound.get(), R.id.subtitle_preview);
        idleFor(100);
        player.advanceTo(fromUs);
        idleFor(100);
        View record = sound.get().findViewById(R.id.add_sound);
        tap(record, 5, 5); // starts recording; the video plays once the first sound arrives
        await(() -> player.getState() == 3);
        player.advanceTo(toUs);
        idleFor(100);
        tap(record, 5, 5);
        await(() -> player.editingSounds != null);
        back(hub, sound, confirm(sound.get()));
    }

    /**
     * A subtitle on the hub's selected segment from fromUs to toUs: the style editor opened there,
     * the first template (姓名) chosen and text typed into it; back, the video plays from fromUs
     * and is stopped at toUs, and the subtitle kept.
     */
    private static SubtitleData subtitle(ActivityController<VideoEditActivity> hub, long fromUs, long toUs, String text)
            throws Exception {
        tool(hub, R.id.subtitle);
        ActivityController<VideoSubtitleActivity> subtitles = open(hub, VideoSubtitleActivity.class);
        ClockVideoPlayer player = player(subtitles.get(), R.id.subtitle_preview);
        idleFor(100);
        player.advanceTo(fromUs);
        idleFor(100);
        subtitles.get().findViewById(R.id.add_subtitle).performClick();

        ActivityController<VideoSubtitleEditActivity> editor = open(subtitles, VideoSubtitleEditActivity.class);
        // the subtitle screen, stopped under the editor, stays
        assertFalse(subtitles.get().isFinishing());
        assertFalse(editor.getIntent().getBooleanExtra(VideoSubtitleEditActivity.KEY_WITH_PIXEL, true));
        await(() -> ReflectionHelpers.getField(editor.get(), "mSubtitleEditLayout") != null); // the frame is shown
        RecyclerView templates = editor.get().findViewById(R.id.subtitle_module_recyclerView);
        templates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.segment_item_image).performClick();
        View box = editor.get().findViewById(R.id.subtitle_layout);
        tap(box, box.getWidth() / 2f, box.getHeight() / 2f);
        idleFor(100);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_subtitle)).setText(text);
        input.findViewById(R.id.sure).performClick();
        editor.get().getRightView().performClick();
        back(subtitles, editor, shadowOf(editor.get()).getResultCode());

        idleFor(500);
        await(() -> player.getState() == 3); // plays from where the subtitle starts, half a second on
        player.advanceTo(toUs);
        idleFor(100);
        subtitles.get().findViewById(R.id.add_subtitle).performClick();
        // paused, and the pause told to the screen, which saves the subtitle then
        await(() -> player.getState() == 2 && !ReflectionHelpers.<Boolean>getField(subtitles.get(), "isEditing"));
        back(hub, subtitles, confirm(subtitles.get()));
        List<SubtitleData> kept = segments().get(0).getSubtitles();
        return kept.get(kept.size() - 1);
    }

    /**
     * Hi-def recording: the preview on the camera, a take stopped under 2 s refused, one of 2 s
     * saved and opened in the hub as its one segment.
     */
    @Test
    public void hiDefRecordingGoesToTheHubAsOneSegment() throws Exception {
        Intent intent = fromAddPopup(R.id.ibtn_from_high_camera_layout);
        MediaRecordOldActivity recorder = Robolectric.buildActivity(MediaRecordOldActivity.class, intent).setup().get();
        SurfaceView preview = recorder.findViewById(R.id.videoView);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }

        assertEquals(View.GONE, recorder.findViewById(R.id.control_button_playview).getVisibility());
        recorder.findViewById(R.id.btn_video_start).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btn_video_stop).getVisibility());
        idleFor(1500);
        assertEquals("00:01", text(recorder, R.id.tv_video_time_shuping));
        recorder.findViewById(R.id.btn_video_stop).performClick();
        assertEquals("录制时间不少于2秒！", ShadowToast.getTextOfLatestToast());
        idleFor(600);
        assertEquals("00:02", text(recorder, R.id.tv_video_time_shuping));
        recorder.findViewById(R.id.btn_video_stop).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.video_thumbnail).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.control_button_view).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.control_button_playview).getVisibility());
        recorder.findViewById(R.id.btn_video_save).performClick();

        Intent edit = shadowOf(recorder).getNextStartedActivity();
        String file = edit.getStringExtra("FILE_PATH");
        assertTrue(file.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/qlyhigh"));
        ActivityController<VideoEditActivity> hub = hub(edit, 1);
        assertEquals(file, segments().get(0).getVideo().path);
        assertEquals(2_100_000, segments().get(0).getDuration());
        assertEquals("共1段", text(hub.get(), R.id.segments_count_tv));
        assertEquals("00:02", ((TextView) segmentTile(hub, 0).findViewById(R.id.time_duration)).getText().toString());
    }

    /** Another app opens a camera video with the hub (a view of the file, with a title extra). */
    @Test
    public void anotherAppsViewOpensTheVideoInTheHub() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
                .listFiles((dir, name) -> name.endsWith(".mp4"))[0];
        hub(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4")
                .putExtra(Intent.EXTRA_TITLE, clip.getName()), 1);
        assertEquals(clip.getPath(), segments().get(0).getVideo().path);
    }

    /** The file of a quick-recorder segment of ms, written where its encoder writes one. */
    private static VirtualVideoSegment recordedSegment(int mark, int ms) throws Exception {
        File file = new File(StoragePaths.getVideoDir(), FileUtils2.newFileName() + ".mp4");
        file.getParentFile().mkdirs();
        TestMp4.write(file, mark, ms, ms, 1, 720, 1280);
        return new VirtualVideoSegment(0, ms * 1000L, file.getAbsolutePath(), false, 1f);
    }

    /**
     * Quick recording: a speed chosen, confirm with nothing recorded does nothing, the recorded
     * segments merged into one file that the hub opens; a merge that fails is told.
     */
    @Test
    public void quickRecordingMergesItsSegmentsForTheHub() throws Exception {
        Intent intent = fromAddPopup(R.id.ibtn_from_quick_camera_layout);
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        View speeds = recorder.findViewById(R.id.speed_select_view);
        // drawn once, as a frame of the screen draws it into the view's own layer
        speeds.draw(new Canvas(Bitmap.createBitmap(speeds.getWidth(), speeds.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(speeds, speeds.getWidth() * 3.5f / 5, speeds.getHeight() / 2f); // 快
        assertEquals(3, (int) ReflectionHelpers.getField(recorder, "speedSelection"));

        recorder.findViewById(R.id.btn_confirm).performClick();
        idleFor(100);
        assertNull(shadowOf(recorder).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // What the encoder hands the screen once it has written two takes
        recorder.onResult(Arrays.asList(recordedSegment(1, 2000), recordedSegment(2, 1500)),
                Collections.<Integer>emptyList());
        await(recorder::isFinishing);
        Intent edit = shadowOf(recorder).getNextStartedActivity();
        String merged = edit.getStringExtra("FILE_PATH");
        assertTrue(merged.startsWith(StoragePaths.getVideoDir() + "/qly"));
        for (Track track : MovieCreator.build(merged).getTracks()) {
            assertEquals(35, track.getSamples().size());
            assertEquals(1, track.getSamples().get(19).asByteBuffer().get(0));
            assertEquals(2, track.getSamples().get(20).asByteBuffer().get(0));
        }
        ActivityController<VideoEditActivity> hub = hub(edit, 1);
        assertEquals(3_500_000, segments().get(0).getDuration());
        assertEquals("共1段", text(hub.get(), R.id.segments_count_tv));

        // A take whose file is no mp4: the merge fails, and says so.
        RecordActivity again = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        VirtualVideoSegment broken = recordedSegment(3, 1000);
        new FileOutputStream(broken.getSegmentKey()).close();
        again.onResult(Collections.singletonList(broken), Collections.<Integer>emptyList());
        await(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * The hub: two clips from the picker, reordered by a drag, one deleted and the last one
     * refused, a clip added through the picker in segment mode, and the segments, all cut from
     * one file, exported without re-encoding to the publish form.
     */
    @Test
    public void hubReordersDeletesAddsAndExportsToThePublishForm() throws Exception {
        ActivityController<VideoEditActivity> hub = hubWithPicked("0:0:3", "0:0:5");
        List<String> picked = segmentPaths();
        assertEquals("共2段", text(hub.get(), R.id.segments_count_tv));

        RecyclerView strip = hub.get().findViewById(R.id.segments_recyclerView);
        drag(strip, segmentTile(hub, 0), segmentTile(hub, 0).getWidth() * 1.2f);
        assertEquals(Arrays.asList(picked.get(1), picked.get(0)), segmentPaths());
        assertEquals("00:05", ((TextView) segmentTile(hub, 0).findViewById(R.id.time_duration)).getText().toString());

        segmentTile(hub, 0).findViewById(R.id.segment_delete_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("共1段", text(hub.get(), R.id.segments_count_tv));
        assertEquals(Collections.singletonList(picked.get(0)), segmentPaths());
        idleFor(100);
        segmentTile(hub, 0).findViewById(R.id.segment_delete_icon).performClick();
        assertEquals("只剩一段视频，不能删除", ShadowToast.getTextOfLatestToast());

        segmentTile(hub, 1).findViewById(R.id.segment_item_image).performClick(); // the add tile
        ActivityController<SelectLocalVideoActivity> adder = open(hub, SelectLocalVideoActivity.class);
        assertTrue(adder.getIntent().getBooleanExtra("segment", false));
        await(() -> ((ListView) adder.get().findViewById(R.id.list_video)).getAdapter().getCount() > 0);
        pick(adder.get(), "0:0:3");
        adder.get().findViewById(R.id.next_view).performClick();
        back(hub, adder, shadowOf(adder.get()).getResultCode());
        await(() -> SegmentManager.getInstance().getSegmentCount() == 2);
        idleFor(100);
        assertEquals("共2段", text(hub.get(), R.id.segments_count_tv));
        assertEquals(Arrays.asList(picked.get(0), picked.get(0)), segmentPaths());

        hub.get().getRightView().performClick();
        Intent[] publish = {null};
        await(() -> (publish[0] = shadowOf(hub.get()).getNextStartedActivity()) != null);
        assertEquals(PublishVideoActivity.class.getName(), publish[0].getComponent().getClassName());
        String exported = publish[0].getStringExtra("FILE_PATH");
        assertTrue(exported.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/qianliyan/edit"));
        assertEquals(new File(exported).getName(), publish[0].getStringExtra("name"));
        for (Track track : MovieCreator.build(exported).getTracks()) {
            assertEquals(60, track.getSamples().size()); // the 3 s clip twice, in 100 ms samples
        }
        PublishVideoActivity form = Robolectric.buildActivity(PublishVideoActivity.class, publish[0]).setup().get();
        assertEquals(form.getString(R.string.video_edit), text(form, R.id.sfl_title_right_extra));
    }

    /**
     * Trim and split: a 12 s clip with a subtitle at 1.5-4 s and a voice-over at 5-8 s; a trim to
     * under 1 s refused, one to 3-9 s kept with its subtitle cut; a split that leaves under 1 s
     * refused, one at 6 s gives two segments, the voice-over cut between them.
     */
    @Test
    public void trimAndSplitCutTheSegmentWithItsSubtitlesAndSounds() throws Exception {
        microphone();
        ActivityController<VideoEditActivity> hub = hubWithPicked("0:0:12");
        subtitle(hub, 1_500_000, 4_000_000, "片头");
        voiceOver(hub, 5_000_000, 8_000_000);

        tool(hub, R.id.crop_tv);
        ActivityController<VideoCropActivity> crop = open(hub, VideoCropActivity.class);
        idleFor(100);
        View handles = crop.get().findViewById(R.id.video_crop_seekView); // 12 px handles, 264 px of scale
        slide(handles, 6, 6 + 264 * 0.5f);
        slide(handles, 282, 282 - 264 * 0.45f);
        crop.get().getRightView().performClick();
        assertEquals("视频短于1秒，不能剪辑", ShadowToast.getTextOfLatestToast());
        slide(handles, 6 + 264 * 0.5f, 6 + 264 * 0.25f);
        slide(handles, 282 - 264 * 0.45f, 282 - 264 * 0.25f);
        back(hub, crop, confirm(crop.get()));
        assertEquals("剪切成功", ShadowToast.getTextOfLatestToast());
        VideoSegment trimmed = segments().get(0);
        assertEquals(3_000_000, trimmed.getStartTime());
        assertEquals(9_000_000, trimmed.getEndTime());
        assertEquals(3_000_000, trimmed.getSubtitles().get(0).getStartTime());
        assertEquals(4_000_000, trimmed.getSubtitles().get(0).getEndTime(), 40_000);
        assertEquals(5_000_000, trimmed.getSounds().get(0).getStartTime());

        tool(hub, R.id.cut_tv);
        ActivityController<VideoCutActivity> cut = open(hub, VideoCutActivity.class);
        idleFor(100);
        View cutter = cut.get().findViewById(R.id.video_cut_seekView);
        slide(cutter, 144, 12 + 264 * 0.1f); // 0.6 s in
        cut.get().getRightView().performClick();
        assertEquals("视频短于2秒，不能分割", ShadowToast.getTextOfLatestToast());
        slide(cutter, 12 + 264 * 0.1f, 12 + 264 * 0.5f); // at 6 s
        back(hub, cut, confirm(cut.get()));
        assertEquals("拆分成功", ShadowToast.getTextOfLatestToast());
        assertEquals("共2段", text(hub.get(), R.id.segments_count_tv));
        VideoSegment first = segments().get(0);
        VideoSegment second = segments().get(1);
        assertEquals(Arrays.asList(3_000_000L, 6_000_000L), Arrays.asList(first.getStartTime(), first.getEndTime()));
        assertEquals(Arrays.asList(6_000_001L, 9_000_000L), Arrays.asList(second.getStartTime(), second.getEndTime()));
        assertEquals(1, first.getSubtitles().size());
        assertTrue(second.getSubtitles().isEmpty());
        assertEquals(Arrays.asList(5_000_000L, 6_000_000L),
                Arrays.asList(first.getSounds().get(0).getStartTime(), first.getSounds().get(0).getEndTime()));
        assertEquals(Arrays.asList(6_000_001L, 7_999_999L),
                Arrays.asList(second.getSounds().get(0).getStartTime(), second.getSounds().get(0).getEndTime()));
    }

    /**
     * Voice-over: a clip of the device under 2 s refused; on a 5 s clip a take of 2.5 s recorded
     * from the microphone, kept on its segment and back in the hub.
     */
    @Test
    public void voiceOverIsRecordedOntoTheSegment() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        TestMp4.write(new File(camera, "VID_short.mp4"), 9, 1200, 1200, 1, 1280, 720);
        microphone();
        ActivityController<VideoEditActivity> hub = hubWithPicked("0:0:1", "0:0:5");

        tool(hub, R.id.sound);
        assertEquals("配音不能短于2秒", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub.get()).getNextStartedActivityForResult());

        segmentTile(hub, 1).findViewById(R.id.segment_item_image).performClick();
        voiceOver(hub, 1_000_000, 3_500_000);

        assertEquals("添加配音成功", ShadowToast.getTextOfLatestToast());
        assertTrue(segments().get(0).getSounds() == null || segments().get(0).getSounds().isEmpty());
        List<SoundData> sounds = segments().get(1).getSounds();
        assertEquals(1, sounds.size());
        SoundData voice = sounds.get(0);
        assertEquals(1_000_000, voice.getStartTime());
        assertEquals(3_499_999, voice.getEndTime());
        assertEquals(8000, voice.sampleRate);
        assertEquals(1, voice.channels);
        assertTrue(new File(voice.path).length() >= 2 * 8000 * 5 / 2); // 2.5 s of 16-bit mono
    }

    /**
     * Subtitles: one that would start too close to the end refused; the style editor opened over
     * the subtitle screen, which stays; a template and a text chosen; the subtitle on the
     * segment back in the hub.
     */
    @Test
    public void subtitleIsStyledAndKeptOnTheSegment() throws Exception {
        ActivityController<VideoEditActivity> hub = hubWithPicked("0:0:12");
        tool(hub, R.id.subtitle);
        ActivityController<VideoSubtitleActivity> subtitles = open(hub, VideoSubtitleActivity.class);
        ClockVideoPlayer player = player(subtitles.get(), R.id.subtitle_preview);
        idleFor(100);
        player.advanceTo(11_600_000);
        idleFor(100);
        subtitles.get().findViewById(R.id.add_subtitle).performClick();
        assertEquals("时长不能短于1秒", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(subtitles.get()).getNextStartedActivityForResult());
        subtitles.get().getRightView().performClick(); // nothing changed: closes
        back(hub, subtitles, shadowOf(subtitles.get()).getResultCode());

        SubtitleData kept = subtitle(hub, 1_500_000, 4_000_000, "老北京");

        assertEquals("添加字幕成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, segments().get(0).getSubtitles().size());
        assertEquals(1_500_000, kept.getStartTime());
        assertEquals(4_000_000, kept.getEndTime(), 40_000);
        assertEquals("老北京", kept.getTextLineOne());
        assertEquals(8, kept.getType()); // the type of 姓名
        assertTrue(BitmapFactory.decodeFile(kept.bitmapPath).getWidth() > 0);
    }
}
