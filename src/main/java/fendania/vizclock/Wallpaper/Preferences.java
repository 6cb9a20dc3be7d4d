/*
 * Holds the wallpaper's settings as static fields that other code reads directly, together with
 * the preference key names and default values. reloadPreferences copies every stored setting into
 * these fields. It falls back to the defaults for keys that were never written and clamps the bar
 * factor to at least 1. The field initialisers use the same defaults, so values read before the
 * first reload match an empty store. bClockColorsChanged, bReloadGalleryImage and
 * bClearSoundDataForLevels are never loaded from storage and change only by direct assignment.
 */
package fendania.vizclock.Wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fendania.vizclock.L;

public class Preferences {
    //preferences
    public static final String PREF_CUSTOM_BACKGROUND_IMAGE = "customBackgroundImage";
    /**
     * These strings are the names values are stored under; renaming one leaves values saved under
     * the old name unread, and the default is used instead.
     */
    public static final String PREF_SHOW_GLOW = "cbGlow";
    public static final String PREF_GALLERY_BG = "cbGalleryBG";
    public static final String PREF_LEVELS_BG = "cbLevelsBG";
    public final static String PREF_ROTATE_CLOCK = "cbRotate";
    public final static String PREF_24HOUR_CLOCK = "cb24HourClock";
    public final static String PREF_SHOW_CLOCK_HANDS = "cbShowClockHands";
    private static final boolean DEFAULT_CLOCK_HANDS = true;
    public final static String PREF_ALLOW_TOUCH = "cbAllowTouch";
    private static final boolean DEFAULT_ALLOW_TOUCH = true;
    public final static String PREF_CLOCK_VERTICAL_POS = "iYpos";
    public final static String PREF_SHOW_CLOCK = "cbShowClock";
    private static final boolean DEFAULT_SHOW_CLOCK = false;
    public final static String PREF_CLOCK_BAR_WIDTH = "iBarWidth";
    public final static String PREF_CLOCK_BAR_INTENSITY = "iBarIntensity";
    public final static String PREF_CLOCK_BAR_FACTOR = "iBarFactor";
    public final static String PREF_LEVELS_BAR_WIDTH = "iLevelsWidth";
    public final static String PREF_LEVELS_BAR_FACTOR = "iLevelsFactor";
    public final static String PREF_CLOCK_SIZE = "iZoomSize";
    public final static String PREF_COLOR_BG = "cBackgroundColor";
    public final static String PREF_COLOR_BAR = "cBarColor";
    public final static String PREF_COLOR_CLOCK_BG = "cClockBackgroundColor";
    public final static String PREF_COLOR_CLOCK_TEXT = "cClockTextColor";
    public final static String PREF_COLOR_LEVELS_BAR = "cBGVizBarColor";
    public final static String PREF_SPARK_MODE = "bSparkMode";
    public final static String PREF_SCALE_INWARD = "bScaleInward";
    public final static String PREF_SCALE_OUTWARD = "bScaleOutward";
    public final static String PREF_POSITIVES_ONLY = "bPositivesOnly";



    public static final boolean DEFAULT_24HOUR_CLOCK=false;
    public static final boolean DEFAULT_SHOW_GLOW=true;
    public static final boolean DEFAULT_SHOW_GALLERYBG=false;
    public static final boolean DEFAULT_SHOW_LEVELSBG=true;
    public static final boolean DEFAULT_ROTATE_CLOCK=false;

    /**
     * Used whenever a key is absent; for example, a store with no entries gives a bar width of 2
     * and a levels factor of 32.
     */
    public static final int DEFAULT_YPOS=56;
    public static final int DEFAULT_BAR_WIDTH=2;
    public static final int DEFAULT_BAR_INTENSITY=1;
    public static final int DEFAULT_BAR_FACTOR=5;
    public static final int DEFAULT_LEVELS_WIDTH=28;
    public static final int DEFAULT_LEVELS_FACTOR=32;
    /**
     * The size is stored under an int key, so reloadPreferences casts this default to 40 when
     * reading it.
     */
    public static final float DEFAULT_CLOCK_ZOOM=40.0f;

    public static boolean bShowGlow = true;
    public static boolean bBGSoundLevel = true;
    public static boolean bBackgroundImage = false;
    public static String strCustomBackgroundImage="";
    public static boolean bRotate = false;
    public static boolean b24HourClock =DEFAULT_24HOUR_CLOCK;
    public static boolean bShowClockHands = DEFAULT_CLOCK_HANDS;
    /**
     * Raised by the wallpaper engine on each preference change; reloadPreferences does not touch
     * it.
     */
    public static boolean bClockColorsChanged = false;
    public static boolean bAllowTouch = DEFAULT_ALLOW_TOUCH;
    public static boolean bReloadGalleryImage = false;
    public static boolean bShowClock =DEFAULT_SHOW_CLOCK;
    public static boolean bClearSoundDataForLevels = false;

