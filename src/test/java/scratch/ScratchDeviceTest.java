package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import com.dralatec.bf8.R;
import com.dralatec.bf8.TestBF8Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchDeviceTest {
    @Test
    public void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("imei " + app.getSystemService(TelephonyManager.class).getDeviceId());
        MediaPlayer mp = new MediaPlayer();
        final boolean[] done = {false};
        mp.setOnCompletionListener(p -> done[0] = true);
        mp.setDataSource(TestBF8Application.backend().baseUrl() + "/stream/3001.mp4");
        mp.prepare();
        System.out.println("duration " + mp.getDuration());
        mp.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("pos " + mp.getCurrentPosition() + " playing " + mp.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        System.out.println("done " + done[0]);
        LayoutInflater.from(app).inflate(R.layout.activity_video_subtitle_edit, null);
        System.out.println("inflated");
    }
}
