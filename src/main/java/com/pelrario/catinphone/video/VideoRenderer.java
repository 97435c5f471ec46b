/*
 * Sets up its own EGL context drawing into the given output SurfaceTexture, then creates a second
 * SurfaceTexture over an external OES texture for a video producer to write into. Each time a
 * frame arrives there, onFrameAvailable makes the context current, latches the frame and draws it
 * through the shader onto the output. updateViewport only records the size the next frame uses,
 * and release tears down the EGL objects and nulls display so late frames are ignored.
 */
package com.pelrario.catinphone.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL stage of UiGLService: the MediaPlayer decodes into an external OES texture, and each new
 * frame is drawn as a quad filling the viewport onto the overlay's output texture.
 */
public class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * The vertex shader passes the position through and multiplies the texture coordinate by uTex,
     * the SurfaceTexture's transform matrix, so a flipped or cropped video buffer is still sampled
     * the right way up.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPos;attribute vec4 aTex;uniform mat4 uTex;"
            + "varying vec2 vTex;void main(){gl_Position=aPos;vTex=(uTex*aTex).xy;}";
    /**
     * External OES textures can only be read through samplerExternalOES with this extension
     * enabled, not through a plain sampler2D.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;uniform samplerExternalOES sTex;varying vec2 vTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vTex);}";
    // x, y, u, v of a triangle strip covering the viewport.
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private EGLDisplay display;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private SurfaceTexture videoTexture;
    private final FloatBuffer quad;
    private final float[] texMatrix = new float[16];
    private int program, textureId, width, height;

    public VideoRenderer(Context context, SurfaceTexture output, int width, int height) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // On success the EGL major and minor version are written into version[0] and version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for one config with 8-bit RGBA that can render OpenGL ES 2; configs[0] is then used
        // for both the context and the window surface.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], output, new int[]{EGL14.EGL_NONE}, 0);
        // The context is made current here so the program, texture and SurfaceTexture below are
        // all created in it.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // External textures allow no mipmaps, so both the min and mag filters are set to linear.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        videoTexture = new SurfaceTexture(textureId);
        videoTexture.setOnFrameAvailableListener(this);

        // glVertexAttribPointer reads from a direct buffer in native byte order; the 16 floats of
        // QUAD take 64 bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD);
        updateViewport(width, height);
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    /**
     * Only stores the size; glViewport is called in onFrameAvailable, so a change takes effect on
     * the next video frame.
     */
    public void updateViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A frame posted before release arrives after it; there is nothing left to draw with.
        if (display == null)
            return;
        // The context is made current again before latching, since every GL call below acts on
        // whichever context is current.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        // updateTexImage latches the newest frame into textureId and must run before the matrix is
        // read, because the matrix belongs to that frame.
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(texMatrix);

        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        // Each vertex is 4 floats (16 bytes): aPos reads x, y from float offset 0 and aTex reads
        // u, v from offset 2, so the second vertex's position sits at floats 4 and 5.
        bindAttribute("aPos", 0);
        bindAttribute("aTex", 2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    private void bindAttribute(String name, int offset) {
        int location = GLES20.glGetAttribLocation(program, name);
        // glVertexAttribPointer takes the buffer's current position as the attribute's start, so
        // the position must be set before each call.
        quad.position(offset);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 4 * 4, quad);
        GLES20.glEnableVertexAttribArray(location);
    }

    public void release() {
        // The video texture is released first, then the context is unbound before the surface and
        // context it used are destroyed.
        videoTexture.release();
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, eglContext);
        // onFrameAvailable checks this null to drop frames that arrive after release.
        display = null;
    }
}
