/*
 * Ranks the user's favourite questions for one subject by how many likes and views each got in the
 * last 24 hours, and shows them in a list that can be re-sorted by trending, date, likes or views.
 * onCreateView starts one likes read and one views read for each favourite. The views callbacks
 * count how many have arrived, and when that count reaches the number of favourites they sum each
 * pair of counts, sort the sums and fill the static parallel lists from SubjectActivity's
 * favourite lists. mostTrending then reorders copies of those lists and hands them to a new
 * TrendingAdapter. The sort choice is kept in a static field, so it outlasts the fragment
 * instance.
 */
package com.evvinor.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.MyTiks;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TrendingQuestion;
import com.evvinor.POJO.Views;
import com.evvinor.edutech.R;
import com.evvinor.edutech.SubjectActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TrendingFragment extends Fragment {

    private TextView dropDown;
    private LinearLayout dropDownLayout;
    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView recyclerView;
    /**
     * Parallel lists: the entries at index k of the question, answer, likes, views and tiks lists
     * all describe the same question, and mostTrending relies on that to move them together.
     */
    public static ArrayList<Question> questionArrayList;
    public static ArrayList<Answer> answerArrayList;
    public static ArrayList<Likes> likesArrayList;
    public static ArrayList<Views> viewsArrayList;
    public static ArrayList<MyTiks> myTiksArrayList;
    private TrendingAdapter trendingAdapter;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Each entry pairs a count with a question id. After the reads, likes and views hold 24-hour
     * counts, but mostTrending clears likes, views and recent and refills them with the values it
     * sorts by.
     */
    private ArrayList<TrendingQuestion> likes = new ArrayList<>();
    private ArrayList<TrendingQuestion> views = new ArrayList<>();
    private ArrayList<TrendingQuestion> recent = new ArrayList<>();
    private ArrayList<TrendingQuestion> totalLikesViews = new ArrayList<>();
    /**
     * Sort choice: 1 trending, 2 date, 3 likes, 4 views, matching the branches of mostTrending and
     * the radio buttons. It is static, so a recreated fragment keeps the last choice.
     */
    private static int radioSelect = 1;
    private static String sort = "";
    /**
     * Number of views callbacks that have arrived; the merge step runs only when it equals the
     * number of favourite questions.
     */
    private int mainCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootview = (ViewGroup) inflater.inflate(R.layout.fragment_trending, container, false);
        System.out.println("Current Item : " + SubjectActivity.viewPager.getCurrentItem());
        recyclerView = (RecyclerView) rootview.findViewById(R.id.recycler_view);
        // The empty view goes into SubjectActivity's static field, so the empty-list message set
        // later in this class lands on this fragment's layout.
        SubjectActivity.emptyView = (TextView) rootview.findViewById(R.id.empty_view);
        dropDown = (TextView) rootview.findViewById(R.id.spinner1);
        dropDownLayout = (LinearLayout) rootview.findViewById(R.id.dropdown_layout);
        // The label is reset to trending each time the view is built, while radioSelect keeps any
        // earlier choice; mostTrending then sets the label to match that choice.
        sort = getActivity().getString(R.string.trending);
        dropDown.setText(sort);

        mySwipeRefreshLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.swiperefresh);
        // Pull-to-refresh waits one second, then stops the spinner and recreates the activity,
        // which rebuilds this fragment and reruns every read. The main layout is not focusable
        // during that delay.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("MPAndroidChart", "onRefresh called from SwipeRefreshLayout");
                        SubjectActivity.subjetMainLayout.setFocusable(false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mySwipeRefreshLayout.setRefreshing(false);
                                // The fragment may have been detached during the delay, in which
                                // case getActivity returns null and no recreate happens.
                                if (getActivity() != null) ((SubjectActivity) getActivity()).recreate();
                                SubjectActivity.subjetMainLayout.setFocusable(true);

                            }
                        }, 1000);
                    }
                }
        );

        // New lists are created, and the counts cleared, before any callback fills them, so a
        // rebuilt view never adds to the previous run's entries.
        questionArrayList = new ArrayList<>();
        answerArrayList = new ArrayList<>();
        likesArrayList = new ArrayList<>();
        viewsArrayList = new ArrayList<>();
        myTiksArrayList = new ArrayList<>();
        mainCount = 0;
        likes.clear();
        views.clear();
        totalLikesViews.clear();
        // The stored timeStamp values are compared against this, so the clock is turned into
        // seconds. Example: a current time of 1,000,000 s gives a cutoff of 913,600 s; a like
        // stamped 913,600 counts, and one stamped 913,599 does not.
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        // only likes and views from the last 24 hours count towards trending
        long oldTimeStamp = currentTimeStamp - 86400;
        // With no favourite question no read runs, so the sort control is hidden here.
        if (SubjectActivity.favQuestionArrayList.size() == 0) {
            dropDownLayout.setVisibility(View.GONE);
        }
        for (final Question question : SubjectActivity.favQuestionArrayList) {
            // The progress dialog is shown once per favourite; mostTrending dismisses it after the
            // list is displayed.
            SubjectActivity.progressDialog.show();
            // Counts the likes on this question whose timeStamp is at or after the cutoff and
            // appends one (count, id) entry to likes. A question with no likes gets a 0 entry, so
            // every favourite that answers is represented.
            SubjectActivity.questionsLikes.child(question.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int count = 0;
                    int trendingCount = 0;
                    System.out.println("Likes Count : " + dataSnapshot.getChildrenCount());
                    if (dataSnapshot.getChildrenCount() != 0) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            count++;
                            // timeStamp is read as text and parsed to long, so a child without a
                            // numeric timeStamp makes this throw.
                            if (Long.parseLong(dataSnapshot1.child("timeStamp").getValue().toString()) >= oldTimeStamp) {
                                trendingCount++;
                            }
                            // True only at the last child, so the entry is added once per
                            // snapshot, after every child is tallied. Example: three likes, two
                            // inside the window, give (2, questionId).
                            if (dataSnapshot.getChildrenCount() == count) {
                                likes.add(new TrendingQuestion(trendingCount, question.getQuestionId()));
                                break;
                            }
                        }
                    } else {
                        likes.add(new TrendingQuestion(0, question.getQuestionId()));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Same tally for views. This callback also advances mainCount, so it is the one that
            // decides when all reads are done.
            SubjectActivity.questionsViews.child(question.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int count = 0;
                    int trendingCount = 0;
                    mainCount++;
                    System.out.println("Views Count : " + dataSnapshot.getChildrenCount());
                    if (dataSnapshot.getChildrenCount() != 0) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            count++;
                            if (Long.parseLong(dataSnapshot1.child("timeStamp").getValue().toString()) >= oldTimeStamp) {
                                trendingCount++;
                            }
                            if (dataSnapshot.getChildrenCount() == count) {
                                views.add(new TrendingQuestion(trendingCount, question.getQuestionId()));
                                break;
                            }
                        }
                    } else {
                        views.add(new TrendingQuestion(0, question.getQuestionId()));
                    }
                    // Runs in the views callback that brings mainCount up to the number of
                    // favourites. It pairs the i-th likes entry with the i-th views entry by
                    // position, takes the id from the likes entry and stores the sum. With 4
                    // recent likes and 6 recent views, a question scores 10.
                    if (SubjectActivity.favQuestionArrayList.size() == mainCount) {
                        int i = 0;
                        for (i = 0; i < SubjectActivity.favQuestionArrayList.size(); i++) {
                            TrendingQuestion likesQuestion = likes.get(i);
                            TrendingQuestion viewsQuestion = views.get(i);
                            totalLikesViews.add(new TrendingQuestion(likesQuestion.getCount() + viewsQuestion.getCount(), likesQuestion.getQuestionId()));
                            if (SubjectActivity.favQuestionArrayList.size() == i + 1) {
                                // After the last pair, ComparatorQuestion orders the totals
                                // highest first. Collections.sort is stable, so equal totals keep
                                // their pairing order.
                                Collections.sort(totalLikesViews, new ComparatorQuestion());


                                // rankedCount tracks how many ranked entries have been handled, so
                                // the display step below fires while the last one is being
                                // matched.
                                int rankedCount = 0;
                                for (TrendingQuestion trendingQuestion : totalLikesViews) {
                                    rankedCount++;
                                    System.out.println("Count : " + trendingQuestion.getCount());
                                    int j = 0;
                                    // j walks the favourite lists in step, so the matching answer,
                                    // likes, views and tiks entries come from the same index as
                                    // favQuestion.
                                    for (Question favQuestion : SubjectActivity.favQuestionArrayList) {
                                        if (favQuestion.getQuestionId().equals(trendingQuestion.getQuestionId())) {
                                            // Entries are appended in ranked order, so these
                                            // static lists end up in trending order, which branch
                                            // 1 of mostTrending shows as is.
                                            questionArrayList.add(favQuestion);
                                            answerArrayList.add(SubjectActivity.favAnswerArrayList.get(j));
                                            likesArrayList.add(SubjectActivity.favLikesArrayList.get(j));
                                            viewsArrayList.add(SubjectActivity.favViewsArrayList.get(j));
                                            myTiksArrayList.add(SubjectActivity.favMyTiksArrayList.get(j));
                                        }

                                        // For the last ranked entry, the list is shown through the
                                        // saved sort choice if any question matched. Otherwise the
                                        // sort control and the list are hidden and the empty-view
                                        // message is shown.
                                        if (totalLikesViews.size() == rankedCount) {
                                            if (questionArrayList.size() != 0) {
                                                dropDownLayout.setVisibility(View.VISIBLE);
                                                mostTrending(radioSelect);
                                            } else {
                                                dropDownLayout.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);
                                                SubjectActivity.emptyView.setVisibility(View.VISIBLE);
                                                SubjectActivity.emptyView.setText(getString(R.string.no_question));
                                            }
                                        }
                                        j++;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Each tap builds a new bottom sheet and checks the radio button for the current choice.
        // Every button gets a listener that closes the sheet, stores its number in radioSelect and
        // re-sorts.
        dropDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getLayoutInflater().inflate(R.layout.sort_trending_sheet, null);
                RadioButton Trending = (RadioButton) view.findViewById(R.id.trending);
                RadioButton date = (RadioButton) view.findViewById(R.id.date);
                RadioButton likes = (RadioButton) view.findViewById(R.id.likes);
                RadioButton views = (RadioButton) view.findViewById(R.id.views);
                switch (radioSelect) {
                    case 1:
                        Trending.setChecked(true);
                        break;
                    case 2:
                        date.setChecked(true);
                        break;
                    case 3:
                        likes.setChecked(true);
                        break;
                    case 4:
                        views.setChecked(true);
                        break;
                    default:
                        break;
                }
                Trending.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        radioSelect = 1;
                        mostTrending(radioSelect);

                    }
                });
                date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        radioSelect = 2;
                        mostTrending(radioSelect);
                    }
                });
                likes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        radioSelect = 3;
                        mostTrending(radioSelect);
                    }
                });
                views.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        radioSelect = 4;
                        mostTrending(radioSelect);
                    }
                });
                // Assigned before show, so the button listeners above, which can only run once the
                // sheet is visible, dismiss this sheet rather than an older one.
                bottomSheetDialog = new BottomSheetDialog(getActivity());
                bottomSheetDialog.setContentView(view);
                bottomSheetDialog.show();
            }
        });
        return rootview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Shows whatever the static lists hold at that moment, which may be nothing while the reads
     * are still running; the views callback calls mostTrending again once all counts are in.
     */
    @Override
    public void onResume() {
        super.onResume();
        dropDown.setText(sort);
        mostTrending(radioSelect);
    }

    /**
     * Shows the list in the order given by radioCheck (1 trending, 2 date, 3 likes, 4 views); any
     * other value changes nothing. Branches 2 to 4 build (key, id) pairs from the static lists and
     * sort them highest first. They then copy the matching entries of all five lists into new
     * local lists in that order, so the static lists keep trending order. Each branch gives the
     * RecyclerView a new adapter and layout manager and closes the progress dialog.
     */
    public void mostTrending(final int radioCheck) {
        final ArrayList<Question> sortQuestionArrayList = new ArrayList<>();
        final ArrayList<Answer> sortAnswerArrayList = new ArrayList<>();
        final ArrayList<Likes> sortLikesArrayList = new ArrayList<>();
        final ArrayList<Views> sortViewsArrayList = new ArrayList<>();
        final ArrayList<MyTiks> sortMyTiksArrayList = new ArrayList<>();
        // Trending order is already the order of the static lists, so they are passed to the
        // adapter directly.
        if (radioCheck == 1) {
            dropDown.setText(getString(R.string.trending));
            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), questionArrayList, answerArrayList, likesArrayList, viewsArrayList, myTiksArrayList,SubjectActivity.subjectId);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(trendingAdapter);
            trendingAdapter.notifyDataSetChanged();
            SubjectActivity.progressDialog.dismiss();
        } else if (radioCheck == 2) {
            dropDown.setText(getString(R.string.date));
            sortQuestionArrayList.clear();
            sortAnswerArrayList.clear();
            sortLikesArrayList.clear();
            sortViewsArrayList.clear();
            sortMyTiksArrayList.clear();
            recent.clear();
            for (int a = 0; a < questionArrayList.size(); a++) {
                // The question timestamp is cast to int to fit the count field; sorting highest
                // first puts the newest question at the top.
                recent.add(new TrendingQuestion((int) questionArrayList.get(a).getTimeStamp(), questionArrayList.get(a).getQuestionId()));
            }

            Collections.sort(recent, new ComparatorQuestion());
            for (TrendingQuestion trendingQuestion : recent) {
                // The search stops at the first question with the same id, and recent was built
                // from these same questions, so each sorted entry adds exactly one row to every
                // list.
                for (int a = 0; a < questionArrayList.size(); a++) {
                    if (trendingQuestion.getQuestionId().equals(questionArrayList.get(a).getQuestionId())) {
                        sortQuestionArrayList.add(questionArrayList.get(a));
                        sortAnswerArrayList.add(answerArrayList.get(a));
                        sortLikesArrayList.add(likesArrayList.get(a));
                        sortViewsArrayList.add(viewsArrayList.get(a));
                        sortMyTiksArrayList.add(myTiksArrayList.get(a));
                        break;
                    }
                }
            }
            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), sortQuestionArrayList, sortAnswerArrayList, sortLikesArrayList, sortViewsArrayList, sortMyTiksArrayList,SubjectActivity.subjectId);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(trendingAdapter);
            trendingAdapter.notifyDataSetChanged();
            SubjectActivity.progressDialog.dismiss();
        } else if (radioCheck == 3) {
            dropDown.setText(getString(R.string.likes));
            sortQuestionArrayList.clear();
            sortAnswerArrayList.clear();
            sortLikesArrayList.clear();
            sortViewsArrayList.clear();
            sortMyTiksArrayList.clear();
            // Reuses the likes field, replacing the 24-hour counts with each question's count from
            // likesArrayList. The trending ranking is unaffected because it already lives in the
            // static lists' order.
            likes.clear();
            for (int a = 0; a < questionArrayList.size(); a++) {
                likes.add(new TrendingQuestion((int) likesArrayList.get(a).getLikesCount(), questionArrayList.get(a).getQuestionId()));
            }
            Collections.sort(likes, new ComparatorQuestion());
            for (TrendingQuestion trendingQuestion : likes) {
                for (int a = 0; a < questionArrayList.size(); a++) {
                    if (trendingQuestion.getQuestionId().equals(questionArrayList.get(a).getQuestionId())) {
                        sortQuestionArrayList.add(questionArrayList.get(a));
                        sortAnswerArrayList.add(answerArrayList.get(a));
                        sortLikesArrayList.add(likesArrayList.get(a));
                        sortViewsArrayList.add(viewsArrayList.get(a));
                        sortMyTiksArrayList.add(myTiksArrayList.get(a));
                        break;
                    }
                }
            }
            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), sortQuestionArrayList, sortAnswerArrayList, sortLikesArrayList, sortViewsArrayList, sortMyTiksArrayList,SubjectActivity.subjectId);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(trendingAdapter);
            trendingAdapter.notifyDataSetChanged();
            SubjectActivity.progressDialog.dismiss();
        } else if (radioCheck == 4) {
            dropDown.setText(getString(R.string.views));
            sortQuestionArrayList.clear();
            sortAnswerArrayList.clear();
            sortLikesArrayList.clear();
            sortViewsArrayList.clear();
            sortMyTiksArrayList.clear();
            // Same approach with view counts from viewsArrayList; here the progress dialog is
            // dismissed both before and after the adapter is set.
            views.clear();
            for (int a = 0; a < questionArrayList.size(); a++) {
                views.add(new TrendingQuestion((int) viewsArrayList.get(a).getViewCount(), questionArrayList.get(a).getQuestionId()));
            }
            Collections.sort(views, new ComparatorQuestion());
            for (TrendingQuestion trendingQuestion : views) {
                for (int a = 0; a < questionArrayList.size(); a++) {
                    if (trendingQuestion.getQuestionId().equals(questionArrayList.get(a).getQuestionId())) {
                        sortQuestionArrayList.add(questionArrayList.get(a));
                        sortAnswerArrayList.add(answerArrayList.get(a));
                        sortLikesArrayList.add(likesArrayList.get(a));
                        sortViewsArrayList.add(viewsArrayList.get(a));
                        sortMyTiksArrayList.add(myTiksArrayList.get(a));
                        break;
                    }
                }
            }
            SubjectActivity.progressDialog.dismiss();
            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), sortQuestionArrayList, sortAnswerArrayList, sortLikesArrayList, sortViewsArrayList, sortMyTiksArrayList,SubjectActivity.subjectId);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(trendingAdapter);
            trendingAdapter.notifyDataSetChanged();
            SubjectActivity.progressDialog.dismiss();

        }
    }


    /**
     * Orders TrendingQuestion entries by count, largest first. Integer.compare avoids the overflow
     * that a subtraction could hit with large values such as timestamps. Example: counts 3, 7, 5
     * sort to 7, 5, 3.
     */
    public class ComparatorQuestion implements Comparator<TrendingQuestion> {
        @Override
        public int compare(TrendingQuestion o1, TrendingQuestion o2) {
            // descending by count
            return Integer.compare(o2.getCount(), o1.getCount());
        }
    }
}
