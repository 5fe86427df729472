// Robolectric shadow standing in for the native methods of TeaMediaLive (the Sohu live-recording
// engine's native library, which can't be had here). Plain: every call succeeds and does nothing;
// no frames are captured or encoded, so no encoded data reaches the recorder.
package shadows.media;

import com.sohu.teamedialive.TeaMediaLive;
import com.sohu.teamedialive.TeaMediaLiveInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TeaMediaLive.class)
public class ShadowTeaMediaLive {

    @Implementation
    protected long live_init(TeaMediaLiveInfo info) {
        return 0;
    }

    @Implementation
    protected long live_start() {
        return 0;
    }

    @Implementation
    protected void live_stop() {
    }

    @Implementation
    protected int live_record(String videoOutputPath) {
        return 0;
    }

    @Implementation
    protected int live_save() {
        return 0;
    }

    @Implementation
    protected void live_uninit() {
    }

    @Implementation
    protected void live_detach_publish_thread() {
    }

    @Implementation
    protected void live_setAngle(int angle) {
    }
}
