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
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.server.Uploads;
import com.dralatec.bf8.server.Videos;
import com.dralatec.bf8.fragment.Home1stFragment;
import com.dralatec.bf8.fragment.VideoBank1stFragment;
import com.dralatec.bf8.fragment.VideoBank4thFragment;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadService;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.recorder.encoder.TestMp4;
import com.dralatec.bf8.videoedit.activities.PermissionsActivity;
import com.dralatec.bf8.view.GalleryView.FancyCoverFlow;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.popup.SelectVideoPopuWindow;
import com.prirotor.picker.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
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
        uploads = TestBF8Application.backend().uploads();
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
        int[] labelled = {R.id.ibtn_from_album_layout, R.id.ibtn_from_high_camera_layout,
                R.id.ibtn_from_quick_camera_layout, R.id.ibtn_from_zhibo_layout};
        String[] labels = {"相册", "高清拍摄", "快速拍摄", "直播"};
        for (int i = 0; i < labels.length; i++) {
            View entry = popup.getContentView().findViewById(labelled[i]);
            assertEquals(labels[i], ((TextView) ((ViewGroup) entry).getChildAt(0)).getText().toString());
        }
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
        ShowActivity campaign = openCampaign(home);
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
        Dialog live = ShadowDialog.getLatestDialog();
        assertEquals("下载", text(live.getWindow().getDecorView(), R.id.btn_exitId));
        live.findViewById(R.id.btn_exitId).performClick();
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
        // The recorder waits for the answer; only the question opens.
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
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

    /**
     * Publish, from the edit hub's export, for the campaign the user came from: an empty title is
     * refused; a column picked; the place off and on again; a picture from the album, then the
     * last frame as the cover; compressed through the transcoder; 开始上传视频: the record is
     * saved, and the replacement holds the new video with its title, column, campaign, place and
     * cover.
     */
    @Test
    public void publish() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = VideoJobsTest.loggedIn();
        ShowActivity campaign = openCampaign(home);
        campaign.findViewById(R.id.go_to_activity_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        PublishVideoActivity form = exportToPublish(campaign, 1);
        AppStart.await(() -> "北京味道".equals(text(form, R.id.tv_albun)) && "城市随手拍".equals(text(form, R.id.et_active))
                && "北京市海淀区中关村大街1号".equals(text(form, R.id.et_get_location)));

        form.findViewById(R.id.sfl_title_right).performClick();
        long refused = System.currentTimeMillis();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_video_name)).setText("胡同里的午后");
        form.findViewById(R.id.rl_album).performClick();
        PopupWindow columns = latestPopup();
        ((WheelView) columns.getContentView().findViewById(R.id.options1)).setCurrentItem(1);
        columns.getContentView().findViewById(R.id.btn_finish).performClick();
        assertEquals("城市漫步", text(form, R.id.tv_albun));
        form.findViewById(R.id.rl_active).performClick();
        assertEquals("您已选择了活动类型", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ibtn_location_switch).performClick();
        assertEquals("开启位置", text(form, R.id.et_get_location));
        form.findViewById(R.id.ibtn_location_switch).performClick();
        AppStart.await(() -> "北京市海淀区中关村大街1号".equals(text(form, R.id.et_get_location)));
        File lastFrame = new File(BF8Application.baseDir, form.getIntent().getStringExtra("name") + "_4.png");
        AppStart.await(lastFrame::exists);
        FancyCoverFlow covers = form.findViewById(R.id.gallery_video_cover);
        covers.performItemClick(covers, 0, 0); // the album's picture takes slot 0; the frames keep theirs
        latestPopup().getContentView().findViewById(R.id.tv_select_album).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(lastFrame)));
        AppStart.await(() -> covers.getAdapter().getCount() == 6);
        covers.setSelection(5);
        form.findViewById(R.id.ibtn_compress_switch).performClick();

        Thread.sleep(Math.max(0, refused + 2_000 - System.currentTimeMillis())); // a tap within 2 s is ignored
        form.findViewById(R.id.sfl_title_right).performClick();
        AppStart.await(form::isFinishing);
        assertEquals("开始上传视频", ShadowToast.getTextOfLatestToast());
        Intent uploading = shadowOf(form).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), uploading.getComponent().getClassName());
        assertEquals(2, uploading.getIntExtra("uploading", 0));
        long vid = uploading.getLongExtra(PublishVideoActivity.VIDEO_ID, 0);

        UploadVideoInfoEntity record = UploadManager.getInstance(home).getUploadVideo(vid);
        assertEquals("胡同里的午后", record.getTitle());
        assertEquals(1, record.getIsUploading());
        assertTrue(record.getPath().endsWith("compress.mp4"));
        String base = TestBF8Application.backend().baseUrl();
        assertEquals(base + "/img/cover-1.png", record.getPictureUrl());
        Uploads.Upload upload = uploads.upload(vid);
        assertEquals("胡同里的午后", upload.title());
        assertEquals(502, upload.pid());
        assertEquals(101, upload.campaign());
        assertEquals("/img/cover-1.png", upload.cover());
        AppStart.await(() -> "110100".equals(upload.city()));
        assertEquals("北京市海淀区中关村大街1号", upload.location());
    }

    /**
     * The upload in the background, on the 视频 tab's last page: its progress part by part; pause
     * and resume; on mobile data paused with its dialog, with no network stopped, on Wi-Fi resumed at
     * the next part; done: the traffic reported, the record gone, the video in the bank's list. A
     * paused upload deleted.
     */
    @Test
    public void backgroundUpload() throws Exception {
        File clip = deviceClip("VID_long.mp4", 40_000, 1280, 720, 0, 4 * 102_400);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = VideoJobsTest.loggedIn();
        uploads.holdPart(2);
        long vid = publishWithDefaultCover(home, 0, "什刹海的冬天");
        ListView list = uploadsList(home);
        AppStart.await(uploads::holding);
        AppStart.await(() -> shows(list, "上传中", "已上传 25.00%"));
        assertEquals("什刹海的冬天", text(uploadRow(list), R.id.home_my_new_video_title_tv_id));
        assertEquals("00:40", text(uploadRow(list), R.id.time_length));

        // Pause: the part under way still lands.
        uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_upload_id).performClick();
        assertTrue(shows(list, "暂停上传", "已上传 25.00%"));
        uploads.release();
        AppStart.await(() -> shows(list, "暂停上传", "已上传 50.00%") && uploads.pingbackSteps(vid).size() == 1);
        assertEquals(Arrays.asList(1, 2), uploads.parts(vid));

        // Resume, then mobile data: paused again, with the question.
        uploads.holdPart(3);
        uploadRow(list).findViewById(R.id.item_video_bank_4th_btn_upload_id).performClick();
        AppStart.await(() -> shows(list, "上传中", "已上传 50.00%") && uploads.holding());
        networkChanges(ConnectivityManager.TYPE_MOBILE);
        assertEquals("您正在使用非wifi网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        uploads.release();
        AppStart.await(() -> shows(list, "等待WIFI连接", "已上传 75.00%") && uploads.pingbackSteps(vid).size() == 2);
        networkChanges(-1);
        assertEquals("无网络，上传停止", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(list, "等待网络", "已上传 75.00%"));

        // Wi-Fi: on from part 4, to the end.
        networkChanges(ConnectivityManager.TYPE_WIFI);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppStart.await(() -> list.getAdapter().getCount() == 0 && uploads.upload(vid).traffic() == 0);
        assertEquals("没有正在上传的视频", text(VideoJobsTest.bankTab(home, VideoBank4thFragment.class).getView(), R.id.tv_no_video));
        assertNull(UploadManager.getInstance(home).getUploadVideo(vid));
        assertEquals(Arrays.asList(1, 2, 3, 4), uploads.parts(vid));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), uploads.upload(vid).file());
        AppStart.await(() -> uploads.pingbackSteps(vid).size() == 3);
        assertEquals(Arrays.asList("userPause", "userPause", "success"), uploads.pingbackSteps(vid));
        home.findViewById(R.id.video_bank_radio_button_1st_id).performClick();
        VideoBank1stFragment bank = VideoJobsTest.bankTab(home, VideoBank1stFragment.class);
        bank.onRefresh();
        AppStart.await(() -> VideoJobsTest.rows(bank.listView).getCount() == Videos.PAGE_SIZE
                && "什刹海的冬天".equals(text(VideoJobsTest.row(bank.listView, 0), R.id.home_my_new_video_title_tv_id)));
        assertEquals("转码中", text(VideoJobsTest.row(bank.listView, 0), R.id.home_my_new_video_tip_tv_id));
        assertEquals("00:40", text(VideoJobsTest.row(bank.listView, 0), R.id.video_length));
        home.findViewById(R.id.home_first_rb_id).performClick();
        ((SwipeRefreshLayout.OnRefreshListener) VideoJobsTest.fragment(home, Home1stFragment.class)).onRefresh();
        ListView mine = VideoJobsTest.fragmentView(home, Home1stFragment.class).findViewById(R.id.home_first_video_lv_id);
        AppStart.await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0 && "什刹海的冬天".equals(
                text(mine.getAdapter().getView(0, null, mine), R.id.home_my_new_video_title_tv_id_left)));
        home.findViewById(R.id.home_second_rb_id).performClick();

        // Another one, paused, then deleted.
        deviceClip("VID_short.mp4", 20_000, 1280, 720, 0, 3 * 102_400);
        uploads.holdPart(2);
        long paused = publishWithDefaultCover(home, 0, "后海的晚霞");
        ListView again = uploadsList(home);
        AppStart.await(() -> shows(again, "上传中", "已上传 33.33%") && uploads.holding());
        uploadRow(again).findViewById(R.id.item_video_bank_4th_btn_upload_id).performClick();
        uploads.release();
        AppStart.await(() -> uploads.pingbackSteps(paused).size() == 1);
        uploadRow(again).findViewById(R.id.item_video_bank_4th_btn_delete_id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(0, again.getAdapter().getCount());
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        while (!UploadService.DELETE_ACTION.equals(delete.getAction())) { // the bound service first
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            delete = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        }
        UploadServiceManager.getInstance().getUploadService().onStartCommand(delete, 0, 1); // as the system delivers it
        assertNull(UploadManager.getInstance(home).getUploadVideo(paused));
        AppStart.await(() -> uploads.upload(paused) == null);
    }

    /**
     * From the Add popup's album entry that from's popup was tapped on: the device's clip of the
     * day (0: taken a day ago, 3 s; 1: 5 s; 2: 12 s) picked alone, the hub's export: the publish form.
     */
    static PublishVideoActivity exportToPublish(Activity from, int day) throws Exception {
        SelectLocalVideoActivity picker = Robolectric.buildActivity(SelectLocalVideoActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ListView days = picker.findViewById(R.id.list_video);
        AppStart.await(() -> days.getAdapter() != null && days.getAdapter().getCount() > 2 * day + 1);
        cell(days, day, 0).performClick();
        picker.findViewById(R.id.next_view).performClick();
        VideoEditActivity hub = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        AppStart.await(() -> SegmentManager.getInstance().getSegmentCount() == 1);
        hub.getRightView().performClick();
        return Robolectric.buildActivity(PublishVideoActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Add → album → the clip of the day → the hub's export → the title, the default cover, 发布;
     * the home screen, left meanwhile, comes back with the new upload as the form hands it over.
     * Gives its id.
     */
    static long publishWithDefaultCover(HomeActivity home, int day, String title) throws Exception {
        home.findViewById(R.id.home_main_ib_id).performClick();
        latestPopup().getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        leave(home);
        PublishVideoActivity form = exportToPublish(home, day);
        AppStart.await(() -> "北京味道".equals(text(form, R.id.tv_albun)));
        ((EditText) form.findViewById(R.id.et_video_name)).setText(title);
        form.findViewById(R.id.sfl_title_right).performClick();
        Dialog cover = ShadowDialog.getLatestDialog();
        assertEquals("是否使用视频默认缩略图？", text(cover.getWindow().getDecorView(), R.id.dialog_text));
        cover.findViewById(R.id.dialog_ok).performClick();
        return backHome(home, form);
    }

    /** The home screen is left for the screens of a publish. */
    static void leave(HomeActivity home) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
    }

    /**
     * Once the form is done, the home screen comes back (singleTask: the running one) with the new
     * upload as the form hands it over. Gives its id.
     */
    static long backHome(HomeActivity home, PublishVideoActivity form) throws InterruptedException {
        AppStart.await(form::isFinishing);
        Intent uploading = shadowOf(form).getNextStartedActivity();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnNewIntent(home, uploading);
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        AppStart.runMainLooper(10);
        return uploading.getLongExtra(PublishVideoActivity.VIDEO_ID, 0);
    }

    /** The network becomes type (-1: none), and the system tells the app. */
    static void networkChanges(int type) throws InterruptedException {
        onNetwork(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.runMainLooper(10);
    }

    /** The list of the 视频 tab's last page, the uploads. */
    static ListView uploadsList(HomeActivity home) {
        return VideoJobsTest.bankTab(home, VideoBank4thFragment.class).getView().findViewById(R.id.video_1st_list_view);
    }

    /** The first row of the uploads' page, as shown. */
    static View uploadRow(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    /** The first row of the uploads' page shows this state and progress. */
    static boolean shows(ListView list, String state, String progress) {
        View row = uploadRow(list);
        return row != null && state.equals(text(row, R.id.home_my_new_video_tip))
                && progress.equals(text(row, R.id.home_my_new_video_tip_tv_id));
    }

    static void onNetwork(int type) {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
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
