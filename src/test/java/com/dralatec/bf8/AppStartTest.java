/*
 * Checks in one test what a guest sees after the app starts: the first tab and its fragment, the
 * banner titles and pictures, video titles on screen, two counters and the stored H.265 setting.
 * AppStart.startToHome does the start and waits for the banner and video lists. The counters and
 * the H.265 setting arrive by separate calls, so each is awaited or polled again.
 */
package com.dralatec.bf8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.fragment.Home1stFragment;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.common.utils.ConfigPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * BF8Application and SplashActivity bring up HomeActivity on the home tab, which shows for a
     * guest the campaigns running now and the courses as banners, the newest videos and the
     * settlement records the backend holds; the backend's H.265 answer is stored.
     */
    @Test
    public void startShowsTheBackendsHomeData() throws Exception {
        HomeActivity home = AppStart.startToHome(20_000);
        String base = TestBF8Application.backend().baseUrl();

        assertTrue(((RadioButton) home.findViewById(R.id.home_first_rb_id)).isChecked());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_home_activity_id)
                instanceof Home1stFragment);

        ListAdapter banners = ((ListView) home.findViewById(R.id.home_activity_list_view_id)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < banners.getCount(); i++) {
            Banner banner = (Banner) banners.getItem(i);
            titles.add(banner.getTitle());
            // Each banner's picture must be served by the backend replacement; the picture URL is
            // the failure message.
            assertTrue(banner.getPic(), banner.getPic().startsWith(base + "/img/"));
        }
        // The campaign that ended last month is left out; courses come after the campaigns.
        assertEquals(Arrays.asList("城市随手拍", "美食一分钟", "本周精选：外婆的红烧肉", "新手上传教程", "如何提高播放量"), titles);

        List<String> texts = AppStart.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("胡同里的早餐摊", "十分钟学会手冲咖啡", "夜骑环湖")));
        // contains compares whole trimmed texts, so the banner title that holds this phrase does
        // not match; only a view showing exactly this text fails the check.
        assertTrue(texts.toString(), !texts.contains("外婆的红烧肉"));
        TextView money = home.findViewById(R.id.money_count);
        AppStart.await(() -> money.getText().length() > 0); // its own call, which may come after the lists
        // The money counter shows its digits grouped with a comma.
        assertEquals("3,890", money.getText().toString());
        assertEquals("4.0万", ((TextView) home.findViewById(R.id.play_count)).getText().toString());

        // Polls for up to 5 s while the setting is still 0; a run that stays at 0 fails the
        // assertion that follows.
        long end = System.currentTimeMillis() + 5_000;
        while (ConfigPreferences.getH265Type(RuntimeEnvironment.getApplication()) == 0
                && System.currentTimeMillis() < end) {
            AppStart.runMainLooper(20);
        }
        assertEquals(2, ConfigPreferences.getH265Type(RuntimeEnvironment.getApplication()));
    }
}
