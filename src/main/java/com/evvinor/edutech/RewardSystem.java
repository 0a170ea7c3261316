/*
 * Reads the signed-in user's milestone record once and shows its bronze, silver and gold counts,
 * with a progress dialog covering the read. The achievements button opens AchievementActivity and
 * does not depend on the read. The user id and milestone reference come from static fields on
 * SubjectActivity, so those must be set before this screen opens.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvinor.POJO.AwardModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the signed-in user's bronze, silver and gold medals and opens the achievement tabs.
 */
public class RewardSystem extends AppCompatActivity {

    private TextView bronzeCount, silverCount, goldCount;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_system);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bronzeCount = (TextView) findViewById(R.id.bronze_count);
        silverCount = (TextView) findViewById(R.id.silver_count);
        goldCount = (TextView) findViewById(R.id.gold_count);

        progressDialog = new ProgressDialog(RewardSystem.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        ((Button) findViewById(R.id.achievements)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardSystem.this, AchievementActivity.class));
            }
        });

        // A single-value read, so later changes to the record don't update the counts while this
        // screen is open.
        SubjectActivity.usersMilestone.child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AwardModel award = dataSnapshot.getValue(AwardModel.class);
                // The ints are turned into text first; a bare int passed to setText would be taken
                // as a string resource id.
                bronzeCount.setText(Integer.toString(award.getBronze()));
                silverCount.setText(Integer.toString(award.getSilver()));
                goldCount.setText(Integer.toString(award.getGold()));
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel the counts keep their layout defaults.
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
