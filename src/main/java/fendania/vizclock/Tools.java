package fendania.vizclock;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fendania.vizclock.Wallpaper.PreviewPreferences;

/**
 * Static helpers shared by the wallpaper, its settings and the configs screen.
 */
public class Tools {
    private static final String TAG = "Tools";

    /**
     * Folder of the config XML files on external storage. It ends with a separator, since callers
     * append file names straight to it. Set once per process; a test, whose external storage is a
     * new folder each time, sets it again from getVizClockConfigDir().
     */
    public static String strVizClockConfigDir = getVizClockConfigDir();

    public static String getVizClockConfigDir() {
        return Environment.getExternalStorageDirectory() + File.separator + "VizClock" + File.separator;
    }

    /**
     * Surface size, stored by MyRenderer.onSurfaceChanged. Non-zero from the start, because
     * onSurfaceCreated divides by the height before the first onSurfaceChanged.
     */
    public static int intScreenWidth = 1;
    public static int intScreenHeight = 1;

    public static float Abs(float f) {
        return Math.abs(f);
    }

    /**
     * Writes to the default SharedPreferences, the ones Preferences.reloadPreferences reads.
     */
    public static void savePrefString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void savePrefBool(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Copies the raw resource's bytes to dir/fileName, overwriting it. A failure is only logged.
     */
    public static void CopyToSDCARD(int rawId, File dir, String fileName, Context context) {
        File file = new File(dir, fileName);
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            L.log(L.ERROR, TAG, "Failed to copy to " + file.getAbsolutePath(), e);
        }
    }

    /**
     * Stores the current PreviewPreferences under name, creator and description (not selected)
     * and returns the stored config; a config with the same name is replaced.
     */
    public static ConfigModel saveConfig(String name, String creator, String description) {
        ConfigModel configModel = new ConfigModel(name, creator, description,
                PreviewPreferences.strCustomBackgroundImage, PreviewPreferences.bShowGlow,
                PreviewPreferences.bBackgroundImage, PreviewPreferences.bBGSoundLevel,
                PreviewPreferences.bRotate, PreviewPreferences.b24HourClock,
                PreviewPreferences.bShowClockHands, PreviewPreferences.bAllowTouch,
                PreviewPreferences.bShowClock, PreviewPreferences.iYpos, PreviewPreferences.iBarWidth,
                PreviewPreferences.iBarIntensity, PreviewPreferences.iNumOfBarFactor,
                PreviewPreferences.iLevelsWidth, PreviewPreferences.iLevelsFactor,
                PreviewPreferences.fZoomDistance, PreviewPreferences.cBackgroundColor,
                PreviewPreferences.cBarColor, PreviewPreferences.cClockBackgroundColor,
                PreviewPreferences.cClockTextColor, PreviewPreferences.cBGVizBarColor,
                PreviewPreferences.strScreenShotLocation, PreviewPreferences.bSparkMode,
                PreviewPreferences.bPositivesOnly, PreviewPreferences.bScaleOutward,
                PreviewPreferences.bScaleInward, false);
        ConfigData.addOrUpdateConfig(configModel);
        return configModel;
    }
}
