// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

/** Called on the listener's looper thread after a commit that changed the observed results or object. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
