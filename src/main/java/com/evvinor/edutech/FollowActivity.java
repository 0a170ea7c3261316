/*
 * Reads the id list once, then for each id fetches users/<id> and then UsersMetaData/<id>,
 * appending both results together to two parallel lists. A counter tracks finished pairs, and the
 * adapter is built only when it reaches the number of ids, so the list appears after every lookup
 * returns. Tapping a row copies that row's user and metadata into Constant.person and
 * Constant.userMeta and opens UserActivity. The public statics (list kind, dialog, uid, follow
 * references, context) are overwritten on each onCreate.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.Adapters.FollowAdapter;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the signed-in user's followers (control "followers") or the users they follow
 * ("followings"); only the latter can be unfollowed from the list.
 */
public class FollowActivity extends AppCompatActivity {
    /**
     * True only when control is "followers"; it picks the node read, the title and the empty text.
     */
    public static boolean isCrossIcon;
    public static ProgressDialog progressDialog;
    public static String userId;
    public static DatabaseReference usersFollower, usersFollowing;
    public static Context ctx;
    private ListView listView;
    private TextView emptyView;
    private ArrayList<User> userArrayList;
    private ArrayList<UserMetaData> userMetaArrayList;
    /**
     * Number of ids whose user and metadata reads have both returned.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        ctx = FollowActivity.this;
        // A missing control extra makes this equals call throw, so every opener must pass one.
        isCrossIcon = getIntent().getStringExtra("control").equals("followers");
        getSupportActionBar().setTitle(isCrossIcon ? "Followers" : "Following");
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        userArrayList = new ArrayList<>();
        userMetaArrayList = new ArrayList<>();

        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        usersFollower = FirebaseDatabase.getInstance().getReference("UsersFollower");
        usersFollowing = FirebaseDatabase.getInstance().getReference("UsersFollowing");
        final DatabaseReference users = FirebaseDatabase.getInstance().getReference("users");
        final DatabaseReference usersMetaData = FirebaseDatabase.getInstance().getReference("UsersMetaData");

        progressDialog = new ProgressDialog(FollowActivity.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        (isCrossIcon ? usersFollower : usersFollowing).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot follows) {
                // No ids: show the empty text and stop; the adapter is never set.
                if (follows.getChildrenCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(isCrossIcon ? "No Followers Found" : "No Following Found");
                    progressDialog.dismiss();
                } else {
                    // Lookups run concurrently and may finish in any order, so list order can
                    // differ from id order.
                    for (DataSnapshot follow : follows.getChildren()) {
                        users.child(follow.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot user) {
                                // The metadata read starts only after the user read returns, keyed
                                // by the same id.
                                usersMetaData.child(user.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot userMeta) {
                                        // User and metadata are appended in the same callback, so
                                        // index i of both lists always belongs to one person.
                                        userArrayList.add(user.getValue(User.class));
                                        userMetaArrayList.add(userMeta.getValue(UserMetaData.class));
                                        count++;
                                        // With three ids, the first two completions only add rows;
                                        // the third makes count 3 equal 3 and builds the adapter
                                        // once.
                                        if (follows.getChildrenCount() == count) {
                                            progressDialog.dismiss();
                                            listView.setAdapter(new FollowAdapter(FollowActivity.this, userArrayList, userMetaArrayList));
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A failed lookup never raises count, so the list is never
                                        // shown; only the dialog closes.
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
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed id-list read closes the dialog, and neither the list nor the empty text
                // is shown.
                progressDialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes both parallel lists, which stay aligned as appended above.
                Constant.person = userArrayList.get(position);
                Constant.userMeta = userMetaArrayList.get(position);
                Intent intent = new Intent(FollowActivity.this, UserActivity.class);
                // The chosen user travels through Constant, not the intent; only flag 1 is passed.
                intent.putExtra("flag", 1);
                startActivity(intent);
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
