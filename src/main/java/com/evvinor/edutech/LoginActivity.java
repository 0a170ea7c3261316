/*
 * Validates the typed email and password, shows a blocking progress dialog, then signs in with
 * Firebase Auth, falling back to creating the account when sign-in fails. A new account gets its
 * user, settings, metadata and milestone records written under its uid. Both successful paths end
 * in saveLogin, which stores the device token and a remembered login before handing over to
 * SplashActivity.openHome. The progressDialog field is shared by the click handler, the failure
 * callback and onDestroy.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.Validation;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.UserSettings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Signs in with email and password; an email with no account gets one, with the records the
 * other screens read.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email, password;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        Button signIn = (Button) findViewById(R.id.sign_in);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed but the password is taken as typed, so leading or trailing
                // spaces in a password count.
                final String email_s = email.getText().toString().trim();
                final String password_s = password.getText().toString();
                // Checks run in order and only the first failing one reports; for example, an
                // empty email never reaches the format check or the network check.
                if (email_s.equals("")) {
                    Constant.createToast(LoginActivity.this, "Email ID is required");
                } else if (!Validation.validateEmaildID(email_s)) {
                    Constant.createToast(LoginActivity.this, "Email ID is Invalid");
                } else if (password_s.equals("")) {
                    Constant.createToast(LoginActivity.this, "Password is required");
                } else if (!CheckInternetConnection.isOnline(LoginActivity.this)) {
                    // When offline nothing is sent; the CLOSE action has an empty handler, so
                    // tapping it only dismisses the snackbar.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                } else {
                    // A new dialog is made for each attempt and is non-cancelable, so the form
                    // can't be resubmitted while a request is in flight.
                    progressDialog = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_DARK);
                    try {
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {}
                    progressDialog.setCancelable(false);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setContentView(R.layout.progress_dialog);
                    signIn(email_s, password_s);
                }
            }
        });
    }

    /**
     * Signs in; when that fails, tries to create the account, and if that fails too the sign-in
     * error (an unknown email's or a wrong password's) is shown.
     */
    private void signIn(final String email_s, final String password_s) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email_s, password_s)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull final Task<AuthResult> signInTask) {
                        // Success goes straight to saveLogin with the signed-in uid; any failure,
                        // whether an unknown email or a wrong password, falls through to account
                        // creation.
                        if (signInTask.isSuccessful()) {
                            saveLogin(signInTask.getResult().getUser().getUid());
                            return;
                        }
                        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email_s, password_s)
                                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            String uid = task.getResult().getUser().getUid();
                                            // The four records are written without waiting for
                                            // their completion before saveLogin runs; each is
                                            // keyed by the new uid.
                                            FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(new User(uid));
                                            FirebaseDatabase.getInstance().getReference("UsersSetting").child(uid)
                                                    .setValue(new UserSettings(true, true, true, true, true, true, true, true));
                                            FirebaseDatabase.getInstance().getReference("UsersMetaData").child(uid).setValue(new UserMetaData());
                                            FirebaseDatabase.getInstance().getReference("UsersMilestone").child(uid)
                                                    .setValue(new AwardModel(1, 0, 0, 0, 1, 0, 0, 0, 0));
                                            saveLogin(uid);
                                        } else {
                                            // This is the one path in this class that closes the
                                            // dialog before the activity is destroyed, which lets
                                            // the user try again.
                                            progressDialog.dismiss();
                                            Constant.createToast(LoginActivity.this, signInTask.getException().getMessage());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Registers this device for the user's notifications, remembers the sign-in the way logout
     * reads it (login_value 0: email, none of the providers), and continues as the launcher does.
     */
    private void saveLogin(String uid) {
        // The device token becomes a key under FirebaseTokenId, with the time in whole seconds as
        // its value; for example, 1500000000999 ms is stored as 1500000000.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("FirebaseTokenId")
                .child(FirebaseInstanceId.getInstance().getToken()).setValue(new TimeStamp(System.currentTimeMillis() / 1000));
        // commit writes synchronously, so the remembered login is stored before openHome runs.
        getSharedPreferences("TechTik", MODE_PRIVATE).edit()
                .putBoolean("isLoginRemember", true)
                .putInt("login_value", 0)
                .commit();
        SplashActivity.openHome(LoginActivity.this, uid);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window isn't leaked; the
        // null check covers a screen closed before any sign-in attempt.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
