// Stands in for io.realm.RealmObject of the Realm database runtime, which no registry here serves.
// The stand-in store (see Realm) reads and writes the subclasses' declared fields by reflection.
package io.realm;

public abstract class RealmObject {
}
