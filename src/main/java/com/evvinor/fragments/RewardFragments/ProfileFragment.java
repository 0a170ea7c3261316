/*
 * Shows four profile completion steps in a ListView, each flagged reached or pending from the
 * profile count in the static AchievementActivity.award. onCreateView inflates the shared
 * fragment_likes layout and sets up the list view and an empty row list. onActivityCreated then
 * has callProfileData fill that list and bind it to a new RewardListAdapter.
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

public class ProfileFragment extends Fragment {

	private ListView nonScrollListView;
	private ArrayList<SingleRewardList> singleArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_likes, rootView, false);
		nonScrollListView = (ListView) v.findViewById(R.id.list_view);
		singleArrayList = new ArrayList<SingleRewardList>();
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here rather than in onCreateView, so it runs after both fields are set.
		callProfileData();
	}

	/**** Lists the profile completion milestones: reached ones as achieved, the rest as pending ****/
	public void callProfileData() {
		singleArrayList.clear();

		int i;
		// A profile count of 2 marks the 25% and 50% rows reached, and the loop below adds 75% and
		// 100% as pending. A count above 4 runs through the default branch and marks all four rows
		// reached.
		for (i = 1; i <= AchievementActivity.award.getProfile(); i++) {
			switch (i) {
				case 1:
					singleArrayList.add(new SingleRewardList("Completing 25% profile", 0, 0, 10, true));
					break;
				case 2:
					singleArrayList.add(new SingleRewardList("Completing 50% profile", 0, 0, 20, true));
					break;
				case 3:
					singleArrayList.add(new SingleRewardList("Completing 75% profile", 0, 0, 30, true));
					break;
				case 4:
					singleArrayList.add(new SingleRewardList("Completing 100% profile", 0, 0, 50, true));
					break;
				default:
					break;
			}
		}

		// Starts where the reached loop stopped. Keep its four entries equal to those above, apart
		// from the last argument.
		for (; i <= 4; i++) {
			switch (i) {
				case 1:
					singleArrayList.add(new SingleRewardList("Completing 25% profile", 0, 0, 10, false));
					break;
				case 2:
					singleArrayList.add(new SingleRewardList("Completing 50% profile", 0, 0, 20, false));
					break;
				case 3:
					singleArrayList.add(new SingleRewardList("Completing 75% profile", 0, 0, 30, false));
					break;
				case 4:
					singleArrayList.add(new SingleRewardList("Completing 100% profile", 0, 0, 50, false));
					break;
				default:
					break;
			}
		}
		RewardListAdapter singleRewardListAdapter = new RewardListAdapter(getActivity(), singleArrayList);
		nonScrollListView.setAdapter(singleRewardListAdapter);
	}
}
