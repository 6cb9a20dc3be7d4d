/*
 * Tests the launcher screen's microphone permission flow. Before the permission is granted only
 * the grant button shows. A permanent denial switches to a settings button with an explanation,
 * and coming back with the permission granted shows the wallpaper chooser button. A denial that
 * still allows a rationale keeps the grant button. The chooser button starts the live wallpaper
 * chooser and finishes the activity; if no chooser resolves, it shows an error dialog and stays
 * open.
 */
package fendania.vizclock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * The microphone permission that every request and answer here is about.
     */
    private static final String MIC = Manifest.permission.RECORD_AUDIO;

    /**
     * Set by each test; shown() and answer() read the current activity through it.
     */
    private ActivityController<HelpActivity> controller;

    private boolean shown(int id) {
        return controller.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The system permission dialog: the activity pauses, gets the answer, resumes. */
    private void answer(boolean grant) {
        controller.pause();
        if (grant) {
            // Only a granted answer also updates the application's permission state, which the
            // activity can see when it resumes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        }
        controller.get().onRequestPermissionsResult(shadowOf(controller.get()).getLastRequestedPermission().requestCode,
                new String[]{MIC}, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
    }

    @Test
    public void permanentDenialLeadsToSettingsThenGrantLaunchesChooser() {
        controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity activity = controller.get();
        assertTrue(shown(R.id.btnGrantAudioPermission));
        assertFalse(shown(R.id.btnLaunchLWPSelect));

        activity.findViewById(R.id.btnGrantAudioPermission).performClick();
        assertEquals(MIC, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With no rationale set on the package manager, this denial counts as permanent.
        answer(false);      // "don't ask again": no rationale
        assertTrue(shown(R.id.btnOpenSettings));
        assertTrue(shown(R.id.tvExplanation3));
        assertFalse(shown(R.id.btnGrantAudioPermission));

        activity.findViewById(R.id.btnOpenSettings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page through a package: uri.
        assertEquals(Uri.parse("package:fendania.vizclock"), settings.getData());

        // Switched on in the app's settings, then back here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        // Pausing and resuming stands in for returning from settings; the resume alone has to
        // notice the new grant.
        controller.pause().resume();
        assertTrue(shown(R.id.btnLaunchLWPSelect));
        assertFalse(shown(R.id.btnOpenSettings));
        assertFalse(shown(R.id.tvExplanation3));

        // A chooser activity is registered for ACTION_LIVE_WALLPAPER_CHOOSER with the default
        // category. With checkActivities on, a start that resolves to nothing fails instead of
        // being recorded.
        ComponentName chooser = new ComponentName("android", "LiveWallpaperChooser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnLaunchLWPSelect).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Launching the chooser also finishes the launcher.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedWithRationaleAsksAgainAndNoChooserShowsError() {
        controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity activity = controller.get();
        // With a rationale allowed, the denial below is not permanent, so the grant button stays
        // and no settings button shows.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        activity.findViewById(R.id.btnGrantAudioPermission).performClick();
        answer(false);
        assertTrue(shown(R.id.btnGrantAudioPermission));
        assertFalse(shown(R.id.btnOpenSettings));

        // The last requested permission is still the one from the click above, so its request code
        // is reused.
        answer(true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // No chooser is registered in this test, so with checkActivities on the start fails and
        // the screen must show its error dialog instead of finishing.
        activity.findViewById(R.id.btnLaunchLWPSelect).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().contains("live wallpaper"));
        assertFalse(activity.isFinishing());
    }
}
