/*
 * Runs one app component on a Robolectric phone, with storage mounted and the PlayingVisualizer
 * shadow supplying music, and reports what it did. main passes the component's class name through
 * a system property and runs start as a JUnit test, then exits 0 on success and 1 on failure. An
 * activity is set up and run for three seconds. Its window is then saved as a PNG and its visible
 * texts are printed. A wallpaper service gets an engine that is created, given a screen-sized
 * surface, shown, run for the same time, reported on, then hidden and destroyed.
 */
package fendania.vizclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import fendania.vizclock.Audio.VisualData;
import shadows.ShadowGLSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the phone does, on a Robolectric phone with external storage mounted and
 * music playing. Not a test: the README's start command runs it through main, with the class of an
 * activity or of the wallpaper service as its argument (HelpActivity, the launcher, by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayingVisualizer.class)
public class Phone {

    /**
     * JUnitCore creates the test itself and passes it no arguments, so main's argument travels in
     * this system property.
     */
    private static final String COMPONENT = "phone.component";
    /**
     * How long, in real time, each component runs before it is inspected.
     */
    private static final long RUN_MILLIS = 3000;

    public static void main(String[] args) {
        // Defaults to HelpActivity when main gets no argument.
        System.setProperty(COMPONENT, args.length > 0 ? args[0] : HelpActivity.class.getName());
        // Runs start through the Robolectric runner, which sets up the Android environment that a
        // plain call to start would lack.
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code tells the caller whether start succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same default applies when the class runs as an ordinary test and the property is
        // unset.
        Class<?> cls = Class.forName(System.getProperty(COMPONENT, HelpActivity.class.getName()));
        // Wallpaper services take the engine path and anything else is treated as an activity; a
        // class that is neither fails in asSubclass with a ClassCastException.
        if (WallpaperService.class.isAssignableFrom(cls)) {
            startWallpaper(cls.asSubclass(WallpaperService.class));
        } else {
            startActivity(cls.asSubclass(Activity.class));
        }
        ShadowGLSurfaceView.stopAll();
    }

    private void startActivity(Class<? extends Activity> cls) throws Exception {
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        runFor(RUN_MILLIS);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is known only after setup and the
        // run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is relative to the working directory and created if missing.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + cls.getSimpleName() + " saved to " + png.getAbsolutePath());
        printTexts(root);
    }

    private void startWallpaper(Class<? extends WallpaperService> cls) {
        WallpaperService service = Robolectric.setupService(cls);
        WallpaperService.Engine engine = service.onCreateEngine();
        DisplayMetrics screen = service.getResources().getDisplayMetrics();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // The surface is given the display's size in pixels, so the engine draws at screen size.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
        engine.onVisibilityChanged(true);
        runFor(RUN_MILLIS);
        System.out.println("Wallpaper " + screen.widthPixels + "x" + screen.heightPixels
                + ": frames drawn " + ShadowGLSurfaceView.framesDrawn()
                + ", sound arrived " + !VisualData.bSilence
                + ", data " + (VisualData.data == null ? "none" : Arrays.toString(Arrays.copyOf(VisualData.data, 16))));
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    /**
     * Runs the tasks due on the main looper, then sleeps 50 ms of real time, repeating until the
     * time is up, so threads outside the looper also make progress.
     */
    private static void runFor(long millis) throws RuntimeException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Walks the tree depth first and skips hidden views along with their children. Every visible
     * TextView with text is printed, including subclasses such as buttons and edit fields.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
