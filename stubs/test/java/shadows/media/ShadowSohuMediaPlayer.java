// Robolectric shadow standing in for the Sohu player SDK's native library, which can't be had here:
// with it the player reports itself supported, so the transcoder and muxer reach their native
// stand-ins (ShadowSohuMediaSoftTranscoder, ShadowSohuMediaMuxer).
package shadows.media;

import com.sohu.player.SohuMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SohuMediaPlayer.class)
public class ShadowSohuMediaPlayer {

    @Implementation
    protected static void loadSo() {
    }

    @Implementation
    protected static boolean isSupportSohuPlayer() {
        return true;
    }
}
