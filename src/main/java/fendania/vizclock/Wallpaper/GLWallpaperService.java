package fendania.vizclock.Wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines draw with OpenGL. Each GLEngine runs its Renderer on the GL
 * thread of a GLSurfaceView that draws into the engine's surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * A GLSurfaceView renderer that also takes the wallpaper's touch events.
     */
    public interface Renderer extends GLSurfaceView.Renderer {
        void doTouchEvent(MotionEvent e);

        void Delay(int i);
    }

    public class GLEngine extends Engine {
        private final WallpaperGLSurfaceView glSurfaceView = new WallpaperGLSurfaceView();
        private Renderer renderer;

        /**
         * Never attached to a window: it draws into the engine's surface holder and gets the
         * surface events from the engine.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView() {
                super(GLWallpaperService.this);
                // The engine forwards the surface events, so the holder must not deliver them too.
                getHolder().removeCallback(this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return GLEngine.this.getSurfaceHolder();
            }

            /**
             * Ends the GL thread, as GLSurfaceView does when detached from its window.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            glSurfaceView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            glSurfaceView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            glSurfaceView.surfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            renderer.doTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            onClose();
        }

        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
            glSurfaceView.setRenderer(renderer);
        }

        public void setRenderMode(int renderMode) {
            glSurfaceView.setRenderMode(renderMode);
        }

        public void onPause() {
            glSurfaceView.onPause();
        }

        public void onResume() {
            glSurfaceView.onResume();
        }

        /**
         * Ends the GL thread, so nothing draws while a subclass releases its renderer after
         * calling super.
         */
        public void onClose() {
            glSurfaceView.onDestroy();
        }
    }
}
