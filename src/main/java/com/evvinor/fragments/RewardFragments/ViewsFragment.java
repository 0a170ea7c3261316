/*
 * Fills a ListView with 22 question milestones whose reached or pending state comes from the view
 * milestone count held by the static AchievementActivity.award. onCreateView inflates
 * fragment_likes, finds list_view and starts an empty row list. onActivityCreated runs after it
 * and calls callViewsData to rebuild the rows and set a fresh RewardListAdapter. Both fields are
 * only assigned in onCreateView, so callViewsData must not be called before the view exists.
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

/**
 * Builds the same 22-row reached/pending list as LikesFragment, split by the view milestone count
 * instead of the like one.
 */
public class ViewsFragment extends Fragment {

	/**
	 * Receives a new adapter from every callViewsData call.
	 */
	private ListView nonScrollListView;
	/**
	 * Recreated with each new view, then cleared and refilled by callViewsData.
	 */
	private ArrayList<SingleRewardList> singleArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the container to the fragment machinery,
		// which adds the returned view itself.
		View v = inflater.inflate(R.layout.fragment_likes, rootView, false);
		nonScrollListView = (ListView) v.findViewById(R.id.list_view);
		singleArrayList = new ArrayList<SingleRewardList>();
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		callViewsData();
	}

	/**** Lists the milestones: reached ones as achieved, the rest as pending ****/
	public void callViewsData() {
		// Empties the list so that a second call rebuilds the 22 rows instead of appending another
		// set.
		singleArrayList.clear();

		int i;
		// getUserViewMilestone is re-evaluated before each pass. A count of 5 adds rows 1 to 5 as
		// reached and exits with i at 6. A count of zero or less adds nothing and leaves i at 1,
		// so every row ends up pending.
		for (i = 1; i <= AchievementActivity.award.getUserViewMilestone(); i++) {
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
				// Reached once i passes 22. This is how a count above 22 ends with all rows
				// reached and i already past the pending loop's bound.
				default:
					break;
			}
		}

		// Continues from the first unreached milestone up to 22 with the flag false. Its entries
		// mirror the table above and must be edited together with it.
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
		// The adapter wraps the rebuilt list and is set on the list view, replacing the adapter
		// from any earlier call.
		RewardListAdapter singleRewardListAdapter = new RewardListAdapter(getActivity(), singleArrayList);
		nonScrollListView.setAdapter(singleRewardListAdapter);
	}
}
