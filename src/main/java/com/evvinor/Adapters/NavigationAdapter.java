/*
 * Builds the navigation drawer's rows from a fixed icon array, paired by index with the nav_names
 * string resource, and routes taps on the drawer list to activities. Each getView call also
 * installs the item-click listener on the parent's nav_list_view, which maps a tapped position to
 * an Intent with optional extras or, for the last row, to logout. Logout signs out of Firebase,
 * clears the stored login preferences, removes this device's token under SubjectActivity.users and
 * signs out of the provider recorded in login_value. It then starts LoginActivity and finishes the
 * task's activities. The Context must be an Activity, and a Firebase user must be signed in when
 * the adapter is constructed.
 */
package com.evvinor.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.NavSingleRow;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.User;
import com.evvinor.edutech.ActivityMonitor;
import com.evvinor.edutech.BranchActivity;
import com.evvinor.edutech.FollowActivity;
import com.evvinor.edutech.HelpFeedback;
import com.evvinor.edutech.LoginActivity;
import com.evvinor.edutech.MyTikSubject;
import com.evvinor.edutech.R;
import com.evvinor.edutech.RewardSystem;
import com.evvinor.edutech.SettingActivity;
import com.evvinor.edutech.SubjectActivity;
import com.evvinor.edutech.SubscribedFeedActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter
{
    Context ctx;
    /**
     * Filled once in the constructor with one entry per navImages icon, and its size is the row
     * count.
     */
    ArrayList<NavSingleRow>navSingleRows = new ArrayList<>();
    int selectedPosition = 0;
    /**
     * The icon order fixes the row order and the positions the click switch relies on. For
     * example, index 5 (followers) and index 6 (following) both open FollowActivity, and index 10
     * (logout) triggers logout.
     */
    int[]navImages = {R.drawable.ic_my_tiks,R.drawable.ic_language,R.drawable.ic_subscribed_fedd,R.drawable.ic_activity_monitor,R.drawable.ic_reward,R.drawable.ic_followers,R.drawable.ic_following ,R.drawable.ic_invite,R.drawable.ic_help_feedback,R.drawable.ic_settings,R.drawable.ic_logout};

    String[]navNames;
    SharedPreferences sharedPreferences;
    ArrayList<Question>questionArrayList;
    String userId;
    ArrayList<User> userArrayList;
    DatabaseReference usersFollow;



    public NavigationAdapter(Context ctx)
    {
        this.ctx = ctx;


        navNames = ctx.getResources().getStringArray(R.array.nav_names);
        // The "TechTik" preferences hold isLoginRemember and login_value, which logout resets.
        sharedPreferences = ctx.getSharedPreferences("TechTik", Context.MODE_PRIVATE);
        questionArrayList = new ArrayList<>();
        // getCurrentUser() must be non-null here, so the adapter can only be built while a user is
        // signed in. userId is captured once and later used by logout.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The loop runs over navImages, so nav_names must have at least 11 entries or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0;i<navImages.length;i++)
        {
             navSingleRows.add(new NavSingleRow(navNames[i] , navImages[i]));
        }
    }

    @Override
    public int getCount()
    {
        return navSingleRows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.nav_single_row, null);
        // The click handling for the whole drawer list is attached from here
        ListView listView = (ListView)parent.findViewById(R.id.nav_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                Intent intent = null;
                // Switches on the tapped row's position, which shadows getView's own position
                // parameter.
                switch (position)
                {
                    case 0:
                        intent = new Intent(ctx,MyTikSubject.class);
                        intent.putExtra("flag",5);
                        ctx.startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(ctx,BranchActivity.class);
                        intent.putExtra("control","home");
                        ctx.startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(ctx,SubscribedFeedActivity.class);
                        intent.putExtra("control","subscribed");
                        ctx.startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(ctx, ActivityMonitor.class);
                        ctx.startActivity(intent);
                        break;

                    case 4:
                        intent = new Intent(ctx,RewardSystem.class);
                        ctx.startActivity(intent);
                        break;

                    // The two FollowActivity cases differ only in the control extra: "followers"
                    // for row 5 and "followings" for row 6.
                    case 5:
                        intent = new Intent(ctx,FollowActivity.class);
                        intent.putExtra("control","followers");
                        ctx.startActivity(intent);
                        break;

                    case 6:
                        intent = new Intent(ctx,FollowActivity.class);
                        intent.putExtra("control","followings");
                        ctx.startActivity(intent);
                        break;

                    case 8:
                        intent = new Intent(ctx,HelpFeedback.class);
                        ctx.startActivity(intent);
                        break;

                    case 9:
                        intent = new Intent(ctx,SettingActivity.class);
                        ctx.startActivity(intent);
                        break;

                    case 10:
                        // Logout is only attempted when online. Offline, it shows a Snackbar on
                        // Constant.parentLayout whose CLOSE action does nothing beyond dismissing
                        // it.
                        if (!CheckInternetConnection.isOnline(ctx))
                        {
                            Snackbar.make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                    .setAction("CLOSE", new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {

                                        }
                                    })
                                    .setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light))
                                    .show();
                        } else {
                            logout();
                        }
                        break;
                }
            }
        });
        ImageView mNavImage = (ImageView)v.findViewById(R.id.nav_image);
        TextView mNavText = (TextView)v.findViewById(R.id.nav_text);
        View view1 = v.findViewById(R.id.line);
        // Only the row at position 6 makes its line view visible, and every other row hides it.
        if (position == 6) {
            view1.setVisibility(View.VISIBLE);
        } else {
            view1.setVisibility(View.GONE);
        }

        NavSingleRow row = navSingleRows.get(position);
        mNavImage.setImageResource(row.nav_image);
        mNavText.setText(row.nav_name);

        return v;
    }

    /**
     * Runs its steps in sequence without waiting on any of the database or provider tasks, so
     * LoginActivity starts before they complete.
     */
    public void logout() {
        FirebaseAuth.getInstance().signOut();

        // login_value must be read before the preferences are cleared below, because the switch
        // needs the old value. 1 clears the Facebook login, 2 the Twitter session, 3 the Google
        // sign-in, and any other value skips the provider step.
        int login_value = sharedPreferences.getInt("login_value", 0);

        sharedPreferences.edit().putBoolean("isLoginRemember", false).commit();
        // Android applies clear() before the puts in the same editor, so the file ends with only
        // login_value = 0. This also drops the isLoginRemember = false written by the previous
        // commit.
        sharedPreferences.edit().putInt("login_value", 0).clear().commit();

        // The token key under users/<userId>/FirebaseTokenId is removed without a listener, so a
        // failed delete goes unnoticed here.
        String token = FirebaseInstanceId.getInstance().getToken();
        SubjectActivity.users.child(userId).child("FirebaseTokenId")
                .child(token)
                .getRef()
                .removeValue();

        LoginManager.getInstance().logOut();


        switch (login_value) {
            case 1:
                LoginManager.getInstance().logOut();
                break;

            case 2:
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
                break;
            case 3:
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ctx, gso);
                // The completion listener is empty and scoped to the activity. Logout carries on
                // to start LoginActivity without waiting for Google sign-out to finish.
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener((Activity) ctx, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });

                break;

        }

        Intent intent = null;

        // finishAffinity then closes this activity and those below it in the task with the same
        // affinity, so pressing back in LoginActivity does not return to the signed-in screens.
        intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
        ((Activity) ctx).finishAffinity();


    }

}
