/*
 * Backs a list of the current user's blocked users, where each row shows a Block's picture, its
 * username and an unblock icon. Clicking the icon first checks connectivity, then asks for
 * confirmation in a dialog, then deletes the entry through static fields on SubjectActivity
 * (usersBlockList, userId, progressDialog), so those must be set before any row is clicked. After
 * a successful delete the hosting activity is recreated, which is how the list is refreshed. The
 * adapter itself never edits blockArrayList.
 */
package com.evvinor.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.JavaClasses.Block;
import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.edutech.R;
import com.evvinor.edutech.SubjectActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BlockListAdapter extends BaseAdapter
{
    Context ctx;
    /**
     * The caller's list is kept by reference, so getCount and getView always read its current
     * contents.
     */
    ArrayList<Block> blockArrayList;

    public BlockListAdapter(Context ctx,ArrayList<Block> blockArrayList)
    {
        this.ctx = ctx;
        this.blockArrayList = blockArrayList;
    }

    @Override
    public int getCount()
    {
        return blockArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position rather than the Block, so callers that want the row's data must
        // index blockArrayList themselves.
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

        // A fresh row is inflated on every call and the recycled view argument is not used, so
        // each call builds new views and a new click listener.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_block_row,null);
        ImageView mImage = (ImageView) v.findViewById(R.id.profile_pic);
        TextView mUserName = (TextView) v.findViewById(R.id.user_name);
        final ImageView mUnBlock = (ImageView) v.findViewById(R.id.unblock);

        // getImages must not return null, because equals is called on it. An empty string skips
        // the Picasso load and leaves the ImageView as inflated.
        if(!blockArrayList.get(position).getImages().equals(""))
        {
            Picasso.with(ctx).load(blockArrayList.get(position).getImages()).into(mImage);
        }
        mUserName.setText(blockArrayList.get(position).getUsername());



        // position is final so that the click listener and the nested dialog and task callbacks
        // can capture it. They read blockArrayList again at click time, so the list must still
        // hold this row then.
        mUnBlock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The connectivity check comes first. When offline, only a Snackbar on
                // Constant.parentLayout is shown and no dialog opens. The CLOSE action has an
                // empty handler, so tapping it only dismisses the Snackbar.
                if (!CheckInternetConnection.isOnline(ctx))
                {
                    Snackbar.make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                            .setAction("CLOSE", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {

                                }
                            })
                            .setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light))
                            .show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Unblock User")
                            .setMessage("Do You want to Unblock " + blockArrayList.get(position).getUsername() + " ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SubjectActivity.progressDialog.show();

                                    // This deletes usersBlockList/<current userId>/<blocked uid>.
                                    // On success the user is told, the progress dialog dismissed
                                    // and the activity recreated to reload the list; on failure
                                    // the dialog is dismissed and the error shown.
                                    SubjectActivity.usersBlockList.child(SubjectActivity.userId)
                                            .child(blockArrayList.get(position).getUid())
                                            .getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // An empty username falls back to the generic message.
                                            // For example, username "abc" gives "abc Unblocked",
                                            // while "" gives "User Unblocked". The username must
                                            // not be null.
                                            if (!blockArrayList.get(position).getUsername().equals("")) {
                                                Constant.createToast(ctx, blockArrayList.get(position).getUsername() + " Unblocked");
                                            } else {
                                                Constant.createToast(ctx, "User Unblocked");
                                            }
                                            // The cast requires ctx to be an Activity. With any
                                            // other Context it throws ClassCastException after the
                                            // delete has already succeeded.
                                            SubjectActivity.progressDialog.dismiss();
                                            ((Activity) ctx).recreate();
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            SubjectActivity.progressDialog.dismiss();
                                            Constant.createToast(ctx, e.getMessage());
                                        }
                                    });

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // Window size and animation are set after create() and before show(), because
                    // getWindow() is only usable once the dialog has been created.
                    alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.show();
                }

            }
        });


        return v;
    }
}
