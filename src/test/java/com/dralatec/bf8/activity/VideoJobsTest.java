/*
 * Robolectric tests for the logged-in creator's video jobs against the backend replacement: the 首页
 * tab, the three 视频 lists, a video's details, playback, sharing and push. Each test starts through
 * loggedIn, drives views by id, and waits on conditions or on quiet, which runs the main looper
 * until the backend sees no more calls. Results are checked both on screen and in the
 * replacement's state through the videos field and the call log. The static helpers at the end
 * find fragments, rows behind the list header, the latest popup and view text. The upload tests
 * reuse them too.
 */
package com.dralatec.bf8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.adapter.VideoBankListViewAdapter;
import com.dralatec.bf8.fragment.Home1stFragment;
import com.dralatec.bf8.fragment.Home3rdFragment;
import com.dralatec.bf8.fragment.Home2ndFragment;
import com.dralatec.bf8.fragment.VideoBank1stFragment;
import com.dralatec.bf8.fragment.VideoBank2ndFragment;
import com.dralatec.bf8.fragment.VideoBank3rdFragment;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.server.Videos;
import com.dralatec.bf8.umengpush.MyNotificationService;
import com.dralatec.bf8.umengpush.MyPushIntentService;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.popup.SelectVideoPopuWindow;
import com.dralatec.bf8.view.popup.SharePopupWindow;
import com.prirotor.picker.WheelView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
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

import java.time.Duration;

