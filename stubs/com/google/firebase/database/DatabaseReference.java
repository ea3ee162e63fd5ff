// Stand-in for Firebase Realtime Database (server not available): a location in the in-memory
// tree shared by the process, to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes change the tree at once (so a read made afterwards sees them, as Firebase's local cache
 * does); the listeners it wakes and the CompletionListener are posted to the main looper.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> ruta) {
        super(ruta, false, null, null, 0);
    }

    /** path may have several segments separated by "/". */
    public DatabaseReference child(String path) {
        List<String> nueva = new ArrayList<>(ruta);
        nueva.addAll(Arbol.segmentos(path));
        return new DatabaseReference(nueva);
    }

    /** The last segment, null for the root. */
    public String getKey() {
        return ruta.isEmpty() ? null : ruta.get(ruta.size() - 1);
    }

    /** Replaces the value here; null (or an empty map) deletes it. */
    public Task<Void> setValue(Object value) {
        return Arbol.escribir(this, Collections.singletonMap("", value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Arbol.escribir(this, Collections.singletonMap("", value), listener);
    }

    /** Each key is a path under here ("a/b", "/a/b/" too); a null value deletes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return Arbol.escribir(this, update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Arbol.escribir(this, update, listener);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", ruta);
    }
}
