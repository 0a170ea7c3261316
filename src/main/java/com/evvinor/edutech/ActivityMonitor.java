/*
 * Shows activity totals for the user whose id is SubjectActivity.userId: counts of their
 * questions, answers, best answers, views, likes and tiks, plus three circular percentage gauges.
 * On creation it runs a chain of one-shot Firebase reads. First come the user's questions, then
 * the views and likes on each of them, then callAnswerSearch for the user's answers and the likes
 * on those, and last calculateData for percentages, best answers and tiks. The per-id stages each
 * start one read per id and use the shared processedCount field to detect the last callback, so
 * the stages must run one after another. Tapping a gauge gathers matching questions from
 * SubjectActivity's parallel lists into this class's public static lists and opens
 * SubscribedFeedActivity, and onResume empties those lists.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.BranchName;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.User;
import com.evvinor.POJO.Views;
import com.github.mikephil.charting.data.Entry;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ActivityMonitor extends AppCompatActivity {
    /**
     * calculateData sets graph1 to the best-answer percentage, graph2 to the answer percentage and
     * graph3 to the question percentage, and the matching click handler on each opens that
     * category's question list.
     */
    private CircleProgressView graph1, graph2, graph3;
    /**
     * answerSearch is read twice: by the graph2 click handler, and by callAnswerSearch during the
     * startup chain.
     */
    private DatabaseReference searchQuestion, answerSearch, answers;
    /**
     * totalValue is the question count plus the answer count, used as the base for both the
     * question and the answer percentages. bAnswer is the number of children under bestAnswers for
     * this user.
     */
    private long totalValue = 0, bAnswer, time;
    private ProgressDialog progressDialog;
    private TextView myTikCount, viewsCount, likesCount, question, answer, bestAnswer;
    private String dates = "";
    ArrayList<Entry> entries = new ArrayList<>();
    ArrayList<String> labels = new ArrayList<>();
    /**
     * Counts the children visited in a click handler's loop so that the final child can be
     * recognised and the follow-up work runs only once.
     */
    private int childIndex = 0;
    /**
     * Running sums. tikCount adds up the children of every tik entry. vCount adds up the views on
     * the user's questions. lCount adds the likes on the user's questions and then the likes on
     * their answers, so the likes label shows both together.
     */
    private long tikCount = 0L, vCount = 0L, lCount = 0L;
    /**
     * Counts the completed per-entry tik reads. When it equals the number of entries, the tik
     * total is final.
     */
    int tikIndex = 0;
    int viewCounter = 0;
    int likeCounter = 0;
    public static Context ctx;
    /**
     * A single completion counter shared by every stage of the startup chain. Each stage resets it
     * to 0 before it starts its reads and compares it with questionIdList.size() to know when its
     * last callback has arrived.
     */
    private int processedCount = 0;
    /**
     * Stay 0 when the user has no questions or no answers. Both feed the labels and the percentage
     * base.
     */
    long questionCount = 0, answerCount = 0;
    private int matchIndex = 0;
    private ArrayList<User> userArrayList;
    /**
     * Percentages in the range 0 to 100, or 0 when the base is zero. They are written to the three
     * gauges.
     */
    private float questionPer, bestAnswerPer, answerPer;
    /**
     * questionIdArrayList is used only by the click handlers. questionIdList is used only by the
     * startup chain: it first holds the user's question ids, and then, after being cleared, the
     * question/answer id pairs.
     */
    private ArrayList<BranchName> questionIdArrayList, questionIdList;

    /**
     * Sets up the toolbar, the gauges, the dialog and the lists, wires the three gauge clicks, and
     * then starts the first stage of the statistics chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        graph1 = findViewById(R.id.graph1);
        graph2 = findViewById(R.id.graph2);
        graph3 = findViewById(R.id.graph3);
        progressDialog = new ProgressDialog(ActivityMonitor.this, ProgressDialog.THEME_HOLO_DARK);
        // The BadTokenException from show() is swallowed so that onCreate can carry on and
        // register its listeners even if the dialog cannot be attached.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // The dialog cannot be cancelled, so every branch of the chain, including each
        // onCancelled, has to dismiss it itself.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        searchQuestion = FirebaseDatabase.getInstance().getReference("SearchQuestion");
        answerSearch = FirebaseDatabase.getInstance().getReference("AnswerSearch");
        answers = FirebaseDatabase.getInstance().getReference("answers");
        // The three public static lists are created here. The click handlers append to them, and
        // onResume clears them.
        questionArrayList = new ArrayList<>();
        likesArrayList = new ArrayList<>();
        viewsArrayList = new ArrayList<>();
        questionIdArrayList = new ArrayList<>();
        userArrayList = new ArrayList<>();
        questionIdList = new ArrayList<>();
        bestAnswer = findViewById(R.id.best_answer);
        question = findViewById(R.id.question);
        answer = findViewById(R.id.answer);
        myTikCount = findViewById(R.id.mytik_count);
        viewsCount = findViewById(R.id.views_count);
        likesCount = findViewById(R.id.likes_count);
        // Loads the bestAnswers entries under this user and keeps the question ids of the entries
        // whose uid equals the user. It removes repeated ids and copies every matching question,
        // with its likes and views, into the static lists before opening the feed.
        graph1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();

                SubjectActivity.bestAnswers.child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // An empty snapshot means no best answers: the dialog is dismissed and a
                        // toast is shown instead of opening the feed.
                        if (dataSnapshot.getChildrenCount() != 0) {
                            childIndex = 0;
                            questionIdArrayList.clear();
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                childIndex++;
                                if (SubjectActivity.userId.equals(dataSnapshot1.child("uid").getValue().toString())) {
                                    questionIdArrayList.add(new BranchName(dataSnapshot1.child("questionId").getValue().toString()));
                                }

                                // This check sits inside the loop, so the dedupe, match and
                                // navigate steps run exactly once, after the last child. With 3
                                // children they run when childIndex reaches 3.
                                if (dataSnapshot.getChildrenCount() == childIndex) {
                                    if (questionIdArrayList.size() != 0) {
                                        // remove duplicate question ids
                                        for (int i = 0; i < questionIdArrayList.size(); i++) {
                                            for (int j = i + 1; j < questionIdArrayList.size(); j++) {
                                                if (questionIdArrayList.get(i).getBranch_id().equals(questionIdArrayList.get(j).getBranch_id())) {
                                                    questionIdArrayList.remove(j);
                                                    j--;
                                                }
                                            }
                                        }

                                        matchIndex = 0;
                                        for (BranchName branchName : questionIdArrayList) {
                                            int counter = 0;
                                            // counter is the position in
                                            // SubjectActivity.questionArrayList. The likes and
                                            // views are read at that same position, so the three
                                            // SubjectActivity lists must be parallel and of equal
                                            // length.
                                            for (Question question : SubjectActivity.questionArrayList) {
                                                if (branchName.getBranch_id().equals(question.getQuestionId())) {
                                                    questionArrayList.add(question);
                                                    likesArrayList.add(SubjectActivity.likesArrayList.get(counter));
                                                    viewsArrayList.add(SubjectActivity.viewsArrayList.get(counter));
                                                }
                                                counter++;
                                            }
                                        }

                                        // Only questions that are still present in
                                        // SubjectActivity.questionArrayList count. Ids with no
                                        // loaded question are dropped silently, and if none remain
                                        // the toast is shown.
                                        if (questionArrayList.size() != 0) {
                                            Intent intent = new Intent(ActivityMonitor.this, SubscribedFeedActivity.class);
                                            intent.putExtra("control", "activity_monitor");
                                            // The answer-based lists from graph1 and graph2 pass
                                            // false here, while graph3, which lists the user's own
                                            // questions, passes true.
                                            intent.putExtra("flag", false);
                                            startActivity(intent);
                                            progressDialog.dismiss();
                                        } else {
                                            progressDialog.dismiss();
                                            Constant.createToast(ActivityMonitor.this, "Best answer not found");
                                        }

                                    } else {
                                        progressDialog.dismiss();
                                        Constant.createToast(ActivityMonitor.this, "Best answer not found");
                                    }
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            Constant.createToast(ActivityMonitor.this, "Best answer not found");
                        }
                    }

                    // On error the dialog shown above is dismissed: setCancelable(false) means the
                    // user cannot close it.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                    }
                });
            }

        });

        // Works like the graph1 handler, but the source is the whole AnswerSearch node filtered by
        // uid rather than a per-user node, and the toast reads "Answer not found".
        graph2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.show();
                answerSearch.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount() != 0) {
                            childIndex = 0;
                            questionIdArrayList.clear();
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                childIndex++;
                                if (SubjectActivity.userId.equals(dataSnapshot1.child("uid").getValue().toString())) {
                                    questionIdArrayList.add(new BranchName(dataSnapshot1.child("questionId").getValue().toString()));
                                }

                                // As in graph1, the processing runs once, after the final child
                                // has been counted.
                                if (dataSnapshot.getChildrenCount() == childIndex) {
                                    if (questionIdArrayList.size() != 0) {
                                        // remove duplicate question ids
                                        for (int i = 0; i < questionIdArrayList.size(); i++) {
                                            for (int j = i + 1; j < questionIdArrayList.size(); j++) {
                                                if (questionIdArrayList.get(i).getBranch_id().equals(questionIdArrayList.get(j).getBranch_id())) {
                                                    questionIdArrayList.remove(j);
                                                    j--;
                                                }
                                            }
                                        }

                                        matchIndex = 0;
                                        for (BranchName branchName : questionIdArrayList) {
                                            int counter = 0;
                                            for (Question question : SubjectActivity.questionArrayList) {
                                                if (branchName.getBranch_id().equals(question.getQuestionId())) {
                                                    questionArrayList.add(question);
                                                    likesArrayList.add(SubjectActivity.likesArrayList.get(counter));
                                                    viewsArrayList.add(SubjectActivity.viewsArrayList.get(counter));
                                                }
                                                counter++;
                                            }
                                        }

                                        if (questionArrayList.size() != 0) {
                                            Intent intent = new Intent(ActivityMonitor.this, SubscribedFeedActivity.class);
                                            intent.putExtra("control", "activity_monitor");
                                            intent.putExtra("flag", false);
                                            startActivity(intent);
                                            progressDialog.dismiss();
                                        } else {
                                            progressDialog.dismiss();
                                            Constant.createToast(ActivityMonitor.this, "Answer not found");
                                        }

                                    } else {
                                        progressDialog.dismiss();
                                        Constant.createToast(ActivityMonitor.this, "Answer not found");
                                    }
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            Constant.createToast(ActivityMonitor.this, "Answer not found");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                    }
                });
            }
        });

        // Makes no database read: it filters the questions SubjectActivity already holds by
        // userId, so the result depends on what that list contained when the tap happened.
        graph3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // i is the position in SubjectActivity.questionArrayList and is used to read the
                // parallel likes and views lists.
                int i = 0;
                for (Question question : SubjectActivity.questionArrayList) {
                    if (question.getUserId().equals(SubjectActivity.userId)) {
                        questionArrayList.add(question);
                        likesArrayList.add(SubjectActivity.likesArrayList.get(i));
                        viewsArrayList.add(SubjectActivity.viewsArrayList.get(i));
                    }
                    i++;
                }

                if (questionArrayList.size() != 0) {
                    Intent intent = new Intent(ActivityMonitor.this, SubscribedFeedActivity.class);
                    intent.putExtra("control", "activity_monitor");
                    intent.putExtra("flag", true);
                    startActivity(intent);
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Constant.createToast(ActivityMonitor.this, "Question not found");
                }
            }
        });

        // Stage one of the startup chain: it reads every question and collects the ids of those
        // whose userId equals the current user. If there are none, it writes the views total
        // (still 0) and moves straight on to callAnswerSearch.
        SubjectActivity.questions.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() != 0) {
                    progressDialog.show();
                    processedCount = 0;
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        processedCount++;
                        if (dataSnapshot1.child("userId").getValue().toString().equals(SubjectActivity.userId)) {
                            questionIdList.add(new BranchName(dataSnapshot1.child("questionId").getValue().toString()));
                        }

                        // The fan-out starts only after the loop has reached the final child, so
                        // questionIdList is complete before its size is used as the completion
                        // target.
                        if (dataSnapshot.getChildrenCount() == processedCount) {
                            if (questionIdList.size() != 0) {
                                // questionCount is assigned only on this path, so it stays 0 when
                                // the user has no questions.
                                questionCount = questionIdList.size();
                                // The counter was just used to walk the children and has to start
                                // again from 0 for the views fan-out.
                                processedCount = 0;
                                for (BranchName branchName : questionIdList) {
                                    // One views read per question. The callbacks can arrive in any
                                    // order, so completion is detected by count, not by position.
                                    // For 3 questions with 2, 0 and 5 views, vCount becomes 7 when
                                    // the third callback arrives.
                                    SubjectActivity.questionsViews.child(branchName.getBranch_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot3) {
                                            processedCount++;
                                            System.out.println("Views Count : " + dataSnapshot3.getChildrenCount());
                                            vCount = vCount + dataSnapshot3.getChildrenCount();

                                            if (questionIdList.size() == processedCount) {

                                                viewsCount.setText(Long.toString(vCount));

                                                // Reset before the likes fan-out, since that stage
                                                // uses the same counter and target.
                                                processedCount = 0;

                                                for (BranchName branchName1 : questionIdList) {
                                                    // These likes are only added to lCount here. The
                                                    // label is written after callAnswerSearch has also
                                                    // added the answer likes.
                                                    SubjectActivity.questionsLikes.child(branchName1.getBranch_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                                            processedCount++;
                                                            lCount = lCount + dataSnapshot2.getChildrenCount();

                                                            if (questionIdList.size() == processedCount) {
                                                                // Cleared because callAnswerSearch appends the
                                                                // answer pairs to this same list and uses its size
                                                                // as both answerCount and its completion target.
                                                                // Leftover question ids would inflate both.
                                                                questionIdList.clear();
                                                                callAnswerSearch();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                            // If any read fails, processedCount can no longer
                                                            // reach the target, so the later stages never start.
                                                            // The dialog is closed here so that the screen is
                                                            // not blocked.
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                // The user has no questions: the views total is shown as 0 and the
                                // chain goes straight on to answers.
                                viewsCount.setText(Long.toString(vCount));
                                callAnswerSearch();
                            }
                        }
                    }

                } else {
                    viewsCount.setText(Long.toString(vCount));
                    callAnswerSearch();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Filled by the gauge click handlers just before SubscribedFeedActivity is started, and
     * emptied in onResume.
     */
    public static ArrayList<Question> questionArrayList;
    public static ArrayList<Likes> likesArrayList;
    public static ArrayList<Views> viewsArrayList;

    /**
     * Stage four of the chain: it reads AnswerSearch, keeps one id pair per entry whose uid
     * matches the user, and reads the likes at answersLikes/getQuestion_id()/getUser_id() for each
     * pair. It adds those counts to lCount, writes the likes label and then calls calculateData.
     */
    public void callAnswerSearch() {
        answerSearch.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() != 0) {
                    processedCount = 0;

                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        processedCount++;
                        if (dataSnapshot1.child("uid").getValue().toString().equals(SubjectActivity.userId)) {
                            // Unlike the click handlers, this stage does not remove repeats, so
                            // every matching AnswerSearch entry adds one to answerCount.
                            questionIdList.add(new BranchName(dataSnapshot1.child("questionId").getValue().toString(), dataSnapshot1.child("answerId").getValue().toString()));
                        }

                        // As in stage one, the fan-out waits until the loop has passed the final
                        // child.
                        if (dataSnapshot.getChildrenCount() == processedCount) {
                            if (questionIdList.size() != 0) {
                                answerCount = questionIdList.size();
                                processedCount = 0;
                                for (BranchName branchName : questionIdList) {
                                    SubjectActivity.answersLikes.child(branchName.getQuestion_id()).child(branchName.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot2) {
                                            processedCount++;
                                            lCount = lCount + dataSnapshot2.getChildrenCount();

                                            // Fires only on the last of the answer-like reads.
                                            // Until then lCount holds a partial sum.
                                            if (questionIdList.size() == processedCount) {
                                                likesCount.setText(Long.toString(lCount));
                                                calculateData();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                // No answers for this user: the likes label shows only the
                                // question likes already summed, and calculateData runs with
                                // answerCount 0.
                                likesCount.setText(Long.toString(lCount));
                                calculateData();
                            }

                        }
                    }

                } else {
                    likesCount.setText(Long.toString(lCount));
                    calculateData();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Final stage: it writes the question and answer labels and works out the two percentages from
     * their sum. It then reads the best-answer count for the third gauge, and ends with a
     * two-level read that totals the user's tiks and closes the dialog.
     */
    public void calculateData() {
        question.setText("Question(" + String.valueOf(questionCount) + ")");
        answer.setText("Answer(" + String.valueOf(answerCount) + ")");

        // Example: with 3 questions and 1 answer, totalValue is 4, giving questionPer 75 and
        // answerPer 25.
        totalValue = totalValue + questionCount + answerCount;
        try {

            System.out.println("Total Count : " + totalValue);
            // This is float division. When both counts are 0, 0 divided by 0 gives NaN, which is
            // reset below. Infinity cannot occur here, because each count is at most totalValue
            // and totalValue is 0 only when both counts are.
            questionPer = questionCount * 100.0F / totalValue;
            System.out.println("Question Percentage : " + questionPer);
            answerPer = answerCount * 100.0F / totalValue;
            // Float.toString returns the text "NaN" for a NaN value, so this string test detects
            // NaN.
            if (Float.toString(questionPer).equals("NaN")) {
                questionPer = 0;
            }

            if (Float.toString(answerPer).equals("NaN")) {
                answerPer = 0;
            }
            // This counts every child under bestAnswers for this user. Unlike the graph1 handler,
            // it does not filter by uid or remove repeated question ids.
            SubjectActivity.bestAnswers.child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    bAnswer = dataSnapshot.getChildrenCount();
                    // The best-answer percentage is out of answerCount, not out of the total. So 2
                    // best out of 4 answers gives 50. If answerCount is 0, the result is NaN, or
                    // Infinity when best answers exist. Both are reset to 0.
                    bestAnswerPer = bAnswer * 100.0F / answerCount;
                    if (Float.toString(bestAnswerPer).equals("NaN") || Float.isInfinite(bestAnswerPer)) {
                        bestAnswerPer = 0;
                    }
                    bestAnswer.setText("Best Answer(" + bAnswer + ")");
                    // The gauges are filled only once this read has returned, so they stay at
                    // their initial value until then.
                    graph1.setValue(bestAnswerPer);
                    graph2.setValue(answerPer);
                    graph3.setValue(questionPer);

                    // The first read lists the user's tik entries. Each entry is then read again
                    // and its children are added to tikCount. For entries with 2 and 3 children
                    // the label shows 5.
                    SubjectActivity.myTiks.child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getChildrenCount() != 0) {
                                progressDialog.show();
                                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                    SubjectActivity.myTiks.child(SubjectActivity.userId).child(dataSnapshot1.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot2) {
                                            tikIndex++;
                                            tikCount = tikCount + dataSnapshot2.getChildrenCount();
                                            // Compared with the outer snapshot's child count, so
                                            // the label is written and the dialog dismissed only
                                            // after the last entry's read has returned.
                                            if (dataSnapshot.getChildrenCount() == tikIndex) {
                                                myTikCount.setText(Long.toString(tikCount));
                                                progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            } else {
                                // With no tik entries the label shows tikCount unchanged and the
                                // dialog is closed, which ends the chain.
                                myTikCount.setText(Long.toString(tikCount));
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
        } catch (Exception e) {
            // Only exceptions thrown while this method runs land here. The listener callbacks run
            // later, after the method has returned, and are outside this try block.
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to this screen, including the return from SubscribedFeedActivity.
     * Without the clear, the next gauge tap would append its matches to the previous results.
     */
    @Override
    protected void onResume() {
        super.onResume();
        questionArrayList.clear();
        likesArrayList.clear();
        viewsArrayList.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, set in onCreate, is handled as a plain back press rather than
        // navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
