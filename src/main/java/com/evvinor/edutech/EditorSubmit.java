/*
 * Implements a screen for writing or editing a question or an answer in a rich-text editor. The
 * "control" extra selects the mode, and a non-null "flag" extra means an existing item is being
 * edited. That item is read from TrendingAdapter.forEditQuestion or AnswersAdapter.forEditAnswer.
 * Images are picked from the camera or gallery, cropped, inserted into the editor and uploaded to
 * Firebase Storage. Posting writes to the Realtime Database and deletes any storage URLs listed in
 * ImageExtensions.imageArrayList. For answers it then runs a chain of single-value reads
 * (createArrayList, myTiksNotification, sendNotification, sendMessage, postToFCM) to collect
 * device tokens and push a notification, and every path ends by recreating the calling activity
 * and finishing.
 */
package com.evvinor.edutech;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.evvinor.Adapters.AnswersAdapter;
import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.SubjectName;
import com.evvinor.POJO.User;
import com.github.irshulx.Components.ImageExtensions;
import com.github.irshulx.Editor;
import com.github.irshulx.EditorListener;
import com.github.irshulx.models.EditorContent;
import com.github.irshulx.models.EditorTextStyle;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Several fields are public static (editorSubmit, tagContainerLayout, previewQuestion,
 * normalQuestion, subArrayList, formatter, storageReference). They are reset or overwritten in
 * onCreate and the button handlers, so their values always reflect the most recently created
 * instance.
 */
public class EditorSubmit extends AppCompatActivity {


    private Editor editor;

    /**
     * Collects the uids of users to notify after an answer is posted. Entries can repeat across
     * the reads that fill it, and sendNotification removes duplicates before reading tokens.
     */
    ArrayList<User> userFollowerArrayList;
    /**
     * Holds the uids found in myTiks whose entries contain the current question id. Their
     * isTikkedQuestions setting is checked before any of them are copied into
     * userFollowerArrayList.
     */
    ArrayList<User> tikUserList;
    public static  final int REQUEST_CODE_LOCATIONlC = 1;
    /**
     * All three permissions are requested together in one call by getAllpermission, under
     * REQUEST_CODE_LOCATIONlC.
     */
    private  String[] locationPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * For the camera, this is the URI the camera app writes to. For the gallery, it is the picked
     * image. In both cases it becomes the crop source.
     */
    private Uri photoURI;
    public static Format formatter;
    /**
     * Points at the single cache file "cropped". Each crop overwrites it, and the crop result is
     * decoded from it.
     */
    private Uri outputUri;
    public static Context editorSubmit;
    private LinearLayout tagContainerLinearLayout;
    private ProgressDialog progressDialog;
    private ArrayAdapter<String> adapter;
    /**
     * Holds only subjects whose isVarify child is "true". At post time, tag names are matched
     * against it to recover subject ids.
     */
    public static ArrayList<SubjectName> subArrayList;
    private DatabaseReference subCatagories;
    /**
     * Subject names in the same order they were added to subArrayList. This list backs the
     * autocomplete adapter.
     */
    private  ArrayList<String> listArray;
    public static String normalQuestion = "";
    /**
     * Holds the serialized editor content, refreshed by the preview and post handlers before use.
     */
    public static String previewQuestion;
    private String questionTag = "";
    private Button preview, post;
    private AutoCompleteTextView autoCompleteTextView;
    public static TagContainerLayout tagContainerLayout;
    private Button addTag;
    private ScrollView scrollView;
    private TextView description, titleName;
    private String subjectId = "";
    private EditText questionTitle;
    private View view1, view2;
    /**
     * Used only to turn stored download URLs back into references so those images can be deleted
     * at post time.
     */
    final FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Compared against "question" and "answer". onCreate treats any value other than "question" as
     * answer mode.
     */
    private String control;
    private  final  int  REQUEST_CODE_CAMERA = 123;
    /**
     * Request codes matched in onActivityResult. RESULT_CROP is never passed to
     * startActivityForResult; it is only a marker telling galleryAddPic not to start another crop.
     */
    private  final int RESULT_LOAD_IMAGE = 567 ;
    private  final  int PICK_IMAGE_REQUEST = 789;
    private  final  int RESULT_CROP = 987;
    private Bitmap thumbnail;
    private StorageReference imageRef;
    /**
     * Incremented once per finished image deletion and compared with the size of
     * ImageExtensions.imageArrayList to detect when every deletion has completed.
     */
    int k = 0;
    OkHttpClient mClient = new OkHttpClient();
    private ContentValues values;
    /**
     * Set by createImageFile with a "file:" prefix and overwritten by saveImageToGallery with a
     * plain path. galleryAddPic reads it for the media scan.
     */
    private String mCurrentPhotoPath;
    private Intent cameraIntent, CropIntent;
    private String picturePath_lic, picturePath;
    private LinearLayout editorLayout,bottomLayout;
    /**
     * Non-null means an existing question or answer is being edited rather than a new one created.
     */
    private String flag;
    public static StorageReference storageReference;

