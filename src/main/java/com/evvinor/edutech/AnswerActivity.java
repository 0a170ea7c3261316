/*
 * Fills the question header from TrendingAdapter.forEditQuestion plus intent extras (time stamp,
 * date, like and view counts). It then loads the answers and each answer's likes in two chained
 * one-shot reads and hands both lists to AnswersAdapter. Buttons open EditorSubmit to write an
 * answer or, for the question's author, to edit the question, and open SubscribedFeedActivity with
 * a related search built from the question's words.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvinor.Adapters.AnswersAdapter;
import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.TimeAgo;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.Question;
import com.github.irshulx.Editor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * One question and its answers. The question shown is TrendingAdapter.forEditQuestion, which every
 * opener sets and a question edit replaces before recreating this screen.
 */
public class AnswerActivity extends AppCompatActivity {
    /**
     * Public static so other classes can reach them; onCreate reassigns the ids it reads from the
     * intent and from auth.
     */
    public static String questionId, uid, userId, subjectId, branchId;
    public static ProgressDialog progressDialog;
    public static Context ctx;
    public static DatabaseReference answers, answersLikes, bestAnswers, users, usersMilestone, usersSetting, usersBlockList, usersMetaData, myTiks, answerSearch;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ctx = AnswerActivity.this;
        // Points the shared Snackbar anchor at this screen's content view.
        Constant.parentLayout = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        answers = FirebaseDatabase.getInstance().getReference("Answers");
        answersLikes = FirebaseDatabase.getInstance().getReference("AnswersLikes");
        bestAnswers = FirebaseDatabase.getInstance().getReference("BestAnswers");
        users = FirebaseDatabase.getInstance().getReference("users");
        usersMilestone = FirebaseDatabase.getInstance().getReference("UsersMilestone");
        usersSetting = FirebaseDatabase.getInstance().getReference("UsersSetting");
        usersBlockList = FirebaseDatabase.getInstance().getReference("UsersBlockList");
        usersMetaData = FirebaseDatabase.getInstance().getReference("UsersMetaData");
        myTiks = FirebaseDatabase.getInstance().getReference("MyTiks");
        answerSearch = FirebaseDatabase.getInstance().getReference("AnswerSearch");

