/*
 * Shows a user's profile and lets the viewer follow, unfollow, block or report that user, or shows
 * the profile handed over by ProfileActivity when the intent carries a control extra. Profile
 * fields come from static holders, while follower counts, follow links, privacy settings,
 * milestone awards and device ids live in Firebase Realtime Database nodes keyed by uid. Every
 * database read is a one-shot listener, and each dependent step is nested in the previous callback
 * so steps run in a fixed order on the main thread. One progress dialog covers each chain and is
 * closed in the branches the code handles, and most finished actions call recreate() to rebuild
 * the screen from stored data. After a follow, a notification payload is posted over HTTP from an
 * AsyncTask.
 */
package com.evvinor.edutech;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserFollow;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.UserSettings;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UserActivity extends AppCompatActivity {

    /**
     * Profile being shown, taken from ProfileActivity.person in control mode or Constant.person
     * otherwise; nearly every handler reads it, so it must be set before any listener below fires.
     */
    private User person;
    /**
     * Per-field visibility flags for person; userShow() hides each row whose flag is false.
     */
    private UserMetaData userMeta;
    private TextView userName,fullName,gender,birthday,email,contactNo,qualification,college,company,designation,location,about,followersCount,followingsCount;
    /**
     * Row containers are hidden as a whole so a private field's label disappears along with its
     * value.
     */
    private LinearLayout follow_button,about_layout,gender_layout,birthday_layout,email_layout,contactNo_layout,qualification_layout,college_layout,designation_layout;
    /**
     * Block of profile rows that the privacy rules hide as one unit when the viewer is denied.
     */
    private LinearLayout userData;
    private ImageView profilePic;
    /**
     * Its text, Follow or Unfollow, is the only record of the current follow state; the click
     * handler picks the follow or unfollow chain by comparing this text.
     */
    private TextView follow_text;
    /**
     * control is the intent extra that selects the ProfileActivity mode when non-null; userId is
     * the signed-in viewer's uid, used as the child key in every follow and block link.
     */
    private String control,userId;
    /**
     * Intent extra flag; when it is 1, the Up button recreates FollowActivity before leaving.
     */
    private int flag1;
    /**
     * References to the UsersFollowing, UsersFollower, UsersBlockList, UsersMilestone,
     * UsersSetting and users nodes; children are keyed by uid.
     */
    private DatabaseReference usersFollowing , usersFollower, usersBlockList,usersMiletone,usersSetting,users;
    /**
     * One dialog reused by the loading, follow, unfollow and block chains; each chain shows it and
     * closes it in its own branches.
     */
    private ProgressDialog progressDialog;
    /**
     * Milestone record read just before a follow or unfollow; the level and award writes are
     * computed relative to the values read here.
     */
    private AwardModel award;
    private UserFollow userFollow;
    /**
     * Counts shown on screen; a follow or unfollow moves followerCount by one locally without a
     * re-read.
     */
    private long followingCount = 0, followerCount = 0;
    private boolean flag = true;
    /**
     * Single HTTP client reused for every notification post.
     */
    private OkHttpClient mClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views below are looked up in this layout, so it must be set before any findViewById
        // call.
        setContentView(R.layout.activity_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dots));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A non-null value selects the mode that takes person, userMeta and both counts from
        // ProfileActivity and the intent, and hides the follow button; the same value later picks
        // the options menu.
        control = getIntent().getStringExtra("control");
        // Defaults to 0 when the extra is absent, so the Up button then skips recreating
        // FollowActivity.
        flag1 = getIntent().getIntExtra("flag", 0);
        gender_layout = findViewById(R.id.gender_layout);
        birthday_layout = findViewById(R.id.birthday_layout);
        email_layout = findViewById(R.id.email_layout);
        contactNo_layout = findViewById(R.id.contact_layout);
        qualification_layout = findViewById(R.id.qualification_layout);
        college_layout = findViewById(R.id.college_layout);
        about_layout = findViewById(R.id.about_layout);
        designation_layout = findViewById(R.id.designation_layout);
        follow_button = findViewById(R.id.follow_button);
        follow_text = findViewById(R.id.follow_text);
        userName = findViewById(R.id.user_name);
        fullName = findViewById(R.id.fullname);
        gender = findViewById(R.id.gender);
        birthday = findViewById(R.id.birthday);
        email = findViewById(R.id.email_id);
        contactNo = findViewById(R.id.contact_no);
        qualification = findViewById(R.id.qualification);
        college = findViewById(R.id.college);
        company = findViewById(R.id.company);
        designation = findViewById(R.id.desig);
        location = findViewById(R.id.loc);
        about = findViewById(R.id.about_the_user);
        profilePic = findViewById(R.id.profile_pic);
        userData = findViewById(R.id.user_data);
        followersCount = findViewById(R.id.followers_count);
        followingsCount = findViewById(R.id.followings_count);

        // getCurrentUser() is dereferenced directly, so a signed-in session is a precondition for
        // opening this screen.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Follow links are stored twice: UsersFollower/<target>/<follower> and
        // UsersFollowing/<follower>/<target>, each holding a TimeStamp.
        usersFollower = FirebaseDatabase.getInstance().getReference("UsersFollower");
        usersFollowing =FirebaseDatabase.getInstance().getReference("UsersFollowing");
        usersBlockList =FirebaseDatabase.getInstance().getReference("UsersBlockList");
        usersMiletone = FirebaseDatabase.getInstance().getReference("UsersMilestone");
        users = FirebaseDatabase.getInstance().getReference("users");
        usersSetting = FirebaseDatabase.getInstance().getReference("UsersSetting");

        progressDialog = new ProgressDialog(UserActivity.this, ProgressDialog.THEME_HOLO_DARK);
        // show() can throw BadTokenException when the window token is no longer valid, for example
        // while the activity is finishing; it is swallowed so setup continues.
        try {
            progressDialog.show();
        }
        catch (WindowManager.BadTokenException e){}
        // Transparent background and the progress_dialog layout are applied after show(), once the
        // dialog window exists, so the custom layout replaces the default progress content.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        // ProfileActivity mode needs no reads: counts come from intent extras, defaulting to 0,
        // and the dialog is closed at once.
        if(control!=null)
        {
            followerCount = getIntent().getLongExtra("follower_count",0);
            followingCount = getIntent().getLongExtra("following_count",0);
            // Static fields of ProfileActivity are read directly and must already be filled when
            // this activity starts.
            person = ProfileActivity.person;
            userMeta = ProfileActivity.userMeta;
            followersCount.setText(Long.toString(followerCount));
            followingsCount.setText(Long.toString(followingCount));
            progressDialog.dismiss();
            userShow();
            // Follow button is hidden in this mode, so the follow handler below cannot run here.
            follow_button.setVisibility(View.GONE);
        }
        else
        {
            // Other-user mode: counts and the privacy decision are read from the database in up to
            // five nested steps before userShow() may run.
            person = Constant.person;
            userMeta = Constant.userMeta;

            // Step one counts children of UsersFollower/<target>; each child is one follower, so
            // the child count is the follower total.
            usersFollower.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    followerCount = dataSnapshot.getChildrenCount();
                    // Step two counts UsersFollowing/<target>; both counts are displayed together
                    // only when this second read returns.
                    usersFollowing.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            followingCount = dataSnapshot.getChildrenCount();
                            followersCount.setText(Long.toString(followerCount));
                            followingsCount.setText(Long.toString(followingCount));
                            // Step three looks up the viewer's uid under the target's followers;
                            // an existing entry is a stored TimeStamp object, so a non-empty node
                            // means the viewer already follows.
                            usersFollower.child(person.getUid()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot)
                                {
                                    if(dataSnapshot.getChildrenCount()>0)
                                    {
                                        // Viewer already follows: both the open-for-all and the
                                        // followers-only setting reveal the profile.
                                        follow_text.setText("Unfollow");
                                        usersSetting.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                // Target's settings; branches are tested in order,
                                                // so isOpenForAll beats isFollowers, which beats
                                                // isFollowing.
                                                UserSettings userSettings = dataSnapshot.getValue(UserSettings.class);
                                                if(userSettings.isOpenForAll==true)
                                                {
                                                    userShow();
                                                    progressDialog.dismiss();
                                                }
                                                else if(userSettings.isFollowers == true)
                                                {
                                                    userShow();
                                                    progressDialog.dismiss();
                                                }
                                                else if(userSettings.isFollowing== true)
                                                {
                                                    // Following-only setting: the profile is revealed
                                                    // only if the target follows the viewer back, found
                                                    // by the viewer's uid under UsersFollowing/<target>.
                                                    usersFollowing.child(person.getUid()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.getChildrenCount()>0)
                                                            {
                                                                userShow();
                                                                progressDialog.dismiss();
                                                            }
                                                            else
                                                            {
                                                                // Denied: full name, data rows and location are
                                                                // hidden, while the username, picture and counts set
                                                                // elsewhere stay visible.
                                                                fullName.setVisibility(View.GONE);
                                                                userData.setVisibility(View.GONE);
                                                                location.setVisibility(View.GONE);
                                                                progressDialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            // A failed read only closes the dialog, leaving
                                                            // every row as the layout defines it.
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                                }
                                                else
                                                {
                                                    // No visibility flag set: the profile stays hidden
                                                    // even from a follower.
                                                    fullName.setVisibility(View.GONE);
                                                    userData.setVisibility(View.GONE);
                                                    location.setVisibility(View.GONE);
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // Viewer does not follow: only open-for-all, or a
                                        // follow-back under the following-only setting, reveals
                                        // the profile.
                                        follow_text.setText("Follow");
                                        usersSetting.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                // Example: isOpenForAll false, isFollowing false,
                                                // isFollowers true leads to the followers-only
                                                // branch below, which hides the profile from this
                                                // non-follower.
                                                UserSettings userSettings = dataSnapshot.getValue(UserSettings.class);
                                                if(userSettings.isOpenForAll == true)
                                                {
                                                    userShow();
                                                    progressDialog.dismiss();
                                                }
                                                else if(userSettings.isFollowing == true)
                                                {
                                                    // Same follow-back check as in the follower case,
                                                    // reading UsersFollowing/<target>/<viewer>.
                                                    usersFollowing.child(person.getUid()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.getChildrenCount()>0)
                                                            {
                                                                userShow();
                                                                progressDialog.dismiss();
                                                            }
                                                            else
                                                            {
                                                                fullName.setVisibility(View.GONE);
                                                                location.setVisibility(View.GONE);
                                                                userData.setVisibility(View.GONE);
                                                                progressDialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                                }
                                                else if(userSettings.isFollowers == true)
                                                {
                                                    // Followers-only setting denies a viewer who does
                                                    // not follow.
                                                    fullName.setVisibility(View.GONE);
                                                    location.setVisibility(View.GONE);
                                                    userData.setVisibility(View.GONE);
                                                    progressDialog.dismiss();
                                                }
                                                else
                                                {
                                                    // No flag set: hidden.
                                                    fullName.setVisibility(View.GONE);
                                                    location.setVisibility(View.GONE);
                                                    userData.setVisibility(View.GONE);
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Cancelling the follow-state read leaves the follow text as
                                    // the layout defines it.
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

        // Runs in both modes as soon as onCreate reaches it, before any listener returns, so
        // person must already be non-null; username and picture are shown regardless of privacy.
        userName.setText(person.getUser_name());
        // An empty URL means no picture, and Picasso is not asked to load anything.
        if(!person.getProfilePicUrl().equals(""))
            Picasso.with(this).load(person.getProfilePicUrl()).into(profilePic);

        // Follow toggle: checks connectivity and self-follow first, then runs the follow or
        // unfollow chain chosen by follow_text.
        follow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (!CheckInternetConnection.isOnline(UserActivity.this)) {

                    // The empty action listener still gives a CLOSE button, because a Snackbar
                    // dismisses itself when its action is tapped.
                    Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar.LENGTH_LONG)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                            .show();
                }
                else if(person.getUid().equals(userId)){
                    // Viewer and target share a uid, so no link is written and the dialog is never
                    // shown.
                    Toast.makeText(UserActivity.this, "You Can'nt Follow Yourself", Toast.LENGTH_SHORT).show();

                }
                else{
                    // Dialog stays up until the chosen chain reaches a branch that closes it or
                    // recreates the screen.
                    progressDialog.show();
                    if(follow_text.getText().toString().equals("Follow")){

                        // Unix time in whole seconds, e.g. 12,345 ms becomes 12; the same
                        // TimeStamp is stored on both sides of the link.
                        final long timeInSec = System.currentTimeMillis()/1000;
                        final TimeStamp timeStamp = new TimeStamp(timeInSec);

                        // Milestone record is read first, so award holds the pre-follow silver,
                        // gold and level that the increments below build on.
                        usersMiletone.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                award = dataSnapshot.getValue(AwardModel.class);
                                // The follower link is written first, and the following link is
                                // written only after that write succeeds, so the two nodes change
                                // in a fixed order.
                                usersFollower.child(person.getUid()).child(userId).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        usersFollowing.child(userId).child(person.getUid()).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Label and local count change before the milestone
                                                // and notification steps; a later recreate()
                                                // rebuilds them from the database.
                                                follow_text.setText("Unfollow");
                                                ++followerCount;
                                                followersCount.setText(Long.toString(followerCount));


                                                // Re-reads the follower total after both writes, so
                                                // the milestone check sees the count that includes
                                                // this new follower.
                                                usersFollower.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Levels advance one step at a time: a threshold
                                                        // pays only when the count equals it exactly and the
                                                        // stored level is the one just below. Example:
                                                        // reaching 300 with followMilestone 1 sets level 2
                                                        // and adds 3 silver, but reaching 300 at level 0
                                                        // pays nothing.
                                                        int follower = (int) dataSnapshot.getChildrenCount();
                                                        if(follower == 100 && award.getFollowMilestone()==0)
                                                        {
                                                            // Level and award are written as separate setValue
                                                            // calls on child keys of UsersMilestone/<target>.
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(1);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+1);
                                                        }
                                                        else if(follower == 300 && award.getFollowMilestone()==1)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(2);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+3);
                                                        }
                                                        else if(follower == 500 && award.getFollowMilestone()==2)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(3);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+5);
                                                        }
                                                        else if(follower == 700 && award.getFollowMilestone()==3)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(4);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+7);
                                                        }
                                                        else if(follower == 1000 && award.getFollowMilestone()==4)
                                                        {
                                                            // Level 5 at 1000 followers pays 1 silver and 1 gold
                                                            // rather than silver alone.
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(5);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+1);
                                                            usersMiletone.child(person.getUid()).child("gold").setValue(award.getGold()+1);
                                                        }
                                                        else if(follower == 1200 && award.getFollowMilestone()==5)
                                                        {
                                                            // Level 6 at 1200 pays 12 silver, and the next two
                                                            // steps pay 15 and 18, matching the hundreds in
                                                            // their thresholds.
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(6);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+12);

                                                        }
                                                        else if(follower == 1500 && award.getFollowMilestone()==6)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(7);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+15);
                                                        }
                                                        else if(follower == 1800 && award.getFollowMilestone()==7)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(8);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+18);
                                                        }
                                                        else if(follower == 2000 && award.getFollowMilestone()==8)
                                                        {
                                                            // The two highest steps pay equal silver and gold: 2
                                                            // each at 2000 followers, 3 each at 2500.
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(9);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+2);
                                                            usersMiletone.child(person.getUid()).child("gold").setValue(award.getGold()+2);
                                                        }
                                                        else if(follower == 2500 && award.getFollowMilestone()==9)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(10);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()+3);
                                                            usersMiletone.child(person.getUid()).child("gold").setValue(award.getGold()+3);
                                                        }

                                                        // A notification is sent only when the target's
                                                        // isFollowers setting reads as true.
                                                        usersSetting.child(person.getUid()).child("isFollowers").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                // The value is turned into text, so a stored boolean
                                                                // true and a stored string true both match.
                                                                String value = dataSnapshot.getValue().toString();
                                                                if(value.equals("true"))
                                                                {
                                                                    // Collects the target's device ids: each key under
                                                                    // users/<target>/FirebaseTokenId is added to the
                                                                    // array as one id.
                                                                    final JSONArray jsonArray = new JSONArray();
                                                                    users.child(person.getUid()).child("FirebaseTokenId").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                                            int flag =0;
                                                                            for(DataSnapshot ds : dataSnapshot.getChildren())
                                                                            {
                                                                                flag++;
                                                                                String deviceId = ds.getKey();
                                                                                jsonArray.put(deviceId);
                                                                            }
                                                                            // The loop has visited every child once flag equals
                                                                            // the child count, so the array is complete here.
                                                                            if(dataSnapshot.getChildrenCount() == flag){
                                                                                // With at least one id, sendMessage takes over and
                                                                                // closes the dialog when the post returns; with
                                                                                // none, the screen is recreated directly.
                                                                                if(jsonArray.length()!=0) {

                                                                                    String JsonArra = String.valueOf(jsonArray);
                                                                                    System.out.println("JsonArray : " + JsonArra);
                                                                                    System.out.println("Complete Successfully");
                                                                                    // Media type for the request body, JSON in UTF-8.
                                                                                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                                                                                    // Uses SubjectActivity.uName as the sender's name
                                                                                    // unless Constant.uName is empty, in which case a
                                                                                    // generic text is sent.
                                                                                    String message = (Constant.uName.equals("")) ? "Someone has started to follow you" : SubjectActivity.uName+" has started to follow you";
                                                                                    sendMessage(message,jsonArray,JSON);
                                                                                }
                                                                                else
                                                                                {
                                                                                    progressDialog.dismiss();
                                                                                    recreate();
                                                                                    progressDialog.dismiss();
                                                                                }
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(DatabaseError databaseError) {
                                                                            progressDialog.dismiss();
                                                                        }
                                                                    });
                                                                }
                                                                else{
                                                                    // isFollowers not true: no notification, the dialog
                                                                    // closes, and the screen keeps its local update
                                                                    // without recreate().
                                                                    progressDialog.dismiss();
                                                                }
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
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.dismiss();
                            }
                        });
                    }
                    else{

                        // Unfollow removes UsersFollower/<target>/<viewer> first, then
                        // UsersFollowing/<viewer>/<target> once that removal succeeds.
                        usersFollower.child(person.getUid()).child(userId).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                usersFollowing.child(userId).child(person.getUid()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        follow_text.setText("Follow");
                                        // Local decrement mirrors the follow increment; recreate()
                                        // below rebuilds the count from the database anyway.
                                        --followerCount;
                                        followersCount.setText(Long.toString(followerCount));

                                        // Toast appears once both links are gone, before the
                                        // milestone rollback.
                                        Constant.createToast(UserActivity.this,"User has been unfollowed");
                                        usersMiletone.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                // Fresh milestone record read after the removal, so
                                                // the rollbacks subtract from current values.
                                                award = dataSnapshot.getValue(AwardModel.class);
                                                usersFollower.child(person.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Rollback mirrors the follow ladder: a level drops
                                                        // by one when the count falls below its threshold,
                                                        // subtracting what that level paid. Example: 299
                                                        // followers at level 2 sets level 1 and removes 3
                                                        // silver. The if-else chain drops at most one level
                                                        // per unfollow.
                                                        int follower = (int) dataSnapshot.getChildrenCount();
                                                        if(follower <100 && award.getFollowMilestone()==1)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(0);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-1);

                                                        }
                                                        else if(follower <300 && award.getFollowMilestone()==2)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(1);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-3);
                                                        }
                                                        else if(follower <500 && award.getFollowMilestone()==3)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(2);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-5);
                                                        }
                                                        else if(follower <700 && award.getFollowMilestone()==4)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(3);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-7);
                                                        }
                                                        else if(follower <1000 && award.getFollowMilestone()==5)
                                                        {
                                                            // Level 5 rollback removes both the 1 silver and the
                                                            // 1 gold its follow step added.
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(4);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-1);
                                                            usersMiletone.child(person.getUid()).child("gold").setValue(award.getGold()-1);
                                                        }
                                                        else if(follower <1200 && award.getFollowMilestone()==6)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(5);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-12);

                                                        }
                                                        else if(follower <1500 && award.getFollowMilestone()==7)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(6);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-15);
                                                        }
                                                        else if(follower <1800 && award.getFollowMilestone()==8)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(7);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-18);
                                                        }
                                                        else if(follower <2000 && award.getFollowMilestone()==9)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(8);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-2);
                                                            usersMiletone.child(person.getUid()).child("gold").setValue(award.getGold()-2);
                                                        }
                                                        else if(follower < 2500 && award.getFollowMilestone()==10)
                                                        {
                                                            usersMiletone.child(person.getUid()).child("followMilestone").setValue(9);
                                                            usersMiletone.child(person.getUid()).child("silver").setValue(award.getSilver()-3);
                                                            usersMiletone.child(person.getUid()).child("gold").setValue(award.getGold()-3);
                                                        }
                                                        // The screen is rebuilt whether or not any milestone
                                                        // changed.
                                                        recreate();
                                                        progressDialog.dismiss();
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
                                });
                            }
                        });

                    }

                }
            }
        });

        // Picture viewer: a dialog with a black background holding a zoomable copy of the profile
        // image.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(UserActivity.this, android.R.style.Theme_Light);
                // Title feature is requested before any content is added, as Android requires.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                // Dismiss listener does nothing; closing the viewer needs no cleanup.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                ImageView view1 = new ImageView(UserActivity.this);
                if(!person.getProfilePicUrl().equals("")) {
                    Picasso.with(UserActivity.this).load(person.getProfilePicUrl()).into(view1);
                    // PhotoViewAttacher adds pinch zoom and pan to the ImageView; update() makes
                    // it recompute its matrix from the drawable the view currently holds.
                    PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(view1);
                    photoViewAttacher.update();
                    // MATCH_PARENT in both directions makes the image fill the dialog.
                    dialog.addContentView(view1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    dialog.show();
                }
                else
                {
                    // Empty URL: no viewer is built, only a toast.
                    Constant.createToast(UserActivity.this,"Profile Pic not availabel");
                }
            }
        });

    }

    /**
     * Builds the notification JSON and posts it on a background thread, then on the main thread
     * either recreates the screen or closes the dialog, depending on the reply.
     */
    public void sendMessage(final String message, final JSONArray jsonArray, final MediaType JSON) {

        // doInBackground runs off the main thread, where the blocking call in postToFCM is
        // allowed; onPostExecute runs back on the main thread for UI work.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {

                try {
                    // Payload holds a notification block with the body text and click action, a
                    // data block with the message and control and flag both set to follow, and the
                    // id array under registration_ids.
                    JSONObject jPayload = new JSONObject();
                    JSONObject jNotification = new JSONObject();
                    jNotification.put("body", message);
                    jNotification.put("click_action",".SplashActivity");
                    JSONObject jData = new JSONObject();
                    jData.put("message", message);
                    jData.put("control","follow");
                    jData.put("flag","follow");
                    jPayload.put("notification", jNotification);
                    jPayload.put("data", jData);
                    jPayload.put("registration_ids", jsonArray);

                    // Any exception while building or posting, including an IOException from the
                    // network, is caught and yields null, which onPostExecute treats as failure.
                    String resp = postToFCM(jPayload.toString(), JSON);
                    Log.d("TAG","Result: " + resp);
                    return resp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // The request failed in the background, so there is no response to parse
                if (s == null) {
                    // Toast uses the context stored in FollowActivity.ctx rather than this
                    // activity.
                    Toast.makeText(FollowActivity.ctx, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                }
                try {
                    // Reply is read as JSON with integer success and failure fields; a missing
                    // field or a non-JSON body throws JSONException, handled below like a null
                    // reply.
                    JSONObject root = new JSONObject(s);
                    int success = root.getInt("success");
                    int failure = root.getInt("failure");

                    // Recreates only when success is exactly 1; any other value only closes the
                    // dialog and leaves the local follow update on screen.
                    if(success==1){
                        recreate();
                        progressDialog.dismiss();
                    }
                    else{
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FollowActivity.ctx, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Synchronous POST of the JSON body to Constant.fcmUrl() with a key= Authorization header
     * built from Constant.LEGACY_SERVER_KEY; returns the body text whatever the HTTP status. It
     * must not be called on the main thread.
     */
    String postToFCM(String bodyString,MediaType JSON) throws IOException {

        RequestBody body = RequestBody.create(JSON, bodyString);
        Request request = new Request.Builder()
                .url(Constant.fcmUrl())
                .post(body)
                .addHeader("Authorization", "key="+Constant.LEGACY_SERVER_KEY)
                .build();
        // execute() blocks until the response arrives, or throws an IOException that propagates to
        // the caller.
        Response response = mClient.newCall(request).execute();
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    /**
     * Fills or hides each profile row according to the userMeta flags; called only after the
     * privacy rules allow the profile, or directly in ProfileActivity mode.
     */
    public void userShow()
    {
        if(userMeta.isFullName)
        {
            fullName.setText(person.getFullName());
        }
        else
        {
            fullName.setVisibility(View.GONE);
        }

        // The boolean is mapped to 1 or 0 so the switch can choose between the working layout and
        // the student layout.
        switch(userMeta.isWorking? 1:0)
        {
            // Not working: the qualification and college rows are hidden and their data is folded
            // into the designation line instead.
            case 0:
                qualification_layout.setVisibility(View.GONE);
                college_layout.setVisibility(View.GONE);
                if(userMeta.isQualification)
                {
                    // Example: Graduate with the college public gives Studied at <college>; a
                    // qualification value not listed here leaves designation unchanged.
                    switch(person.getQualification())
                    {
                        case "Under-graduate":
                            if(userMeta.isCollege){
                                designation.setText("Studying at "+person.getCollege());
                                // The break inside the if exits the switch, skipping the generic
                                // text that follows.
                                break;
                            }
                            designation.setText("Studying");
                            break;
                        case "Graduate":
                            if(userMeta.isCollege){
                                designation.setText("Studied at "+person.getCollege());
                                break;
                            }
                            designation.setText("Studied");
                            break;
                        case "Post-graduate":
                            if(userMeta.isCollege){
                                designation.setText("Studied at "+person.getCollege());
                                break;
                            }
                            designation.setText("Studied");
                            break;
                    }
                }
                else
                {
                    designation.setVisibility(View.GONE);
                }
                break;
            // Working: the designation line combines job title and company as far as each is
            // public, and qualification and college get their own rows.
            case 1:
                if(userMeta.isDesignation)
                {
                    if(userMeta.isCompany){
                        // Example: title Engineer with the company public gives Engineer at
                        // <company>.
                        designation.setText(person.getDesignation()+" at "+ person.getCompany());
                    }
                    else
                    {
                        designation.setText(person.getDesignation());
                    }
                }
                else if(userMeta.isCompany)
                {
                    designation.setText("Working at "+person.getCompany());
                }
                else{
                    designation.setText("Working");
                }

                if(userMeta.isQualification)
                {
                    // Rows are set VISIBLE explicitly here, while the student branch hides them.
                    qualification_layout.setVisibility(View.VISIBLE);
                    qualification.setText(person.getQualification());
                }
                else
                {
                    qualification_layout.setVisibility(View.GONE);
                }

                if(userMeta.isCollege)
                {
                    college_layout.setVisibility(View.VISIBLE);
                    college.setText(person.getCollege());
                }
                else
                {
                    college_layout.setVisibility(View.GONE);
                }
                break;
        }

        // Company location takes precedence over personal location when both are public.
        if(userMeta.isCompanyLoc)
        {
            location.setText(person.getCompanyLocation());
        }
        else if(userMeta.isLocation)
        {
            location.setText(person.getLocation());
        }
        else
        {
            location.setVisibility(View.GONE);
        }

        // Each remaining field shows its value when public and otherwise hides its whole row.
        if(userMeta.isGender)
        {
            gender.setText(person.getGender());
        }
        else
        {
            gender_layout.setVisibility(View.GONE);
        }

        if(userMeta.isBirthday)
        {
            birthday.setText(person.getBirthday());
        }
        else
        {
            birthday_layout.setVisibility(View.GONE);
        }

        if(userMeta.isEmailId)
        {
            email.setText(person.getEmailId());
        }
        else
        {
            email_layout.setVisibility(View.GONE);
        }

        if(userMeta.isContactNo)
        {
            contactNo.setText(person.getContactNo());
        }
        else
        {
            contactNo_layout.setVisibility(View.GONE);
        }

        if(userMeta.isAboutMe)
        {
            about.setText(person.getAboutMe());
        }
        else
        {
            // Both the text and its container are hidden, so no empty About block remains.
            about.setVisibility(View.GONE);
            about_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // control picks the menu resource, matching the mode chosen in onCreate.
        if(control != null)
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.profile,menu);
        }
        else
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.user,menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        final int id = item.getItemId();
        // Up arrow behaves like Back, after first recreating FollowActivity when flag is 1 so that
        // screen reflects changes made here.
        if(id == android.R.id.home)
        {
            if(flag1==1)
                ((FollowActivity)FollowActivity.ctx).recreate();
            onBackPressed();
            finish();
            return true;
        }

        if(id == R.id.report_this_user)
        {
            // The report screen receives the target's uid, full name and email as extras.
            Intent intent = new Intent(UserActivity.this, ReportActivity.class);
            intent.putExtra("uid", person.getUid());
            intent.putExtra("fullName", person.getFullName());
            intent.putExtra("emailId", person.getEmailId());
            startActivity(intent);
            return true;
        }

        if(id == R.id.block_user)
        {
            // Blocking asks for confirmation first; only Yes starts the database chain.
            final AlertDialog alertDialog = new AlertDialog.Builder(UserActivity.this, R.style.AppCompatAlertDialogStyle).create();
            alertDialog.setTitle("Block User");
            alertDialog.setMessage("Do You want to Block "+person.getUser_name()+" ?");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",  new  DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Chain order: add UsersBlockList/<viewer>/<target>, remove the viewer's
                    // follow of the target from both nodes, then the target's follow of the
                    // viewer, show a toast, remove the first pair once more, then close and go
                    // back. Each step starts only after the previous one succeeds.
                    progressDialog.show();
                    // Block time in whole seconds, computed the same way as for a follow.
                    long timeInSec = System.currentTimeMillis()/1000;
                    TimeStamp timeStamp = new TimeStamp(timeInSec);
                    usersBlockList.child(userId).child(person.getUid()).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            usersFollower.child(person.getUid()).child(userId).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    usersFollowing.child(userId).child(person.getUid()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            usersFollowing.child(person.getUid()).child(userId).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    usersFollower.child(userId).child(person.getUid()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            // An empty username falls back to a generic toast
                                                            // text.
                                                            if(!person.getUser_name().equals(""))
                                                            {
                                                                Constant.createToast(UserActivity.this,person.getUser_name()+" has been blocked");
                                                            }
                                                            else
                                                            {
                                                                Constant.createToast(UserActivity.this,"User has been blocked");
                                                            }
                                                            usersFollower.child(person.getUid()).child(userId).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    usersFollowing.child(userId).child(person.getUid()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                        @Override
                                                                        public void onSuccess(Void aVoid) {
                                                                            progressDialog.dismiss();
                                                                            // Leaves the profile once the block and link
                                                                            // removals are done.
                                                                            onBackPressed();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",  new  DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No only closes the confirmation; nothing is written.
                    dialog.dismiss();
                }
            });

            // Width is stretched to the screen and the window animation is set before show().
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            alertDialog.show();
            return true;
        }

        // edit_profile, contact_us and edit_user do not return early; they fall through to the
        // superclass call at the end.
        if(id == R.id.edit_profile)
        {
            // Editing requires a connection; offline shows the same Snackbar as the follow button.
            if(!CheckInternetConnection.isOnline(UserActivity.this))
            {
                Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
            else
            {
                Intent intent = new Intent(UserActivity.this,EditProfile.class);
                startActivity(intent);
            }
        }

        if(id == R.id.contact_us)
        {
            // The contact screen opens without a connectivity check.
            Intent intent = new Intent(UserActivity.this,ContactUs.class);
            startActivity(intent);
        }

        if(id == R.id.edit_user)
        {
            // Password editing is gated on connectivity as well.
            if(!CheckInternetConnection.isOnline(UserActivity.this))
            {
                Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
            else
            {
                Intent intent = new Intent(UserActivity.this, EditUserPassword.class);
                startActivity(intent);
            }

        }

        // Reached for every id not returned above, including the three that only start other
        // screens.
        return super.onOptionsItemSelected(item);
    }

}
