package com.dralatec.bf8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.fragment.Home1stFragment;
import com.dralatec.bf8.server.Accounts;
import com.dralatec.bf8.server.Videos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The video jobs from the start, logged in as the creator, against the backend replacement: the
 * home tab, the video bank, the details, playback, push and share.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private Videos videos;

    @Before
    public void seeded() {
        TestBF8Application.backend().accounts().reset();
        videos = TestBF8Application.backend().videos();
        videos.reset();
    }

    /** 首页: my two newest videos, the publisher card, the red points shown, then cleared by 消息 and 全部. */
    @Test
    public void homeTabLoggedIn() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        home.findViewById(R.id.home_first_rb_id).performClick();
        View tab = fragmentView(home, Home1stFragment.class);
        ListView mine = tab.findViewById(R.id.home_first_video_lv_id);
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

        tab.findViewById(R.id.inculde_title_bar_right).performClick();
        assertEquals(StationMessageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppStart.await(() -> messageDot.getVisibility() != View.VISIBLE && myDot.getVisibility() != View.VISIBLE);
        assertFalse(videos.redPoint(Accounts.CREATOR_UID, "message"));
        assertEquals(View.VISIBLE, videoDot.getVisibility());

        tab.findViewById(R.id.fragment_1st_show_all_video_id).performClick();
        AppStart.runMainLooper(10);
        assertTrue(((android.widget.RadioButton) home.findViewById(R.id.home_second_rb_id)).isChecked());
        assertEquals(View.GONE, videoDot.getVisibility());
        AppStart.await(() -> !videos.redPoint(Accounts.CREATOR_UID, "video"));
    }

    static View fragmentView(HomeActivity home, Class<?> type) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
