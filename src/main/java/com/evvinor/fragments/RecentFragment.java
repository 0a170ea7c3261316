/*
 * Lists questions whose answer was posted in the last six hours, taken from SubjectActivity's
 * parallel favourite lists, and lets the user order them by date, likes or views. onCreateView
 * filters those entries into five static parallel lists and wires swipe-to-refresh and a
 * bottom-sheet sort picker. onActivityCreated and onResume both call mostTrending, which sorts
 * (count, question id) pairs in descending order and rebuilds the five lists in that order into a
 * new TrendingAdapter. callFinalCall then attaches the adapter and dismisses SubjectActivity's
 * progress dialog. The chosen sort lives in the static radioSelect, so a new fragment instance in
 * the same process starts with the last choice.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecentFragment extends Fragment {

    /**
     * These five lists are parallel: index i in each one belongs to the same question. They are
     * replaced with new lists on every onCreateView.
     */
    public static ArrayList<Question> questionArrayList;
    public static ArrayList<Answer> answerArrayList;
    public static ArrayList<Likes> likesArrayList;
    public static ArrayList<Views> viewsArrayList;
    public static ArrayList<MyTiks> myTiksArrayList;

    /**
     * Sort mode: 1 is date, 2 is likes, 3 is views. It starts at 1 and, being static, outlives any
     * single fragment instance.
     */
    private static int radioSelect = 1;
    private static String sort;

    private TrendingAdapter trendingAdapter;

    /**
     * The likes, views and recent lists are reused between calls and cleared before each rebuild.
     */
    private ArrayList<TrendingQuestion> likes = new ArrayList<>();
    private ArrayList<TrendingQuestion> views = new ArrayList<>();
    private ArrayList<TrendingQuestion> recent = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView, dropDown;
    private LinearLayout dropDownLayout;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * The radio listeners dismiss the dialog through this field. It is assigned after they are
     * installed but before any of them can be clicked.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recent, container, false);
        // SubjectActivity.viewPager is a static field, so it must be set before this view is
        // created or this line throws a NullPointerException.
        System.out.println("Current Item : " + SubjectActivity.viewPager.getCurrentItem());

        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("MPAndroidChart", "onRefresh called from SwipeRefreshLayout");
                        // After one second the spinner is stopped and the host activity is
                        // recreated, which reruns the whole load. The getActivity check covers a
                        // fragment that was detached during the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mySwipeRefreshLayout.setRefreshing(false);
                                if (getActivity() != null) ((SubjectActivity) getActivity()).recreate();
                            }
                        }, 1000);
                    }
                }
        );

        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        dropDown = rootView.findViewById(R.id.spinner1);
        dropDownLayout = rootView.findViewById(R.id.dropdown_layout);

        questionArrayList = new ArrayList<>();
        answerArrayList = new ArrayList<>();
        likesArrayList = new ArrayList<>();
        viewsArrayList = new ArrayList<>();
        myTiksArrayList = new ArrayList<>();

        // Times are in seconds, and reduceTime is 21600 seconds, or six hours. With currentTime
        // 1000000, recentTime is 978400, so an answer stamped 980000 is kept and one stamped
        // 970000 is skipped.
        long currentTime = System.currentTimeMillis() / 1000;
        long reduceTime = 3600 * 6;
        int i = 0;
        long recentTime = currentTime - reduceTime;
        System.out.println("Current Time : " + currentTime + " Recent Time : " + recentTime);
        // i counts every answer visited, not only the kept ones, so it always points at the same
        // position in the other favourite lists. Those lists must have an entry at every index
        // reached here.
        for (Answer answer : SubjectActivity.favAnswerArrayList) {
            if(answer.getAnswerTimeStamp() >= recentTime){
                answerArrayList.add(answer);
                questionArrayList.add(SubjectActivity.favQuestionArrayList.get(i));
                likesArrayList.add(SubjectActivity.favLikesArrayList.get(i));
                viewsArrayList.add(SubjectActivity.favViewsArrayList.get(i));
                myTiksArrayList.add(SubjectActivity.favMyTiksArrayList.get(i));
            }
            // Only the first 50 favourite answers are examined. The break fires right after the
            // fiftieth, whether or not it matched.
            if (++i == 50) {
                break;
            }
        }


        dropDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet view and a new dialog are built on every tap, so the listeners below
                // always belong to the current sheet.
                View modalBottomSheet = getLayoutInflater().inflate(R.layout.sort_recent_sheet, null);

                RadioButton dateRadio = modalBottomSheet.findViewById(R.id.date);
                RadioButton likesRadio = modalBottomSheet.findViewById(R.id.likes);
                RadioButton viewsRadio = modalBottomSheet.findViewById(R.id.views);

                // Pre-checks the radio for the current mode; any other value leaves all three
                // unchecked.
                switch (radioSelect) {
                    case 1:
                        dateRadio.setChecked(true);
                        break;
                    case 2:
                        likesRadio.setChecked(true);
                        break;
                    case 3:
                        viewsRadio.setChecked(true);
                        break;
                }


                // Unlike likesRadio and viewsRadio, this does not set sort. mostTrending still
                // writes the "date" label.
                dateRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                        radioSelect = 1;
                        mostTrending(radioSelect);
                    }
                });

                likesRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sort = getString(R.string.likes);
                        bottomSheetDialog.dismiss();
                        radioSelect = 2;
                        dropDown.setText(sort);
                        mostTrending(radioSelect);
                    }
                });

                viewsRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sort = getString(R.string.views);
                        bottomSheetDialog.dismiss();
                        radioSelect = 3;
                        dropDown.setText(sort);
                        mostTrending(radioSelect);
                    }
                });

                // Created after the listeners are set. By the time a radio is clicked, the field
                // refers to this dialog.
                bottomSheetDialog = new BottomSheetDialog(getActivity());
                bottomSheetDialog.setContentView(modalBottomSheet);
                bottomSheetDialog.show();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run, so the static lists are filled. An empty result hides the
        // list and the sort control and shows the no-question message instead.
        if (questionArrayList.size() != 0) {
            mostTrending(radioSelect);
        } else {
            dropDownLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setKeepScreenOn(false);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.no_question));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dropDown.setText(dropDown.getText());
        // Rebuilds the adapter from the same static lists on every resume, which also dismisses
        // SubjectActivity.progressDialog again. With no questions it attaches an empty adapter
        // behind the empty view.
        mostTrending(radioSelect);
    }

    /**
     * match 1 orders by question timestamp, 2 by likes count and 3 by views count, all from
     * highest to lowest; any other value changes nothing. Each branch also sets the sort label and
     * finishes by calling callFinalCall.
     */
    public void mostTrending(int match) {

        // New lists are made on every call, so the new adapter never shares lists with the one it
        // replaces.
        final ArrayList<Question> tmpQuestionArrayList = new ArrayList<>();
        final ArrayList<Answer> tmpAnswerArrayList = new ArrayList<>();
        final ArrayList<Likes> tmpLikesArrayList = new ArrayList<>();
        final ArrayList<Views> tmpViewsArrayList = new ArrayList<>();
        final ArrayList<MyTiks> tmpMyTiksArrayList = new ArrayList<>();

        if (match == 1) {

            dropDown.setText(getString(R.string.date));
            tmpQuestionArrayList.clear();
            tmpAnswerArrayList.clear();
            tmpLikesArrayList.clear();
            tmpViewsArrayList.clear();
            tmpMyTiksArrayList.clear();

            recent.clear();

            for (int i = 0; i < questionArrayList.size(); i++) {
                // Each pair holds the sort key cast to int plus the question id, which is used
                // afterwards to find the question's index again.
                recent.add(new TrendingQuestion((int) questionArrayList.get(i).getTimeStamp(), questionArrayList.get(i).getQuestionId()));
            }

            // Collections.sort is stable, so questions with equal keys keep their filtered order.
            Collections.sort(recent, new ComparatorQuestion());

            // For each sorted pair, the first question with the same id supplies index i from all
            // five lists. With likes 3, 7 and 5 for ids A, B and C, the output order is B, C, A.
            // If an id appears twice, its first entry is copied twice and the second one never.
            for (TrendingQuestion val : recent) {
                for (int i = 0; i < questionArrayList.size(); i++) {
                    if (val.getQuestionId().equals(questionArrayList.get(i).getQuestionId())) {
                        tmpQuestionArrayList.add(questionArrayList.get(i));
                        tmpAnswerArrayList.add(answerArrayList.get(i));
                        tmpLikesArrayList.add(likesArrayList.get(i));
                        tmpViewsArrayList.add(viewsArrayList.get(i));
                        tmpMyTiksArrayList.add(myTiksArrayList.get(i));
                        break;
                    }
                }
            }

            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), tmpQuestionArrayList, tmpAnswerArrayList,
                    tmpLikesArrayList, tmpViewsArrayList, tmpMyTiksArrayList, SubjectActivity.subjectId);
            callFinalCall();

        } else if (match == 2) {

            dropDown.setText(getString(R.string.likes));
            tmpQuestionArrayList.clear();
            tmpAnswerArrayList.clear();
            tmpLikesArrayList.clear();
            tmpViewsArrayList.clear();
            tmpMyTiksArrayList.clear();

            likes.clear();

            for (int i = 0; i < questionArrayList.size(); i++) {
                // Same rebuild as the date branch, keyed on each question's likes count.
                likes.add(new TrendingQuestion((int) likesArrayList.get(i).getLikesCount(), questionArrayList.get(i).getQuestionId()));
            }

            Collections.sort(likes, new ComparatorQuestion());

            for (TrendingQuestion val : likes) {
                for (int i = 0; i < questionArrayList.size(); i++) {
                    if (val.getQuestionId().equals(questionArrayList.get(i).getQuestionId())) {
                        tmpQuestionArrayList.add(questionArrayList.get(i));
                        tmpAnswerArrayList.add(answerArrayList.get(i));
                        tmpLikesArrayList.add(likesArrayList.get(i));
                        tmpViewsArrayList.add(viewsArrayList.get(i));
                        tmpMyTiksArrayList.add(myTiksArrayList.get(i));
                        break;
                    }
                }
            }

            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), tmpQuestionArrayList, tmpAnswerArrayList,
                    tmpLikesArrayList, tmpViewsArrayList, tmpMyTiksArrayList, SubjectActivity.subjectId);
            callFinalCall();

        } else if (match == 3) {
            dropDown.setText(getString(R.string.views));
            tmpQuestionArrayList.clear();
            tmpAnswerArrayList.clear();
            tmpLikesArrayList.clear();
            tmpViewsArrayList.clear();
            tmpMyTiksArrayList.clear();

            views.clear();

            for (int i = 0; i < questionArrayList.size(); i++) {
                // Same rebuild again, keyed on each question's view count.
                views.add(new TrendingQuestion((int) viewsArrayList.get(i).getViewCount(), questionArrayList.get(i).getQuestionId()));
            }

            Collections.sort(views, new ComparatorQuestion());

            for (TrendingQuestion val : views) {
                for (int i = 0; i < questionArrayList.size(); i++) {
                    if (val.getQuestionId().equals(questionArrayList.get(i).getQuestionId())) {
                        tmpQuestionArrayList.add(questionArrayList.get(i));
                        tmpAnswerArrayList.add(answerArrayList.get(i));
                        tmpLikesArrayList.add(likesArrayList.get(i));
                        tmpViewsArrayList.add(viewsArrayList.get(i));
                        tmpMyTiksArrayList.add(myTiksArrayList.get(i));
                        break;
                    }
                }
            }

            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), tmpQuestionArrayList, tmpAnswerArrayList,
                    tmpLikesArrayList, tmpViewsArrayList, tmpMyTiksArrayList, SubjectActivity.subjectId);
            callFinalCall();
        }
    }

    /**
     * Expects trendingAdapter to be assigned already; mostTrending always assigns it first. A
     * fresh LinearLayoutManager is set each time, so the list is laid out again from the top.
     */
    public void callFinalCall() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(trendingAdapter);
        trendingAdapter.notifyDataSetChanged();
        // The dialog is a static field on SubjectActivity. It must be non-null by the time any
        // sort runs.
        SubjectActivity.progressDialog.dismiss();
    }

    /**
     * Arguments are passed in reverse order, so larger counts sort first: 7 comes before 5.
     * Integer.compare also avoids the overflow that subtracting the counts could cause.
     */
    public class ComparatorQuestion implements Comparator<TrendingQuestion> {

        @Override
        public int compare(TrendingQuestion question1, TrendingQuestion question2) {
            return Integer.compare(question2.getCount(), question1.getCount());
        }
    }
}
