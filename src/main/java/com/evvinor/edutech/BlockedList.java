/*
 * Shows the signed-in user's blocked users in a list. onCreate shows a non-cancelable progress
 * dialog and reads the block entries under SubjectActivity.userId once. For each entry key it then
 * starts a one-shot read of that user's record in SubjectActivity.users. Every one of those
 * callbacks, success or failure, bumps the shared count, and the callback that brings count up to
 * the number of block entries installs a BlockListAdapter over blockArrayList. The options menu
 * offers up-navigation and a jump back to SubjectActivity that closes the activities beneath this
 * one.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.Adapters.BlockListAdapter;
import com.evvinor.JavaClasses.Block;
import com.evvinor.JavaClasses.Constant;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class BlockedList extends AppCompatActivity {

    private ListView listView;
    private ProgressDialog progressDialog;
    private TextView emptyView;
    private ArrayList<Block> blockArrayList;
    /**
     * Number of per-user lookups that have finished, successful or not; it is only ever
     * incremented and is compared with the block entry count to find the last callback.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        listView = (ListView)findViewById(R.id.list_view);
        blockArrayList = new ArrayList<>();
        emptyView = (TextView)findViewById(R.id.empty_view);
        // Stores this screen's root content view in the shared static Constant.parentLayout,
        // replacing whatever value was there before.
        Constant.parentLayout = findViewById(android.R.id.content);

        progressDialog = new ProgressDialog(BlockedList.this, ProgressDialog.THEME_HOLO_DARK);
        // show() can throw BadTokenException if the window is not ready; it is swallowed so that
        // creation continues and the setup calls below still run.
        try {
            progressDialog.show();
        }catch (WindowManager.BadTokenException e){}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        SubjectActivity.usersBlockList.child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot blockingUsers) {
                // With no block entries no lookups are started, so the empty message is shown here
                // and the list is hidden.
                if (blockingUsers.getChildrenCount() == 0){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("No Block User Found");
                    progressDialog.dismiss();
                }else{
                    // Each child key is a blocked user's id. The lookups may finish in any order,
                    // so blockArrayList follows completion order, not key order.
                    for (final DataSnapshot singleBlock : blockingUsers.getChildren()){
                        SubjectActivity.users.child(singleBlock.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot blockUser) {
                                count++;
                                // The adapter row is built from the looked-up user's picture URL
                                // and user_name, paired with the block entry's key.
                                blockArrayList.add(new Block(blockUser.child("profilePicUrl").getValue().toString(), blockUser.child("user_name").getValue().toString(),
                                        singleBlock.getKey()));
                                // Example: with 3 block entries the adapter is set only by the
                                // third finished callback, so the list appears once, complete.
                                if (blockingUsers.getChildrenCount() == count){
                                    progressDialog.dismiss();
                                    listView.setAdapter(new BlockListAdapter(BlockedList.this, blockArrayList));
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed lookup still counts, so the users that did load are
                                // shown.
                                count++;
                                if (blockingUsers.getChildrenCount() == count){
                                    listView.setAdapter(new BlockListAdapter(BlockedList.this, blockArrayList));
                                }
                                // The dialog is dismissed after any failed lookup, even while
                                // other lookups are still pending.
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the block list itself cannot be read, the dialog goes away and neither the
                // list nor the empty message is filled in.
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.civil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }else if (id == R.id.home_screen){
            Intent intent = new Intent(this, SubjectActivity.class);
            startActivity(intent);
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity, so the freshly started SubjectActivity is left on top.
            finishAffinity();
        }

        return super.onOptionsItemSelected(item);
    }
}
