/*
 * Counts the user's best answers with one Firebase read and then lists general reward rows, each
 * flagged true or false. onCreateView inflates the layout and creates an empty list.
 * onActivityCreated starts a read on SubjectActivity.bestAnswers under AchievementActivity.userId,
 * and its callback stores the count and the award, then calls callGeneral, which rebuilds the list
 * and sets a RewardListAdapter. callGeneral depends on that callback having run, because it
 * unboxes bestAnswerCount.
 */
package com.evvinor.fragments.RewardFragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinor.Adapters.RewardListAdapter;
import com.evvinor.JavaClasses.NonScrollListView;
import com.evvinor.JavaClasses.SingleRewardList;
import com.evvinor.edutech.AchievementActivity;
import com.evvinor.edutech.R;
import com.evvinor.edutech.SubjectActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class GeneralFragment extends Fragment {

    private NonScrollListView nonScrollListView;
    private ArrayList<SingleRewardList> singleArrayList;
    private ProgressDialog progressDialog;
    /**
     * Null until onDataChange stores the child count; callGeneral unboxes it in its comparison, so
     * calling that method earlier throws NullPointerException.
     */
    private Long bestAnswerCount;
    /**
     * Five times bestAnswerCount, shown as the value of the best-answer row when the count is
     * nonzero.
     */
    private Long bestAnsAward;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_general, container, false);

        nonScrollListView = (NonScrollListView) rootView.findViewById(R.id.list_view);
        singleArrayList = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A single-value listener reads once and does not follow later changes. On cancel nothing
        // is done, so the list stays empty and no adapter is set.
        SubjectActivity.bestAnswers.child(AchievementActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The number of children under the user's node is taken as the best-answer count;
                // for example, 3 children give a count of 3 and an award of 15.
                bestAnswerCount = dataSnapshot.getChildrenCount();
                // Each best answer is worth 5
                bestAnsAward = bestAnswerCount * 5;
                callGeneral();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void callGeneral() {
        singleArrayList.clear();
        int i = 1;
        // getGeneral sets the loop count: 1 lists the sign-up row, 2 adds the facebook row. The
        // favorite and best-answer rows follow once, whatever the count.
        for (i = 1; i <= AchievementActivity.award.getGeneral(); i++) {
            // A count above 2 runs extra iterations that add nothing, so this loop adds at most
            // two rows.
            if (i == 1) {
                singleArrayList.add(new SingleRewardList("Signing up in app", 0, 0, 1, true));
            } else if (i == 2) {
                singleArrayList.add(new SingleRewardList("Like on facebook", 0, 0, 10, true));
            }
        }
        // Any nonzero value marks the favorite row as done.
        if (AchievementActivity.award.getTikQuestion() != 0)
            singleArrayList.add(new SingleRewardList("Favorite a question thread", 0, 0, 10, true));
        else
            singleArrayList.add(new SingleRewardList("Favorite a question thread", 0, 0, 10, false));

        // The Long is unboxed and compared with 0. Example: a count of 3 gives the row "3 Best
        // Answer" with 15 and true, while a count of 0 gives "0 Best Answer" with the fixed value
        // 5 and false.
        if (bestAnswerCount != 0)
            singleArrayList.add(new SingleRewardList(bestAnswerCount + " Best Answer", 0, 0, bestAnsAward.intValue(), true));
        else
            singleArrayList.add(new SingleRewardList(bestAnswerCount + " Best Answer", 0, 0, 5, false));
        nonScrollListView.setAdapter(new RewardListAdapter(getActivity(), singleArrayList));
    }
}
