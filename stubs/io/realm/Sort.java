// Stands in for io.realm.Sort of the Realm database runtime, which no registry here serves.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
