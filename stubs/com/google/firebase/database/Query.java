// Stand-in for Firebase Realtime Database (server not available): reads and listeners on a
// location of the in-memory tree, optionally limited by key.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keys are compared as strings (lexicographically), which is Firebase's key order for keys that
 * are not integers, and the same order for the app's zero-padded years, months and days.
 */
public class Query {

    final List<String> ruta;
    private final boolean porClave;
    private final String desde;
    private final String hasta;
    private final int limite;

    Query(List<String> ruta, boolean porClave, String desde, String hasta, int limite) {
        this.ruta = ruta;
        this.porClave = porClave;
        this.desde = desde;
        this.hasta = hasta;
        this.limite = limite;
    }

    public Query orderByKey() {
        return new Query(ruta, true, desde, hasta, limite);
    }

    /**
     * Without orderByKey the range still applies to keys here, while Firebase then compares
     * priorities.
     */
    public Query startAt(String value) {
        return new Query(ruta, porClave, value, hasta, limite);
    }

    public Query endAt(String value) {
        return new Query(ruta, porClave, desde, value, limite);
    }

    /**
     * A limit of 0 or less means no limit here, while Firebase throws IllegalArgumentException.
     */
    public Query limitToFirst(int limit) {
        return new Query(ruta, porClave, desde, hasta, limit);
    }

    /** Calls the listener once, on the main looper, with the value as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Arbol.leerUnaVez(this, listener);
    }

    /** Calls the listener now and again after every write that changes the value; on the main looper. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Arbol.escuchar(this, listener);
        return listener;
    }

    /**
     * Stops the listener. From a plain reference it stops it on every query at this location, as
     * Firebase does; from a query, only on the same query.
     */
    public void removeEventListener(ValueEventListener listener) {
        Arbol.dejarDeEscuchar(this, listener);
    }

    boolean sinFiltros() {
        return !porClave && desde == null && hasta == null && limite == 0;
    }

    boolean mismaConsulta(Query otra) {
        return ruta.equals(otra.ruta) && porClave == otra.porClave && Objects.equals(desde, otra.desde)
                && Objects.equals(hasta, otra.hasta) && limite == otra.limite;
    }

    /** The node (a copy of the tree's) as this query sees it: children in the key range, the first `limite`. */
    Object filtrar(Object nodo) {
        if (desde == null && hasta == null && limite == 0) {
            return nodo;
        }
        if (!(nodo instanceof TreeMap)) {
            return null;  // a leaf has no children to keep
        }
        TreeMap<String, Object> hijos = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) nodo).entrySet()) {
            String clave = (String) e.getKey();
            if (desde != null && clave.compareTo(desde) < 0) continue;
            if (hasta != null && clave.compareTo(hasta) > 0) break;
            if (limite > 0 && hijos.size() == limite) break;
            hijos.put(clave, e.getValue());
        }
        return hijos.isEmpty() ? null : hijos;
    }
}
