/*
 * Starts the app by initialising the Facebook SDK, storing the application context and the
 * messaging token in Constant, and loading the saved notification-sound choice into a shared
 * static. A signed-out user goes straight to LoginActivity. A signed-in one goes through openHome,
 * which reads that user's record once and then opens BranchActivity or SubjectActivity. openHome
 * is static and takes the calling activity as a parameter, so it does not depend on this screen.
 */
package com.evvinor.edutech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.User;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The launcher: prepares what the other screens and the messaging service read, then opens login
 * for a signed-out user, or the home screen for a signed-in one.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Starts as true and is replaced in onCreate by the "notificationSound" entry of the "TechTik"
     * preferences, which is also true when nothing is saved.
     */
    public static boolean notificationSound = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Constant.ctx = getApplicationContext();
        Constant.refrershTokenId = FirebaseInstanceId.getInstance().getToken();
        notificationSound = getSharedPreferences("TechTik", MODE_PRIVATE).getBoolean("notificationSound", true);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            // Finishing here means Back from the login screen does not return to the splash.
            finish();
        } else {
            // The splash stays open until openHome's read returns, and openHome then finishes it.
            openHome(SplashActivity.this, user.getUid());
        }
    }

    /**
     * Reads the user's name and favourite subjects, then opens the home screen, or the first-time
     * subject choice when none is saved. A question named by a tapped notification is passed on.
     */
    public static void openHome(final Activity activity, String uid) {
        // A single-value listener reads the node once and gets no later updates.
        FirebaseDatabase.getInstance().getReference("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                Constant.uName = user.getUser_name();
                // SubjectActivity keeps its own copy of the name, so both statics are set from the
                // same value.
                SubjectActivity.uName = user.getUser_name();
                Constant.favoriteSubject = user.getMyFavoriteSubject();

                Intent intent;
                // An empty or whitespace-only favourite string means no subject has been chosen
                // yet, and "first" tells BranchActivity that this is the first-time choice.
                if (Constant.favoriteSubject.trim().equals("")) {
                    intent = new Intent(activity, BranchActivity.class);
                    intent.putExtra("control", "first");
                } else {
                    intent = new Intent(activity, SubjectActivity.class);
                    // The notification extras sit on the activity's own intent; "questionId" is
                    // forwarded under the key "question_id" that SubjectActivity.openDeepLink
                    // reads.
                    Intent notification = activity.getIntent();
                    if ("deep".equals(notification.getStringExtra("control"))) {
                        intent.putExtra("control", "deep");
                        intent.putExtra("question_id", notification.getStringExtra("questionId"));
                    }
                }
                activity.startActivity(intent);
                activity.finish();
            }

            // A cancelled read starts nothing, so the calling activity stays open.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
