/*
 * Drives the campaign screens through Robolectric against the local backend. A banner on the home
 * tab opens ShowActivity for campaign 101, and from there the test follows the all-campaigns list
 * and the upload entry's album choice. A ShowActivity started without a url is checked to load,
 * and the backend to serve, its adPosition page. Each screen is built from the Intent the previous
 * one started, taken from the shadow of the activity that started it.
 */
package com.dralatec.bf8.activity;

import static com.dralatec.bf8.activity.EarningsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralatec.bf8.AppStart;
import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;
import com.dralatec.bf8.server.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Campaigns from the home tab's banners, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {
    /**
     * A banner opens its campaign's page; 全部活动 lists every campaign; 参与活动 opens the upload
     * entry, whose album choice picks videos for that campaign (logged in, as the entry asks).
     */
    @Test
    public void campaignFromItsBanner() throws Exception {
        HomeActivity home = AppStart.startLoggedIn(Accounts.CREATOR_PASSPORT, Accounts.CREATOR_PASSWORD);
        // Selecting the first tab shows the banner list, which fills only after the backend
        // answers; hence the wait below.
        home.findViewById(R.id.home_first_rb_id).performClick();
        ListView banners = home.findViewById(R.id.home_activity_list_view_id);
        AppStart.await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        // Position 0 is the first banner as the backend lists it. Its campaign id is checked next.
        banners.performItemClick(null, 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(101, opened.getIntExtra("activity_id", 0));
        ShowActivity campaign = Robolectric.buildActivity(ShowActivity.class, opened).setup().get();
        assertEquals("城市随手拍", text(campaign, R.id.inculde_title_bar_middle));
        // The expected page is built from the run's base URL, so the port the backend happens to
        // use does not matter.
        assertEquals(TestBF8Application.backend().baseUrl() + "/h5/activity-101.html",
                shadowOf((WebView) campaign.findViewById(R.id.show_activity_web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.show_activity_bottom_button).getVisibility());

        campaign.findViewById(R.id.show_all_activity_id).performClick();
        ShowAllActivity all = Robolectric.buildActivity(ShowAllActivity.class,
                shadowOf(campaign).getNextStartedActivity()).setup().get();
        ListView list = all.findViewById(R.id.all_activity_list_id);
        // The toast marks that the list's answer has been applied. From then on the adapter holds
        // all three campaigns.
        AppStart.await(() -> "列表已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount());

        campaign.findViewById(R.id.go_to_activity_id).performClick();
        // The entry is a PopupWindow, found through the application's shadow, which records the
        // latest popup shown.
        PopupWindow entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(entry.isShowing());
        entry.getContentView().findViewById(R.id.ibtn_from_album_layout).performClick();
        Intent pick = shadowOf(campaign).getNextStartedActivity();
        // The album choice opens SelectLocalVideoActivity and carries the campaign id along with
        // it.
        assertEquals(SelectLocalVideoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(101, pick.getIntExtra("activity_id", 0));
    }

    /**
     * A campaign page opened without a url (a push or a banner that names none) is the replacement's
     * adPosition page of its id: the host field of that address is pointed at the run's backend.
     */
    @Test
    public void campaignPageWithoutAUrlComesFromTheBackend() throws Exception {
        // No url extra is given, only id, activity_id and title, so ShowActivity has to build the
        // page address itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class)
                .putExtra("id", 2).putExtra("activity_id", 102).putExtra("title", "美食一分钟");
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.show_activity_web_view)).getLastLoadedUrl();
        // The query takes id=2 from the intent's id extra, not activity_id 102.
        assertEquals(TestBF8Application.backend().baseUrl() + "/mapi/bf8/v1/home/adPosition.do?id=2", url);
        // Fetches the page over HTTP from the backend to check that it serves the campaign's
        // title, not just that the WebView was given the address.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>美食一分钟</h1>"));
        }
    }
}
