/*
 * Robolectric tests of ConfigsActivity: saving configs from its fields, listing them with
 * screenshots, each row's popup menu actions, the background image row, and the consent dialog
 * ahead of the banner. Configs, backgrounds, PreviewPreferences and Glide are all static, so
 * reset() empties them before every test. Every activity opened through open() is recorded so that
 * tearDown can close it. Work posted to the main looper is run with settle(). waitUntil() also
 * sleeps in real time, which lets work on other threads finish, such as the screenshot save and
 * Glide loads, while the looper keeps advancing.
 */
package fendania.vizclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import fendania.vizclock.Wallpaper.MyWallpaperService;
import fendania.vizclock.Wallpaper.Preferences;
import fendania.vizclock.Wallpaper.PreviewPreferences;
import shadows.ShadowGLSurfaceView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configs screen, opened the way the wallpaper settings' "Saved configs" link opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigsActivityTest {

    /**
     * Every controller created by open() goes here so tearDown can close it, including the second
     * screen opened within a test.
     */
    private final List<ActivityController<ConfigsActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The stores persist across tests in the same JVM, so each test starts from empty ones.
        reset();
    }

    /** Mounts storage and empties the static stores the screen reads: the configs, backgrounds and Glide. */
    static void reset() throws Exception {
        // Glide is static: drop one made on an earlier test's app, whose disk cache folder is gone
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // External storage is reported as mounted before the screen or the stores touch any files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Realm must be initialised before getDefaultInstance returns a usable instance.
        DB.initRealm(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        // Both tables are cleared in one transaction; the instance is closed after it so that it
        // stays open no longer than needed.
        realm.executeTransaction(r -> {
            r.where(ConfigModel.class).findAll().deleteAllFromRealm();
            r.where(PreviousBackgroundModel.class).findAll().deleteAllFromRealm();
        });
        realm.close();
        // These preview fields are read by the assertions, so a background or screenshot flag left
        // by an earlier test would skew them.
        PreviewPreferences.bBackgroundImage = false;
        PreviewPreferences.strCustomBackgroundImage = "";
        PreviewPreferences.bSaveScreenshot = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<ConfigsActivity> controller : opened) {
            // Walked through the lifecycle in order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        // Called after every activity is destroyed, as Phone.start does after its run.
        ShadowGLSurfaceView.stopAll();
    }

    /** Two configs saved from the screen are listed with their texts, values and screenshots. */
    @Test
    public void savedConfigsAreListedWithScreenshots() {
        ConfigsActivity activity = open();
        saveTwo(activity);
        for (int i = 0; i < 2; i++) {
            ConfigsAdapter.ViewHolder row = row(activity, i);
            // Rows are expected in the order the configs were saved: Alpha at 0, Beta at 1.
            assertEquals(i == 0 ? "Alpha" : "Beta", row.tvConfigName.getText().toString());
            assertEquals(i == 0 ? "Ann" : "Bob", row.tvConfigCreator.getText().toString());
            assertEquals(i == 0 ? "first" : "second", row.tvConfigDescription.getText().toString());
            final int position = i;
            // The row is looked up again on every poll because the view holder can be rebound
            // while the image loads; the copy into position is there so the lambda can use the
            // loop index.
            waitUntil(() -> loaded(row(activity, position).ivConfigScreenshot));
            ConfigModel stored = ConfigData.getConfigByName(i == 0 ? "Alpha" : "Beta");
            // The stored values are those PreviewPreferences held at each save: 7 for Alpha and 9
            // for Beta, set in saveTwo.
            assertEquals(i == 0 ? 7 : 9, stored.getiBarWidth());
            // A non-null decode shows that the saved screenshot is a readable image, not just a
            // file that exists.
            assertTrue(BitmapFactory.decodeFile(stored.getStrScreenShotLocation()) != null);
        }
    }

    /** Each row's menu edits, applies, deletes with undo, copies and uploads its config. */
    @Test
    public void rowMenuEditsAppliesDeletesCopiesAndUploads() throws Exception {
        // A wallpaper engine is created before the screen opens and destroyed at the end of the
        // test, so one exists while Apply writes Preferences.
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        ConfigsActivity activity = open();
        saveTwo(activity);

        // Edit loads Alpha into the form and the preview: the creator field reads "Ann" and the
        // bar width is 7.
        choose(activity, 0, R.id.configMenuEdit);
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.etConfigCreator)).getText().toString());
        assertEquals(7, PreviewPreferences.iBarWidth);

        // Apply on Beta moves the border from row 0 to row 1 and copies Beta's values into
        // Preferences: width 9 and colour 0xFF445566.
        choose(activity, 1, R.id.configMenuApply);
        assertEquals(View.GONE, row(activity, 0).flConfigBorder.getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).flConfigBorder.getVisibility());
        assertEquals(9, Preferences.iBarWidth);
        assertEquals(0xFF445566, Preferences.cBarColor);

        // Delete removes Alpha from the store at once, and Beta moves up to row 0; the snackbar's
        // action then brings Alpha back to row 0.
        choose(activity, 0, R.id.configMenuDelete);
        assertNull(ConfigData.getConfigByName("Alpha"));
        assertEquals("Beta", row(activity, 0).tvConfigName.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
        assertEquals("Alpha", row(activity, 0).tvConfigName.getText().toString());

        // Alpha is read before copying so that its values and screenshot bytes can be compared
        // with the copy's.
        ConfigModel alpha = ConfigData.getConfigByName("Alpha");
        choose(activity, 0, R.id.configMenuCopy);
        // The copy lands at row 2, after Alpha and Beta; its name is read from that row, not
        // assumed.
        ConfigModel copy = ConfigData.getConfigByName(row(activity, 2).tvConfigName.getText().toString());
        assertEquals(ConfigData.getPreferenceValues(alpha), ConfigData.getPreferenceValues(copy));
        assertArrayEquals(bytes(alpha.getStrScreenShotLocation()), bytes(copy.getStrScreenShotLocation()));
        // With Alpha's screenshot file gone, the second copy reports a dialog naming Alpha. The
        // list still grows to 4 (Alpha, Beta and two copies), so the copy is added anyway.
        new File(alpha.getStrScreenShotLocation()).delete();
        choose(activity, 0, R.id.configMenuCopy);
        assertTrue(message().contains("Alpha"));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rvConfigs)).getAdapter().getItemCount());

        // Upload starts UploadConfigActivity and passes the row's config name as an extra.
        choose(activity, 1, R.id.configMenuUpload);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadConfigActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("Beta", upload.getStringExtra(UploadConfigActivity.EXTRA_CONFIG_NAME));
        engine.onDestroy();
    }

    /** An added image comes first in the row, and tapping it makes it the preview's background. */
    @Test
    public void addedBackgroundComesFirstAndTappingItSetsThePreview() throws Exception {
        // An older background with value 1000 is stored before opening, so the list holds
        // something for the new image to come ahead of.
        PreviousBackgroundData.addOrUpdatePreviousBackground(new PreviousBackgroundModel("old.png", 1000));
        ConfigsActivity activity = open();
        pick(activity, picture(activity));
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();

        // The picked image sits at position 0. Tapping it sets the preview background to a file in
        // the image dir, rescaled from the picked 640x480 picture to the screen's width and height
        // in pixels.
        background(activity, 0).performClick();
        assertTrue(PreviewPreferences.bBackgroundImage);
        String path = PreviewPreferences.strCustomBackgroundImage;
        assertTrue(path.startsWith(FileUtils.getImageDir(activity)) && path.endsWith(Extensions.IMAGE_EXTENSION));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(screen.widthPixels, saved.getWidth());
        assertEquals(screen.heightPixels, saved.getHeight());

        // A picked file that is no image: an error, and the row stays as it was
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        pick(activity, Uri.fromFile(text));
        assertEquals(activity.getString(R.string.configs_add_background_error), message());
        // The count stays at 2, old.png and the image added above, so the failed pick added no
        // row.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvBackgroundImages)).getAdapter().getItemCount());
    }

    /** The row lists the last used image first, and tapping an image makes it the last used. */
    @Test
    public void backgroundRowListsLastUsedFirst() throws Exception {
        // b.png has the larger value, 2000, so it is listed first and a.png sits at position 1.
        PreviousBackgroundData.addOrUpdatePreviousBackground(new PreviousBackgroundModel("a.png", 1000));
        PreviousBackgroundData.addOrUpdatePreviousBackground(new PreviousBackgroundModel("b.png", 2000));
        ConfigsActivity activity = open();
        background(activity, 1).performClick();
        assertTrue(PreviewPreferences.strCustomBackgroundImage.endsWith("a.png"));
        // After a.png is tapped, a freshly opened screen lists it first, so position 0 is a.png.
        activity = open();
        background(activity, 0).performClick();
        assertTrue(PreviewPreferences.strCustomBackgroundImage.endsWith("a.png"));
    }

    /** The consent dialog shows on first open and the banner loads after it; then at once. */
    @Test
    public void consentDialogThenBanner() {
        ConfigsActivity activity = open();
        ViewGroup banner = activity.findViewById(R.id.adView);
        // The banner stays empty until the consent dialog is accepted.
        assertEquals(0, banner.getChildCount());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After the positive button and a settle, the banner holds a TextView reading "Ad".
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        activity = open();
        // The latest dialog is still the first screen's, so the second open showed no consent
        // dialog and loaded the banner at once.
        assertEquals(consent, ShadowDialog.getLatestDialog());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
    }

    private ConfigsActivity open() {
        // setup() takes the activity through create, start and resume; settle then runs whatever
        // those steps posted.
        ActivityController<ConfigsActivity> controller = Robolectric.buildActivity(ConfigsActivity.class).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Width and colour are changed before each save so each config records its own values: Alpha
     * has 7 and 0xFF112233, Beta has 9 and 0xFF445566.
     */
    private static void saveTwo(ConfigsActivity activity) {
        PreviewPreferences.iBarWidth = 7;
        PreviewPreferences.cBarColor = 0xFF112233;
        save(activity, "Alpha", "Ann", "first");
        PreviewPreferences.iBarWidth = 9;
        PreviewPreferences.cBarColor = 0xFF445566;
        save(activity, "Beta", "Bob", "second");
    }

    /** Types the name, creator and description, taps Save and waits for the preview's screenshot. */
    static void save(Activity activity, String name, String creator, String description) {
        ((EditText) activity.findViewById(R.id.etConfigName)).setText(name);
        ((EditText) activity.findViewById(R.id.etConfigCreator)).setText(creator);
        ((EditText) activity.findViewById(R.id.etConfigDescription)).setText(description);
        activity.findViewById(R.id.btnSaveConfig).performClick();
        // Waits until the screenshot flag is cleared and a non-empty file named after the config
        // exists in the image dir, then runs what the save posted.
        final File screenshot = new File(FileUtils.getImageDir(activity) + name + "_screenshot.png");
        waitUntil(() -> !PreviewPreferences.bSaveScreenshot && screenshot.length() > 0);
        settle();
    }

    /** Taps the row and chooses the item of its menu. */
    static void choose(Activity activity, int position, int item) {
        // The row click opens its popup, which is fetched as the latest one, and its listener is
        // called directly with the item found by id.
        row(activity, position).clConfigs.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle();
    }

    static ConfigsAdapter.ViewHolder row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvConfigs);
        // Returns null when no view holder is bound at that position, so callers need the row laid
        // out.
        return (ConfigsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static View background(Activity activity, int position) {
        RecyclerView row = activity.findViewById(R.id.rvBackgroundImages);
        return ((BackgroundImageAdapter.ViewHolder) row.findViewHolderForAdapterPosition(position)).ivBackgroundImage;
    }

    /** Taps Add and answers the image picker with the uri. */
    private static void pick(Activity activity, Uri uri) {
        activity.findViewById(R.id.btnAddBackgroundImage).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static Uri picture(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        // A solid 640x480 bitmap is saved as a JPEG at quality 90 in the cache dir, giving the
        // picker a real image to return.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The text of the latest dialog. */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Glide's drawable, or its fade in from the placeholder. */
    static boolean loaded(ImageView view) {
        // Glide can set a TransitionDrawable fading in from the placeholder; layer 1 of it is the
        // loaded image.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideDrawable;
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Ten steps of 20 ms advance the main looper by 200 ms in all, which runs tasks posted with
     * delays up to that.
     */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Fails with "timed out" once 20 seconds of real time pass. Each turn advances the looper by
     * 20 ms and sleeps 20 ms, so both posted tasks and background threads get to run.
     */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked because waitUntil declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
    }
}
