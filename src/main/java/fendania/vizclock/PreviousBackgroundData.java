package fendania.vizclock;

import android.support.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

/**
 * Each call opens and closes its own Realm instance, so nothing stays open between calls.
 */
public class PreviousBackgroundData {

    private static final String TAG = "PreviousBackgroundData";

    /**
     * Returns an array of the previous backgrounds sorted by a field in a given direction
     *
     * @param field sorting field
     * @param order sorting direction
     * @return ArrayList of the previous background models ordered by the passed in params
     */
    public static ArrayList<PreviousBackgroundModel> getPreviousBackgroundsOrdered(String field, Sort order) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // field must name a model field, for example FILENAME_COLUMN or LASTUSEDDATE_COLUMN.
            // Realm rejects unknown field names.
            RealmResults<PreviousBackgroundModel> RealmBackgrounds = realm.where(PreviousBackgroundModel.class).sort(field, order).findAll();
            // copyFromRealm detaches the objects, so they can still be read after the realm is
            // closed in finally.
            return (ArrayList<PreviousBackgroundModel>) realm.copyFromRealm(RealmBackgrounds);

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * Adds the {@link PreviousBackgroundModel} to the database, or updates it if one with the same filename exists.
     *
     * @param previousBackgroundModel {@link PreviousBackgroundModel} to add or update
     */
    public static void addOrUpdatePreviousBackground(final PreviousBackgroundModel previousBackgroundModel) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // copyToRealmOrUpdate matches on the filename primary key. Reusing a filename
            // overwrites its lastUsedDate instead of adding a duplicate row.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    realm.copyToRealmOrUpdate(previousBackgroundModel);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }
}
