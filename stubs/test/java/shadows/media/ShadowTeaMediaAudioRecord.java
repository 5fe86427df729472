// Robolectric shadow standing in for the native method of TeaMediaAudioRecord (the Sohu
// live-recording engine's native library, which can't be had here). Plain: the PCM is dropped.
package shadows.media;

import com.sohu.teamedialive.TeaMediaAudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TeaMediaAudioRecord.class)
public class ShadowTeaMediaAudioRecord {

    @Implementation
    protected static void OnPcmData(byte[] buffer, int bufferSize, long pts) {
    }
}
