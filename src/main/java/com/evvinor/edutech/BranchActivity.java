/*
 * Lets the user choose favourite subjects from the subjects stored under sub_catagories and saves
 * their ids to the user's record. onCreate loads every subject once. Approved names become tags
 * and autocomplete suggestions, and in "home" mode the current favourites from
 * Constant.favoriteSubject are pre-selected. Tapping a tag toggles it in tagListArray, and picking
 * a suggestion adds it as a new tag. The floating button submits a new, unapproved subject after a
 * case-insensitive duplicate check. The next/save button turns the selected names back into a
 * space-separated id string, writes it to myFavoriteSubject, and restarts SubjectActivity.
 */
package com.evvinor.edutech;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.BranchName;
import com.evvinor.POJO.SubjectName;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

public class BranchActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the signed-in user. userId keys this user's record under users when the
     * favourites are saved.
     */
    public static FirebaseUser user;
    public static DatabaseReference users;
    public static DatabaseReference subCatagories;
    public static String userId;
    private TextView branch_name;
    private CoordinatorLayout coordinatorLayout;
    private TagContainerLayout mTagContainerLayout;
    private GridView gridview;
    private int[] subjectImages;
    private String[] subjectNames;
    private AutoCompleteTextView autoCompleteTextView;
    private ArrayAdapter<String> adapter;
    /**
     * Names of approved subjects, minus any current favourites in home mode; these are split
     * between the initial tags and the autocomplete suggestions.
     */
    private ArrayList<String> listArray;
    private FloatingActionButton fabSubjet;
    private int flag;
    private Button addSubject;
    private String control;
    private ArrayList<BranchName> subjectName;
    private ProgressDialog progressDialog;
    private int subjectCount;
    /**
     * subArrayList holds only approved subjects. subjectList holds every subject, pending ones
     * included, and is used for favourite lookups, duplicate checks and name-to-id mapping.
     */
    private ArrayList<SubjectName> subArrayList, subjectArrayList, subjectList;
    private Button next;
    private String branchId;
    private int selectedCount = 0;
    /**
     * Text of every activated tag, in the order they were selected; the next button saves exactly
     * these names.
     */
    private ArrayList<String> tagListArray;

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        branch_name = (TextView) findViewById(R.id.branch_name);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_layout);
        mTagContainerLayout = (TagContainerLayout) findViewById(R.id.tagContainer);
        gridview = (GridView) findViewById(R.id.gridview);
        subjectName = new ArrayList<>();
        Intent i = getIntent();
        control = i.getStringExtra("control");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        progressDialog = new ProgressDialog(BranchActivity.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            // show() can throw BadTokenException if the window is not ready; it is swallowed so
            // that setup still continues.
            progressDialog.show();
        }catch (WindowManager.BadTokenException e){}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        subArrayList = new ArrayList<SubjectName>();
        subjectArrayList = new ArrayList<>();
        subjectList = new ArrayList<>();
        listArray = new ArrayList<>();
        tagListArray = new ArrayList<>();

        subCatagories = FirebaseDatabase.getInstance().getReference("sub_catagories");
        users = FirebaseDatabase.getInstance().getReference("users");
        user = FirebaseAuth.getInstance().getCurrentUser();
        userId = user.getUid();
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        next = (Button) findViewById(R.id.next);
        fabSubjet = (FloatingActionButton) findViewById(R.id.fab_subject);
        coordinatorLayout.setBackgroundColor(getColor(R.color.background_color));
        // The "control" extra selects the mode. "home" edits existing favourites, with a Save
        // label and a back arrow. Any other value is the first-time flow with a Next label and no
        // up button.
        if (control.equals("home")){
            next.setText("Save");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }else {
            next.setText("Next");
        }

        subCatagories.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot subCat) {

                // With no subjects at all the button is hidden, so nothing can be saved until a
                // subject is submitted through the floating button.
                if (subCat.getChildrenCount() == 0) {
                    next.setVisibility(View.GONE);
                    progressDialog.dismiss();
                } else {
                    // i counts the children visited, so it equals getChildrenCount once the loop
                    // has finished and the block below runs.
                    int i = 0;
                    for (DataSnapshot info : subCat.getChildren()) {
                        ++i;
                        // Approval is read as the string "true". Only approved subjects become tag
                        // or suggestion names, while subjectList receives every subject.
                        if (info.child("isVarify").getValue().toString().equals("true")) {
                            subArrayList.add(info.getValue(SubjectName.class));
                            listArray.add(info.child("subjectName").getValue().toString());
                        }
                        subjectList.add(info.getValue(SubjectName.class));
                    }

                    if (subCat.getChildrenCount() == i) {

                        if (control.equals("home")) {

                            // Favourites are stored as space-separated subject ids with a trailing
                            // space, as the next button builds them. Example: "m1 p1 " splits to
                            // [m1, p1], because split drops trailing empty strings.
                            ArrayList<String> str = new ArrayList<String>(Arrays.asList(Constant.favoriteSubject.split(" ")));
                            ArrayList<String> favoriteList = new ArrayList<>();

                            // Favourites are matched against subjectList, so a subject still
                            // awaiting approval can also be a favourite tag.
                            for (SubjectName su : subjectList) {
                                for (String arrString : str)
                                    if (arrString.equals(su.getSubjectId())) {
                                        favoriteList.add(su.getSubjectName());
                                        break;
                                    }
                            }
                            // j counts favorites that are not in the approved list
                            int j = 0;
                            for (String s : favoriteList){
                                try {
                                    // indexOf gives an int, so this calls remove(int). A favourite
                                    // missing from listArray gives -1, remove throws
                                    // IndexOutOfBoundsException, and the catch counts it.
                                    listArray.remove(listArray.indexOf(s));
                                }catch (Exception e){
                                       j++;
                                }
                            }
                            // Up to ten tags are shown, the remaining subjects go to the suggestions
                            if (favoriteList.size() < 10) {
                                // Tags plus favourites total ten. Example: 4 favourites with 1 not
                                // approved gives 10 - (4 - 1) = 7 unselected tags, and suggestions
                                // start at index 7. With fewer approved subjects left, all of them
                                // become tags.
                                mTagContainerLayout.setTags(listArray.subList(0, Math.min(10 - (favoriteList.size() - j), listArray.size())));
                                adapter = new ArrayAdapter<String>(BranchActivity.this, R.layout.auto_complete_text_view, R.id.autoCompleteItem, listArray.subList(Math.min(10 - (favoriteList.size() - j), listArray.size()), listArray.size()));
                            }else {
                                // Example: with 12 favourites no unselected tags are shown, and
                                // every remaining approved name is offered only as a suggestion.
                                adapter = new ArrayAdapter<String>(BranchActivity.this, R.layout.auto_complete_text_view, R.id.autoCompleteItem, listArray);
                            }
                            // Each favourite is inserted at position 0 and marked activated, so
                            // later favourites end up first. tagListArray starts with all of them,
                            // so saving unchanged keeps the same set.
                            for (String s : favoriteList){
                                tagListArray.add(s);
                                mTagContainerLayout.addTag(s, 0);
                                mTagContainerLayout.getTagView(0).setActivated(true);
                                mTagContainerLayout.getTagView(0).setTagBackgroundColor(getColor(R.color.colorPrimary));
                            }

                            // Suggestions appear after a single typed character.
                            autoCompleteTextView.setThreshold(1);
                            autoCompleteTextView.setAdapter(adapter);
                            autoCompleteTextView.setTextColor(Color.BLACK);
                            progressDialog.dismiss();

                        } else {
                            // First-time setup shows the first ten approved subjects as tags and
                            // the rest as suggestions; with fewer than ten, all of them are tags.
                            mTagContainerLayout.setTags(listArray.subList(0, Math.min(10, listArray.size())));
                            adapter = new ArrayAdapter<String>(BranchActivity.this, R.layout.auto_complete_text_view, R.id.autoCompleteItem, listArray.subList(Math.min(10, listArray.size()), listArray.size()));
                            autoCompleteTextView.setThreshold(1);
                            autoCompleteTextView.setAdapter(adapter);
                            autoCompleteTextView.setTextColor(Color.BLACK);
                            progressDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the read fails, only the dialog is dismissed and the screen has no tags or
                // suggestions.
                progressDialog.dismiss();
            }
        });



        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

                // The tag's activated state doubles as its selection flag. Selecting adds its text
                // to tagListArray; deselecting removes the first equal entry.
                if (!mTagContainerLayout.getTagView(position).isActivated()) {
                    mTagContainerLayout.getTagView(position).setTagBackgroundColor(getColor(R.color.colorPrimary));
                    mTagContainerLayout.getTagView(position).setActivated(true);
                    tagListArray.add(mTagContainerLayout.getTagView(position).getText());

                } else {
                    mTagContainerLayout.getTagView(position).setTagBackgroundColor(getColor(R.color.tag_bg_color));
                    mTagContainerLayout.getTagView(position).setMinimumWidth(mTagContainerLayout.getTagView(position).getWidth());
                    mTagContainerLayout.getTagView(position).setActivated(false);
                    tagListArray.remove(mTagContainerLayout.getTagView(position).getText());
                }
                // The button is enabled only while at least one tag is selected.
                if (tagListArray.size() != 0) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                // A cross click only restyles the tag and hides its cross. The activated state and
                // tagListArray are left as they were.
                mTagContainerLayout.getTagView(position).setTagBackgroundColor(getColor(R.color.tag_bg_color));
                mTagContainerLayout.getTagView(position).setEnableCross(false);
                mTagContainerLayout.getTagView(position).setMinimumWidth(mTagContainerLayout.getTagView(position).getWidth());
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked suggestion is removed from the adapter so it cannot be picked twice.
                // It is added at the front as an unselected tag, so the user still has to tap it
                // to select it.
                String item = adapter.getItem(position);
                adapter.remove(item);
                mTagContainerLayout.addTag(item, 0);
                autoCompleteTextView.setText("");
            }
        });

        fabSubjet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, a Snackbar is shown instead of the dialog. Its CLOSE action has an
                // empty handler, so tapping it only dismisses the Snackbar.
                if (!CheckInternetConnection.isOnline(BranchActivity.this)) {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    // Changing action button text color
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

                    snackbar.show();
                } else {


                    AlertDialog.Builder builder = new AlertDialog.Builder(BranchActivity.this, R.style.AppCompatAlertDialogStyle);

                    LayoutInflater inflater = getLayoutInflater();

                    final View alert_dialog = inflater.inflate(R.layout.alert_dialog, null);

                    builder.setView(alert_dialog);

                    builder.setCancelable(false);

                    final AlertDialog alertDialog = builder.create();

                    final EditText userName = (EditText) alert_dialog.findViewById(R.id.user_name);
                    final Button submit = (Button) alert_dialog.findViewById(R.id.submit);
                    final Button cancel = (Button) alert_dialog.findViewById(R.id.cancel);
                    userName.setHint("Enter Subject Name");

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Only an exactly empty field is rejected; a name made of spaces
                            // passes this check.
                            if (userName.getText().toString().equals("")) {
                                userName.setError("Subject name can not be Empty");
                                userName.requestFocus();
                            } else {

                                // Names are compared without case against every subject, pending
                                // ones included. Example: typing "physics" while "Physics" is
                                // pending shows the "not approved" toast. A new entry is written
                                // only when the last element is reached without a match.
                                if (subjectList.size() != 0) {
                                    int i = 0;
                                    for (final SubjectName subjectName : subjectList) {
                                        ++i;

                                        if (subjectName.getSubjectName().equalsIgnoreCase(userName.getText().toString())) {

                                            if (subjectName.isVarify) {
                                                Constant.createToast(BranchActivity.this, "Already, present in list");
                                            } else {
                                                Constant.createToast(BranchActivity.this, "Already, present in list but not approved by admin");
                                            }
                                            break;

                                        } else {
                                            if (subjectList.size() == i) {
                                                // push().getKey() creates a unique key on the
                                                // client, which serves as both the node key and the
                                                // subject's id.
                                                String uploadId = subCatagories.push().getKey();
                                                long momentNow = System.currentTimeMillis();
                                                // The timestamp is stored in whole seconds since the
                                                // epoch.
                                                final long unix = momentNow / 1000;
                                                final SubjectName sub = new SubjectName(uploadId, userName.getText().toString(), false, unix);
                                                // New subjects are written with approval false.
                                                // There is no failure listener, so a failed write
                                                // leaves the dialog open with the typed name.
                                                subCatagories.child(uploadId).setValue(sub)
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                // On success the name becomes an unselected tag at
                                                                // the front and is added to subjectList, so a repeat
                                                                // submission is caught. It is not added to the
                                                                // suggestions.
                                                                mTagContainerLayout.addTag(userName.getText().toString(), 0);
                                                                userName.setText("");
                                                                Constant.createToast(BranchActivity.this, "Submitted for approval");
                                                                subjectList.add(sub);
                                                                progressDialog.dismiss();
                                                                alertDialog.dismiss();
                                                            }
                                                        });

                                                break;
                                            }

                                        }

                                    }
                                } else {
                                    // When no subjects exist there is nothing to compare against.
                                    // After saving, the next button, hidden when the empty list
                                    // loaded, is shown again.
                                    String uploadId = subCatagories.push().getKey();
                                    long momentNow = System.currentTimeMillis();
                                    final long unix = momentNow / 1000;
                                    final SubjectName sub = new SubjectName(uploadId, userName.getText().toString(), false, unix);
                                    subCatagories.child(uploadId).setValue(sub)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    mTagContainerLayout.addTag(userName.getText().toString(), 0);
                                                    userName.setText("");
                                                    Constant.createToast(BranchActivity.this, "Submitted for approval");
                                                    subjectList.add(sub);
                                                    progressDialog.dismiss();
                                                    alertDialog.dismiss();
                                                    next.setVisibility(View.VISIBLE);
                                                }
                                            });

                                }
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressDialog.dismiss();
                            // Keeps the soft keyboard hidden when the dialog closes.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            alertDialog.cancel();
                        }
                    });

                    // The dialog fills the screen width and wraps its height.
                    alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.show();
                }

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the connection check; the offline branch dismisses it again.
                progressDialog.show();
                if (!CheckInternetConnection.isOnline(BranchActivity.this)) {
                    progressDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    // Changing action button text color
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

                    snackbar.show();
                } else {

                    // The favourite string is rebuilt from scratch. Each selected name takes the
                    // id of the first subject whose name matches without case, followed by a
                    // space, and names with no match are skipped. Example: selecting Maths (m1)
                    // and Physics (p1) gives "m1 p1 ".
                    Constant.favoriteSubject = "";
                    selectedCount = 0;
                    for (final String s : tagListArray) {
                        for (SubjectName subjectName : subjectList) {
                            if (s.equalsIgnoreCase(subjectName.getSubjectName())){
                                Constant.favoriteSubject = Constant.favoriteSubject.concat(subjectName.getSubjectId() + " ");
                                break;
                            }
                        }
                    }

                    // The string is written to users/<userId>/myFavoriteSubject.
                    // Constant.favoriteSubject has already been overwritten, even if this write
                    // then fails, and a failure only dismisses the dialog.
                    users.child(userId).child("myFavoriteSubject").setValue(Constant.favoriteSubject)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    if (control.equals("home")){
                                        Constant.createToast(BranchActivity.this, "Favorite list updated successfully");
                                    }
                                    Intent i = new Intent(BranchActivity.this, SubjectActivity.class);
                                    startActivity(i);
                                    // On success SubjectActivity is started and finishAffinity
                                    // closes this activity and those below it that share its
                                    // affinity.
                                    finishAffinity();
                                    progressDialog.dismiss();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                }
                            });

                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
