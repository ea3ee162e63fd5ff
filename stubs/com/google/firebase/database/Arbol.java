// Stand-in for Firebase Realtime Database (server not available): the in-memory tree itself, its
// value listeners, and the conversion of values to and from what Firebase stores.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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

    /** "a/b", "/a/b/" -> [a, b]; Firebase refuses '.', '#', '$', '[' and ']' in a path. */
    static List<String> segmentos(String path) {
        List<String> segmentos = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (contieneAlguno(s, ".#$[]")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            segmentos.add(s);
        }
        return segmentos;
    }

    private static boolean contieneAlguno(String s, String caracteres) {
        for (char c : caracteres.toCharArray()) {
            if (s.indexOf(c) >= 0) return true;
        }
        return false;
    }

    // ---- Writes

    /**
     * Writes each value (path relative to ref -> value, null deletes) into the tree at once, then
     * posts to the main looper the listeners whose value changed, and after them the completion.
     */
    static Task<Void> escribir(DatabaseReference ref, Map<String, Object> cambios,
                               DatabaseReference.CompletionListener completado) {
        // Everything is checked and converted first, so a refused write changes nothing.
        List<List<String>> rutas = new ArrayList<>();
        List<Object> valores = new ArrayList<>();
        for (Map.Entry<String, Object> e : cambios.entrySet()) {
            List<String> ruta = new ArrayList<>(ref.ruta);
            ruta.addAll(segmentos(e.getKey()));
            rutas.add(ruta);
            valores.add(aArbol(e.getValue()));
        }
        comprobarSinAntecesores(rutas);

        TaskCompletionSource<Void> fuente = new TaskCompletionSource<>();
        synchronized (cerrojo) {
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

    // Firebase refuses an update where one path lies under another. Sorted, a path with
    // descendants in the list is followed right away by one of them.
    private static void comprobarSinAntecesores(List<List<String>> rutas) {
        List<String> textos = new ArrayList<>();
        for (List<String> ruta : rutas) {
            textos.add("/" + String.join("/", ruta) + (ruta.isEmpty() ? "" : "/"));
        }
        Collections.sort(textos);
        for (int i = 1; i < textos.size(); i++) {
            if (textos.get(i).startsWith(textos.get(i - 1))) {
                throw new DatabaseException("Path '" + textos.get(i - 1) + "' is an ancestor of '"
                        + textos.get(i) + "' in an update.");
            }
        }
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
     * recursively, Lists by index; any other object as the map of its public fields and getters.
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
                if (!(e.getKey() instanceof String clave)) {
                    throw new DatabaseException("Only Maps with String keys are supported, but found Map with "
                            + (e.getKey() == null ? "null" : e.getKey().getClass().getName()) + " key");
                }
                if (clave.isEmpty() || contieneAlguno(clave, "/.#$[]")) {
                    throw new DatabaseException("Invalid key: " + clave
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                Object hijo = aArbol(e.getValue());
                if (hijo != null) hijos.put(clave, hijo);
            }
            return hijos.isEmpty() ? null : hijos;
        }
        if (v instanceof Collection<?> c) {
            Map<String, Object> porIndice = new HashMap<>();
            int i = 0;
            for (Object o : c) porIndice.put(String.valueOf(i++), o);
            return aArbol(porIndice);
        }
        if (v.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (v instanceof Enum<?> e) return e.name();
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
            throw new DatabaseException("Could not serialize object of class " + clase.getName(), e);
        }
        if (r.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on class " + clase.getName());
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

    // ---- Values out: getValue(Class)

    /**
     * v is what getValue() gives. Numbers convert between Long, Integer, Double and Float; a map
     * fills a new object of the class (no-argument constructor) through its setters and public fields.
     */
    @SuppressWarnings("unchecked")
    static <T> T convertir(Object v, Class<T> clase) {
        if (v == null) return null;
        Class<?> c = envoltorio(clase);
        if (c.isInstance(v)) return (T) v;
        if (v instanceof Number n) {
            if (c == Integer.class && v instanceof Long l && l == l.intValue()) return (T) Integer.valueOf(l.intValue());
            if (c == Long.class && v instanceof Double d) return (T) Long.valueOf(d.longValue());
            if (c == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (c == Float.class) return (T) Float.valueOf(n.floatValue());
        }
        if (v instanceof Map<?, ?> m && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
                && !Number.class.isAssignableFrom(c) && c != String.class && c != Boolean.class) {
            return (T) rellenar(m, c);
        }
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName()
                + " to " + clase.getName());
    }

    private static Class<?> envoltorio(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        return c;
    }

    private static Object rellenar(Map<?, ?> valores, Class<?> clase) {
        try {
            Constructor<?> constructor;
            try {
                constructor = clase.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + clase.getName() + " does not define a no-argument constructor."
                        + " If you are using ProGuard, make sure these constructors are not stripped.");
            }
            constructor.setAccessible(true);
            Object objeto = constructor.newInstance();
            for (Map.Entry<?, ?> e : valores.entrySet()) {
                String clave = (String) e.getKey();
                Method setter = null;
                for (Method m : clase.getMethods()) {
                    if (m.getName().startsWith("set") && m.getParameterCount() == 1
                            && !Modifier.isStatic(m.getModifiers())
                            && nombrePropiedad(m.getName().substring(3)).equals(clave)) {
                        setter = m;
                    }
                }
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(objeto, convertir(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = clase.getField(clave);
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(objeto, convertir(e.getValue(), f.getType()));
                    }
                } catch (NoSuchFieldException sinCampo) {
                    // Firebase only logs a property the class has no place for.
                }
            }
            return objeto;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Could not deserialize object of class " + clase.getName(), e);
        }
    }
}
