/*
 * Binds two groups of switches, each defined by parallel arrays in which index i pairs a key with
 * a switch id. The three preference switches read and write the "TechTik" shared preferences at
 * once. The eight setting switches are filled from the user's UsersSetting node after a one-shot
 * read, and each toggle is then written back to that node. A progress dialog covers the database
 * read, and a row opens BlockedList.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.evvinor.JavaClasses.Constant;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The user's settings: the notifications and profile visibility kept in UsersSetting, the
 * notification sound and zoom gestures kept in the preferences, and the blocked users.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Must keep the same length and order as settingSwitches: both have eight entries, and entry i
     * of one belongs to entry i of the other.
     */
    private static final String[] settingKeys = {"isSubmittedQuestions", "isSubmittedAnswers", "isTikkedQuestions",
            "isBestAnswers", "isRecievingLikes", "isFollowers", "isFollowing", "isOpenForAll"};
    private static final int[] settingSwitches = {R.id.switch_submitted_questions, R.id.switch_submitted_answers,
            R.id.switch_tikked_questions, R.id.switch_best_answers, R.id.switch_recieving_likes,
            R.id.switch_followers, R.id.switch_following, R.id.switch_open_for_all};
    /**
     * Paired by index with preferenceSwitches; each has three entries.
     */
    private static final String[] preferenceKeys = {"notificationSound", "ZoomFont", "ZoomImage"};
    private static final int[] preferenceSwitches = {R.id.switch_notification_sound, R.id.switch_zoom_font, R.id.switch_zoom_image};
    private DatabaseReference usersSetting;
    private String userId;
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Constant.parentLayout = findViewById(android.R.id.content);

        usersSetting = FirebaseDatabase.getInstance().getReference("UsersSetting");
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        sharedPreferences = getSharedPreferences("TechTik", Context.MODE_PRIVATE);

        for (int i = 0; i < preferenceKeys.length; i++) {
            final String key = preferenceKeys[i];
            Switch preferenceSwitch = (Switch) findViewById(preferenceSwitches[i]);
            // A preference never stored counts as on. setChecked runs before the listener is
            // attached, so loading the stored value doesn't write it back.
            preferenceSwitch.setChecked(sharedPreferences.getBoolean(key, true));
            preferenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sharedPreferences.edit().putBoolean(key, isChecked).commit();
                    // After any of the three switches changes, the static
                    // SplashActivity.notificationSound is re-read from storage, so it follows the
                    // sound switch even when another switch was toggled.
                    SplashActivity.notificationSound = sharedPreferences.getBoolean("notificationSound", true);
                }
            });
        }

        findViewById(R.id.blocked_users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, BlockedList.class));
            }
        });

        progressDialog = new ProgressDialog(SettingActivity.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        usersSetting.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (int i = 0; i < settingKeys.length; i++) {
                    final String key = settingKeys[i];
                    Switch settingSwitch = (Switch) findViewById(settingSwitches[i]);
                    // Only a stored Boolean true checks the switch; a missing key or any other
                    // value shows it as off.
                    settingSwitch.setChecked(Boolean.TRUE.equals(dataSnapshot.child(key).getValue()));
                    // Attached after setChecked, so filling the switches doesn't echo writes back
                    // to the database; each toggle writes only its own key.
                    settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            usersSetting.child(userId).child(key).setValue(isChecked);
                        }
                    });
                }
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel the setting switches keep their layout state and get no listeners, so
                // toggling them saves nothing.
                progressDialog.dismiss();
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
