/*
 * Puts the signed-in uid into static userId and the result of a one-shot read of
 * SubjectActivity.usersMilestone into static award, both public for other classes. A blocking
 * progress dialog covers the screen until that read answers. If the read fails, the dialog closes
 * but the pager never gets an adapter, so no tabs appear.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.evvinor.POJO.AwardModel;
import com.evvinor.fragments.RewardFragments.FollowersFragment;
import com.evvinor.fragments.RewardFragments.GeneralFragment;
import com.evvinor.fragments.RewardFragments.LikesFragment;
import com.evvinor.fragments.RewardFragments.ProfileFragment;
import com.evvinor.fragments.RewardFragments.ViewsFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Loads the user's milestones into award, and only then shows the five reward tabs, which read
 * it as they attach.
 */
public class AchievementActivity extends AppCompatActivity {
    /**
     * Null when the user has no milestone node, since getValue returns null for a missing path.
     */
    public static AwardModel award;
    public static String userId;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // getCurrentUser() is used without a check, so a signed-in user is a precondition of this
        // screen.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        progressDialog = new ProgressDialog(AchievementActivity.this, ProgressDialog.THEME_HOLO_DARK);
        // show() can throw BadTokenException if the window is no longer valid; it is swallowed so
        // setup continues.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout is set after show(), because ProgressDialog installs its own layout
        // when first shown and would overwrite one set earlier.
        progressDialog.setContentView(R.layout.progress_dialog);

        // SubjectActivity.usersMilestone is a static reference that screen sets up, so it must
        // exist before this one opens; later milestone changes do not refresh the tabs.
        SubjectActivity.usersMilestone.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                award = dataSnapshot.getValue(AwardModel.class);
                showTabs();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On error only the dialog closes; showTabs never runs.
                progressDialog.dismiss();
            }
        });
    }

    private void showTabs() {
        // Each fragment is created once and getItem returns the same instance for its position;
        // titles share the same indices.
        final Fragment[] fragments = {new GeneralFragment(), new ProfileFragment(), new LikesFragment(), new ViewsFragment(), new FollowersFragment()};
        final String[] titles = {getString(R.string.general), getString(R.string.profile), getString(R.string.likes), getString(R.string.views), getString(R.string.followers)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With five pages and a limit of 4, every page stays in range of any other (from tab 0,
        // tabs 1 to 4 are kept), so no tab is destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
