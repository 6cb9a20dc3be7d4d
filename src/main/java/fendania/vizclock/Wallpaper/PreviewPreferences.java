/*
 * Keeps a second, independent set of static settings with the same field names as Preferences,
 * plus screenshot fields, so changing one set leaves the other as it was. Nothing here loads from
 * storage; values change only by assignment. Several values start differently from Preferences:
 * for example, bar factor 10 against 5, zoom 30 against 40, and vertical position 50 against 56.
 */
package fendania.vizclock.Wallpaper;

public class PreviewPreferences {
    public static int iNumOfBarFactor= 10;
    public static int cBackgroundColor= 0xFF000000;
    public static int cBarColor= 0xFFFFFFFF;
    public static int cClockBackgroundColor= 0xFF000000;
    public static int cClockTextColor= 0xFFFFFFFF;
    public static int cBGVizBarColor= 0xFFFFFFFF;
    public static boolean bSparkMode = false;
    public static boolean bScaleInward = true;
    public static boolean bScaleOutward = true;
    public static boolean bPositivesOnly = false;

    public static boolean bShowGlow = true;
    public static boolean bBGSoundLevel = true;
    public static boolean bBackgroundImage = false;
    public static String strCustomBackgroundImage="";
    /**
     * Null until something assigns it; this class never does.
     */
    public static String strScreenShotLocation;
    public static float fZoomDistance = 30.0f;
    public static int iLevelsWidth = 28;
    public static int iLevelsFactor=32;
    public static int iBarWidth = 2;
    public static int iBarIntensity = 1;
    public static int iYpos = 50;
    public static boolean bRotate = false;
    public static boolean b24HourClock = false;
    public static boolean bShowClockHands = true;
    public static boolean bClockColorsChanged = false;
    public static boolean bAllowTouch = true;
    public static boolean bReloadGalleryImage = false;
    public static boolean bShowClock = false;
    public static boolean bClearSoundDataForLevels = false;
    public static boolean bSaveScreenshot = false;
}
