// Stands in for io.realm.RealmConfiguration of the Realm database runtime, which no registry here
// serves. The stand-in store lives in memory for the process, so there is nothing to configure.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
