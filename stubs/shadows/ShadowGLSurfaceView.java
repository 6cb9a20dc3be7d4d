// Stands in for the phone's GPU under Robolectric, which has none: the real GLSurfaceView's GL
// thread dies at once here (no EGL). This shadow keeps the renderer and the render mode and runs
// the renderer on a daemon thread of its own per view, the way the real GL thread does: once the
// view has a surface (surfaceCreated/surfaceChanged were called, or it was attached to a window and
// has a size) and while it is not paused, it calls onSurfaceCreated(gl, null), onSurfaceChanged(gl,
// w, h), then onDrawFrame(gl) about 20 times a second, or once per requestRender() in
// RENDERMODE_WHEN_DIRTY. queueEvent runs on that thread. gl is a GL10/GL11 that draws nothing and
// answers 0, false or null; a test may watch its calls through glCalls. Robolectric runs no
// @Resetter of a custom shadow, so runs and tests end the threads with stopAll(); onDetachedFromWindow
// ends the view's own, as on the phone.
package shadows;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    private static final String TAG = "ShadowGLSurfaceView";
    /** About 20 frames a second when continuous; also how often a waiting thread looks at the view's size. */
    private static final long FRAME_MILLIS = 50;

    private static final AtomicLong frames = new AtomicLong();
    private static final AtomicInteger threadCount = new AtomicInteger();
    /** Views whose thread is running. */
    private static final Set<ShadowGLSurfaceView> running = ConcurrentHashMap.newKeySet();

    /** Sees every call on the GL below, on the GL threads, before it answers; null for none. */
    public static volatile InvocationHandler glCalls;

    /** Draws nothing: every call answers 0, false or null. */
    private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class, GL11.class}, (proxy, method, args) -> {
                InvocationHandler calls = glCalls;
                if (calls != null) {
                    calls.invoke(proxy, method, args);
                }
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "GL10 stand-in";
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                }
                if (type == int.class) {
                    return 0;
                }
                return null;
            });

    @RealObject
    private GLSurfaceView realGLSurfaceView;

    // All guarded by this.
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private Thread thread;
    private boolean exit;
    private boolean detached;
    private boolean hasSurface;
    /** From surfaceChanged; -1 until then, when the view's own size is used. */
    private int width = -1;
    private int height = -1;
    private boolean paused;
    /** Set by surfaceDestroyed and onPause, taken by the thread: the next frame is on a new surface. */
    private boolean loseSurface;
    /** Set by onPause unless the context is kept, taken by the thread: the next frame is in a new context. */
    private boolean loseContext;
    private boolean requestRender = true;
    /** The thread is running an event or a frame. */
    private boolean busy;
    private final List<Runnable> events = new ArrayList<>();

    /** Frames drawn by all views since the process started. */
    public static long framesDrawn() {
        return frames.get();
    }

    /** Ends the thread of every view and waits until each has ended. */
    public static void stopAll() {
        for (ShadowGLSurfaceView view : running.toArray(new ShadowGLSurfaceView[0])) {
            view.requestExitAndWait();
        }
    }

    @Implementation
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        synchronized (this) {
            this.renderer = renderer;
        }
        startThread();
    }

    @Implementation
    public synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    @Implementation
    public synchronized void requestRender() {
        requestRender = true;
        notifyAll();
    }

    @Implementation
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        notifyAll();
    }

    @Implementation
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        hasSurface = true;
        width = w;
        height = h;
        requestRender = true;
        notifyAll();
    }

    /** Returns once the thread no longer draws on the surface. */
    @Implementation
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        loseSurface = true;
        notifyAll();
        waitUntilIdle();
    }

    /** Returns once the thread no longer draws. */
    @Implementation
    public synchronized void onPause() {
        paused = true;
        loseSurface = true;
        loseContext = loseContext || !realGLSurfaceView.getPreserveEGLContextOnPause();
        notifyAll();
        waitUntilIdle();
    }

    @Implementation
    public synchronized void onResume() {
        paused = false;
        requestRender = true;
        notifyAll();
    }

    @Implementation
    public synchronized void queueEvent(Runnable r) {
        events.add(r);
        notifyAll();
    }

    /**
     * The window gives the view a surface, sized by layout. A view detached before starts a new
     * thread, as on the phone.
     */
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean restart;
        synchronized (this) {
            hasSurface = true;
            restart = detached && renderer != null;
            detached = false;
            notifyAll();
        }
        if (restart) {
            startThread();
        }
    }

    /** Ends the view's thread and waits for it, then runs the real detach. */
    @Implementation
    protected void onDetachedFromWindow() {
        requestExitAndWait();
        synchronized (this) {
            hasSurface = false;
            detached = true;
        }
        reflector(GLSurfaceViewReflector.class, realGLSurfaceView).onDetachedFromWindow();
    }

    private synchronized void startThread() {
        Thread t = new Thread(this::run, "GLThread stand-in " + threadCount.incrementAndGet());
        t.setDaemon(true);
        thread = t;
        exit = false;
        running.add(this);
        t.start();
    }

    private void requestExitAndWait() {
        Thread t;
        synchronized (this) {
            t = thread;
            exit = true;
            notifyAll();
        }
        if (t == null || t == Thread.currentThread()) {
            return;
        }
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits, holding this, until the thread is between frames; at once on the thread itself. */
    private void waitUntilIdle() {
        while (busy && thread != null && thread != Thread.currentThread()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void run() {
        boolean haveContext = false;
        boolean haveSurface = false;
        int lastWidth = -1;
        int lastHeight = -1;
        long lastFrame = 0;
        try {
            while (true) {
                Runnable event = null;
                boolean create = false;
                boolean sizeChanged = false;
                int w;
                int h;
                synchronized (this) {
                    busy = false;
                    notifyAll();
                    while (true) {
                        if (exit || thread != Thread.currentThread()) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                            w = 0;
                            h = 0;
                            break;
                        }
                        if (loseSurface) {
                            haveSurface = false;
                            loseSurface = false;
                        }
                        if (loseContext) {
                            haveContext = false;
                            loseContext = false;
                        }
                        w = width >= 0 ? width : realGLSurfaceView.getWidth();
                        h = height >= 0 ? height : realGLSurfaceView.getHeight();
                        if (paused || !hasSurface || w <= 0 || h <= 0) {
                            // Layout sets the view's size without telling this thread, so look again.
                            wait(FRAME_MILLIS);
                            continue;
                        }
                        create = !haveContext;
                        sizeChanged = create || !haveSurface || w != lastWidth || h != lastHeight;
                        long sinceFrame = System.currentTimeMillis() - lastFrame;
                        boolean due = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
                                ? sinceFrame >= FRAME_MILLIS : requestRender;
                        if (!sizeChanged && !due) {
                            wait(renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
                                    ? FRAME_MILLIS - sinceFrame : FRAME_MILLIS);
                            continue;
                        }
                        haveContext = true;
                        haveSurface = true;
                        lastWidth = w;
                        lastHeight = h;
                        requestRender = false;
                        break;
                    }
                    busy = true;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                lastFrame = System.currentTimeMillis();
                if (create) {
                    renderer.onSurfaceCreated(gl, null);
                }
                if (sizeChanged) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                frames.incrementAndGet();
            }
        } catch (InterruptedException e) {
            // Ended from outside.
        } catch (Throwable t) {
            Log.e(TAG, Thread.currentThread().getName() + " stopped: the renderer threw", t);
        } finally {
            synchronized (this) {
                busy = false;
                if (thread == Thread.currentThread()) {
                    thread = null;
                    running.remove(this);
                }
                notifyAll();
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
