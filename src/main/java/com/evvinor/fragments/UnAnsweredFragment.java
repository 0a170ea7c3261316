/*
 * Picks the favorite questions whose answer has an empty normal answer and shows them in a
 * RecyclerView, sorted by date, likes or views. onActivityCreated filters SubjectActivity's five
 * parallel favorite lists into this class's static parallel lists, and wires a drop-down that
 * opens a bottom sheet of three radio buttons. Each choice stores a code in static radioSelect and
 * calls mostTrending, which sorts keys in descending order, reorders the parallel lists by
 * question id and builds a TrendingAdapter. callFinalCall then attaches that adapter and dismisses
 * SubjectActivity.progressDialog. A pull-to-refresh waits one second and then recreates the host
 * activity.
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
import java.util.Iterator;

public class UnAnsweredFragment extends Fragment {

    /**
     * These five lists are parallel: index k of each describes the same question. They are
     * refilled in onActivityCreated and read by mostTrending. Being public static, they are shared
     * by every instance of this fragment.
     */
    public static ArrayList<Question> questionArrayList;
    public static ArrayList<Answer> answerArrayList;
    public static ArrayList<Likes> likesArrayList;
    public static ArrayList<Views> viewsArrayList;
    public static ArrayList<MyTiks> myTiksArrayList;

    private RecyclerView recyclerView;
    private TrendingAdapter trendingAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private TextView dropDown;
    private LinearLayout dropDownLayout;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Sort code: 1 for date, 2 for likes, 3 for views. As a static field it keeps the last choice
     * when the fragment is created again in the same process.
     */
    private static int radioSelect = 1;

    /**
     * Scratch key lists, one for each sort. Each branch of mostTrending clears its own list before
     * refilling it.
     */
    private ArrayList<TrendingQuestion> likes = new ArrayList<>();
    private ArrayList<TrendingQuestion> views = new ArrayList<>();
    private ArrayList<TrendingQuestion> recent = new ArrayList<>();
    private String sort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_un_answered, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        dropDown = (TextView) rootView.findViewById(R.id.spinner1);
        dropDownLayout = (LinearLayout) rootView.findViewById(R.id.dropdown_layout);
        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        // Refreshing reloads nothing here; it recreates the host activity, which builds this
        // fragment again.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("MPAndroidChart", "onRefresh called from SwipeRefreshLayout");

                // This method performs the actual data-refresh operation.
                // The method calls setRefreshing(false) when it's finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stop animation (This will be after 1 second)
                        mySwipeRefreshLayout.setRefreshing(false);
                        // The null check covers the fragment being detached before the delayed
                        // runnable fires. The cast requires the host to be a SubjectActivity.
                        if (getActivity() != null) ((SubjectActivity)getActivity()).recreate();
                    }
                }, 1000); // Delay in millis
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // New lists replace the static ones, so data from an earlier instance is dropped.
        questionArrayList = new ArrayList<>();
        answerArrayList = new ArrayList<>();
        likesArrayList = new ArrayList<>();
        viewsArrayList = new ArrayList<>();
        myTiksArrayList = new ArrayList<>();

        // i follows the position in favAnswerArrayList and is incremented for every answer, kept
        // or not, so it indexes the matching entry in the other favorite lists. For example, if
        // only the answers at positions 0 and 2 qualify, index 0 and index 2 are copied from each
        // list. This requires those lists to be at least as long as favAnswerArrayList.
        int i = 0;
        for (Answer answer : SubjectActivity.favAnswerArrayList) {
            // getNormalAnswer() must not return null here, because equals is called on its result.
            if (answer.getNormalAnswer().equals("")) {
                answerArrayList.add(answer);
                questionArrayList.add(SubjectActivity.favQuestionArrayList.get(i));
                likesArrayList.add(SubjectActivity.favLikesArrayList.get(i));
                viewsArrayList.add(SubjectActivity.favViewsArrayList.get(i));
                myTiksArrayList.add(SubjectActivity.favMyTiksArrayList.get(i));
            }
            i++;
        }

        // When nothing qualifies, the drop-down is hidden. onResume still calls mostTrending,
        // which then attaches an empty adapter.
        if (questionArrayList.size() != 0) {
            mostTrending(radioSelect);
        } else {
            dropDownLayout.setVisibility(View.GONE);
        }

        dropDownLayout.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  // The sheet view is inflated again on every tap, so
                                                  // the radio state is set fresh from radioSelect each
                                                  // time.
                                                  View viewSort = getLayoutInflater().inflate(R.layout.sort_recent_sheet, null);
                                                  final RadioButton dateRadio = viewSort.findViewById(R.id.date);
                                                  final RadioButton likesRadio = viewSort.findViewById(R.id.likes);
                                                  final RadioButton viewsRadio = viewSort.findViewById(R.id.views);

                                                  switch (radioSelect) {
                                                      case 1: {
                                                          dateRadio.setChecked(true);
                                                          break;
                                                      }
                                                      case 2: {
                                                          likesRadio.setChecked(true);
                                                          break;
                                                      }
                                                      case 3: {
                                                          viewsRadio.setChecked(true);
                                                          break;
                                                      }

                                                  }

                                                  // bottomSheetDialog is assigned below, before
                                                  // show(), so it is set by the time any radio can be
                                                  // clicked.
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
                                                          bottomSheetDialog.dismiss();
                                                          radioSelect = 2;
                                                          mostTrending(radioSelect);
                                                      }
                                                  });


                                                  viewsRadio.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          bottomSheetDialog.dismiss();
                                                          radioSelect = 3;
                                                          mostTrending(radioSelect);
                                                      }
                                                  });


                                                  bottomSheetDialog = new BottomSheetDialog(getActivity());
                                                  bottomSheetDialog.setContentView(viewSort);
                                                  bottomSheetDialog.show();
                                              }
                                          }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        dropDown.setText(dropDown.getText());
        // onResume follows onActivityCreated, so when there are questions the list is sorted and
        // the adapter is built twice on first display. Later resumes re-sort with the stored
        // choice.
        mostTrending(radioSelect);
    }


    /**
     * Selection 1, 2 or 3 picks the sort key; any other value changes neither the label nor the
     * adapter. The three branches are the same apart from the key and the label, so a change to
     * one usually belongs in all three.
     */
    public void mostTrending(int selection) {

        // These lists are new on every call, so the clear() calls in each branch act on empty
        // lists.
        ArrayList<Question> tempQuestionArray = new ArrayList<>();
        ArrayList<Answer> tempAnswerArray = new ArrayList<>();
        ArrayList<Likes> tempLikesArray = new ArrayList<>();
        ArrayList<Views> tempViewsArray = new ArrayList<>();
        ArrayList<MyTiks> tempMyTiksArray = new ArrayList<>();

        if (selection == 1) {
            dropDown.setText(getString(R.string.date));
            tempQuestionArray.clear();
            tempAnswerArray.clear();
            tempLikesArray.clear();
            tempViewsArray.clear();
            tempMyTiksArray.clear();
            recent.clear();

            for (int i = 0; i < questionArrayList.size(); i++) {
                // The key is the question's timestamp, so sorting in descending order puts the
                // newest question first.
                recent.add(new TrendingQuestion((int) questionArrayList.get(i).getTimeStamp(),
                        questionArrayList.get(i).getQuestionId()));
            }

            // Collections.sort is stable, so questions with equal keys keep their filtered order.
            Collections.sort(recent, new ComparatorQuestion());

            Iterator<TrendingQuestion> iterator = recent.iterator();

            // The parallel lists are rebuilt in sorted order by finding each key's question id in
            // questionArrayList; the first match wins. Example: the keys 2, 9 and 5 for ids A, B
            // and C sort to B, C, A, so the temporary lists take indices 1, 2 and 0. Duplicate ids
            // would all map to the first index.
            while (iterator.hasNext()) {
                TrendingQuestion trendingQuestion = iterator.next();
                for (int j = 0; j < questionArrayList.size(); j++) {
                    if (trendingQuestion.getQuestionId().equals(questionArrayList.get(j).getQuestionId())) {
                        tempQuestionArray.add(questionArrayList.get(j));
                        tempAnswerArray.add(answerArrayList.get(j));
                        tempLikesArray.add(likesArrayList.get(j));
                        tempViewsArray.add(viewsArrayList.get(j));
                        tempMyTiksArray.add(myTiksArrayList.get(j));
                        break;
                    }
                }
            }

            // The adapter receives the activity twice, together with the reordered lists and the
            // current subject id.
            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), tempQuestionArray
                    , tempAnswerArray, tempLikesArray, tempViewsArray, tempMyTiksArray, SubjectActivity.subjectId);

            callFinalCall();

        } else if (selection == 2) {
            dropDown.setText(R.string.likes);
            tempQuestionArray.clear();
            tempAnswerArray.clear();
            tempLikesArray.clear();
            tempViewsArray.clear();
            tempMyTiksArray.clear();
            likes.clear();

            for (int i = 0; i < questionArrayList.size(); i++) {
                // The key is the like count for the question at the same index.
                likes.add(new TrendingQuestion((int) likesArrayList.get(i).getLikesCount(),
                        questionArrayList.get(i).getQuestionId()));
            }

            Collections.sort(likes, new ComparatorQuestion());

            Iterator<TrendingQuestion> iterator = likes.iterator();

            while (iterator.hasNext()) {
                TrendingQuestion trendingQuestion = iterator.next();
                for (int j = 0; j < questionArrayList.size(); j++) {
                    if (trendingQuestion.getQuestionId().equals(questionArrayList.get(j).getQuestionId())) {
                        tempQuestionArray.add(questionArrayList.get(j));
                        tempAnswerArray.add(answerArrayList.get(j));
                        tempLikesArray.add(likesArrayList.get(j));
                        tempViewsArray.add(viewsArrayList.get(j));
                        tempMyTiksArray.add(myTiksArrayList.get(j));
                        break;
                    }
                }
            }

            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), tempQuestionArray
                    , tempAnswerArray, tempLikesArray, tempViewsArray, tempMyTiksArray, SubjectActivity.subjectId);

            callFinalCall();


        } else if (selection == 3) {
            dropDown.setText(R.string.views);
            tempQuestionArray.clear();
            tempAnswerArray.clear();
            tempLikesArray.clear();
            tempViewsArray.clear();
            tempMyTiksArray.clear();
            views.clear();

            for (int i = 0; i < questionArrayList.size(); i++) {
                // The key is the view count for the question at the same index.
                views.add(new TrendingQuestion((int) viewsArrayList.get(i).getViewCount(),
                        questionArrayList.get(i).getQuestionId()));
            }

            Collections.sort(views, new ComparatorQuestion());

            Iterator<TrendingQuestion> iterator = views.iterator();

            while (iterator.hasNext()) {
                TrendingQuestion trendingQuestion = iterator.next();
                for (int j = 0; j < questionArrayList.size(); j++) {
                    if (trendingQuestion.getQuestionId().equals(questionArrayList.get(j).getQuestionId())) {
                        tempQuestionArray.add(questionArrayList.get(j));
                        tempAnswerArray.add(answerArrayList.get(j));
                        tempLikesArray.add(likesArrayList.get(j));
                        tempViewsArray.add(viewsArrayList.get(j));
                        tempMyTiksArray.add(myTiksArrayList.get(j));
                        break;
                    }
                }
            }

            trendingAdapter = new TrendingAdapter(getActivity(), getActivity(), tempQuestionArray
                    , tempAnswerArray, tempLikesArray, tempViewsArray, tempMyTiksArray, SubjectActivity.subjectId);

            callFinalCall();


        }
    }

    /**
     * Requires trendingAdapter to have been built by mostTrending. A new layout manager is set on
     * each call, and SubjectActivity.progressDialog must be non-null because it is dismissed here.
     */
    public void callFinalCall() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(trendingAdapter);
        // Called after setAdapter, so the list redraws from the reordered data.
        trendingAdapter.notifyDataSetChanged();
        SubjectActivity.progressDialog.dismiss();
    }

    // Sorts by count, highest first
    public class ComparatorQuestion implements Comparator<TrendingQuestion> {
        /**
         * Passing rhs first reverses the natural order, and Integer.compare avoids the overflow a
         * subtraction could cause. Example: lhs 3 and rhs 7 give compare(7, 3) = 1, so lhs sorts
         * after rhs.
         */
        @Override
        public int compare(TrendingQuestion lhs, TrendingQuestion rhs) {
            return Integer.compare(rhs.getCount(),lhs.getCount());
        }
    }
}
