package com.drarovex.activity;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The launcher activity: loads the game's native library; its GLSurfaceView's render thread is the GL thread. */
public class VerdeActivity extends Activity {

    private static VerdeActivity activity;

    private GLSurfaceView glSurfaceView;

    static {
        System.loadLibrary("verde");
    }

    public static VerdeActivity getActivity() {
        return activity;
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        glSurfaceView = new GLSurfaceView(this);
        // The view starts its GL thread only once it has a renderer; the drawing is the native side's.
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setContentView(glSurfaceView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }
}
