/*
 * Backs the followers/followings list, where each row shows a user's picture and name plus either
 * a company or a college. Which one is shown is chosen from the UserMetaData entry at the same
 * index. A cross icon, hidden when FollowActivity.isCrossIcon is true, opens a confirmation
 * dialog. Confirming deletes both sides of the follow link through FollowActivity's static
 * database references, then recreates the activity to reload the list. Those static fields
 * (progressDialog, usersFollower, usersFollowing, userId, isCrossIcon) must be set before rows are
 * drawn or clicked.
 */
package com.evvinor.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.edutech.FollowActivity;
import com.evvinor.edutech.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FollowAdapter extends BaseAdapter
{

    /**
     * These are parallel lists: entry i of userMetaArrayList describes entry i of userArrayList,
     * so it must be at least as long. Only userArrayList sets the row count.
     */
    private ArrayList<User>userArrayList;
    private ArrayList<UserMetaData>userMetaArrayList;
    private Context ctx;

    public FollowAdapter(Context ctx, ArrayList<User>userArrayList, ArrayList<UserMetaData>userMetaArrayList)
    {
        this.userArrayList = userArrayList;
        this.userMetaArrayList = userMetaArrayList;
        this.ctx = ctx;
    }

    @Override
    public int getCount()
    {
        return userArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {

        // A new row view is inflated on each call and the recycled view is not reused. As a
        // result, every row gets its own click listener capturing its position.
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_follow_row,null);

        ImageView mImage = (ImageView)v.findViewById(R.id.profile_pic);
        TextView mUserName = (TextView)v.findViewById(R.id.user_name);
        TextView mCompany = (TextView)v.findViewById(R.id.company_name);
        ImageView mCrossIcon = (ImageView) v.findViewById(R.id.cross_icon);



        // isCrossIcon is read each time a row is built, so a change only shows once the rows are
        // rebuilt.
        if(FollowActivity.isCrossIcon)
        {
            mCrossIcon.setVisibility(View.GONE);
        }else{
            mCrossIcon.setVisibility(View.VISIBLE);
        }

        mCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle)
                        .setTitle("Unfollow User")
                        .setMessage("Do You want to Unfollow "+userArrayList.get(position).getUser_name()+" ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FollowActivity.progressDialog.show();
                                // Declared final so that both nested callbacks below can attach
                                // this same listener instance.
                                final OnFailureListener unfollowFailed = new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        FollowActivity.progressDialog.dismiss();
                                        Constant.createToast(ctx, e.getMessage());
                                    }
                                };

                                // Unfollow runs as two deletes in order: first
                                // usersFollower/<their uid>/<me>, then usersFollowing/<me>/<their
                                // uid>. If either fails, the dialog is dismissed and the error
                                // shown; if only the second fails, the two sides no longer match.
                                FollowActivity.usersFollower.child(userArrayList.get(position).getUid())
                                        .child(FollowActivity.userId).getRef()
                                        .removeValue()
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // This call sits inside the first delete's success
                                                    // callback, and that nesting is what enforces the
                                                    // order. Moving it out would start both deletes at
                                                    // once.
                                                    FollowActivity.usersFollowing.child(FollowActivity.userId)
                                                            .child(userArrayList.get(position).getUid())
                                                            .getRef().removeValue()
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // The dismiss runs before recreate. The cast
                                                                    // requires ctx to be a FollowActivity. Recreating
                                                                    // the activity reloads the list instead of removing
                                                                    // the row from userArrayList here.
                                                                    FollowActivity.progressDialog.dismiss();
                                                                    ((FollowActivity)ctx).recreate();
                                                                }
                                                            })
                                                            .addOnFailureListener(unfollowFailed);
                                                }
                                            })
                                            .addOnFailureListener(unfollowFailed);

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                alertDialog.show();


            }
        });
        // getProfilePicUrl must not be null. An empty string skips the Picasso load and leaves the
        // ImageView as inflated.
        if(!userArrayList.get(position).getProfilePicUrl().equals(""))
        {
            Picasso.with(ctx).load(userArrayList.get(position).getProfilePicUrl()).into(mImage);
        }
        mUserName.setText(userArrayList.get(position).getUser_name());
        // isCompany wins when both flags are set. With neither flag set, the company TextView
        // keeps its inflated text.
        if(userMetaArrayList.get(position).isCompany)
        {
            mCompany.setText(userArrayList.get(position).getCompany());
        }else if(userMetaArrayList.get(position).isCollege){
            mCompany.setText(userArrayList.get(position).getCollege());
        }


        return v;
    }
}
