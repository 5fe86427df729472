package com.dralatec.bf8.videoedit.activities;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.PublishVideoActivity;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.ClockVideoPlayer;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;
import com.dralatec.recorder.encoder.TestMp4;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The edit screens' jobs, each started with the extras VideoEditActivity gives it and answered the
 * way VideoEditActivity reads it back: RESULT_OK and the segments in SegmentManager. The seek
 * view's handles are moved by touches on its 288 px width (12 px handles, 264 px of scale).
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void clearSegments() {
        SegmentManager.getInstance().release();
    }

    @After
    public void clearAudioSource() {
        ShadowAudioRecord.clearSource();
    }

    /** A 10 s segment with a subtitle over 1.5-4 s and a sound over 6-9 s, in the shared list. */
    private static VideoSegment sharedSegment() {
        MediaFormatInfo info = new MediaFormatInfo();
        info.setHeight(64);
        info.setRotation(48);
        info.setBitRate(10000000L);
        info.setProfile(8000);
        info.setSampleRate(1);
        VideoSegment segment = new VideoSegment(new VideoEntity("/sdcard/clip.mp4", info), 0, 9999999, false);
        segment.addSubtitles(Arrays.asList(new SubtitleData(1500000, 4000000, "/sub.png", new RectF(0, 0, 1, 1), "a", "b", 3)));
        segment.addSounds(Arrays.asList(new SoundData(6000000, 9000000, 0, 8000, 1, "/voice.pcm")));
        SegmentManager.getInstance().addSegment(segment);
        return segment;
    }

    /** Built as VideoEditActivity.startToCropActivity and its siblings build it. */
    private static Intent editorIntent(Class<?> screen, VideoSegment segment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("SEGMENT", new VideoSegment(segment));
        intent.putExtra("SEGMENT_INDEX", 0);
        intent.putExtra("SEGMENT_VIDEO_INFO", segment.getVideo().getInfo());
        return intent;
    }

    private static void touch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 40, 0));
    }

    private static void confirm(BaseTitleScreen screen) {
        screen.ok().performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    private interface BaseTitleScreen {
        View ok();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trimKeepsTheRangeBetweenTheHandlesWithItsSubtitlesAndSounds() {
        VideoSegment segment = sharedSegment();
        final VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class,
                editorIntent(VideoCropActivity.class, segment)).setup().get();
        idle();
        View seek = crop.findViewById(R.id.video_crop_seekView);
        touch(seek, 6, 72);    // front handle 0 -> MAX/4
        touch(seek, 282, 216); // back handle MAX -> 3 MAX/4
        confirm(new BaseTitleScreen() {
            public View ok() {
                return crop.getRightView();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        List<VideoSegment> segments = SegmentManager.getInstance().getSegmentList();
        assertEquals(1, segments.size());
        VideoSegment kept = segments.get(0);
        assertEquals(2500000, kept.getStartTime());
        assertEquals(7500000, kept.getEndTime());
        SubtitleData subtitle = kept.getSubtitles().get(0);
        assertEquals(2500000, subtitle.getStartTime());
        assertEquals(4000000, subtitle.getEndTime());
        SoundData sound = kept.getSounds().get(0);
        assertEquals(6000000, sound.getStartTime());
        assertEquals(7500000, sound.getEndTime());
    }

    @Test
    public void splitMakesTwoSegmentsAtTheHandleEachWithItsOwnSubtitlesAndSounds() {
        VideoSegment segment = sharedSegment();
        final VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class,
                editorIntent(VideoCutActivity.class, segment)).setup().get();
        idle();
        touch(cut.findViewById(R.id.video_cut_seekView), 144, 12 + 264 * 0.4f); // cut at 0.4
        confirm(new BaseTitleScreen() {
            public View ok() {
                return cut.getRightView();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        List<VideoSegment> segments = SegmentManager.getInstance().getSegmentList();
        assertEquals(2, segments.size());
        VideoSegment first = segments.get(0);
        VideoSegment second = segments.get(1);
        assertEquals(0, first.getStartTime());
        assertEquals(4000000, first.getEndTime());
        assertEquals(4000001, second.getStartTime());
        assertEquals(9999999, second.getEndTime());
        assertEquals(1, first.getSubtitles().size());
        assertTrue(first.getSounds().isEmpty());
        assertTrue(second.getSubtitles().isEmpty());
        assertEquals(6000000, second.getSounds().get(0).getStartTime());
    }

    @Test
    public void voiceOverRecordsPcmForThePlayedTimeAndLeavesItOnTheSegment() throws Exception {
        VideoSegment segment = sharedSegment();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VideoSoundActivity.PERMISSIONS);
        // The microphone: a rising 16-bit count, delivered ten times faster than real time.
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
        final VideoSoundActivity sound = Robolectric.buildActivity(VideoSoundActivity.class,
                editorIntent(VideoSoundActivity.class, segment)).setup().get();
        final ClockVideoPlayer player = ReflectionHelpers.getField(sound.findViewById(R.id.subtitle_preview), "videoPlayer");
        idle();
        player.advanceTo(1000000);
        idle();

        View record = sound.findViewById(R.id.add_sound);
        touch(record, 5, 5); // starts recording; the video plays once the first PCM arrives
        await(() -> player.getState() == 3);
        player.advanceTo(3500000);
        idle();
        touch(record, 5, 5); // stops after 2.5 s of video
        await(() -> player.editingSounds != null);
        confirm(new BaseTitleScreen() {
            public View ok() {
                return sound.getRightView();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(sound).getResultCode());
        List<SoundData> sounds = SegmentManager.getInstance().getSegmentList().get(0).getSounds();
        assertEquals(2, sounds.size());
        SoundData voice = sounds.get(1);
        assertEquals(1000000, voice.getStartTime());
        assertEquals(3499999, voice.getEndTime());
        assertEquals(8000, voice.sampleRate);
        assertEquals(1, voice.channels);
        File pcm = new File(voice.path);
        assertTrue(pcm.length() >= 2 * 8000 * 5 / 2);
        DataInputStream in = new DataInputStream(new FileInputStream(pcm));
        byte[] head = new byte[6];
        in.readFully(head);
        in.close();
        assertEquals(Arrays.toString(new byte[]{0, 0, 1, 0, 2, 0}), Arrays.toString(head));
    }

    @Test
    public void exportOfATrimmedSegmentWritesItsRangeOfTheSourceFile() throws Exception {
        String src = TestMp4.write(tmp.newFile("clip.mp4"), 7, 3000, 3000).getAbsolutePath();
        String out = new File(tmp.getRoot(), "edited.mp4").getAbsolutePath();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        start.putExtra("FILE_PATH", src);
        start.putExtra("KEY_SAVED_PATH", out);
        final VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, start).setup().get();
        await(() -> SegmentManager.getInstance().getSegmentCount() == 1);

        ((View) edit.findViewById(R.id.crop_tv).getParent()).performClick();
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        final VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().get();
        idle();
        touch(crop.findViewById(R.id.video_crop_seekView), 6, 72); // keep 0.75 s to the end
        confirm(new BaseTitleScreen() {
            public View ok() {
                return crop.getRightView();
            }
        });
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
        idle();
        edit.getRightView().performClick();
        final Intent[] publish = {null};
        await(() -> {
            Intent next = shadowOf(edit).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PublishVideoActivity.class.getName())) {
                publish[0] = next;
            }
            return publish[0] != null;
        });

        assertEquals(out, publish[0].getStringExtra("FILE_PATH"));
        List<Track> tracks = MovieCreator.build(out).getTracks();
        assertEquals(2, tracks.size());
        for (Track track : tracks) {
            // 100 ms samples: from the one starting at 0.7 s (at or before 0.75 s) to the end.
            assertEquals(23, track.getSamples().size());
            assertEquals(7, track.getSamples().get(0).asByteBuffer().get(1));
            assertEquals(29, track.getSamples().get(22).asByteBuffer().get(1));
        }
    }
}
