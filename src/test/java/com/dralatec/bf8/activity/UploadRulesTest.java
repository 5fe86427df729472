/*
 * Checks the rules behind the upload jobs by driving the app's screens under Robolectric against
 * the backend replacement. It reuses UploadJobsTest's helpers to make device clips, reach the
 * publish form, publish and switch the network. Each test then reads toasts, the uploads row and
 * the replacement's recorded uploads and calls. uploads.holdPart, holding and release stop an
 * upload at one part, so a test can pause it or change the network while that part is under way.
 * reuploads counts the replacement's reupload calls so a test can compare them before and after a
 * step.
 */
package com.dralatec.bf8.activity;

import static com.dralatec.bf8.activity.UploadJobsTest.deviceClip;
import static com.dralatec.bf8.activity.UploadJobsTest.exportToPublish;
import static com.dralatec.bf8.activity.UploadJobsTest.networkChanges;
import static com.dralatec.bf8.activity.UploadJobsTest.onNetwork;
import static com.dralatec.bf8.activity.UploadJobsTest.publishWithDefaultCover;
import static com.dralatec.bf8.activity.UploadJobsTest.shows;
import static com.dralatec.bf8.activity.UploadJobsTest.uploadRow;
import static com.dralatec.bf8.activity.VideoJobsTest.latestPopup;
import static com.dralatec.bf8.activity.VideoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.fragment.Home4thFragment;
import com.dralatec.bf8.server.Uploads;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.prirotor.picker.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import shadows.device.DeviceMediaStore;

