/*
 * GLSurfaceView subclass that can be built from code or from an XML layout; touch events go
 * straight to the base class handling.
 */
package fendania.vizclock;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GLPreviewSurfaceView extends GLSurfaceView {

    public GLPreviewSurfaceView(Context context) {
        super(context);
    }

    public GLPreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }
}
