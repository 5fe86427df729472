/*
 * Drives the 我的 tab's screens from a real login through AppStart and checks both what they show
 * and what the backend replacement recorded. Each test taps a row on HomeActivity, builds the
 * started screen from the intent its shadow captured, and waits with AppStart.await for the
 * asynchronous answers. Paging checks count the backend's calls by path before and after
 * scrolling, so an extra load shows up as a larger count. Tests that raise the latest version put
 * "1.7.4" back in a finally block, because myTab expects it as the current and newest version.
 */
package com.dralatec.bf8.activity;

import static com.dralatec.bf8.activity.EarningsJobsTest.rows;
import static com.dralatec.bf8.activity.EarningsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.server.BackendServer;
import com.dralatec.bf8.server.Earnings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The 我的 tab's jobs from the start, logged in as the seeded creator, against the backend
 * replacement: columns, messages, the rules page, feedback, about, the mobile-data switches.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {
    /**
     * The creator's id, used to read that account's columns and red points straight from the
     * backend and compare them with the screens.
     */
    private static final long UID = Accounts.CREATOR_UID;
    /** The seeded column that shares earnings (Videos). */
    private static final String EARNING_COLUMN = "家常菜";
    /**
     * Fetched again before each test; the tests read its column list, call log, feedback and red
     * points.
     */
    private BackendServer backend;

    @Before
    public void seeded() {
        backend = TestBF8Application.backend();
    }

    /**
     * 栏目管理: the columns by pages; a new one (a short description refused, no category refused,
     * then added, last in the list); its title changed; in edit mode the column that shares earnings
     * refused, the new one deleted.
     */
    @Test
    public void columns() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        home.findViewById(R.id.my_info_part_manage_ll_id).performClick();
        // The tap only records the intent, so the screen is built by hand from it; the controller
        // is kept so reopen can cycle it through a restart.
        ActivityController<ColumnManageActivity> controller = Robolectric.buildActivity(ColumnManageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ColumnManageActivity manage = controller.get();
        ListView list = manage.findViewById(R.id.lv_column);
        List<String> columns = backend.earnings().columnTitles(UID);
        // More than 20 seeded columns are needed, because the first page holds exactly 20 and the
        // second-page load must have something to bring.
        assertTrue(columns.size() > 20);
        AppStart.await(() -> titles(list).equals(columns.subList(0, 20)));
        // Baseline of list calls once the first page is shown; the next checks are relative to it.
        long pages = calls("/wmlist.do");
        AppStart.scrollToEnd(list);
        AppStart.await(() -> titles(list).equals(columns));
        AppStart.scrollToEnd(list);
        // Two calls beyond the baseline: the first scroll fetches the rest, the second scroll one
        // more that finds nothing new.
        AppStart.await(() -> calls("/wmlist.do") == pages + 2);
        // Runs two seconds of frames so that a list that keeps reloading at its end would raise
        // the count checked next.
        leftAlone();
        assertEquals(pages + 2, calls("/wmlist.do")); // left at its end, the list loads nothing more
        assertEquals(columns, titles(list));

        manage.findViewById(R.id.ll_add_column).performClick();
        AddColumnActivity add = Robolectric.buildActivity(AddColumnActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_column_title)).setText("后海的黄昏");
        ((EditText) add.findViewById(R.id.et_column_description)).setText("太短了");
        // The title bar's right button saves; the description length is checked before the
        // category.
        add.findViewById(R.id.sfl_title_right).performClick();
        assertEquals("描述不能少于20字", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_column_description)).setText("每天傍晚在后海边拍下的湖面、游船和归家的人们。");
        add.findViewById(R.id.sfl_title_right).performClick();
        assertEquals("分类不能为空", ShadowToast.getTextOfLatestToast());
        pickCategory(add);
        assertEquals("美食", text(add, R.id.tv_column_type));
        add.findViewById(R.id.sfl_title_right).performClick();
        // Awaited because the add is a round trip to the backend; the success toast and the result
        // are only set once the screen finishes.
        AppStart.await(add::isFinishing);
        assertTrue(ShadowToast.showedToast("增加栏目成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new column's id comes back as a string extra and is matched further on against the
        // long extra the edit screen receives.
        String id = shadowOf(add).getResultIntent().getStringExtra("COLUMN_ID");
        // The new column is expected right after all the seeded ones, at index columns.size().
        int last = columns.size();
        // Reloading is needed because the list on screen was filled before the add.
        reopen(controller, list, last);
        assertEquals("后海的黄昏", titles(list).get(last));

        list.performItemClick(null, last, 0);
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals(Long.parseLong(id), edit.getLongExtra("ALBUMID", 0));
        UpdateColumnActivity update = Robolectric.buildActivity(UpdateColumnActivity.class, edit).setup().get();
        // The edit screen loads the column itself, so the title field is empty until its answer
        // arrives.
        AppStart.await(() -> "后海的黄昏".equals(text(update, R.id.et_column_title)));
        assertEquals("美食", text(update, R.id.tv_column_type));
        ((EditText) update.findViewById(R.id.et_column_title)).setText("后海的黄昏与夜色");
        update.findViewById(R.id.sfl_title_right).performClick();
        AppStart.await(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        reopen(controller, list, last);
        assertEquals("后海的黄昏与夜色", titles(list).get(last));
        // Switches the list into edit mode; the same view then reads 确定 and the rows show their
        // delete buttons.
        manage.findViewById(R.id.edit_status_text).performClick();
        assertEquals("确定", text(manage, R.id.edit_status_text));
        int earning = titles(list).indexOf(EARNING_COLUMN);
        // row builds a fresh view for that position from the wrapped adapter, so its delete button
        // can be tapped without a layout pass.
        row(list, earning).findViewById(R.id.iv_delete_column).performClick();
        assertEquals("分成中，不能删除", ShadowToast.getTextOfLatestToast());
        row(list, last).findViewById(R.id.iv_delete_column).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.await(() -> "栏目删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete both the list and the backend match the seeded list again, so later
        // tests see the columns as they were.
        assertEquals(columns, titles(list));
        assertEquals(columns, backend.earnings().columnTitles(UID));
    }

    /** 关于我们 with a newer version clears the version flag only; the unread message keeps its dot. */
    @Test
    public void aboutLeavesTheMessageDot() throws Exception {
        // Restored in the finally block even when an assertion fails.
        backend.data().setLatestVersion(6, "1.8.0");
        try {
            HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
            View dot = home.findViewById(R.id.iv_new_message);
            // Both dots must be showing first, or the later check that the message dot stays would
            // pass without it ever having loaded.
            AppStart.await(() -> dot.getVisibility() == View.VISIBLE
                    && home.findViewById(R.id.iv_new_version).getVisibility() == View.VISIBLE);
            VideoJobsTest.quiet();
            // Taken after the login's answers have settled, so exactly one new red-point call can
            // be attributed to the about tap.
            long cleared = calls("/updateRedPoint.do");
            home.findViewById(R.id.my_info_about_me_ll_id).performClick();
            AppStart.await(() -> calls("/updateRedPoint.do") == cleared + 1);
            VideoJobsTest.quiet();
            assertEquals(View.VISIBLE, dot.getVisibility());
            // The backend still holds the message flag, so only the version flag was cleared.
            assertTrue(backend.videos().redPoint(UID, "message"));
        } finally {
            backend.data().setLatestVersion(6, "1.7.4");
        }
    }

    /** 站内消息: twenty to a page, the rest on the next with 没有更多数据; a message opens in full. */
    @Test
    public void messages() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        View dot = home.findViewById(R.id.iv_new_message);
        AppStart.await(() -> dot.getVisibility() == View.VISIBLE); // 我的 opened as a guest, then the login
        VideoJobsTest.quiet(); // the login's answers all in
        home.findViewById(R.id.my_info_station_message_ll_id).performClick();
        // Opening the messages clears the dot both on screen and in the backend.
        AppStart.await(() -> dot.getVisibility() != View.VISIBLE && !backend.videos().redPoint(UID, "message"));
        StationMessageActivity screen = Robolectric.buildActivity(StationMessageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.lv_message_list);
        AppStart.await(() -> rows(list, R.id.tv_title).size() == 20);
        // The newest message comes first, numbered with the total count of seeded messages.
        assertEquals("千里眼周报 第" + Earnings.CREATOR_MESSAGES + "期", rows(list, R.id.tv_title).get(0));
        long pages = calls("/m_list.do");
        AppStart.scrollToEnd(list);
        // The second page brings the full count, and the empty answer that follows raises 没有更多数据.
        AppStart.await(() -> rows(list, R.id.tv_title).size() == Earnings.CREATOR_MESSAGES);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        AppStart.scrollToEnd(list);
        AppStart.await(() -> calls("/m_list.do") == pages + 2);
        leftAlone();
        assertEquals(pages + 2, calls("/m_list.do")); // left at its end, the list loads nothing more

        // Position 20 is the first row of the second page.
        View row = list.getAdapter().getView(20, null, list);
        assertEquals("千里眼周报 第5期", text(row, R.id.tv_title));
        list.performItemClick(row, 20, 20);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("千里眼周报 第5期", text(detail, R.id.tv_title));
        // The detail screen shows the same creation time the list row showed.
        assertEquals(text(row, R.id.tv_create_time), text(detail, R.id.tv_create_time));
        WebView page = detail.findViewById(R.id.wv_message);
        // The body is loaded as HTML data with a base URL, so it is checked through that call
        // rather than a loaded URL.
        assertEquals("<p>第5期：本周精选视频与创作者动态。</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    /**
     * 我的: 招募规则 opens the recruit page appConfig names, 奖励规则 its page; feedback (empty
     * refused, a contact neither QQ nor mail refused, then sent and kept); 关于我们 (a newer version
     * offered and its download opened, then up to date); the two mobile-data switches turned on and
     * kept (the app turns them off again at its next start).
     */
    @Test
    public void myTab() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        home.findViewById(R.id.my_info_part_guize_ll_id).performClick();
        // The start is awaited and only peeked at, since the recruit page's address comes from the
        // loaded app config.
        AppStart.await(() -> shadowOf(home).peekNextStartedActivity() != null && ShowActivity.class.getName()
                .equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        ShowActivity rules = Robolectric.buildActivity(ShowActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals("千里眼招募计划", text(rules, R.id.inculde_title_bar_middle));
        assertEquals(backend.baseUrl() + "/h5/bf8_recruit.html",
                shadowOf((WebView) rules.findViewById(R.id.show_activity_web_view)).getLastLoadedUrl());
        // This page shows no bottom button.
        assertEquals(View.GONE, rules.findViewById(R.id.show_activity_bottom_button).getVisibility());
        // The award row appears only after its data has loaded, so tapping it earlier would do
        // nothing.
        AppStart.await(() -> home.findViewById(R.id.my_info_award_rule_ll_id).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.my_info_award_rule_ll_id).performClick();
        assertEquals("奖励规则", shadowOf(home).getNextStartedActivity().getStringExtra("title"));

        home.findViewById(R.id.my_info_idea_back_ll_id).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Submitting with an empty text is refused before the contact is looked at.
        feedback.findViewById(R.id.rl_submit).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("上传时希望能看到剩余时间");
        ((EditText) feedback.findViewById(R.id.et_contact_information)).setText("老北京");
        feedback.findViewById(R.id.rl_submit).performClick();
        // Awaited, unlike the empty-text refusal checked right after its tap.
        AppStart.await(() -> "提交失败，请确认qq或邮箱账号".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) feedback.findViewById(R.id.et_contact_information)).setText("10086123");
        feedback.findViewById(R.id.rl_submit).performClick();
        AppStart.await(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The backend keeps each feedback as the contact, a colon and the text.
        assertEquals(Collections.singletonList("10086123: 上传时希望能看到剩余时间"), backend.earnings().feedback());

        backend.data().setLatestVersion(6, "1.8.0");
        try {
            home.findViewById(R.id.my_info_about_me_ll_id).performClick();
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            assertEquals("1.7.4", text(about, R.id.tv_current_version_number));
            // The newest version arrives after the screen opens, so the label is polled.
            AppStart.await(() -> "最新版本为：1.8.0".equals(text(about, R.id.tv_current_version)));
            about.findViewById(R.id.ll_version_test).performClick();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the main looper run so the download start is recorded before it is read.
            AppStart.runMainLooper(10);
            Intent download = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(backend.baseUrl() + "/download/bf8-1.8.0.apk", download.getDataString());
        } finally {
            backend.data().setLatestVersion(6, "1.7.4");
        }
        home.findViewById(R.id.my_info_about_me_ll_id).performClick();
        AboutUsActivity upToDate = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // With the version restored, the freshly opened screen reports no new version on its own,
        // and a tap says it is current.
        AppStart.await(() -> "没有发现新版本".equals(ShadowToast.getTextOfLatestToast()));
        upToDate.findViewById(R.id.ll_version_test).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Both switches start off, shown by their close icons.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_stream_close).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_video_stream_close).getVisibility());
        home.findViewById(R.id.my_info_mobile_stream_ll_id).performClick();
        home.findViewById(R.id.my_info_mobile_video_stream_ll_id).performClick();
        home.findViewById(R.id.home_first_rb_id).performClick();
        // Leaving the tab and coming back shows that the switches' on state holds past a tab
        // change.
        home.findViewById(R.id.home_fourth_rb_id).performClick();
        AppStart.runMainLooper(10);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), Arrays.asList(
                home.findViewById(R.id.iv_stream_open).getVisibility(), home.findViewById(R.id.iv_stream_close).getVisibility(),
                home.findViewById(R.id.iv_video_stream_open).getVisibility(),
                home.findViewById(R.id.iv_video_stream_close).getVisibility()));
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Both switches are kept as booleans in the config preferences, false when absent.
        assertTrue(config.getBoolean("mobile_upload_tip", false) && config.getBoolean("mobile_play_tip", false));
    }

    /** Back on the column list (it loads its first page again), loaded to its second page, which has the row at index. */
    private static void reopen(ActivityController<ColumnManageActivity> controller, ListView list, int index)
            throws InterruptedException {
        // Pause, stop, restart and resume, the order the system uses; the screen then reloads from
        // its first page, hence the wait for 20 rows before scrolling.
        controller.pause().stop().restart().resume();
        AppStart.await(() -> titles(list).size() == 20);
        AppStart.scrollToEnd(list);
        // Strictly more than index, so the row at index exists. For index 25 the list needs at
        // least 26 rows.
        AppStart.await(() -> titles(list).size() > index);
    }

    /** The screen left alone for 2 s: its frames drawn, the answers that come taken in. */
    private static void leftAlone() throws InterruptedException {
        // Twenty frames of 100 ms of looper time make the two seconds; the short real sleep
        // between frames lets backend answers arrive.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The calls the backend answered whose path ends so. */
    private long calls(String path) {
        // Counts every matching call made so far; callers compare counts before and after an
        // action.
        return backend.calls().stream().filter(c -> c.endsWith(path)).count();
    }

    private static View row(ListView list, int position) {
        // Unwraps the HeaderViewListAdapter, so positions count data rows only, whatever header or
        // footer views the list carries.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** Opens the category picker once the categories have loaded, and takes the first. */
    private static void pickCategory(Activity form) throws InterruptedException {
        // The tap is retried on each poll, because before the categories load the tap shows no
        // picker.
        AppStart.await(() -> {
            form.findViewById(R.id.rl_type).performClick();
            PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return picker != null && picker.isShowing();
        });
        // Confirms without turning the wheel, keeping the first category, which the caller expects
        // to be 美食.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_finish).performClick();
    }

    private static List<String> titles(ListView list) {
        // Reads every column title the adapter holds, which is the list the tests compare with the
        // backend.
        return rows(list, R.id.tv_column_title);
    }
}
