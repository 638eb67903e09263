// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import java.util.List;

/** A list of Realm objects; RealmResults is the only implementation here. */
public interface OrderedRealmCollection<E> extends List<E> {
    /** False once the Realm instance the collection came from is closed. */
    boolean isValid();
}