/**
 * The rules the upload jobs rest on: what the file manager's pick may add, what the publish form
 * asks and refuses, a file the user already uploaded, an upload that can't go on, and the 我的
 * tab's mobile-data switch and logout with an upload under way.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
    /**
     * The replacement's record of uploads, which tests query by video id and use to hold or
     * release a part.
     */
    private Uploads uploads;

    @Before
    public void seeded() {
        // Taken before each test, so every test reads and steers the same store the app uploads
        // into.
        uploads = TestBF8Application.backend().uploads();
    }


    /**
     * 文件夹 → 文件管理: a missing file, an mp4 that can't be read, a file that isn't mp4, a clip over
     * 1080p with another.
     */
    @Test
    public void theFileManagersPick() throws Exception {
        // A 3840x2160 clip, over 1080p; with bytes 0 the pad is negative, so the file stays as
        // TestMp4 wrote it, with no free box.
        File big = deviceClip("VID_4K.mp4", 4_000, 3840, 2160, 0, 0);
        // An empty non-mp4 file in the same camera folder; createNewFile returns true only if it
        // did not already exist.
        File avi = new File(big.getParentFile(), "clip.avi");
        assertTrue(avi.createNewFile());
        HomeActivity home = VideoJobsTest.loggedIn();
        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        SelectLocalVideoActivity picker = Robolectric.buildActivity(SelectLocalVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The day titles and clip rows alternate, so 8 rows mean four days of clips are loaded.
        AppStart.await(() -> ((ListView) picker.findViewById(R.id.list_video)).getAdapter().getCount() == 8);
        picker.findViewById(R.id.video_title_2).performClick();
        ListView folders = picker.findViewById(R.id.list_file);
        assertEquals(2, folders.getAdapter().getCount()); // Camera, and 文件管理
        // Position 1 is the file manager entry; tapping it starts a chooser for a result instead
        // of listing a folder.
        folders.getAdapter().getView(1, null, folders).findViewById(R.id.video_item_file_root).performClick();
        // The same intent is passed to receiveResult below, so each result is routed back to this
        // request.
        Intent files = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());

        File broken = new File(big.getParentFile(), "broken.mp4");
        // Sixteen bytes under an mp4 name, which is not a readable mp4.
        Files.write(broken.toPath(), new byte[16]);
        // Each pick is a path, the toast it must raise (null for none) and the count shown after
        // it. The missing file, the unreadable mp4 and the avi leave 0, and the 4K clip makes 1. A
        // 1280-wide VID_2 clip after it is refused, so the count stays 1.
        String[][] picks = {
                {new File(big.getParentFile(), "gone.mp4").getPath(), "文件不存在！", "0"},
                {broken.getPath(), null, "0"},
                {avi.getPath(), "只支持mp4视频剪辑", "0"},
                {big.getPath(), null, "1"},
                {big.getParentFile().listFiles((dir, name) -> name.startsWith("VID_2"))[0].getPath(),
                        "超过1080p的视频只能单独选择", "1"},
        };
        for (String[] pick : picks) {
            // Cleared first, so an expected null means this pick raised no toast, not that an
            // earlier one is still latest.
            ShadowToast.reset();
            shadowOf(picker).receiveResult(files, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick[0]))));
            assertEquals(pick[1], ShadowToast.getTextOfLatestToast());
            assertEquals(pick[2], text(picker, R.id.video_count));
        }
    }

    /**
     * A media store that has no date for the videos: the album picker lists them under one day. A
     * device without a media store: the picker says it found no video and stops loading.
     */
    @Test
    public void noMediaStore() throws Exception {
        HomeActivity home = VideoJobsTest.loggedIn();
        // The media store is replaced by one that wraps DeviceMediaStore and returns the same rows
        // with DATE_TAKEN nulled.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                Cursor rows = super.query(uri, projection, selection, args, order);
                // The copy keeps every column name and copies each value through getString, so
                // only the date column differs.
                MatrixCursor undated = new MatrixCursor(rows.getColumnNames());
                while (rows.moveToNext()) {
                    Object[] row = new Object[rows.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        boolean date = MediaStore.Video.Media.DATE_TAKEN.equals(rows.getColumnName(i));
                        row[i] = date ? null : rows.getString(i);
                    }
                    undated.addRow(row);
                }
                return undated;
            }
        });
        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        SelectLocalVideoActivity undated = Robolectric.buildActivity(SelectLocalVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The loading layout going away marks that the picker has finished its query.
        AppStart.await(() -> undated.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(2, ((ListView) undated.findViewById(R.id.list_video)).getAdapter().getCount()); // the day, a row of 3

        // With null registered for the media store authority, the picker's query finds no provider
        // to answer it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        SelectLocalVideoActivity picker = Robolectric.buildActivity(SelectLocalVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.await(() -> picker.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("没有找到可播放视频文件", ShadowToast.getTextOfLatestToast());
    }

    /**
     * On mobile data the form asks before it publishes; a title over 50 characters is refused; a
     * campaign picked from the list, the place off: the upload has the campaign and no place. The
     * same file, once uploaded, is told as already there, and nothing new is created.
     */
    @Test
    public void publishOnMobileDataAndTheSameFileAgain() throws Exception {
        HomeActivity home = VideoJobsTest.loggedIn();
        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        // Home is paused and stopped first, so backHome can bring it through restart and resume as
        // the system would.
        UploadJobsTest.leave(home);
        PublishVideoActivity form = exportToPublish(home, 1);
        AppStart.await(() -> "北京味道".equals(text(form, R.id.tv_albun))
                && "北京市海淀区中关村大街1号".equals(text(form, R.id.et_get_location)));
        EditText title = form.findViewById(R.id.et_video_name);
        // Ten characters repeated five times plus one gives 51, one over the 50 limit.
        title.setText("一二三四五六七八九十".repeat(5) + "一");
        // The limit dialog shows while typing, before any publish tap.
        assertEquals("限制输入50字，您已输入51字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        form.findViewById(R.id.sfl_title_right).performClick();
        // The refusal time is kept so the later publish tap can wait out the 2 s in which taps are
        // ignored.
        long refused = System.currentTimeMillis();
        assertEquals("标题最多50字，您已输入51字", ShadowToast.getTextOfLatestToast());
        title.setText("雍和宫的早晨");
        form.findViewById(R.id.rl_active).performClick();
        PopupWindow campaigns = latestPopup();
        ((WheelView) campaigns.getContentView().findViewById(R.id.options1)).setCurrentItem(1);
        campaigns.getContentView().findViewById(R.id.btn_finish).performClick();
        assertEquals("美食一分钟", text(form, R.id.et_active));
        // Turns the place off, so the upload must go out with an empty location and the location
        // call is never made.
        form.findViewById(R.id.ibtn_location_switch).performClick();

        Thread.sleep(Math.max(0, refused + 2_000 - System.currentTimeMillis())); // a tap within 2 s is ignored
        form.findViewById(R.id.sfl_title_right).performClick();
        // On mobile data the question comes before the cover dialog and again after it, so it is
        // answered twice.
        goOnMobileData();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // the default cover
        goOnMobileData();
        long vid = UploadJobsTest.backHome(home, form);
        // The campaign picked on the wheel, not the one the form started with, reaches the server.
        assertEquals(102, uploads.upload(vid).campaign());
        assertEquals("", uploads.upload(vid).location());
        assertFalse(TestBF8Application.backend().calls().contains("GET /mapi/bf8/v1/video/video_location.do"));
        // Waits for the upload to finish, so the second publish meets a file the server already
        // has.
        AppStart.await(() -> uploads.upload(vid).finished());

        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        PublishVideoActivity again = exportToPublish(home, 1);
        AppStart.await(() -> "北京味道".equals(text(again, R.id.tv_albun)));
        ((EditText) again.findViewById(R.id.et_video_name)).setText("雍和宫的早晨 再发一次");
        // On Wi-Fi this time, so only the cover dialog comes up.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        again.findViewById(R.id.sfl_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppStart.await(() -> "该视频已经创建过".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open on the refusal, and the latest upload is still vid, so no new upload
        // was created.
        assertFalse(again.isFinishing());
        assertEquals(vid, uploads.latest().vid());
    }

    /**
     * 栏目 on the publish form, tapped before any column has come and with the session gone (logged
     * out on another screen): it asks to log in again.
     */
    @Test
    public void columnWithNoSession() throws Exception {
        HomeActivity home = VideoJobsTest.loggedIn();
        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        UploadJobsTest.leave(home);
        // While this lock on the replacement's data is held, the form is built and tapped before
        // any column list can arrive. The lock is released when the block ends.
        synchronized (TestBF8Application.backend().data()) { // the replacement answers nothing yet
            PublishVideoActivity form = exportToPublish(home, 1);
            // Clears the stored user info the way a logout on another screen would.
            UserSession.getInstance(form).clearUserInfo();
            form.findViewById(R.id.rl_album).performClick();
            assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * An upload that can't go on is told on its row, which then offers delete: its file gone from
     * the device (nothing is asked of the server), or on the server left unfinished for 72 hours.
     */
    @Test
    public void anUploadThatCantGoOn() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        File clip = deviceClip("VID_long.mp4", 40_000, 1280, 720, 0, 4 * 102_400);
        // The clip's bytes are kept so the file can be put back later for the server-side case.
        byte[] bytes = Files.readAllBytes(clip.toPath());
        HomeActivity home = VideoJobsTest.loggedIn();
        // Holds part 2, so the pause below comes while it is under way; that part still lands,
        // giving 2 of 4 parts, 50%.
        uploads.holdPart(2);
        long vid = publishWithDefaultCover(home, 0, "鼓楼的黄昏");
        ListView list = UploadJobsTest.uploadsList(home);
        AppStart.await(uploads::holding);
        uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_upload_id).performClick();
        uploads.release();
        AppStart.await(() -> shows(list, "暂停上传", "已上传 50.00%") && uploads.pingbackSteps(vid).size() == 1);
        assertEquals(View.VISIBLE, uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_delete_id).getVisibility());

        // With the file gone, resuming must show the error without a reupload call; asked is the
        // count to compare.
        assertTrue(clip.delete());
        long asked = reuploads();
        uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_upload_id).performClick();
        AppStart.await(() -> shows(list, "上传异常，请删除重试", "已上传 50.00%"));
        assertEquals(asked, reuploads());

        Files.write(clip.toPath(), bytes);
        // The file is back, but the replacement marks the upload as left unfinished too long. The
        // next resume asks reupload once and then shows the error.
        uploads.expire(vid);
        uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_upload_id).performClick();
        AppStart.await(() -> reuploads() == asked + 1 && uploads.pingbackSteps(vid).size() == 3);
        assertTrue(shows(list, "上传异常，请删除重试", "已上传 50.00%"));
        assertEquals(View.VISIBLE, uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_delete_id).getVisibility());
        // Parts 3 and 4 were never sent.
        assertEquals(Arrays.asList(1, 2), uploads.parts(vid));
    }

    /**
     * On mobile data with an upload under way, the 我的 tab's switch (allowed, then not) pauses it
     * and asks; logging out drops the uploads.
     */
    @Test
    public void theMobileDataSwitchAndLogout() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        deviceClip("VID_long.mp4", 40_000, 1280, 720, 0, 4 * 102_400);
        HomeActivity home = VideoJobsTest.loggedIn();
        uploads.holdPart(2);
        long vid = publishWithDefaultCover(home, 0, "鼓楼的黄昏");
        ListView list = UploadJobsTest.uploadsList(home);
        AppStart.await(uploads::holding);
        // Mobile data is set without the broadcast, so only the 我的 tab's switch makes the app
        // notice it.
        onNetwork(ConnectivityManager.TYPE_MOBILE);

        home.findViewById(R.id.home_fourth_rb_id).performClick();
        AppStart.runMainLooper(10);
        myTab(home, R.id.my_info_mobile_stream_ll_id).performClick();
        // The first tap allows mobile data and the second disallows it, which pauses the upload
        // and raises the question.
        myTab(home, R.id.my_info_mobile_stream_ll_id).performClick();
        AppStart.runMainLooper(10);
        assertEquals("您正在使用非wifi网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        uploads.release();
        // The held part lands, and then the row waits for Wi-Fi at 2 of 4 parts.
        AppStart.await(() -> shows(list, "等待WIFI连接", "已上传 50.00%") && uploads.pingbackSteps(vid).size() == 1);

        myTab(home, R.id.ll_my_info).performClick();
        PersonelInfoActivity info = Robolectric.buildActivity(PersonelInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Logs out from the personal info screen; btn_exitId confirms it.
        info.findViewById(R.id.my_info_exit_ll_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exitId).performClick();
        assertTrue(info.isFinishing());
        assertTrue(UploadManager.getInstance(home).getUploadVideoList().isEmpty());
        // Both the manager's records and the service's task list must be empty after logout.
        assertTrue(UploadServiceManager.getInstance().getUploadService().taskList.isEmpty());
        long asked = reuploads();
        networkChanges(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi comes back and the looper runs 200 times; no reupload call may follow, so nothing
        // is resumed.
        AppStart.runMainLooper(200);
        assertEquals(asked, reuploads());
    }

    /** The form asks about mobile data: 继续. */
    static void goOnMobileData() throws InterruptedException {
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您正在使用非wifi网络", shadowOf(mobile).getTitle().toString());
        // The neutral button goes on over mobile data; the looper is then run so the publish it
        // allows can proceed.
        mobile.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppStart.runMainLooper(10);
    }

    static long reuploads() {
        // Counts the replacement's recorded calls that equal this method and path, including
        // repeats.
        return TestBF8Application.backend().calls().stream().filter("POST /video/reupload.do"::equals).count();
    }

    /** A view of the 我的 tab. */
    static View myTab(HomeActivity home, int id) {
        // Returns the view from the first Home4thFragment attached to home. With none, it fails
        // with an AssertionError, not a NullPointerException.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof Home4thFragment) {
                return tab.getView().findViewById(id);
            }
        }
        throw new AssertionError("no 我的 tab");
    }
}
