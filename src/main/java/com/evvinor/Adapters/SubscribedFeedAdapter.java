/*
 * Shows a feed of questions, pairing each Question with the Likes and Views entries at the same
 * position in two parallel lists. Binding fills the row from those objects and loads the author's
 * name and picture from the "users" node of Firebase Realtime Database. It also wires three taps:
 * opening a question records a first view before starting AnswerActivity, the like icon toggles a
 * like under "QuestionsLikes", and the author's name or picture runs userProfile. userProfile
 * walks a chain of single reads: deletion reason, both block-list directions, then the user and
 * metadata records. It stores the results in static fields of Constant before starting
 * UserActivity. The shared SubscribedFeedActivity.progressDialog is shown at the start of each
 * like or profile action and dismissed on several of the paths that end it.
 */
package com.evvinor.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.TimeAgo;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.BranchName;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.NullClass;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.SubjectMilestone;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.Views;
import com.evvinor.edutech.AnswerActivity;
import com.evvinor.edutech.ProfileActivity;
import com.evvinor.edutech.R;
import com.evvinor.edutech.SubjectActivity;
import com.evvinor.edutech.SubscribedFeedActivity;
import com.evvinor.edutech.UserActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class SubscribedFeedAdapter extends RecyclerView.Adapter<SubscribedFeedAdapter.MyHolder>
{
    /**
     * Used to start every activity, load pictures, show toasts and check connectivity.
     */
    Context ctx;
    /**
     * Read by position together with likesArrayList and viewsArrayList, so the three lists must
     * line up entry for entry; only this one decides getItemCount.
     */
    private ArrayList<Question> questionArrayList;
    private ArrayList<Likes> likesArrayList;
    private ArrayList<Views> viewsArrayList;
    private ArrayList<Likes> countLikes;
    private ArrayList<BranchName> branchNames;
    private ArrayList<BranchName> questionIdList;
    private ArrayList<BranchName> questionUserList;

    SubjectMilestone subMilestone;
    AwardModel awardModel;
    int l=0,totalCount=0,totalViews=0, counter=0, count=0, user_count = 0, n = 0, m = 0;
    NullClass nullClass = new NullClass("");

    private DatabaseReference users;
    private DatabaseReference usersMetaData;
    private DatabaseReference usersBlockList;
    private DatabaseReference usersMilestone;
    private DatabaseReference questionsLikes;
    /**
     * userId is the signed-in user's uid, set once in the constructor; subjectId is stored as
     * passed.
     */
    String userId, subjectId;
    OkHttpClient mClient = new OkHttpClient();

    public SubscribedFeedAdapter(Context context, ArrayList<Question> questionArrayList, ArrayList<Likes> likesArrayList, ArrayList<Views> viewsArrayList, String subjectId) {
        this.ctx= context;
        this.questionArrayList = questionArrayList;
        this.likesArrayList = likesArrayList;
        this.viewsArrayList = viewsArrayList;
        countLikes = new ArrayList<>();
        // Needs a signed-in user when the adapter is built, because the result of getCurrentUser()
        // is dereferenced directly.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        this.subjectId = subjectId;

        // References to the top-level nodes read or written below, created once per adapter so
        // every bind and tap reuses them.
        users = FirebaseDatabase.getInstance().getReference("users");
        usersMetaData = FirebaseDatabase.getInstance().getReference("UsersMetaData");
        usersBlockList = FirebaseDatabase.getInstance().getReference("UsersBlockList");
        usersMilestone = FirebaseDatabase.getInstance().getReference("UsersMilestone");
        questionsLikes = FirebaseDatabase.getInstance().getReference("QuestionsLikes");
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_subscribed_row,parent,false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position)
    {

        // Any exception thrown while binding, such as a position past the end of the likes or
        // views list, is caught and ignored below. The row then keeps whatever was set before the
        // exception.
        try
        {
            final Question question= questionArrayList.get(position);
            final Likes likes = likesArrayList.get(position);
            final Views views = viewsArrayList.get(position);

            // Id of the question's author; the current user's id is the field SubscribedFeedAdapter.this.userId
            final String userId = question.getUserId();

            // A single read of the author's record; the row's name and picture are set when it
            // returns, which is after this method has finished.
            users.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String user_name = dataSnapshot.child("user_name").getValue().toString();
                    if (user_name.equals("")){
                        // An empty name hides the view; a name shows it again in a reused holder.
                        holder.user_name.setVisibility(View.GONE);
                    } else {
                        holder.user_name.setText(user_name);
                        holder.user_name.setVisibility(View.VISIBLE);
                    }
                    // The picture is requested only for a non-empty URL; Picasso loads it into
                    // userPic.
                    String profilePicUrl = dataSnapshot.child("profilePicUrl").getValue().toString();
                    if (!profilePicUrl.equals("")){
                        Picasso.with(ctx).load(profilePicUrl).into(holder.userPic);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            // Seconds since posting: the current time in milliseconds divided by 1000, minus the
            // stored timestamp, which is therefore taken to be in seconds.
            long timestamp = System.currentTimeMillis()/1000 - question.getTimeStamp();
            System.out.println("Duration : " + timestamp);
            String duration = TimeAgo.toDuration(timestamp);
            // "days" is tested before "day" because "days" contains "day". A duration text with
            // "days" shows the question's stored date, and one with only "day" shows "Yesterday".
            // Anything else, such as a text in minutes or hours, is shown as it is.
            if (duration.contains("days")) {
                holder.date.setText(question.getDate());
            } else if (duration.contains("day")) {
                holder.date.setText("Yesterday");
            } else {
                holder.date.setText(duration);
            }

            holder.likes_count.setText(String.valueOf(likes.getLikesCount()));
            holder.views_count.setText(String.valueOf(views.getViewCount()));
            // The icons show whether the current user has viewed and liked this question, taken
            // from the row's Views and Likes entries.
            holder.view_question.setImageResource(views.isViewed() ? R.drawable.view : R.drawable.unview);
            holder.like.setImageResource(likes.isLiked() ? R.drawable.like : R.drawable.dislike);
            holder.question.setText(question.getNormalQuestion());

            // The name and the picture both open the same profile flow for the question's author.
            holder.user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userProfile(question);
                }
            });

            holder.userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userProfile(question);
                }
            });

            // A question already viewed opens straight away with questionView true. An unviewed
            // one first records the view and raises the count, then opens with questionView false.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(views.isViewed()){
                        // TrendingAdapter.forEditQuestion is set before every launch of
                        // AnswerActivity, so that static holds the question most recently opened
                        // from here.
                        TrendingAdapter.forEditQuestion = question;

                        Intent intent = new Intent(ctx, AnswerActivity.class);
                        // The "control" extra follows SubscribedFeedActivity.flagString: the value
                        // "question" is passed on, and any other value sends "subscribed".
                        if (SubscribedFeedActivity.flagString.equals("question")) {
                            intent.putExtra("control","question");
                        } else {
                            intent.putExtra("control","subscribed");
                        }
                        intent.putExtra("question_id",question.getQuestionId());
                        intent.putExtra("question", question.getQuestion());
                        intent.putExtra("uid", question.getUserId());
                        intent.putExtra("date", question.getDate());
                        intent.putExtra("isTiked", true);
                        intent.putExtra("time_stamp", question.getTimeStamp());
                        intent.putExtra("subject_id", question.getSubjectId());
                        intent.putExtra("subject_name", question.getSubjectName());
                        intent.putExtra("views_count",views.getViewCount());
                        intent.putExtra("normal_question", question.getNormalQuestion());
                        intent.putExtra("isLiked", likes.isLiked());
                        intent.putExtra("questionView", true);
                        intent.putExtra("likes_count",likes.getLikesCount());
                        intent.putExtra("question_tag",question.getQuestionTag());

                        ctx.startActivity(intent);
                    }else{
                        // Records the view as a timestamp in seconds under the question id and
                        // then the current user's id in SubjectActivity.questionsViews. Only after
                        // that write succeeds is the question's viewsCount written, and only after
                        // that does the activity open.
                        TimeStamp timeStamp = new TimeStamp(System.currentTimeMillis() / 1000);
                        SubjectActivity.questionsViews.child(question.getQuestionId()).child(SubscribedFeedAdapter.this.userId).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The new count is the question object's viewsCount plus one, so
                                // 12 becomes 13. It is written as an absolute value with setValue.
                                SubjectActivity.questions.child(question.getQuestionId()).child("viewsCount").setValue(question.getViewsCount() + 1).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        TrendingAdapter.forEditQuestion = question;
                                        Intent intent = new Intent(ctx, AnswerActivity.class);
                                        if (SubscribedFeedActivity.flagString.equals("question")) {
                                            intent.putExtra("control","question");
                                        } else {
                                            intent.putExtra("control","subscribed");
                                        }
                                        // The local Views entry is raised too, so the views_count
                                        // extra carries the new count. This path also sends
                                        // subject_count, which the viewed path does not.
                                        views.setViewCount(views.getViewCount() + 1);
                                        intent.putExtra("question_id",question.getQuestionId());
                                        intent.putExtra("question", question.getQuestion());
                                        intent.putExtra("uid", question.getUserId());
                                        intent.putExtra("date", question.getDate());
                                        intent.putExtra("isTiked", true);
                                        intent.putExtra("time_stamp", question.getTimeStamp());
                                        intent.putExtra("subject_id", question.getSubjectId());
                                        intent.putExtra("subject_name", question.getSubjectName());
                                        intent.putExtra("views_count",views.getViewCount());
                                        intent.putExtra("subject_count",question.getSubjectCount());
                                        intent.putExtra("normal_question", question.getNormalQuestion());
                                        intent.putExtra("isLiked", likes.isLiked());
                                        intent.putExtra("questionView", false);
                                        intent.putExtra("likes_count",likes.getLikesCount());
                                        intent.putExtra("question_tag",question.getQuestionTag());
                                        ctx.startActivity(intent);
                                    }
                                });
                            }
                        });

                        // When offline, the activity is opened here at once rather than waiting
                        // for the write callbacks. It gets the same extras and the same local
                        // count increase as the online path.
                        if(!CheckInternetConnection.isOnline(ctx)){
                            TrendingAdapter.forEditQuestion = question;
                            Intent intent = new Intent(ctx, AnswerActivity.class);
                            if (SubscribedFeedActivity.flagString.equals("question")) {
                                intent.putExtra("control","question");
                            } else {
                                intent.putExtra("control","subscribed");
                            }
                            views.setViewCount(views.getViewCount() + 1);
                            intent.putExtra("question_id",question.getQuestionId());
                            intent.putExtra("question", question.getQuestion());
                            intent.putExtra("uid", question.getUserId());
                            intent.putExtra("date", question.getDate());
                            intent.putExtra("isTiked", true);
                            intent.putExtra("time_stamp", question.getTimeStamp());
                            intent.putExtra("subject_id", question.getSubjectId());
                            intent.putExtra("subject_name", question.getSubjectName());
                            intent.putExtra("views_count",views.getViewCount());
                            intent.putExtra("subject_count",question.getSubjectCount());
                            intent.putExtra("normal_question", question.getNormalQuestion());
                            intent.putExtra("isLiked", likes.isLiked());
                            intent.putExtra("questionView", false);
                            intent.putExtra("likes_count",likes.getLikesCount());
                            intent.putExtra("question_tag",question.getQuestionTag());
                            ctx.startActivity(intent);
                        }
                    }
                }
            });

            holder.like.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is shown on every tap and dismissed once the like or unlike is
                    // counted.
                    SubscribedFeedActivity.progressDialog.show();
                    // Liked rows remove the like; other rows add one, updating the row before the
                    // write is sent.
                    if (likes.isLiked())
                    {
                        // Reads every like stored under this question and acts only on the child
                        // whose key is the current user's id. If no key matches, the row and the
                        // stored likes stay as they are.
                        questionsLikes.child(question.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                    String like = postSnapshot.getKey().toString();
                                    if (like.equals(SubscribedFeedAdapter.this.userId)) {
                                        // The row changes before the removal is sent, so the icon
                                        // and count update at once; a count of 5 shows 4.
                                        likes.setLiked(false);
                                        likes.setLikesCount(likes.getLikesCount() - 1);
                                        holder.likes_count.setText(String.valueOf(likes.getLikesCount()));
                                        holder.like.setImageResource(R.drawable.dislike);

                                        postSnapshot.getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Constant.questionDisLikeCount runs with
                                                // "subscribed" after a confirmed removal, or at once
                                                // when the device is offline, just below.
                                                Constant.questionDisLikeCount(ctx, "subscribed");
                                            }
                                        });
                                        if (!CheckInternetConnection.isOnline(ctx)) {
                                            Constant.questionDisLikeCount(ctx, "subscribed");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                SubscribedFeedActivity.progressDialog.dismiss();
                            }
                        });
                    } else {
                        // The row updates first, so 4 likes shows 5 with the like icon. The like
                        // is then written as a timestamp in seconds under the question id and the
                        // current user's id.
                        likes.setLiked(true);
                        likes.setLikesCount(likes.getLikesCount() + 1);
                        holder.likes_count.setText(String.valueOf(likes.getLikesCount()));
                        holder.like.setImageResource(R.drawable.like);

                        TimeStamp timeStamp = new TimeStamp(System.currentTimeMillis() / 1000);
                        questionsLikes.child(question.getQuestionId()).child(SubscribedFeedAdapter.this.userId).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Follows the same pattern as unliking: counted after the write
                                // succeeds, or immediately when offline. This call also receives
                                // the question.
                                Constant.questionLikeCount(ctx, "subscribed", question);
                            }
                        });

                        if (!CheckInternetConnection.isOnline(ctx)) {
                            Constant.questionLikeCount(ctx, "subscribed", question);
                        }
                    }
                }
            });
        } catch (Exception e)
        {
        }
    }

    /**
     * For the user's own question this opens their profile screen. Otherwise it opens UserActivity
     * after a chain of checks, each a single read that starts the next one. In this method userId
     * is the field, the signed-in user's id, not the question author's.
     */
    public void userProfile(Question question) {
        SubscribedFeedActivity.progressDialog.show();
        System.out.println("Click on User Profile");

        // The user's own question needs no reads, so the dialog is dismissed right after
        // ProfileActivity is started.
        if (question.getUserId().equals(userId)) {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("control", "mySelf");
            ctx.startActivity(intent);
            SubscribedFeedActivity.progressDialog.dismiss();

        } else {

            users.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A non-empty deleteReason on the author's record ends the flow with a toast
                    // and dismisses the dialog.
                    String deleteReason = dataSnapshot.child("deleteReason").getValue().toString();
                    if (!deleteReason.equals("")) {
                        Constant.createToast(ctx, "Profile not available");
                        SubscribedFeedActivity.progressDialog.dismiss();

                    } else {
                        // The first block-list check looks under the current user's id, then the
                        // author's. Any children there end the flow with the block_user_by_you
                        // message.
                        usersBlockList.child(userId).child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.getChildrenCount() == 0) {

                                    /*Check whether the other user has blocked the current user*/
                                    usersBlockList.child(question.getUserId()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            // An empty node means the author has not blocked the
                                            // current user; otherwise the flow ends with the
                                            // block_by_user message.
                                            if (dataSnapshot.getChildrenCount() == 0) {
                                                users.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // Constant.person and then Constant.userMeta are
                                                        // filled before UserActivity starts, so both statics
                                                        // hold this author's data when it opens.
                                                        Constant.person = dataSnapshot.getValue(User.class);
                                                        usersMetaData.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                Constant.userMeta = dataSnapshot.getValue(UserMetaData.class);
                                                                Intent intent = new Intent(ctx, UserActivity.class);
                                                                ctx.startActivity(intent);
                                                                SubscribedFeedActivity.progressDialog.dismiss();

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                    }
                                                });
                                            } else {
                                                Constant.createToast(ctx, ctx.getString(R.string.block_by_user));
                                                SubscribedFeedActivity.progressDialog.dismiss();

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                } else {
                                    Constant.createToast(ctx, ctx.getString(R.string.block_user_by_you));
                                    SubscribedFeedActivity.progressDialog.dismiss();

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the question list alone; the likes and views lists are indexed by
        // the same positions.
        return questionArrayList.size();
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    public class MyHolder extends RecyclerView.ViewHolder
    {
        TextView user_name, question, date, likes_count, views_count, showMore;
        ImageView like, view_question, userPic;
        LinearLayout click_userprofile;

        public MyHolder(final View itemView) {
            super(itemView);

            user_name = (TextView)itemView.findViewById(R.id.user_name);
            question = (TextView) itemView.findViewById(R.id.question_1);
            date = (TextView) itemView.findViewById(R.id.date);
            likes_count = (TextView) itemView.findViewById(R.id.likes_count);
            views_count = (TextView) itemView.findViewById(R.id.views_count);
            like = (ImageView) itemView.findViewById(R.id.likes_image);
            view_question = (ImageView) itemView.findViewById(R.id.view_image);
            click_userprofile = (LinearLayout) itemView.findViewById(R.id.click_userProfile);
            userPic = (ImageView) itemView.findViewById(R.id.profile_pic);
            showMore = (TextView)itemView.findViewById(R.id.show_more);

            branchNames = new ArrayList<>();
            questionIdList = new ArrayList<>();
            questionUserList = new ArrayList<>();
        }
    }

    /**
     * Maps each Typeface style to a heading font asset path.
     */
    public Map<Integer, String> getHeadingTypeface(){
        // NORMAL and BOLD_ITALIC map to the Bold file, while BOLD and ITALIC map to the Heavy
        // file. A new map is built on every call.
        Map<Integer, String> typefaceMap = new HashMap<>();
        typefaceMap.put(Typeface.NORMAL, "fonts/GreycliffCF-Bold.ttf");
        typefaceMap.put(Typeface.BOLD, "fonts/GreycliffCF-Heavy.ttf");
        typefaceMap.put(Typeface.ITALIC, "fonts/GreycliffCF-Heavy.ttf");
        typefaceMap.put(Typeface.BOLD_ITALIC, "fonts/GreycliffCF-Bold.ttf");

        return typefaceMap;
    }

    /**
     * Maps each Typeface style to a body font asset path.
     */
    public Map<Integer, String> getContentface(){
        // Each of the four styles gets its own Lato file; a new map is built on every call.
        Map<Integer, String> typefaceMap = new HashMap<>();
        typefaceMap.put(Typeface.NORMAL, "fonts/Lato-Medium.ttf");
        typefaceMap.put(Typeface.BOLD, "fonts/Lato-Bold.ttf");
        typefaceMap.put(Typeface.ITALIC, "fonts/Lato-MediumItalic.ttf");
        typefaceMap.put(Typeface.BOLD_ITALIC, "fonts/Lato-BoldItalic.ttf");

        return typefaceMap;
    }

    /**
     * Orders Likes entries by likes count, highest first.
     */
    public class ComparatorQuestion implements Comparator<Likes>
    {
        @Override
        public int compare(Likes model, Likes model2)
        {
            // The arguments are swapped to give descending order. With counts 3 and 7 this
            // computes compare(7, 3), which is positive, so the entry with 7 sorts first. Both
            // counts are cast to int before comparing.
            return Integer.compare((int)model2.getLikesCount(), (int)model.getLikesCount());
        }
    }
}
