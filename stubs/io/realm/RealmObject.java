// Stand-in for Realm Java (io.realm), whose native engine can't run on a JVM: see Realm.java.
package io.realm;

public abstract class RealmObject {
    boolean valid;

    public final boolean isValid() {
        return valid;
    }
}
