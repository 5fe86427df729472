package com.dralatec.bf8.activity;

import static com.dralatec.bf8.activity.VideoJobsTest.latestPopup;
import static com.dralatec.bf8.activity.VideoJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.server.Uploads;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.recorder.encoder.TestMp4;
import com.dralatec.bf8.videoedit.activities.PermissionsActivity;
import com.dralatec.bf8.view.popup.SelectVideoPopuWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The upload jobs from the start against the backend replacement: the Add button and its popup,
 * picking the device's clips, the publish form, and the upload in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    static final long DAY = 24L * 3600 * 1000;
    private Uploads uploads;

    @Before
    public void seeded() {
        TestBF8Application.backend().accounts().reset();
        TestBF8Application.backend().videos().reset();
        uploads = TestBF8Application.backend().uploads();
        uploads.reset();
    }

    /**
     * The Add button: a guest's album entry asks to log in, and the login it opens lets the entries
     * through; each entry opens its screen, from a campaign's page with that campaign; the live
     * entry offers the live app's download; with the camera refused, hi-def asks for it.
     */
    @Test
    public void addButton() throws Exception {
        HomeActivity home = AppStart.startToHome(20_000);
        home.findViewById(R.id.home_main_ib_id).performClick();
        SelectVideoPopuWindow popup = (SelectVideoPopuWindow) latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        Dialog askLogin = ShadowDialog.getLatestDialog();
        assertEquals("登录", text(askLogin.getWindow().getDecorView(), R.id.dialog_ok));
        askLogin.findViewById(R.id.dialog_ok).performClick();
        LoginActivity login = AppStart.passwordLogin(home, Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        AppStart.sendLogin(login, R.id.rl_login);
        AppStart.await(login::isFinishing);
        assertTrue(popup.isShowing());

        Object[][] entries = {
                {R.id.ibtn_from_album_layout, SelectLocalVideoActivity.class},
                {R.id.ibtn_from_high_camera_layout, MediaRecordOldActivity.class},
                {R.id.ibtn_from_quick_camera_layout, RecordActivity.class},
        };
        for (Object[] entry : entries) {
            popup.getContentView().findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(0, started.getIntExtra("activity_id", -1));
        }

        // 首页 → the campaign 城市随手拍 → 立即参与: each entry takes the campaign along.
        ListView banners = home.findViewById(R.id.home_activity_list_view_id);
        banners.performItemClick(banners.getAdapter().getView(0, null, banners), 0, 0);
        ShowActivity campaign = Robolectric.buildActivity(ShowActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals("城市随手拍", text(campaign, R.id.inculde_title_bar_middle));
        campaign.findViewById(R.id.go_to_activity_id).performClick();
        SelectVideoPopuWindow joining = (SelectVideoPopuWindow) latestPopup();
        for (Object[] entry : entries) {
            joining.getContentView().findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(campaign).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(101, started.getIntExtra("activity_id", 0));
        }

        // 直播: the live app isn't installed; 下载 opens its package's address.
        joining.getContentView().findViewById(R.id.ibtn_from_zhibo_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exitId).performClick();
        AppStart.await(() -> shadowOf(campaign).peekNextStartedActivity() != null);
        Intent download = shadowOf(campaign).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(TestBF8Application.backend().baseUrl() + "/download/qianfan-5.2.0-10053.apk",
                download.getDataString());

        // The camera refused: hi-def asks for the permissions; the refusal comes back, the popup closes.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.home_main_ib_id).performClick();
        SelectVideoPopuWindow again = (SelectVideoPopuWindow) latestPopup();
        again.getContentView().findViewById(R.id.ibtn_from_high_camera_layout).performClick();
        // The code starts the recorder too, right after the question.
        assertEquals(MediaRecordOldActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = asked[i].equals(Manifest.permission.CAMERA)
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        permissions.onRequestPermissionsResult(0, asked, answers);
        assertTrue(permissions.isFinishing());
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(permissions).getResultCode());
        shadowOf(home).receiveResult(ask, PermissionsActivity.PERMISSIONS_DENIED, null);
        assertFalse(again.isShowing());
    }

    /**
     * Picking clips, for a campaign: the device's videos by day; nothing picked is refused; a clip
     * over 1080p goes only alone; at most ten; on to the edit hub, which has the picked clips as its
     * segments and keeps the campaign.
     */
    @Test
    public void pickingClips() throws Exception {
        deviceClip("VID_4K.mp4", 4_000, 3840, 2160, 0, 0);
        HomeActivity home = VideoJobsTest.loggedIn();
        ShowActivity campaign = openCampaign(home);
        campaign.findViewById(R.id.go_to_activity_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        SelectLocalVideoActivity picker = Robolectric.buildActivity(SelectLocalVideoActivity.class,
                shadowOf(campaign).getNextStartedActivity()).setup().get();
        ListView days = picker.findViewById(R.id.list_video);
        AppStart.await(() -> days.getAdapter().getCount() == 8);
        String[] lengths = {"0:0:4", "0:0:3", "0:0:5", "0:0:12"};
        for (int day = 0; day < 4; day++) {
            assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(
                    System.currentTimeMillis() - new int[]{0, 1, 3, 8}[day] * DAY), text(row(days, 2 * day), R.id.local_date));
            assertEquals(lengths[day], text(cell(days, day, 0), R.id.local_video_time));
            assertEquals(View.GONE, cell(days, day, 1).getVisibility());
        }

        picker.findViewById(R.id.next_view_0).performClick();
        assertEquals("请选择视频文件", ShadowToast.getTextOfLatestToast());
        cell(days, 0, 0).performClick();
        cell(days, 1, 0).performClick();
        assertEquals("超过1080p的视频只能单独选择", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(picker, R.id.video_count));
        RecyclerView chosen = picker.findViewById(R.id.select_video_list);
        chosenDelete(chosen, 0).performClick();
        assertEquals("0", text(picker, R.id.video_count));
        cell(days, 1, 0).performClick();
        cell(days, 0, 0).performClick();
        assertEquals("视频分辨率过高，无法添加", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < 11; i++) {
            cell(days, 1 + i % 3, 0).performClick();
        }
        assertEquals("视频个数超出限制！", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(picker, R.id.video_count));

        picker.findViewById(R.id.next_view).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(101, edit.getIntExtra("activity_id", 0));
        VideoEditActivity hub = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        AppStart.await(() -> SegmentManager.getInstance().getSegmentCount() == 10);
        assertEquals("共10段", text(hub, R.id.segments_count_tv));
        List<VideoSegment> segments = SegmentManager.getInstance().getSegmentList();
        for (int i = 0; i < 10; i++) {
            assertEquals(new long[]{3_000, 5_000, 12_000}[i % 3], segments.get(i).getDuration() / 1000); // µs
        }
    }

    /** 首页 → the campaign 城市随手拍: its page. */
    static ShowActivity openCampaign(HomeActivity home) {
        home.findViewById(R.id.home_first_rb_id).performClick();
        ListView banners = home.findViewById(R.id.home_activity_list_view_id);
        banners.performItemClick(banners.getAdapter().getView(0, null, banners), 0, 0);
        return Robolectric.buildActivity(ShowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * A clip the user has on the device, in the camera folder: ms long, of width x height, taken
     * days ago; padded (a free box) to bytes when that is more.
     */
    static File deviceClip(String name, int ms, int width, int height, int daysAgo, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        TestMp4.write(file, 9, ms, ms, 1, width, height);
        long pad = bytes - file.length();
        if (pad > 8) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(ByteBuffer.allocate(8).putInt((int) pad).put("free".getBytes(StandardCharsets.US_ASCII)).array());
                out.write(new byte[(int) pad - 8]);
            }
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return file;
    }

    /** The row at position of the device's videos, as the list shows it. */
    static View row(ListView days, int position) {
        return days.getAdapter().getView(position, null, days);
    }

    /** Cell (0 to 3) of the clips' row of the day (the rows follow their day's title). */
    static View cell(ListView days, int day, int cell) {
        int[] cells = {R.id.video_listview1, R.id.video_listview2, R.id.video_listview3, R.id.video_listview4};
        return row(days, 2 * day + 1).findViewById(cells[cell]).findViewById(R.id.video_item_root);
    }

    /** The delete button of the picked clip at index, in the strip of picked clips. */
    static View chosenDelete(RecyclerView chosen, int index) {
        RecyclerView.ViewHolder holder = chosen.getAdapter().createViewHolder(chosen,
                chosen.getAdapter().getItemViewType(index + 1));
        chosen.getAdapter().bindViewHolder(holder, index + 1);
        return holder.itemView.findViewById(R.id.button_delete);
    }
}
