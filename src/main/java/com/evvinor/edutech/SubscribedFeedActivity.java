/*
 * Builds and shows a sortable list of questions from one of five sources, chosen by the "control"
 * intent extra. The "subscribed" source listens to the current user's following list. It drops any
 * followed user whose block list holds the current user, then keeps the questions in
 * SubjectActivity's lists that were written by the remaining users. "relatedSearch" and
 * "searchQuestions" score questions by how many words of a word list appear in their text, and
 * order them by that score. "activity_monitor" takes ActivityMonitor's lists as they are. Any
 * other value reads the subject's questions and then fetches likes and views for each one. Every
 * source fills three index-aligned lists (question, likes, views), which mostRecent reorders
 * together and callFinalCall attaches, and several of these lists and the progress dialog are
 * static and shared with other classes.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvinor.Adapters.SubscribedFeedAdapter;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TrendingQuestion;
import com.evvinor.POJO.User;
import com.evvinor.POJO.Views;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubscribedFeedActivity extends AppCompatActivity {


    /**
     * dropDown shows the name of the current sort option, and empty_view replaces the recycler
     * view whenever a source yields no questions.
     */
    private TextView dropDown,subjectTitle,dropDownRelated,empty_view;
    private LinearLayout dropDownLayout;
    private RecyclerView recyclerView;
    /**
     * Database references, all obtained in onCreate. usersFollowing is the one read for the
     * subscribed feed, and its listener is removed through it in onDestroy.
     */
    private DatabaseReference usersFollow,searchQuestion,usersFollowing;
    /**
     * This dialog is static and shared. It is shown while data loads and dismissed by
     * callFinalCall, by the empty-result branches, or by a failed read.
     */
    public static ProgressDialog progressDialog;
    /**
     * usersChecked counts answered asynchronous lookups. In the subscribed path it counts
     * block-list checks, and in the default path it counts likes and views answers together.
     */
    private int recentCount = 0,keyCount = 0,usersChecked = 0,userCount = 0;
    /**
     * These fields are static, so they keep their values across instances of this activity in the
     * same process. subjectId is set only in the default path, yet every path passes it to the
     * adapter.
     */
    public static String subjectName,subjectId,flagString = "",branchId;
    private SubscribedFeedAdapter subscribedFeedAdapter;
    public static Context ctx;
    /**
     * Entry i of newQuestionArrayList, likesArrayList and viewsArrayList always describes the same
     * question. mostRecent relies on this alignment when it reorders all three together.
     */
    public static ArrayList<Question> questionArrayList,newQuestionArrayList;
    public static ArrayList<Likes> likesArrayList;
    public static ArrayList<Views> viewsArrayList;
    /**
     * These are scratch lists of score/id pairs that are sorted to get an order. sortRelated holds
     * word-match counts, and recent, likes and views hold timestamps, like counts and view counts.
     */
    private ArrayList<TrendingQuestion> likes,views,recent,sortRelated;
    private ArrayList<User> userArrayList;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * The following-list listener is kept here so onDestroy can remove it. It stays null outside
     * the subscribed path.
     */
    private ValueEventListener followingListener;
    /**
     * control is read from the intent and decides which source fills the list.
     */
    public String questionTag,control;
    private String sort;
    /**
     * In the activity_monitor path, flag chooses between the titles "Questions" and "Answers".
     */
    private boolean flag = false,mostRecentFlag = false;
    /**
     * The meaning of radioSelect depends on controlCount. With controlCount 0, the values 1, 2 and
     * 3 mean date, likes and views. With controlCount 1, the values 1 to 4 mean related, date,
     * likes and views. controlCount is 1 only for the two search sources.
     */
    private int radioSelect = 1,controlCount;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribed_feed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The dialog is shown once before its window background and content view are set, and it
        // is dismissed straight away. The custom layout then replaces the one installed by show,
        // and later show calls reuse this setup. A BadTokenException from the first show is
        // ignored.
        progressDialog = new ProgressDialog(SubscribedFeedActivity.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        }catch (WindowManager.BadTokenException ignored){}

        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.dismiss();


        dropDown = (TextView)findViewById(R.id.spinner1);
        dropDownLayout = (LinearLayout)findViewById(R.id.dropdown_layout);

        // A tap opens a bottom sheet of sort options that matches the current source. Each option
        // dismisses the sheet, stores its number in radioSelect and reruns mostRecent with the
        // controlCount that belongs to that sheet.
        dropDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View sheetView;
                // The search sources get the four-option sheet, with "related" first. All other
                // sources get the three-option sheet.
                if(control.equals("relatedSearch") || control.equals("searchQuestions")) {
                    sheetView =
                            getLayoutInflater().inflate(R.layout.sort_related_sheet, null);


                    RadioButton related = (RadioButton)sheetView.findViewById(R.id.related);
                    RadioButton date = (RadioButton)sheetView.findViewById(R.id.date);
                    RadioButton likes = (RadioButton)sheetView.findViewById(R.id.likes);
                    RadioButton views = (RadioButton)sheetView.findViewById(R.id.views);


                    // The option that matches the current radioSelect is pre-checked, so the sheet
                    // opens showing the active sort.
                    switch (radioSelect) {
                        case 1:
                            related.setChecked(true);
                            break;
                        case 2:
                            date.setChecked(true);
                            break;

                        case 3:
                            likes.setChecked(true);
                            break;
                        case 4:
                            views.setChecked(true);

                    }

                    related.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // bottomSheetDialog is assigned below, after these listeners are
                            // attached. A click can only come after show, so by then the field
                            // already holds this sheet.
                            bottomSheetDialog.dismiss();
                            radioSelect = 1;
                            // With controlCount 1, option 1 keeps the list in the order it was
                            // handed over, which is the match-count order.
                            mostRecent(radioSelect,1);

                        }
                    });

                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();
                            radioSelect = 2;

                            mostRecent(radioSelect,1);


                        }
                    });

                    likes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();
                            radioSelect = 3;

                            mostRecent(radioSelect,1);


                        }
                    });

                    views.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();
                            radioSelect = 4;

                            mostRecent(radioSelect,1);


                        }
                    });

                }
                else
                {
                    sheetView =
                            getLayoutInflater().inflate(R.layout.sort_recent_sheet, null);


                    RadioButton date = (RadioButton)sheetView.findViewById(R.id.date);
                    RadioButton likes = (RadioButton)sheetView.findViewById(R.id.likes);
                    RadioButton views = (RadioButton)sheetView.findViewById(R.id.views);

                    // This sheet has three options, so only values 1 to 3 are checked here.
                    switch (radioSelect) {
                        case 1:
                            date.setChecked(true);
                            break;
                        case 2:
                            likes.setChecked(true);
                            break;
                        case 3:
                            views.setChecked(true);
                            break;


                    }

                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();
                            radioSelect = 1;
                            // With controlCount 0, option 1 sorts by timestamp.
                            mostRecent(radioSelect,0);

                        }
                    });

                    likes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();
                            radioSelect = 2;
                            mostRecent(radioSelect,0);
                        }
                    });

                    views.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bottomSheetDialog.dismiss();
                            radioSelect = 3;
                            mostRecent(radioSelect,0);
                        }
                    });


                }




                // A new dialog is built on every tap, wrapping the sheet view inflated above.
                bottomSheetDialog = new BottomSheetDialog(SubscribedFeedActivity.this);
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();




            }
        });

        subjectTitle = (TextView)findViewById(R.id.subject_name);

        // The static lists are replaced with new empty ones, so nothing left over from an earlier
        // instance of this activity is reused.
        newQuestionArrayList = new ArrayList<>();
        questionArrayList = new ArrayList<>();
        likesArrayList = new ArrayList<>();
        viewsArrayList = new ArrayList<>();
        likes = new ArrayList<>();
        views = new ArrayList<>();
        recent = new ArrayList<>();
        sortRelated = new ArrayList<>();

        ctx = SubscribedFeedActivity.this;
        // control decides the sheet layout, the initial sort label, and which loading branch runs
        // below.
        control = getIntent().getStringExtra("control");
        usersFollow = FirebaseDatabase.getInstance().getReference("UsersFollow");
        searchQuestion = FirebaseDatabase.getInstance().getReference("SearchQuestion");
        usersFollowing = FirebaseDatabase.getInstance().getReference("UsersFollowing");
        userArrayList = new ArrayList<>();

        empty_view = (TextView)findViewById(R.id.empty_view);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        // The search sources start on "related", which is option 1 with controlCount 1. The others
        // start on "date", which is option 1 with controlCount 0.
        if(control.equals("relatedSearch") || control.equals("searchQuestions")) {

            controlCount = 1;
            dropDown.setText(getString(R.string.related));

        }

        else
        {
            controlCount = 0;
            dropDown.setText(getString(R.string.date));
        }



        // Subscribed feed: the questions come from SubjectActivity's already loaded lists,
        // filtered by author.
        if(control.equals("subscribed")){

            progressDialog.show();
            long unixTime = System.currentTimeMillis() / 1000L;

            subjectTitle.setText(getString(R.string.subscribed_feed));

            // This is a persistent listener, removed in onDestroy, so every change to the following
            // list runs this callback again. usersChecked and the result lists are reset so each
            // run starts over.
            followingListener = usersFollowing.child(SubjectActivity.userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    usersChecked = 0;
                    userArrayList.clear();
                    newQuestionArrayList.clear();
                    likesArrayList.clear();
                    viewsArrayList.clear();

                    // If the current user follows no one, the empty message is shown, the sort
                    // control is hidden, and no block-list lookups start.
                    if(dataSnapshot.getChildrenCount() == 0)
                    {
                        recyclerView.setVisibility(View.GONE);
                        empty_view.setText(getString(R.string.following_you));
                        empty_view.setVisibility(View.VISIBLE);
                        dropDownLayout.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    }

                    else
                    {

                        // dataSnapshot1 is final so each block-list callback can still read the
                        // key of the followed user it was started for.
                        for(final DataSnapshot dataSnapshot1 : dataSnapshot.getChildren())
                        {
                            // For each followed user, this reads that user's block-list entry for
                            // the current user. A node with no children means the current user is
                            // not blocked, so the followed user is kept.
                            SubjectActivity.usersBlockList.child(dataSnapshot1.getKey()).child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot2) {
                                    usersChecked++;
                                    if(dataSnapshot2.getChildrenCount() == 0)
                                    {
                                        userArrayList.add(new User(dataSnapshot1.getKey().toString()));
                                    }

                                    // The lookups finish in any order. The list is built only when
                                    // the number of answers equals the number of followed users,
                                    // so a lookup that fails through onCancelled means this never
                                    // fires; onCancelled then dismisses the dialog.
                                    if(dataSnapshot.getChildrenCount() == usersChecked)
                                    {
                                        // userArrayList is empty when every followed user has
                                        // blocked the current user.
                                        if(userArrayList.size() !=0)
                                        {
                                            // i follows the position in
                                            // SubjectActivity.questionArrayList, so the like and
                                            // view copied for a question sit at that same index,
                                            // which keeps the three lists aligned. The inner break
                                            // adds a question at most once. For example, if the
                                            // questions are by A, B and A and only A is kept,
                                            // positions 0 and 2 are copied.
                                            if(SubjectActivity.questionArrayList.size() != 0) {
                                                int i = 0;
                                                for (Question s : SubjectActivity.questionArrayList) {

                                                    for (User u : userArrayList) {

                                                        if (s.getUserId().equals(u.getUid())) {
                                                            newQuestionArrayList.add(s);
                                                            likesArrayList.add(SubjectActivity.likesArrayList.get(i));
                                                            viewsArrayList.add(SubjectActivity.viewsArrayList.get(i));
                                                            break;
                                                        }
                                                    }
                                                    i++;
                                                }


                                                // The filtered lists are sorted by the current
                                                // option and shown. mostRecent also dismisses the
                                                // dialog through callFinalCall.
                                                mostRecent(radioSelect,0);


                                            }

                                            else{

                                                // SubjectActivity has no questions loaded, so
                                                // nothing can match.
                                                recyclerView.setVisibility(View.GONE);
                                                empty_view.setText(getString(R.string.subscribed_you));
                                                empty_view.setVisibility(View.VISIBLE);
                                                dropDownLayout.setVisibility(View.GONE);
                                                progressDialog.dismiss();
                                            }
                                        }

                                        else
                                        {
                                            // There are no unblocked followed users left, so the
                                            // same empty message is shown.
                                            recyclerView.setVisibility(View.GONE);
                                            empty_view.setText(getString(R.string.subscribed_you));
                                            empty_view.setVisibility(View.VISIBLE);
                                            dropDownLayout.setVisibility(View.GONE);
                                            progressDialog.dismiss();
                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A failed block-list read only dismisses the dialog. The
                                    // completion count then never reaches the total, so the list
                                    // is not built.
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read of the following list leaves the screen as it was and only
                    // dismisses the dialog.
                    progressDialog.dismiss();
                }
            });

        }


        else if(control.equals("relatedSearch"))
        {
            progressDialog.show();
            subjectTitle.setText(getString(R.string.relatedSearch));

            // questionTag is split on single spaces into the tag words used as a filter. word_list
            // supplies the words counted in the question text.
            questionTag = getIntent().getStringExtra("question_tag");

            ArrayList<String> q_tag = getIntent().getStringArrayListExtra("word_list");


            List<String> qtArray = new ArrayList<String>( Arrays.asList( questionTag.split( " " ) ) );


            // questionArrayList now points at the same list object as
            // SubjectActivity.questionArrayList, so no copy is made.
            questionArrayList = SubjectActivity.questionArrayList;

            int j = 0;
            // A question qualifies when its tag, lowercased, contains any tag word, lowercased. It
            // is then scored by how many entries of word_list occur in its lowercased text, and
            // the break stops it being scored twice. For example, with the tag word "java", the
            // question tag "Java basics", and the word list [for, loop], the text "how does a for
            // loop work" scores 2.
            for(Question question : questionArrayList)
            {
                for(String str : qtArray)
                {

                    if(question.getQuestionTag().toLowerCase().contains(str.toLowerCase()))
                    {

                        int count = 0;
                        for(String s : q_tag)
                        {
                            System.out.println("QT :" + s);

                            // Each word_list entry is compared as given against the lowercased
                            // text. The question whose id equals AnswerActivity.questionId never
                            // adds to a count, so it can never qualify.
                            if(question.getNormalQuestion().toLowerCase().contains(s) && !question.getQuestionId().equals(AnswerActivity.questionId))
                            {
                                count++;
                            }
                        }

                        // Only questions with at least one matching word are kept. A zero score
                        // drops the question.
                        if(count > 0)
                            sortRelated.add(new TrendingQuestion(count,question.getQuestionId()));

                        break;
                    }

                }
                j++;

                // j equals the list size only after the last question, so the sorting and building
                // below run once, when every question has been scored.
                if(questionArrayList.size() == j)
                {
                    // The scores are sorted highest first. For example, the counts 2, 5 and 3
                    // become 5, 3 and 2.
                    Collections.sort(sortRelated,new ComparatorQuestionLikes());

                    int i = 0;
                    for(TrendingQuestion trendingQuestion : sortRelated)
                    {
                        i++;
                        int k = 0;

                        // k is the question's position in questionArrayList, which is also its
                        // index in SubjectActivity's likes and views lists. Copying all three at k
                        // keeps them aligned.
                        for(Question q :questionArrayList )
                        {
                            if(trendingQuestion.getQuestionId().equals(q.getQuestionId())) {


                                newQuestionArrayList.add(q);
                                likesArrayList.add(SubjectActivity.likesArrayList.get(k));
                                viewsArrayList.add(SubjectActivity.viewsArrayList.get(k));
                                break;
                            }

                            k++;
                        }
                    }

                    // i counts every entry of sortRelated, so this condition holds once the loop
                    // has finished.
                    if(sortRelated.size() == i) {
                        progressDialog.dismiss();

                        if (newQuestionArrayList.size() == 0) {
                            progressDialog.dismiss();
                            recyclerView.setVisibility(View.GONE);
                            empty_view.setText(getString(R.string.no_related_search));
                            empty_view.setVisibility(View.VISIBLE);
                            dropDownLayout.setVisibility(View.GONE);
                        }


                        else {
                            progressDialog.dismiss();
                            // In this branch the sort control is hidden and the adapter is built
                            // directly, without mostRecent, so the list stays in match-count
                            // order.
                            dropDownLayout.setVisibility(View.GONE);
                            subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this, newQuestionArrayList, likesArrayList, viewsArrayList, subjectId);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setItemViewCacheSize(20);
                            recyclerView.setDrawingCacheEnabled(true);
                            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            recyclerView.setAdapter(subscribedFeedAdapter);
                            subscribedFeedAdapter.notifyDataSetChanged();

                        }
                    }


                }
            }

        }
        else if(control.equals("activity_monitor"))
        {
            // The ActivityMonitor lists are used by reference. No dialog is shown and nothing is
            // fetched, since the data is already loaded.
            questionArrayList = ActivityMonitor.questionArrayList;

            // If the extra is absent, flag defaults to true, which gives the "Questions" title.
            flag = getIntent().getBooleanExtra("flag",true);

            if(flag)
                subjectTitle.setText("Questions");
            else
                subjectTitle.setText("Answers");

            // These assignments replace the empty lists created above with ActivityMonitor's
            // lists, which are assumed to be index-aligned already.
            newQuestionArrayList = ActivityMonitor.questionArrayList;
            likesArrayList = ActivityMonitor.likesArrayList;
            viewsArrayList = ActivityMonitor.viewsArrayList;
            mostRecent(radioSelect,0);

        }

        else if(control.equals("searchQuestions")) {
            // Search questions: this uses the same word-count scoring as relatedSearch, but
            // without the tag filter and without leaving out any question.
            progressDialog.show();
            subjectTitle.setText(getString(R.string.search_questions));

            ArrayList<String> q_tag = getIntent().getStringArrayListExtra("word_list");

            if(SubjectActivity.questionArrayList.size() !=0) {
                int i = 0;
                for (Question question : SubjectActivity.questionArrayList) {



                    i++;
                    int count = 0;


                    // count is the number of word_list entries found in the lowercased question
                    // text. For example, the words [array, sort] against "how to sort an array"
                    // give 2.
                    for (String s : q_tag) {

                        System.out.println("QT :" + s);
                        if (question.getNormalQuestion().toLowerCase().contains(s)) {


                            count++;
                        }
                    }

                    if(count > 0)
                        sortRelated.add(new TrendingQuestion(count,question.getQuestionId()));


                    // i reaches the size only on the last question, so the result is built once,
                    // after all questions have been scored.
                    if(SubjectActivity.questionArrayList.size() == i)
                    {

                        // No question contained any of the words.
                        if(sortRelated.size() == 0)
                        {
                            progressDialog.dismiss();
                            recyclerView.setVisibility(View.GONE);
                            empty_view.setText(getString(R.string.no_search_question));
                            empty_view.setVisibility(View.VISIBLE);
                            dropDownLayout.setVisibility(View.GONE);
                        }

                        else
                        {
                            // Highest match count first. Collections.sort is stable, so questions
                            // with equal counts keep their original list order.
                            Collections.sort(sortRelated,new ComparatorQuestionLikes());

                            int j = 0;
                            for(TrendingQuestion trendingQuestion : sortRelated)
                            {
                                j++;
                                int k = 0;
                                // k locates the question in SubjectActivity's list so its like and
                                // view at the same index are copied with it.
                                for(Question q : SubjectActivity.questionArrayList)
                                {
                                    if(trendingQuestion.getQuestionId().equals(q.getQuestionId()))
                                    {
                                        newQuestionArrayList.add(q);
                                        likesArrayList.add(SubjectActivity.likesArrayList.get(k));
                                        viewsArrayList.add(SubjectActivity.viewsArrayList.get(k));
                                        break;
                                    }
                                k++;
                                }

                                // j reaches the size of sortRelated only after the last scored
                                // question has been copied.
                                if(sortRelated.size() == j)
                                {


                                    if(newQuestionArrayList.size() == 0)
                                    {
                                        progressDialog.dismiss();
                                        recyclerView.setVisibility(View.GONE);
                                        empty_view.setText(getString(R.string.no_search_question));
                                        empty_view.setVisibility(View.VISIBLE);
                                        dropDownLayout.setVisibility(View.GONE);
                                    }

                                    else
                                    {

                                        // radioSelect 1 with controlCount 1 keeps this match-count
                                        // order, while the other options re-sort. callFinalCall
                                        // inside mostRecent already dismisses the dialog.
                                        mostRecent(radioSelect,1);
                                        progressDialog.dismiss();
                                    }
                                }
                            }


                        }
                    }
                }

            }
            else
            {
                // There are no questions to search, so the empty message is shown straight away.
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                empty_view.setText(getString(R.string.no_search_question));
                empty_view.setVisibility(View.VISIBLE);
                dropDownLayout.setVisibility(View.GONE);
            }


        }

        else
        {



            // Only this path reads subjectId and subjectName from the intent. The static subjectId
            // is then passed to the adapter.
            subjectId = getIntent().getStringExtra("subject_id");
            subjectName = getIntent().getStringExtra("subject_name");


            subjectTitle.setText(subjectName);


            // Read once. For each question, a separate likes lookup and views lookup are started,
            // and each fills its question's slot in its list as it answers, in whatever order the
            // answers arrive. The list is shown once all of them have answered.
            SubjectActivity.myTiks.child(SubjectActivity.userId).child(subjectId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (final DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                        // The dialog is shown only when there is at least one question. With no
                        // children, no lookups start and the list stays empty.
                        progressDialog.show();
                        final Question question = dataSnapshot1.getValue(Question.class);
                        // index is taken before the add, so it is this question's slot. The null
                        // placeholders keep the likes and views lists the same length until their
                        // lookups fill them.
                        final int index = questionArrayList.size();
                        questionArrayList.add(question);
                        likesArrayList.add(null);
                        viewsArrayList.add(null);
                        // The likes lookup is keyed by the question's node key under
                        // questionsLikes.
                        SubjectActivity.questionsLikes.child(dataSnapshot1.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot2) {
                                // usersChecked is shared by the likes and views callbacks, so it
                                // reaches twice the number of questions when all lookups have
                                // answered.
                                usersChecked++;
                                // An empty node still sets one entry, a zero count that is not
                                // marked, so that the list keeps one entry per question.
                                if (dataSnapshot2.getChildrenCount() == 0) {
                                    likesArrayList.set(index, new Likes(0, false));
                                }

                                int j = 0;
                                for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                                    j++;

                                    // Marked true as soon as the current user's key is found.
                                    // Otherwise the unmarked total is set only after the last
                                    // child, so exactly one entry is set per question.
                                    if (dataSnapshot3.getKey().toString().equals(SubjectActivity.userId)) {
                                        // The count is the total number of children, and the entry
                                        // is marked when the current user's key is among them. For
                                        // example, with three children and the user second, j is 2
                                        // at the match and the entry is Likes(3, true). Without
                                        // the user, the entry becomes Likes(3, false) when j
                                        // reaches 3.
                                        likesArrayList.set(index, new Likes(dataSnapshot2.getChildrenCount(), true));
                                        break;


                                    } else if (dataSnapshot2.getChildrenCount() == j)
                                        likesArrayList.set(index, new Likes(dataSnapshot2.getChildrenCount(), false));


                                }

                                // For example, four questions need eight answers.
                                // newQuestionArrayList then points at questionArrayList itself,
                                // and mostRecent sorts and shows the list.
                                if (2 * questionArrayList.size() == usersChecked) {
                                    newQuestionArrayList = questionArrayList;
                                    mostRecent(radioSelect,0);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressDialog.dismiss();
                            }
                        });

                        SubjectActivity.questionsViews.child(dataSnapshot1.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot2) {
                                usersChecked++;

                                if (dataSnapshot2.getChildrenCount() == 0) {
                                    // An empty views node records a zero count, not marked, which
                                    // keeps one entry per question.
                                    viewsArrayList.set(index, new Views(0, false));
                                }

                                int j = 0;
                                for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                                    j++;

                                    System.out.print("VIew Count : " + dataSnapshot3.getChildrenCount());
                                    if (dataSnapshot3.getKey().toString().equals(SubjectActivity.userId)) {
                                        // This is the same rule as for likes: marked true when the
                                        // current user's key is a child, and otherwise the
                                        // unmarked total after the last child.
                                        viewsArrayList.set(index, new Views(dataSnapshot2.getChildrenCount(), true));
                                        break;
                                    } else if (dataSnapshot2.getChildrenCount() == j)
                                        viewsArrayList.set(index, new Views(dataSnapshot2.getChildrenCount(), false));
                                }

                                // Completion counts the likes and the views answers together, so
                                // whichever arrives last shows the list.
                                if (2 * questionArrayList.size() == usersChecked) {
                                    newQuestionArrayList = questionArrayList;

                                    mostRecent(radioSelect,0);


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

                }
            });



        }

    }


    /**
     * This comparator sorts scores from highest to lowest. Every sort in this activity uses it,
     * whether the score is a match count, a timestamp, likes or views. Integer.compare is used so
     * large values cannot overflow the way subtracting them could.
     */
    public class ComparatorQuestionLikes implements Comparator<TrendingQuestion>
    {
        @Override
        public int compare(TrendingQuestion o1, TrendingQuestion o2) {
            return Integer.compare(o2.getCount(), o1.getCount());

        }

    }

    /**
     * The parameters shadow the fields of the same name. The method builds reordered copies of the
     * three aligned lists for the chosen option, creates a new adapter over the copies and
     * attaches it through callFinalCall. newQuestionArrayList, likesArrayList and viewsArrayList
     * must be aligned, and every entry must be non-null.
     */
    public void mostRecent(int radioSelect,int controlCount){

        ArrayList<Question> tmpQuestionArrayList = new ArrayList<>();
        ArrayList<Likes> tmpLikesArrayList = new ArrayList<>();
        ArrayList<Views> tmpViewsArrayList = new ArrayList<>();

        // The sort control is shown again here, even if an earlier branch had hidden it.
        dropDownLayout.setVisibility(View.VISIBLE);




        // controlCount 0 maps 1 to date, 2 to likes and 3 to views. Any other value makes no
        // change.
        if(controlCount == 0)
        {
            if(radioSelect ==1)
            {

                dropDown.setText(getString(R.string.date));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();
                recent.clear();
                for(int i = 0;i < newQuestionArrayList.size();i++)
                {
                    // The timestamp is cast to int and sorted highest first, so later timestamps
                    // come first. For example, the timestamps 100, 300 and 200 give the order 300,
                    // 200, 100.
                    recent.add(new TrendingQuestion((int)newQuestionArrayList.get(i).getTimeStamp(),newQuestionArrayList.get(i).getQuestionId()));
                }

                Collections.sort(recent, new ComparatorQuestionLikes());
                for(TrendingQuestion trendingQuestion : recent)
                {

                    // The sorted entries carry only ids, so each id is looked up to find its index
                    // i. The like and view at i are then copied with the question. If an id
                    // appears more than once, the first position always matches.
                    for(int i = 0;i <newQuestionArrayList.size() ;i++)
                    {
                        if(trendingQuestion.getQuestionId().equals(newQuestionArrayList.get(i).getQuestionId())) {
                            tmpQuestionArrayList.add(newQuestionArrayList.get(i));
                            tmpLikesArrayList.add(likesArrayList.get(i));
                            tmpViewsArrayList.add(viewsArrayList.get(i));
                            break;

                        }
                    }


                }



                // A new adapter is made over the reordered copies, so the shared source lists keep
                // their original order.
                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();

            }

            else if(radioSelect ==2)
            {
                dropDown.setText(getString(R.string.likes));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();
                likes.clear();
                for(int i = 0;i < newQuestionArrayList.size();i++)
                {
                    // The like count of the entry at i becomes the score. This needs every likes
                    // entry to be filled, which in the default path holds only once all lookups
                    // have answered.
                    likes.add(new TrendingQuestion((int)likesArrayList.get(i).getLikesCount(),newQuestionArrayList.get(i).getQuestionId()));
                }

                Collections.sort(likes, new ComparatorQuestionLikes());
                for(TrendingQuestion trendingQuestion : likes)
                {
                    for(int i = 0;i <newQuestionArrayList.size() ;i++)
                    {
                        if(trendingQuestion.getQuestionId().equals(newQuestionArrayList.get(i).getQuestionId())) {
                            tmpQuestionArrayList.add(newQuestionArrayList.get(i));
                            tmpLikesArrayList.add(likesArrayList.get(i));
                            tmpViewsArrayList.add(viewsArrayList.get(i));
                            break;
                        }
                    }


                }



                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();
            }

            else if(radioSelect ==3)
            {
                dropDown.setText(getString(R.string.views));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();
                views.clear();

                for(int i = 0;i < newQuestionArrayList.size();i++)
                {
                    // The view count is the score, highest first, with the same lookup by id as
                    // above.
                    views.add(new TrendingQuestion((int)viewsArrayList.get(i).getViewCount(),newQuestionArrayList.get(i).getQuestionId()));
                }

                Collections.sort(views, new ComparatorQuestionLikes());
                for(TrendingQuestion trendingQuestion : views)
                {

                    for(int i = 0;i <newQuestionArrayList.size() ;i++)
                    {
                        if(trendingQuestion.getQuestionId().equals(newQuestionArrayList.get(i).getQuestionId())) {
                            tmpQuestionArrayList.add(newQuestionArrayList.get(i));
                            tmpLikesArrayList.add(likesArrayList.get(i));
                            tmpViewsArrayList.add(viewsArrayList.get(i));
                            break;
                        }

                    }

                }


                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();
            }
        }

        else
        {
            // controlCount 1 maps 1 to related, 2 to date, 3 to likes and 4 to views.
            if(radioSelect ==1)
            {
                dropDown.setText(getString(R.string.related));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();

                // Related order is the order the caller built, which in the search paths is match
                // count, highest first. It is copied without sorting.
                tmpQuestionArrayList.addAll(newQuestionArrayList);
                tmpLikesArrayList.addAll(likesArrayList);
                tmpViewsArrayList.addAll(viewsArrayList);



                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();

            }

            else if(radioSelect ==2)
            {
                dropDown.setText(getString(R.string.date));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();
                recent.clear();
                for(int i = 0;i < newQuestionArrayList.size();i++)
                {
                    // The date, likes and views options under controlCount 1 use the same scoring
                    // and id lookup as options 1 to 3 under controlCount 0.
                    recent.add(new TrendingQuestion((int)newQuestionArrayList.get(i).getTimeStamp(),newQuestionArrayList.get(i).getQuestionId()));
                }

                Collections.sort(recent, new ComparatorQuestionLikes());
                for(TrendingQuestion trendingQuestion : recent)
                {

                    for(int i = 0;i <newQuestionArrayList.size() ;i++)
                    {
                        if(trendingQuestion.getQuestionId().equals(newQuestionArrayList.get(i).getQuestionId())) {
                            tmpQuestionArrayList.add(newQuestionArrayList.get(i));
                            tmpLikesArrayList.add(likesArrayList.get(i));
                            tmpViewsArrayList.add(viewsArrayList.get(i));
                            break;

                        }
                    }


                }



                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();

            }

            else if(radioSelect ==3)
            {
                dropDown.setText(getString(R.string.likes));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();
                likes.clear();
                for(int i = 0;i < newQuestionArrayList.size();i++)
                {
                    likes.add(new TrendingQuestion((int)likesArrayList.get(i).getLikesCount(),newQuestionArrayList.get(i).getQuestionId()));
                }

                Collections.sort(likes, new ComparatorQuestionLikes());
                for(TrendingQuestion trendingQuestion : likes)
                {

                    for(int i = 0;i <newQuestionArrayList.size() ;i++)
                    {
                        if(trendingQuestion.getQuestionId().equals(newQuestionArrayList.get(i).getQuestionId())) {
                            tmpQuestionArrayList.add(newQuestionArrayList.get(i));
                            tmpLikesArrayList.add(likesArrayList.get(i));
                            tmpViewsArrayList.add(viewsArrayList.get(i));
                            break;
                        }
                    }


                }



                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();
            }

            else if(radioSelect ==4)
            {
                dropDown.setText(getString(R.string.views));
                tmpQuestionArrayList.clear();
                tmpLikesArrayList.clear();
                tmpViewsArrayList.clear();
                views.clear();

                for(int i = 0;i < newQuestionArrayList.size();i++)
                {
                    views.add(new TrendingQuestion((int)viewsArrayList.get(i).getViewCount(),newQuestionArrayList.get(i).getQuestionId()));
                }

                Collections.sort(views, new ComparatorQuestionLikes());
                for(TrendingQuestion trendingQuestion : views)
                {

                    for(int i = 0;i <newQuestionArrayList.size() ;i++)
                    {
                        if(trendingQuestion.getQuestionId().equals(newQuestionArrayList.get(i).getQuestionId())) {
                            tmpQuestionArrayList.add(newQuestionArrayList.get(i));
                            tmpLikesArrayList.add(likesArrayList.get(i));
                            tmpViewsArrayList.add(viewsArrayList.get(i));
                            break;
                        }
                    }

                }


                subscribedFeedAdapter = new SubscribedFeedAdapter(SubscribedFeedActivity.this,tmpQuestionArrayList,tmpLikesArrayList,tmpViewsArrayList,subjectId);
                callFinalCall();
            }
        }



    }
    /**
     * Each call installs a new layout manager and the current adapter, then dismisses the dialog.
     * Every mostRecent option ends here.
     */
    public void callFinalCall(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Item changes do not alter the size of the recycler view. Up to 20 off-screen item views
        // are kept before they are recycled.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(subscribedFeedAdapter);
        progressDialog.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        dropDown.setText(dropDown.getText());
    }

    @Override
    protected void onDestroy() {
        // The following-list listener is persistent. It is removed here so its callback stops
        // running once the activity ends. It is null in every other path, so nothing is removed
        // then.
        super.onDestroy();
        if (followingListener != null) {
            usersFollowing.child(SubjectActivity.userId).removeEventListener(followingListener);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.civil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // The home item starts SubjectActivity, and finishAffinity closes this activity and the
        // ones below it in the task that share its affinity.
        if (id == R.id.home_screen) {

            startActivity(new Intent(this,SubjectActivity.class));
            finishAffinity();

        }

        // The item is still passed to the superclass, whatever it was.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }
}
