package com.dralatec.bf8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.model.bean.H265typtData;
import com.dralatec.bf8.model.bean.NewVersionEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.presenter.H265TypePresenter;
import com.dralatec.bf8.presenter.H265TypeView;
import com.dralatec.bf8.presenter.VersionUpdatePresenter;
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
    private final BackendServer backend = TestBF8Application.backend();

    /** BF8Api copies its URLs once; the hosts are pointed before that, so every URL is local. */
    @Test
    public void everyApiUrlReachesTheBackend() {
        for (BF8Api api : BF8Api.values()) {
            if (api != BF8Api.SHOW_ACTIVITY_H5) { // its hosts are literals, not fields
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
        assertEquals(BF8Api.H265_TYPE.getCompleteUrl() + "?cpu=ARMv7+rev+1&gid=&",
                BF8Api.H265_TYPE.getCompleteUrlWithHeader(params));
        assertEquals(BF8Api.CLASSIFY.getCompleteUrl() + "&cpu=ARMv7+rev+1&gid=&",
                BF8Api.CLASSIFY.getCompleteUrlWithHeader(params));
    }

    /** A version on the backend newer by number (1.7.10 after 1.7.4) lights the red point of 我的. */
    @Test
    public void newerVersionLightsTheRedPoint() throws Exception {
        backend.data().setLatestVersion(6, "1.7.10");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            View redPoint = home.findViewById(R.id.iv_new_version_or_message);
            AppStart.await(() -> redPoint.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, redPoint.getVisibility());
        } finally {
            backend.data().setLatestVersion(6, "1.7.4");
        }
    }

    /** The running version itself needs no update, and the answer names the download. */
    @Test
    public void currentVersionNeedsNoUpdate() throws Exception {
        NewVersionEntity[] answer = new NewVersionEntity[1];
        VersionUpdatePresenter presenter = new VersionUpdatePresenter(new VersionUpdatePresenter.VersionUpdateView() {
            @Override
            public void getNewVersionSuccess(NewVersionEntity entity) {
                answer[0] = entity;
            }

            @Override
            public void getNewVersionFail(String content) {
                throw new AssertionError(content);
            }
        });
        presenter.init();
        presenter.checkNewVersion(6, "1.7.4");
        AppStart.await(() -> answer[0] != null);
        assertEquals(0, answer[0].getNeedupdate());
        assertEquals(backend.baseUrl() + "/download/bf8-1.7.4.apk", answer[0].getUrl());
    }

    /** A device model known to fail at H.265 is told to stay on H.264 (value265 1). */
    @Test
    public void blockedDeviceStaysOnH264() throws Exception {
        String model = "Acme_Phone_X1"; // not this device's, so the app's own start stays on H.265
        backend.data().blockH265(model);
        H265typtData[] answer = new H265typtData[1];
        H265TypePresenter presenter = new H265TypePresenter();
        presenter.setView(new H265TypeView() {
            @Override
            public void showH265Data(H265typtData data) {
                answer[0] = data;
            }

            @Override
            public void showH265Error() {
                throw new AssertionError("H265 request failed");
            }
        });
        presenter.initNet();
        presenter.loadH265Data("ARMv7-Processor", model, "stand-in");
        AppStart.await(() -> answer[0] != null);
        assertEquals(1, answer[0].getValue265());
    }
}
