/*
 * Shows a rendered, read-only preview of a question or answer composed in EditorSubmit, and on
 * Post writes it to the Firebase database, deletes the storage images listed in
 * ImageExtensions.imageArrayList, and closes the editing screens. For answers, it then gathers
 * users to notify through chained single-value reads. createArrayList adds other answer authors,
 * and myTiksNotification adds users whose tik entries hold this question, each one kept only if a
 * per-user setting reads "true". sendNotification removes duplicates and collects FCM tokens, and
 * sendMessage posts one push through OkHttp. The async callbacks share state in fields:
 * userFollowerArrayList, tikUserList, the counters i and k, and answerId.
 */
package com.evvinor.edutech;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinor.Adapters.AnswersAdapter;
import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.NullClass;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.SubjectName;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.github.irshulx.Components.ImageExtensions;
import com.github.irshulx.Editor;
import com.github.irshulx.models.EditorContent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached with intent extras "preview", "control", "flag" and "fromAnswer", and reads most of its
 * content from static fields of EditorSubmit, SubjectActivity, AnswerActivity, TrendingAdapter,
 * AnswersAdapter and ImageExtensions.
 */
public class EditorActivity extends AppCompatActivity {
    /**
     * Rich-text view that setUpEditor fills by deserializing EditorSubmit.previewQuestion.
     */
    private Editor editor;
    private TextView title;
    /**
     * Holds the "preview" extra, which is only printed; the Post handler declares its own local
     * Question with the same name.
     */
    private String question;
    private Button post;
    private ProgressDialog progressDialog;
    /**
     * Either "question" or "answer"; it picks the Post branch, the toast text in setUpEditor and
     * which screen is recreated on close.
     */
    private String control="";
    /**
     * When true, saving a question recreates AnswerActivity instead of SubjectActivity and first
     * stores the saved Question in TrendingAdapter.forEditQuestion.
     */
    private boolean  fromAnswer;

     /**
      * Client that postToFCM uses for its blocking call to the push endpoint.
      */
     OkHttpClient mClient = new OkHttpClient();
     /**
      * Recipients collected across several async stages, so it can hold the same user more than
      * once until sendNotification removes the duplicates.
      */
     ArrayList<User> userFollowerArrayList;
     /**
      * Users whose tik data holds this question; myTiksNotification fills it and then checks each
      * one's setting.
      */
     ArrayList<User> tikUserList;
     /**
      * Space-separated subject ids, rebuilt from the tag chips on each Post tap.
      */
     private String subjectId="";
     private String questionTag="";
    /**
     * A non-null "flag" extra means an existing question or answer is being edited rather than
     * created.
     */
    private String flag="";
    /**
     * Counts finished image deletions; the last one is found when k equals the size of the image
     * list.
     */
    private int k=0;
    /**
     * Shared callback counter: each fan-out stage resets it to 0, and the callback that brings it
     * up to the expected count starts the next stage.
     */
    int i=0;
    /**
     * Set by the answer branch of Post and read later by sendMessage for the "answerId" field of
     * the push data.
     */
    private String answerId="";

