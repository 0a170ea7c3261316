/*
 * Acts as a loader with no layout of its own: it shows a progress dialog and reads four nodes for
 * the signed-in user in turn (users, UsersMetaData, UsersFollower, UsersFollowing), starting each
 * read from the previous one's callback. The results go into the static person and userMeta fields
 * and into the follower and following counts carried as extras, and then UserActivity is started
 * for a result. A failure at any step only closes the dialog, leaving this blank screen open.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Loads the signed-in user's profile and counts, then shows it through UserActivity. It stays
 * below the UserActivity it started: Back closes both, and finishing it (EditProfile does after a
 * save) closes that UserActivity too.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Request code shared by startActivityForResult and finishActivity, so finish can close the
     * UserActivity this screen launched.
     */
    private static final int SHOW_PROFILE = 1;
    /**
     * Static, so the loaded profile outlives the callbacks that set it; both fields are assigned
     * before UserActivity is started.
     */
    public static User person;
    public static UserMetaData userMeta;
    /**
     * Set in onCreate to this activity instance.
     */
    public static Context profileActivity;
    private ProgressDialog progressDialog;
    private String userId;
    /**
     * Kept in a field because the follower count is read one callback before the intent that
     * carries it is built.
     */
    private long followerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileActivity = ProfileActivity.this;
        // Requires a signed-in user, since getCurrentUser is dereferenced directly.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        progressDialog = new ProgressDialog(ProfileActivity.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        }
        catch (WindowManager.BadTokenException e){}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        FirebaseDatabase.getInstance().getReference("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                person = dataSnapshot.getValue(User.class);
                // Both shared name fields receive the loaded user name.
                Constant.uName = SubjectActivity.uName = person.getUser_name();
                FirebaseDatabase.getInstance().getReference("UsersMetaData").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        userMeta = dataSnapshot.getValue(UserMetaData.class);
                        FirebaseDatabase.getInstance().getReference("UsersFollower").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The counts are child counts: a follower node with three children
                                // gives follower_count 3.
                                followerCount = dataSnapshot.getChildrenCount();
                                FirebaseDatabase.getInstance().getReference("UsersFollowing").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        progressDialog.dismiss();
                                        Intent intent = new Intent(ProfileActivity.this, UserActivity.class);
                                        intent.putExtra("control", "mySelf");
                                        intent.putExtra("follower_count", followerCount);
                                        intent.putExtra("following_count", dataSnapshot.getChildrenCount());
                                        startActivityForResult(intent, SHOW_PROFILE);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        progressDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so whenever UserActivity returns, this loader
        // closes as well.
        finish();
    }

    @Override
    public void finish() {
        // Closes the UserActivity started under SHOW_PROFILE before this activity itself finishes.
        finishActivity(SHOW_PROFILE);
        super.finish();
    }
}
