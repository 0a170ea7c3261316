/*
 * Checks a new password locally, then asks Firebase Auth to set it on the signed-in user while a
 * blocking dialog is up. Success shows a toast and closes the screen; failure shows the task's
 * error text and keeps the screen open for another try.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evvinor.JavaClasses.Constant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Changes the signed-in user's password.
 */
public class EditUserPassword extends AppCompatActivity {
    private EditText password;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        password = (EditText) findViewById(R.id.new_password);

        // The dialog is shown and at once dismissed so that its custom layout, which
        // ProgressDialog only keeps when set after the first show(), is ready for the click below.
        progressDialog = new ProgressDialog(EditUserPassword.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.dismiss();

        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so spaces count: six spaces pass both checks below.
                String newPassword = password.getText().toString();
                if (newPassword.equals("")) {
                    password.setError("Password can't be empty");
                    password.requestFocus();
                    return;
                }
                // Checked here so a password under six characters never reaches the server.
                if (newPassword.length() < 6) {
                    password.setError("Password must have at least 6 characters");
                    password.requestFocus();
                    return;
                }
                progressDialog.show();
                // getCurrentUser() is used unchecked, so a signed-in user is required; Firebase
                // can still refuse, for example when the last sign-in is too old.
                FirebaseAuth.getInstance().getCurrentUser().updatePassword(newPassword).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Dismissed before branching so both outcomes release the screen.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Constant.createToast(EditUserPassword.this, "Password Changed Successfully!");
                            finish();
                        } else {
                            // A failed task carries its exception, whose message is shown as is.
                            Constant.createToast(EditUserPassword.this, task.getException().getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