    /**
     * Sets up the toolbar with a back arrow, reads the intent extras, prepares the dialog and the
     * Post handler, then renders the preview and sets the title from EditorSubmit.normalQuestion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
         editor = findViewById(R.id.editor);
         title=findViewById(R.id.question_title);
         post=findViewById(R.id.post);
        question  = getIntent().getStringExtra("preview");
        control = getIntent().getStringExtra("control");
        flag=getIntent().getStringExtra("flag");
        fromAnswer=getIntent().getBooleanExtra("fromAnswer", false);
        System.out.println("Preview question: "+question);
        // The dialog cannot be cancelled, so the user cannot dismiss it while writes, deletions or
        // notification reads are still pending.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        // Storage handle captured by the click handler to turn image URLs into deletable
        // references.
        final FirebaseStorage storage = FirebaseStorage.getInstance();
        NullClass nullClass=new NullClass("");
        userFollowerArrayList=new ArrayList<>();
        tikUserList=new ArrayList<>();

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any control other than "question" takes the answer branch.
                if(control.equals("question"))
                {

                Date date=new Date();
                // Whole seconds since the epoch; for example 12,345 ms becomes 12.
                long time=System.currentTimeMillis()/1000;
               String d= EditorSubmit.formatter.format(date);
                System.out.println(d);
                TimeStamp timeStamp=new TimeStamp(time);

                // Both strings are cleared first so that a second tap does not append the tags
                // again.
                subjectId="";
                questionTag="";
                // For each tag, only the first subject whose name matches ignoring case is added,
                // and tags with no matching subject are skipped; tags "Math" and "Physics"
                // matching subjects with ids 3 and 7 give subjectId "3 7 " and questionTag "Math
                // Physics ", each with a trailing space.
                for (String str : EditorSubmit.tagContainerLayout.getTags())
                {
                    for (SubjectName subjectName:EditorSubmit.subArrayList)
                    {
                        if(str.equalsIgnoreCase(subjectName.getSubjectName()))
                        {
                            subjectId=subjectId.concat(subjectName.getSubjectId()+" ");
                            questionTag=questionTag.concat(subjectName.getSubjectName()+" ");
                            break;
                        }
                    }
                }

                String key;
                final Question question;
                // Editing keeps the question id, original date, owner, original timestamp and both
                // counts from TrendingAdapter.forEditQuestion, and passes the new formatted date,
                // the new seconds value and true as the last three arguments; a new question
                // passes "", 0L and false there.
                if(flag!=null)
                {
                    key = TrendingAdapter.forEditQuestion.getQuestionId();
                    question=new Question(EditorSubmit.previewQuestion,TrendingAdapter.forEditQuestion.getDate(),TrendingAdapter.forEditQuestion.getQuestionId(),TrendingAdapter.forEditQuestion.getUserId(),subjectId,TrendingAdapter.forEditQuestion.getTimeStamp(),TrendingAdapter.forEditQuestion.getViewsCount(),TrendingAdapter.forEditQuestion.getSubjectCount(),EditorSubmit.normalQuestion,questionTag,d,time,true);
                }
                else
                {
                    // push().getKey() only generates a unique child key without writing, so the
                    // node is created by the setValue below.
                    key = SubjectActivity.questions.push().getKey();
                    question=new Question(EditorSubmit.previewQuestion,d,key, SubjectActivity.userId,subjectId,time,0,0, EditorSubmit.normalQuestion,questionTag,"",0L,false);

                }
                 // setValue replaces the whole node at this key, so an edit overwrites every
                 // stored field of the question.
                 SubjectActivity.questions.child(key)
                        .setValue(question);

               // With images listed, the screens close only after every deletion finishes; with
               // none, they close at once in the else branch.
               if(ImageExtensions.imageArrayList.size()>0)
               {
                   for (String image:ImageExtensions.imageArrayList)
                   {
                       // show() runs on each loop pass, so the dialog is already up when the first
                       // deletion finishes.
                       progressDialog.show();

                       // Each list entry is a storage URL, turned into a reference to that file.
                       StorageReference imageRef = storage.getReferenceFromUrl(image);
                       // The complete listener runs on success and on failure alike, so k also
                       // counts failed deletions.
                       imageRef.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                           @Override
                           public void onComplete(@NonNull Task<Void> task) {
                               // File deletion finished, successfully or not
                               k++;
                               System.out.println("File    deleted successfully");
                               // The callback that brings k up to the list size closes the
                               // screens; earlier callbacks only count.
                               if(ImageExtensions.imageArrayList.size()==k) {
                                   progressDialog.dismiss();

                                   if(fromAnswer)
                                   {
                                       // Stores the saved question in
                                       // TrendingAdapter.forEditQuestion before AnswerActivity is
                                       // recreated.
                                       TrendingAdapter.forEditQuestion=question;
                                       ((Activity)AnswerActivity.ctx).recreate();
                                   }
                                   else
                                   {
                                       ((Activity)SubjectActivity.ctx).recreate();
                                   }
                                   ((Activity)EditorSubmit.editorSubmit).finish();
                                   finish();
                               }
                           }
                       }).addOnFailureListener(new OnFailureListener() {
                           @Override
                           public void onFailure(@NonNull Exception exception) {
                               // Uh-oh, an error occurred!
                           }
                       });

                   }
               }
               else
               {
                   // Same close sequence as after the last deletion, without waiting on storage.
                   if(fromAnswer)
                   {
                       TrendingAdapter.forEditQuestion=question;
                       ((Activity)AnswerActivity.ctx).recreate();
                   }
                   else
                   {
                       ((Activity)SubjectActivity.ctx).recreate();
                   }
                   ((Activity)EditorSubmit.editorSubmit).finish();
                   progressDialog.dismiss();
                   finish();
               }
                }
                else
                {
                    Date date=new Date();
                    long time=System.currentTimeMillis()/1000;
                    String d= EditorSubmit.formatter.format(date);
                    System.out.println(d);
                    TimeStamp timeStamp=new TimeStamp(time);
                    final Answer answer;
                    // Editing keeps the answer id, original date, author, timestamp, showMore and
                    // isBestAnswer, and takes the question id from
                    // TrendingAdapter.forEditQuestion; a new answer gets a pushed key, the current
                    // user and false flags.
                    if(flag!=null)
                        {
                           answerId = AnswersAdapter.forEditAnswer.getAnswerId();
                           answer=new Answer(EditorSubmit.previewQuestion,AnswersAdapter.forEditAnswer.getAnswerDate(),answerId,AnswersAdapter.forEditAnswer.getUid(),AnswersAdapter.forEditAnswer.getAnswerTimeStamp(),AnswersAdapter.forEditAnswer.showMore,TrendingAdapter.forEditQuestion.getQuestionId(),AnswersAdapter.forEditAnswer.isBestAnswer,"Normal Answer",true,d,time);


                        }
                        else
                        {

                            // New answers get a key generated under answers/questionId, and the
                            // answer is written at that same path.
                            answerId = AnswerActivity.answers.child(AnswerActivity.questionId).push().getKey();
                            answer=new Answer(EditorSubmit.previewQuestion,d,answerId,SubjectActivity.userId,time,false,AnswerActivity.questionId,false,"Normal Answer",false,"",0L);
                        }
                        AnswerActivity.answers.child(AnswerActivity.questionId)
                             .child(answerId)
                             .setValue(answer);

                    // The same Answer is also written flat under answerSearch, keyed only by
                    // answerId.
                    AnswerActivity.answerSearch
                            .child(answerId).setValue(answer);

                    // Notification gathering starts only after every image deletion has reported
                    // back, or at once when there are no images.
                    if(ImageExtensions.imageArrayList.size()>0)
                    {
                        for (String image:ImageExtensions.imageArrayList)
                        {
                            progressDialog.show();

                            StorageReference imageRef = storage.getReferenceFromUrl(image);
                            imageRef.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // File deletion finished, successfully or not
                                    k++;
                                    System.out.println("File    deleted successfully");
                                    if(ImageExtensions.imageArrayList.size()==k) {
                                        // When the poster is not AnswerActivity.uid, that user is
                                        // added to the recipients only if their
                                        // isSubmittedQuestions setting reads "true"; either way
                                        // createArrayList continues the chain.
                                        if (!SubjectActivity.userId.equals(AnswerActivity.uid)) {
                                            SubjectActivity.usersSetting.child(AnswerActivity.uid).child("isSubmittedQuestions")
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            // The setting is compared through its string form,
                                                            // so a stored boolean true and the string "true"
                                                            // both match.
                                                            if (dataSnapshot.getValue().toString().equals("true")) {
                                                                userFollowerArrayList.add(new User(AnswerActivity.uid));
                                                                createArrayList();
                                                            } else {
                                                                createArrayList();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                        } else {

                                            // When the poster is AnswerActivity.uid, the chain
                                            // goes straight on without adding anyone.
                                            createArrayList();
                                        }

                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // Uh-oh, an error occurred!
                                }
                            });

                        }
                    }
                    else
                    {

                        // Same recipient check as after the image deletions, run at once because
                        // there are no images.
                        if (!SubjectActivity.userId.equals(AnswerActivity.uid)) {
                            SubjectActivity.usersSetting.child(AnswerActivity.uid).child("isSubmittedQuestions")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue().toString().equals("true")) {
                                                userFollowerArrayList.add(new User(AnswerActivity.uid));
                                                createArrayList();
                                            } else {
                                                createArrayList();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        } else {

                            createArrayList();
                        }


                    }

                }

            }
        });
        setUpEditor();
        title.setText(EditorSubmit.normalQuestion);

    }

    /**
     * Registers the fonts and layout templates before rendering, because render draws with them;
     * content that cannot be parsed or rendered only shows a toast, and the preview stays empty.
     */
    private void setUpEditor() {
        try {

            Map<Integer, String> heading = getHeadingTypeface();
            Map<Integer, String> contentFont = getContentface();
            editor.setHeadingTypeface(heading);
            editor.setContentTypeface(contentFont);
            editor.setDividerLayout(R.layout.tmpl_divider_layout);
            editor.setEditorImageLayout(R.layout.tmpl_image_view);
            editor.setListItemLayout(R.layout.tmpl_list_item);
            // Parses the serialized editor string that EditorSubmit stored back into blocks the
            // view can draw.
            EditorContent editorContent = editor.getContentDeserialized(EditorSubmit.previewQuestion);
            editor.render(editorContent);
            System.out.println("Deserialized : " + editorContent.toString());
        } catch (Exception e)
        {
            if(control.equals("question"))
            {
                Constant.createToast(this,"There is something wrong with question! Resubmitted the Question");
            }
            else
            {
                Constant.createToast(this,"There is something wrong with question! Resubmitted the Answer");
            }


        }
    }

