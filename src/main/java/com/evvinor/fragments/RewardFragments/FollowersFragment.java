/*
 * Shows ten follower milestones as reward rows, marking the first N as reached and the rest as
 * locked, where N comes from AchievementActivity.award.getFollowMilestone(). onCreateView inflates
 * the layout, finds the ListView and creates an empty row list. onActivityCreated then calls
 * callFollowData, which rebuilds that list in milestone order and attaches a new
 * RewardListAdapter. callFollowData depends on onCreateView having run first, because it uses both
 * fields that onCreateView assigns.
 */
package com.evvinor.fragments.RewardFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvinor.Adapters.RewardListAdapter;
import com.evvinor.JavaClasses.SingleRewardList;
import com.evvinor.edutech.AchievementActivity;
import com.evvinor.edutech.R;

import java.util.ArrayList;

public class FollowersFragment extends Fragment {

    /**
     * Assigned in onCreateView; callFollowData sets its adapter, so it must not run before the
     * view exists.
     */
    private ListView nonScrollListView;
    /**
     * The same list object is reused: callFollowData clears it and refills it on each call.
     */
    private ArrayList<SingleRewardList> singleArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_likes, container, false);

        nonScrollListView = (ListView) rootView.findViewById(R.id.list_view);
        singleArrayList = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the list and the ListView are both set when the rows are
        // built.
        callFollowData();
    }

    public void callFollowData() {

        // Clearing first stops a repeated call from appending a second set of ten rows.
        singleArrayList.clear();

        // i is declared outside both loops so the second loop resumes where the first stopped.
        // Example: getFollowMilestone() returns 4, so the first loop adds cases 1 to 4 with true
        // and exits with i = 5, and the second adds 5 to 10 with false, ten rows in all. A return
        // of 0 or less makes all ten rows false. A return above 10 runs extra iterations that
        // match no case, so i ends past 10 and the second loop adds nothing.
        int i = 1;
        // Reached milestones first, then the remaining locked ones
        for (i = 1; i <= AchievementActivity.award.getFollowMilestone(); i++) {
            switch (i) {
                case 1: {
                    // Each case here has a twin in the second switch that differs only in the
                    // final boolean, so a change to a milestone's label or numbers must be made in
                    // both switches.
                    singleArrayList.add(new SingleRewardList("100 Followers", 0, 1, 0, true));
                    break;
                }
                case 2: {
                    singleArrayList.add(new SingleRewardList("300 Followers", 0, 3, 0, true));
                    break;
                }
                case 3: {
                    singleArrayList.add(new SingleRewardList("500 Followers", 0, 5, 0, true));
                    break;
                }
                case 4: {
                    singleArrayList.add(new SingleRewardList("700 Followers", 0, 7, 0, true));
                    break;
                }
                case 5: {
                    singleArrayList.add(new SingleRewardList("1000 Followers", 1, 1, 0, true));
                    break;
                }
                case 6: {
                    singleArrayList.add(new SingleRewardList("1200 Followers", 0, 12, 0, true));
                    break;
                }
                case 7: {
                    singleArrayList.add(new SingleRewardList("1500 Followers", 0, 15, 0, true));
                    break;
                }
                case 8: {
                    singleArrayList.add(new SingleRewardList("1800 Followers", 0, 18, 0, true));
                    break;
                }
                case 9: {
                    singleArrayList.add(new SingleRewardList("2000 Followers", 2, 2, 0, true));
                    break;
                }
                case 10: {
                    singleArrayList.add(new SingleRewardList("2500 Followers", 3, 3, 0, true));
                    break;
                }

            }
        }
        // The empty initializer starts from the value i holds after the first loop, which is why
        // the upper bound is the fixed 10.
        for (; i <= 10; i++) {
            switch (i) {
                case 1: {
                    singleArrayList.add(new SingleRewardList("100 Followers", 0, 1, 0, false));
                    break;
                }
                case 2: {
                    singleArrayList.add(new SingleRewardList("300 Followers", 0, 3, 0, false));
                    break;
                }
                case 3: {
                    singleArrayList.add(new SingleRewardList("500 Followers", 0, 5, 0, false));
                    break;
                }
                case 4: {
                    singleArrayList.add(new SingleRewardList("700 Followers", 0, 7, 0, false));
                    break;
                }
                case 5: {
                    singleArrayList.add(new SingleRewardList("1000 Followers", 1, 1, 0, false));
                    break;
                }
                case 6: {
                    singleArrayList.add(new SingleRewardList("1200 Followers", 0, 12, 0, false));
                    break;
                }
                case 7: {
                    singleArrayList.add(new SingleRewardList("1500 Followers", 0, 15, 0, false));
                    break;
                }
                case 8: {
                    singleArrayList.add(new SingleRewardList("1800 Followers", 0, 18, 0, false));
                    break;
                }
                case 9: {
                    singleArrayList.add(new SingleRewardList("2000 Followers", 2, 2, 0, false));
                    break;
                }
                case 10: {
                    singleArrayList.add(new SingleRewardList("2500 Followers", 3, 3, 0, false));
                    break;
                }
            }
        }
        // A new adapter is built on every call, with the host activity as its context and the
        // refilled list as its rows.
        nonScrollListView.setAdapter(new RewardListAdapter(getActivity(), singleArrayList));
    }
}
