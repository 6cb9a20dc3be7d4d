// Stands in for io.realm.RealmResults of the Realm database runtime, which no registry here
// serves. Holds the stored rows (see Realm) a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes these rows from the store; answers whether any went. */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E row : rows) {
            deleted |= realm.delete(row);
        }
        rows.clear();
        return deleted;
    }
}
