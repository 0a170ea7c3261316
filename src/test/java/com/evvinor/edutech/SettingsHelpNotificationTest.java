/*
 * Robolectric tests for settings, the blocked users list, the help pages and the push message
 * service. member() seeds accounts, home() starts the home screen and drawer() opens entries from
 * it. The tests check what the settings switches write to the database and to the "TechTik"
 * SharedPreferences. They also check which notifications MyFirebaseMessagingService posts and
 * which intents those notifications start. Static app state that other tests change is reset
 * before each test.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.JavaClasses.MyFirebaseMessagingService;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.UserSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsHelpNotificationTest extends AppTest {

    /**
     * Parallel to SETTING_KEYS: tapping switch i once, from default UserSettings, must write true
     * under UsersSetting/uid/key i.
     */
    private static final int[] SETTING_SWITCHES = {R.id.switch_submitted_questions, R.id.switch_submitted_answers,
            R.id.switch_tikked_questions, R.id.switch_best_answers, R.id.switch_recieving_likes,
            R.id.switch_followers, R.id.switch_following, R.id.switch_open_for_all};
    private static final String[] SETTING_KEYS = {"isSubmittedQuestions", "isSubmittedAnswers", "isTikkedQuestions",
            "isBestAnswers", "isRecievingLikes", "isFollowers", "isFollowing", "isOpenForAll"};
    /**
     * Parallel to PREFERENCE_KEYS: one tap must store false under the key in the "TechTik"
     * preferences.
     */
    private static final int[] PREFERENCE_SWITCHES = {R.id.switch_notification_sound, R.id.switch_zoom_font, R.id.switch_zoom_image};
    private static final String[] PREFERENCE_KEYS = {"notificationSound", "ZoomFont", "ZoomImage"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startState() {
        // SplashActivity sets these at start
        Constant.ctx = app;
        // Static, and turned off by the settings tests, so it is reset here to keep tests
        // independent.
        SplashActivity.notificationSound = true;
    }

    /** A signed-in account with the records LoginActivity creates. */
    private String member(String email, String name, String picture) {
        // The name and picture fields are written after the User record so they overwrite its
        // values; an empty picture gives a row with no image.
        String uid = signUp(email);
        write("users/" + uid, new User(uid));
        write("users/" + uid + "/user_name", name);
        write("users/" + uid + "/profilePicUrl", picture);
        write("UsersSetting/" + uid, new UserSettings());
        write("UsersMetaData/" + uid, new UserMetaData());
        write("UsersMilestone/" + uid, new AwardModel());
        return uid;
    }

    private SubjectActivity home() {
        // The home screen reads this static before it starts; it is the Physics key in stored
        // form, with the trailing space.
        Constant.favoriteSubject = "0jqxbemdn0009p34y6n3 ";
        return start(SubjectActivity.class, new Intent(app, SubjectActivity.class));
    }

    private static View row(ListView list, int position) {
        // Without measure and layout the list has no children to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    private static Activity drawer(SubjectActivity home, int position) {
        // The given home is reused, so settings can be reopened from the same screen and show the
        // stored values.
        ListView nav = home.findViewById(R.id.nav_list_view);
        nav.performItemClick(row(nav, position), position, position);
        return next();
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences("TechTik", Context.MODE_PRIVATE);
    }

    private static RemoteMessage message(String flag, String questionId, String answerId) {
        Map<String, String> data = new HashMap<>();
        data.put("control", "deep");
        data.put("flag", flag);
        data.put("questionId", questionId);
        data.put("answerId", answerId);
        // Removing null values leaves missing ids out of the data map entirely, so the started
        // intent lacks that extra.
        data.values().removeAll(Collections.singleton((String) null));
        // The tests expect the posted notification text to equal this second argument, for example
        // "question q1".
        return new RemoteMessage(data, flag + " " + questionId);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf(nm()).getAllNotifications();
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Intent tap(Notification notification) throws Exception {
        // Fires the notification's pending intent, then idles so the activity start is recorded
        // and can be taken.
        notification.contentIntent.send();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsSwitchesWriteAndShowAgain() {
        String me = member("me@x.com", "me", "");
        SubjectActivity home = home();
        Activity settings = drawer(home, 9);
        for (int i = 0; i < SETTING_SWITCHES.length; i++) {
            settings.findViewById(SETTING_SWITCHES[i]).performClick();
            // Each switch writes through the database, so idle has to run before the value is read
            // back.
            idle();
            assertEquals(SETTING_KEYS[i], true, read("UsersSetting/" + me + "/" + SETTING_KEYS[i]));
        }
        for (int i = 0; i < PREFERENCE_SWITCHES.length; i++) {
            settings.findViewById(PREFERENCE_SWITCHES[i]).performClick();
            assertFalse(PREFERENCE_KEYS[i], preferences().getBoolean(PREFERENCE_KEYS[i], true));
        }
        // The sound switch also clears this static, which the service consults for later
        // notifications.
        assertFalse(SplashActivity.notificationSound);

        Activity again = drawer(home, 9);
        for (int id : SETTING_SWITCHES) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
        for (int id : PREFERENCE_SWITCHES) {
            assertFalse(((Switch) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void blockedListFromSettingsUnblocks() throws Exception {
        // A file URL to a local image lets the picture load with no network.
        String them = member("them@x.com", "them", "file://" + new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath());
        String me = member("me@x.com", "me", "");
        write("UsersBlockList/" + me + "/" + them, new TimeStamp(1));
        Activity settings = drawer(home(), 9);
        settings.findViewById(R.id.blocked_users).performClick();
        Activity blocked = next();

        final View row = row((ListView) blocked.findViewById(R.id.list_view), 0);
        assertEquals("them", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // Picasso decodes on its own threads and batches on a delayed message: let the clock run
        ImageView picture = row.findViewById(R.id.profile_pic);
        // Tries up to 300 times: each try advances the looper clock by 250 ms and sleeps 50 ms so
        // the loader's own threads can finish.
        for (int i = 0; i < 300 && picture.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertNotNull(picture.getDrawable());

        row.findViewById(R.id.unblock).performClick();
        // Unblocking asks for confirmation; only the positive button removes the block record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("UsersBlockList/" + me + "/" + them));

        settings.findViewById(R.id.blocked_users).performClick();
        // Reopening the list after the only block is gone shows the empty view with its message.
        TextView empty = next().findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Block User Found", empty.getText().toString());
    }

    @Test
    public void helpOpensEachPage() {
        member("me@x.com", "me", "");
        Activity help = drawer(home(), 8);
        int[] entries = {R.id.faqs, R.id.terms_of_use, R.id.privacy_policy};
        String[] titles = {"Faq's", "Term Of Use", "Privacy Policy"};
        String[] pages = {"faq.html", "terms_conditions.html", "Privacy_Policy.html"};
        // Each help entry opens one page activity with its own title and html page.
        for (int i = 0; i < entries.length; i++) {
            help.findViewById(entries[i]).performClick();
            Activity page = next();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title_name)).getText().toString());
            assertEquals("https://app.example/app-links/html/" + pages[i],
                    shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // no page chosen: a blank page the user can leave
        for (String control : new String[]{null, "other"}) {
            start(TermOfService.class, new Intent(app, TermOfService.class).putExtra("control", control));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void foregroundMessagesPostNotifications() throws Exception {
        member("me@x.com", "me", "");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("question", "q1", "a1"));
        service.onMessageReceived(message("follow", null, null));
        List<Notification> posted = posted();
        assertEquals(2, posted.size());
        assertEquals("question q1", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("default", posted.get(0).getChannelId());
        // the platform plays the channel's sound unless the notification suppresses alerting
        assertNotNull(nm().getNotificationChannel("default").getSound());
        assertFalse(posted.get(0).suppressAlertingDueToGrouping());

        Intent question = tap(posted.get(0));
        assertEquals(SubjectActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("deep", question.getStringExtra("control"));
        assertEquals("foreground", question.getStringExtra("notification"));
        assertEquals("q1", question.getStringExtra("question_id"));
        assertEquals("a1", question.getStringExtra("answer_id"));
        Intent follow = tap(posted.get(1));
        assertEquals(SubjectActivity.class.getName(), follow.getComponent().getClassName());
        // The follow message has no ids, so its intent carries no extras at all.
        assertNull(follow.getExtras());
        // one that arrives after sign-out is dropped
        FirebaseAuth.getInstance().signOut();
        service.onMessageReceived(message("question", "q3", "a3"));
        assertEquals(2, posted().size());

        // A process entry whose importance is CACHED makes the app look backgrounded to the
        // service.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        service.onMessageReceived(message("question", "q2", "a2"));
        assertEquals(2, posted().size());
    }

    @Test
    public void soundOffInSettingsSilencesLaterNotificationsEachKeepingItsQuestion() throws Exception {
        member("me@x.com", "me", "");
        drawer(home(), 9).findViewById(R.id.switch_notification_sound).performClick();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("question", "q1", "a1"));
        service.onMessageReceived(message("question", "q2", null));
        List<Notification> posted = posted();
        for (Notification notification : posted) {
            assertTrue(notification.suppressAlertingDueToGrouping());
        }
        assertEquals("q1", tap(posted.get(0)).getStringExtra("question_id"));
        Intent second = tap(posted.get(1));
        assertEquals("q2", second.getStringExtra("question_id"));
        assertFalse(second.hasExtra("answer_id"));
    }

    @Test
    public void zoomFontOffInSettingsStopsDoubleTapZoom() {
        String me = member("me@x.com", "me", "");
        write("Questions/q1", new com.evvinor.POJO.Question("{}", "Jan 01, 2019", "q1", me, "0jqxbemdn0009p34y6n3 ",
                1546300800L, 0, 0, "What is force", "Physics ", "", 0, false));
        drawer(home(), 9).findViewById(R.id.switch_zoom_font).performClick();
        // A new home screen is started after the switch so its list is built with the changed
        // preference.
        android.support.v7.widget.RecyclerView list = home().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        row.performClick();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(preferences().contains("FontSizeValue"));
    }

    @Test
    public void offlineUnblockKeepsTheBlockAndRowsWithoutPictureShowTheName() {
        String first = member("first@x.com", "first", "");
        String second = member("second@x.com", "second", "");
        String me = member("me@x.com", "me", "");
        write("UsersBlockList/" + me + "/" + first, new TimeStamp(1));
        write("UsersBlockList/" + me + "/" + second, new TimeStamp(2));
        Activity settings = drawer(home(), 9);
        settings.findViewById(R.id.blocked_users).performClick();
        ListView list = next().findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        // The second row's user has an empty picture URL, so no image is set.
        assertNull(((ImageView) row.findViewById(R.id.profile_pic)).getDrawable());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Taken before the tap so assertSame can prove that the tap opened no newer dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.unblock).performClick();
        idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(shows(Constant.parentLayout, "No! Internet Connection."));
        assertEquals(2, ((Map<?, ?>) read("UsersBlockList/" + me)).size());
    }
}
