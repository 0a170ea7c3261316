/*
 * Robolectric tests that drive the profile screens against data written and read by path: opening
 * another user's profile from a home row, privacy settings, following and unfollowing with push
 * messages and follower milestones, blocking, report and contact mails, the own profile with its
 * full-screen picture, the password change, the follow lists, and profile editing with a camera
 * photo. Before each test, users() points the storage property at a fresh temporary folder, signs
 * up the current account and writes the records for it and for THEM. Helpers such as profileOf
 * fill static Constant fields before starting UserActivity, so those fields must be set first.
 * Tests alternate writes, clicks and idle() so that database listeners have delivered before
 * anything is asserted.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.UserSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PeopleTest extends AppTest {

    /**
     * The same value goes into Constant.favoriteSubject and into the seeded question's subject
     * field, so the two match exactly, trailing space included.
     */
    private static final String PHYSICS = "0jqxbemdn0009p34y6n3 ";
    /**
     * Fixed uids for the other accounts; ANN's records exist only in the follow-list test, which
     * calls addUser for it.
     */
    private static final String THEM = "tomUid", ANN = "annUid";
    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so pictures written in
     * one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Uid returned by signUp for the signed-in account; it is set again before every test.
     */
    private String me;

    @Before
    public void users() {
        // Sends the app's file storage into this test's temporary folder; the picture tests create
        // their files under the same root.
        System.setProperty("edutech.storage.dir", folder.getRoot().getPath());
        me = signUp("me@b.com");
        addUser(me, "me");
        addUser(THEM, "tom");
        // THEM gets a full name and an email, but only the full name is marked as shown, which is
        // what the row test expects to see and not see.
        write("users/" + THEM + "/fullName", "Tom Hill");
        write("users/" + THEM + "/emailId", "tom@b.com");
        write("UsersMetaData/" + THEM + "/isFullName", true);
        // Copies the current instance-id token into Constant so the edit-profile test can check
        // that saving adds it to the user's FirebaseTokenId map.
        Constant.refrershTokenId = FirebaseInstanceId.getInstance().getToken();
    }

    @After
    public void dropStorage() {
        // Removes the property so later tests do not point at a folder that JUnit has already
        // deleted.
        System.clearProperty("edutech.storage.dir");
    }

    /** The records LoginActivity writes for a new account, named. */
    private static void addUser(String uid, String name) {
        write("users/" + uid, new User(uid));
        // The name is written after the User object, so the object's own fields cannot replace it.
        write("users/" + uid + "/user_name", name);
        write("UsersSetting/" + uid, new UserSettings());
        write("UsersMetaData/" + uid, new UserMetaData());
        write("UsersMilestone/" + uid, new AwardModel());
    }

    /**
     * Reads a path once and maps it to type; the one-element array lets the anonymous listener
     * hand back a value, since it can capture only final locals.
     */
    private static <T> T value(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Runs the pending work so the listener has fired before the array is read; if it never
        // fires or is cancelled, the slot stays null and type.cast returns null.
        idle();
        return type.cast(value[0]);
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started-activity intent off the application shadow, or null when nothing was
     * started; tests use it to prove that an action opened no screen.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Another user's profile, opened as the rows open it. */
    private static UserActivity profileOf(String uid) {
        // UserActivity shows whatever Constant.person and Constant.userMeta hold when it starts,
        // so both are loaded from the database first, the way a row loads them before opening a
        // profile.
        Constant.person = value("users/" + uid, User.class);
        Constant.userMeta = value("UsersMetaData/" + uid, UserMetaData.class);
        return start(UserActivity.class, intent(UserActivity.class));
    }

    /**
     * ProfileActivity does not show the profile itself; it opens UserActivity, which next() then
     * hands back.
     */
    private static UserActivity ownProfile() {
        start(ProfileActivity.class, intent(ProfileActivity.class));
        return (UserActivity) next();
    }

    private static SubjectActivity homeWithQuestionBy(String uid) {
        Constant.favoriteSubject = PHYSICS;
        // Question q1 by uid is written with its creation time in seconds and a blank body; the
        // home screen under PHYSICS then lists it as its first row.
        write("Questions/q1", new Question("{}", "Jan 01, 2019", "q1", uid, PHYSICS, System.currentTimeMillis() / 1000, 0, 0, "What is force", "Physics ", "", 0, false));
        return start(SubjectActivity.class, intent(SubjectActivity.class));
    }

    private static void tapAuthor(SubjectActivity home) {
        // RecyclerView creates no child rows until it is measured and laid out, so a fixed 1000 by
        // 2000 box is set before getChildAt(0) is used.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Taps the author name of the first row and idles so that the database reads triggered by
        // the tap can decide what follows.
        list.getChildAt(0).findViewById(R.id.user_name).performClick();
        idle();
    }

    private static void confirm() {
        // Confirms the latest AlertDialog, such as the block or unfollow prompt, and runs the
        // writes it starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Polled by waitFor after the message count has been taken before an action; for example, with
     * count 3 the condition holds once a fourth message has been sent.
     */
    private static Callable<Boolean> sent(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fcm.messages().size() > count;
            }
        };
    }

    @Test
    public void otherProfileFromRowShowsWhatItAllowsOrWhyNot() {
        // Opening the profile to everyone means following is not needed for the first tap to open
        // it.
        write("UsersSetting/" + THEM + "/isOpenForAll", true);
        SubjectActivity home = homeWithQuestionBy(THEM);
        tapAuthor(home);
        UserActivity profile = (UserActivity) next();
        assertEquals("tom", text(profile, R.id.user_name));
        assertEquals("Tom Hill", text(profile, R.id.fullname));
        // Only isFullName was marked as shown for THEM, so the email row stays hidden while the
        // full name appears.
        assertEquals(View.GONE, profile.findViewById(R.id.email_layout).getVisibility());
        assertEquals("Follow", text(profile, R.id.follow_text));

        // A non-empty delete reason makes the row refuse the profile with a toast instead of
        // opening it.
        write("users/" + THEM + "/deleteReason", "left");
        tapAuthor(home);
        assertEquals("Profile not available", ShadowToast.getTextOfLatestToast());
        // An empty reason counts as not deleted again, so the next tap tests only the block entry.
        write("users/" + THEM + "/deleteReason", "");
        write("UsersBlockList/" + me + "/" + THEM, new TimeStamp(1));
        tapAuthor(home);
        assertEquals(home.getString(R.string.block_user_by_you), ShadowToast.getTextOfLatestToast());
        // Writing null removes my whole block list, so only THEM's entry against me remains for
        // the last case.
        write("UsersBlockList/" + me, null);
        write("UsersBlockList/" + THEM + "/" + me, new TimeStamp(1));
        tapAuthor(home);
        assertEquals(home.getString(R.string.block_by_user), ShadowToast.getTextOfLatestToast());
        // None of the refused taps left a started screen waiting.
        assertNull(nextIntent());
    }

    @Test
    public void privacySettingsDecideWhoSeesTheDetails() {
        // With isFollowers on, the full name is hidden from anyone who is not in THEM's follower
        // list.
        write("UsersSetting/" + THEM + "/isFollowers", true);
        assertEquals(View.GONE, profileOf(THEM).findViewById(R.id.fullname).getVisibility());
        // Each profileOf call starts a fresh UserActivity, so the new follower entry is read on
        // the next open.
        write("UsersFollower/" + THEM + "/" + me, new TimeStamp(1));
        assertEquals("Tom Hill", text(profileOf(THEM), R.id.fullname));
        write("UsersSetting/" + THEM + "/isFollowers", false);
        // isFollowing hides the user_data block unless THEM follows the viewer, checked through
        // UsersFollowing of THEM.
        write("UsersSetting/" + THEM + "/isFollowing", true);
        assertEquals(View.GONE, profileOf(THEM).findViewById(R.id.user_data).getVisibility());
        write("UsersFollowing/" + THEM + "/" + me, new TimeStamp(1));
        assertEquals(View.VISIBLE, profileOf(THEM).findViewById(R.id.user_data).getVisibility());
    }

    @Test
    public void followThenUnfollowNotifiesAndCounts() throws Exception {
        write("UsersSetting/" + THEM + "/isFollowers", true);
        // Gives THEM one device token, so the follow notice has exactly one recipient, tok1.
        write("users/" + THEM + "/FirebaseTokenId/tok1", new TimeStamp(1));
        // Taking the size first makes the new message index count, whatever earlier tests or steps
        // have sent.
        int count = fcm.messages().size();
        UserActivity profile = profileOf(THEM);
        profile.findViewById(R.id.follow_button).performClick();
        waitFor(sent(count));
        assertNotNull(read("UsersFollower/" + THEM + "/" + me));
        assertNotNull(read("UsersFollowing/" + me + "/" + THEM));
        // THEM had no followers, so my follow makes the shown count 1.
        assertEquals("1", text(profile, R.id.followers_count));
        JSONObject message = fcm.messages().get(count).body;
        assertEquals("tok1", message.getJSONArray("registration_ids").getString(0));
        assertEquals("Someone has started to follow you", message.getJSONObject("notification").getString("body"));

        // A new profile screen reads the stored follow, which turns the button into Unfollow.
        profile = profileOf(THEM);
        assertEquals("Unfollow", text(profile, R.id.follow_text));
        profile.findViewById(R.id.follow_button).performClick();
        idle();
        assertEquals("User has been unfollowed", ShadowToast.getTextOfLatestToast());
        // Removing the only follower and following entries leaves both parent nodes empty, so read
        // returns null.
        assertNull(read("UsersFollower/" + THEM));
        assertNull(read("UsersFollowing/" + me));

        // My own profile refuses the follow with a toast and writes nothing.
        profileOf(me).findViewById(R.id.follow_button).performClick();
        assertEquals("You Can'nt Follow Yourself", ShadowToast.getTextOfLatestToast());
        assertNull(read("UsersFollower/" + me));
    }

    /** Others following THEM, so that following brings the count to total. */
    private static void followersBesidesMe(int total) {
        // Writes total - 1 other followers, fan1 to fan(total - 1); for example, 2000 gives 1999
        // entries, so my follow makes exactly 2000. The map is written over the whole follower
        // list of THEM.
        Map<String, Object> followers = new HashMap<>();
        for (int i = 1; i < total; i++) {
            followers.put("fan" + i, new TimeStamp(1));
        }
        write("UsersFollower/" + THEM, followers);
    }

    @Test
    public void twoThousandAndTwoThousandFiveHundredFollowersEarnTheLastTwoMilestones() {
        // the follower rewards tab lists ten steps: 1800 is the 8th, 2000 the 9th, 2500 the 10th
        followersBesidesMe(2000);
        // Milestone 8 is seeded so the step reached at 2000 is the 9th; the test expects gold 2
        // then.
        write("UsersMilestone/" + THEM + "/followMilestone", 8);
        profileOf(THEM).findViewById(R.id.follow_button).performClick();
        idle();
        assertEquals(9L, read("UsersMilestone/" + THEM + "/followMilestone"));
        assertEquals(2L, read("UsersMilestone/" + THEM + "/gold"));

        // The follower list is rewritten with 2499 others, so the next follow brings it to 2500
        // and the 10th step, with gold 5 and silver 5.
        followersBesidesMe(2500);
        profileOf(THEM).findViewById(R.id.follow_button).performClick();
        idle();
        assertEquals(10L, read("UsersMilestone/" + THEM + "/followMilestone"));
        assertEquals(5L, read("UsersMilestone/" + THEM + "/gold"));
        assertEquals(5L, read("UsersMilestone/" + THEM + "/silver"));

        // A third click unfollows, and the milestone and gold drop back to their values at the 9th
        // step.
        profileOf(THEM).findViewById(R.id.follow_button).performClick();
        idle();
        assertEquals(9L, read("UsersMilestone/" + THEM + "/followMilestone"));
        assertEquals(2L, read("UsersMilestone/" + THEM + "/gold"));
    }

    @Test
    public void blockRemovesFollowsBothWays() {
        // Follows are seeded in both directions so the block can be shown to remove all four
        // entries.
        write("UsersFollower/" + THEM + "/" + me, new TimeStamp(1));
        write("UsersFollowing/" + me + "/" + THEM, new TimeStamp(1));
        write("UsersFollower/" + me + "/" + THEM, new TimeStamp(1));
        write("UsersFollowing/" + THEM + "/" + me, new TimeStamp(1));
        UserActivity profile = profileOf(THEM);
        shadowOf(profile).clickMenuItem(R.id.block_user);
        confirm();
        assertNotNull(read("UsersBlockList/" + me + "/" + THEM));
        // After the block both roots read as null, so no follow entry is left for any user.
        assertNull(read("UsersFollower"));
        assertNull(read("UsersFollowing"));
        assertEquals("tom has been blocked", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
    }

    /**
     * Proves the form refuses an empty field, setting an error and starting nothing, then sends it
     * with text; the screen finishes and the started intent carries the mail intent in
     * EXTRA_INTENT, as a chooser does. Returns that mail intent.
     */
    private static Intent mail(Activity screen, int field, int send, String text) {
        screen.findViewById(send).performClick();
        assertNotNull(((EditText) screen.findViewById(field)).getError());
        assertNull(nextIntent());
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(send).performClick();
        assertTrue(screen.isFinishing());
        Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@edutech.example", mail.getDataString());
        return mail;
    }

    @Test
    public void reportAndContactUsComposeMails() {
        UserActivity profile = profileOf(THEM);
        shadowOf(profile).clickMenuItem(R.id.report_this_user);
        String report = mail(next(), R.id.report_text, R.id.send_report, "Rude answers").getStringExtra(Intent.EXTRA_TEXT);
        // The report text is also the failure message, so a missing part shows the whole mail.
        for (String part : new String[]{THEM, "Tom Hill", "tom@b.com", "Rude answers"}) {
            assertTrue(report, report.contains(part));
        }

        shadowOf(ownProfile()).clickMenuItem(R.id.contact_us);
        // Contact us sends exactly the typed text, with nothing added.
        assertEquals("Hello", mail(next(), R.id.message, R.id.send_message, "Hello").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownProfileFromRowAndItsPictureFullScreen() throws Exception {
        File picture = new File(folder.getRoot(), "profiles/me.jpg");
        picture.getParentFile().mkdirs();
        // Opening and closing the stream creates an empty file, enough for profilePicUrl to point
        // at an existing picture.
        new FileOutputStream(picture).close();
        write("users/" + me + "/profilePicUrl", Uri.fromFile(picture).toString());
        write("UsersFollower/" + me + "/" + THEM, new TimeStamp(1));
        tapAuthor(homeWithQuestionBy(me));
        // Tapping my own name goes through ProfileActivity, which stores itself in
        // ProfileActivity.profileActivity before opening UserActivity.
        ProfileActivity loader = (ProfileActivity) next();
        assertSame(loader, ProfileActivity.profileActivity);
        UserActivity profile = (UserActivity) next();
        assertEquals("me", text(profile, R.id.user_name));
        assertEquals("1", text(profile, R.id.followers_count));
        assertEquals("0", text(profile, R.id.followings_count));
        // My own profile has no follow button.
        assertEquals(View.GONE, profile.findViewById(R.id.follow_button).getVisibility());

        profile.findViewById(R.id.profile_pic).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        ImageView shown = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        // The full-screen dialog's content is the picture itself, with MATRIX scaling.
        assertEquals(ImageView.ScaleType.MATRIX, shown.getScaleType());

        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        // Passing the cancelled result back to the loader is what makes it finish as well.
        shadowOf(loader).receiveResult(profile.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(loader.isFinishing());
    }

    @Test
    public void changePasswordSignsInWithTheNewOneOnly() {
        shadowOf(ownProfile()).clickMenuItem(R.id.edit_user);
        EditUserPassword screen = (EditUserPassword) next();
        EditText password = screen.findViewById(R.id.new_password);
        // An empty and a short password are each refused with an error on the field.
        for (String refused : new String[]{"", "abc"}) {
            password.setText(refused);
            screen.findViewById(R.id.change_password).performClick();
            assertNotNull(password.getError());
        }
        password.setText("better1");
        screen.findViewById(R.id.change_password).performClick();
        idle();
        assertTrue(screen.isFinishing());
        FirebaseAuth.getInstance().signOut();
        // After signing out, the earlier password no longer works and only the new one signs in.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("me@b.com", "secret1").isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("me@b.com", "better1").isSuccessful());
    }

    @Test
    public void followListsOpenProfilesAndUnfollow() {
        addUser(ANN, "ann");
        // ANN's company is stored and marked as shown, so her row in the followings list can show
        // it.
        write("users/" + ANN + "/company", "Acme");
        write("UsersMetaData/" + ANN + "/isCompany", true);
        write("UsersFollower/" + me + "/" + THEM, new TimeStamp(1));
        write("UsersFollowing/" + me + "/" + ANN, new TimeStamp(1));
        write("UsersFollower/" + ANN + "/" + me, new TimeStamp(1));

        // The control extra chooses which list FollowActivity shows; me has one follower, THEM.
        ListView followers = start(FollowActivity.class, intent(FollowActivity.class).putExtra("control", "followers")).findViewById(R.id.list_view);
        followers.measure(0, 0);
        followers.layout(0, 0, 1000, 2000);
        assertEquals(1, followers.getChildCount());
        // Followers rows hide the cross icon, so a follower cannot be removed from this list.
        assertEquals(View.GONE, followers.getChildAt(0).findViewById(R.id.cross_icon).getVisibility());

        FollowActivity following = start(FollowActivity.class, intent(FollowActivity.class).putExtra("control", "followings"));
        ListView list = following.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("Acme", ((TextView) row.findViewById(R.id.company_name)).getText().toString());
        // Opening a followings row stores the person in Constant.person and starts UserActivity
        // with flag 1; that intent is then started by hand.
        list.performItemClick(row, 0, 0);
        Intent open = nextIntent();
        assertEquals(1, open.getIntExtra("flag", 0));
        assertEquals(ANN, Constant.person.getUid());
        UserActivity profile = start(UserActivity.class, open);
        assertEquals("ann", text(profile, R.id.user_name));
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());

        // The cross on the same row asks for confirmation and then removes both follow entries
        // between me and ANN.
        row.findViewById(R.id.cross_icon).performClick();
        confirm();
        assertNull(read("UsersFollowing/" + me));
        assertNull(read("UsersFollower/" + ANN));
    }

    private static EditProfile editProfile() {
        shadowOf(ownProfile()).clickMenuItem(R.id.edit_profile);
        return (EditProfile) next();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void editProfileSavesCameraPhotoFieldsAndAward() throws Exception {
        File old = new File(folder.getRoot(), "profiles/old.jpg");
        old.getParentFile().mkdirs();
        new FileOutputStream(old).close();
        write("users/" + me + "/profilePicUrl", Uri.fromFile(old).toString());
        EditProfile edit = editProfile();
        // Keeps the ProfileActivity that opened the editor, so it can be checked to finish once
        // the profile is saved.
        Activity loader = (Activity) ProfileActivity.profileActivity;
        edit.findViewById(R.id.tooltip).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        shootAndCrop(edit);
        idle();
        // Saving the cropped photo deletes the earlier picture file and stores a file URI that
        // points at the new one.
        assertFalse(old.exists());
        assertTrue(new File(Uri.parse((String) read("users/" + me + "/profilePicUrl")).getPath()).isFile());

        type(edit, R.id.user_name, "newme");
        type(edit, R.id.fullname, "New Me");
        type(edit, R.id.email_id, "me@b.com");
        ((Switch) edit.findViewById(R.id.switch_email)).setChecked(true);
        edit.findViewById(R.id.submit_data).performClick();
        idle();
        Map<?, ?> user = (Map<?, ?>) read("users/" + me);
        assertEquals("New Me", user.get("fullName"));
        // The saved picture is not empty, unlike the zero-length file written at the start.
        assertTrue(new File(Uri.parse((String) user.get("profilePicUrl")).getPath()).length() > 0);
        assertTrue(((Map<?, ?>) user.get("FirebaseTokenId")).containsKey(Constant.refrershTokenId));
        assertEquals(true, read("UsersMetaData/" + me + "/isEmailId"));
        // The test expects bronze 10 and the profile milestone 1 once the profile fields are
        // saved.
        assertEquals(10L, read("UsersMilestone/" + me + "/bronze"));
        assertEquals(1L, read("UsersMilestone/" + me + "/profile"));
        assertTrue(loader.isFinishing());
        assertTrue(edit.isFinishing());
        // The first screen started after saving is skipped; the second is the profile showing the
        // new name and email.
        next();
        UserActivity shown = (UserActivity) next();
        assertEquals("newme", text(shown, R.id.user_name));
        assertEquals("me@b.com", text(shown, R.id.email_id));

        write("UsersSetting/" + THEM + "/isFollowers", true);
        write("users/" + THEM + "/FirebaseTokenId/tok1", new TimeStamp(1));
        int count = fcm.messages().size();
        profileOf(THEM).findViewById(R.id.follow_button).performClick();
        waitFor(sent(count));
        // The follow notice uses the new user name, showing that the profile save reached the
        // message text.
        assertEquals("newme has started to follow you", fcm.messages().get(count).body.getJSONObject("notification").getString("body"));
    }

    /** Takes a photo with the camera from the profile picture and crops it; the crop is handed back, not yet idled. */
    private static void shootAndCrop(EditProfile edit) throws Exception {
        // Registers an app for the capture intent so the camera choice can be taken in
        // Robolectric.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        edit.findViewById(R.id.user_profile).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent shoot = nextIntent();
        // The camera step leaves an output file in the app's pictures folder; a 40 by 40 JPEG is
        // written into the first file found there.
        FileOutputStream out = new FileOutputStream(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(edit).receiveResult(shoot, Activity.RESULT_OK, null);
        Intent cropping = nextIntent();
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // The done click is repeated until the crop screen finishes, since the click may not
        // finish the screen while the image is still loading.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                crop.findViewById(R.id.btn_done).performClick();
                return crop.isFinishing();
            }
        });
        // Hands the crop screen's own result code and data back to the editor without idling, so
        // the caller can look at the state before the upload ends.
        shadowOf(edit).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void firstPictureAsksForTheMissingCameraAndWaitsForTheUpload() throws Exception {
        // Storage is granted but the camera is not, so taking the photo must ask for CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfile edit = editProfile();
        shootAndCrop(edit);
        assertTrue(Arrays.asList(shadowOf(edit).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // A dialog stays open while the upload is pending and closes once idle() lets it finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(Uri.parse(ProfileActivity.person.getProfilePicUrl()).getPath()).isFile());
    }

    @Test
    public void editProfileRefusesTakenNameAndBadOrMissingFields() {
        EditProfile edit = editProfile();
        ((Switch) edit.findViewById(R.id.switch_birthday)).setChecked(true);
        edit.findViewById(R.id.submit_data).performClick();
        assertEquals("Birthday can't be empty", ((TextView) edit.findViewById(R.id.birthday)).getError().toString());
        ((Switch) edit.findViewById(R.id.switch_birthday)).setChecked(false);
        // Row i fills user name, email and contact and puts the error on field i: an uppercase
        // form of the existing name tom, an incomplete email, then a two-digit contact.
        String[][] refusals = {{"TOM", "", ""}, {"newme", "me@", ""}, {"newme", "", "12"}};
        int[] fields = {R.id.user_name, R.id.email_id, R.id.contact};
        for (int i = 0; i < refusals.length; i++) {
            for (int f = 0; f < fields.length; f++) {
                type(edit, fields[f], refusals[i][f]);
            }
            edit.findViewById(R.id.submit_data).performClick();
            idle();
            assertNotNull(((EditText) edit.findViewById(fields[i])).getError());
        }
        // The taken name is also reported by a toast, which later rows do not replace.
        assertEquals("User Name Already Taken", ShadowToast.getTextOfLatestToast());
        ((Switch) edit.findViewById(R.id.switch_aboutme)).setChecked(true);
        // With the about-me switch on and the contact emptied, the form is refused with the
        // cannot_null toast.
        type(edit, R.id.contact, "");
        edit.findViewById(R.id.submit_data).performClick();
        assertEquals(edit.getString(R.string.cannot_null), ShadowToast.getTextOfLatestToast());
        // None of the refused submissions changed the stored name, and the editor stays open.
        assertEquals("me", read("users/" + me + "/user_name"));
        assertFalse(edit.isFinishing());
    }
}
