package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.google.firebase.database.DatabaseReference;

public class FollowActivity extends AppCompatActivity {
    public static boolean isCrossIcon;
    public static ProgressDialog progressDialog;
    public static String userId;
    public static DatabaseReference usersFollower, usersFollowing;
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
