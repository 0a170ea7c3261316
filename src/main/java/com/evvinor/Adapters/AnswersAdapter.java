/*
 * Shows the answers to one question in a RecyclerView, pairing each Answer with the Likes entry at
 * the same index of a second list, rendering the answer's serialized rich content and loading its
 * author's name and picture from the users node. Taps on a row drive Firebase work through the
 * static references and ids held on AnswerActivity. A like or unlike rewrites the answer's likes
 * node, re-counts it, then calls bestAnswer, which ranks all rows by likes and grants or withdraws
 * the best-answer mark together with five bronze milestone points. When someone else's answer is
 * liked or awarded, callNotification or callNotificatoinForBestAnswer checks the author's settings
 * and device tokens and hands off to sendMessage, which posts to FCM on a background thread
 * through postToFCM. AnswerActivity.progressDialog is shown at the start of these flows and
 * dismissed in their callbacks, while font size and zoom options come from the TechTik shared
 * preferences.
 */
package com.evvinor.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.evvinor.POJO.Likes;
import com.evvinor.POJO.NullClass;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.edutech.AnswerActivity;
import com.evvinor.edutech.EditorSubmit;
import com.evvinor.edutech.ProfileActivity;
import com.evvinor.edutech.R;
import com.evvinor.edutech.SubjectActivity;
import com.evvinor.edutech.UserActivity;
import com.github.irshulx.Editor;
import com.github.irshulx.EditorListener;
import com.github.irshulx.models.EditorContent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row state that a tap changes is written into the objects of the two caller-supplied lists: the
 * liked flag and count go into Likes, and isBestAnswer and showMore go into Answer. The
 * constructor stores both lists by reference without copying them.
 */
