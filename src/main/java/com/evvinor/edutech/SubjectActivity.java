/*
 * Reads the whole database once from its root and builds lists for every question and for the
 * questions in the user's favourite subjects. It then sets up a three-tab pager whose fragments
 * read these public statics. onCreate sets the node references and a non-cancelable progress
 * dialog and then calls loadQuestions. The tabs are built, and a notification's question is
 * opened, only inside that read's callback; the loaded flag tells onNewIntent whether the lists
 * exist yet. Submitting a search sends the typed words to SubscribedFeedActivity.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.Adapters.NavigationAdapter;
import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.MyTiks;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.Views;
import com.evvinor.fragments.RecentFragment;
import com.evvinor.fragments.TrendingFragment;
import com.evvinor.fragments.UnAnsweredFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen: loads every question and those of the user's favourite subjects, then shows the
 * Trending, Recent and Unanswered tabs, the drawer, asking and searching.
 */
public class SubjectActivity extends AppCompatActivity {

    /**
     * These are public statics assigned in onCreate, so they hold references only after this
     * screen has been created at least once.
     */
    public static DatabaseReference users, questions, answers, questionsLikes, questionsViews, myTiks, answersLikes, answerSearch,
            searchQuestion, bestAnswers, usersMilestone, usersBlockList, usersMetaData, usersSetting;
    /**
     * subjectId is the space-separated favourite id string copied from Constant.favoriteSubject.
     * subjectName is rebuilt by each loadQuestions.
     */
    public static String userId, uName = "", subjectId, subjectName;
    public static Context ctx;
    public static ProgressDialog progressDialog;
    public static ViewPager viewPager;
    public static TextView emptyView;
    public static View subjetMainLayout;
    /**
     * The lists are index-aligned. Entry i of questionArrayList, likesArrayList and viewsArrayList
     * (and the private myTiksArrayList) describe the same question, and the fav lists line up the
     * same way among themselves.
     */
    public static ArrayList<Question> questionArrayList, favQuestionArrayList;
    public static ArrayList<Likes> likesArrayList, favLikesArrayList;
    public static ArrayList<Views> viewsArrayList, favViewsArrayList;
    public static ArrayList<Answer> favAnswerArrayList;
    public static ArrayList<MyTiks> favMyTiksArrayList;
    /**
     * Aligned with questionArrayList and read by openDeepLink for a question's tik state.
     */
    private ArrayList<MyTiks> myTiksArrayList;
    private DrawerLayout drawerLayout;
    /**
     * Set only once the lists are built, so onNewIntent does not search lists that are still null.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No tab is restored: recreate() reloads the lists, and the tabs are made again from them.
        super.onCreate(null);
        setContentView(R.layout.activity_subject);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_menu));
        ctx = SubjectActivity.this;
        subjetMainLayout = findViewById(R.id.subject_main_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        Constant.parentLayout = findViewById(android.R.id.content);

        users = FirebaseDatabase.getInstance().getReference("users");
        questions = FirebaseDatabase.getInstance().getReference("Questions");
        answers = FirebaseDatabase.getInstance().getReference("Answers");
        questionsLikes = FirebaseDatabase.getInstance().getReference("QuestionsLikes");
        questionsViews = FirebaseDatabase.getInstance().getReference("QuestionsViews");
        myTiks = FirebaseDatabase.getInstance().getReference("MyTiks");
        answersLikes = FirebaseDatabase.getInstance().getReference("AnswersLikes");
        answerSearch = FirebaseDatabase.getInstance().getReference("AnswerSearch");
        searchQuestion = FirebaseDatabase.getInstance().getReference("SearchQuestion");
        bestAnswers = FirebaseDatabase.getInstance().getReference("BestAnswers");
        usersMilestone = FirebaseDatabase.getInstance().getReference("UsersMilestone");
        usersBlockList = FirebaseDatabase.getInstance().getReference("UsersBlockList");
        usersMetaData = FirebaseDatabase.getInstance().getReference("UsersMetaData");
        usersSetting = FirebaseDatabase.getInstance().getReference("UsersSetting");
        // Requires a signed-in user. With none, getCurrentUser() returns null and this line
        // throws.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        subjectId = Constant.favoriteSubject;

        progressDialog = new ProgressDialog(SubjectActivity.this, ProgressDialog.THEME_HOLO_DARK);
        // If the window cannot yet show a dialog, the exception is swallowed and loading continues
        // without the dialog on screen.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        ((ListView) findViewById(R.id.nav_list_view)).setAdapter(new NavigationAdapter(SubjectActivity.this));
        ((FloatingActionButton) findViewById(R.id.fab_ask)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubjectActivity.this, EditorSubmit.class);
                intent.putExtra("control", "question");
                startActivity(intent);
            }
        });

        // Called last because its callback uses viewPager, userId and subjectId, which are all set
        // above.
        loadQuestions();
    }

    /**
     * Reads the questions with their likes, views, answers and the user's tiks, fills the lists
     * the tabs read, and only then gives the pager its adapter.
     */
    private void loadQuestions() {
        // Reading the root once gives a single snapshot, so likes, views, answers and tiks for
        // every question are looked up in memory with no further reads. The size of that read
        // grows with the whole database.
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                // Splitting on single spaces gives, for example, "s1 s2" → [s1, s2]. An empty
                // subjectId gives [""], which matches no subject key.
                ArrayList<String> favorites = new ArrayList<>(Arrays.asList(subjectId.trim().split(" ")));
                DataSnapshot tiks = root.child("MyTiks").child(userId);
                questionArrayList = new ArrayList<>();
                likesArrayList = new ArrayList<>();
                viewsArrayList = new ArrayList<>();
                myTiksArrayList = new ArrayList<>();
                favQuestionArrayList = new ArrayList<>();
                favAnswerArrayList = new ArrayList<>();
                favLikesArrayList = new ArrayList<>();
                favViewsArrayList = new ArrayList<>();
                favMyTiksArrayList = new ArrayList<>();

                // Built from each favourite subject's name plus a trailing space, in snapshot
                // order, for example "Optics Physics ".
                subjectName = "";
                for (DataSnapshot subject : root.child("sub_catagories").getChildren()) {
                    if (favorites.contains(subject.getKey())) {
                        subjectName += subject.child("subjectName").getValue() + " ";
                    }
                }

                for (DataSnapshot questionSnapshot : root.child("Questions").getChildren()) {
                    Question question = questionSnapshot.getValue(Question.class);
                    DataSnapshot questionLikes = root.child("QuestionsLikes").child(question.getQuestionId());
                    DataSnapshot questionViews = root.child("QuestionsViews").child(question.getQuestionId());
                    // The like count is the number of children under QuestionsLikes/<questionId>.
                    // The user counts as having liked it only when their own child has children of
                    // its own; a plain leaf value there has zero children and counts as not liked.
                    // Views use the same rule.
                    Likes likes = new Likes(questionLikes.getChildrenCount(), questionLikes.child(userId).getChildrenCount() > 0);
                    Views views = new Views(questionViews.getChildrenCount(), questionViews.child(userId).getChildrenCount() > 0);
                    boolean isTiked = false;
                    boolean isFavorite = false;
                    // A question can list several space-separated subject ids. It is a favourite
                    // if any id is a favourite, and it is tiked if
                    // MyTiks/<uid>/<subjectId>/<questionId> has children for any of them.
                    for (String id : question.getSubjectId().trim().split(" ")) {
                        isFavorite = isFavorite || favorites.contains(id);
                        isTiked = isTiked || tiks.child(id).child(question.getQuestionId()).getChildrenCount() > 0;
                    }
                    MyTiks myTik = new MyTiks(isTiked);
                    // Inserting at index 0 reverses the order the snapshot yields, so the last
                    // child comes first. Every parallel list is inserted the same way, which keeps
                    // them aligned.
                    questionArrayList.add(0, question);
                    likesArrayList.add(0, likes);
                    viewsArrayList.add(0, views);
                    myTiksArrayList.add(0, myTik);
                    if (isFavorite) {
                        // Using >= lets a later answer with an equal timestamp replace the earlier
                        // one. A question with no answers keeps this Answer("") placeholder, so
                        // favAnswerArrayList stays aligned with favQuestionArrayList.
                        Answer latestAnswer = new Answer("");
                        for (DataSnapshot answerSnapshot : root.child("Answers").child(question.getQuestionId()).getChildren()) {
                            Answer answer = answerSnapshot.getValue(Answer.class);
                            if (answer.getAnswerTimeStamp() >= latestAnswer.getAnswerTimeStamp()) {
                                latestAnswer = answer;
                            }
                        }
                        favQuestionArrayList.add(0, question);
                        favAnswerArrayList.add(0, latestAnswer);
                        favLikesArrayList.add(0, likes);
                        favViewsArrayList.add(0, views);
                        favMyTiksArrayList.add(0, myTik);
                    }
                }
                // Set before openDeepLink, so any later onNewIntent uses the lists directly.
                loaded = true;
                showTabs();
                // getIntent() carries the "deep" extras that openHome copied from the
                // notification.
                openDeepLink(getIntent());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the dialog goes away: no tabs are built and loaded
                // stays false.
                progressDialog.dismiss();
            }
        });
    }

    private void showTabs() {
        // The fragments are made once and getItem returns these same instances, so the adapter
        // never creates new ones.
        final Fragment[] fragments = {new TrendingFragment(), new RecentFragment(), new UnAnsweredFragment()};
        final String[] titles = {getString(R.string.trending), getString(R.string.recent), getString(R.string.unanswered)};
        // A limit of 2 keeps all three pages alive at once, so no tab is torn down when another is
        // selected.
        viewPager.setOffscreenPageLimit(2);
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

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                // With no favourite question TrendingFragment reads nothing, so it never sets its empty text.
                if (favQuestionArrayList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.no_question));
                }
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // When there is at least one favourite question, nothing in this class dismisses the
        // dialog.
        if (favQuestionArrayList.size() == 0) {
            progressDialog.dismiss();
        }
    }

    /**
     * A notification tap names a question: it opens as a tap on its row would.
     */
    private void openDeepLink(Intent intent) {
        // Any intent without "control" set to "deep" returns here, including one with no extras at
        // all, because getStringExtra then yields null.
        if (!"deep".equals(intent.getStringExtra("control"))) {
            return;
        }
        String id = intent.getStringExtra("question_id");
        // Removing the marker makes a second call with the same intent do nothing, so the question
        // opens once.
        intent.removeExtra("control");
        // A linear search by id over all questions, where i also indexes the parallel lists. An id
        // that matches no question opens nothing.
        for (int i = 0; i < questionArrayList.size(); i++) {
            Question question = questionArrayList.get(i);
            if (question.getQuestionId().equals(id)) {
                TrendingAdapter.forEditQuestion = question;
                Intent answerIntent = new Intent(SubjectActivity.this, AnswerActivity.class);
                answerIntent.putExtra("control", "question");
                answerIntent.putExtra("question_id", question.getQuestionId());
                answerIntent.putExtra("question", question.getQuestion());
                answerIntent.putExtra("uid", question.getUserId());
                answerIntent.putExtra("date", question.getDate());
                answerIntent.putExtra("isTiked", myTiksArrayList.get(i).isTiked());
                answerIntent.putExtra("time_stamp", question.getTimeStamp());
                answerIntent.putExtra("subject_id", question.getSubjectId());
                // This passes the combined names of all favourite subjects, not the name of this
                // question's subject alone.
                answerIntent.putExtra("subject_name", subjectName);
                answerIntent.putExtra("views_count", viewsArrayList.get(i).getViewCount());
                answerIntent.putExtra("normal_question", question.getNormalQuestion());
                answerIntent.putExtra("isLiked", likesArrayList.get(i).isLiked());
                answerIntent.putExtra("likes_count", likesArrayList.get(i).getLikesCount());
                answerIntent.putExtra("questionView", viewsArrayList.get(i).isViewed());
                answerIntent.putExtra("question_tag", question.getQuestionTag());
                startActivity(answerIntent);
                return;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means that if loading is still running, its callback's
        // openDeepLink(getIntent()) sees this notification instead.
        setIntent(intent);
        if (loaded) {
            openDeepLink(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constant.parentLayout is a shared static. Setting it on every resume makes it point at
        // this screen's content whenever this screen is in front.
        Constant.parentLayout = findViewById(android.R.id.content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subject, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ArrayList<String> words = new ArrayList<>();
                // Words are lowercased and split on runs of whitespace, with empty pieces dropped:
                // "  Snell's LAW " → ["snell's", "law"], and a blank query gives an empty list.
                for (String word : query.toLowerCase().trim().split("\\s+")) {
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
                Intent intent = new Intent(SubjectActivity.this, SubscribedFeedActivity.class);
                intent.putExtra("control", "searchQuestions");
                intent.putStringArrayListExtra("word_list", words);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, so a search
                // starts only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the menu icon set in onCreate, and it opens the drawer instead of
        // navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
