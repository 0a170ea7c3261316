// Stand-in for the Firebase Realtime Database client: an in-memory JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the whole database as one tree inside the process, optionally filled at start from the
 * JSON file named by the edutech.database.seed system property. Nothing is sent to a server or
 * saved, so data is lost when the process ends, unlike Firebase, which syncs with its backend.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Nodes are never changed once in the tree: a write copies the maps along its path, so a
    // snapshot keeps the data it was taken from.
    private Object root;
    private final List<Object[]> valueListeners = new ArrayList<Object[]>();

    private FirebaseDatabase() {
        root = loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Empties the tree (or reloads the seed file) and drops every persistent listener. */
    public static synchronized void resetForTests() {
        FirebaseDatabase database = getInstance();
        synchronized (database) {
            database.root = loadSeed();
            database.valueListeners.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    private static Object loadSeed() {
        String seed = System.getProperty("edutech.database.seed");
        if (seed == null || seed.isEmpty()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8);
            return PojoMapper.toNode(new JSONObject(json));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the database seed " + seed, e);
        }
    }

    synchronized DataSnapshot read(DatabaseReference ref) {
        return new DataSnapshot(ref, nodeAt(root, ref.path, 0));
    }

    synchronized void write(DatabaseReference ref, Object node) {
        Object before = root;
        root = put(root, ref.path, 0, node);
        for (Object[] entry : valueListeners) {
            DatabaseReference listened = (DatabaseReference) entry[0];
            Object old = nodeAt(before, listened.path, 0);
            Object now = nodeAt(root, listened.path, 0);
            if (old != now && (old == null || !old.equals(now))) {
                deliver((ValueEventListener) entry[1], new DataSnapshot(listened, now));
            }
        }
    }

    synchronized void listen(DatabaseReference ref, ValueEventListener listener) {
        valueListeners.add(new Object[]{ref, listener});
        deliver(listener, read(ref));
    }

    synchronized void unlisten(DatabaseReference ref, ValueEventListener listener) {
        for (int i = valueListeners.size() - 1; i >= 0; i--) {
            Object[] entry = valueListeners.get(i);
            if (entry[1] == listener && ((DatabaseReference) entry[0]).path.equals(ref.path)) {
                valueListeners.remove(i);
            }
        }
    }

    void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static Object nodeAt(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }
}