public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.MyViewHolder> {
    /**
     * Answers in display order. getItemCount reports this list's size, and each position must also
     * exist in answerLikesArrayList or binding fails at that row.
     */
    private ArrayList<Answer> answerArrayList;

    /**
     * Likes entries aligned by index with answerArrayList. bestAnswer also reads the whole list to
     * find the highest like count among all rows.
     */
    private ArrayList<Likes> answerLikesArrayList;
    private Context ctx;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Filled from the ZoomFont and ZoomImage preferences, default true, each time a view holder is
     * constructed. zoomFont decides whether a double tap on a row changes the font preset.
     */
    private boolean zoomImage, zoomFont;
    /**
     * FontSizeValue picks one of the text-size presets 0 to 3 in onBindViewHolder and defaults to
     * 1. flagValue defaults to 0 and records which way the last double tap went, so taps alternate
     * between adding one and subtracting one.
     */
    private int FontSizeValue, flagValue;
    private RecyclerView recyclerView;
    /**
     * Shared by the asynchronous per-user lookups in bestAnswer. It is cleared before they are
     * issued and set once the first reply has decided the outcome.
     */
    private boolean flag = false;
    /**
     * Sorted copy of answerLikesArrayList, highest like count first, rebuilt on each bestAnswer
     * call. Only its first element is read.
     */
    private ArrayList<Likes> dupliAnswerLikes;
    /**
     * Milestone record of the answer's author, loaded in bestAnswer. The five-point bronze changes
     * are computed from it and written back as a single bronze value.
     */
    private AwardModel award;
    NullClass nullClass = new NullClass("");
    /**
     * One client reused for every FCM post. postToFCM calls it synchronously, which is why
     * sendMessage runs it inside an AsyncTask.
     */
    OkHttpClient mClient = new OkHttpClient();

    /**
     * Hands the chosen answer to the editor screen. The edit intent carries only the control and
     * flag strings, so the Answer object itself goes through this static field, which is set just
     * before the activity starts.
     */
    public static Answer forEditAnswer;

    /**
     * Preferences are read once here, so a font change only shows after a new adapter is built;
     * the double-tap handler therefore commits its values and recreates the activity.
     * FontSizeValue defaults to 1 and FlagValue to 0 when the keys are absent.
     */
    public AnswersAdapter(Activity activity, Context ctx, ArrayList<Answer> answerArrayList, ArrayList<Likes> answerLikesArrayList) {
        this.ctx = ctx;
        this.activity = activity;
        this.answerArrayList = answerArrayList;
        this.answerLikesArrayList = answerLikesArrayList;
        sharedPreferences = ctx.getSharedPreferences("TechTik", Context.MODE_PRIVATE);

        FontSizeValue = sharedPreferences.getInt("FontSizeValue", 1);
        flagValue = sharedPreferences.getInt("FlagValue", 0);
        dupliAnswerLikes = new ArrayList<Likes>();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_answer_row, parent, false);
        // The parent handed to onCreateViewHolder is the RecyclerView this adapter is attached to,
        // so the cast holds in that use. The reference is kept in recyclerView.
        recyclerView = (RecyclerView) parent;
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        try {
            final Answer answer = answerArrayList.get(position);
            // Read at the same index as the answer. If answerLikesArrayList is shorter, the
            // IndexOutOfBoundsException ends binding for this row through the outer catch.
            final Likes answerLikes = answerLikesArrayList.get(position);
            // The icon mirrors the local liked flag, which the like handler flips after its
            // database read. A rebound row therefore shows the last known state without a database
            // call.
            if (answerLikes.isLiked()) {
                holder.like.setImageResource(R.drawable.like);
            } else {
                holder.like.setImageResource(R.drawable.dislike);
            }

            if (answer.isEdited) {
                // Both timestamps are epoch seconds, so the current time is divided by 1000 before
                // subtracting. For example, a stamp 90000 seconds old is a little over one day.
                long durationTimestamp = System.currentTimeMillis() / 1000 - answer.getEditorTimeStamp();
                String val = TimeAgo.toDuration(durationTimestamp);
                // "days" must be tested before "day" because every plural text also contains the
                // singular. A plural result shows the stored edit date, a singular one shows
                // Yesterday, and anything shorter is shown as TimeAgo returned it.
                if (val.contains("days")) {
                    holder.edited.setText("Edited : " + answer.getEditorDate());
                } else if (val.contains("day")) {
                    holder.edited.setText("Edited : Yesterday");
                } else {
                    holder.edited.setText("Edited : " + val);
                }
            } else {
                holder.edited.setText("");
            }

            // Same rule as the edit label, applied to the answer's creation time and the date
            // view.
            long duration = System.currentTimeMillis() / 1000 - answer.getAnswerTimeStamp();
            System.out.println("Duration : " + duration);
            String time = TimeAgo.toDuration(duration);
            if (time.contains("days")) {
                holder.date.setText(answer.getAnswerDate());
            } else if (time.contains("day")) {
                holder.date.setText("Yesterday");
            } else {
                holder.date.setText(time);
            }
            holder.likes_count.setText(String.valueOf(answerLikes.getLikesCount()));

            // Preset table for the date size, the name size and the renderer's normal text size.
            // Preset 0 gives 12/12/14, 1 gives 14/14/16, 2 gives 16/16/20 and 3 gives 20/20/24,
            // the first two in sp. Any other value leaves the sizes from the layout.
            switch (FontSizeValue) {
                case 0:
                    holder.date.setTextSize(12);
                    holder.userName.setTextSize(12);
                    holder.renderer.setNormalTextSize(14);
                    break;
                case 1:
                    holder.date.setTextSize(14);
                    holder.userName.setTextSize(14);
                    holder.renderer.setNormalTextSize(16);
                    break;
                case 2:
                    holder.date.setTextSize(16);
                    holder.userName.setTextSize(16);
                    holder.renderer.setNormalTextSize(20);
                    break;
                case 3:
                    holder.date.setTextSize(20);
                    holder.userName.setTextSize(20);
                    holder.renderer.setNormalTextSize(24);
                    break;
                default:
                    break;
            }

            // DoubleClickListener keeps a static counter shared by all rows. Both callbacks reset
            // it to 0, so the next tap on any row starts a fresh count.
            holder.itemView.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    DoubleClickListener.counter = 0;
                }

                @Override
                public void onDoubleClick(View v) {
                    DoubleClickListener.counter = 0;
                    // Acts only when ZoomFont is on. Starting from the defaults, FontSizeValue 1
                    // and FlagValue 0, a double tap stores 2 and flag 1, and the next stores 1 and
                    // flag 0, so the preset toggles between two neighbouring sizes.
                    if (zoomFont) {
                        if (flagValue == 0) {
                            FontSizeValue = FontSizeValue + 1;
                            // commit writes synchronously, so both values are on disk before
                            // recreate builds a new activity whose adapter constructor reads them.
                            // The two puts go through separate editors.
                            sharedPreferences.edit().putInt("FontSizeValue", FontSizeValue).commit();
                            sharedPreferences.edit().putInt("FlagValue", 1).commit();
                            ((Activity) ctx).recreate();
                        } else if (flagValue == 1) {
                            FontSizeValue = FontSizeValue - 1;
                            sharedPreferences.edit().putInt("FontSizeValue", FontSizeValue).commit();
                            sharedPreferences.edit().putInt("FlagValue", 0).commit();
                            ((Activity) ctx).recreate();
                        }
                    }
                }
            });

            // Author id used to load the name and picture below.
            final String uid = answer.getUid();
            System.out.println("Answer Length: " + answer.getSerializedAnswer().length());
            System.out.println("Main Layout Size : " + holder.mainLayout.getLayoutParams().height);
            // Count embedded images to decide whether the answer gets collapsed
            Pattern pattern = Pattern.compile("'type':'img'");
            Matcher matcher = pattern.matcher(answer.getSerializedAnswer());
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            // Holders are recycled, so the height and Show More are reset to the expanded state
            // first. Otherwise a short answer could inherit a previous row's collapsed height and
            // button.
            holder.renderer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.showMore.setVisibility(View.GONE);
            holder.showMore.setText(".....Show More");
            // Collapse rule by serialized length and image count. A length from 800 to 850 with no
            // images stays expanded through the empty branch. Otherwise a length of 800 or more,
            // or more than one image, collapses the renderer to 570 pixels and shows the toggle.
            // For example, length 820 with no image stays open, 820 with one image collapses, 500
            // with two images collapses and 500 with one image stays open.
            if (answer.getSerializedAnswer().length() >= 800 && answer.getSerializedAnswer().length() <= 850 && count == 0) {
            } else if (answer.getSerializedAnswer().length() >= 800 || count > 1) {
                // Exactly one of these two tests holds whenever the outer condition does, so both
                // lead to the same collapsed state.
                if (answer.getSerializedAnswer().length() < 800 && count > 1) {
                    // Layout param heights are raw pixels; the toggle below collapses to the same
                    // 570.
                    holder.renderer.getLayoutParams().height = 570;
                    holder.showMore.setVisibility(View.VISIBLE);
                } else if (answer.getSerializedAnswer().length() >= 800) {
                    holder.renderer.getLayoutParams().height = 570;
                    holder.showMore.setVisibility(View.VISIBLE);
                }
            }

            // answer.showMore holds whether the user last expanded this answer. The toggle flips
            // it, swaps the renderer's layout params between a 570-pixel height and WRAP_CONTENT
            // with weight 0, and changes the button text to match.
            holder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answer.showMore) {
                        holder.mainLayout.updateViewLayout(holder.renderer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 570, 0));
                        holder.mainLayout.requestFocus();
                        holder.showMore.setText(".....Show More");
                        answer.showMore = false;
                    } else {
                        holder.showMore.setText("Show Less");
                        holder.mainLayout.updateViewLayout(holder.renderer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                        holder.mainLayout.requestFocus();
                        answer.showMore = true;
                    }
                }
            });

            // The name and the picture both open the author's profile through userProfile, which
            // chooses between the user's own profile, a notice and the other user's page.
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userProfile(answer);
                }
            });

            holder.userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userProfile(answer);
                }
            });

            // One-shot read of the author's user node. An empty user_name hides the name view, and
            // an empty profilePicUrl leaves the picture view untouched; otherwise Picasso loads
            // the URL into it.
            AnswerActivity.users.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String user_name = dataSnapshot.child("user_name").getValue().toString();
                    if (user_name.equals("")) {
                        holder.userName.setVisibility(View.GONE);
                    } else {
                        holder.userName.setText(user_name);
                        holder.userName.setVisibility(View.VISIBLE);
                    }
                    String profileUrl = dataSnapshot.child("profilePicUrl").getValue().toString();
                    if (!profileUrl.equals("")) {
                        Picasso.with(ctx).load(profileUrl).into(holder.userPic);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Uses its own try block, so content that fails to deserialize or render still leaves
            // the row's like, share and edit listeners below attached.
            try {
                // Fresh typeface maps are built on every bind and set, along with the divider,
                // image and list-item templates, before the content is deserialized and rendered.
                Map<Integer, String> headingTypefaceMap = getHeadingTypeface();
                Map<Integer, String> contentTypefaceMap = getContentface();
                holder.renderer.setHeadingTypeface(headingTypefaceMap);
                holder.renderer.setContentTypeface(contentTypefaceMap);
                holder.renderer.setDividerLayout(R.layout.tmpl_divider_layout);
                holder.renderer.setEditorImageLayout(R.layout.tmpl_image_view);
                holder.renderer.setListItemLayout(R.layout.tmpl_list_item);
                String answer_serialized = answer.getSerializedAnswer();
                EditorContent answer_deserialized = holder.renderer.getContentDeserialized(answer_serialized);
                holder.renderer.render(answer_deserialized);
            } catch (Exception ex) {
            }
            System.out.println("H1 Size : " + holder.renderer.getH1TextSize());
            System.out.println("H2 Size : " + holder.renderer.getH2TextSize());
            System.out.println("H3 Size : " + holder.renderer.getH3TextSize());
            System.out.println("Normal Text Size : " + holder.renderer.getNormalTextSize());
            // Both callbacks are empty, so text edits and image uploads reported by the renderer
            // have no effect in this list.
            holder.renderer.setEditorListener(new EditorListener() {
                @Override
                public void onTextChanged(EditText editText, Editable text) {
                }

                @Override
                public void onUpload(Bitmap image, String uuid) {

                }
            });

            // Like toggle, which needs a connection. Offline, a Snackbar on Constant.parentLayout
            // reports it, and its CLOSE action only dismisses it. Online, the progress dialog is
            // shown and the branch follows the local liked flag.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckInternetConnection.isOnline(ctx)) {
                        Snackbar.make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light))
                                .show();
                    } else {
                        AnswerActivity.progressDialog.show();

                        // Unlike path. It reads every liker of this answer, finds the child keyed
                        // by the current user, and updates the row before the removal completes.
                        // The new count is the children read minus one, so 12 likers including
                        // this user gives 11. bestAnswer runs only after the removal succeeds, and
                        // the break stops the scan at the match.
                        if (answerLikes.isLiked()) {
                            AnswerActivity.answersLikes.child(AnswerActivity.questionId).child(answer.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        if (snapshot.getKey().toString().equals(AnswerActivity.userId)) {
                                            AnswerActivity.progressDialog.dismiss();
                                            answerLikes.setLiked(false);
                                            answerLikes.setLikesCount(dataSnapshot.getChildrenCount() - 1);
                                            holder.likes_count.setText(String.valueOf(answerLikes.getLikesCount()));
                                            holder.like.setImageResource(R.drawable.dislike);
                                            snapshot.getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    bestAnswer(answer, answerLikes, holder);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    AnswerActivity.progressDialog.dismiss();
                                }
                            });
                        } else {
                            // Like path. It stores the current epoch-second time under the current
                            // user's key, then re-reads the whole likes node so the count includes
                            // this like and any others written meanwhile.
                            TimeStamp timeStamp = new TimeStamp(System.currentTimeMillis() / 1000);
                            AnswerActivity.answersLikes.child(AnswerActivity.questionId).child(answer.getAnswerId()).child(AnswerActivity.userId).setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    AnswerActivity.answersLikes.child(answer.getQuestionId()).child(answer.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            AnswerActivity.progressDialog.dismiss();
                                            answerLikes.setLiked(true);
                                            answerLikes.setLikesCount(dataSnapshot.getChildrenCount());
                                            holder.likes_count.setText(String.valueOf(answerLikes.getLikesCount()));
                                            holder.like.setImageResource(R.drawable.like);
                                            // Ranking runs after the new count is stored in
                                            // answerLikes, because bestAnswer compares that object
                                            // with the sorted copy of all rows.
                                            bestAnswer(answer, answerLikes, holder);
                                            // No notification is sent when the author likes their
                                            // own answer.
                                            if (!answer.getUid().equals(AnswerActivity.userId)) {
                                                callNotification(answer);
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
            });

            // Share link. The three ids are Base64-encoded into query parameters and wrapped in a
            // Firebase Dynamic Link for the app's package, then the link is shortened. The short
            // link becomes the text of an ACTION_SEND chooser.
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckInternetConnection.isOnline(ctx)) {
                        Snackbar.make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light))
                                .show();
                    } else {
                        AnswerActivity.progressDialog.show();
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        System.out.println("Click on Share");
                        String userId = null;
                        String answerId = null;
                        String questionId = null;
                        try {
                            // getBytes with a charset name declares UnsupportedEncodingException.
                            // UTF-8 is always supported on Java, so this catch exists only to
                            // satisfy the checked exception.
                            userId = Base64.encodeToString(AnswerActivity.userId.getBytes("UTF-8"), Base64.DEFAULT);
                            questionId = Base64.encodeToString(AnswerActivity.questionId.getBytes("UTF-8"), Base64.DEFAULT);
                            answerId = Base64.encodeToString(answer.getAnswerId().getBytes("UTF-8"), Base64.DEFAULT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String link = "http://share.example/?user_id=" + userId + "&question_id=" + questionId + "&answer_id=" + answerId;
                        try {
                            URLEncoder.encode(link, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // buildDynamicLink produces the long link locally. The short-link request
                        // below needs the network and reports back through a Task.
                        Uri res = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(link))
                                .setDynamicLinkDomain("links.example")
                                .setAndroidParameters(
                                        new DynamicLink.AndroidParameters.Builder("com.evvinor.edutech")
                                                .build())
                                .buildDynamicLink().getUri();

                        // Passing the activity ties the listener to its lifecycle, so the listener
                        // is removed when the activity stops. Both outcomes dismiss the progress
                        // dialog.
                        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(res).buildShortDynamicLink()
                                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                        if (task.isSuccessful()) {
                                            Uri shClink = task.getResult().getShortLink();
                                            task.getResult().getPreviewLink();
                                            intent.putExtra(Intent.EXTRA_TEXT, shClink.toString());
                                            ctx.startActivity(Intent.createChooser(intent, "Share via"));
                                            AnswerActivity.progressDialog.dismiss();
                                        } else {
                                            Toast.makeText(ctx, "Link Error", Toast.LENGTH_SHORT).show();
                                            AnswerActivity.progressDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            });

            // isBestAnswer, as loaded, decides the trophy at the start of the date. The null
            // arguments clear the icon on a recycled row.
            if (answer.isBestAnswer) {
                holder.date.setCompoundDrawablesWithIntrinsicBounds(ctx.getDrawable(R.drawable.ic_trophy), null, null, null);
            } else {
                holder.date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Only the author sees the edit menu button. Visibility is set both ways because
            // holders are reused.
            if (AnswerActivity.userId.equals(answer.getUid())) {
                holder.editAnswer.setVisibility(View.VISIBLE);
            } else {
                holder.editAnswer.setVisibility(View.GONE);
            }

            // Menu of edit, delete and cancel, themed through a ContextThemeWrapper. Every item
            // returns true to mark the click handled.
            holder.editAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.PopupMenu);
                    final PopupMenu popup = new PopupMenu(ctw, holder.editAnswer);
                    popup.getMenuInflater().inflate(R.menu.edit_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            if (R.id.edit == item.getItemId()) {
                                forEditAnswer = answer;
                                // The control and flag extras tell EditorSubmit that it is editing
                                // an answer; the answer itself is in forEditAnswer.
                                Intent intent = new Intent(ctx, EditorSubmit.class);
                                intent.putExtra("control", "answer");
                                intent.putExtra("flag", "edit");
                                ctx.startActivity(intent);
                            }
                            else if (R.id.delete == item.getItemId()) {
                                // Delete requires a connection and a confirmation. Yes removes the
                                // answer, its likes node and its entry in
                                // SubjectActivity.answerSearch, then recreates the activity.
                                if (!CheckInternetConnection.isOnline(ctx)) {
                                    Snackbar.make(Constant.parentLayout, "No! Internet Connection.", Snackbar.LENGTH_LONG)
                                            .setAction("CLOSE", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            })
                                            .setActionTextColor(ctx.getResources().getColor(android.R.color.holo_red_light))
                                            .show();
                                } else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle)
                                            .setTitle("Delete Answer")
                                            .setMessage("Are you sure you want to Delete this Answer?")
                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AnswerActivity.answers.child(answer.getQuestionId()).child(answer.getAnswerId()).getRef().removeValue();
                                                    AnswerActivity.answersLikes.child(answer.getQuestionId()).child(answer.getAnswerId()).getRef().removeValue();
                                                    SubjectActivity.answerSearch.child(answer.getAnswerId()).getRef().removeValue();
                                                    ((Activity) ctx).recreate();
                                                }
                                            })
                                            .setNegativeButton("No", null)
                                            .create();
                                    // The window exists once create has run, so its width and
                                    // animation are set there and take effect on show.
                                    // MATCH_PARENT makes the dialog span the screen width.
                                    alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                                    alertDialog.show();
                                }
                            } else if (R.id.cancel == item.getItemId()) {
                                popup.dismiss();
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Ranks the answers again after a like count changes. The likes list is copied and sorted so
     * the rows keep their order, the author's milestone is loaded into award, and the answer's own
     * count is compared with the highest count across the list. Callers pass a row's own entry, so
     * the list holds at least that one.
     */
    public void bestAnswer(final Answer answer, final Likes answerLikes, final MyViewHolder holder) {
        System.out.println("Likes Size : " + answerLikesArrayList.size());
        dupliAnswerLikes = new ArrayList<Likes>(answerLikesArrayList);
        System.out.println("Duplicate Likes Size : " + dupliAnswerLikes.size());
        Collections.sort(dupliAnswerLikes, new ComparatorAnswer());
        System.out.println("Sorting Duplicate Likes Size : " + dupliAnswerLikes.size());

        AnswerActivity.usersMilestone.child(answer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                award = dataSnapshot.getValue(AwardModel.class);
                // Award path: the highest count is at least 10 and this answer ties with it. With
                // a top of 15, a count of 15 awards and a count of 12 fails both tests and changes
                // nothing. A top below 10, or this answer below 10, takes the withdraw path
                // instead.
                if (dupliAnswerLikes.get(0).getLikesCount() >= 10 && dupliAnswerLikes.get(0).getLikesCount() == answerLikes.getLikesCount()) {
                    // An existing entry at bestAnswers/author/answerId means the award is already
                    // recorded, so nothing more happens.
                    AnswerActivity.bestAnswers.child(answer.getUid()).child(answer.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getChildrenCount() == 0) {
                                // Reads the whole bestAnswers node, keyed by user and then by
                                // answer id, to see whether any user already holds this answer.
                                AnswerActivity.bestAnswers.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.getChildrenCount() != 0) {
                                            flag = false;
                                            for (final DataSnapshot u : snapshot.getChildren()) {
                                                AnswerActivity.bestAnswers.child(u.getKey()).child(answer.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // The replies come after the loop, so the first one decides and the rest stop here.
                                                        if (flag) {
                                                            return;
                                                        }
                                                        // An entry for this answer under user u is removed,
                                                        // and the answer is rewritten under its author's
                                                        // key, saved to the answers node and the author's
                                                        // bronze lowered by 5. The icon is cleared and
                                                        // isBestAnswer set to false first, so the saved
                                                        // copies carry false.
                                                        if (dataSnapshot.getChildrenCount() != 0) {
                                                            answer.isBestAnswer = false;
                                                            holder.date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                                            AnswerActivity.bestAnswers.child(u.getKey()).child(answer.getAnswerId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    AnswerActivity.bestAnswers.child(answer.getUid()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                        @Override
                                                                        public void onSuccess(Void aVoid) {
                                                                            AnswerActivity.answers.child(answer.getQuestionId()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void aVoid) {
                                                                                    award.setBronze(award.getBronze() - 5);
                                                                                    AnswerActivity.usersMilestone.child(answer.getUid()).child("bronze").setValue(award.getBronze());
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                            flag = true;
                                                        } else {
                                                            // With no entry under u, the answer is marked best
                                                            // and the award drawable replaces the date icon. It
                                                            // is then saved under the author's key and in
                                                            // answers with isBestAnswer true. After that, bronze
                                                            // rises by 5 and the author is notified unless the
                                                            // author is the current user.
                                                            answer.isBestAnswer = true;
                                                            holder.date.setCompoundDrawablesWithIntrinsicBounds(ctx.getDrawable(R.drawable.award), null, null, null);
                                                            AnswerActivity.bestAnswers.child(answer.getUid()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    AnswerActivity.answers.child(answer.getQuestionId()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                        @Override
                                                                        public void onSuccess(Void aVoid) {
                                                                            award.setBronze(award.getBronze() + 5);
                                                                            AnswerActivity.usersMilestone.child(answer.getUid()).child("bronze").setValue(award.getBronze()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void aVoid) {
                                                                                    if (!answer.getUid().equals(AnswerActivity.userId)) {
                                                                                        callNotificatoinForBestAnswer(answer);
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            flag = true;
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                    }
                                                });
                                                if (flag) {
                                                    break;
                                                }
                                            }
                                        } else {
                                            // No best answers exist at all, so this answer is
                                            // awarded directly, with the same writes, the +5
                                            // bronze and the notification as above.
                                            answer.isBestAnswer = true;
                                            holder.date.setCompoundDrawablesWithIntrinsicBounds(ctx.getDrawable(R.drawable.award), null, null, null);
                                            AnswerActivity.bestAnswers.child(answer.getUid()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    AnswerActivity.answers.child(answer.getQuestionId()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            award.setBronze(award.getBronze() + 5);
                                                            AnswerActivity.usersMilestone.child(answer.getUid()).child("bronze").setValue(award.getBronze()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    if (!answer.getUid().equals(AnswerActivity.userId)) {
                                                                        callNotificatoinForBestAnswer(answer);
                                                                    }
                                                                }
                                                            });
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
                } else if (dupliAnswerLikes.get(0).getLikesCount() < 10 || answerLikes.getLikesCount() < 10) {
                    AnswerActivity.bestAnswers.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (final DataSnapshot u : dataSnapshot.getChildren()) {
                                AnswerActivity.bestAnswers.child(u.getKey()).child(answer.getAnswerId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getChildrenCount() != 0) {
                                            answer.isBestAnswer = false;
                                            holder.date.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                            AnswerActivity.bestAnswers.child(u.getKey()).child(answer.getAnswerId()).getRef().removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    AnswerActivity.answers.child(answer.getQuestionId()).child(answer.getAnswerId()).setValue(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            award.setBronze(award.getBronze() - 5);
                                                            AnswerActivity.usersMilestone.child(answer.getUid()).child("bronze").setValue(award.getBronze()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                }
                                                            });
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
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Sends the best-answer notice only when the author's isBestAnswers setting reads "true".
     * Every key under the author's FirebaseTokenId node is taken as a registration id, and with
     * none the progress dialog is dismissed instead of sending.
     */
    public void callNotificatoinForBestAnswer(final Answer answer) {
        final JSONArray jsonArray = new JSONArray();
        AnswerActivity.usersSetting.child(answer.getUid()).child("isBestAnswers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue().toString().equals("true")) {
                    AnswerActivity.users.child(answer.getUid()).child("FirebaseTokenId").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot2) {
                            int c = 0;
                            for (DataSnapshot snapshot : dataSnapshot2.getChildren()) {
                                c++;
                                jsonArray.put(snapshot.getKey());
                            }
                            // c counts the children just iterated, so it equals getChildrenCount
                            // once the loop ends and the send step always follows the loop.
                            if (dataSnapshot2.getChildrenCount() == c) {
                                if (jsonArray.length() != 0) {
                                    System.out.println("JsonArray : " + String.valueOf(jsonArray));
                                    System.out.println("Complete Successfully");
                                    // JSON media type with a UTF-8 charset for the request body
                                    // built in sendMessage.
                                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                                    final String message = "Your answer has been awarded best answer";
                                    sendMessage(message, jsonArray, JSON, answer);
                                } else {
                                    AnswerActivity.progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            AnswerActivity.progressDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AnswerActivity.progressDialog.dismiss();
            }
        });
    }

    /**
     * Like notice, gated on the author's isRecievingLikes setting. It collects tokens the same way
     * as the best-answer notice, and here a setting other than "true" also dismisses the progress
     * dialog.
     */
    public void callNotification(final Answer answer) {
        final JSONArray jsonArray = new JSONArray();

        AnswerActivity.usersSetting.child(answer.getUid()).child("isRecievingLikes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue().toString().equals("true")) {
                    AnswerActivity.users.child(answer.getUid()).child("FirebaseTokenId").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot2) {
                            int c = 0;
                            for (DataSnapshot snapshot : dataSnapshot2.getChildren()) {
                                c++;
                                jsonArray.put(snapshot.getKey());
                            }
                            if (dataSnapshot2.getChildrenCount() == c) {
                                if (jsonArray.length() != 0) {
                                    System.out.println("JsonArray : " + String.valueOf(jsonArray));
                                    System.out.println("Complete Successfully");
                                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                                    final String message;
                                    // Constant.uName fills the name in the message; when it is
                                    // empty, the message says Someone instead.
                                    if (Constant.uName.equals("")) {
                                        message = "Someone has liked the answer submitted by you";
                                    } else {
                                        message = Constant.uName + " has liked the answer submitted by you";
                                    }
                                    sendMessage(message, jsonArray, JSON, answer);
                                } else {
                                    AnswerActivity.progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            AnswerActivity.progressDialog.dismiss();
                        }
                    });
                } else {
                    AnswerActivity.progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                AnswerActivity.progressDialog.dismiss();
            }
        });
    }

    /**
     * Own answers open ProfileActivity with control mySelf at once. For another author the checks
     * run in order: a non-empty deleteReason shows Profile not available, an entry under
     * usersBlockList/currentUser/author shows the blocked-by-you message, and an entry under
     * usersBlockList/author/currentUser shows the blocked-by-user message.
     */
    public void userProfile(final Answer answer) {
        AnswerActivity.progressDialog.show();
        System.out.println("Click on User Profile");
        if (answer.getUid().equals(AnswerActivity.userId)) {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("control", "mySelf");
            ctx.startActivity(intent);
            AnswerActivity.progressDialog.dismiss();
        } else {
            AnswerActivity.users.child(answer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.child("deleteReason").getValue().toString().equals("")) {
                        Constant.createToast(ctx, "Profile not available");
                        AnswerActivity.progressDialog.dismiss();
                    } else {
                        AnswerActivity.usersBlockList.child(AnswerActivity.userId).child(answer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getChildrenCount() == 0) {
                                    AnswerActivity.usersBlockList.child(answer.getUid()).child(AnswerActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getChildrenCount() == 0) {
                                                // After both block checks pass, the user node is
                                                // read again into Constant.person and the metadata
                                                // into Constant.userMeta before UserActivity starts.
                                                // The intent has no extras, so those statics carry
                                                // the profile.
                                                AnswerActivity.users.child(answer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        Constant.person = dataSnapshot.getValue(User.class);
                                                        AnswerActivity.usersMetaData.child(answer.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                Constant.userMeta = dataSnapshot.getValue(UserMetaData.class);
                                                                Intent intent = new Intent(ctx, UserActivity.class);
                                                                ctx.startActivity(intent);
                                                                AnswerActivity.progressDialog.dismiss();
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
                                                AnswerActivity.progressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else {
                                    Constant.createToast(ctx, ctx.getString(R.string.block_user_by_you));
                                    AnswerActivity.progressDialog.dismiss();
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

    /**
     * Posts one FCM message to all recipients from an AsyncTask. The notification part carries the
     * text and a click action. The data part carries deep-link routing values, with the answer
     * author's id as userId and the branch, subject and question ids from AnswerActivity.
     */
    public void sendMessage(final String message, final JSONArray recipients, final MediaType JSON, final Answer answer) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject subNotificationJSONObject = new JSONObject();
                    subNotificationJSONObject.put("body", message);
                    subNotificationJSONObject.put("click_action", ".SplashActivity");

                    JSONObject subDataJSONObject = new JSONObject();
                    subDataJSONObject.put("message", message);
                    subDataJSONObject.put("control", "deep");
                    subDataJSONObject.put("flag", "question");
                    subDataJSONObject.put("userId", answer.getUid());
                    subDataJSONObject.put("branchId", AnswerActivity.branchId);
                    subDataJSONObject.put("subjectId", AnswerActivity.subjectId);
                    subDataJSONObject.put("questionId", AnswerActivity.questionId);
                    subDataJSONObject.put("answerId", answer.getAnswerId());
                    mainObject.put("notification", subNotificationJSONObject);
                    mainObject.put("data", subDataJSONObject);
                    mainObject.put("registration_ids", recipients);
                    // postToFCM blocks on the network, which is allowed here because
                    // doInBackground runs off the main thread. Any exception yields null.
                    String resp = postToFCM(mainObject.toString(), JSON);
                    Log.d("TAG", "Result: " + resp);
                    return resp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread. Reading success and failure only checks that the reply
                // is JSON with those integer fields; a null or malformed result shows the failure
                // toast. The dialog is dismissed either way.
                try {
                    JSONObject resultJson = new JSONObject(result);
                    resultJson.getInt("success");
                    resultJson.getInt("failure");
                    AnswerActivity.progressDialog.dismiss();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                    AnswerActivity.progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Sends a synchronous POST of the JSON body to Constant.fcmUrl with the legacy server-key
     * Authorization header. The body is returned whatever the HTTP status, and an IOException
     * reaches the catch in sendMessage.
     */
    String postToFCM(String bodyString, MediaType JSON) throws IOException {
        RequestBody body = RequestBody.create(JSON, bodyString);
        Request request = new Request.Builder()
                .url(Constant.fcmUrl())
                .post(body)
                .addHeader("Authorization", "key=" + Constant.LEGACY_SERVER_KEY)
                .build();
        Response response = mClient.newCall(request).execute();
        return response.body().string();
    }

    @Override
    public int getItemCount() {
        // Rows come from answerArrayList alone, so the likes list must have at least as many
        // entries.
        return answerArrayList.size();
    }

    /**
     * Holds the row's views. Each construction also reloads the zoom preferences into the adapter
     * fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView userName, question, date, likes_count, views_count, showMore, edited;
        ImageView profile_pic, like, tick, share, userPic, view_question, editAnswer;
        LinearLayout click_userprofile, mainLayout;



        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            question = (TextView) itemView.findViewById(R.id.question_1);
            // The date view is looked up with an id from the editor library's R class rather than
            // the app's.
            date = (TextView) itemView.findViewById(com.github.irshulx.R.id.date);
            likes_count = (TextView) itemView.findViewById(R.id.likes_count);

            like = (ImageView) itemView.findViewById(R.id.likes_image);
            tick = (ImageView) itemView.findViewById(R.id.tick_question);
            share = (ImageView) itemView.findViewById(R.id.share_question);
            renderer = (Editor) itemView.findViewById(R.id.renderer);
            click_userprofile = (LinearLayout) itemView.findViewById(R.id.user_profile);
            userPic = (ImageView) itemView.findViewById(R.id.profile_pic);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.body);
            showMore = (TextView) itemView.findViewById(R.id.show_more);
            editAnswer = (ImageView) itemView.findViewById(R.id.edit_answer);

            edited = (TextView) itemView.findViewById(R.id.edited_ques);

            // These assignments write adapter fields, not holder fields, so the latest holder's
            // read applies to every row.
            zoomFont = sharedPreferences.getBoolean("ZoomFont", true);
            zoomImage = sharedPreferences.getBoolean("ZoomImage", true);
        }

        /**
         * Displays the answer's rich content; it is configured and rendered again on each bind.
         */
        Editor renderer;
    }

    /**
     * Maps Typeface style constants to font asset paths for headings. Normal and bold-italic use
     * the bold file, while bold and italic use the heavy file.
     */
    public Map<Integer, String> getHeadingTypeface() {
        Map<Integer, String> typefaceMap = new HashMap<>();
        typefaceMap.put(Typeface.NORMAL, "fonts/GreycliffCF-Bold.ttf");
        typefaceMap.put(Typeface.BOLD, "fonts/GreycliffCF-Heavy.ttf");
        typefaceMap.put(Typeface.ITALIC, "fonts/GreycliffCF-Heavy.ttf");
        typefaceMap.put(Typeface.BOLD_ITALIC, "fonts/GreycliffCF-Bold.ttf");
        return typefaceMap;
    }

    /**
     * Same kind of mapping for body text, with one font file per style.
     */
    public Map<Integer, String> getContentface() {
        Map<Integer, String> typefaceMap = new HashMap<>();
        typefaceMap.put(Typeface.NORMAL, "fonts/Lato-Medium.ttf");
        typefaceMap.put(Typeface.BOLD, "fonts/Lato-Bold.ttf");
        typefaceMap.put(Typeface.ITALIC, "fonts/Lato-MediumItalic.ttf");
        typefaceMap.put(Typeface.BOLD_ITALIC, "fonts/Lato-BoldItalic.ttf");
        return typefaceMap;
    }

    /**
     * Orders Likes by count, highest first, by swapping the arguments, and casts the counts to
     * int. Collections.sort is stable, so equal counts keep row order; for example, counts 3, 12
     * and 7 sort to 12, 7 and 3.
     */
    public class ComparatorAnswer implements Comparator<Likes> {
        @Override
        public int compare(Likes t1, Likes t2) {
            return Integer.compare((int) t2.getLikesCount(), (int) t1.getLikesCount());
        }
    }
}
