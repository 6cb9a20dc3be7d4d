/*
 * Sets up Realm once per process with a default configuration at schema version 1; a schema
 * mismatch deletes the stored data instead of migrating it.
 */
package fendania.vizclock;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DB {

    private static boolean initialized = false;
    private static final long SCHEMA_VERSION = 1;

    public static void initRealm(Context context) {
        if (!initialized) {
            // The static flag makes later calls, such as each HelpActivity onCreate, return at
            // once.
            initialized = true;

            Realm.init(context);

            //Update migrations here
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .schemaVersion(SCHEMA_VERSION)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
        }
    }
}