        Intent intent = getIntent();
        // The question_id extra keys both answer reads; uid is compared with the signed-in user to
        // decide who may edit the question.
        questionId = intent.getStringExtra("question_id");
        uid = intent.getStringExtra("uid");
        subjectId = intent.getStringExtra("subject_id");
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        progressDialog = new ProgressDialog(AnswerActivity.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        // Title, tags and body come from this object, while likes, views and time come from intent
        // extras, so both must describe the same question.
        final Question question = TrendingAdapter.forEditQuestion;
        ((TextView) findViewById(R.id.question_title)).setText(question.getNormalQuestion());
        ((TextView) findViewById(R.id.question_tag)).setText(question.getQuestionTag().trim().replace(" ", ", "));
        // Age in seconds is now (ms / 1000) minus the stored seconds; a missing time_stamp extra
        // counts as 0, which gives an age of many days.
        String time = TimeAgo.toDuration(System.currentTimeMillis() / 1000 - intent.getLongExtra("time_stamp", 0));
        // "days" is tested before "day" because "N days ago" contains both: 90000 s gives "1 day
        // ago" and shows Yesterday, 200000 s gives "2 days ago" and shows the date extra, and
        // anything under a day shows the TimeAgo text.
        if (time.contains("days")) {
            ((TextView) findViewById(R.id.date)).setText(intent.getStringExtra("date"));
        } else if (time.contains("day")) {
            ((TextView) findViewById(R.id.date)).setText("Yesterday");
        } else {
            ((TextView) findViewById(R.id.date)).setText(time);
        }
        ((TextView) findViewById(R.id.likes_count)).setText(intent.getLongExtra("likes_count", 0) + " Likes");
        ((TextView) findViewById(R.id.views_count)).setText(intent.getLongExtra("views_count", 0) + " Views");

        Editor renderer = (Editor) findViewById(R.id.question_body);
        // The three template layouts must be set before render; any failure while parsing or
        // rendering the stored body is swallowed, so the body stays empty but the screen still
        // loads.
        try {
            renderer.setDividerLayout(R.layout.tmpl_divider_layout);
            renderer.setEditorImageLayout(R.layout.tmpl_image_view);
            renderer.setListItemLayout(R.layout.tmpl_list_item);
            renderer.render(renderer.getContentDeserialized(question.getQuestion()));
        } catch (Exception e) {
        }

        findViewById(R.id.write_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the control extra goes along; no question id is attached here.
                Intent answerIntent = new Intent(AnswerActivity.this, EditorSubmit.class);
                answerIntent.putExtra("control", "answer");
                startActivity(answerIntent);
            }
        });

        // Only the question's author gets a visible edit button; the click handler below is
        // attached either way.
        if (userId.equals(uid)) {
            findViewById(R.id.edit_question).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.edit_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editIntent = new Intent(AnswerActivity.this, EditorSubmit.class);
                editIntent.putExtra("control", "question");
                // flag "edit" together with fromAnswer true marks an edit started from this screen
                // rather than a new question.
                editIntent.putExtra("flag", "edit");
                editIntent.putExtra("fromAnswer", true);
                startActivity(editIntent);
            }
        });

        findViewById(R.id.related_questions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> words = new ArrayList<>();
                // Lowercases, trims and splits on runs of whitespace, dropping empty pieces: "
                // What is Java " gives [what, is, java], and an empty title gives an empty list.
                for (String word : question.getNormalQuestion().toLowerCase().trim().split("\\s+")) {
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
                Intent relatedIntent = new Intent(AnswerActivity.this, SubscribedFeedActivity.class);
                relatedIntent.putExtra("control", "relatedSearch");
                relatedIntent.putExtra("question_tag", question.getQuestionTag());
                relatedIntent.putStringArrayListExtra("word_list", words);
                startActivity(relatedIntent);
            }
        });

        loadAnswers();
    }

    /**
     * Reads the answers of the question with their likes, one Likes per answer at the same index.
     */
    private void loadAnswers() {
        answers.child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot answersSnapshot) {
                // Likes are read only after the answers arrive, so both snapshots are in scope
                // when the lists are built.
                answersLikes.child(questionId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot likesSnapshot) {
                        ArrayList<Answer> answerArrayList = new ArrayList<>();
                        ArrayList<Likes> likesArrayList = new ArrayList<>();
                        for (DataSnapshot answerSnapshot : answersSnapshot.getChildren()) {
                            // Likes for an answer live under the same key as the answer; a missing
                            // node gives count 0 and not liked.
                            DataSnapshot answerLikes = likesSnapshot.child(answerSnapshot.getKey());
                            answerArrayList.add(answerSnapshot.getValue(Answer.class));
                            // The like count is the number of child nodes; liked is true only when
                            // the user's own node under it has at least one child.
                            likesArrayList.add(new Likes(answerLikes.getChildrenCount(), answerLikes.child(userId).getChildrenCount() > 0));
                        }
                        // Layout manager and adapter are set only once both reads finish; no
                        // answers gives an empty adapter.
                        recyclerView.setLayoutManager(new LinearLayoutManager(AnswerActivity.this));
                        recyclerView.setAdapter(new AnswersAdapter(AnswerActivity.this, AnswerActivity.this, answerArrayList, likesArrayList));
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed likes read closes the dialog and leaves the list without an
                        // adapter.
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed answers read skips the likes read entirely.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the anchor after returning from a screen that replaced it.
        Constant.parentLayout = findViewById(android.R.id.content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen directly rather than going through onBackPressed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
