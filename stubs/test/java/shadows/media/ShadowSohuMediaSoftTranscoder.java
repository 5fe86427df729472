// Robolectric shadow standing in for the native methods of SohuMediaSoftTranscoder (the player
// SDK's native library, which can't be had here). Plain: the "transcode" copies the input to the
// temp output and reports progress and completion through the class's own static callbacks.
package shadows.media;

import com.sohu.transcoder.SohuMediaSoftTranscoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(SohuMediaSoftTranscoder.class)
public class ShadowSohuMediaSoftTranscoder {
    private static volatile boolean canceled;

    @Implementation
    protected static void native_startTranscode(String path, String des) {
        canceled = false;
        File in = new File(path);
        long total = in.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(des)) {
            int n;
            while ((n = is.read(buffer)) > 0) {
                if (canceled) {
                    callback("onTranscodeCanceled");
                    return;
                }
                os.write(buffer, 0, n);
                done += n;
                ReflectionHelpers.callStaticMethod(SohuMediaSoftTranscoder.class, "onTranscodeProgress",
                        ClassParameter.from(double.class, total == 0 ? 1.0 : (double) done / total));
            }
        } catch (IOException e) {
            new File(des).delete();
            // The class waits for its worker thread before reporting a failure, so report it from
            // another thread, as the native side does.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback("onTranscodeFailed");
                }
            }).start();
            return;
        }
        callback("onTranscodeCompleted");
    }

    @Implementation
    protected static void native_cancelTranscode() {
        canceled = true;
    }

    @Implementation
    protected static void native_setCropTranscode(long value, long metadata) {
    }

    @Implementation
    protected static void native_setScaleTranscode(long value, long metadata) {
    }

    @Implementation
    protected static void native_setBitRateTranscode(long value) {
    }

    @Implementation
    protected static void native_setFrameRateTranscode(long value) {
    }

    private static void callback(String name) {
        ReflectionHelpers.callStaticMethod(SohuMediaSoftTranscoder.class, name);
    }
}
