// Stand-in for the Sohu player SDK's IDisplayCallback (native player SDK, which can't be had here).
package com.sohu.player;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/** Surface events of the player's display view. "Destoryed" is the SDK's spelling. */
public interface IDisplayCallback {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceDestoryed(SurfaceHolder holder);

    void textureCreated(SurfaceTexture surface);

    void textureChanged(SurfaceTexture surface, int width, int height);

    void textureDestoryed(SurfaceTexture surface);
}
