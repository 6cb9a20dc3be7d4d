// Stands in for io.realm.RealmQuery of the Realm database runtime, which no registry here serves.
// Filters and sorts the rows of the stand-in store (see Realm) by the model's declared fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Filters a snapshot of the stored rows by the equalTo pairs and sorts it, so findAll's results
 * stay fixed, whereas Realm's RealmResults update live as the stored data changes.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> equalFields = new ArrayList<>();
    private final List<Object> equalValues = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        equalFields.add(Realm.field(clazz, fieldName));
        equalValues.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < equalFields.size(); i++) {
                matches &= Objects.equals(Realm.get(equalFields.get(i), row), equalValues.get(i));
            }
            if (matches) {
                found.add(row);
            }
        }
        if (sortField != null) {
            // Null values come first in ascending order.
            found.sort((a, b) -> {
                Comparable x = (Comparable) Realm.get(sortField, a);
                Comparable y = (Comparable) Realm.get(sortField, b);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        return new RealmResults<>(realm, found);
    }

    /** Null when no row matches. */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }
}
