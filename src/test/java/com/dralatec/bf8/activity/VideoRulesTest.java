/*
 * Robolectric checks of video rules against the seeded test backend, driving the real activities
 * and fragments through shared helpers from VideoJobsTest. Each test logs in or starts as a guest,
 * opens a screen, taps views, then asserts on visibility, texts and toasts. Screens opened by an
 * intent are built from the intent the previous activity recorded as started. Asynchronous loads
 * are waited on with AppStart.await before any assertion reads them. The last test also checks the
 * backend's video store and call log, so it can see which requests reached the server.
 */
package com.dralatec.bf8.activity;

import static com.dralatec.bf8.activity.VideoJobsTest.bankTab;
import static com.dralatec.bf8.activity.VideoJobsTest.latestPopup;
import static com.dralatec.bf8.activity.VideoJobsTest.loggedIn;
import static com.dralatec.bf8.activity.VideoJobsTest.openBank;
import static com.dralatec.bf8.activity.VideoJobsTest.openDetails;
import static com.dralatec.bf8.activity.VideoJobsTest.pushClick;
import static com.dralatec.bf8.activity.VideoJobsTest.row;
import static com.dralatec.bf8.activity.VideoJobsTest.rows;
import static com.dralatec.bf8.activity.VideoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.fragment.VideoBank1stFragment;
import com.dralatec.bf8.fragment.VideoBank2ndFragment;
import com.dralatec.bf8.fragment.VideoBank3rdFragment;
import com.dralatec.bf8.server.Videos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the video jobs rest on: what a video's state allows, the guest's player, the title's limits. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    /**
     * Video store of the seeded backend; read at the end of titleLimits to prove a refused title
     * left the stored one untouched.
     */
    private Videos videos;

    /**
     * Runs before every test, so each test reads the backend that TestBF8Application currently
     * holds.
     */
    @Before
    public void seeded() {
        videos = TestBF8Application.backend().videos();
    }

    /**
     * A graded row offers no delete, a transcoding one no share; failed rows open nothing, adopted
     * rows offer share only; a transcoding video's details tell it and don't play it.
     */
    @Test
    public void whatAVideosStateAllows() throws Exception {
        HomeActivity home = loggedIn();
        VideoBank1stFragment uploaded = openBank(home);
        // Row 0 of the uploaded tab is a graded video, and row 5 is the transcoding one.
        View graded = row(uploaded.listView, 0);
        assertEquals(View.INVISIBLE, graded.findViewById(R.id.ic_delete_layout).getVisibility());
        assertEquals(View.VISIBLE, graded.findViewById(R.id.ic_share_layout).getVisibility());
        View transcoding = row(uploaded.listView, 5);
        assertEquals("转码中", text(transcoding, R.id.home_my_new_video_tip_tv_id));
        assertEquals(View.GONE, transcoding.findViewById(R.id.ic_share_layout).getVisibility());
        // A transcoding row hides share with GONE, but a graded row hides delete with INVISIBLE,
        // so the two checks compare against different constants.
        assertEquals(View.VISIBLE, transcoding.findViewById(R.id.ic_delete_layout).getVisibility());

        ListView failed = bankTab(home, VideoBank2ndFragment.class).listView;
        // The failed tab fills asynchronously; waiting for its 4 rows keeps the click on row 0
        // from landing on an empty list.
        AppStart.await(() -> rows(failed).getCount() == 4);
        row(failed, 0).findViewById(R.id.item_video_bank).performClick();
        // A null next started activity means tapping a failed row launched nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.video_bank_radio_button_3rd_id).performClick();
        // The main looper is run after the tab click so the third tab is shown before its
        // fragment's list is read.
        AppStart.runMainLooper(10);
        ListView adopted = bankTab(home, VideoBank3rdFragment.class).listView;
        AppStart.await(() -> rows(adopted).getCount() == 7);
        assertEquals(View.GONE, row(adopted, 0).findViewById(R.id.ic_delete_layout).getVisibility());
        assertEquals(View.VISIBLE, row(adopted, 0).findViewById(R.id.ic_share_layout).getVisibility());

        // The transcoding row view captured on the first tab is still clicked here, and it is its
        // click that records the details intent.
        transcoding.findViewById(R.id.item_video_bank).performClick();
        // The details screen is built from the intent the home activity recorded, so it receives
        // whatever extras the row click put there.
        VideoDetailsInfoActivity details = Robolectric.buildActivity(VideoDetailsInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.await(() -> "豆汁儿初体验".equals(text(details, R.id.home_my_new_video_title_tv_id)));
        assertEquals("转码中不可播放", text(details, R.id.video_details_status_id));
        assertEquals(View.GONE, details.findViewById(R.id.home_my_new_video_play_iv_id).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.inculde_title_bar_right).getVisibility());
        // Tapping the picture is refused with a toast, and no player is started.
        details.findViewById(R.id.home_my_new_video_pic_iv_id).performClick();
        assertEquals("视频状态不支持播放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /**
     * A guest taps the featured video's banner: the player gets its details and streams without a
     * login. A push for a video that is gone opens the player, which tells it and closes.
     */
    @Test
    public void guestPlaysTheFeaturedVideoAndAGoneOneIsTold() throws Exception {
        HomeActivity home = AppStart.startToHome(20_000);
        ListView banners = home.findViewById(R.id.home_activity_list_view_id);
        // The adapter builds the row at position 2, which is then clicked at position 2 with id 2,
        // as a real list tap would be.
        banners.performItemClick(banners.getAdapter().getView(2, null, banners), 2, 2);
        PlayVideoWithSohuActivity featured = Robolectric.buildActivity(PlayVideoWithSohuActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.await(() -> "外婆的红烧肉".equals(text(featured, R.id.video_title))
                && "05:30".equals(text(featured, R.id.video_all_time_id)));
        assertEquals("高清", text(featured, R.id.definition));
        featured.finish();

        // The push carries a vid the seeded backend doesn't have, so the player's details request
        // fails.
        PlayVideoWithSohuActivity gone = Robolectric.buildActivity(PlayVideoWithSohuActivity.class,
                pushClick(home, "{action:'playpage', vid:'9999'}")).setup().get();
        // The test waits for the player to finish by itself, and only then reads the toast it
        // left.
        AppStart.await(gone::isFinishing);
        assertEquals("获取数据异常", ShadowToast.getTextOfLatestToast());
    }

    /** The dialog refuses an unchanged title and one over 50 characters; the replacement refuses a blank one. */
    @Test
    public void titleLimits() throws Exception {
        VideoDetailsInfoActivity details = openDetails(2);
        AppStart.await(() -> "西四胡同的清晨".equals(text(details, R.id.home_my_new_video_title_tv_id)));
        details.findViewById(R.id.inculde_title_bar_right).performClick();
        latestPopup().getContentView().findViewById(R.id.popup_get_edit_title).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.et_title);
        // Confirming without any edit is refused before any request is sent.
        edit.findViewById(R.id.sure).performClick();
        assertEquals("标题无更改", ShadowToast.getTextOfLatestToast());
        // 51 copies of one character make a title one over the limit; the counter shows 50 − 51 =
        // -1 remaining.
        title.setText(new String(new char[51]).replace('\0', '京'));
        assertEquals("-1/50", text(edit.getWindow().getDecorView(), R.id.size_count));
        edit.findViewById(R.id.sure).performClick();
        assertEquals("标题大于50个字符", ShadowToast.getTextOfLatestToast());
        // A title of spaces gets past the dialog's own checks, so the request is sent and the
        // refusal comes back from the backend.
        title.setText("   ");
        edit.findViewById(R.id.sure).performClick();
        AppStart.await(() -> "修改标题失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("西四胡同的清晨", videos.title(Videos.FIRST_SEEDED));
        assertTrue(TestBF8Application.backend().calls().contains("POST /user/a/wvideo/update.do"));
    }
}
