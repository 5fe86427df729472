/*
 * Robolectric tests drive the recorder and the edit hub activities directly and check only what
 * they leave behind: toasts, started intents and the clip count held by the shared SegmentManager
 * singleton. The helper hubWith launches VideoEditActivity with a FILE_PATH extra and waits until
 * the singleton holds exactly one segment, so each hub test starts from one loaded clip. Because
 * the singleton outlives each test, it is released before every test.
 */
package com.dralatec.bf8.videoedit;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.PublishVideoActivity;
import com.dralatec.bf8.activity.RecordActivity;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.recorder.encoder.TestMp4;
import com.dralatec.recorder.encoder.VirtualVideoSegment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

/**
 * Rules the recording and edit jobs rest on: what the quick recorder says when its encoder wrote
 * no take, what the hub does with a clip nobody edited, and which added clips it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAndEditRulesTest {

    /**
     * Each test gets a fresh directory for its generated MP4 files, removed when the test ends.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void noSegments() {
        // Segments left over from an earlier test would break the count of 1 that hubWith waits
        // for and the later assertions check.
        SegmentManager.getInstance().release();
    }

    private VideoEditActivity hubWith(File clip) throws Exception {
        Intent intent = new Intent().putExtra("FILE_PATH", clip.getAbsolutePath());
        VideoEditActivity hub = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Loading is not finished when setup returns, so the test polls until the clip is
        // registered, then idles the main looper to run the UI work that loading posted.
        await(() -> SegmentManager.getInstance().getSegmentCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    @Test
    public void quickRecorderNamesTheTakesItsEncoderCouldNotWrite() {
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // An empty segment list with failed indices 3 and 5 stands for an encoder that wrote
        // nothing; the toast lists the indices joined by a comma, and the recorder must neither
        // finish nor start another screen.
        recorder.onResult(Collections.<VirtualVideoSegment>emptyList(), Arrays.asList(3, 5));
        assertEquals("3,5合成失败", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }

    @Test
    public void aClipNobodyEditedGoesToThePublishFormAsItIs() throws Exception {
        File clip = TestMp4.write(dir.newFile("clip.mp4"), 1, 3000, 3000);
        VideoEditActivity hub = hubWith(clip);
        // With no edit made, the right view must forward the original path and file name
        // unchanged.
        hub.getRightView().performClick();

        Intent publish = shadowOf(hub).getNextStartedActivity();
        assertEquals(PublishVideoActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), publish.getStringExtra("FILE_PATH"));
        assertEquals("clip.mp4", publish.getStringExtra("name"));
    }

    @Test
    public void aClipAboveFullHdIsNotAddedToTheHubsClips() throws Exception {
        VideoEditActivity hub = hubWith(TestMp4.write(dir.newFile("hd.mp4"), 1, 3000, 3000, 1, 1280, 720));
        RecyclerView strip = hub.findViewById(R.id.segments_recyclerView);
        // The item after the single loaded clip, at adapter position 1, opens the video picker for
        // a result.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.segment_item_image).performClick();
        Intent picker = shadowOf(hub).getNextStartedActivityForResult().intent;
        LocalVideoInfo uhd = new LocalVideoInfo();
        uhd.setPath(TestMp4.write(dir.newFile("uhd.mp4"), 2, 3000, 3000, 1, 3840, 2160).getAbsolutePath());
        // The picker's reply carries a serializable list under "check_video" holding only the uhd
        // clip.
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("check_video", (Serializable) Collections.singletonList(uhd)));

        // The refusal shows as a toast, after which the hub still counts one segment in both the
        // singleton and its label.
        await(() -> hub.getString(R.string.video_px_too_high_to_add).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SegmentManager.getInstance().getSegmentCount());
        assertEquals("共1段", ((TextView) hub.findViewById(R.id.segments_count_tv)).getText().toString());
    }
}
