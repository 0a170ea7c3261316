/*
 * Fills a list of reward rows from SingleRewardList items. Each row shows a label, a right-hand
 * icon and up to three medal badges with counts. onCreateViewHolder inflates a row, and its holder
 * records the row's original right icon and padding. onBindViewHolder then sets every view from
 * the item at that position. For unflagged items it puts those originals back, so a reused row
 * starts from the layout's own state.
 */
package com.evvinor.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.JavaClasses.SingleRewardList;
import com.evvinor.edutech.R;

import java.util.ArrayList;

public class RewardListAdapterRecyclerView extends RecyclerView.Adapter<RewardListAdapterRecyclerView.MyViewHolder> {

    /**
     * Used only to load the tick drawable for flagged rows.
     */
    private Context ctx;
    /**
     * Stored as passed, not copied, so getItemCount and binding see the caller's later changes to
     * this list.
     */
    private ArrayList<SingleRewardList> singleRewardList;


    public RewardListAdapterRecyclerView(Context context, ArrayList<SingleRewardList> rewardList) {
        this.ctx = context;
        this.singleRewardList = rewardList;
    }

    @Override
    public RewardListAdapterRecyclerView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_list_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardListAdapterRecyclerView.MyViewHolder holder, int position) {
        // The position must lie within the list, whose size getItemCount reports.
        SingleRewardList single = singleRewardList.get(position);
        holder.label.setText(single.getLabel());
        // A flagged row shows the tick without padding; any other row gets the layout's icon and
        // padding back, so a recycled holder does not keep an earlier row's tick.
        if (single.isFlag) {
            holder.right.setPadding(0, 0, 0, 0);
            holder.right.setImageDrawable(ctx.getDrawable(R.drawable.tick));
        } else {
            holder.right.setPadding(holder.rightPadding, holder.rightPadding, holder.rightPadding, holder.rightPadding);
            holder.right.setImageDrawable(holder.rightIcon);
        }

        // A zero count hides the badge and its count, so a recycled row does not keep them from an
        // earlier item with a non-zero count.
        if (single.getBronzeCount() != 0) {
            holder.bronze.setVisibility(View.VISIBLE);
            holder.bronzeCount.setVisibility(View.VISIBLE);
            // A count of 3 shows as "(3)" beside the bronze badge; the silver and gold blocks
            // below follow the same rule.
            holder.bronzeCount.setText("(" + Integer.toString(single.getBronzeCount()) + ")");
        } else {
            holder.bronze.setVisibility(View.GONE);
            holder.bronzeCount.setVisibility(View.GONE);
        }

        if (single.getSilverCount() != 0) {
            holder.silver.setVisibility(View.VISIBLE);
            holder.silverCount.setVisibility(View.VISIBLE);
            holder.silverCount.setText("(" + Integer.toString(single.getSilverCount()) + ")");
        } else {
            holder.silver.setVisibility(View.GONE);
            holder.silverCount.setVisibility(View.GONE);
        }

        if (single.getGoldCount() != 0) {
            holder.gold.setVisibility(View.VISIBLE);
            holder.goldCount.setVisibility(View.VISIBLE);
            holder.goldCount.setText("(" + Integer.toString(single.getGoldCount()) + ")");
        } else {
            holder.gold.setVisibility(View.GONE);
            holder.goldCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return singleRewardList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row rather than on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bronze, silver, gold, right;
        TextView bronzeCount, silverCount, goldCount, label;
        Drawable rightIcon;
        int rightPadding;

        public MyViewHolder(View view) {
            super(view);
            bronze = (ImageView) view.findViewById(R.id.bronze);
            silver = (ImageView) view.findViewById(R.id.silver);
            gold = (ImageView) view.findViewById(R.id.gold);
            right = (ImageView) view.findViewById(R.id.right);
            label = (TextView) view.findViewById(R.id.label);
            bronzeCount = (TextView) view.findViewById(R.id.bronze_count);
            silverCount = (TextView) view.findViewById(R.id.silver_count);
            goldCount = (TextView) view.findViewById(R.id.gold_count);
            // Read here, before any bind has changed the view, so these fields hold the layout's
            // own icon and padding for unflagged rows to restore.
            rightIcon = right.getDrawable();
            // Only the left padding is kept; binding applies that one value to all four sides.
            rightPadding = right.getPaddingLeft();
        }
    }
}
