// Stand-in for Firebase Authentication: a signed-up account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * updatePassword here only checks the length, whereas Firebase can also refuse it when the last
 * sign-in is not recent.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    volatile String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> updatePassword(String password) {
        Exception weak = checkPassword(password);
        if (weak != null) {
            return Tasks.forException(weak);
        }
        this.password = password;
        return Tasks.forResult(null);
    }

    static Exception checkPassword(String password) {
        if (password == null || password.length() < 6) {
            return new Exception("The password must be at least 6 characters long.");
        }
        return null;
    }
}
