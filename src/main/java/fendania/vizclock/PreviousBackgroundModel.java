/*
 * Realm entity recording a background image file and when it was last used, keyed by filename, so
 * copyToRealmOrUpdate replaces the existing row for the same file.
 */
package fendania.vizclock;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class PreviousBackgroundModel extends RealmObject {

    /**
     * These strings have to match the field names exactly for Realm queries and sorts, so rename
     * them together with the fields.
     */
    public static final String FILENAME_COLUMN = "filename";
    public static final String LASTUSEDDATE_COLUMN = "lastUsedDate";

    @PrimaryKey @Required private String filename; //The filename of the background image used
    private long lastUsedDate;  //The time this background was last used

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public PreviousBackgroundModel() {
    }

    public PreviousBackgroundModel(String filename, long lastUsedDate) {
        this.filename = filename;
        this.lastUsedDate = lastUsedDate;
    }

    //Getters

    public String getFilename() {
        return filename;
    }

    public long getLastUsedDate() {
        return lastUsedDate;
    }

    //Setters

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLastUsedDate(long lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }
}