/**
 * The video jobs from the start, logged in as the creator, against the backend replacement: the
 * home tab, the video bank, the details, playback, push and share.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * The replacement's video records, taken before each test. Tests read red points, titles,
     * columns and whether a video still exists.
     */
    private Videos videos;

    @Before
    public void seeded() {
        videos = TestBF8Application.backend().videos();
    }

    /** 首页: my two newest videos, the publisher card, the red points shown, then cleared by 消息 and 全部. */
    @Test
    public void homeTabLoggedIn() throws Exception {
        HomeActivity home = loggedIn();
        home.findViewById(R.id.home_first_rb_id).performClick();
        View tab = fragmentView(home, Home1stFragment.class);
        ListView mine = tab.findViewById(R.id.home_first_video_lv_id);
        // The list must have an adapter before it can be counted. One row shows two videos, left
        // and right, so a count of 1 holds the two newest.
        AppStart.await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1
                && "胡同里的早餐摊".equals(text(mine.getAdapter().getView(0, null, mine),
                R.id.home_my_new_video_title_tv_id_left)));
        View row = mine.getAdapter().getView(0, null, mine);
        assertEquals("外婆的红烧肉", text(row, R.id.home_my_new_video_title_tv_id_right));
        assertEquals("A级", text(row, R.id.home_my_new_video_tip_tv_id_left));
        assertEquals("2档", text(row, R.id.home_my_new_video_dangwei_tv_id_left));
        assertEquals("S级", text(row, R.id.home_my_new_video_tip_tv_id_right));

        AppStart.await(() -> Accounts.CREATOR_NICK.equals(text(tab, R.id.home_user_name_tv)));
        assertEquals("粉丝", text(tab, R.id.home_user_info_0_tv));
        assertEquals("1280", text(tab, R.id.home_user_info_0_number_tv));
        assertEquals("9万", text(tab, R.id.home_user_info_all_play_number_tv));
        assertEquals("7", text(tab, R.id.home_user_info_accept_number_tv));

        View messageDot = tab.findViewById(R.id.iv_message_red);
        View videoDot = home.findViewById(R.id.iv_new_video);
        View myDot = home.findViewById(R.id.iv_new_version_or_message);
        AppStart.await(() -> messageDot.getVisibility() == View.VISIBLE && videoDot.getVisibility() == View.VISIBLE
                && myDot.getVisibility() == View.VISIBLE);
        quiet(); // the login's answers all in

        // Opening the messages clears the message dot and the 我的 dot, and the backend's message
        // red point. The video dot stays until 全部 is tapped.
        tab.findViewById(R.id.inculde_title_bar_right).performClick();
        assertEquals(StationMessageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppStart.await(() -> messageDot.getVisibility() != View.VISIBLE && myDot.getVisibility() != View.VISIBLE);
        assertFalse(videos.redPoint(Accounts.CREATOR_UID, "message"));
        assertEquals(View.VISIBLE, videoDot.getVisibility());

        tab.findViewById(R.id.fragment_1st_show_all_video_id).performClick();
        AppStart.runMainLooper(10);
        assertTrue(((RadioButton) home.findViewById(R.id.home_second_rb_id)).isChecked());
        assertEquals(View.GONE, videoDot.getVisibility());
        AppStart.await(() -> !videos.redPoint(Accounts.CREATOR_UID, "video"));

        // A new message: back on 首页, pulled down, its dot shows again.
        videos.messageArrived(Accounts.CREATOR_UID);
        home.findViewById(R.id.home_first_rb_id).performClick();
        ((SwipeRefreshLayout.OnRefreshListener) fragment(home, Home1stFragment.class)).onRefresh();
        AppStart.await(() -> messageDot.getVisibility() == View.VISIBLE && myDot.getVisibility() == View.VISIBLE);
    }

    /** 视频: the three lists, load more and refresh, delete (cancel, then OK), share from a row, open a row. */
    @Test
    public void videoBank() throws Exception {
        HomeActivity home = loggedIn();
        VideoBank1stFragment uploaded = openBank(home);
        // The adapter behind the header, read again in the later checks as rows load, refresh and
        // are deleted.
        VideoBankListViewAdapter rows = rows(uploaded.listView);
        assertEquals("胡同里的早餐摊", text(row(uploaded.listView, 0), R.id.home_my_new_video_title_tv_id));
        assertEquals("审核中", text(row(uploaded.listView, 6), R.id.home_my_new_video_tip_tv_id));

        // The second tab's fragment is found without a click. The third is looked up only after
        // its radio button is clicked.
        VideoBank2ndFragment failed = bankTab(home, VideoBank2ndFragment.class);
        AppStart.await(() -> rows(failed.listView).getCount() == 4);
        assertEquals("审核未通过", text(row(failed.listView, 0), R.id.home_my_new_video_tip_tv_id));
        home.findViewById(R.id.video_bank_radio_button_3rd_id).performClick();
        AppStart.runMainLooper(10);
        VideoBank3rdFragment adopted = bankTab(home, VideoBank3rdFragment.class);
        AppStart.await(() -> rows(adopted.listView).getCount() == 7);
        assertEquals("S级", text(row(adopted.listView, 1), R.id.home_my_new_video_tip_tv_id));
        home.findViewById(R.id.video_bank_radio_button_1st_id).performClick();
        AppStart.runMainLooper(10);

        // Scrolled to the last row: the next page, short, so there is no more.
        AppStart.scrollToEnd(uploaded.listView);
        // 22 rows are the first page plus a second page shorter than a full one, which is why the
        // toast says there is no more.
        AppStart.await(() -> rows.getCount() == 22 && "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        uploaded.listView.setSelection(0);
        // Back at the top, and the load-more calls have settled, so the refresh below is not raced
        // by a page still arriving.
        quiet();
        // Pulled down: page 1 again.
        uploaded.onRefresh();
        // A refresh replaces the rows rather than adding to them, so the count falls back to one
        // page.
        AppStart.await(() -> rows.getCount() == Videos.PAGE_SIZE);

        // Delete 胡同里的鸽哨: cancel keeps it, OK removes it here and in the replacement.
        row(uploaded.listView, 6).findViewById(R.id.ic_delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_cancel).performClick();
        // Gives any call the cancel might start time to run before the video is checked as still
        // there.
        AppStart.runMainLooper(50);
        assertTrue(videos.exists(3105));
        row(uploaded.listView, 6).findViewById(R.id.ic_delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
        // After the delete the page is full again and the later rows move up one place. The row at
        // 5 is unchanged, and 6 now holds the video that was at 7.
        AppStart.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getCount() == Videos.PAGE_SIZE
                && "豆汁儿初体验".equals(text(row(uploaded.listView, 5), R.id.home_my_new_video_title_tv_id))
                && "周末逛潘家园".equals(text(row(uploaded.listView, 6), R.id.home_my_new_video_title_tv_id)));
        assertFalse(videos.exists(3105));

        // Share 西四胡同的清晨: its share board.
        row(uploaded.listView, 2).findViewById(R.id.ic_share_layout).performClick();
        // Awaited, as the board may only show once an answer comes back.
        AppStart.await(() -> latestPopup() instanceof SharePopupWindow && latestPopup().isShowing());
        assertEquals("西四胡同的清晨", ((SharePopupWindow) latestPopup()).getTitle());
        assertEquals("00:20", text(row(uploaded.listView, 2), R.id.video_length));

        // Open it: the details of that video, to play on through the list.
        row(uploaded.listView, 2).findViewById(R.id.item_video_bank).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailsInfoActivity.class.getName(), details.getComponent().getClassName());
        // Position 2 of the first tab holds Videos.FIRST_SEEDED. The details get continue_play and
        // a tabStatus of 1.
        assertEquals(Videos.FIRST_SEEDED, details.getLongExtra("vid", 0));
        assertTrue(details.getBooleanExtra("continue_play", false));
        assertEquals(1, details.getIntExtra("tabStatus", 0));
    }

    /** 视频 → a row's details: title change (empty refused), column change, the share board, play. */
    @Test
    public void videoDetails() throws Exception {
        VideoDetailsInfoActivity details = openDetails(2);
        AppStart.await(() -> "西四胡同的清晨".equals(text(details, R.id.home_my_new_video_title_tv_id)));
        assertEquals("已发布", text(details, R.id.video_details_status_id));
        assertEquals("北京味道", text(details, R.id.video_details_play_list_name_id));
        assertEquals("美食", text(details, R.id.video_details_category_name_id));
        assertEquals("播放量860", text(details, R.id.home_my_new_video_tip_tv_id));
        assertEquals("00:20", text(details, R.id.video_length));

        details.findViewById(R.id.inculde_title_bar_right).performClick();
        latestPopup().getContentView().findViewById(R.id.popup_get_edit_title).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.et_title);
        // An empty title is refused on the device with a toast, before anything is sent.
        title.setText("");
        edit.findViewById(R.id.sure).performClick();
        assertEquals("标题为空", ShadowToast.getTextOfLatestToast());
        title.setText("西四胡同的清晨 第二版");
        edit.findViewById(R.id.sure).performClick();
        AppStart.await(() -> "西四胡同的清晨 第二版".equals(text(details, R.id.home_my_new_video_title_tv_id)));
        assertEquals("修改标题成功", ShadowToast.getTextOfLatestToast());
        // The new title is stored in the replacement, not only shown.
        assertEquals("西四胡同的清晨 第二版", videos.title(Videos.FIRST_SEEDED));

        details.findViewById(R.id.album_layout).performClick();
        PopupWindow picker = latestPopup();
        ((WheelView) picker.getContentView().findViewById(R.id.options1)).setCurrentItem(1);
        picker.getContentView().findViewById(R.id.btn_finish).performClick();
        AppStart.await(() -> "城市漫步".equals(text(details, R.id.video_details_play_list_name_id)));
        assertEquals("栏目修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("城市漫步", videos.columnOf(Videos.FIRST_SEEDED));
        assertEquals("旅行", text(details, R.id.video_details_category_name_id));

        details.findViewById(R.id.inculde_title_bar_right).performClick();
        latestPopup().getContentView().findViewById(R.id.popup_get_share).performClick();
        SharePopupWindow board = (SharePopupWindow) latestPopup();
        assertTrue(board.isShowing());
        // The board carries the changed title, so it is built from the current details, not from
        // the row first opened.
        assertEquals("西四胡同的清晨 第二版", board.getTitle());

        details.findViewById(R.id.home_my_new_video_pic_iv_id).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(PlayVideoWithSohuActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Videos.FIRST_SEEDED, play.getLongExtra("videoId", 0));
        assertTrue(play.getBooleanExtra("continue_play", false));
    }

    /**
     * Play from the details on Wi-Fi: 高清 chosen, 超清 picked, played to the end, then on to the
     * next published video of the list; a video that is gone is told.
     */
    @Test
    public void playback() throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Active Wi-Fi, so the player starts without asking about mobile data.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoDetailsInfoActivity details = openDetails(2);
        AppStart.await(() -> "西四胡同的清晨".equals(text(details, R.id.home_my_new_video_title_tv_id)));
        details.findViewById(R.id.home_my_new_video_pic_iv_id).performClick();
        PlayVideoWithSohuActivity player = Robolectric.buildActivity(PlayVideoWithSohuActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        AppStart.await(() -> "高清".equals(text(player, R.id.definition)) && "00:20".equals(text(player, R.id.video_all_time_id)));
        ListView definitions = player.findViewById(R.id.defition_list);
        // Four definitions are offered. Position 1 is 超清.
        assertEquals(4, definitions.getAdapter().getCount());

        player.findViewById(R.id.definition).performClick();
        definitions.getAdapter().getView(1, null, definitions).findViewById(R.id.defition_text).performClick();
        AppStart.await(() -> "超清".equals(text(player, R.id.definition)));
        quiet(); // the list to play on through is in
        // Ten seconds of looper time on a 00:20 clip is half way. The check allows progress from
        // 401 to 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int progress = ((SeekBar) player.findViewById(R.id.seekBar)).getProgress();
        assertTrue("half way: " + progress, progress > 400 && progress <= 500);
        // Played on to the end (the title is cleared), no further: then the next video loads, and its
        // clock must not run on (the next answer may come at once).
        for (int step = 0; step < 40 && "西四胡同的清晨".equals(text(player, R.id.video_title)); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        AppStart.await(() -> "老北京炸酱面".equals(text(player, R.id.video_title)));
        AppStart.await(() -> "00:15".equals(text(player, R.id.video_all_time_id)));
        assertFalse(player.isFinishing());
        // The next video was fetched from the stream of 3102.
        assertTrue(TestBF8Application.backend().calls().contains("GET /stream/3102.mp4"));
    }

    /** Share a row of the bank to each platform, then the details of a graded video; copy link. */
    @Test
    public void share() throws Exception {
        HomeActivity home = loggedIn();
        VideoBank1stFragment uploaded = openBank(home);
        String base = TestBF8Application.backend().baseUrl();
        // Each row holds the board button, the platform, the name the success toast begins with
        // and the expected thumbnail. The first two platforms get a bundled logo resource. The
        // other three get the video's image from the backend.
        Object[][] platforms = {
                {R.id.rl_wechat, SHARE_MEDIA.WEIXIN, "微信", "res:" + R.mipmap.sohulogo},
                {R.id.rl_friends_circle, SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈", "res:" + R.mipmap.sohulogo},
                {R.id.rl_sina_blog, SHARE_MEDIA.SINA, "新浪微博", base + "/img/video-3101.png"},
                {R.id.rl_qq, SHARE_MEDIA.QQ, "QQ", base + "/img/video-3101.png"},
                {R.id.rl_alipay, SHARE_MEDIA.ALIPAY, "支付宝", base + "/img/video-3101.png"},
        };
        for (Object[] platform : platforms) {
            // The board is opened again each round, as a share leaves through ThirdShareActivity.
            row(uploaded.listView, 2).findViewById(R.id.ic_share_layout).performClick();
            AppStart.await(() -> latestPopup() instanceof SharePopupWindow && latestPopup().isShowing());
            UMWeb page = shareTo(home, (Integer) platform[0], (SHARE_MEDIA) platform[1], platform[2] + " 分享成功啦");
            assertEquals(base + "/h5/video-3101.html", page.url);
            assertEquals("西四胡同的清晨", page.title);
            assertEquals("西四胡同的清晨，老北京拍摄。", page.description);
            assertEquals(platform[3], page.thumb.source);
        }

        row(uploaded.listView, 0).findViewById(R.id.item_video_bank).performClick();
        VideoDetailsInfoActivity details = Robolectric.buildActivity(VideoDetailsInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Row 0 is a graded video, so its status reads A级2档 and its share page is the one of 3001.
        AppStart.await(() -> "A级2档".equals(text(details, R.id.video_details_status_id)));
        details.findViewById(R.id.inculde_title_bar_right).performClick();
        UMWeb page = shareTo(details, R.id.rl_qq, SHARE_MEDIA.QQ, "QQ 分享成功啦");
        assertEquals(base + "/h5/video-3001.html", page.url);
        assertEquals("胡同里的早餐摊", page.title);

        details.findViewById(R.id.inculde_title_bar_right).performClick();
        // Copy link puts the same page URL on the clipboard that the shares use.
        latestPopup().getContentView().findViewById(R.id.rl_copy_link).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        assertEquals(base + "/h5/video-3001.html", clipboard.getText().toString());
    }

    /** Taps a platform on the share board that from opened; the share screen tells the success. */
    static UMWeb shareTo(Activity from, int button, SHARE_MEDIA platform, String told) throws Exception {
        latestPopup().getContentView().findViewById(button).performClick();
        // ThirdShareActivity is built from the intent the share started. It finishes by itself
        // once the share is told.
        ThirdShareActivity screen = Robolectric.buildActivity(ThirdShareActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        AppStart.await(screen::isFinishing);
        assertEquals(told, ShadowToast.getTextOfLatestToast());
        // The UMWeb recorded for that platform, which callers check field by field.
        return UMShareAPI.sharedTo(platform);
    }

    /**
     * Push: a notification click for each action reaches its screen or tab; a message through
     * MyPushIntentService shows its notification, whose click and dismissal reach NotificationBroadcast.
     */
    @Test
    public void push() throws Exception {
        HomeActivity home = loggedIn();
        String base = TestBF8Application.backend().baseUrl();

        // An h5page action opens ShowActivity with the URL and the activity id, read back as an
        // int.
        Intent show = pushClick(home, "{action:'h5page', h5_url:'" + base + "/h5/activity-101.html', activity_id:'101',"
                + " title:'城市随手拍', pic:'" + base + "/img/activity-101.png'}");
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(base + "/h5/activity-101.html", show.getStringExtra("url"));
        assertEquals(101, show.getIntExtra("activity_id", 0));
        Intent play = pushClick(home, "{action:'playpage', vid:'3001'}");
        assertEquals(PlayVideoWithSohuActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(3001, play.getLongExtra("videoId", 0));
        assertEquals(AboutUsActivity.class.getName(), pushClick(home, "{action:'aboutpage'}").getComponent().getClassName());
        // addpage starts no screen. It shows the popup for choosing a video instead.
        assertNull(pushClick(home, "{action:'addpage'}"));
        assertTrue(latestPopup() instanceof SelectVideoPopuWindow && latestPopup().isShowing());
        pushClick(home, "{action:'userpage'}");
        assertTrue(((RadioButton) home.findViewById(R.id.home_fourth_rb_id)).isChecked());
        pushClick(home, "{action:'videopage'}");
        assertTrue(((RadioButton) home.findViewById(R.id.home_second_rb_id)).isChecked());
        AppStart.await(() -> !videos.redPoint(Accounts.CREATOR_UID, "video"));

        Application app = RuntimeEnvironment.getApplication();
        String message = "{msg_id:'m7', body:{title:'视频已采纳', text:'你的视频「外婆的红烧肉」已被采纳', ticker:'视频已采纳',"
                + " custom:'{\\'topic\\':\\'video\\'}'}, extra:{action:'videopage'}}";
        // Drains every service started so far, so the next one found is the one the push message
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the upload service the start bound
        }
        // The message goes in under the body extra and is handled through one startCommand.
        Robolectric.buildIntentService(MyPushIntentService.class, new Intent().putExtra("body", message))
                .create().startCommand(0, 1);
        // peek waits without taking the intent off the queue, so the next line can take it.
        AppStart.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent notify = shadowOf(app).getNextStartedService();
        assertEquals(MyNotificationService.class.getName(), notify.getComponent().getClassName());
        Robolectric.buildService(MyNotificationService.class, notify).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The first notification posted is the one for this message.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("视频已采纳", shadowOf(shown).getContentTitle().toString());
        assertEquals("你的视频「外婆的红烧肉」已被采纳", shadowOf(shown).getContentText().toString());

        // Dismissal clears MyNotificationService.lastMessage and starts no screen.
        shown.deleteIntent.send();
        AppStart.await(() -> MyNotificationService.lastMessage == null);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A click on the notification opens SplashActivity.
        shown.contentIntent.send();
        AppStart.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // deliverClick is used directly because profitpage only switches tabs and starts no screen
        // for pushClick to read.
        deliverClick(home, "{action:'profitpage'}");
        assertTrue(((RadioButton) home.findViewById(R.id.home_third_rb_id)).isChecked());
        AppStart.runMainLooper(10);
        View profit = fragmentView(home, Home3rdFragment.class);
        // Awaited, as the earnings figure comes from the backend after the tab opens.
        AppStart.await(() -> "1860.45".equals(text(profit, R.id.earnings_can_get_money_nubmer_id)));
    }

    /**
     * Delivers a notification click with these extras as the push SDK does, and the HomeActivity it
     * starts to the running one (singleTask); gives what that started, or null.
     */
    static Intent pushClick(HomeActivity home, String extra) throws Exception {
        deliverClick(home, extra);
        AppStart.runMainLooper(10);
        // Gives null when the action only changed the running screen, as with addpage, userpage
        // and videopage.
        return shadowOf(home).getNextStartedActivity();
    }

    static void deliverClick(HomeActivity home, String extra) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's click handler gets a UMessage whose body is fixed and whose extra holds the
        // action under test.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app,
                new UMessage(new JSONObject("{body:{title:'t', text:'x'}, extra:" + extra + "}")));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Every action must go through HomeActivity first. It is handed to the running home
        // through onNewIntent, not built as a new activity.
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, started);
    }

    /** 视频 → the row at position on the first tab → its details. */
    static VideoDetailsInfoActivity openDetails(int position) throws Exception {
        HomeActivity home = loggedIn();
        VideoBank1stFragment uploaded = openBank(home);
        row(uploaded.listView, position).findViewById(R.id.item_video_bank).performClick();
        // The details are built from the intent the row's click started, with the extras checked
        // in videoBank.
        return Robolectric.buildActivity(VideoDetailsInfoActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    /** The app started and the creator logged in, on 我的; the login screen it opened is done with. */
    static HomeActivity loggedIn() throws Exception {
        return AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
    }

    /** 视频: its first tab once the first page is shown. */
    static VideoBank1stFragment openBank(HomeActivity home) throws Exception {
        // The looper runs after the tab click so the bank's fragments are attached before they are
        // looked up.
        home.findViewById(R.id.home_second_rb_id).performClick();
        AppStart.runMainLooper(10);
        VideoBank1stFragment uploaded = bankTab(home, VideoBank1stFragment.class);
        // Returns only once the first page is full, so callers can reach any row of it.
        AppStart.await(() -> rows(uploaded.listView).getCount() == Videos.PAGE_SIZE);
        return uploaded;
    }

    static <T extends Fragment> T bankTab(HomeActivity home, Class<T> type) {
        // Searches the pages inside Home2ndFragment's child manager. The AssertionError means that
        // page is not attached yet.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof Home2ndFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return type.cast(page);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper until the backend has had no call for 300 ms. */
    static void quiet() throws InterruptedException {
        int calls;
        do {
            calls = TestBF8Application.backend().calls().size();
            // Six rounds of 50 ms make the 300 ms window. A call that arrives inside the window
            // changes the count and starts another round. This never returns while calls keep
            // arriving.
            for (int i = 0; i < 6; i++) {
                AppStart.runMainLooper(50);
            }
        } while (calls != TestBF8Application.backend().calls().size());
    }

    static PopupWindow latestPopup() {
        // The latest popup the whole application has shown, not one tied to a given screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static VideoBankListViewAdapter rows(ListView list) {
        // The lists have a header, so the wrapped adapter is read. Its positions are counted past
        // the header.
        return (VideoBankListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the list at position (past the header), as the list shows it. */
    static View row(ListView list, int position) {
        // With no view to reuse, the adapter builds a fresh row for that position each time.
        return rows(list).getView(position, null, list);
    }

    static View fragmentView(HomeActivity home, Class<? extends Fragment> type) {
        return fragment(home, type).getView();
    }

    static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        // Only top-level fragments are searched, and the first match is returned.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(Activity screen, int id) {
        // Reads from the window's decor view, so any view in the activity can be found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // The id must name a TextView or a subclass of it. Any other view fails the cast, and an
        // id not found fails on null.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
