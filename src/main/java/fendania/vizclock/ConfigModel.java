/*
 * Realm-persisted record of one saved wallpaper configuration: a unique name, creator and
 * description, the display settings, a screenshot path, and two flags, selected and uploaded.
 * Realm maps each private field to a column. The column names held in COLUMN_NAME and
 * COLUMN_SELECTED must therefore match field names exactly for queries to work. ConfigData stores
 * rows of this type by name and moves the selected flag between them. It also copies their
 * settings into preview and preference values.
 */
package fendania.vizclock;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ConfigModel extends RealmObject {

    /**
     * These are used as query column names; Realm queries by field name, so each must equal the
     * spelling of its field below.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SELECTED = "selected";

    /**
     * As the primary key, name is unique per row, and copyToRealmOrUpdate uses it to decide
     * between adding a row and replacing one.
     */
    @PrimaryKey
    private String name;
    private String creator;
    private String description;
    private String strCustomBackgroundImage;
    private boolean bShowGlow;
    private boolean bBackgroundImage;
    private boolean bBGSoundLevel;
    private boolean bRotate;
    private boolean b24HourClock;
    private boolean bShowClockHands;
    private boolean bAllowTouch;
    private boolean bShowClock;
    /**
     * These int settings are copied unchanged to both the preview and the preference map.
     */
    private int iYpos;
    private int iBarWidth;
    private int iBarIntensity;
    private int iNumOfBarFactor;
    private int iLevelsWidth;
    private int iLevelsFactor;
    /**
     * Stored as a float; ConfigData keeps the fraction for the preview but truncates it when
     * building preference values.
     */
    private float fZoomDistance;
    /**
     * These five int fields are copied unchanged to PreviewPreferences and to the preference map.
     */
    private int cBackgroundColor;
    private int cBarColor;
    private int cClockBackgroundColor;
    private int cClockTextColor;
    private int cBGVizBarColor;
    /**
     * Screenshot path; copied to the preview but not into the preference map.
     */
    private String strScreenShotLocation;
    /**
     * ConfigData.setSelected sets this on the row it targets and clears it on the first row
     * previously flagged; queries find it through COLUMN_SELECTED.
     */
    private boolean selected;
    /**
     * Neither constructor sets it, so a newly built config holds false until setUploaded is
     * called.
     */
    private boolean uploaded;
    private boolean bSparkMode;
    private boolean bPositivesOnly;
    private boolean bScaleOutward;
    private boolean bScaleInward;

    /**
     * Builds an unmanaged config from every setting except uploaded. The parameter order differs
     * from the field order at the end: bSparkMode through bScaleInward come before selected. Most
     * parameters are booleans, so a swapped argument compiles silently; callers must match this
     * signature, not the field list.
     */
    public ConfigModel(String name, String creator, String description, String strCustomBackgroundImage, boolean bShowGlow,
                       boolean bBackgroundImage, boolean bBGSoundLevel, boolean bRotate, boolean b24HourClock, boolean bShowClockHands,
                       boolean bAllowTouch, boolean bShowClock, int iYpos, int iBarWidth, int iBarIntensity, int iNumOfBarFactor,
                       int iLevelsWidth, int iLevelsFactor, float fZoomDistance, int cBackgroundColor, int cBarColor,
                       int cClockBackgroundColor, int cClockTextColor, int cBGVizBarColor, String strScreenShotLocation,
                       boolean bSparkMode, boolean bPositivesOnly, boolean bScaleOutward, boolean bScaleInward, boolean selected) {

        setName(name);
        setCreator(creator);
        setDescription(description);
        setStrCustomBackgroundImage(strCustomBackgroundImage);
        setbShowGlow(bShowGlow);
        setbBackgroundImage(bBackgroundImage);
        setbBGSoundLevel(bBGSoundLevel);
        setbRotate(bRotate);
        setB24HourClock(b24HourClock);
        setbShowClockHands(bShowClockHands);
        setbAllowTouch(bAllowTouch);
        setbShowClock(bShowClock);
        setiYpos(iYpos);
        setiBarWidth(iBarWidth);
        setiBarIntensity(iBarIntensity);
        setiNumOfBarFactor(iNumOfBarFactor);
        setiLevelsWidth(iLevelsWidth);
        setiLevelsFactor(iLevelsFactor);
        setfZoomDistance(fZoomDistance);
        setcBackgroundColor(cBackgroundColor);
        setcBarColor(cBarColor);
        setcClockBackgroundColor(cClockBackgroundColor);
        setcClockTextColor(cClockTextColor);
        setcBGVizBarColor(cBGVizBarColor);
        setbSparkMode(bSparkMode);
        setbPositivesOnly(bPositivesOnly);
        setbScaleOutward(bScaleOutward);
        setbScaleInward(bScaleInward);
        setStrScreenShotLocation(strScreenShotLocation);
        setSelected(selected);
    }

    /**
     * Realm needs a public no-argument constructor to create instances when reading rows; it
     * leaves every field at its Java default.
     */
    public ConfigModel() {
    }


    /**
     * The accessors below only read or write their field. On a managed instance, Realm routes them
     * to the stored row, so setters must run inside a write transaction, as ConfigData.setSelected
     * does.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStrCustomBackgroundImage() {
        return strCustomBackgroundImage;
    }

    public void setStrCustomBackgroundImage(String strCustomBackgroundImage) {
        this.strCustomBackgroundImage = strCustomBackgroundImage;
    }

    public boolean isbShowGlow() {
        return bShowGlow;
    }

    public void setbShowGlow(boolean bShowGlow) {
        this.bShowGlow = bShowGlow;
    }

    public boolean isbBackgroundImage() {
        return bBackgroundImage;
    }

    public void setbBackgroundImage(boolean bBackgroundImage) {
        this.bBackgroundImage = bBackgroundImage;
    }

    public boolean isbBGSoundLevel() {
        return bBGSoundLevel;
    }

    public void setbBGSoundLevel(boolean bBGSoundLevel) {
        this.bBGSoundLevel = bBGSoundLevel;
    }

    public boolean isbRotate() {
        return bRotate;
    }

    public void setbRotate(boolean bRotate) {
        this.bRotate = bRotate;
    }

    public boolean isB24HourClock() {
        return b24HourClock;
    }

    public void setB24HourClock(boolean b24HourClock) {
        this.b24HourClock = b24HourClock;
    }

    public boolean isbShowClockHands() {
        return bShowClockHands;
    }

    public void setbShowClockHands(boolean bShowClockHands) {
        this.bShowClockHands = bShowClockHands;
    }

    public boolean isbAllowTouch() {
        return bAllowTouch;
    }

    public void setbAllowTouch(boolean bAllowTouch) {
        this.bAllowTouch = bAllowTouch;
    }

    public boolean isbShowClock() {
        return bShowClock;
    }

    public void setbShowClock(boolean bShowClock) {
        this.bShowClock = bShowClock;
    }

    public int getiYpos() {
        return iYpos;
    }

    public void setiYpos(int iYpos) {
        this.iYpos = iYpos;
    }

    public int getiBarWidth() {
        return iBarWidth;
    }

    public void setiBarWidth(int iBarWidth) {
        this.iBarWidth = iBarWidth;
    }

    public int getiBarIntensity() {
        return iBarIntensity;
    }

    public void setiBarIntensity(int iBarIntensity) {
        this.iBarIntensity = iBarIntensity;
    }

    public int getiNumOfBarFactor() {
        return iNumOfBarFactor;
    }

    public void setiNumOfBarFactor(int iNumOfBarFactor) {
        this.iNumOfBarFactor = iNumOfBarFactor;
    }

    public int getiLevelsWidth() {
        return iLevelsWidth;
    }

    public void setiLevelsWidth(int iLevelsWidth) {
        this.iLevelsWidth = iLevelsWidth;
    }

    public int getiLevelsFactor() {
        return iLevelsFactor;
    }

    public void setiLevelsFactor(int iLevelsFactor) {
        this.iLevelsFactor = iLevelsFactor;
    }

    /**
     * Returns the raw float; each caller decides whether to truncate it.
     */
    public float getfZoomDistance() {
        return fZoomDistance;
    }

    public void setfZoomDistance(float fZoomDistance) {
        this.fZoomDistance = fZoomDistance;
    }

    public int getcBackgroundColor() {
        return cBackgroundColor;
    }

    public void setcBackgroundColor(int cBackgroundColor) {
        this.cBackgroundColor = cBackgroundColor;
    }

    public int getcBarColor() {
        return cBarColor;
    }

    public void setcBarColor(int cBarColor) {
        this.cBarColor = cBarColor;
    }

    public int getcClockBackgroundColor() {
        return cClockBackgroundColor;
    }

    public void setcClockBackgroundColor(int cClockBackgroundColor) {
        this.cClockBackgroundColor = cClockBackgroundColor;
    }

    public int getcClockTextColor() {
        return cClockTextColor;
    }

    public void setcClockTextColor(int cClockTextColor) {
        this.cClockTextColor = cClockTextColor;
    }

    public int getcBGVizBarColor() {
        return cBGVizBarColor;
    }

    public void setcBGVizBarColor(int cBGVizBarColor) {
        this.cBGVizBarColor = cBGVizBarColor;
    }

    public String getStrScreenShotLocation() {
        return strScreenShotLocation;
    }

    public void setStrScreenShotLocation(String strScreenShotLocation) {
        this.strScreenShotLocation = strScreenShotLocation;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * ConfigData.setSelected calls this on managed rows inside its transaction, so the change is
     * written to the database when the transaction commits.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isbSparkMode() {
        return bSparkMode;
    }

    public void setbSparkMode(boolean bSparkMode) {
        this.bSparkMode = bSparkMode;
    }

    public boolean isbPositivesOnly() {
        return bPositivesOnly;
    }

    public void setbPositivesOnly(boolean bPositivesOnly) {
        this.bPositivesOnly = bPositivesOnly;
    }

    public boolean isbScaleOutward() {
        return bScaleOutward;
    }

    public void setbScaleOutward(boolean bScaleOutward) {
        this.bScaleOutward = bScaleOutward;
    }

    public boolean isbScaleInward() {
        return bScaleInward;
    }

    public void setbScaleInward(boolean bScaleInward) {
        this.bScaleInward = bScaleInward;
    }
}
