/*
 * Adapts MyRenderer to GLSurfaceView.Renderer so a GLSurfaceView can drive it. The three surface
 * callbacks are forwarded unchanged. onPause, onResume, onDestroy and rebuild pass through to
 * MyRenderer and have to be called by the owning view or activity.
 */
package fendania.vizclock;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import fendania.vizclock.Wallpaper.MyRenderer;

public class MyGLSurfaceRenderer implements GLSurfaceView.Renderer {

    private final static String TAG = MyGLSurfaceRenderer.class.getSimpleName();

    private MyRenderer myRenderer;

    public MyGLSurfaceRenderer(Context context) {
        // Each instance owns one MyRenderer, built with the flag set to true; onDestroy calls its
        // release.
        myRenderer = new MyRenderer(context, true);
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        myRenderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        myRenderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        myRenderer.onDrawFrame(gl);
    }

    public void onPause() {
        L.log(L.INFO, TAG, "onPause - pausing myRenderer");
        myRenderer.onPause();
    }

    public void onResume() {
        myRenderer.onResume();
    }

    public void onDestroy() {
        myRenderer.release();
    }

    public void rebuild() {
        myRenderer.rebuild();
    }
}