    /**
     * Second stage: reads every answer under the current question and, for each author whose
     * isSubmittedAnswers setting reads "true", adds them unless they are the current user, which
     * leaves out the poster's own answers. With 3 answers it makes 3 setting reads, and whichever
     * callback arrives third moves on to myTiksNotification.
     */
    public void createArrayList()
    {
       i=0;
        AnswerActivity.answers.child(AnswerActivity.questionId).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        // With no answers no callbacks would fire to reach the count, so the next
                        // stage is called directly.
                        if(dataSnapshot.getChildrenCount()!=0)
                        {
                            for (final DataSnapshot data: dataSnapshot.getChildren())
                            {
                                // Each answer node must have a "uid" child, whose string value is
                                // used as the key for the setting lookup.
                                SubjectActivity.usersSetting.child(data.child("uid").getValue().toString())
                                        .child("isSubmittedAnswers").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot settingSnapshot) {
                                        i++;
                                        if(settingSnapshot.getValue().toString().equals("true"))
                                        {
                                            if(!SubjectActivity.userId.equals(data.child("uid").getValue().toString())){
                                                userFollowerArrayList.add(new User(data.child("uid").getValue().toString()));
                                            }

                                        }
                                        // all answer authors checked
                                        if(dataSnapshot.getChildrenCount()==i)
                                        {

                                            myTiksNotification();
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                        else
                        {

                            myTiksNotification();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
    /**
     * Third stage: each child of myTiks is keyed by a user id, and a user joins tikUserList when
     * one of their subject children has entries under the current question id. After every user is
     * read, each tik user whose isTikkedQuestions setting reads "true" joins the recipients, and
     * then sendNotification runs.
     */
    public void myTiksNotification()
    {
        i=0;
        AnswerActivity.myTiks.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                // An empty myTiks skips straight to sendNotification, because no per-user callback
                // would ever fire.
                if(dataSnapshot.getChildrenCount()!=0)
                {
                    for (final DataSnapshot usid: dataSnapshot.getChildren()) {
                        // Reads each user's subtree with its own listener; usid is final so each
                        // callback can still read that user's key.
                        AnswerActivity.myTiks.child(usid.getKey())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot tikSnapshot) {
                                        i++;
                                        for (DataSnapshot subjectSnapshot : tikSnapshot.getChildren()) {
                                            // The break stops after the first subject that holds
                                            // the question, so a user is added at most once per
                                            // read.
                                            if (subjectSnapshot.child(AnswerActivity.questionId).getChildrenCount() != 0) {
                                                if(!SubjectActivity.userId.equals(usid.getKey()))
                                                {
                                                    tikUserList.add(new User(usid.getKey()));
                                                }
                                                break;
                                            }
                                        }
                                        // all users checked
                                        if (dataSnapshot.getChildrenCount() == i) {
                                            // The counter is reset because the setting reads below
                                            // reuse it, with tikUserList.size() as their target.
                                            i = 0;
                                            if (tikUserList.size() != 0) {
                                                for (final User us : tikUserList) {
                                                    SubjectActivity.usersSetting.child(us.getUid()).child("isTikkedQuestions")
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    i++;
                                                                    if (dataSnapshot.getValue().toString().equals("true")) {
                                                                        userFollowerArrayList.add(new User(us.getUid()));
                                                                    }
                                                                    if (tikUserList.size() == i) {
                                                                        sendNotification();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                }

                                            } else {
                                                sendNotification();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    }
                }
                else {
                    sendNotification();
                }





            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    /**
     * Last stage: with no recipients it only closes the screens; otherwise it removes duplicate
     * users, reads each one's tokens and sends one push to all tokens collected.
     */
    public void sendNotification()
    {
        if(userFollowerArrayList.size()==0)
        {
            if(control.equals("answer"))
            {
                ((Activity)EditorSubmit.editorSubmit).finish();
                ((Activity)AnswerActivity.ctx).recreate();
                EditorActivity.this.finish();
                progressDialog.dismiss();

            }
            else if(control.equals("question"))
            {
                ((Activity)EditorSubmit.editorSubmit).finish();
                ((Activity)SubjectActivity.ctx).recreate();
                EditorActivity.this.finish();
                progressDialog.dismiss();
            }

        }
        else {
            // remove duplicate users
            for (int i = 0; i < userFollowerArrayList.size(); i++) {
                // After a removal, j-- makes the element that moved into slot j get checked too;
                // [a, b, a, a] becomes [a, b].
                for (int j = i + 1; j < userFollowerArrayList.size(); j++) {
                    if (userFollowerArrayList.get(i).getUid().equals(userFollowerArrayList.get(j).getUid())) {
                        userFollowerArrayList.remove(j);
                        j--;

                    }

                }
            }
            // The loop variable above shadows the field, so the field counter is reset here for
            // the token reads.
            i = 0;
            // Shared across all token callbacks; every device token from every recipient goes into
            // this one array.
            final JSONArray jsonArray = new JSONArray();
            for (final User user : userFollowerArrayList) {
                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                System.out.println("User : " + user.getUid());
                // Tokens are the child keys under FirebaseTokenId, not their values, so a user
                // with several devices adds several entries.
                AnswerActivity.users.child(user.getUid()).child("FirebaseTokenId")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                i++;
                                for (DataSnapshot tokenId : dataSnapshot.getChildren()) {
                                    //adding token to JSONArray
                                    jsonArray.put(tokenId.getKey());
                                }

                                // When the last user's tokens are in, it sends if any were found;
                                // otherwise it closes the screens just as with no recipients.
                                if (userFollowerArrayList.size() == i) {
                                    if(jsonArray.length()!=0)
                                    {
                                        String notificationTitle = "";
                                        // The title uses a generic sender unless Constant.uName is
                                        // non-empty, in which case it is built from
                                        // SubjectActivity.uName.
                                        if (Constant.uName.equals("")) {
                                            notificationTitle = "Someone Replied on Question";
                                        } else {
                                            notificationTitle = SubjectActivity.uName + " Replied on Question";
                                        }

                                        sendMessage(notificationTitle, jsonArray, JSON,AnswerActivity.questionId);
                                    }
                                    else
                                    {
                                        if(control.equals("answer"))
                                        {
                                            ((Activity)EditorSubmit.editorSubmit).finish();
                                            ((Activity)AnswerActivity.ctx).recreate();
                                            EditorActivity.this.finish();
                                            progressDialog.dismiss();

                                        }
                                        else if(control.equals("question"))
                                        {
                                            ((Activity)EditorSubmit.editorSubmit).finish();
                                            ((Activity)SubjectActivity.ctx).recreate();
                                            EditorActivity.this.finish();
                                            progressDialog.dismiss();
                                        }

                                    }

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

            }
        }
    }

    /**
     * Builds the push payload and posts it on an AsyncTask background thread, because postToFCM
     * blocks; the result string comes back on the UI thread in onPostExecute.
     */
    public void sendMessage(final String message, final JSONArray jsonArray, final MediaType JSON, final String questionId) {


        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    JSONObject pushNotification = new JSONObject();
                    JSONObject notification = new JSONObject();
                    notification.put("body", message);
                    // Tapping the system notification opens the activity registered for this click
                    // action, while the data block carries the ids for a deep link.
                    notification.put("click_action", ".SplashActivity");

                    JSONObject data = new JSONObject();
                    data.put("message", message);
                    data.put("control", "deep");
                    data.put("flag","question");
                    data.put("userId", SubjectActivity.userId);
                    data.put("questionId", questionId);
                    data.put("answerId", answerId);

                    pushNotification.put("notification", notification);
                    pushNotification.put("data", data);
                    // registration_ids sends the same message to every token in the array in one
                    // request.
                    pushNotification.put("registration_ids", jsonArray);


                    String result = postToFCM(pushNotification.toString(), JSON);

                    Log.d("TAG", "Result: " + result);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception while building or sending leads to null, which onPostExecute
                // reports as a failure.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // On failure only the dialog is dismissed, and this screen and EditorSubmit stay
                // open.
                if (result == null) {
                    Toast.makeText(EditorActivity.this, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int success, failure;
                    // Reads the success and failure counts from the push service's reply; a reply
                    // without them throws JSONException and is handled below.
                    success = resultJson.getInt("success");
                    failure = resultJson.getInt("failure");
                    Toast.makeText(EditorActivity.this, "Message Success: " + success + "Message Failed: " + failure, Toast.LENGTH_LONG).show();
                    // The answer and question branches differ only in which calling screen is
                    // recreated.
                    if(control.equals("answer"))
                    {
                        ((Activity)EditorSubmit.editorSubmit).finish();
                        ((Activity)AnswerActivity.ctx).recreate();
                        EditorActivity.this.finish();
                        progressDialog.dismiss();

                    }
                    else if(control.equals("question"))
                    {
                        ((Activity)EditorSubmit.editorSubmit).finish();
                        ((Activity)SubjectActivity.ctx).recreate();
                        EditorActivity.this.finish();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditorActivity.this, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Makes a blocking POST with the server key in the Authorization header, so it may only be
     * called off the main thread; it returns the body text whatever the HTTP status, and network
     * errors propagate as IOException.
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

    /**
     * The toolbar's up arrow acts like the back button and then also finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Maps each Typeface style constant to a font file in assets for headings; BOLD and ITALIC
     * both use the heavier file.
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
     * Maps each Typeface style constant to one font file in assets for body text, with a separate
     * file for each style.
     */
    public Map<Integer, String> getContentface() {
        Map<Integer, String> typefaceMap = new HashMap<>();
        typefaceMap.put(Typeface.NORMAL, "fonts/Lato-Medium.ttf");
        typefaceMap.put(Typeface.BOLD, "fonts/Lato-Bold.ttf");
        typefaceMap.put(Typeface.ITALIC, "fonts/Lato-MediumItalic.ttf");
        typefaceMap.put(Typeface.BOLD_ITALIC, "fonts/Lato-BoldItalic.ttf");
        return typefaceMap;
    }
}
