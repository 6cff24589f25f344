/*
 * Reports the largest texture size the device's OpenGL ES driver allows, logs it and returns it
 * through getMaxTextureSize. To do so it creates a throwaway EGL display setup, surface and
 * context, reads GL_MAX_TEXTURE_SIZE, then tears them all down. Each call repeats the full setup.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.opengl.GLES10;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GlMaxTextureSize {

    public GlMaxTextureSize() {
    }

    // 3379 = GL_MAX_TEXTURE_SIZE
    private static int queryMaxTextureSizeGles() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(3379, maxSize, 0);
        LogUtils.e("opgl--" + maxSize[0]);
        return maxSize[0];
    }

    // 创建临时 EGL 上下文查询最大纹理尺寸
    private static int queryMaxTextureSizeEgl() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        egl.eglInitialize(display, vers);
        int[] configAttr = new int[]{12351, 12430, 12329, 0, 12339, 1, 12344};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttr, configs, 1, numConfig);
        EGLConfig config = configs[0];
        int[] surAttr = new int[]{12375, 64, 12374, 64, 12344};
        EGLSurface dummy = egl.eglCreatePbufferSurface(display, config, surAttr);
        int[] ctxAttrib = new int[]{12440, 1, 12344};
        EGLContext ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);
        // glGetIntegerv only answers for a current context, so the pbuffer surface and context are
        // made current before the query.
        egl.eglMakeCurrent(display, dummy, dummy, ctx);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(3379, maxSize, 0);
        // The context is unbound before the surface and context are destroyed and the display is
        // terminated, leaving no EGL context current on the calling thread.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, dummy);
        egl.eglDestroyContext(display, ctx);
        egl.eglTerminate(display);
        LogUtils.e("opgl--" + maxSize[0]);
        return maxSize[0];
    }

    public static int getMaxTextureSize() {
        return queryMaxTextureSizeEgl();
    }
}