  private  HorizontalScrollView horiScrollView;
    /**
     * A shared completion counter for asynchronous callbacks. createArrayList, myTiksNotification
     * and sendNotification each reset it to 0 before starting their own round of reads.
     */
    private  int i = 0;
    /**
     * Set when an answer is posted and later sent in the notification's data payload.
     */
    private String answerId = "";
    /**
     * True when this screen was opened from the answer screen. After a question is edited, it
     * makes the code recreate AnswerActivity instead of SubjectActivity.
     */
    private boolean fromAnswer = false;
    /**
     * Compared with Build.VERSION_CODES.M. At or below M the code uses a MediaStore row for camera
     * output; above it, it uses a FileProvider file.
     */
    private int currentAPIVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_submit);

        editor = (Editor) findViewById(R.id.editor);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        tagContainerLayout =(TagContainerLayout) findViewById(R.id.tagContainer);
        tagContainerLinearLayout = (LinearLayout) findViewById(R.id.tag_container_layout);
        addTag = (Button) findViewById(R.id.add_tag);
        preview = (Button) findViewById(R.id.preview);
        post = (Button) findViewById(R.id.post);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.question_tag);
        titleName = (TextView) findViewById(R.id.sub_name);
        questionTitle = (EditText)findViewById(R.id.question_title);
        description = (TextView) findViewById(R.id.description) ;
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        horiScrollView = (HorizontalScrollView)findViewById(R.id.tools);
        editorLayout = (LinearLayout) findViewById(R.id.editor_layout);

        // Read once below in question mode to build the tag suggestions.
        subCatagories = FirebaseDatabase.getInstance().getReference("sub_catagories");

        // control is dereferenced with equals right after, so the launching intent must supply it.
        control = getIntent().getStringExtra("control");
        flag = getIntent().getStringExtra("flag");
        fromAnswer = getIntent().getBooleanExtra("fromAnswer", false);

        // The pattern gives an abbreviated month name, a two-digit day and a four-digit year. It
        // is used for the date strings stored with posts.
        formatter = new SimpleDateFormat("MMM dd, yyyy");
        subArrayList = new ArrayList<>();
        listArray = new ArrayList<>();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        currentAPIVersion = Build.VERSION.SDK_INT;


        storageReference = FirebaseStorage.getInstance().getReference();
        userFollowerArrayList = new ArrayList<User>();
        tikUserList = new ArrayList<User>();

       // Exposes this activity as a static Context for code that holds no reference to it.
       editorSubmit = this;
       progressDialog = new ProgressDialog(EditorSubmit.this, ProgressDialog.THEME_HOLO_DARK);

        // show() can throw BadTokenException if the window is not yet attached. The exception is
        // swallowed, and the dialog setup below still runs.
        try {
            progressDialog.show();
        }catch (WindowManager.BadTokenException e){
        }
        progressDialog.setCancelable(false); ///// DIALOG CAN NOT BE CANCELLED WHILE LOADING
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The custom layout is applied after show(), replacing the default progress content. The
        // transparent background lets only that layout be seen.
        progressDialog.setContentView(R.layout.progress_dialog);
        questionTitle.requestFocus();
        tagContainerLayout.setEnableCross(true);


        // Buttons and listeners are wired before any existing content is rendered into the editor
        // below.
        setUpEditor();

        if(control.equals( "question")){

            titleName.setText("Question");

            subCatagories.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // With no subjects, the dialog is dismissed and adapter stays null, so no
                    // suggestions are offered.
                    if(dataSnapshot.getChildrenCount() ==  0){
                        progressDialog.dismiss();
                    }else{
                        // This local i shadows the field i. It only counts the children visited in
                        // this loop.
                        int i = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                            i++;
                            // Children whose isVarify is not "true" are counted but skipped, so
                            // they never appear as suggestions or as subjects at post time.
                            if(snapshot.child("isVarify").getValue().toString().equals("true")){
                                /////// ADD SUBJECTS INTO ARRAYLIST ////////////
                                subArrayList.add(snapshot.getValue(SubjectName.class));
                                listArray.add(snapshot.child("subjectName").getValue().toString());
                            }
                        }

                        // The adapter is built once, after every child has been visited, and the
                        // progress dialog is dismissed only at that point.
                        if(dataSnapshot.getChildrenCount() == i){
                            adapter =
                                    new ArrayAdapter<String>(EditorSubmit.this, R.layout.auto_complete_text_view, R.id.autoCompleteItem,
                                            listArray);
                            // A threshold of 1 shows suggestions as soon as one character is
                            // typed.
                            autoCompleteTextView.setThreshold(1);
                            autoCompleteTextView.setAdapter(adapter);
                            autoCompleteTextView.setTextColor(Color.BLACK);
                            progressDialog.dismiss();

                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressDialog.dismiss();
                }
            });

            // When editing, the title, body and tags are restored from the question held in
            // TrendingAdapter.forEditQuestion.
            if(flag != null){

                // Tags are stored as one space-separated string with a trailing space. For "Math
                // Physics ", split(" ") gives [Math, Physics] because Java drops trailing empty
                // strings.
                ArrayList<String> tag  = new ArrayList<>(Arrays.asList(TrendingAdapter.forEditQuestion.getQuestionTag().split(" ")));
                questionTitle.setText(TrendingAdapter.forEditQuestion.getNormalQuestion());
                // The stored serialized content is deserialized, converted to HTML and then
                // rendered, so the editor is filled through an HTML round trip.
                EditorContent editorContent = editor.getContentDeserialized(TrendingAdapter.forEditQuestion.getQuestion());
                String question = editor.getContentAsHTML(editorContent);
                editor.renderEditorFromHtml(question);
                tagContainerLayout.setTags(tag);
            }

            }
        else{
            // Answer mode hides the title, the tag section and the dividers, leaving only the
            // editor body.
            titleName.setText("Answer");
            progressDialog.dismiss();
            description.setVisibility(View.GONE);
            tagContainerLinearLayout.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            questionTitle.setVisibility(View.GONE);

            // When editing an answer, its serialized body from AnswersAdapter.forEditAnswer is
            // rendered the same way as a question body.
            if(flag != null){
                EditorContent editorContent = editor.getContentDeserialized(AnswersAdapter.forEditAnswer.getSerializedAnswer());
                String ans = editor.getContentAsHTML(editorContent);
                editor.renderEditorFromHtml(ans);
            }
        }



        // A tag is added only when fewer than three are present, the text exactly matches an
        // adapter entry (case-sensitive) and the tag is not already in the container. For example,
        // with two tags and "Physics" typed and listed, it is added. The next attempt then shows
        // the three-tag limit message.
        addTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("Tags : " + tagContainerLayout.getTags().size());
                if(tagContainerLayout.getTags().size() <  3) {
                    boolean isExist = false;
                    boolean isSameTag = true;
                    String tag = autoCompleteTextView.getText().toString();

                    // Linear scan of the suggestion list. Text that is not a listed subject is
                    // rejected even if it looks similar.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).equals(tag)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (isExist) {
                        for (String t : tagContainerLayout.getTags()) {
                            if (tag.equals(t)) {
                                isSameTag = false;
                                break;
                            }
                        }
                        if (isSameTag)
                            tagContainerLayout.addTag(tag);
                        else
                            Toast.makeText(EditorSubmit.this, "Already added to tag container.", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(EditorSubmit.this, "Tag not available", Toast.LENGTH_SHORT).show();
                    }

                    // The input is cleared whether the tag was added or rejected.
                    autoCompleteTextView.setText("");
                }else{
                    Toast.makeText(EditorSubmit.this, "Max three tag allowed", Toast.LENGTH_SHORT).show();
                }


            }
        });

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The add button is enabled only while the tag field holds some text.
                if(charSequence.toString().equals("")){
                    addTag.setEnabled(false);
                }else{
                    addTag.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            // Crosses are enabled above with setEnableCross(true). Tapping one removes that tag by
            // position.
            @Override
            public void onTagCrossClick(int position) {
                tagContainerLayout.removeTag(position);
            }
        });


        // While the title has focus, the formatting toolbar is hidden and the bottom padding drops
        // from 80 to 10. Both are restored when focus leaves.
        questionTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    horiScrollView.setVisibility(view.GONE);
                    scrollView.setPadding(10,10,10,10);
                }else{
                    questionTitle.clearFocus();
                    horiScrollView.setVisibility(view.VISIBLE);
                    scrollView.setPadding(10,10,10,80);
                }
            }
        });



        // Same toolbar and padding switch as the title field, applied to the tag input.
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    horiScrollView.setVisibility(view.GONE);
                    scrollView.setPadding(10,10,10,10);
                }else{
                    autoCompleteTextView.clearFocus();
                    horiScrollView.setVisibility(view.VISIBLE);
                    scrollView.setPadding(10,10,10,80);
                }
            }
        });

    }

    /**
     * Wires the formatting buttons, image insertion, fonts, item layouts and the upload listener,
     * then the preview and post handlers. At the end it renders an empty editor only when not
     * editing.
     */
    private void setUpEditor() {
        findViewById(R.id.action_h1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.updateTextStyle(EditorTextStyle.H1);
            }
        });

        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.updateTextStyle(EditorTextStyle.BOLD);
            }
        });

        findViewById(R.id.action_bulleted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.insertList(false);
            }
        });

        findViewById(R.id.action_unordered_numbered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.insertList(true);
            }
        });

        // requestPermissions is asynchronous. The connectivity check and the picker run in the
        // same click without waiting for the user's answer.
        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                getAllpermission();

                if(!CheckInternetConnection.isOnline(EditorSubmit.this) ){
                    Snackbar.make(findViewById(android.R.id.content), "No! Internet Connection.", Snackbar .LENGTH_LONG)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).setActionTextColor(SubjectActivity.ctx.getResources().getColor(android.R.color.holo_red_light))
                            .show();

                }else{
                    selectImage();

                }

            }
        });

        findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.insertLink();
            }
        });

        // Both maps are keyed by Typeface style constants and map to font asset paths.
        Map<Integer, String> headings = getHeadingTypeface();
        Map<Integer, String> contents = getContentface();
        editor.setHeadingTypeface(headings);
        editor.setContentTypeface(contents);
        editor.setDividerLayout(R.layout.tmpl_divider_layout);
        editor.setEditorImageLayout(R.layout.tmpl_image_view);
        editor.setListItemLayout(R.layout.tmpl_list_item);


        editor.setEditorListener(new EditorListener() {
            @Override
            public void onTextChanged(EditText editText, Editable text) {

                System.out.println("Text : " + text.toString());
                System.out.print("Editable Text : " + text);
                System.out.println("Edit Text : " + editText.getText().toString());
            }

            @Override
            public void onUpload(Bitmap image, final String uuid) {

               Toast.makeText(EditorSubmit.this,uuid,Toast.LENGTH_LONG).show();


                if(control.equals("question"))
                    imageRef = storageReference.child("questions/" + uuid + ".jpg");
                else if(control.equals("answer"))
                    imageRef = storageReference.child("answers/" + uuid + ".jpg");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();

                UploadTask uploadTask = imageRef.putBytes(data);
                // The continuation rethrows a failed upload's exception, so the download URL is
                // requested only after a successful upload. A failure then reaches onComplete as
                // an unsuccessful task.
                uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if(!task.isSuccessful()){
                            throw  task.getException();
                        }
                        return  imageRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {

                        if(task.isSuccessful()){
                            Uri downloadUri = task.getResult();
                            System.out.println("Download Url : " + downloadUri);
                            // getPath is used only for logging. The full URI string goes to the
                            // editor together with the same uuid, linking the URL to the inserted
                            // image.
                            String downloadUrl = downloadUri.getPath();

                            System.out.println("Path : " + downloadUrl);
                            editor.onImageUploadComplete(downloadUri.toString(), uuid);
                            // Dismisses the dialog shown when the crop result arrived, on both
                            // success and failure.
                            progressDialog.dismiss();
                        }else{
                            progressDialog.dismiss();
                        }
                    }
                });

            }
        });

        // Preview checks the same rules as post: questions need a title and at least one tag, and
        // answers must not be an empty editor. It then stores the content in the static fields and
        // opens EditorActivity with control, flag and fromAnswer.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This first serialization is used for the answer emptiness test. Content is
                // serialized again from getContent just before EditorActivity starts.
                previewQuestion  = editor.getContentAsSerialized();
                normalQuestion = questionTitle.getText().toString();

                if(control.equals("question")){

                    if(normalQuestion.equals("")){
                        Toast.makeText(EditorSubmit.this, "Question can not be empty", Toast.LENGTH_SHORT).show();
                        questionTitle.setError("Question can not be empty");
                        questionTitle.requestFocus();
                    } else if(tagContainerLayout.getTags().size()  == 0){

                        Toast.makeText(EditorSubmit.this, "Enter atleast one Question tag", Toast.LENGTH_SHORT).show();

                    }else{

                        previewQuestion  = editor.getContentAsSerialized(editor.getContent());
                        Intent intent = new Intent(EditorSubmit.this, EditorActivity.class);
                        // Only the question path sets CLEAR_TOP. The answer path below starts
                        // EditorActivity without it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("control", control);
                        intent.putExtra("flag",flag);
                        intent.putExtra("fromAnswer",fromAnswer);
                        startActivity(intent);
                    }
                }else{
                    // The literal is the serialized form of an editor holding a single empty INPUT
                    // node, the state of an untouched editor.
                    if(previewQuestion.equalsIgnoreCase("{\"nodes\":[{\"content\":[\"\"],\"contentStyles\":[],\"type\":\"INPUT\"}]}")){
                        Constant.createToast(EditorSubmit.this, "Answer can not be empty");
                    }else{

                        previewQuestion  = editor.getContentAsSerialized(editor.getContent());
                        Intent intent = new Intent(EditorSubmit.this, EditorActivity.class);
                        intent.putExtra("control", control);
                        intent.putExtra("flag",flag);
                        intent.putExtra("fromAnswer",fromAnswer);
                        startActivity(intent);

                    }
                }

            }
        });

        // Post validates, writes the question or answer, deletes the images listed in
        // ImageExtensions.imageArrayList, and then refreshes the caller and finishes. For answers
        // it sends notifications first.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                previewQuestion  = editor.getContentAsSerialized();
                normalQuestion = questionTitle.getText().toString();
                // The dialog is shown before validation. Each validation failure below dismisses
                // it again.
                progressDialog.show();

                if(control.equals("question")) {

                    if(normalQuestion.equals("")){
                        Constant.createToast(EditorSubmit.this, "Question can not be empty");
                        questionTitle.setError("Question can not be empty");
                        questionTitle.requestFocus();
                        progressDialog.dismiss();
                    } else if(tagContainerLayout.getTags().size()  == 0){
                        Constant.createToast(EditorSubmit.this, "Enter atleast one Question tag");
                        progressDialog.dismiss();
                    }else{
                        Date date = new Date();
                        // Stores seconds, not milliseconds: 12345678 ms becomes 12345.
                        long timestamp = System.currentTimeMillis() / 1000;
                        String dateNow = formatter.format(date);
                        System.out.println(dateNow);

                        previewQuestion  = editor.getContentAsSerialized();
                        Question question;

                        // Both strings are rebuilt on every post. Each tag is matched
                        // case-insensitively to a subject, and its id and name are appended with a
                        // trailing space. Tags Math and Physics with ids s1 and s2 give "s1 s2 "
                        // and "Math Physics ". A tag with no match adds nothing.
                        subjectId = "";
                        questionTag = "";
                        for (String tag : tagContainerLayout.getTags()){
                            for(SubjectName subject : subArrayList){
                                if(tag.equalsIgnoreCase(subject.getSubjectName())){
                                    subjectId = subjectId.concat(subject.getSubjectId() + " ");
                                    questionTag = questionTag.concat(subject.getSubjectName() + " ");
                                    break;
                                }
                            }
                        }

                            String key ;
                            // Editing reuses the original question's id as the key. It passes the
                            // original date, id, user id, timestamp, views and subject counts,
                            // then the current date, the current timestamp and true.
                            if(flag != null) {
                                key = TrendingAdapter.forEditQuestion.getQuestionId();
                                question = new Question(previewQuestion,
                                        TrendingAdapter.forEditQuestion.getDate(),
                                        TrendingAdapter.forEditQuestion.getQuestionId(),
                                        TrendingAdapter.forEditQuestion.getUserId(),
                                        subjectId,
                                        TrendingAdapter.forEditQuestion.getTimeStamp(),
                                        TrendingAdapter.forEditQuestion.getViewsCount(),
                                        TrendingAdapter.forEditQuestion.getSubjectCount(),
                                        normalQuestion,
                                        questionTag,
                                        dateNow,
                                        timestamp,
                                        true);

                            }else {
                                 // A new question gets a fresh push key, the current user id, zero
                                 // counts, an empty second date, 0L and false.
                                 key = SubjectActivity.questions.push().getKey();
                                 question = new Question(previewQuestion,
                                        dateNow,
                                        key,
                                        SubjectActivity.userId,
                                        subjectId,
                                        timestamp,
                                        0,
                                        0,
                                        normalQuestion,
                                        questionTag,
                                        "",
                                        0L,
                                        false);
                            }

                            // The write's Task is not observed, so the code moves on to image
                            // deletion without waiting for it.
                            SubjectActivity.questions.child(key).setValue(question);


                            // Each listed URL is resolved to a storage reference and deleted. The
                            // refresh-and-finish step runs only in the callback that brings k up
                            // to the list size.
                            if (ImageExtensions.imageArrayList.size() > 0) {


                                for (String imageUrls : ImageExtensions.imageArrayList) {
                                    progressDialog.show();
                                    // Copied to a final local so the anonymous listener can
                                    // capture it.
                                    final Question finalQuestion = question;
                                    StorageReference photoRef = storage.getReferenceFromUrl(imageUrls);
                                    // addOnCompleteListener fires for failed deletions as well as
                                    // successful ones, so every URL counts toward k.
                                    photoRef.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            k++;
                                            System.out.println("File    " +
                                                    "deleted successfully");

                                            // CHECK ALL DELETIONS COMPLETE WITHIN FOR LOOP
                                            if (ImageExtensions.imageArrayList.size() == k) {

                                                // Before AnswerActivity is recreated, the posted
                                                // question replaces the one in
                                                // TrendingAdapter.forEditQuestion.
                                                if (fromAnswer) {
                                                    TrendingAdapter.forEditQuestion = finalQuestion;
                                                    ((Activity) AnswerActivity.ctx).recreate();
                                                } else {
                                                    ((Activity) SubjectActivity.ctx).recreate(); /// REFRESH SUBJECT ACTIVITY PAGE
                                                }

                                                progressDialog.dismiss();
                                                finish();///// FINISH EDITOR SUBMIT ACTIVITY
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                        }
                                    });
                                }
                            } else {

                                // Without images, the same refresh-and-finish step runs
                                // immediately.
                                if (fromAnswer) {
                                    TrendingAdapter.forEditQuestion = question;
                                    ((Activity) AnswerActivity.ctx).recreate();
                                } else {
                                    ((Activity) SubjectActivity.ctx).recreate(); /// REFRESH SUBJECT ACTIVITY PAGE
                                }
                                progressDialog.dismiss();
                                finish();
                            }

                    }

                } else
                {
                    // Same empty-editor literal as in preview. An untouched answer is not posted.
                    if(previewQuestion.equalsIgnoreCase("{\"nodes\":[{\"content\":[\"\"],\"contentStyles\":[],\"type\":\"INPUT\"}]}")){
                        Constant.createToast(EditorSubmit.this, "Answer can not be empty");
                        progressDialog.dismiss();
                    }
                    else {
                        Date date = new Date();
                        long timestamp = System.currentTimeMillis() / 1000;
                        String dateNow = formatter.format(date);
                        System.out.println(dateNow);

                        previewQuestion = editor.getContentAsSerialized();
                        Answer answer = new Answer();



                            // Editing keeps the original answer id, date, uid, timestamp, showMore
                            // and isBestAnswer values. The question id comes from
                            // TrendingAdapter.forEditQuestion, followed by the current date,
                            // timestamp and true.
                            if(flag != null) {
                                answerId =  AnswersAdapter.forEditAnswer.getAnswerId();

                                answer = new Answer(previewQuestion,
                                             AnswersAdapter.forEditAnswer.getAnswerDate(),
                                             answerId,
                                             AnswersAdapter.forEditAnswer.getUid(),
                                             AnswersAdapter.forEditAnswer.getAnswerTimeStamp(),
                                             AnswersAdapter.forEditAnswer.showMore,
                                             TrendingAdapter.forEditQuestion.getQuestionId(),
                                             AnswersAdapter.forEditAnswer.isBestAnswer,
                                             "Normal Answer",
                                             true,
                                             dateNow,
                                             timestamp);

                            }else {
                               // push() here only generates a key under the question's answer
                               // list; the answer is written at that key below.
                               answerId = AnswerActivity.answers.child(AnswerActivity.questionId).push().getKey();
                                answer = new Answer(previewQuestion,
                                        dateNow,
                                        answerId,
                                        SubjectActivity.userId,
                                        timestamp,
                                        false,
                                        AnswerActivity.questionId,
                                        false,
                                        "Normal Answer",
                                        false,
                                        "",
                                        0L);
                            }

                        // Each answer is written twice, once under answers/<questionId>/<answerId>
                        // and once under answerSearch/<answerId>.
                        AnswerActivity.answers.child(AnswerActivity.questionId).child(answerId).setValue(answer);
                        AnswerActivity.answerSearch.child(answerId).setValue(answer);

                        // After all deletions have completed, the notification chain starts with
                        // the same question-author check used when no images are listed.
                        if (ImageExtensions.imageArrayList.size() > 0) {

                            for (String imageUrls : ImageExtensions.imageArrayList) {

                                progressDialog.show();
                                StorageReference photoRef = storage.getReferenceFromUrl(imageUrls);
                                photoRef.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        k++;
                                        System.out.println("File    " +
                                                "deleted successfully");

                                        // CHECK ALL DELETIONS COMPLETE WITHIN FOR LOOP
                                        if (ImageExtensions.imageArrayList.size() == k) {

                                            // When the poster is not the question's author, the
                                            // author's isSubmittedQuestions setting is read.
                                            // "true" adds the author to the notify list, and both
                                            // outcomes continue with createArrayList.
                                            if (!SubjectActivity.userId.equals(AnswerActivity.uid)) {
                                                SubjectActivity.usersSetting.child(AnswerActivity.uid).child("isSubmittedQuestions").addListenerForSingleValueEvent(new ValueEventListener() {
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
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                    }
                                });
                            }
                        } else {

                            // When offline, the notification chain is skipped entirely, and the
                            // caller is refreshed and this screen finished right away.
                            if (!CheckInternetConnection.isOnline(EditorSubmit.this)) {

                                if(control.equals("answer")) {
                                    ((Activity) AnswerActivity.ctx).recreate(); /// REFRESH ANSWER ACTIVITY PAGE
                                    finish();
                                    progressDialog.dismiss();
                                }else if(control.equals("question")){
                                    ((Activity) SubjectActivity.ctx).recreate(); /// REFRESH SUBJECT ACTIVITY PAGE
                                    finish();
                                    progressDialog.dismiss();
                                }

                            }else{
                                // When online, this follows the same author check as the deletion
                                // path, leading to createArrayList.
                                if (!SubjectActivity.userId.equals(AnswerActivity.uid)) {

                                    SubjectActivity.usersSetting.child(AnswerActivity.uid).child("isSubmittedQuestions").addListenerForSingleValueEvent(new ValueEventListener() {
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



                }


            }
        });


        /////////// Render an empty editor when not editing
        if(flag== null) {
            render();
        }
        questionTitle.requestFocus();
    }


    /**
     * Draws a rectangle with a 4 px white stroke and 4 px corner radius as the button background.
     */
    public static void setGhost(Button button) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(4, Color.WHITE);
        gd.setCornerRadius(4);
        button.setBackgroundDrawable(gd);
    }


    /**
     * Renders an empty editor. It is used only when no existing content was loaded.
     */
    private void render() {
        editor.render();
    }

    /**
     * Shows a bottom-anchored dialog with camera, gallery and cancel options. Results come back
     * through onActivityResult under REQUEST_CODE_CAMERA or RESULT_LOAD_IMAGE.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(EditorSubmit.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {



                if (items[item].equals("Take Photo")) {
                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        // At or below M, a MediaStore row is inserted and its URI given to the
                        // camera. Newer versions create a file in DCIM/Camera and share it through
                        // FileProvider.
                        if(currentAPIVersion <= Build.VERSION_CODES.M) {
                            values = new ContentValues();
                            values.put(Images.Media.TITLE, "New Picture");
                            values.put(Images.Media.DESCRIPTION, "From your Camera");
                            photoURI = getContentResolver().insert(
                                    Images.Media.EXTERNAL_CONTENT_URI, values);
                            System.out.println("Take Photo : " + photoURI.getPath());
                        }else{
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            }  catch (Exception e) {
                                Constant.createToast(EditorSubmit.this, "Unable to create the image file");
                                // If the file cannot be created, a toast is shown and the camera
                                // is not launched.
                                return;
                            } if (photoFile != null) {
                                // The authority is the package name plus ".fileprovider". It must
                                // match the provider declared for the app.
                                String authority = getApplication().getPackageName() + ".fileprovider";
                                photoURI = FileProvider.getUriForFile(EditorSubmit.this, authority, photoFile);
                            }
                        }
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(cameraIntent,REQUEST_CODE_CAMERA);
                }else if (items[item].equals("Choose from Library")) {
                    // ACTION_PICK on external images lets the user choose an existing photo.
                    // onActivityResult then sends it straight to cropping.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                }else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        alert.getWindow().setGravity(Gravity.BOTTOM);
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        alert.show();
    }

    /**
     * Reads every answer of the current question. For each one it reads the author's
     * isSubmittedAnswers setting, adding authors with "true" other than the current user. When the
     * callback count reaches the number of answers, it moves on to myTiksNotification; with no
     * answers it moves on directly.
     */
    public void createArrayList(){

        // Resets the shared counter before this round of callbacks starts incrementing it.
        i = 0;
        AnswerActivity.answers.child(AnswerActivity.questionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                    if (dataSnapshot.getChildrenCount() != 0) {
                        for ( final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // One settings read per answer, so an author with several answers is
                            // added several times. sendNotification removes those duplicates.
                            SubjectActivity.usersSetting.child(snapshot.child("uid").getValue().toString()).child("isSubmittedAnswers").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot settingSnapshot) {
                                    i++;
                                    if (settingSnapshot.getValue().toString().equals("true")) {

                                        if (!SubjectActivity.userId.equals(snapshot.child("uid").getValue().toString())) {

                                            userFollowerArrayList.add(new User(snapshot.child("uid").getValue().toString()));

                                        }
                                    }

                                    if (dataSnapshot.getChildrenCount() == i) {
                                        myTiksNotification();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                    } else{
                        myTiksNotification();
                    }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the whole myTiks node, then rereads each child by key. A child counts when any of its
     * sub-children has a non-empty child named after the current question id; its key is added to
     * tikUserList unless it is the current user. After all children, each listed user's
     * isTikkedQuestions setting decides whether they join userFollowerArrayList, and
     * sendNotification runs once every read has returned.
     */
    public void myTiksNotification(){

           i = 0;
           AnswerActivity.myTiks.addListenerForSingleValueEvent(new ValueEventListener() {
               @Override
               public void onDataChange(final DataSnapshot dataSnapshot) {

                   if(dataSnapshot.getChildrenCount() !=  0) {
                       for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {
                           AnswerActivity.myTiks.child(snapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                               @Override
                               public void onDataChange(DataSnapshot tikSnapshot) {
                                   i++;
                                   for (DataSnapshot subjectSnapshot : tikSnapshot.getChildren()) {
                                       if (subjectSnapshot.child(AnswerActivity.questionId).getChildrenCount() != 0) {
                                           if (!SubjectActivity.userId.equals(snapshot.getKey())) {
                                               tikUserList.add(new User(snapshot.getKey()));
                                           }
                                           // One matching sub-child is enough, so each myTiks
                                           // child adds its key at most once.
                                           break;
                                       }
                                   }

                                   if (dataSnapshot.getChildrenCount() == i) {

                                       // The counter is reset again before the second round of
                                       // reads, which counts isTikkedQuestions replies.
                                       i = 0;
                                       if (tikUserList.size() != 0) {
                                           for (final User tikUser : tikUserList) {

                                               SubjectActivity.usersSetting.child(tikUser.getUid()).child("isTikkedQuestions").addListenerForSingleValueEvent(new ValueEventListener() {
                                                   @Override
                                                   public void onDataChange(DataSnapshot dataSnapshot) {
                                                       i++;

                                                       if (dataSnapshot.getValue().toString().equals("true")) {

                                                           userFollowerArrayList.add(new User(tikUser.getUid()));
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
                                           // With no matching users, the settings reads are
                                           // skipped and notifications are sent to whoever was
                                           // collected so far.
                                           sendNotification();
                                       }

                                   }
                               }

                               @Override
                               public void onCancelled(DatabaseError databaseError) {

                               }
                           });
                       }
                   }else{
                       // An empty myTiks node goes straight to sending.
                       sendNotification();
                   }

               }
               @Override
               public void onCancelled(DatabaseError databaseError) {

               }
           });
       }


    /**
     * With nobody to notify, it refreshes the caller and finishes. Otherwise it removes duplicate
     * uids, reads each remaining user's FirebaseTokenId children into one JSON array, and sends a
     * single message once every read has returned, or refreshes and finishes if no tokens were
     * found.
     */
    public  void sendNotification(){
        if (userFollowerArrayList.size() == 0) {
            if (control.equals("answer")) {
                ((Activity) AnswerActivity.ctx).recreate(); /// REFRESH ANSWER ACTIVITY PAGE
                finish();
                progressDialog.dismiss();
            } else if (control.equals("question")) {
                ((Activity) SubjectActivity.ctx).recreate(); /// REFRESH SUBJECT ACTIVITY PAGE
                finish();
                progressDialog.dismiss();
            }
        } else {
            /////////////////////////REMOVE DUPLICATE VALUES //////////////////////
            for (int i = 0; i < userFollowerArrayList.size(); i++) {
                // This loop's i is a local that shadows the field. After a removal, j-- rechecks
                // the element that shifted into slot j. For uids [a, b, a, a], the two later a's
                // are removed one after another, leaving [a, b].
                for (int j = i + 1; j < userFollowerArrayList.size(); j++) {
                    if (userFollowerArrayList.get(i).getUid().equals(userFollowerArrayList.get(j).getUid())) {
                        userFollowerArrayList.remove(j);
                        j--;
                    }
                }
            }

            // Outside the loop, i again refers to the field. It is reset here to count the token
            // reads.
            i = 0;
            final JSONArray jsonArray = new JSONArray(); /////// ADD FCM TOKEN KEY IN ARRAY
            for (final User user : userFollowerArrayList) {
                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                System.out.println("User : " + user.getUid());
                AnswerActivity.users.child(user.getUid()).child("FirebaseTokenId").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        i++;

                        // Each child key under FirebaseTokenId is added as a token, so a user with
                        // several keys contributes several registration ids.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            jsonArray.put(snapshot.getKey());
                        }

                        if (userFollowerArrayList.size() == i) {
                            if (jsonArray.length() != 0) {
                                String message = "";
                                // An empty name produces a generic message; otherwise
                                // SubjectActivity.uName is prefixed to the reply text.
                                if (Constant.uName.equals(""))
                                    message = "Someone Replied on Question";
                                else
                                    message = SubjectActivity.uName  + " Replied on Question";

                                sendMessage(message, jsonArray, JSON, AnswerActivity.questionId);

                            } else {
                                if (control.equals("answer")) {
                                    ((Activity) AnswerActivity.ctx).recreate(); /// REFRESH ANSWER ACTIVITY PAGE
                                    finish();
                                    progressDialog.dismiss();
                                } else if (control.equals("question")) {
                                    ((Activity) SubjectActivity.ctx).recreate(); /// REFRESH SUBJECT ACTIVITY PAGE
                                    finish();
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
     * Builds the payload off the main thread with three parts: a notification object (body and
     * click_action), a data object (message, "deep", "question", sender id, question id and
     * answerId), and the token array as registration_ids. The JSON is posted through postToFCM,
     * and the result is handled on the UI thread.
     */
    public  void sendMessage( final String message,final  JSONArray jsonArray, MediaType JSON,final String questionId){
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    JSONObject jGcmData = new JSONObject();
                    JSONObject jData = new JSONObject();
                    jData.put("body", message);
                    jData.put("click_action", ".SplashActivity");

                    //custom notification data here
                    JSONObject jCustomNotificationData = new JSONObject();
                    jCustomNotificationData.put("message",message);
                    jCustomNotificationData.put("control", "deep");
                    jCustomNotificationData.put("flag", "question");
                    jCustomNotificationData.put("userId",  SubjectActivity.userId);
                    jCustomNotificationData.put("questionId",  questionId);
                    jCustomNotificationData.put("answerId",  answerId);
                    jGcmData.put("notification", jData);
                    jGcmData.put("data", jCustomNotificationData);
                    jGcmData.put("registration_ids", jsonArray);

                    // Get Response
                    String response = postToFCM(jGcmData.toString(), JSON);
                    Log.d("TAG", "Result: " + response);
                    // Any exception while building or sending is printed, and null is returned,
                    // which sends onPostExecute into its failure toast.
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {

                if(response != null) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        int success, failure;
                        // getInt throws JSONException when either field is missing. Such a
                        // response takes the failure toast path instead of finishing.
                        success = resultJson.getInt("success");
                        failure = resultJson.getInt("failure");
                        // The two counts are parsed but do not change the outcome: any response
                        // that parses refreshes the caller and finishes.
                        if (control.equals("answer")) {
                            ((Activity) AnswerActivity.ctx).recreate(); /// REFRESH ANSWER ACTIVITY PAGE
                            finish();
                            progressDialog.dismiss();
                        } else if (control.equals("question")) {
                            ((Activity) SubjectActivity.ctx).recreate(); /// REFRESH SUBJECT ACTIVITY PAGE
                            finish();
                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // On failure the dialog is dismissed but the screen stays open, and the
                        // post already written is kept.
                        Toast.makeText(EditorSubmit.this, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }else {
                    Toast.makeText(EditorSubmit.this, "Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Performs a blocking OkHttp call, so it must run off the main thread, as it does from
     * doInBackground. The body is returned as text whatever the HTTP status.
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
     * Creates a uniquely named file in DCIM/Camera. The name has a "JPEG_" prefix and a time
     * stamp, and createTempFile adds a random part and the ".jpg" suffix. A failure is logged and
     * rethrown to the caller.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = null;

        try {
            image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }


        // The stored path carries a "file:" prefix. saveImageToGallery later replaces it with a
        // plain path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    /**
     * If any of the three permissions is missing, all three are requested again in one call. This
     * method returns without waiting for the result.
     */
    private void getAllpermission(){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, locationPermissions, REQUEST_CODE_LOCATIONlC);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            ////////////////// Capture Image Action /////////////////////
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK ) {

                    thumbnail = null;

                    if(currentAPIVersion <= Build.VERSION_CODES.M) {
                        try {
                            thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), photoURI);
                            saveImageToGallery(thumbnail, REQUEST_CODE_CAMERA );

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{

                        try {
                            thumbnail = BitmapFactory.decodeFile(photoURI.getPath());
                            galleryAddPic(REQUEST_CODE_CAMERA);

                        }catch(Exception d){
                            d.printStackTrace();
                        }
                    }

                }else
                    progressDialog.dismiss();
                break;

            // A null intent means the pick was cancelled. resultCode is not checked here, only the
            // presence of data.
            case RESULT_LOAD_IMAGE:
                if (data != null) {
                    photoURI = data.getData(); //// GET IMAGE URI

                    String picturePath = photoURI.getPath();
                    System.out.println("Gallery Path : " + picturePath);

                    ////////// IMAGE  SELECT FROM GALLERY THAN CROP IMAGE /////////////////////////////
                    outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(photoURI, outputUri).withAspect(0,0).start(EditorSubmit.this);

                } else
                    progressDialog.dismiss();
                break;
            ////////// CROP IMAGE ACTION //////////////////////////////////////////////////
            case Crop.REQUEST_CROP:

                if (resultCode == RESULT_OK) {

                    // The dialog stays up until the upload in onUpload completes or fails.
                    progressDialog.show();

                    thumbnail = null;
                    if(currentAPIVersion <= Build.VERSION_CODES.M) {
                        try {
                            thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
                            saveImageToGallery(thumbnail, RESULT_CROP);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            thumbnail = BitmapFactory.decodeFile(outputUri.getPath());
                            galleryAddPic(RESULT_CROP);
                        }catch(Exception d){
                            d.printStackTrace();
                        }
                    }

                    try {
                        // Scales to the same width and height. If decoding left thumbnail null,
                        // this throws, the exception is caught and logged, and no image is
                        // inserted.
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth(), thumbnail.getHeight(), false);

                        editor.insertImage(thumbnail);
                    }catch (Exception e){
                        e.printStackTrace();
                    }




                } else
                    progressDialog.dismiss();
                break;

        }
    }


    /**
     * Broadcasts a media scan for mCurrentPhotoPath. Unless called for a crop result, it also
     * starts cropping photoURI into the cache file, which keeps the camera path and the crop path
     * from looping.
     */
    private void galleryAddPic(int flagResult) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(mCurrentPhotoPath));
        System.out.println("Content URI : " + contentUri);

        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);

        if(flagResult != RESULT_CROP) {
            outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Crop.of(photoURI, outputUri).withAspect(0, 0).start(EditorSubmit.this);
        }
    }

    private void saveImageToGallery(Bitmap bitmap,int requestCode) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          // Scales so the longer side becomes 1200 px. A 4000×3000 image gets scale 0.3 and
          // becomes 1200×900; a 600×400 image gets scale 2 and is enlarged to 1200×800.
          float scale = 1200f / Math.max(bitmap.getWidth(), bitmap.getHeight());
          bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
        final int compressQuality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bytes);

        // The JPEG bytes go into a new file from createImageFile, and mCurrentPhotoPath is
        // switched to that file's plain path for galleryAddPic.
        File f = createImageFile();
        mCurrentPhotoPath = f.toString();

        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);

            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        String picturePath = f.getAbsolutePath();
        System.out.println("Save Image Gallery : "+picturePath);
        Uri contentUri = Uri.fromFile(f);

        //////////////// ADD PICTURE IN GALLERY //////////////////////////////////////////
        galleryAddPic(requestCode);

    }

    /**
     * Confirms before leaving when work would be lost: in question mode when the title is not
     * empty, in answer mode when the editor differs from the empty serialized state. Confirming
     * finishes the activity; Cancel keeps it open.
     */
    @Override
    public void onBackPressed() {

            if (control.equals("question")) { ///////////// CHECK QUESTION OR ANSWER STRING
                if(!questionTitle.getText().toString().equals("")) {
                    AlertDialog alert = new AlertDialog.Builder(EditorSubmit.this, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Exit Editor?")
                            .setMessage("Question will be discarded?")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditorSubmit.this.finish();

                                }
                            }).setNegativeButton("Cancel", null)
                            .create();
                    alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alert.show();
                }else {
                    super.onBackPressed();
                }
            } else {

                // Compares against the same empty-editor literal used by preview and post.
                if(!editor.getContentAsSerialized().equals("{\"nodes\":[{\"content\":[\"\"],\"contentStyles\":[],\"type\":\"INPUT\"}]}")) { ///////////// CHECK QUESTION OR ANSWER STRING
                    AlertDialog alert = new AlertDialog.Builder(EditorSubmit.this, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Exit Editor?")
                            .setMessage("Answer will be discarded?")
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditorSubmit.this.finish();

                                }
                            }).setNegativeButton("Cancel", null)
                            .create();
                    alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    alert.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alert.show();
                }else{
                    super.onBackPressed();
                }
            }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed, so the discard confirmation applies
        // there too.
        switch (item.getItemId()) { // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Heading fonts by style: NORMAL and BOLD_ITALIC use the bold face, while BOLD and ITALIC use
     * the heavy face.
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
     * Body text fonts by style, with one Lato asset for each of the four Typeface styles.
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
