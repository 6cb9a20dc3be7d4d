/*
 * Tests the live wallpaper and its renderer by recording GL10 calls in Frames, a proxy handler
 * that tallies each frame's draws and publishes them when the next frame starts. The first test
 * runs a full engine on the GL surface shadow, with PlayingVisualizer as the capture shadow. That
 * shadow's static source is switched between a tone and silence, and its counters show when
 * capture is enabled or released. Other tests build MyRenderer directly and draw frame by frame
 * through startRenderer and draw. They set VisualData.data and bSilence by hand and reload
 * Preferences after each write. waitFor polls while idling the main looper, because frames and
 * preference changes arrive on other threads. Static state in VisualData, Tools and the shadow is
 * reset around each test.
 */
package fendania.vizclock.Wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import fendania.vizclock.Audio.VisualData;
import fendania.vizclock.Object.ClockObject;
import fendania.vizclock.PlayingVisualizer;
import fendania.vizclock.R;
import fendania.vizclock.Tools;
import shadows.ShadowGLSurfaceView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayingVisualizer.class)
public class MyWallpaperServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Receives GL calls either from the surface shadow (first test) or from the proxy made by gl()
     * when the renderer is drawn directly.
     */
    private final Frames frames = new Frames();
    /**
     * Set only by startRenderer; tearDown releases it when present.
     */
    private MyRenderer renderer;

    @Before
    public void setUp() {
        // Storage must count as mounted before the config dir is computed and the presets are
        // copied into it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Tools.strVizClockConfigDir = Tools.getVizClockConfigDir();
        PlayingVisualizer.source = PlayingVisualizer.tone(10);
        // Cleared so sound data or silence left by an earlier test does not reach this one.
        VisualData.data = null;
        VisualData.bSilence = true;
        // Bars only, no level bars behind them.
        prefs.edit().putBoolean(Preferences.PREF_LEVELS_BG, false).commit();
    }

    @After
    public void tearDown() {
        // Detaches Frames from the shadow before its threads are stopped.
        ShadowGLSurfaceView.glCalls = null;
        ShadowGLSurfaceView.stopAll();
        if (renderer != null) {
            renderer.release();
        }
    }

    @Test
    public void wallpaperDrawsSoundTakesTouchSettingsAndPauses() {
        ShadowGLSurfaceView.glCalls = frames;
        // A factor of 1 gives a bar for every value but the last, which the 1023 below relies on.
        prefs.edit().putInt(Preferences.PREF_CLOCK_BAR_FACTOR, 1).commit();
        // The engine is driven in the order a host calls it; drawing starts only once it is
        // visible.
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);

        // A tone, 100 - 20i: a bar for each of the 1024 values but the last, no hands; both of the
        // tone's values have length, and "Positive values only" keeps only the 100.
        waitFor(() -> frames.strips == 1023 && frames.bars == 2);
        // The asserts repeat the wait condition so that a timeout fails with the actual counts
        // instead of passing silently.
        assertEquals(1023, frames.strips);
        assertEquals(2, frames.bars);
        assertEquals(-1f, frames.hand, 0f);
        // apply writes asynchronously and the renderer sees it on a later frame, hence the wait.
        prefs.edit().putBoolean(Preferences.PREF_POSITIVES_ONLY, true).apply();
        waitFor(() -> frames.strips == 1);
        assertEquals(1, frames.strips);
        assertEquals(1, frames.bars);

        // A drag rotates; the rotation holds while touched and decays once released.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 101, 0));
        int count = frames.count;
        // Waits for more than three further frames so the rotation read is the one held while
        // still touched.
        waitFor(() -> frames.count > count + 3);
        assertEquals(0.2f, frames.xrot, 0f);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 101, 0));
        waitFor(() -> frames.xrot == 0f);
        assertEquals(0f, frames.xrot, 0f);

        // Silence: no bars, the hands start at zero length.
        PlayingVisualizer.source = PlayingVisualizer.silence();
        // In silence the two squares left are the hands, with no bars.
        waitFor(() -> frames.strips == 2);
        assertEquals(0f, frames.hand, 0f);

        // A setting written reaches Preferences at once and the next frames.
        prefs.edit().putBoolean(Preferences.PREF_SHOW_CLOCK, true).putInt(Preferences.PREF_COLOR_BG, 0xFF0000FF).apply();
        assertTrue(Preferences.bShowClock);
        assertEquals(0xFF0000FF, Preferences.cBackgroundColor);
        // One indexed draw means the clock model is on; blue means the last clear colour had red 0
        // and blue 1.
        waitFor(() -> frames.clocks == 1 && frames.blue);
        assertEquals(1, frames.clocks);
        assertTrue(frames.blue);

        // Hidden: drawing and the capture stop; shown again, both come back.
        int released = PlayingVisualizer.releasedCount;
        // Hiding releases the capture exactly once.
        engine.onVisibilityChanged(false);
        assertEquals(released + 1, PlayingVisualizer.releasedCount);
        long drawn = ShadowGLSurfaceView.framesDrawn();
        // A condition that is never true makes this a plain 300 ms wait that still idles the main
        // looper; no frame may be drawn meanwhile.
        waitFor(() -> false, 300);
        assertEquals(drawn, ShadowGLSurfaceView.framesDrawn());
        int enabled = PlayingVisualizer.enabledCount;
        // Showing again enables the capture once, and frames resume.
        engine.onVisibilityChanged(true);
        assertEquals(enabled + 1, PlayingVisualizer.enabledCount);
        waitFor(() -> ShadowGLSurfaceView.framesDrawn() > drawn);
        assertTrue(ShadowGLSurfaceView.framesDrawn() > drawn);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    @Test
    public void firstStartCopiesThe18PresetsOnce() throws Exception {
        // Creating the engine is enough to copy the presets into the config dir.
        Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        File dir = new File(Tools.strVizClockConfigDir);
        Field[] raws = R.raw.class.getFields();
        // The 18 raw resources and the 18 files in the dir must match one to one.
        assertEquals(18, raws.length);
        assertEquals(18, dir.list().length);
        for (Field raw : raws) {
            // thick_black_on_lightblue is "Thick Black On Light Blue.xml"
            String name = "";
            // Example: "thick_black_on_lightblue" becomes "thick_black_on_light_blue", then "
            // Thick Black On Light Blue" with a leading space per word, trimmed before ".xml".
            for (String word : raw.getName().replace("light", "light_").split("_")) {
                name += " " + Character.toUpperCase(word.charAt(0)) + word.substring(1);
            }
            // getInt(null) reads the static resource id held by the R.raw field.
            try (InputStream in = context.getResources().openRawResource(raw.getInt(null))) {
                assertArrayEquals(name, in.readAllBytes(), Files.readAllBytes(new File(dir, name.trim() + ".xml").toPath()));
            }
        }
        // Once per install: a later start copies nothing.
        File file = new File(dir, "Thin White On Gold.xml");
        // After one preset is deleted, a second engine does not restore it, so the copy does not
        // depend on which files are missing.
        assertTrue(file.delete());
        Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        assertFalse(file.exists());
    }

    @Test
    public void oneBarPerFactorthValue() {
        // No GL surface or engine here: the renderer is drawn only when draw is called.
        startRenderer();
        VisualData.data = new int[1024];
        VisualData.data[10] = 100;
        VisualData.bSilence = false;
        draw();
        // 205 is the count of indices 0, 5, ..., 1020, one per fifth value of the 1023 the loop
        // covers; data[10] and bSilence false hide the hands, so only bars are counted.
        assertEquals(205, frames.strips);
        // A factor of 0 would never end the frame: it counts as 1, every value but the last.
        prefs.edit().putInt(Preferences.PREF_CLOCK_BAR_FACTOR, 0).commit();
        // The directly built renderer reads the static Preferences, so they are reloaded by hand
        // after each write.
        Preferences.reloadPreferences(context);
        draw();
        // With a factor of 0 the count matches a factor of 1: every value but the last, 0 to 1022.
        assertEquals(1023, frames.strips);
    }

    @Test
    public void handsGrowAfter120SilentFrames() {
        startRenderer();
        // All values are zero and bSilence is still true from setUp.
        VisualData.data = new int[1024];
        for (int n = 1; n <= 120; n++) {
            draw();
            assertEquals(0f, frames.hand, 0f);
        }
        // Frame 121 is the first with length: (121 - 120) / 5 = 0.2.
        draw();
        assertEquals(0.2f, frames.hand, 1e-5f);
        // Full length from frame 150 on, also after the counter wraps at 1000.
        for (int n = 122; n <= 1010; n++) {
            draw();
            assertEquals(n < 150 ? (n - 120) / 5f : 6f, frames.hand, 1e-5f);
        }
        // Sound hides them and starts the count again.
        VisualData.data[10] = 100;
        VisualData.bSilence = false;
        draw();
        // -1 means the minute hand is not drawn at all.
        assertEquals(-1f, frames.hand, 0f);
        VisualData.data[10] = 0;
        VisualData.bSilence = true;
        draw();
        // The first silent frame after sound shows zero length again, so the silent-frame count
        // restarted.
        assertEquals(0f, frames.hand, 0f);
        prefs.edit().putBoolean(Preferences.PREF_SHOW_CLOCK_HANDS, false).commit();
        Preferences.reloadPreferences(context);
        draw();
        // With hands turned off they are not drawn even in silence.
        assertEquals(-1f, frames.hand, 0f);
    }

    /**
     * Two clock models made at once load each its own file; one without texture coordinates gets
     * some for every corner; a model draws with the texture name it generated once.
     */
    @Test
    public void clockModelsLoadTheirOwnFileAndDrawWithTheirTexture() throws Exception {
        File file = File.createTempFile("triangle", ".obj");
        // Face entries in the form "1//1" give a vertex and a normal index but no texture
        // coordinate, so the loader must make its own.
        Files.write(file.toPath(), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1//1 2//1 3//1\n".getBytes());
        // Names under /mnt/ are read from the file system, others from the assets
        ClockObject triangle = new ClockObject(context, "/mnt/.." + file.getAbsolutePath());
        ClockObject cube = new ClockObject(context, "clocksphere.obj");
        // Written from the proxy lambda, which can only change the contents of an array it
        // captures, not a local.
        int[] drawn = new int[3]; // indices, texture coordinates, names generated
        List<Integer> bound = new ArrayList<>();
        // Only four GL calls are recorded; every other call is ignored and returns null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, a) -> {
            switch (method.getName()) {
                case "glGenTextures":
                    ((int[]) a[1])[(int) a[2]] = 7 + drawn[2]++;
                    break;
                case "glBindTexture":
                    bound.add((int) a[1]);
                    break;
                case "glTexCoordPointer":
                    // The fourth argument of glTexCoordPointer is the buffer; its capacity is
                    // taken as the number of texture coordinates.
                    drawn[1] = ((Buffer) a[3]).capacity();
                    break;
                case "glDrawElements":
                    // The second argument of glDrawElements is the index count.
                    drawn[0] = (int) a[1];
                    break;
            }
            return null;
        });
        int[] textures = new int[3];
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
        // The model loads in the background, so draw is repeated until an indexed draw is seen.
        waitFor(() -> {
            triangle.draw(gl, bitmap, textures);
            return drawn[0] > 0;
        });
        assertEquals(3, drawn[0]);
        // Three corners with two coordinates each need at least 6.
        assertTrue(drawn[1] >= 6);
        // A new bitmap marked for upload must reuse the texture name: glGenTextures is called once
        // in all, and every bind uses 7.
        triangle.bNewBitmap = true;
        triangle.draw(gl, bitmap, textures);
        assertEquals(1, drawn[2]);
        assertEquals(Collections.nCopies(bound.size(), 7), bound);

        drawn[0] = 0;
        waitFor(() -> {
            cube.draw(gl, bitmap, new int[3]);
            return drawn[0] > 0;
        });
        // 36 indices are 12 triangles.
        assertEquals(36, drawn[0]);
    }

    /** The wallpaper's renderer, drawn here frame by frame. */
    private void startRenderer() {
        renderer = new MyRenderer(context, false);
        // Created and then sized to 480x800 before the first frame, as the GL thread would do.
        GL10 gl = frames.gl();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
    }

    private void draw() {
        renderer.onDrawFrame(frames.gl());
        // The frame just drawn is published now instead of at the next glClear, so the asserts
        // read it directly.
        frames.end();
    }

    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 5000);
    }

    /**
     * Returns on timeout without failing; callers assert afterwards. Each round idles the main
     * looper so work posted there, such as preference listeners, can run.
     */
    private static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Watches the GL calls of whole frames (each starts at glClear): the textured squares drawn
     * (bars and hands), the bars with length, the clock models, the last x rotation (NaN without bars or clock), the
     * minute hand's length (-1 when not drawn) and whether the clear colour is blue.
     */
    private static class Frames implements InvocationHandler {
        /**
         * Volatile because the GL thread writes these and the test thread reads them.
         */
        volatile int count, strips, bars, clocks;
        volatile float xrot, hand;
        volatile boolean blue;
        /**
         * Tallies of the frame in progress, touched only under the object's lock.
         */
        private int curStrips, curBars, curClocks;
        private float curXrot = Float.NaN, curHand = -1;

        GL10 gl() {
            return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);
        }

        /**
         * Publishes the finished frame, counts it in count and starts the next one from empty
         * tallies.
         */
        synchronized void end() {
            strips = curStrips;
            bars = curBars;
            clocks = curClocks;
            xrot = curXrot;
            hand = curHand;
            count++;
            curStrips = curBars = curClocks = 0;
            curXrot = Float.NaN;
            curHand = -1;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] a) {
            switch (method.getName()) {
                // Each frame starts with glClear, so a clear closes the frame before it.
                case "glClear":
                    end();
                    break;
                case "glDrawArrays":
                    curStrips++;
                    break;
                case "glDrawElements":
                    curClocks++;
                    break;
                case "glRotatef":
                    // glRotatef(angle, x, y, z): only a turn about the x axis (x 1, y 0) records
                    // its angle.
                    if ((float) a[1] == 1f && (float) a[2] == 0f) {
                        curXrot = (float) a[0];
                    }
                    break;
                case "glScalef":
                    // glScalef(x, y, z): z 0.2 with a nonzero y counts as a bar with length, and x
                    // 0.1 marks the minute hand, whose y is its length.
                    if ((float) a[2] == 0.2f && (float) a[1] != 0f) {
                        curBars++;
                    }
                    if ((float) a[0] == 0.1f) {
                        curHand = (float) a[1];
                    }
                    break;
                case "glClearColor":
                    // Set on every clear colour call rather than per frame; blue means red 0 and
                    // blue 1.
                    blue = (float) a[0] == 0f && (float) a[2] == 1f;
                    break;
            }
            return null;
        }
    }
}
