/*
 * Sets up an EGL10 rendering context for OpenGL ES 2.0 that draws into a given SurfaceTexture, and
 * tears it down again. The constructor does all the setup: it gets and initializes the default
 * display, chooses an 8-bit RGBA config with no depth or stencil buffer, creates a window surface
 * on the texture, creates an ES 2 context and makes surface and context current on the calling
 * thread. release undoes this in reverse order and resets the handles to the EGL no-object values,
 * so a second release skips the teardown.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Egl Texture context core, create simple egl gl context.
 *
 */
public class EglCore {
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    protected int viewHeight;
    protected int viewWidth;
    protected final SurfaceTexture surfaceTexture;

    /**
     * create egl texture context.
     * @param surfaceTexture SurfaceTexture
     */
    public EglCore(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;

        initEgl();
    }

    /**
     * init egl context:
     */
    private void initEgl() {
        egl = (EGL10) EGLContext.getEGL();
        //1、指定获取显示设备的类型
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        //2、初始化
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);
        //3、选择配置Config
        EGLConfig eglConfig = chooseConfig();
        //4、创建一个显示容器（适配显示的View）
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
        //5、创建上下文
        eglContext = createContext(egl, eglDisplay, eglConfig);
        //6、将创建好的显示容器和上下文绑定
        try {
            // Failures from this surface check and the current-binding call are printed rather
            // than thrown, so the constructor returns even when no context is current. A failed
            // config query, by contrast, throws from chooseConfig.
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                throw new RuntimeException("GL error:" + GLUtils.getEGLErrorString(
                        egl.eglGetError()));
            }
            //绑定显示设备的输出和输入和上下文
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("GL Make current Error" + GLUtils.getEGLErrorString(
                        egl.eglGetError()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * release egl surface, context and display.
     */
    public void release() {
        if (eglDisplay != null && eglDisplay != EGL10.EGL_NO_DISPLAY) {
            // Unbinding first means the surface and context are no longer current when they are
            // destroyed.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(eglDisplay, eglContext);
            }
            egl.eglTerminate(eglDisplay);
        }
        // With the handles reset, a repeated release finds EGL_NO_DISPLAY and does nothing.
        eglSurface = EGL10.EGL_NO_SURFACE;
        eglContext = EGL10.EGL_NO_CONTEXT;
        eglDisplay = EGL10.EGL_NO_DISPLAY;
    }

    private EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // Client version 2 matches the ES2 renderable bit asked for in the config; no shared
        // context is used.
        int[] attributeList = new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attributeList);
    }

    private EGLConfig chooseConfig() {
        // Only one matching config is requested. The method returns null when none match and
        // throws when the query itself fails.
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] configNum = new int[1];
        int[] configSpec = buildConfigAttributes();
        if (!egl.eglChooseConfig(eglDisplay, configSpec, eglConfigs, eglConfigs.length, configNum)) {
            throw new IllegalArgumentException("Failed to choose config:" + GLUtils.getEGLErrorString(
                    egl.eglGetError()));
        }
        return configNum[0] > 0 ? eglConfigs[0] : null;
    }

    private int[] buildConfigAttributes() {
        int[] attributeList = new int[] {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, // OpenGL ES 2.0
                EGL10.EGL_RED_SIZE, 8, // RED 8位
                EGL10.EGL_GREEN_SIZE, 8, // GREEN 8位
                EGL10.EGL_BLUE_SIZE, 8, // BLUE 8位
                EGL10.EGL_ALPHA_SIZE, 8, // 透明度 8位
                EGL10.EGL_DEPTH_SIZE, 0, // 深度缓存大小
                EGL10.EGL_STENCIL_SIZE, 0, // 模板缓存大小
                EGL10.EGL_NONE};
        return attributeList;
    }
}
