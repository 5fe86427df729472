package com.dralatec.bf8.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceNetworkTest {

    /**
     * Turning the "upload on mobile data" switch off (Home4thFragment) pauses running uploads on a
     * mobile network with state 2, leaves them alone on wifi, and logging out clears the tasks.
     */
    @Test
    public void closingMobileUploadPausesOnlyOnMobileAndLogoutClearsTasks() {
        Application app = RuntimeEnvironment.getApplication();
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        UploadVideoInfoEntity video = new UploadVideoInfoEntity();
        video.setId(4242L);
        video.setIsUploading(1);
        UploadManager.getInstance(app).addUploadVideo(video);
        service.taskList.add(new UploadVideoTask(service, video));

        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        service.onMobileUploadClosed(app);
        assertEquals(1, UploadManager.getInstance(app).getUploadVideo(4242L).getIsUploading());

        setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        service.onMobileUploadClosed(app);
        assertEquals(2, UploadManager.getInstance(app).getUploadVideo(4242L).getIsUploading());
        assertEquals(1, service.taskList.size());

        service.clearUploadData();
        assertTrue(service.taskList.isEmpty());
        UploadManager.getInstance(app).removeUploadVideo(4242L);
    }

    private static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