    public static int iYpos=DEFAULT_YPOS;
    public static int iBarWidth=DEFAULT_BAR_WIDTH;
    public static int iBarIntensity=DEFAULT_BAR_INTENSITY;
    public static int iNumOfBarFactor=DEFAULT_BAR_FACTOR;
    public static int iLevelsWidth=DEFAULT_LEVELS_WIDTH;
    public static int iLevelsFactor=DEFAULT_LEVELS_FACTOR;
    public static float fZoomDistance = DEFAULT_CLOCK_ZOOM;
    /**
     * Colours are packed ARGB ints: 0xFF000000 is opaque black and 0xFFFFFFFF is opaque white.
     */
    public static int cBackgroundColor = 0xFF000000;
    public static int cBarColor = 0xFFFFFFFF;
    public static int cClockBackgroundColor = 0xFF000000;
    public static int cClockTextColor = 0xFFFFFFFF;
    public static int cBGVizBarColor = 0xFFFFFFFF;
    public static boolean bSparkMode = false;
    public static boolean bScaleInward = true;
    public static boolean bScaleOutward = true;
    public static boolean bPositivesOnly = false;

    /**
     * Each getBoolean, getInt or getString call throws ClassCastException if the key holds another
     * type. Every writer must therefore store exactly these types: int for sliders, sizes and
     * colours, boolean for switches, and String for the image path.
     */
    public static void reloadPreferences(Context context) {
        L.log(L.DEBUG,"Preferences","Reloading Prefs");



        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);



        // Empty when no image path has been stored.
        strCustomBackgroundImage = preferences.getString(Preferences.PREF_CUSTOM_BACKGROUND_IMAGE, "");
        bShowGlow = preferences.getBoolean(PREF_SHOW_GLOW, Preferences.DEFAULT_SHOW_GLOW);
        bBackgroundImage = preferences.getBoolean(PREF_GALLERY_BG, Preferences.DEFAULT_SHOW_GALLERYBG);
        bBGSoundLevel = preferences.getBoolean(PREF_LEVELS_BG, Preferences.DEFAULT_SHOW_LEVELSBG);
        bRotate =preferences.getBoolean(PREF_ROTATE_CLOCK, DEFAULT_ROTATE_CLOCK);
        b24HourClock = preferences.getBoolean(PREF_24HOUR_CLOCK, DEFAULT_24HOUR_CLOCK);
        bShowClockHands = preferences.getBoolean(PREF_SHOW_CLOCK_HANDS, DEFAULT_CLOCK_HANDS);
        bAllowTouch = preferences.getBoolean(PREF_ALLOW_TOUCH, DEFAULT_ALLOW_TOUCH);
        bShowClock = preferences.getBoolean(PREF_SHOW_CLOCK, DEFAULT_SHOW_CLOCK);

        iYpos = preferences.getInt(PREF_CLOCK_VERTICAL_POS,Preferences.DEFAULT_YPOS);
        iBarWidth = preferences.getInt(PREF_CLOCK_BAR_WIDTH, Preferences.DEFAULT_BAR_WIDTH);
        iBarIntensity = preferences.getInt(PREF_CLOCK_BAR_INTENSITY, Preferences.DEFAULT_BAR_INTENSITY);
        iNumOfBarFactor = preferences.getInt(PREF_CLOCK_BAR_FACTOR, Preferences.DEFAULT_BAR_FACTOR);
        // Keeps the factor positive: a stored 0 or -3 becomes 1, while a stored 5 stays 5.
        if (iNumOfBarFactor<=0) iNumOfBarFactor=1;
        iLevelsWidth = preferences.getInt(PREF_LEVELS_BAR_WIDTH, Preferences.DEFAULT_LEVELS_WIDTH);
        iLevelsFactor = preferences.getInt(PREF_LEVELS_BAR_FACTOR, Preferences.DEFAULT_LEVELS_FACTOR);
        // Read as an int and widened to float, so a stored 35 gives 35.0f and a missing value
        // gives 40.0f.
        fZoomDistance = preferences.getInt(Preferences.PREF_CLOCK_SIZE, (int) Preferences.DEFAULT_CLOCK_ZOOM);

        // These colour defaults are literals that match the field initialisers above, not named
        // constants.
        cBackgroundColor = preferences.getInt(PREF_COLOR_BG,0xFF000000);
        cBarColor = preferences.getInt(PREF_COLOR_BAR, 0xFFFFFFFF);
        cClockBackgroundColor = preferences.getInt(PREF_COLOR_CLOCK_BG, 0xFF000000);
        cClockTextColor = preferences.getInt(PREF_COLOR_CLOCK_TEXT, 0xFFFFFFFF);
        cBGVizBarColor = preferences.getInt(PREF_COLOR_LEVELS_BAR, 0xFFFFFFFF);

        bSparkMode = preferences.getBoolean(Preferences.PREF_SPARK_MODE, false);

        // Both scaling directions default to on and positives-only defaults to off, as in the
        // initialisers.
        bScaleInward = preferences.getBoolean(Preferences.PREF_SCALE_INWARD, true);
        bScaleOutward = preferences.getBoolean(Preferences.PREF_SCALE_OUTWARD, true);
        bPositivesOnly = preferences.getBoolean(Preferences.PREF_POSITIVES_ONLY, false);


    }
}
