// Stand-in for Firebase Realtime Database (server not available): the in-memory tree itself, its
// value listeners, and the conversion of values to and from what Firebase stores.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree is null (empty) or a TreeMap whose values are TreeMaps again or leaves: String, Long,
 * Double, Boolean. There are no empty maps, as in Firebase, where a node without children does not
 * exist. The app only ever gets copies: HashMaps from getValue(), as Firebase gives them.
 */
final class Arbol {

    private static final Object cerrojo = new Object();
    private static Object raiz;
    private static final List<Registro> registros = new ArrayList<>();

    private static final class Registro {
        final Query query;
        final ValueEventListener listener;
        Object ultimo;  // the value last handed to the listener
        volatile boolean activo = true;

        Registro(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private Arbol() {
    }

    // ---- Paths

    /** "a/b", "/a/b/" -> [a, b]. */
    static List<String> segmentos(String path) {
        List<String> segmentos = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segmentos.add(s);
        }
        return segmentos;
    }

    // ---- Writes

    /**
     * Writes each value (path relative to ref -> value, null deletes) into the tree at once, then
     * posts to the main looper the listeners whose value changed, and after them the completion.
     */
    static Task<Void> escribir(DatabaseReference ref, Map<String, Object> cambios,
                               DatabaseReference.CompletionListener completado) {
        List<List<String>> rutas = new ArrayList<>();
        List<Object> valores = new ArrayList<>();
        for (Map.Entry<String, Object> e : cambios.entrySet()) {
            List<String> ruta = new ArrayList<>(ref.ruta);
            ruta.addAll(segmentos(e.getKey()));
            rutas.add(ruta);
            valores.add(aArbol(e.getValue()));
        }

        TaskCompletionSource<Void> fuente = new TaskCompletionSource<>();
        synchronized (cerrojo) {
            // Overlapping paths in one update ("a" and "a/b") are written one after another in map
            // order here, while Firebase rejects such an update with a DatabaseException.
            for (int i = 0; i < rutas.size(); i++) {
                raiz = poner(raiz, rutas.get(i), 0, valores.get(i));
            }
            for (Registro r : registros) {
                Object ahora = r.query.filtrar(copia(leer(r.query.ruta)));
                if (!Objects.equals(ahora, r.ultimo)) {
                    r.ultimo = ahora;
                    entregar(r, ahora);
                }
            }
            enMain(() -> {
                if (completado != null) completado.onComplete(null, ref);
                fuente.setResult(null);
            });
        }
        return fuente.getTask();
    }

    /** Returns the node with valor put at ruta[i..]; an emptied map goes away with it. */
    @SuppressWarnings("unchecked")
    private static Object poner(Object nodo, List<String> ruta, int i, Object valor) {
        if (i == ruta.size()) return valor;
        if (!(nodo instanceof TreeMap)) {
            if (valor == null) return nodo;  // nothing to delete under a leaf or an absent node
            nodo = new TreeMap<String, Object>();  // a leaf on the way is replaced by a map
        }
        TreeMap<String, Object> hijos = (TreeMap<String, Object>) nodo;
        Object hijo = poner(hijos.get(ruta.get(i)), ruta, i + 1, valor);
        if (hijo == null) {
            hijos.remove(ruta.get(i));
        } else {
            hijos.put(ruta.get(i), hijo);
        }
        return hijos.isEmpty() ? null : hijos;
    }

    // ---- Reads and listeners

    static void leerUnaVez(Query query, ValueEventListener listener) {
        synchronized (cerrojo) {
            entregar(new Registro(query, listener), query.filtrar(copia(leer(query.ruta))));
        }
    }

    static void escuchar(Query query, ValueEventListener listener) {
        synchronized (cerrojo) {
            Registro r = new Registro(query, listener);
            r.ultimo = query.filtrar(copia(leer(query.ruta)));
            registros.add(r);
            entregar(r, r.ultimo);
        }
    }

    static void dejarDeEscuchar(Query query, ValueEventListener listener) {
        synchronized (cerrojo) {
            registros.removeIf(r -> {
                boolean quitar = r.listener == listener && r.query.ruta.equals(query.ruta)
                        && (query.sinFiltros() || r.query.mismaConsulta(query));
                if (quitar) r.activo = false;  // an event already posted is not delivered
                return quitar;
            });
        }
    }

    private static void entregar(Registro r, Object valor) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(r.query.ruta), valor);
        enMain(() -> {
            if (r.activo) r.listener.onDataChange(snapshot);
        });
    }

    private static void enMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Object leer(List<String> ruta) {
        Object nodo = raiz;
        for (String s : ruta) {
            nodo = nodo instanceof TreeMap ? ((TreeMap<?, ?>) nodo).get(s) : null;
        }
        return nodo;
    }

    /** A copy of a tree node: its maps are new, its leaves are immutable anyway. */
    static Object copia(Object nodo) {
        if (!(nodo instanceof TreeMap)) return nodo;
        TreeMap<String, Object> r = new TreeMap<>();
        ((TreeMap<?, ?>) nodo).forEach((k, v) -> r.put((String) k, copia(v)));
        return r;
    }

    /** A tree node as Firebase gives it to the app: maps as HashMap<String, Object>. */
    static Object exportar(Object nodo) {
        if (!(nodo instanceof TreeMap)) return nodo;
        HashMap<String, Object> r = new HashMap<>();
        ((TreeMap<?, ?>) nodo).forEach((k, v) -> r.put((String) k, exportar(v)));
        return r;
    }

    // ---- Values in: as Firebase stores them

    /**
     * null, String and Boolean stay; whole numbers become Long, others Double; Maps are stored
     * recursively; any other object as the map of its public fields and getters.
     */
    static Object aArbol(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number n) {
            if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
                return n.longValue();
            }
            double d = n.doubleValue();
            // Firebase gives a whole number back as a Long, whatever type it was written with.
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Map<?, ?> m) {
            TreeMap<String, Object> hijos = new TreeMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object hijo = aArbol(e.getValue());
                if (hijo != null) hijos.put((String) e.getKey(), hijo);
            }
            return hijos.isEmpty() ? null : hijos;
        }
        // A List or an enum gets no special case here and becomes the map of its getters, whereas
        // Firebase stores a List's elements under the keys 0, 1, 2… and an enum as its name.
        return aArbol(propiedades(v));
    }

    // Public getters (getX, isX -> x) and public fields of a plain object, as Firebase reads them.
    private static Map<String, Object> propiedades(Object objeto) {
        Class<?> clase = objeto.getClass();
        Map<String, Object> r = new HashMap<>();
        try {
            for (Method m : clase.getMethods()) {
                String nombre = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() > 0
                        || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) continue;
                String sinPrefijo = nombre.startsWith("get") ? nombre.substring(3)
                        : nombre.startsWith("is") ? nombre.substring(2) : "";
                if (sinPrefijo.isEmpty()) continue;
                m.setAccessible(true);
                r.put(nombrePropiedad(sinPrefijo), m.invoke(objeto));
            }
            for (Field f : clase.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                f.setAccessible(true);
                r.putIfAbsent(f.getName(), f.get(objeto));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return r;
    }

    // "Turno" -> "turno", "URLFoto" -> "urlfoto": the leading capitals go to lower case.
    private static String nombrePropiedad(String sinPrefijo) {
        char[] c = sinPrefijo.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }
}
