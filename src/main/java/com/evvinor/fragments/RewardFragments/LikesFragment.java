/*
 * Shows a fixed ladder of 22 like milestones in a ListView and marks each row as reached or still
 * pending. onCreateView inflates the layout, keeps the list view and makes a fresh empty row list.
 * onActivityCreated then calls callLikesData, which reads the user's like milestone count from the
 * static AchievementActivity.award, fills the rows and attaches a new RewardListAdapter.
 * callLikesData depends on onCreateView having run first, because both fields are only assigned
 * there.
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

public class LikesFragment extends Fragment {

	/**
	 * Set in onCreateView; callLikesData gives it a new adapter every time it runs.
	 */
	private ListView nonScrollListView;
	/**
	 * Row data handed to the adapter. It is created anew each time the view is built, then cleared
	 * and refilled by callLikesData.
	 */
	private ArrayList<SingleRewardList> singleArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
		// Passing false keeps the inflated view out of the container, because the fragment
		// machinery adds the returned view itself.
		View v = inflater.inflate(R.layout.fragment_likes, rootView, false);
		nonScrollListView = (ListView) v.findViewById(R.id.list_view);
		singleArrayList = new ArrayList<SingleRewardList>();
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so both fields are set by the time the list is filled.
		callLikesData();
	}

	/**** Lists the like milestones: reached ones as achieved, the rest as pending ****/
	public void callLikesData() {
		// Clearing first keeps a repeated call from stacking a second copy of the 22 rows onto the
		// list.
		singleArrayList.clear();

		int i;
		// The bound is read again from AchievementActivity.award on each pass. With a count of 3,
		// rows 1 to 3 are added as reached and i leaves the loop at 4. A count of 0 or less adds
		// nothing here and leaves i at 1, so every row ends up pending.
		for (i = 1; i <= AchievementActivity.award.getUserLikeMilestone(); i++) {
			switch (i) {
				case 1:
					singleArrayList.add(new SingleRewardList("1 Question", 0, 0, 1, true));
					break;
				case 2:
					singleArrayList.add(new SingleRewardList("10 Question", 0, 0, 2, true));
					break;
				case 3:
					singleArrayList.add(new SingleRewardList("50 Question", 0, 0, 5, true));
					break;
				case 4:
					singleArrayList.add(new SingleRewardList("100 Question", 0, 0, 10, true));
					break;
				case 5:
					singleArrayList.add(new SingleRewardList("150 Question", 0, 0, 15, true));
					break;
				case 6:
					singleArrayList.add(new SingleRewardList("200 Question", 0, 0, 20, true));
					break;
				case 7:
					singleArrayList.add(new SingleRewardList("250 Question", 0, 0, 25, true));
					break;
				case 8:
					singleArrayList.add(new SingleRewardList("300 Question", 0, 0, 30, true));
					break;
				case 9:
					singleArrayList.add(new SingleRewardList("400 Question", 0, 0, 40, true));
					break;
				case 10:
					singleArrayList.add(new SingleRewardList("500 Question", 0, 0, 50, true));
					break;
				case 11:
					singleArrayList.add(new SingleRewardList("600 Question", 0, 0, 60, true));
					break;
				case 12:
					singleArrayList.add(new SingleRewardList("700 Question", 0, 0, 70, true));
					break;
				case 13:
					singleArrayList.add(new SingleRewardList("800 Question", 0, 0, 80, true));
					break;
				case 14:
					singleArrayList.add(new SingleRewardList("900 Question", 0, 0, 90, true));
					break;
				case 15:
					singleArrayList.add(new SingleRewardList("1000 Question", 0, 1, 0, true));
					break;
				case 16:
					singleArrayList.add(new SingleRewardList("1200 Question", 0, 1, 20, true));
					break;
				case 17:
					singleArrayList.add(new SingleRewardList("1500 Question", 0, 1, 50, true));
					break;
				case 18:
					singleArrayList.add(new SingleRewardList("1800 Question", 0, 1, 80, true));
					break;
				case 19:
					singleArrayList.add(new SingleRewardList("2000 Question", 1, 0, 0, true));
					break;
				case 20:
					singleArrayList.add(new SingleRewardList("3000 Question", 0, 5, 0, true));
					break;
				case 21:
					singleArrayList.add(new SingleRewardList("4000 Question", 0, 7, 0, true));
					break;
				case 22:
					singleArrayList.add(new SingleRewardList("5000 Question", 2, 0, 0, true));
					break;
				// Counts above 22 land here. A count of 30 marks all 22 rows reached and leaves i
				// at 31, so the pending loop below is skipped.
				default:
					break;
			}
		}

		// Picks up at the first milestone not reached and adds the rest through 22 as pending, so
		// rows stay in ascending order with the reached ones on top. This table must match the one
		// above entry for entry, since only the last argument differs between them.
		for (; i <= 22; i++) {
			switch (i) {
				case 1:
					singleArrayList.add(new SingleRewardList("1 Question", 0, 0, 1, false));
					break;
				case 2:
					singleArrayList.add(new SingleRewardList("10 Question", 0, 0, 2, false));
					break;
				case 3:
					singleArrayList.add(new SingleRewardList("50 Question", 0, 0, 5, false));
					break;
				case 4:
					singleArrayList.add(new SingleRewardList("100 Question", 0, 0, 10, false));
					break;
				case 5:
					singleArrayList.add(new SingleRewardList("150 Question", 0, 0, 15, false));
					break;
				case 6:
					singleArrayList.add(new SingleRewardList("200 Question", 0, 0, 20, false));
					break;
				case 7:
					singleArrayList.add(new SingleRewardList("250 Question", 0, 0, 25, false));
					break;
				case 8:
					singleArrayList.add(new SingleRewardList("300 Question", 0, 0, 30, false));
					break;
				case 9:
					singleArrayList.add(new SingleRewardList("400 Question", 0, 0, 40, false));
					break;
				case 10:
					singleArrayList.add(new SingleRewardList("500 Question", 0, 0, 50, false));
					break;
				case 11:
					singleArrayList.add(new SingleRewardList("600 Question", 0, 0, 60, false));
					break;
				case 12:
					singleArrayList.add(new SingleRewardList("700 Question", 0, 0, 70, false));
					break;
				case 13:
					singleArrayList.add(new SingleRewardList("800 Question", 0, 0, 80, false));
					break;
				case 14:
					singleArrayList.add(new SingleRewardList("900 Question", 0, 0, 90, false));
					break;
				case 15:
					singleArrayList.add(new SingleRewardList("1000 Question", 0, 1, 0, false));
					break;
				case 16:
					singleArrayList.add(new SingleRewardList("1200 Question", 0, 1, 20, false));
					break;
				case 17:
					singleArrayList.add(new SingleRewardList("1500 Question", 0, 1, 50, false));
					break;
				case 18:
					singleArrayList.add(new SingleRewardList("1800 Question", 0, 1, 80, false));
					break;
				case 19:
					singleArrayList.add(new SingleRewardList("2000 Question", 1, 0, 0, false));
					break;
				case 20:
					singleArrayList.add(new SingleRewardList("3000 Question", 0, 5, 0, false));
					break;
				case 21:
					singleArrayList.add(new SingleRewardList("4000 Question", 0, 7, 0, false));
					break;
				case 22:
					singleArrayList.add(new SingleRewardList("5000 Question", 2, 0, 0, false));
					break;
				default:
					break;
			}
		}
		// A new adapter is built over the refilled list and replaces whatever the list view held
		// before.
		RewardListAdapter singleRewardListAdapter = new RewardListAdapter(getActivity(), singleArrayList);
		nonScrollListView.setAdapter(singleRewardListAdapter);
	}
}
