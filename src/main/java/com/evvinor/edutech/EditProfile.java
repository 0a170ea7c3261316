/*
 * Lets the signed-in user edit their profile, choose which fields are shown, replace the profile
 * photo, and save everything to Firebase. onCreate fills the form from the User and UserMetaData
 * objects held in static fields of ProfileActivity. The submit button checks the form and then
 * calls updateUser, which checks that no other account has the same user name; it then calls
 * updateFullProfile, which recomputes the profile completion level and bronze count and saves all
 * records in a fixed order. Tapping the photo leads through selectImage and the camera or gallery
 * into onActivityResult, which crops the image and uploads it to Firebase Storage. The *_s string
 * fields are filled by the submit handler and read later by the asynchronous save callbacks.
 * photoURI, outputUri and mCurrentPhotoPath carry the image between the capture, save, crop and
 * upload steps.
 */
package com.evvinor.edutech;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.evvinor.JavaClasses.CheckInternetConnection;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.Validation;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * The activity owns one progress dialog that is shown and hidden by the submit flow, the upload
 * flow and the database callbacks. Any new asynchronous path must dismiss it on every outcome, or
 * the form stays blocked.
 */
public class EditProfile extends AppCompatActivity {
    /**
     * RESULT_LOAD_IMAGE and RESULT_CAPTURE_IMAGE are request codes for startActivityForResult.
     * RESULT_CROP is never used as a request code, because the crop screen reports back under
     * Crop.REQUEST_CROP. It is only passed as the value argument of saveImageToGallery and
     * galleryAddPic, to tell them not to start another crop.
     */
    private static final int RESULT_LOAD_IMAGE = 123, RESULT_CAPTURE_IMAGE = 12, RESULT_CROP = 789;
    private EditText userName, fullname, email, contact_no, college, company, designation, location, aboutMe, company_location;
    private Button submit;
    private RadioButton male, female, graduate, under_graduate, post_graduate, working_btn, not_working;
    private RadioGroup gender, qualification, work;
    /**
     * gender_s and qualification_s hold the chosen radio option, and an empty string means nothing
     * is chosen. They are set from the stored user in onCreate and changed by
     * onRadioButtonClicked, because these choices have no text field to read on submit.
     */
    private String qualification_s = "", gender_s = "", birthday_s = "";
    private TextView birthday;
    private ImageView userProfile,toolTip;
    private DatabaseReference users, userMetaData,usersMileStone;
    /**
     * departureDate holds the last date picked in the birthday dialog, formatted as dd/MM/yyyy.
     * The submit handler reads the birthday from the TextView, not from this field.
     */
    private String userId,picturePath,departureDate="";
    private Intent cameraIntent,CropIntent;
    private ProgressDialog progressDialog;
    private ScrollView scrollView;
    private LinearLayout company_layout,designation_layout,company_location_layout;
    /**
     * Each switch is a per-field visibility flag saved in UserMetaData. While a switch is on, the
     * submit handler also makes its field required.
     */
    private Switch isFullName, isGender, isBirthday, isEmailId, isContactNo, isQualification, isCollege, isCompany, isDesiganation, isLocation, isAboutMe,isCompanyLoc;
    private AwardModel award;
    /**
     * The API level is checked against Marshmallow to choose the image path. Up to M, the camera
     * writes to a MediaStore content URI. Above M, it writes to a private file shared through
     * FileProvider.
     */
    private int currentAPIVersion;
    /**
     * The root reference of the default Firebase Storage bucket, assigned in onCreate. When a
     * profile picture already exists, a local variable with the same name in onActivityResult
     * hides this field.
     */
    public static StorageReference storageReference;
    /**
     * Where the current upload is stored. The download-URL continuation reads it after the upload
     * finishes, so it must not be reassigned before that callback runs.
     */
    private StorageReference imageRef;
    final FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * photoURI is the camera's output target or the image picked from the gallery. outputUri is
     * the crop result, always the file named "cropped" in the cache directory, so each crop
     * overwrites the previous one.
     */
    private Uri photoURI,outputUri;
    private Bitmap thumbnail;
    /**
     * mCurrentPhotoPath is the absolute path of the last file made by createImageFile, and
     * galleryAddPic reads it. The other strings are snapshots of the form taken when submit is
     * pressed; they are read by updateUser and updateFullProfile after the database answers.
     */
    private String mCurrentPhotoPath,fullname_s,username_s,email_s,contact_no_s,college_s,company_s,designation_s,location_s,about_s,comapny_loc;
    private ContentValues values;
    /**
     * Mirrors the working / not-working radio buttons. It decides whether company details count
     * toward the top profile level, and it is saved in UserMetaData.
     */
    private boolean isWorking = false;
    /**
     * Request code used when asking for permissions. The array below holds the storage read,
     * storage write and camera permissions, and all three are requested together.
     */
    public static final int REQUEST_CODE_LOCATIONlC = 1;
    private String [] locationPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    /**
     * person and userMeta start as the objects ProfileActivity loaded. updateFullProfile replaces
     * them with new objects built from the form before writing them to the database.
     */
    private User person;
    private UserMetaData userMeta;
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress dialog is set up before any listener can show it, and every view must be
        // found before person's values are copied into it below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Sets up the shared progress dialog once with a transparent window and a custom layout,
        // then hides it, so every later show() reuses this look. A BadTokenException from the
        // first show is ignored so that setup can continue.
        progressDialog = new ProgressDialog(EditProfile.this,ProgressDialog.THEME_HOLO_DARK);
        try{progressDialog.show();}catch (WindowManager.BadTokenException e){}
        progressDialog.setCancelable(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        progressDialog.getWindow().setBackgroundDrawable(colorDrawable);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.dismiss();

        birthday = (TextView) findViewById(R.id.birthday);
        userProfile = (ImageView) findViewById(R.id.user_profile);
        // Opens a date picker that starts on the stored birthday if one is set, and on today if
        // the label still shows the "dd/MM/yyyy" placeholder.
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date birthDate = null;
                int day,month,year;
                if(!birthday.getText().toString().equalsIgnoreCase("dd/MM/yyyy")){
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        // Parses the shown text back into a date. For example, "05/03/1998" gives
                        // year 1998, month 2 (Calendar months count from zero) and day 5, which is
                        // the form DatePickerDialog expects.
                        birthDate = sdf.parse(birthday.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(birthDate);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }
                else{
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }
                // The picker returns a zero-based month, and Calendar.set uses the same
                // convention, so formatting gives the original text again. For example, (1998, 2,
                // 5) becomes "05/03/1998".
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditProfile.this, R.style.TimePickerTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar calDep = Calendar.getInstance();
                        calDep.set(year, month, day);
                        Date date = new Date(calDep.getTimeInMillis());
                        SimpleDateFormat formatDep = new SimpleDateFormat("dd/MM/yyyy");
                        departureDate = formatDep.format(date);

                        birthday.setText(departureDate);
                    }
                },year, month, day);
                // Capping the picker at the current time stops a birthday in the future from being
                // chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });


        // Both objects come from static fields of ProfileActivity, so this screen works only after
        // ProfileActivity has loaded them. Their getters are called below without null checks.
        person = ProfileActivity.person;
        userMeta = ProfileActivity.userMeta;

        // Requires a signed-in Firebase user. The uid is the key of this user's entries under all
        // three database nodes below.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Three top-level nodes, each keyed by uid: the profile itself, the per-field visibility
        // flags, and the milestone record that holds the bronze count and profile level.
        users = FirebaseDatabase.getInstance().getReference("users");
        userMetaData = FirebaseDatabase.getInstance().getReference("UsersMetaData");
        usersMileStone = FirebaseDatabase.getInstance().getReference("UsersMilestone");

        company_layout = (LinearLayout) findViewById(R.id.company_layout);
        designation_layout = (LinearLayout) findViewById(R.id.designation_layout);
        company_location_layout = (LinearLayout) findViewById(R.id.company_location_layout);

        isFullName = (Switch) findViewById(R.id.switch_fullname);
        isGender = (Switch) findViewById(R.id.switch_gender);
        isBirthday = (Switch) findViewById(R.id.switch_birthday);
        isEmailId = (Switch) findViewById(R.id.switch_email);
        isContactNo = (Switch) findViewById(R.id.switch_contact);
        isQualification = (Switch) findViewById(R.id.switch_qualification);
        isCollege = (Switch) findViewById(R.id.switch_college);
        isCompany = (Switch) findViewById(R.id.switch_company);
        isDesiganation = (Switch) findViewById(R.id.switch_designation);
        isLocation = (Switch) findViewById(R.id.switch_location);
        isAboutMe = (Switch) findViewById(R.id.switch_aboutme);
        isCompanyLoc = (Switch) findViewById(R.id.switch_company_loc);

        currentAPIVersion = Build.VERSION.SDK_INT;
        storageReference = storage.getReference();
        submit = (Button) findViewById(R.id.submit_data);
        userName = (EditText) findViewById(R.id.user_name);
        fullname = (EditText) findViewById(R.id.fullname);
        email = (EditText) findViewById(R.id.email_id);
        contact_no = (EditText) findViewById(R.id.contact);
        college = (EditText) findViewById(R.id.college);
        company = (EditText) findViewById(R.id.company);
        designation = (EditText) findViewById(R.id.designation);
        location = (EditText) findViewById(R.id.location);
        aboutMe = (EditText) findViewById(R.id.about_the_user);
        company_location = (EditText) findViewById(R.id.company_location);

        // Copies the saved visibility flags into the switches. The same switches decide which
        // fields the submit handler requires.
        isFullName.setChecked(userMeta.isFullName);
        isGender.setChecked(userMeta.isGender);
        isBirthday.setChecked(userMeta.isBirthday);
        isEmailId.setChecked(userMeta.isEmailId);
        isContactNo.setChecked(userMeta.isContactNo);
        isQualification.setChecked(userMeta.isQualification);
        isCollege.setChecked(userMeta.isCollege);
        isCompany.setChecked(userMeta.isCompany);
        isDesiganation.setChecked(userMeta.isDesignation);
        isLocation.setChecked(userMeta.isLocation);
        isAboutMe.setChecked(userMeta.isAboutMe);
        isCompanyLoc.setChecked(userMeta.isCompanyLoc);

        // The picture is loaded only when a URL is stored. An empty string means the user has no
        // picture yet, and updateFullProfile treats that as an incomplete profile.
        if(!person.getProfilePicUrl().equalsIgnoreCase("")){
            Picasso.with(EditProfile.this).load(person.getProfilePicUrl()).into(userProfile);
        }
        userName.setText(person.getUser_name());
        fullname.setText(person.getFullName());
        // An empty stored birthday shows the placeholder text. The submit handler turns the
        // placeholder back into an empty string, so the placeholder is never saved.
        if(person.getBirthday().equals("")){
            birthday.setText("dd/MM/yyyy");
        }
        else{
            // birthday_s is preset so it holds the stored value even before the first submit
            // snapshot.
            birthday_s = person.getBirthday();
            birthday.setText(person.getBirthday());
        }
        email.setText(person.getEmailId());
        contact_no.setText(person.getContactNo());
        college.setText(person.getCollege());
        company.setText(person.getCompany());
        designation.setText(person.getDesignation());
        location.setText(person.getLocation());
        company_location.setText(person.getCompanyLocation());
        aboutMe.setText(person.getAboutMe());
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        under_graduate = (RadioButton) findViewById(R.id.under_graduate);
        graduate = (RadioButton) findViewById(R.id.graduate);
        post_graduate = (RadioButton) findViewById(R.id.post_graduate);
        working_btn = (RadioButton) findViewById(R.id.working);
        not_working = (RadioButton) findViewById(R.id.not_working);

        toolTip = (ImageView) findViewById(R.id.tooltip);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Only the exact strings "Male" and "Female" select a button. Any other stored value
        // leaves gender_s empty and both buttons unchecked.
        switch (person.getGender()) {
            case "Male":
                gender_s = "Male";
                male.setChecked(true);
                break;
            case "Female":
                gender_s = "Female";
                female.setChecked(true);
                break;
        }

        // The working flag comes from the metadata, not the user record. It sets isWorking and
        // shows the company, designation and company-location rows only for working users.
        if (userMeta.isWorking) {
            isWorking = true;
            company_layout.setVisibility(View.VISIBLE);
            designation_layout.setVisibility(View.VISIBLE);
            company_location_layout.setVisibility(View.VISIBLE);
            working_btn.setChecked(true);
        } else {
            isWorking = false;
            company_layout.setVisibility(View.GONE);
            designation_layout.setVisibility(View.GONE);
            company_location_layout.setVisibility(View.GONE);
            not_working.setChecked(true);
        }

        // Same mapping as gender. Only the three exact labels select a button, and any other value
        // leaves qualification_s empty.
        switch (person.getQualification()){
            case "Under-graduate":
                qualification_s = "Under-graduate";
                under_graduate.setChecked(true);
                break;

            case "Graduate":
                qualification_s = "Graduate";
                graduate.setChecked(true);
                break;

            case "Post-graduate":
                qualification_s = "Post-graduate";
                post_graduate.setChecked(true);
                break;
        }

        // Takes a snapshot of every field into the *_s strings, then checks the fields in a fixed
        // order and stops at the first problem. The focus therefore goes to the first invalid
        // field from the top of this sequence.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username_s = userName.getText().toString();
                fullname_s = fullname.getText().toString();
                // Turns the placeholder label into an empty birthday, so the required-field check
                // and the award tiers see it as missing.
                birthday_s = birthday.getText().toString().equals("dd/MM/yyyy") ? "" : birthday.getText().toString();
                email_s = email.getText().toString();
                contact_no_s = contact_no.getText().toString();
                company_s = company.getText().toString();
                college_s = college.getText().toString();
                designation_s = designation.getText().toString();
                location_s = location.getText().toString();
                about_s = aboutMe.getText().toString();
                comapny_loc = company_location.getText().toString();

                // The user name is required whether or not any switch is on, so updateFullProfile
                // can rely on it not being empty.
                if(username_s.equalsIgnoreCase("")){
                    userName.setError("Username can't be empty");
                    userName.requestFocus();
                    return;
                }

                // The rule for each switch: a field shown publicly must not be blank. With the
                // switch off, an empty value is accepted and saved as an empty string.
                if(isFullName.isChecked() && fullname_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    fullname.setError("Fullname can't be empty");
                    fullname.requestFocus();
                    return;
                }

                if(isEmailId.isChecked() && email_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    email.setError("Email ID can't be empty");
                    email.requestFocus();
                    return;
                }
                // The format check runs only on a non-empty address. An empty email with its
                // switch off passes both checks.
                if(!Validation.validateEmaildID(email_s) && !email_s.equals("")){
                    email.setError("Email ID is Invalid");
                    email.requestFocus();
                    return;
                }

                if(isContactNo.isChecked() && contact_no_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    contact_no.setError("Contact no. can't be empty");
                    contact_no.requestFocus();
                    return;
                }

                // Same rule for the phone number: an empty value skips the format check, and only
                // a non-empty value must pass Validation.validateMobileNumber.
                if(!Validation.validateMobileNumber(contact_no_s) && !contact_no_s.equals("")){
                    contact_no.setError("Mobile number is Invalid");
                    contact_no.requestFocus();
                    return;
                }

                if(isLocation.isChecked() && location_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    location.setError("Location can't be empty");
                    location.requestFocus();
                    return;
                }

                // Gender has no text field to mark with an error, so only toasts tell the user
                // what is missing.
                if(isGender.isChecked() && gender_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    Constant.createToast(EditProfile.this,"Select Gender");
                    return;
                }

                if(isBirthday.isChecked() && birthday_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    birthday.setError("Birthday can't be empty");
                    birthday.requestFocus();
                    return;
                }

                // Qualification, like gender, is a radio choice, so the check reads
                // qualification_s rather than a view.
                if(isQualification.isChecked() && qualification_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    Constant.createToast(EditProfile.this,"Select Qualification");
                    return;
                }

                if(isCollege.isChecked() && college_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    college.setError("College can't be empty");
                    college.requestFocus();
                    return;
                }

                if(isCompany.isChecked() && company_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    company.setError("Comapny can't be empty");
                    company.requestFocus();
                    return;
                }

                if(isDesiganation.isChecked() && designation_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    designation.setError("Designation can't be empty");
                    designation.requestFocus();
                    return;
                }

                // A company field can only be blank here with its switch on while the user is
                // working. Choosing not-working clears these fields and turns off their switches.
                if(isCompanyLoc.isChecked() && comapny_loc.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    company_location.setError("Company Location can't be empty");
                    company_location.requestFocus();
                    return;
                }

                if(isAboutMe.isChecked() && about_s.equals("")){
                    Constant.createToast(EditProfile.this,getString(R.string.cannot_null));
                    aboutMe.setError("About can't be empty");
                    aboutMe.requestFocus();
                    return;
                }

                // The dialog shown here is dismissed by updateUser or updateFullProfile, depending
                // on how the save ends.
                progressDialog.show();
                updateUser();
            }
        });

        // Shows a help tooltip below the icon, no wider than the scroll view. A touch inside or
        // outside closes it, and closePolicy also receives a 3000 ms timeout.
        toolTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tooltip.make(EditProfile.this,
                        new Tooltip.Builder(101)
                                .anchor(toolTip, Tooltip.Gravity.BOTTOM)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false)
                                        .outsidePolicy(true, false), 3000)
                                .text(getString(R.string.tooltip_edit))
                                .maxWidth(scrollView.getWidth())
                                .withArrow(true)
                                .withOverlay(true)
                                .build()
                ).show();
            }
        });

        // The permission request does not block, so the photo source dialog opens at once, even
        // before the user has answered the permission prompt.
        userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllpermission();
                selectImage();
            }
        });
    }

    /**
     * Asks for all three permissions in one request if any one of them is missing. When all are
     * granted, it does nothing.
     */
    private void getAllpermission(){
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, locationPermissions, REQUEST_CODE_LOCATIONlC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three results in turn: camera capture, gallery pick, and crop. The first two
        // lead to the crop screen, and only a successful crop uploads anything.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // After a capture, the full image is in photoURI. Up to M it is read through the
            // content resolver and saved as a scaled copy, and that save starts the crop. Above M
            // the file from createImageFile is decoded, then galleryAddPic scans it and starts the
            // crop.
            case RESULT_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    thumbnail = null;
                    if (currentAPIVersion <= Build.VERSION_CODES.M) {
                        try {
                            thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), photoURI);
                            // RESULT_CAPTURE_IMAGE is not RESULT_CROP, so the galleryAddPic call
                            // inside this save goes on to start the crop.
                            saveImageToGallery(thumbnail,RESULT_CAPTURE_IMAGE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            thumbnail = BitmapFactory.decodeFile(photoURI.getPath());
                            galleryAddPic(RESULT_CAPTURE_IMAGE);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    // A cancelled or failed capture only hides the dialog, and the current picture
                    // stays as it was.
                    progressDialog.dismiss();
                }
                break;

            // A picked gallery image goes straight to the crop screen. The result code is not
            // checked, so the presence of data decides whether the pick counts.
            case RESULT_LOAD_IMAGE:
                if (data != null) {
                    photoURI = data.getData();
                    String path = photoURI.getPath();
                    System.out.println("Gallery Path : "+path);
                    // The crop always writes to the same cache file. Its result comes back under
                    // Crop.REQUEST_CROP and is read from outputUri.
                    outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(photoURI,outputUri).withAspect(0,0).start(this);
                }
                else{
                    progressDialog.dismiss();
                }
                break;

            // After a successful crop, the image is read from outputUri, shown at once, and
            // uploaded under a new random name.
            case Crop.REQUEST_CROP :
                if (resultCode == Activity.RESULT_OK) {
                    progressDialog.show();
                    thumbnail = null;
                    if (currentAPIVersion <= Build.VERSION_CODES.M) {
                        try {
                            thumbnail = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputUri);
                            // Passing RESULT_CROP lets galleryAddPic scan the saved copy without
                            // starting another crop, which would otherwise loop back here.
                            saveImageToGallery(thumbnail,RESULT_CROP);
                            userProfile.setImageBitmap(thumbnail);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            thumbnail = BitmapFactory.decodeFile(outputUri.getPath());
                            userProfile.setImageBitmap(thumbnail);
                            // The RESULT_CROP value stops galleryAddPic from starting a new crop.
                            // It only sends the media-scan broadcast for mCurrentPhotoPath.
                            galleryAddPic(RESULT_CROP);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A random UUID gives each upload its own object under profiles/, so a new
                    // picture never overwrites an older object with the same name.
                    String name = UUID.randomUUID().toString();
                    imageRef = storageReference.child("profiles/"+name+".jpg");
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Scaling to the bitmap's own width and height keeps its size. It is then
                    // compressed as JPEG at quality 100 into memory, and putBytes starts the
                    // upload right away.
                    thumbnail = Bitmap.createScaledBitmap(thumbnail,thumbnail.getWidth(),thumbnail.getHeight(),false);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] data1 = byteArrayOutputStream.toByteArray();
                    final UploadTask uploadTask = imageRef.putBytes(data1);

                    // With no stored picture, the code only waits for the upload and its download
                    // URL. With a stored picture, it first deletes the old object and only then
                    // waits for the upload, which was already started above.
                    if(person.getProfilePicUrl().equals("")) {
                        Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                // Throwing the upload's exception makes the continued task fail,
                                // so the completion listener below goes to its failure branch.
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }
                                // Continue with the task to get the download URL
                                return imageRef.getDownloadUrl();
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    System.out.println("Download Url : " + downloadUri);
                                    String myPath = downloadUri.getPath();
                                    System.out.println("Path : " + myPath);
                                    // The new URL is kept only in the in-memory person. It reaches
                                    // the database when submit later writes the whole user record.
                                    person.setProfilePicUrl(downloadUri.toString());
                                    progressDialog.dismiss();
                                    Picasso.with(EditProfile.this).load(downloadUri.toString()).into(userProfile);
                                } else {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        // When the device is offline, the dialog is hidden at once instead of
                        // waiting for the upload callbacks.
                        if(!CheckInternetConnection.isOnline(EditProfile.this)){
                            progressDialog.dismiss();
                        }
                    }
                    else{
                        // getReferenceFromUrl turns the stored download URL back into its storage
                        // object so it can be deleted.
                        StorageReference storageReference = storage.getReferenceFromUrl(person.getProfilePicUrl());
                        storageReference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // File deleted successfully
                                System.out.println("File deleted successfully");
                                // This continuation is attached only after the old picture is
                                // deleted. The upload itself has been running since before the
                                // delete started.
                                Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                    @Override
                                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                        if (!task.isSuccessful()) {
                                            throw task.getException();
                                        }
                                        // Continue with the task to get the download URL
                                        return imageRef.getDownloadUrl();
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()) {
                                            Uri downloadUri = task.getResult();
                                            System.out.println("Download Url : " + downloadUri);
                                            String myPath = downloadUri.getPath();
                                            System.out.println("Path : " + myPath);
                                            person.setProfilePicUrl(downloadUri.toString());
                                            // On this path the new URL is also written straight
                                            // into the user's profilePicUrl, so the database
                                            // points to the new picture even before submit.
                                            users.child(userId).child("profilePicUrl").setValue(downloadUri.toString());
                                            progressDialog.dismiss();
                                            Picasso.with(EditProfile.this).load(downloadUri.toString()).into(userProfile);
                                        } else {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // If the old picture cannot be deleted, the dialog is hidden, and
                                // person keeps its previous picture URL.
                                progressDialog.dismiss();
                            }
                        });
                        if(!CheckInternetConnection.isOnline(EditProfile.this)){
                            progressDialog.dismiss();
                        }
                    }
                }
                else{
                    progressDialog.dismiss();
                }
            break;
        }
    }

    /**
     * Shows a full-width dialog at the bottom of the screen with three text items. The clicked
     * item is identified by comparing its label.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this,R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // Builds the capture intent. The output location is prepared only when a
                    // camera app can handle the intent.
                    cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        if (currentAPIVersion <= Build.VERSION_CODES.M) {
                            // Up to M, an empty MediaStore entry is inserted, and its content URI
                            // becomes the camera's output target.
                            values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            photoURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            System.out.println("Take Photo : "+photoURI.getPath());
                        } else {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // Above M, the photo goes to a new private file, and
                                // createImageFile also records that file's path in
                                // mCurrentPhotoPath for galleryAddPic.
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                Constant.createToast(EditProfile.this, "Unable to create the image file");
                                return;
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The authority is the package name plus ".fileprovider", and it
                                // must match the FileProvider declared for this app, or
                                // getUriForFile throws.
                                String authorities = EditProfile.this.getApplication().getPackageName() + ".fileprovider";
                                photoURI = FileProvider.getUriForFile(EditProfile.this, authorities, photoFile);
                            }
                        }
                    }
                    // EXTRA_OUTPUT makes the camera write the full-size image to photoURI, which
                    // the capture branch of onActivityResult reads back.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(cameraIntent, RESULT_CAPTURE_IMAGE);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        // Window settings are applied after create() so the dialog's window exists. They make the
        // dialog full width, place it at the bottom, and set its animation style.
        alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alert.getWindow().setGravity(Gravity.BOTTOM);
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        alert.show();
    }

    /**
     * Broadcasts a media scan for the file at mCurrentPhotoPath, so that path must already be set.
     * For any value other than RESULT_CROP, it also starts a crop of that file into the shared
     * cache output.
     */
    private void galleryAddPic(int value) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(mCurrentPhotoPath));
        System.out.println("Content URI : "+contentUri);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
        if (value != RESULT_CROP) {
            outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            Crop.of(contentUri,outputUri).withAspect(0,0).start(this);
        }
    }

    /**
     * Scales the bitmap so its longer side is 1200 px, writes it as JPEG to a new private file,
     * and hands that file to galleryAddPic. For example, 4000x3000 gives a scale of 0.3 and
     * 1200x900, while 600x400 is scaled up by 2 to 1200x800.
     */
    private void saveImageToGallery(Bitmap bitmap, int value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        float scale = 1200f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap,Math.round(bitmap.getWidth() * scale),Math.round(bitmap.getHeight() * scale),false);
        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // createImageFile already sets mCurrentPhotoPath, and the next assignment keeps it
        // pointing at this new file for galleryAddPic.
        File f = createImageFile();
        mCurrentPhotoPath = f.toString();
        try {
            // createTempFile has already created the file, so createNewFile returns false. The
            // stream then truncates it and writes the JPEG bytes.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Write errors are only printed. galleryAddPic still runs afterwards with the same path.
        String filePath = f.getAbsolutePath();
        System.out.println("Save Image Gallery : "+filePath);
        galleryAddPic(value);
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named "JPEG_" plus the
     * current time plus a random part added by createTempFile, so two calls in the same second
     * still get different files. Its absolute path also becomes mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        System.out.println("Current Path : "+mCurrentPhotoPath);
        return image;
    }

    /**
     * Stores the choice for the clicked radio button, chosen by view id. Gender and qualification
     * change only when the button is checked.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.male:
                if (checked)
                    gender_s = "Male";
                break;
            case R.id.female:
                if (checked)
                    gender_s = "Female";
                break;
            case R.id.under_graduate:
                if (checked)
                    qualification_s = "Under-graduate";
                break;
            case R.id.graduate:
                if (checked)
                    qualification_s = "Graduate";
                break;
            case R.id.post_graduate:
                if (checked)
                    qualification_s = "Post-graduate";
                break;
            // Only the company row's visibility depends on checked. The designation and
            // company-location rows and isWorking are set whenever this button is clicked.
            case R.id.working:
                if (checked)
                    company_layout.setVisibility(View.VISIBLE);
                designation_layout.setVisibility(View.VISIBLE);
                company_location_layout.setVisibility(View.VISIBLE);
                isWorking = true;
                break;
            // Besides hiding the rows, this clears the company texts and turns off their switches.
            // The required-field checks therefore pass, and a not-working user is saved with empty
            // company data.
            case R.id.not_working:
                if (checked)
                    company_layout.setVisibility(View.GONE);
                designation_layout.setVisibility(View.GONE);
                company_location_layout.setVisibility(View.GONE);
                company.setText("");
                designation.setText("");
                company_location.setText("");
                isCompany.setChecked(false);
                isDesiganation.setChecked(false);
                isCompanyLoc.setChecked(false);
                isWorking = false;
                break;
        }
    }

    /**
     * The toolbar's home arrow acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the whole users node once and walks its children, counting them. A match with another
     * account's name, ignoring case, stops the save. Reaching the last child with no match
     * continues with updateFullProfile. For example, with 3 users and no clash, count reaches 3 on
     * the third child, and the save goes on from there.
     */
    public void updateUser(){
        users.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("Users : "+dataSnapshot.getChildrenCount());
                int count = 0;
                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()){
                    System.out.println("Inside for Loop : "+dataSnapshot.getChildrenCount());
                    // Each user entry must have a user_name child, because getValue() is converted
                    // to a string here without a null check.
                    System.out.println("User : "+postSnapshot.child("user_name").getValue().toString());
                    count = count+1;
                    // The key check lets the user keep their own name. Only a different uid with
                    // the same name counts as taken.
                    if (postSnapshot.child("user_name").getValue().toString().equalsIgnoreCase(username_s) && !postSnapshot.getKey().equals(userId)) {
                        Constant.createToast(EditProfile.this, "User Name Already Taken");
                        progressDialog.dismiss();
                        userName.setText("");
                        userName.setError("User Name Already Taken");
                        userName.requestFocus();
                        break;
                    }
                    else if(dataSnapshot.getChildrenCount() == count){
                        updateFullProfile();
                        break;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read ends the save, hides the dialog, and shows a failure toast.
                progressDialog.dismiss();
                Constant.createToast(EditProfile.this, "User Data Update Failed!");
            }
        });
    }

    /**
     * Loads this user's milestone record, finds the new profile level from the first group of
     * fields that is still incomplete, and moves bronze by the difference between the old and new
     * level totals. The totals are 0, 10, 30, 60 and 110 for levels 0 to 4. For example, moving
     * from level 2 to 4 adds 110 - 30 = 80, and falling from 4 to 1 removes 110 - 10 = 100.
     */
    private void updateFullProfile() {
        usersMileStone.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node is missing. award is used without a check,
                // so a UsersMilestone entry must already exist for this uid.
                award = dataSnapshot.getValue(AwardModel.class);

                // Level 0: a blank full name or no profile picture. The user name cannot be empty
                // after the submit checks, so in practice only the other two conditions reach this
                // branch.
                if (fullname_s.equals("") || username_s.equals("") || person.getProfilePicUrl().equals(""))
                {
                    switch (award.getProfile()){
                        case 0:
                            break;
                        case 1:
                            award.setBronze(award.getBronze() - 10);
                            award.setProfile(0);
                            break;
                        case 2:
                            award.setBronze(award.getBronze() - 30);
                            award.setProfile(0);
                            break;
                        case 3:
                            award.setBronze(award.getBronze() - 60);
                            award.setProfile(0);
                            break;
                        case 4:
                            award.setBronze(award.getBronze() - 110);
                            award.setProfile(0);
                            break;
                    }
                }
                else if(gender_s.equals("") || birthday_s.equals("") || email_s.equals("") || contact_no_s.equals("") || location_s.equals("")){
                    switch (award.getProfile()){
                        case 0:
                            award.setProfile(1);
                            award.setBronze(award.getBronze() + 10);
                            Constant.createToast(EditProfile.this,"You have won 10 bronze madel");
                            break;
                        case 1:
                            break;
                        case 2:
                            award.setBronze(award.getBronze() - 20);
                            award.setProfile(1);
                            break;
                        case 3:
                            award.setBronze(award.getBronze() - 50);
                            award.setProfile(1);
                            break;
                        case 4:
                            award.setBronze(award.getBronze() - 100);
                            award.setProfile(1);
                            break;
                    }
                }
                else if(qualification_s.equals("") || college_s.equals(""))
                {
                    switch (award.getProfile()){
                        case 0:
                            award.setProfile(2);
                            award.setBronze(award.getBronze() + 30);
                            Constant.createToast(EditProfile.this,"You have won 30 bronze madel");
                            break;
                        case 1:
                            award.setProfile(2);
                            award.setBronze(award.getBronze() + 20);
                            Constant.createToast(EditProfile.this,"You have won 20 bronze madel");
                            break;
                        case 2:
                            break;
                        case 3:
                            award.setBronze(award.getBronze() - 30);
                            award.setProfile(2);
                            break;
                        case 4:
                            award.setBronze(award.getBronze() - 80);
                            award.setProfile(2);
                            break;
                    }
                }
                else if(about_s.equals("")){
                    switch (award.getProfile()){
                        case 0:
                            award.setProfile(3);
                            award.setBronze(award.getBronze() + 60);
                            Constant.createToast(EditProfile.this,"You have won 60 bronze madel");
                            break;
                        case 1:
                            award.setProfile(3);
                            award.setBronze(award.getBronze() + 50);
                            Constant.createToast(EditProfile.this,"You have won 50 bronze madel");
                            break;
                        case 2:
                            award.setProfile(3);
                            award.setBronze(award.getBronze() + 30);
                            Constant.createToast(EditProfile.this,"You have won 30 bronze madel");
                            break;
                        case 3:
                            break;
                        case 4:
                            award.setBronze(award.getBronze() - 50);
                            award.setProfile(3);
                            break;
                    }
                }
                else if(isWorking){
                    if(!company_s.equals("") && !designation_s.equals("") && !comapny_loc.equals("")){
                        switch (award.getProfile()){
                            case 0:
                                award.setProfile(4);
                                award.setBronze(award.getBronze() + 110);
                                Constant.createToast(EditProfile.this,"You have won 110 bronze madel");
                                break;
                            case 1:
                                award.setProfile(4);
                                award.setBronze(award.getBronze() + 100);
                                Constant.createToast(EditProfile.this,"You have won 100 bronze madel");
                                break;
                            case 2:
                                award.setProfile(4);
                                award.setBronze(award.getBronze() + 80);
                                Constant.createToast(EditProfile.this,"You have won 80 bronze madel");
                                break;
                            case 3:
                                award.setProfile(4);
                                award.setBronze(award.getBronze() + 50);
                                Constant.createToast(EditProfile.this,"You have won 50 bronze madel");
                                break;
                            case 4:
                                break;
                        }
                    }
                    else{
                        switch (award.getProfile()){
                            case 0:
                                award.setProfile(3);
                                award.setBronze(award.getBronze() + 60);
                                Constant.createToast(EditProfile.this,"You have won 60 bronze madel");
                                break;
                            case 1:
                                award.setProfile(3);
                                award.setBronze(award.getBronze() + 50);
                                Constant.createToast(EditProfile.this,"You have won 50 bronze madel");
                                break;
                            case 2:
                                award.setProfile(3);
                                award.setBronze(award.getBronze() + 30);
                                Constant.createToast(EditProfile.this,"You have won 30 bronze madel");
                                break;
                            case 3:
                                break;
                            case 4:
                                award.setBronze(award.getBronze() - 50);
                                award.setProfile(3);
                                break;
                        }
                    }
                }
                else{
                    switch (award.getProfile()){
                        case 0:
                            award.setProfile(4);
                            award.setBronze(award.getBronze() + 110);
                            Constant.createToast(EditProfile.this,"You have won 110 bronze madel");
                            break;
                        case 1:
                            award.setProfile(4);
                            award.setBronze(award.getBronze() + 100);
                            Constant.createToast(EditProfile.this,"You have won 100 bronze madel");
                            break;
                        case 2:
                            award.setProfile(4);
                            award.setBronze(award.getBronze() + 80);
                            Constant.createToast(EditProfile.this,"You have won 80 bronze madel");
                            break;
                        case 3:
                            award.setProfile(4);
                            award.setBronze(award.getBronze() + 50);
                            Constant.createToast(EditProfile.this,"You have won 50 bronze madel");
                            break;
                        case 4:
                            break;
                    }
                }

                // Builds a new User from the form snapshot. It keeps the picture URL and the
                // question count, answer count, delete reason and favourite subject from the
                // previous object, because the form does not edit them.
                person = new User(person.getProfilePicUrl(), username_s, fullname_s, gender_s, birthday_s, email_s, contact_no_s, qualification_s, college_s, company_s, designation_s, location_s, about_s, userId,comapny_loc,person.getQuestionCount(),person.getAnswerCount(),person.getDeleteReason(),person.getMyFavoriteSubject());
                // The new visibility flags come straight from the switches, plus isWorking from
                // the radio choice.
                userMeta = new UserMetaData(isFullName.isChecked(), isGender.isChecked(), isBirthday.isChecked(), isEmailId.isChecked(), isContactNo.isChecked(), isQualification.isChecked(), isCollege.isChecked(), isCompany.isChecked(), isDesiganation.isChecked(), isLocation.isChecked(), isAboutMe.isChecked(), isWorking, isCompanyLoc.isChecked());

                // The writes are chained on success: bronze, profile level, user record, metadata,
                // then the token timestamp. Each write starts only after the one before it
                // succeeds, and only the final success hides the dialog and leaves this screen.
                usersMileStone.child(userId).child("bronze").setValue(award.getBronze()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        usersMileStone.child(userId).child("profile").setValue(award.getProfile()).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // setValue replaces the whole users/uid node with the User object,
                                // so any child not held by User, such as FirebaseTokenId, is
                                // removed at this step.
                                users.child(userId).setValue(person).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        userMetaData.child(userId).setValue(userMeta).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Dividing milliseconds by 1000 gives Unix time in
                                                // seconds for the TimeStamp entry.
                                                long unixTime = System.currentTimeMillis() / 1000L;

                                                TimeStamp timeStampModel = new TimeStamp(unixTime);
                                                // Writes the current token entry again under
                                                // FirebaseTokenId, keyed by
                                                // Constant.refrershTokenId, because the full user
                                                // write just before replaced that node.
                                                users.child(userId).child("FirebaseTokenId").child(Constant.refrershTokenId).setValue(timeStampModel).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        Constant.createToast(EditProfile.this, "User Data Update Successfully!");
                                                        progressDialog.dismiss();
                                                        // Starts a fresh ProfileActivity and finishes the
                                                        // old instance through its static reference, as well
                                                        // as this screen. The profile is then rebuilt from
                                                        // the newly saved data instead of the stale static
                                                        // objects.
                                                        Intent intent = new Intent(EditProfile.this,ProfileActivity.class);
                                                        startActivity(intent);
                                                        ((Activity)ProfileActivity.profileActivity).finish();
                                                        EditProfile.this.finish();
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

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the milestone read is cancelled, nothing has been written yet, so only the
                // dialog is hidden and a failure toast is shown.
                progressDialog.dismiss();
                Constant.createToast(EditProfile.this, "User Data Update Failed!");
            }
        });
    }
}
