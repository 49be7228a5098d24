/*
 * Bridges GLSurfaceView's renderer callbacks to native code: surface creation, resize and
 * per-frame drawing each make one native call. The only state is the activity, which each frame
 * asks whether drawing is suspended.
 */
package com.ea.blast;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of MainView. Runs on the GL thread and hands the surface's creation, its size
 * changes and each frame to the native code.
 */
public class AndroidRenderer implements GLSurfaceView.Renderer
{
    public AndroidRenderer(MainActivity activity)
    {
        mActivity = activity;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        NativeOnSurfaceCreated();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // The size is forwarded as is and nothing is cached here, so every resize reaches native
        // code.
        NativeOnSurfaceChanged(width, height);
    }

    public void onDrawFrame(GL10 gl)
    {
        // MainActivity.onPause marks the activity suspended before the native pause and the GL
        // view pause, so no frame is drawn from then until onResume.
        if (mActivity.IsActivitySuspended())
        {
            return;
        }
        NativeOnDrawFrame();
    }

    /**
     * Held only so IsActivitySuspended can be polled on every frame; it is set once in the
     * constructor and never replaced.
     */
    private MainActivity mActivity;

    // Called from onSurfaceCreated()
    public native void NativeOnSurfaceCreated();

    // Called from onSurfaceChanged()
    public native void NativeOnSurfaceChanged(final int width, final int height);

    // Called from onDrawFrame() while the activity is not suspended
    public native void NativeOnDrawFrame();
}
