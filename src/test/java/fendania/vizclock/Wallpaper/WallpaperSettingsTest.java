/*
 * Tests the settings screen, the preset configs and the gallery background. SettingsTabActivity
 * hosts WallpaperSettings as its current tab activity, and the helpers drive it. tap clicks the
 * list row holding a preference, and choose opens the oConfig list and picks an entry from its
 * dialog. pick runs SelectImageFromGallery through the chooser it starts and hands back a result.
 * When startWallpaper runs a real engine first, the test can check that choices reach the static
 * Preferences fields and the renderer. png builds real PNG bytes with ImageIO on the test JVM.
 */
package fendania.vizclock.Wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mopub.common.MoPub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import fendania.vizclock.File.SelectImageFromGallery;
import fendania.vizclock.R;
import fendania.vizclock.Tools;
import shadows.ShadowGLSurfaceView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper's settings, the preset configs and the gallery background. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    private WallpaperService.Engine engine;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The config dir is set under external storage, where the engine copies presets and the
        // oConfig list looks for them.
        Tools.strVizClockConfigDir = Environment.getExternalStorageDirectory() + "/VizClock/";
        // MoPub's static initialized flag is cleared so every test starts with the SDK not
        // initialized.
        ReflectionHelpers.setStaticField(MoPub.class, "sdkInitialized", false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Set only by startWallpaper; it is hidden before it is destroyed, as a host would do.
        if (engine != null) {
            engine.onVisibilityChanged(false);
            engine.onDestroy();
        }
        ShadowGLSurfaceView.stopAll();
    }

    private void startWallpaper() {
        engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
    }

    private static WallpaperSettings openSettings() {
        SettingsTabActivity tabs = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        // The settings screen is the activity the tab's LocalActivityManager currently shows.
        return (WallpaperSettings) tabs.getLocalActivityManager().getCurrentActivity();
    }

    private static void tap(WallpaperSettings settings, String key) {
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares by identity with the Preference object; if no row matches, nothing is
            // clicked.
            if (rows.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
    }

    /** Taps the config row, then the named entry in its dialog. */
    private static void choose(WallpaperSettings settings, String entry) {
        tap(settings, "oConfig");
        // Idles so the list dialog opened by the tap is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's rows follow the order of the preference's entries, so the entry's index is
        // also its row.
        int i = Arrays.asList(((ListPreference) settings.findPreference("oConfig")).getEntries()).indexOf(entry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        // Lets the main-thread work of the choice run before the caller checks Preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SelectImageFromGallery pick(Intent start, int result, Uri uri) {
        SelectImageFromGallery gallery = Robolectric.buildActivity(SelectImageFromGallery.class, start).setup().get();
        // Setting up the gallery activity starts a chooser for a result, which is answered here.
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // A null uri sends a result with no data intent, as a cancel does.
        shadowOf(gallery).receiveResult(chooser, result, uri == null ? null : new Intent().setData(uri));
        return gallery;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black TYPE_INT_RGB image of the given size, encoded as PNG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void settingsShowPreferenceScreenInTabAndBannerAfterConsent() {
        SettingsTabActivity tabs = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        WallpaperSettings settings = (WallpaperSettings) tabs.getLocalActivityManager().getCurrentActivity();
        ViewGroup content = tabs.findViewById(android.R.id.tabcontent);
        // The settings window is the tab content's first child, so it shows inside the tab.
        assertEquals(settings.getWindow().getDecorView(), content.getChildAt(0));
        assertTrue(settings.getListView().getAdapter().getCount() > 20);
        // No config folder before the wallpaper's first start: the built-in entry only
        assertEquals(1, ((ListPreference) settings.findPreference("oConfig")).getEntries().length);

        ViewGroup ad = tabs.findViewById(R.id.adView);
        // No banner is added before consent is given.
        assertEquals(0, ad.getChildCount());
        // The positive button of the consent dialog is the one that consents to ads; afterwards
        // the banner is added, visible and laid out below the tab content.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getHeight() > 0 && ad.getTop() >= content.getBottom());
    }

    @Test
    public void presetChosenInListReachesWallpaperPreferences() {
        startWallpaper();
        WallpaperSettings settings = openSettings();
        CharSequence[] entries = ((ListPreference) settings.findPreference("oConfig")).getEntries();
        // Default plus the 18 presets the engine copied on its first start.
        assertEquals(19, entries.length);
        assertEquals("Default", entries[0]);

        choose(settings, "Thick Black On Orange");
        assertEquals(Color.BLACK, Preferences.cBarColor);
        assertEquals(Color.BLACK, Preferences.cBGVizBarColor);
        // The preset's orange background, 0xFFFFA500.
        assertEquals(0xFFFFA500, Preferences.cBackgroundColor);
        assertEquals(6, Preferences.iBarWidth);
        assertEquals(50, Preferences.iLevelsWidth);
    }

    @Test
    public void defaultIsReadFromAsset() {
        startWallpaper();
        WallpaperSettings settings = openSettings();
        choose(settings, "Thin White On Gold");
        assertEquals(Color.WHITE, Preferences.cBarColor);
        // After a preset, choosing Default restores black and the default levels width, which are
        // read from the asset.
        choose(settings, "Default");
        assertEquals(Color.BLACK, Preferences.cBackgroundColor);
        assertEquals(Preferences.DEFAULT_LEVELS_WIDTH, Preferences.iLevelsWidth);
    }

    @Test
    public void galleryPickBecomesWallpaperBackground() throws Exception {
        // Gallery background is turned on before the wallpaper starts, so the renderer loads the
        // picked image.
        prefs.edit().putBoolean(Preferences.PREF_GALLERY_BG, true).commit();
        startWallpaper();
        WallpaperSettings settings = openSettings();
        // Tapping the image preference starts the gallery activity; that recorded intent is passed
        // to pick.
        tap(settings, Preferences.PREF_CUSTOM_BACKGROUND_IMAGE);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] image = png(40, 30);
        // The content resolver serves these PNG bytes for the uri.
        shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        SelectImageFromGallery gallery = pick(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, uri);

        String path = prefs.getString(Preferences.PREF_CUSTOM_BACKGROUND_IMAGE, "");
        assertEquals(path, Preferences.strCustomBackgroundImage);
        // The picked image is stored as a file whose path goes to both the preference and
        // Preferences; its bytes equal the source.
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
        assertTrue(gallery.isFinishing());
        // Opened again and cancelled: the image in use stays
        pick(new Intent(settings, SelectImageFromGallery.class), Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the stored file in place.
        assertTrue(new File(path).exists());

        Object renderer = ReflectionHelpers.getField(engine, "renderer");
        long end = System.currentTimeMillis() + 5000;
        // The renderer loads bmGallery off the main thread, so the field is polled for up to 5 s.
        while (ReflectionHelpers.getField(renderer, "bmGallery") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Bitmap loaded = ReflectionHelpers.getField(renderer, "bmGallery");
        // The bitmap was decoded from the stored path and keeps the image's 40-pixel width.
        assertEquals(path, shadowOf(loaded).getCreatedFromPath());
        assertEquals(40, loaded.getWidth());
    }

    @Test
    public void fileUriPickStoresItsPath() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Files.write(photo.toPath(), png(4, 4));
        pick(new Intent(RuntimeEnvironment.getApplication(), SelectImageFromGallery.class), Activity.RESULT_OK, Uri.fromFile(photo));
        // For a file uri the stored path is the file's own path.
        assertEquals(photo.getPath(), prefs.getString(Preferences.PREF_CUSTOM_BACKGROUND_IMAGE, ""));
        assertEquals(photo.getPath(), Preferences.strCustomBackgroundImage);
    }
}
