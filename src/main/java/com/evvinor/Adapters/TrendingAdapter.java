/*
 * Binds each question row of a subject feed in a RecyclerView and turns taps on the row into reads
 * and writes against Firebase Realtime Database references held statically on SubjectActivity.
 * Five parallel lists (questions, answers, likes, views, tiks) are read at the same position, so
 * they must stay aligned and at least as long as the question list. Row actions change the local
 * model and icons first, then write to the database, and show or dismiss the shared
 * SubjectActivity.progressDialog around the async work. Display settings are loaded once from
 * SharedPreferences in the constructor; a double-tap rewrites them and recreates the activity, so
 * a new adapter picks them up. The static forEditQuestion, Constant.person and Constant.userMeta
 * carry the chosen question or profile to the screens this adapter opens.
 */
package com.evvinor.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.DoubleClickListener;
import com.evvinor.JavaClasses.TimeAgo;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.BranchName;
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.MyTiks;
import com.evvinor.POJO.NullClass;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.SubjectMilestone;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.Views;
import com.evvinor.edutech.AnswerActivity;
import com.evvinor.edutech.EditorSubmit;
import com.evvinor.edutech.ProfileActivity;
import com.evvinor.edutech.R;
import com.evvinor.edutech.SubjectActivity;
import com.evvinor.edutech.UserActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.MyViewHolder> {
    /**
     * Row data; index i of each of the five constructor lists describes the same question, and
     * getItemCount uses only this list's size.
     */
    private ArrayList<Question> questionArrayList;
    private ArrayList<Answer> answerArrayList;
    private ArrayList<Likes> likesArrayList;
    private ArrayList<Views> viewsArrayList;
    private ArrayList<MyTiks> myTiksArrayList;
    private ArrayList<Likes> countLikes;
    /**
     * These three lists are replaced with new empty lists by every MyViewHolder constructor, so
     * their contents never outlive the next holder creation.
     */
    private ArrayList<BranchName> branchNames;
    private ArrayList<BranchName> questionIdList;
    private ArrayList<BranchName> questionUserList;

    int l = 0;
    Context ctx;
    Activity activity;
    String userId;
    NullClass nullClass = new NullClass("");
    /**
     * Static hand-off slot, assigned the tapped row's question before the answer screen or the
     * editor is started, so those screens can read the full object without it going through the
     * Intent.
     */
    public static Question forEditQuestion = new Question();
    int milestone = 0;
    int totalCount = 0;
    int totalViews = 0;
    int counter = 0;
    int count = 0;
    int user_count = 0;
    int n = 0;
    int m = 0;
    int ur = 0;
    int a = 0;
    /**
     * Overwritten by each milestone read in the tick handler; it holds whatever snapshot arrived
     * last, so concurrent callbacks share it.
     */
    AwardModel awardModel;
    /**
     * Reset to 0 before each tik loop; the "You Won" toast is shown only while it is still 0.
     */
    int tikIndex = 0;
    private ArrayList<User> userArrayList = new ArrayList();
    SubjectMilestone subMilestone;
    /**
     * Both default to true when the preference is missing; zoomFont gates the double-tap font
     * toggle in onDoubleClick.
     */
    public static boolean zoomFont;
    public static boolean zoomImage;
    private SharedPreferences sharedPreferences;
    /**
     * Index 0 to 3 chosen by the switch in onBindViewHolder, default 1; a value outside that range
     * matches no case, so the layout's own text sizes stay and consChar keeps its previous value.
     */
    private int FontSizeValue;
    /**
     * Direction of the next double-tap: 0 means grow one step, 1 means shrink one step. It is read
     * only in the constructor, which is why the handler recreates the activity after saving.
     */
    private int flagValue;
    /**
     * Character budget picked per font size: the larger the text, the smaller the value (160 at
     * size 0, 90 at size 3).
     */
    private int consChar;
    String subjectId;
    Uri shortLink;

    public TrendingAdapter(Activity activity, Context ctx,ArrayList<Question> questionArrayList,ArrayList<Answer> answerArrayList,
                           ArrayList<Likes> likesArrayList, ArrayList<Views> viewsArrayList,ArrayList<MyTiks> myTiksArrayList,String subjectId) {
        this.ctx = ctx;
        this.activity = activity;
        this.questionArrayList=questionArrayList;
        this.answerArrayList = answerArrayList;
        this.likesArrayList = likesArrayList;
        this.viewsArrayList = viewsArrayList;
        this.myTiksArrayList=myTiksArrayList;
        // Requires a signed-in user: getCurrentUser() returns null otherwise and getUid() would
        // throw while constructing the adapter.
        userId= FirebaseAuth.getInstance().getCurrentUser().getUid();
        this.subjectId=subjectId;
        countLikes = new ArrayList<>();
        // Same preferences file the double-tap handler writes to, so the values read here are the
        // ones saved before the last recreate.
        sharedPreferences = ctx.getSharedPreferences("TechTik", Context.MODE_PRIVATE);
        // Defaults give medium text (index 1) and a next double-tap that grows it (flag 0).
        FontSizeValue = sharedPreferences.getInt("FontSizeValue", 1);
        flagValue = sharedPreferences.getInt("FlagValue", 0);
        zoomFont = sharedPreferences.getBoolean("ZoomFont", true);
        zoomImage = sharedPreferences.getBoolean("ZoomImage", true);
    }

    @Override
    public TrendingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for correct layout params but not attached; RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_question_row, parent, false);
        return new TrendingAdapter.MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final TrendingAdapter.MyViewHolder holder, int position) {
        // Any exception in the binding below, for example a parallel list shorter than the
        // question list or a null field, is caught by the empty catch at the end, and binding of
        // this row stops at that point.
        try {
            final Question question = questionArrayList.get(position);
            final Answer answer = answerArrayList.get(position);
            final Likes likes= likesArrayList.get(position);
            final Views views = viewsArrayList.get(position);
            final MyTiks myTiks = myTiksArrayList.get(position);
            // Debug output; it dereferences the answer text, so a null normal answer ends binding
            // here before any view is filled.
            System.out.println("Length : " + answer.getNormalAnswer().length());
            // Applies the stored size step to this row. Example: FontSizeValue 2 sets date and
            // user name to 18sp, the question to 20sp and consChar to 115.
            switch (FontSizeValue) {
                case 0:
                    holder.date.setTextSize(12.0f);
                    holder.userName.setTextSize(12.0f);
                    consChar = 160;
                    holder.question.setTextSize(12.0f);
                    break;
                case 1:
                    holder.date.setTextSize(14.0f);
                    holder.userName.setTextSize(14.0f);
                    consChar = 145;
                    holder.question.setTextSize(16.0f);
                    break;
                case 2:
                    holder.date.setTextSize(18.0f);
                    holder.userName.setTextSize(18.0f);
                    consChar = 115;
                    holder.question.setTextSize(20.0f);
                    break;
                case 3:
                    holder.date.setTextSize(22.0f);
                    holder.userName.setTextSize(22.0f);
                    consChar = 90;
                    holder.question.setTextSize(24.0f);
                    break;
            }

            // Tags are stored as one space-separated string; this comma form is built but not put
            // into any view here.
            String commaSeparatedTags = question.getQuestionTag().trim().replace(" ",", ");
            // Splits on runs of whitespace: "java  android" gives two chips. An empty tag string
            // gives one empty token and thus one empty chip, and leading whitespace adds an empty
            // first token.
            String token[] = question.getQuestionTag().split("\\s+");
            // Holders are recycled, so chips from the row previously bound to this holder must be
            // cleared before adding this row's chips.
            holder.linearLayoutTag.removeAllViews();
            for (int i = 0; i < token.length; i++) {
                TextView tv = new TextView(activity);
                tv.setBackground(ctx.getDrawable(R.drawable.background_tag_drawable));
                tv.setPadding(15,5,15,5);
                tv.setTextSize(12);
                tv.setText(token[i]);
                tv.setTextColor(ctx.getColor(R.color.dave_gray));
                holder.linearLayoutTag.addView(tv);

            }
            // Both sides are in seconds, matching the TimeStamp objects this class writes with
            // millis / 1000.
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            long duration = currentTimeStamp - question.getTimeStamp();
            System.out.println("Duration : " + duration);
            String now = TimeAgo.toDuration(duration);
            // "days" must be tested before "day" because "day" is a substring of "days"; a
            // relative text containing "days" falls back to the stored date, one containing only
            // "day" becomes "Yesterday", anything shorter is shown as is.
            if(now.contains("days")) {
                holder.date.setText(question.getDate());
            }else if(now.contains("day")){
                holder.date.setText("Yesterday");
            }else{
                holder.date.setText(now);
            }
            holder.question.setText(question.getNormalQuestion());
            holder.likes_count.setText(String.valueOf(likes.getLikesCount()));
            holder.views_count.setText(String.valueOf(views.getViewCount()));
            // Icons mirror the per-user state lists: viewed, tiked and liked each pick one of two
            // drawables.
            holder.view_question.setImageResource(views.isViewed() ? R.drawable.view : R.drawable.unview);
            holder.tick.setImageResource(myTiks.isTiked() ? R.drawable.ic_like : R.drawable.ic_heart);
            holder.like.setImageResource(likes.isLiked() ? R.drawable.like : R.drawable.dislike);

            // Same three-way label rule as the posting date, applied to the edit timestamp and
            // edit date.
            if (question.isEdited) {
                long editCurrentTimeStamp = System.currentTimeMillis() / 1000;
                long editDuration = editCurrentTimeStamp - question.getEditorTimestamp();
                String editNow = TimeAgo.toDuration(editDuration);
                if(editNow.contains("days")) {
                    holder.editedQues.setText("Edited : " + question.getEditorDate());
                }else if(editNow.contains("day")){
                    holder.editedQues.setText("Edited : Yesterday");
                }else{
                    holder.editedQues.setText("Edited : "+editNow);
                }
            } else {
                // Cleared explicitly so a recycled holder does not keep the previous row's edit
                // label.
                holder.editedQues.setText("");
            }

            // The name and the photo both go through userProfile, which decides between the
            // own-profile screen and another user's screen.
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userProfile(question);
                }
            });

            holder.userProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userProfile(question);
                }
            });

            // Only the author of the question sees the edit/delete menu icon; GONE also frees its
            // space in the row.
            if (userId.equals(question.getUserId())) {
                holder.editQuestion.setVisibility(View.VISIBLE);
            } else {
                holder.editQuestion.setVisibility(View.GONE);
            }

            // DoubleClickListener separates single and double taps; both handlers reset its static
            // counter so the next tap sequence starts fresh.
            holder.itemView.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    DoubleClickListener.counter = 0;
                    forEditQuestion = question;
                    // Already viewed by this user: open the answer screen directly with
                    // questionView true, and nothing is written to the database.
                    if(views.isViewed()) {
                        Intent intent1 = new Intent(ctx, AnswerActivity.class);
                        intent1.putExtra("control", "question");
                        intent1.putExtra("question_id", question.getQuestionId());
                        intent1.putExtra("question", question.getQuestion());
                        intent1.putExtra("uid", question.getUserId());
                        intent1.putExtra("date", question.getDate());
                        intent1.putExtra("isTiked", myTiks.isTiked());
                        intent1.putExtra("time_stamp", question.getTimeStamp());
                        intent1.putExtra("subject_id", question.getSubjectId());
                        intent1.putExtra("subject_name", SubjectActivity.subjectName);
                        intent1.putExtra("views_count", views.getViewCount());
                        intent1.putExtra("normal_question", question.getNormalQuestion());
                        intent1.putExtra("isLiked", likes.isLiked());
                        intent1.putExtra("likes_count", likes.getLikesCount());
                        intent1.putExtra("questionView", true);
                        intent1.putExtra("question_tag",question.getQuestionTag());
                        ctx.startActivity(intent1);
                    }else{
                        // First view by this user: store the viewer's timestamp under
                        // questionsViews/questionId/userId, then on success write the question's
                        // stored count plus one (e.g. viewsCount 7 becomes 8), then bump the local
                        // count and open the screen with questionView false.
                        final TimeStamp timeStamp = new TimeStamp(System.currentTimeMillis() / 1000);
                            SubjectActivity.questionsViews.child(question.getQuestionId()).child(userId).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    SubjectActivity.questions.child(question.getQuestionId()).child("viewsCount").setValue(question.getViewsCount() + 1).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            views.setViewCount(views.getViewCount() + 1);
                                            Intent intent1 = new Intent(ctx, AnswerActivity.class);
                                            intent1.putExtra("control", "question");
                                            intent1.putExtra("question_id", question.getQuestionId());
                                            intent1.putExtra("question", question.getQuestion());
                                            intent1.putExtra("uid", question.getUserId());
                                            intent1.putExtra("date", question.getDate());
                                            intent1.putExtra("isTiked", myTiks.isTiked());
                                            intent1.putExtra("time_stamp", question.getTimeStamp());
                                            intent1.putExtra("subject_id", question.getSubjectId());
                                            intent1.putExtra("subject_name", SubjectActivity.subjectName);
                                            intent1.putExtra("views_count", views.getViewCount());
                                            intent1.putExtra("subject_count", question.getSubjectCount());
                                            intent1.putExtra("normal_question", question.getNormalQuestion());
                                            intent1.putExtra("isLiked", likes.isLiked());
                                            intent1.putExtra("likes_count", likes.getLikesCount());
                                            intent1.putExtra("questionView", false);
                                            intent1.putExtra("question_tag", question.getQuestionTag());
                                            ctx.startActivity(intent1);
                                        }
                                    });
                                }
                            });
                        // Checked right after the view write is queued: success listeners fire
                        // only once the server acknowledges, so while offline the screen is opened
                        // here at once with the locally incremented count.
                        if (!CheckInternetConnection.isOnline(ctx)) {
                            views.setViewCount(views.getViewCount() + 1);
                            Intent intent1 = new Intent(ctx, AnswerActivity.class);
                            intent1.putExtra("control", "question");
                            intent1.putExtra("question_id", question.getQuestionId());
                            intent1.putExtra("question", question.getQuestion());
                            intent1.putExtra("uid", question.getUserId());
                            intent1.putExtra("date", question.getDate());
                            intent1.putExtra("isTiked", myTiks.isTiked());
                            intent1.putExtra("time_stamp", question.getTimeStamp());
                            intent1.putExtra("subject_id", question.getSubjectId());
                            intent1.putExtra("subject_name", SubjectActivity.subjectName);
                            intent1.putExtra("views_count", views.getViewCount());
                            intent1.putExtra("subject_count", question.getSubjectCount());
                            intent1.putExtra("normal_question", question.getNormalQuestion());
                            intent1.putExtra("isLiked", likes.isLiked());
                            intent1.putExtra("likes_count", likes.getLikesCount());
                            intent1.putExtra("questionView", false);
                            intent1.putExtra("question_tag", question.getQuestionTag());
                            ctx.startActivity(intent1);
                        }

                    }

                }

                @Override
                public void onDoubleClick(View view) {
                    // Toggles one size step and flips the direction flag: FontSizeValue 1 with
                    // flag 0 becomes 2 with flag 1, and the next double-tap returns to 1 with flag
                    // 0.
                    DoubleClickListener.counter = 0;
                    if (zoomFont) {
                        if (flagValue == 0) {
                            FontSizeValue++;
                            // commit() writes synchronously, so the recreated activity's new
                            // adapter reads the updated values; the cast needs ctx to be an
                            // Activity.
                            sharedPreferences.edit().putInt("FontSizeValue",FontSizeValue).commit();
                            sharedPreferences.edit().putInt("FlagValue",1).commit();
                            ((Activity) ctx).recreate();

                        } else if (flagValue == 1) {
                            FontSizeValue--;
                            sharedPreferences.edit().putInt("FontSizeValue",FontSizeValue).commit();
                            sharedPreferences.edit().putInt("FlagValue",0).commit();
                            ((Activity) ctx).recreate();
                        }
                    }
                }
            });
            holder.tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tiking needs a connection; offline the user only gets a snackbar and nothing
                    // changes.
                    if (!CheckInternetConnection.isOnline(ctx)) {
                        Snackbar snackbar = Snackbar
                                .make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });

                        snackbar.setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();
                    }else{

                        // The shared progress dialog opens here. Each branch below dismisses it
                        // on its success paths.
                        SubjectActivity.progressDialog.show();
                        // Untik: the icon and model flip at once, then the question entry is
                        // looked up in each subject listed in its space-separated subject id (e.g.
                        // "math physics" gives two lookups).
                        if (myTiks.isTiked()) {
                            myTiks.setTiked(false);
                            holder.tick.setImageResource(R.drawable.ic_heart);
                            ArrayList<String> list = new ArrayList<>(Arrays.asList(question.getSubjectId().split(" ")));
                            for (int i = 0; i < list.size(); i++) {
                                SubjectActivity.myTiks.child(userId).child(list.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            // Children of myTiks/userId/subject are keyed by
                                            // question id, so the matching key is this question's
                                            // saved copy.
                                            if (snapshot.getKey().toString().equals(question.getQuestionId())) {
                                                snapshot.getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        SubjectActivity.myTiks.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                // Counts subject nodes under the user's tiks; the
                                                                // database drops nodes left without children, so 0
                                                                // means no tiked question remains in any subject and
                                                                // the first-tik award is taken back.
                                                                if (dataSnapshot.getChildrenCount() == 0) {
                                                                    SubjectActivity.usersMilestone.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                                            awardModel = dataSnapshot.getValue(AwardModel.class);
                                                                            // Read-modify-write from the snapshot: bronze 40
                                                                            // becomes 30, and tikQuestion goes back to 0 so a
                                                                            // later tik can earn the award again.
                                                                            SubjectActivity.usersMilestone.child(userId).child("bronze").setValue(awardModel.getBronze() - 10);
                                                                            SubjectActivity.usersMilestone.child(userId).child("tikQuestion").setValue(0);
                                                                            SubjectActivity.progressDialog.dismiss();
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(DatabaseError databaseError) {
                                                                            SubjectActivity.progressDialog.dismiss();
                                                                        }
                                                                    });

                                                                } else {
                                                                    SubjectActivity.progressDialog.dismiss();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                });
                                                // Question ids are unique keys within a subject
                                                // node, so scanning stops after the first match.
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                        } else {
                            // Tik: a full copy of the question is stored under
                            // myTiks/userId/subject/questionId for every subject it belongs to.
                            myTiks.setTiked(true);
                            holder.tick.setImageResource(R.drawable.ic_like);
                            List<String> lst = new ArrayList<>(Arrays.asList(question.getSubjectId().split(" ")));
                            tikIndex = 0;

                            for(String mySubject : lst){
                                SubjectActivity.myTiks.child(userId).child(mySubject).child(question.getQuestionId()).setValue(question).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        SubjectActivity.usersMilestone.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                awardModel = dataSnapshot.getValue(AwardModel.class);
                                                // tikQuestion is a 0/1 marker of whether the
                                                // first-tik award was granted. Example: bronze 30
                                                // and marker 0 give bronze 40 and marker 1; further
                                                // tiks only dismiss the dialog.
                                                if(awardModel.getTikQuestion() == 0) {
                                                    SubjectActivity.usersMilestone.child(userId).child("bronze").setValue(awardModel.getBronze()+10);
                                                    SubjectActivity.usersMilestone.child(userId).child("tikQuestion").setValue(1);
                                                    if(tikIndex == 0) {
                                                        Constant.createToast(ctx, "You Won 10 bronze Medals");
                                                    }
                                                    SubjectActivity.progressDialog.dismiss();
                                                }else{
                                                    SubjectActivity.progressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });

                                    }
                                });
                            }

                        }
                    }
                }
            });

            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SubjectActivity.progressDialog.show();
                    // Unlike: the user's entry is found by key among the question's likes; local
                    // state and UI are updated only when that key exists, then the entry is
                    // removed.
                    if (likes.isLiked()) {
                        SubjectActivity.questionsLikes.child(question.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    if (snapshot.getKey().toString().equals(userId)) {
                                        likes.setLiked(false);
                                        likes.setLikesCount(likes.getLikesCount() - 1);
                                        holder.likes_count.setText(String.valueOf(likes.getLikesCount()));
                                        holder.like.setImageResource(R.drawable.dislike);
                                        snapshot.getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Constant.questionDisLikeCount runs after the
                                                // server confirms the removal, or immediately below
                                                // when offline, because a queued write's success
                                                // listener does not fire while offline.
                                                Constant.questionDisLikeCount(ctx, "question");
                                            }
                                        });
                                        if (!CheckInternetConnection.isOnline(ctx)) {
                                            Constant.questionDisLikeCount(ctx, "question");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                SubjectActivity.progressDialog.dismiss();
                            }
                        });

                    } else {
                        // Like: count and icon change first (e.g. 4 becomes 5), then a timestamp
                        // is stored under questionsLikes/questionId/userId and
                        // Constant.questionLikeCount is called on success.
                        likes.setLiked(true);
                        likes.setLikesCount(likes.getLikesCount() + 1);
                        holder.likes_count.setText(String.valueOf(likes.getLikesCount()));
                        holder.like.setImageResource(R.drawable.like);
                        TimeStamp timeStamp = new TimeStamp(System.currentTimeMillis() / 1000);
                        SubjectActivity.questionsLikes.child(question.getQuestionId()).child(userId).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Constant.questionLikeCount(ctx, "question", question);
                            }
                        });
                        // Same offline rule as the unlike path: the count helper is called right
                        // away since the success listener waits for the server.
                        if (!CheckInternetConnection.isOnline(ctx)) {
                            Constant.questionLikeCount(ctx, "question", question);
                        }
                    }

                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing builds a link through a remote service, so it is blocked offline
                    // with a snackbar.
                    if (!CheckInternetConnection.isOnline(ctx)) {
                        Snackbar snackbar = Snackbar
                                .make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });

                        snackbar.setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();
                    }else {
                        SubjectActivity.progressDialog.show();
                        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        System.out.println("Click on Share");

                        String base64_user_id = null, base64_question_id = null;
                        try {
                            // User id and question id are Base64 encoded with the DEFAULT flags
                            // before they are placed into the query string of the deep link.
                            base64_user_id = Base64.encodeToString(userId.getBytes("UTF-8"), Base64.DEFAULT);
                            base64_question_id = Base64.encodeToString(question.getQuestionId().getBytes("UTF-8"), Base64.DEFAULT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String urlString = "http://qa-share.example/?" +
                                "user_id=" + base64_user_id + "&" +
                                "question_id=" + base64_question_id;
                        try {
                            URLEncoder.encode(urlString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The long dynamic link wraps the deep link, the link domain and the
                        // Android package name; it is built locally without a network call.
                        Uri longLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(Uri.parse(urlString))
                                .setDynamicLinkDomain("qa-links.example")
                                .setAndroidParameters(
                                        new DynamicLink.AndroidParameters.Builder("com.evvinor.edutech")
                                                .build())
                                .buildDynamicLink().getUri();

                        // Shortening is a network call; the completion listener is registered with
                        // the activity, so the Tasks API removes it when the activity stops.
                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLongLink(longLink)
                                .buildShortDynamicLink()
                                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                        // Success puts the short link as plain text into a
                                        // chooser; both outcomes dismiss the progress dialog
                                        // opened above.
                                        if (task.isSuccessful()) {
                                            Uri shortLink = task.getResult().getShortLink();// short link
                                            Uri flowchartLink = task.getResult().getPreviewLink();
                                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shortLink.toString());
                                            ctx.startActivity(Intent.createChooser(intent, "Share via"));
                                            SubjectActivity.progressDialog.dismiss();
                                        } else {
                                            Toast.makeText(ctx, "Link Error", Toast.LENGTH_SHORT).show();
                                            SubjectActivity.progressDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            });

            // The author's name and photo are fetched with one read per bind; the result is
            // written into this holder whenever it arrives.
            SubjectActivity.users.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String uname = "", picUrl = "";

                    if (dataSnapshot != null) {
                        uname = dataSnapshot.child("user_name").getValue().toString();
                        picUrl = dataSnapshot.child("profilePicUrl").getValue().toString();
                    }

                    // An empty user name hides the name view rather than showing a blank line.
                    if (!uname.equals("")) {
                        holder.userName.setText(uname);
                        holder.userName.setVisibility(View.VISIBLE);
                    } else {
                        holder.userName.setVisibility(View.GONE);
                    }
                    // Picasso loads the photo only for a non-empty URL; otherwise the image view
                    // keeps its current drawable.
                    if (!picUrl.equals("")) {
                        Picasso.with(ctx).load(picUrl).into(holder.userProfile);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            holder.editQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The themed wrapper gives the popup menu the app's PopupMenu style instead of
                    // the activity theme.
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ctx, R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, holder.editQuestion);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.edit_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Edit hands the question to the editor through forEditQuestion; the
                            // extras only tell the editor which mode to open in.
                            if (R.id.edit == item.getItemId()) {
                                Intent intent = new Intent(ctx, EditorSubmit.class);
                                intent.putExtra("control", "question");
                                intent.putExtra("flag", "edit");
                                forEditQuestion = question;
                                ctx.startActivity(intent);

                            } else if (R.id.delete == item.getItemId()) {
                                // Deleting needs a connection because every step waits on server
                                // success callbacks.
                                if (!CheckInternetConnection.isOnline(ctx)) {
                                    Snackbar snackbar = Snackbar
                                            .make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                            .setAction("CLOSE", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            });

                                    snackbar.setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light));
                                    snackbar.show();
                                }else {
                                    // Not cancelable, so only Yes or No closes the confirmation.
                                    final AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle)
                                            .setTitle("Delete Question")
                                            .setCancelable(false)
                                            .setMessage("Are you sure you want to Delete this Question?")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Deletion is a chain in which each removal starts
                                                    // only after the previous one succeeds: the
                                                    // question, its views, its likes, then its search
                                                    // entry.
                                                    SubjectActivity.progressDialog.show();
                                                    SubjectActivity.questions.child(question.getQuestionId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            SubjectActivity.questionsViews.child(question.getQuestionId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    SubjectActivity.questionsLikes.child(question.getQuestionId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                        @Override
                                                                        public void onSuccess(Void aVoid) {
                                                                            SubjectActivity.searchQuestion.child(question.getQuestionId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void aVoid) {
                                                                                    // A tik copy may exist under each of the question's
                                                                                    // subjects, so every subject id is tried for every
                                                                                    // user.
                                                                                    ArrayList<String> mySubjectList = new ArrayList<>(Arrays.asList(question.getSubjectId().split(" ")));

                                                                                    SubjectActivity.myTiks.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                        @Override
                                                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                            int i = 0;
                                                                                            // Each user under myTiks gets removals for this
                                                                                            // question in all its subjects; these removals are
                                                                                            // fired without waiting for their results.
                                                                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                                                                i++;

                                                                                                for(String mySubjectId : mySubjectList) {
                                                                                                    SubjectActivity.myTiks.child(snapshot.getKey()).child(mySubjectId).child(question.getQuestionId()).getRef().removeValue();
                                                                                                }

                                                                                            }
                                                                                            if (dataSnapshot.getChildrenCount() == i) {
                                                                                                SubjectActivity.answers.child(question.getQuestionId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                                    @Override
                                                                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                                        int i = 0;
                                                                                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                                                                            i++;
                                                                                                            // For each answer, its search entry is removed, and
                                                                                                            // a best answer is also removed from its author's
                                                                                                            // best-answers list, found via the answer's uid
                                                                                                            // child.
                                                                                                            SubjectActivity.answerSearch.child(snapshot.getKey()).getRef().removeValue();
                                                                                                            if (snapshot.child("isBestAnswer").getValue().toString().equals("true")) {
                                                                                                                SubjectActivity.bestAnswers.child(snapshot.child("uid").getValue().toString()).child(snapshot.getKey()).getRef().removeValue();
                                                                                                            }

                                                                                                        }

                                                                                                        if (dataSnapshot.getChildrenCount() == i) {
                                                                                                            // After the per-answer cleanup the whole answer node
                                                                                                            // and the answers' likes are removed, then the
                                                                                                            // activity is recreated to reload the list without
                                                                                                            // the deleted question.
                                                                                                            SubjectActivity.answers.child(question.getQuestionId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                                @Override
                                                                                                                public void onSuccess(Void aVoid) {
                                                                                                                    SubjectActivity.answersLikes.child(question.getQuestionId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                                                        @Override
                                                                                                                        public void onSuccess(Void aVoid) {
                                                                                                                            SubjectActivity.progressDialog.dismiss();
                                                                                                                            ((Activity) ctx).recreate();
                                                                                                                        }
                                                                                                                    });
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
                                                                                        public void onCancelled(DatabaseError databaseError) {

                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton("No", null)
                                            .create();
                                    // Window size and animation are set after create() and before
                                    // show(), so the dialog opens full width with the DialogTheme
                                    // animation.
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                                    dialog.show();
                                }
                            } else if (R.id.cancel == item.getItemId()) {
                                popup.dismiss();
                            }
                            // Returning true marks each menu click as handled.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }catch (Exception e){}
    }

    /**
     * Orders likes by count in descending order: counts 5 and 9 sort as 9 then 5. Counts are cast
     * to int before comparing.
     */
    public class ComparatorQuestion implements Comparator<Likes> {
        @Override
        public int compare(Likes o1, Likes o2) {
            return Integer.compare((int) o2.getLikesCount(), (int) o1.getLikesCount());
        }
    }

    @Override
    public int getItemCount() {
        // Only the question list decides the row count; the other four lists are indexed with the
        // same positions.
        return questionArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the one single_question_row layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    /**
     * Caches view lookups once per inflated row so binding does not search the tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userProfile;
        TextView userName;
        TextView date;
        TextView question;
        TextView answer;
        TextView views_count;
        TextView likes_count;
        ImageView view_question;
        ImageView like;
        ImageView share;
        ImageView tick;
        TextView showMore;
        String uname = "", picUrl = "";
        ImageView editQuestion;
        TextView editedQues;
        LinearLayout linearLayoutTag;

        public MyViewHolder(View view) {
            super(view);

            question = (TextView) view.findViewById(R.id.question_1);
            // The date view id is resolved from the com.github.irshulx R class, not the app's own
            // R.
            date = (TextView) view.findViewById(com.github.irshulx.R.id.date);
            likes_count = (TextView) view.findViewById(R.id.likes_count);
            views_count = (TextView) view.findViewById(R.id.views_count);
            like = (ImageView) view.findViewById(R.id.likes_image);
            view_question = (ImageView) view.findViewById(R.id.view_image);
            tick = (ImageView) view.findViewById(R.id.tick_question);
            share = (ImageView) view.findViewById(R.id.share_question);
            showMore = (TextView) view.findViewById(R.id.show_more);
            branchNames = new ArrayList<BranchName>();
            questionIdList = new ArrayList<BranchName>();
            questionUserList = new ArrayList<BranchName>();
            userProfile = (ImageView) view.findViewById(R.id.profile_pic);
            date = (TextView) view.findViewById(com.github.irshulx.R.id.date);
            userName = (TextView) view.findViewById(R.id.user_name);
            editQuestion = (ImageView) view.findViewById(R.id.edit_question);
            linearLayoutTag=(LinearLayout)view.findViewById(R.id.linear_layout_tag);
            editedQues = (TextView) view.findViewById(R.id.edited_ques);
        }
    }

    /**
     * Opens a profile with the shared progress dialog showing: the user's own profile directly,
     * anyone else's only after several database checks.
     */
    public void userProfile(Question question) {
        SubjectActivity.progressDialog.show();
        System.out.println("Click on User Profile");
        // Own question: no database read is needed, and the dialog is dismissed right after the
        // screen is started.
        if (question.getUserId().equals(userId)) {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("control", "mySelf");
            ctx.startActivity(intent);
            SubjectActivity.progressDialog.dismiss();
        } else {

            SubjectActivity.users.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A non-empty deleteReason marks a removed account; the child must exist,
                    // since its value is converted to a string.
                    if (!dataSnapshot.child("deleteReason").getValue().toString().equals("")) {
                        Constant.createToast(ctx, "Profile not available");
                        SubjectActivity.progressDialog.dismiss();
                    } else {
                        // Blocking is checked in both directions: first whether the current user
                        // blocked the author, then whether the author blocked the current user;
                        // any child in either list stops with a toast.
                        SubjectActivity.usersBlockList.child(userId).child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getChildrenCount() == 0) {
                                    SubjectActivity.usersBlockList.child(question.getUserId()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getChildrenCount() == 0) {
                                                // Only after both checks pass is the author loaded
                                                // into Constant.person and the metadata into
                                                // Constant.userMeta, which UserActivity is started
                                                // after; both are set before the start.
                                                SubjectActivity.users.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        User user = dataSnapshot.getValue(User.class);
                                                        Constant.person = user;
                                                        SubjectActivity.usersMetaData.child(question.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                Constant.userMeta = dataSnapshot.getValue(UserMetaData.class);
                                                                Intent intent = new Intent(ctx, UserActivity.class);
                                                                ctx.startActivity(intent);
                                                                SubjectActivity.progressDialog.dismiss();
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
                                                SubjectActivity.progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else {
                                    Constant.createToast(ctx, ctx.getString(R.string.block_user_by_you));
                                    SubjectActivity.progressDialog.dismiss();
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

}
