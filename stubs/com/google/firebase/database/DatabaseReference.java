// Stand-in for the Firebase Realtime Database client: a location in the in-memory JSON tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Writes land in the in-memory tree at once and return an already completed Task, where Firebase
 * sends them to its server and completes the Task later.
 */
public class DatabaseReference {

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static int pushesInSameTime;

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("child() was given a null path");
        }
        List<String> childPath = new ArrayList<String>(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            for (char c : key.toCharArray()) {
                if (".#$[]".indexOf(c) >= 0 || c < 32 || c == 127) {
                    // Firebase reports an invalid path with DatabaseException, not
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Invalid database path: " + pathString);
                }
            }
            childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key: 9 base-36 digits of the time in ms, 3 of a counter within that ms, 8 random. */
    public DatabaseReference push() {
        long time;
        int sequence;
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                lastPushTime = now;
                pushesInSameTime = 0;
            } else if (++pushesInSameTime == 36 * 36 * 36) {
                lastPushTime++;
                pushesInSameTime = 0;
            }
            time = lastPushTime;
            sequence = pushesInSameTime;
        }
        // Firebase push keys use a 64-character alphabet that includes '-' and '_'; these keys use
        // only digits and lowercase letters.
        StringBuilder key = new StringBuilder();
        appendDigits(key, time, 9);
        appendDigits(key, sequence, 3);
        for (int i = 0; i < 8; i++) {
            key.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
        }
        return child(key.toString());
    }

    private static void appendDigits(StringBuilder key, long value, int width) {
        char[] digits = new char[width];
        for (int i = width - 1; i >= 0; i--) {
            digits[i] = DIGITS.charAt((int) (value % 36));
            value /= 36;
        }
        key.append(digits);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        database.write(this, PojoMapper.toNode(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(listener, database.read(this));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }
}
