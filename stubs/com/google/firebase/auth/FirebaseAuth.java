// Stand-in for Firebase Authentication: email-and-password accounts kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps email-and-password accounts in a map for the life of the process, unlike Firebase, which
 * stores them on its servers; each Task comes back already complete, and failures are plain
 * Exceptions where Firebase uses its own FirebaseAuth exception subclasses.
 */
public class FirebaseAuth {

    private static final String UID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<String, FirebaseUser>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Forgets every account and signs out. */
    public static synchronized void resetForTests() {
        instance = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email, password);
        FirebaseUser user = accounts.get(email.trim().toLowerCase());
        if (user == null) {
            return Tasks.forException(new Exception("There is no account for this email address."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email, password);
        String normalized = email.trim().toLowerCase();
        if (!normalized.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (accounts.containsKey(normalized)) {
            return Tasks.forException(new Exception("This email address is already used by another account."));
        }
        Exception weak = FirebaseUser.checkPassword(password);
        if (weak != null) {
            return Tasks.forException(weak);
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARACTERS.charAt(random.nextInt(UID_CHARACTERS.length())));
        }
        FirebaseUser user = new FirebaseUser(uid.toString(), normalized, password);
        accounts.put(normalized, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private static void checkNotEmpty(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Email and password must not be empty");
        }
    }
}
