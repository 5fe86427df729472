/*
 * Sets up an EGL display, an OpenGL ES 2 context and a window surface for a SurfaceTexture, then
 * makes them current on the thread that constructs the object. Subclasses issue GL calls that rely
 * on that context being current, so they must run on the same thread. The constructor runs
 * initEgl, which uses chooseConfig for an RGBA8888 ES2 config with no depth or stencil buffer and
 * createContext for the context.
 */
package com.sohu.videoedit.common.media;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper {
    /**
     * An EGL helper class.
     */

    protected int viewWidth;
    protected int viewHeight;

    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    private EGLContext eglContext;
    private EGL10 egl;
    protected final SurfaceTexture surfaceTexture;

    /**
     * surfaceTexture is assigned before initEgl because the window surface is created on it.
     */
    public EglHelper(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        initEgl();
    }

    private void initEgl() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major and minor EGL version; it is not used further.
        egl.eglInitialize(eglDisplay, version);
        EGLConfig eglConfig = chooseConfig();

        // create EGL surface
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
        eglContext = createContext(egl, eglDisplay, eglConfig);

        // Errors from these two checks are caught and printed, so construction completes even when
        // the surface or make-current step fails.
        try {
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                throw new RuntimeException("GL error:" + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("GL Make current Error" + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a client version 2 context, which matches the EGL_OPENGL_ES2_BIT in the config
     * attributes; the EGL14 constants carry the values set by the EGL standard, so they work with
     * the EGL10 call.
     */
    private EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        int[] attrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        return egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrs);
    }

    /**
     * Requests at most one matching config; configSpec[0] receives how many matched. Returns null
     * when none did, and throws only when the EGL call itself fails.
     */
    private EGLConfig chooseConfig() {
        //选择Config
        int[] configSpec = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        int[] attributes = getConfigAttribs();
        if (!egl.eglChooseConfig(eglDisplay, attributes, configs, 1, configSpec)) {
            throw new IllegalArgumentException("Failed to choose config:" + GLUtils.getEGLErrorString(egl.eglGetError()));
        }
        return configSpec[0] > 0 ? configs[0] : null;
    }

    private int[] getConfigAttribs() {
        // Attribute list of key/value pairs ended by EGL_NONE; the depth and stencil sizes of 0 go
        // with the renderer's disabled depth test.
        return new int[]{
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
    }
}
