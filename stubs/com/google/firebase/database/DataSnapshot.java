// Stand-in for Firebase Realtime Database (server not available): the value at a location of the
// in-memory tree, as it was when the snapshot was taken.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object valor;  // a copy of the tree's node, never handed out as such

    DataSnapshot(DatabaseReference ref, Object valor) {
        this.ref = ref;
        this.valor = valor;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return valor != null;
    }

    /** HashMap<String, Object> for a node, Long, Double, String or Boolean for a leaf, null when absent. */
    public Object getValue() {
        // Always a HashMap here, while Firebase gives a List for a node whose keys are mostly
        // sequential integers from 0.
        return Arbol.exportar(valor);
    }

    public DataSnapshot child(String path) {
        Object nodo = valor;
        for (String s : Arbol.segmentos(path)) {
            nodo = nodo instanceof TreeMap ? ((TreeMap<?, ?>) nodo).get(s) : null;
        }
        return new DataSnapshot(ref.child(path), nodo);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return valor instanceof TreeMap ? ((TreeMap<?, ?>) valor).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> hijos = new ArrayList<>();
        if (valor instanceof TreeMap) {
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) valor).entrySet()) {
                hijos.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return hijos;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
