/*
 * Drives the app's entry screens under Robolectric: the launcher splash, email sign-in on the
 * login screen, the subject-choice screen and the hand-over to the home screen for an account that
 * already has a profile. signIn starts a fresh LoginActivity and calls type, which fills both
 * fields, clicks sign in and lets queued work run before anything is asserted. nextStarted reports
 * which activity was launched next. The tests share the application's "TechTik" preferences and
 * static fields such as Constant.favoriteSubject and Constant.uName, so several tests set or clear
 * those values before asserting on them.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import co.lujun.androidtagview.TagContainerLayout;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StartTest extends AppTest {

    /**
     * The Robolectric application, used to build intents, to read the preferences and to read the
     * activities it was asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the login screen so callers can go on clicking on it; each call opens a new
     * LoginActivity.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, email, password);
        return login;
    }

    /**
     * Static so it can be reused on one login screen for several inputs in a row, as
     * badFieldsAndWrongPasswordAreRefused does.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
        // The sign-in click starts work that finishes later, so the queued tasks must run here or
        // the assertions that follow would see the state from before the click.
        idle();
    }

    /**
     * Returns the class name of the next launched activity, or null when nothing was started,
     * which lets a test assert that no screen was opened.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherOpensLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        // With no account set up in this test, the splash closes itself and the next screen is the
        // login screen.
        assertTrue(splash.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void newEmailGetsItsRecordsAndChoosesSubjects() {
        // Signing in with an email not used before creates the account, and the assertions below
        // check the records written for it.
        signIn("new@user.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, read("users/" + uid + "/uid"));
        assertEquals("", read("users/" + uid + "/deleteReason"));
        // The key under FirebaseTokenId is this device's instance id token, so the path only
        // exists if the token was stored; instanceof Long checks that a numeric timestamp sits
        // under it.
        assertTrue(read("users/" + uid + "/FirebaseTokenId/" + FirebaseInstanceId.getInstance().getToken() + "/timeStamp") instanceof Long);
        assertEquals(true, read("UsersSetting/" + uid + "/isRecievingLikes"));
        assertEquals(false, read("UsersMetaData/" + uid + "/isEmailId"));
        assertEquals(1L, read("UsersMilestone/" + uid + "/general"));
        SharedPreferences preferences = app.getSharedPreferences("TechTik", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("isLoginRemember", false));
        assertEquals(0, preferences.getInt("login_value", -1));

        BranchActivity branch = (BranchActivity) next();
        TagContainerLayout tags = (TagContainerLayout) branch.findViewById(R.id.tagContainer);
        // Ten subject tags, compared with containsAll so their order does not matter.
        assertEquals(10, tags.getTags().size());
        assertTrue(tags.getTags().containsAll(Arrays.asList("Physics", "Chemistry", "Mathematics")));
    }

    @Test
    public void fewerThanTenApprovedSubjectsAreAllTagsAndOfflineNextLeavesTheScreenUsable() {
        // Three subjects are marked unapproved before signing in; the first test sees ten tags,
        // and here the nine that stay approved are all expected as tags.
        for (String unapproved : new String[]{"0jqxbqe04000mvt45hu4", "0jqxbroum000jsiom1tm", "0jqxbt0040007v3di8fp"}) {
            write("sub_catagories/" + unapproved + "/isVarify", false);
        }
        signIn("new@user.com", "secret1");
        BranchActivity branch = (BranchActivity) next();
        assertEquals(9, ((TagContainerLayout) branch.findViewById(R.id.tagContainer)).getTags().size());
        // A null active network makes the device look offline; after clicking next, the test
        // expects no dialog left showing, so the screen stays usable.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        branch.findViewById(R.id.next).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // editing favourites: Physics is chosen, the other eight approved subjects are tags
        Constant.favoriteSubject = "0jqxbemdn0009p34y6n3 ";
        BranchActivity edit = start(BranchActivity.class, new Intent(app, BranchActivity.class).putExtra("control", "home"));
        TagContainerLayout tags = (TagContainerLayout) edit.findViewById(R.id.tagContainer);
        assertEquals(9, tags.getTags().size());
        // The favourite subject is expected as the first tag.
        assertEquals("Physics", tags.getTags().get(0));
    }

    @Test
    public void badFieldsAndWrongPasswordAreRefused() {
        // The account exists, but it is signed out, so every attempt below must go through the
        // login checks.
        String uid = signUp("old@user.com");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Each row is an email, a password and the toast expected for it; only the last row has a
        // well-formed email and password, and it fails because the password differs from the one
        // used by signUp.
        String[][] cases = {
                {"", "secret1", "Email ID is required"},
                {"old.user.com", "secret1", "Email ID is Invalid"},
                {"old@user.com", "", "Password is required"},
                {"old@user.com", "secret2", "The password is wrong."}};
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            // Only the most recent toast is read, so each case must raise its own message.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // After every refusal nobody is signed in, no user record exists and no screen was opened.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users/" + uid));
        assertNull(nextStarted());
    }

    @Test
    public void signedInUserWithFavouritesGoesHome() {
        String uid = signUp("ann@user.com");
        // A complete profile with a name and a favourite subject, so the splash sends this user to
        // the home screen and not to subject choice.
        write("users/" + uid, new User(uid));
        write("users/" + uid + "/user_name", "Ann");
        write("users/" + uid + "/myFavoriteSubject", "0jqxbemdn0009p34y6n3 ");
        // The stored notificationSound value is expected to end up in
        // SplashActivity.notificationSound.
        app.getSharedPreferences("TechTik", Context.MODE_PRIVATE).edit().putBoolean("notificationSound", false).commit();
        // The extras imitate a notification tap; the home intent is expected to carry control on
        // and to pass questionId on under the key question_id.
        Intent tap = new Intent(app, SplashActivity.class);
        tap.putExtra("control", "deep");
        tap.putExtra("flag", "question");
        tap.putExtra("questionId", "q1");
        tap.putExtra("answerId", "a1");
        start(SplashActivity.class, tap);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("deep", home.getStringExtra("control"));
        assertEquals("q1", home.getStringExtra("question_id"));
        assertEquals("Ann", Constant.uName);
        assertEquals("Ann", SubjectActivity.uName);
        assertEquals("0jqxbemdn0009p34y6n3 ", Constant.favoriteSubject);
        assertFalse(SplashActivity.notificationSound);

        // Signing in again on the login screen keeps the account's records.
        FirebaseAuth.getInstance().signOut();
        // Cleared so the assertion at the end proves that the login screen loads the name again.
        Constant.uName = "";
        signIn("ann@user.com", "secret1");
        // The existing user_name is still there, so signing in does not overwrite the account's
        // records.
        assertEquals("Ann", read("users/" + uid + "/user_name"));
        assertEquals(SubjectActivity.class.getName(), nextStarted());
        assertEquals("Ann", Constant.uName);
    }
}
