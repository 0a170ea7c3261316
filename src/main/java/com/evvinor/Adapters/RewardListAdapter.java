/*
 * Shows one reward row per SingleRewardList entry, made of a label, an optional tick image, and
 * bronze, silver and gold icons each with a bracketed count. A medal's icon and count are made
 * visible only when its count is non-zero. Zero counts keep whatever visibility the inflated row
 * layout gives them.
 */
package com.evvinor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.JavaClasses.SingleRewardList;
import com.evvinor.edutech.R;

import java.util.ArrayList;

public class RewardListAdapter extends BaseAdapter
{

    ArrayList<SingleRewardList>singleArrayList;
    Context ctx;

    public RewardListAdapter(Context ctx,ArrayList<SingleRewardList>singleArrayList)
    {
        this.singleArrayList = singleArrayList;
        this.ctx = ctx;
    }
    @Override
    public int getCount() {
        return singleArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the visibility changes below always start from
        // the layout's state and never from a recycled row's.
        View v = layoutInflater.inflate(R.layout.reward_list_view,null);

        ImageView mBronze = (ImageView)v.findViewById(R.id.bronze);
        ImageView mSilver = (ImageView)v.findViewById(R.id.silver);
        ImageView mGold = (ImageView)v.findViewById(R.id.gold);
        // This ImageView is looked up with the id right from the Facebook login library's R class,
        // not the app's own R.
        ImageView mGoldCr = (ImageView)v.findViewById(com.facebook.login.R.id.right);

        TextView mLabel = (TextView)v.findViewById(R.id.label);
        TextView mBronzeCount = (TextView)v.findViewById(R.id.bronze_count);
        TextView mSilverCount = (TextView)v.findViewById(R.id.silver_count);
        TextView mGoldCount = (TextView)v.findViewById(R.id.gold_count);

        SingleRewardList singleRewardList = singleArrayList.get(i);
        mLabel.setText(singleRewardList.getLabel());

        // When isFlag is set, the image loses its padding and shows the tick drawable. Otherwise
        // it stays as inflated.
        if(singleRewardList.isFlag)
        {
            mGoldCr.setPadding(0,0,0,0);
            mGoldCr.setImageDrawable(ctx.getDrawable(R.drawable.tick));
        }
        if(singleRewardList.getBronzeCount()!=0)
        {
            mBronze.setVisibility(View.VISIBLE);
            mBronzeCount.setVisibility(View.VISIBLE);
            // Counts appear in brackets, so a bronze count of 3 gives "(3)". Any non-zero count is
            // shown, including a negative one.
            mBronzeCount.setText("("+Integer.toString(singleRewardList.getBronzeCount())+")");
        }
        if(singleRewardList.getSilverCount()!=0)
        {
            mSilver.setVisibility(View.VISIBLE);
            mSilverCount.setVisibility(View.VISIBLE);
            mSilverCount.setText("("+Integer.toString(singleRewardList.getSilverCount())+")");
        }
        if(singleRewardList.getGoldCount()!=0)
        {
            mGold.setVisibility(View.VISIBLE);
            mGoldCount.setVisibility(View.VISIBLE);
            mGoldCount.setText("("+Integer.toString(singleRewardList.getGoldCount())+")");
        }





        return v;

    }
}
