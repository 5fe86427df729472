/*
 * Checks three rules of the app's start against the local backend that TestBF8Application runs.
 * Every BF8Api URL except SHOW_ACTIVITY_H5 begins with the backend's base URL.
 * getCompleteUrlWithHeader appends form-encoded pairs, each ending in '&'. A newer version set in
 * the backend makes HomeActivity show its red point. The backend is shared by every test in the
 * sandbox, so the version test puts 1.7.4 back in a finally block.
 */
package com.dralatec.bf8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the app's start rests on: where its requests go, and how it reads the answers. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    /**
     * This is the same server for every test in this sandbox, because backend() starts it only on
     * first use.
     */
    private final BackendServer backend = TestBF8Application.backend();

    /** BF8Api copies its URLs once; the hosts are pointed before that, so every URL is local. */
    @Test
    public void everyApiUrlReachesTheBackend() {
        for (BF8Api api : BF8Api.values()) {
            if (api != BF8Api.SHOW_ACTIVITY_H5) { // its hosts are literals, not fields
                // The '/' after the base rules out a URL that only shares a prefix with it, such
                // as one whose port has one digit more.
                assertTrue(api + " " + api.getCompleteUrl(), api.getCompleteUrl().startsWith(backend.baseUrl() + "/"));
            }
        }
    }

    /** Parameters are encoded after '?' (or '&' when the URL has a query) and end with '&'. */
    @Test
    public void urlsWithParametersLeaveASeparatorForMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cpu", "ARMv7 rev 1");
        params.put("gid", "");
        // Worked: the spaces in "ARMv7 rev 1" become '+', and the empty gid still gives "gid=".
        // H265_TYPE's URL has no query yet, so '?' opens it.
        assertEquals(BF8Api.H265_TYPE.getCompleteUrl() + "?cpu=ARMv7+rev+1&gid=&",
                BF8Api.H265_TYPE.getCompleteUrlWithHeader(params));
        // CLASSIFY's URL already carries a query, so the same pairs follow '&' instead of '?'.
        assertEquals(BF8Api.CLASSIFY.getCompleteUrl() + "&cpu=ARMv7+rev+1&gid=&",
                BF8Api.CLASSIFY.getCompleteUrlWithHeader(params));
    }

    /** A newer version on the backend (needupdate 1 in the answer) lights the red point of 我的. */
    @Test
    public void newerVersionLightsTheRedPoint() throws Exception {
        backend.data().setLatestVersion(6, "1.8.0");
        try {
            // setup() runs create, start and resume, so the version request goes out during this
            // start.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            View redPoint = home.findViewById(R.id.iv_new_version_or_message);
            // The answer arrives asynchronously, so the test waits for the visibility rather than
            // asserting it at once.
            AppStart.await(() -> redPoint.getVisibility() == View.VISIBLE);
        } finally {
            // The old value is put back even when the wait throws, so the shared data stays as
            // later tests expect.
            backend.data().setLatestVersion(6, "1.7.4");
        }
    }
}
