// Stand-in for the GL surface of the editor's preview: Robolectric never creates it, so
// GLPlayerView's renderer never runs onSurfaceCreated and the edit screens get no player. Where
// the surface would be created (the view attached to its window), this installs the clock player
// of stubs/test in its place, as the renderer installs CodecVideoPlayer. Other GL surfaces behave
// as Robolectric's own.
package shadows.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.SubtitlePreView;
import com.dralatec.bf8.videoedit.utils.common.media.ClockVideoPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(GLSurfaceView.class)
public class ShadowGLPlayerSurface extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView real;

    @Implementation
    @Override
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        installOnAttach();
    }

    @Implementation
    @Override
    protected void __constructor__(Context context, AttributeSet attrs) {
        super.__constructor__(context, attrs);
        installOnAttach();
    }

    private void installOnAttach() {
        real.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Instead of the renderer's onSurfaceCreated, which never runs here, each attach
                // installs the clock player, but only into a GLPlayerView whose parent is a
                // SubtitlePreView and whose videoPlayer field is null.
                if (real instanceof GLPlayerView && real.getParent() instanceof SubtitlePreView
                        && ReflectionHelpers.getField(real, "videoPlayer") == null) {
                    ClockVideoPlayer.install((GLPlayerView) real);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
