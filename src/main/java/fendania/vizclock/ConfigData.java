/*
 * Static helpers store and read ConfigModel rows in the default Realm, and turn one config into
 * wallpaper settings. Each database method opens its own Realm instance, runs one query or one
 * transaction, and closes the instance in a finally block. Reads therefore return detached copies
 * made by copyFromRealm rather than live objects. The selected flag marks the active config:
 * setSelected moves it, and getSelectedConfig and getSelectedConfigName read it. Two mappers copy
 * a config's fields, either into PreviewPreferences' static fields or into a map keyed by
 * Preferences' key names.
 */
package fendania.vizclock;

import android.support.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import fendania.vizclock.Wallpaper.Preferences;
import fendania.vizclock.Wallpaper.PreviewPreferences;

public class ConfigData {
    /**
     * Log tag for the debug lines that deleteConfig writes.
     */
    private static final String TAG = "ConfigData";

    /**
     * Returns every stored config as detached copies, ordered by the given field name and
     * direction, for example ConfigModel.COLUMN_NAME with Sort.ASCENDING; an empty table gives an
     * empty list.
     */
    public static ArrayList<ConfigModel> getAllConfigs(String field, Sort sort) {
        Realm realm = null;

        try {
            // getDefaultInstance is reference counted per thread, so each call is paired with the
            // close in finally, which runs even when the query throws.
            realm = Realm.getDefaultInstance();

            RealmResults<ConfigModel> results = realm.where(ConfigModel.class)
                    .sort(field, sort)
                    .findAll();

            // Copies are taken before close, because managed results become unusable once this
            // instance is closed.
            return (ArrayList<ConfigModel>) realm.copyFromRealm(results);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Writes the config in a synchronous transaction; since name is the primary key, a config
     * whose name already exists replaces that row's fields instead of adding a second row.
     */
    public static void addOrUpdateConfig(final ConfigModel configModel) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // The passed object itself stays unmanaged, so later edits to it are saved
                    // only by calling this method again.
                    realm.copyToRealmOrUpdate(configModel);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Looks the config up by its primary-key name and returns a detached copy, or null when no row
     * has that name.
     */
    public static ConfigModel getConfigByName(String name) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            ConfigModel configModel = realm.where(ConfigModel.class)
                    .equalTo(ConfigModel.COLUMN_NAME, name)
                    .findFirst();

            // Returning here means copyFromRealm is only given a found object.
            if (configModel == null) {
                return null;
            }

            return realm.copyFromRealm(configModel);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Removes the row with this name inside a transaction; a name with no row deletes nothing and
     * only logs the result.
     */
    public static void deleteConfig(final String name) {

        L.log(L.DEBUG, TAG, "Deleting config: " + name);

        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    RealmResults<ConfigModel> results = realm.where(ConfigModel.class)
                            .equalTo(ConfigModel.COLUMN_NAME, name)
                            .findAll();

                    // deleteAllFromRealm reports whether anything was removed, so the log shows
                    // true for a deleted config and false for an unknown name; with name as
                    // primary key at most one row matches.
                    L.log(L.DEBUG, TAG, "Deleted:  " + results.deleteAllFromRealm());
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Gives the selected config's name, or an empty string when no row is selected, so callers get
     * a String instead of null.
     */
    public static String getSelectedConfigName() {
        ConfigModel configModel = getSelectedConfig();
        if (configModel == null) {
            return "";
        }
        return configModel.getName();
    }

    /**
     * Finds the first row flagged selected and returns a detached copy, or null when none is
     * flagged.
     */
    public static ConfigModel getSelectedConfig() {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            ConfigModel configModel =  realm.where(ConfigModel.class)
                    .equalTo(ConfigModel.COLUMN_SELECTED, true)
                    .findFirst();

            if (configModel == null) {
                return null;
            }

            return realm.copyFromRealm(configModel);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Moves the selected flag to the named config in one transaction, so clearing the old row and
     * setting the new one commit together.
     */
    public static void setSelected(final String name) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // Only the first row flagged selected is cleared here.
                    ConfigModel configModel = realm.where(ConfigModel.class)
                            .equalTo(ConfigModel.COLUMN_SELECTED, true)
                            .findFirst();

                    if (configModel != null) {
                        configModel.setSelected(false);
                    }

                    ConfigModel newConfigModel = realm.where(ConfigModel.class)
                            .equalTo(ConfigModel.COLUMN_NAME, name)
                            .findFirst();

                    // If the named row was already the selected one, it was just cleared above and
                    // is set again here, so it ends up selected.
                    newConfigModel.setSelected(true);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Loads the named config and copies its settings into PreviewPreferences' static fields,
     * overwriting their previous values; name, creator, description, selected and uploaded are not
     * copied.
     */
    public static void loadDataToPreview(String name) {
        ConfigModel configModel = getConfigByName(name);

        PreviewPreferences.strCustomBackgroundImage = configModel.getStrCustomBackgroundImage();
        PreviewPreferences.bShowGlow = configModel.isbShowGlow();
        PreviewPreferences.bBackgroundImage = configModel.isbBackgroundImage();
        PreviewPreferences.bBGSoundLevel = configModel.isbBGSoundLevel();
        PreviewPreferences.bRotate = configModel.isbRotate();
        PreviewPreferences.b24HourClock = configModel.isB24HourClock();
        PreviewPreferences.bShowClockHands = configModel.isbShowClockHands();
        PreviewPreferences.bAllowTouch = configModel.isbAllowTouch();
        PreviewPreferences.bShowClock = configModel.isbShowClock();
        PreviewPreferences.iYpos = configModel.getiYpos();
        PreviewPreferences.iBarWidth = configModel.getiBarWidth();
        PreviewPreferences.iBarIntensity = configModel.getiBarIntensity();
        PreviewPreferences.iNumOfBarFactor = configModel.getiNumOfBarFactor();
        PreviewPreferences.iLevelsWidth = configModel.getiLevelsWidth();
        PreviewPreferences.iLevelsFactor = configModel.getiLevelsFactor();
        // The zoom stays a float here, whereas getPreferenceValues truncates it to an int.
        PreviewPreferences.fZoomDistance = configModel.getfZoomDistance();
        PreviewPreferences.cBackgroundColor = configModel.getcBackgroundColor();
        PreviewPreferences.cBarColor = configModel.getcBarColor();
        PreviewPreferences.cClockBackgroundColor = configModel.getcClockBackgroundColor();
        PreviewPreferences.cClockTextColor = configModel.getcClockTextColor();
        PreviewPreferences.cBGVizBarColor = configModel.getcBGVizBarColor();
        PreviewPreferences.bSparkMode = configModel.isbSparkMode();
        PreviewPreferences.bScaleInward = configModel.isbScaleInward();
        PreviewPreferences.bScaleOutward = configModel.isbScaleOutward();
        PreviewPreferences.bPositivesOnly = configModel.isbPositivesOnly();
        // The screenshot location goes to the preview only; getPreferenceValues has no entry for
        // it.
        PreviewPreferences.strScreenShotLocation = configModel.getStrScreenShotLocation();
    }

    /**
     * The config's values under the SharedPreferences keys Preferences reads, one entry per key.
     * Values are Boolean, Integer or String (the background image path); the zoom is an Integer,
     * as Preferences reads it with getInt.
     */
    public static LinkedHashMap<String, Object> getPreferenceValues(ConfigModel config) {
        // A LinkedHashMap keeps insertion order, so iterating the map visits the keys in the order
        // written below; primitives are boxed to Boolean and Integer.
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put(Preferences.PREF_CUSTOM_BACKGROUND_IMAGE, config.getStrCustomBackgroundImage());
        values.put(Preferences.PREF_SHOW_GLOW, config.isbShowGlow());
        values.put(Preferences.PREF_GALLERY_BG, config.isbBackgroundImage());
        values.put(Preferences.PREF_LEVELS_BG, config.isbBGSoundLevel());
        values.put(Preferences.PREF_ROTATE_CLOCK, config.isbRotate());
        values.put(Preferences.PREF_24HOUR_CLOCK, config.isB24HourClock());
        values.put(Preferences.PREF_SHOW_CLOCK_HANDS, config.isbShowClockHands());
        values.put(Preferences.PREF_ALLOW_TOUCH, config.isbAllowTouch());
        values.put(Preferences.PREF_SHOW_CLOCK, config.isbShowClock());
        values.put(Preferences.PREF_CLOCK_VERTICAL_POS, config.getiYpos());
        values.put(Preferences.PREF_CLOCK_BAR_WIDTH, config.getiBarWidth());
        values.put(Preferences.PREF_CLOCK_BAR_INTENSITY, config.getiBarIntensity());
        values.put(Preferences.PREF_CLOCK_BAR_FACTOR, config.getiNumOfBarFactor());
        values.put(Preferences.PREF_LEVELS_BAR_WIDTH, config.getiLevelsWidth());
        values.put(Preferences.PREF_LEVELS_BAR_FACTOR, config.getiLevelsFactor());
        // The cast truncates toward zero: a zoom of 2.9f is stored as 2, and -1.5f as -1.
        values.put(Preferences.PREF_CLOCK_SIZE, (int) config.getfZoomDistance());
        values.put(Preferences.PREF_COLOR_BG, config.getcBackgroundColor());
        values.put(Preferences.PREF_COLOR_BAR, config.getcBarColor());
        values.put(Preferences.PREF_COLOR_CLOCK_BG, config.getcClockBackgroundColor());
        values.put(Preferences.PREF_COLOR_CLOCK_TEXT, config.getcClockTextColor());
        values.put(Preferences.PREF_COLOR_LEVELS_BAR, config.getcBGVizBarColor());
        values.put(Preferences.PREF_SPARK_MODE, config.isbSparkMode());
        values.put(Preferences.PREF_SCALE_INWARD, config.isbScaleInward());
        values.put(Preferences.PREF_SCALE_OUTWARD, config.isbScaleOutward());
        values.put(Preferences.PREF_POSITIVES_ONLY, config.isbPositivesOnly());
        return values;
    }

}
