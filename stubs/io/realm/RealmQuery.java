// Stand-in for Realm Java (io.realm), whose native engine can't run on a JVM: see Realm.java.
package io.realm;

import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private String field;
    private String value;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        this.field = field;
        this.value = value;
        return this;
    }

    public E findFirst() {
        for (Map<String, Object> row : realm.table(clazz).values()) {
            if (field == null || Objects.equals(row.get(field), value)) return realm.toObject(clazz, row);
        }
        return null;
    }
}
