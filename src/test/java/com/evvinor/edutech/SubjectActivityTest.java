/*
 * Exercises the home screen, SubjectActivity, against database records written before each screen
 * is opened: the order of question rows in the three tabs, the actions on a row, deleting a
 * question, font zoom, the drawer, log out, search, the lists the screen fills on load,
 * recreation, pull to refresh and notification deep links. The @Before method signs up a user,
 * writes User records for that user and for "author", and sets the favourite subject string.
 * question and answer write the records, home opens the screen, and page, list, rows and row find
 * a tab's fragment and lay out its RecyclerView so row views can be read and clicked. Results are
 * read from the database, from SubjectActivity's static fields (ctx, progressDialog, the array
 * lists, viewPager) and from the next started intent, which started takes off the queue.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.fragments.RecentFragment;
import com.evvinor.fragments.TrendingFragment;
import com.evvinor.fragments.UnAnsweredFragment;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The home screen: its tabs, the actions on a question row, the drawer, search and the deep link.
 */
public class SubjectActivityTest extends AppTest {

    /**
     * Subject ids as stored in the database; the favourite subject and question subject strings
     * join such ids, each followed by a space.
     */
    private static final String PHYSICS = "0jqxbemdn0009p34y6n3";
    private static final String CHEMISTRY = "0jqxbfxwr000wd25rq4f";
    /**
     * Seconds, not milliseconds, matching the timestamps written here; twoDaysAgo is now minus
     * 172800.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final long twoDaysAgo = now - 2 * 86400;
    /**
     * Id of the account created in signIn, used in paths for this user's likes, views, tiks and
     * milestones.
     */
    private String uid;

    @Before
    public void signIn() {
        uid = signUp("me@edu.com");
        write("users/" + uid, new User(uid));
        write("users/author", new User("author"));
        // The favourite string ends with a space, so only questions whose subjects include PHYSICS
        // count as favourites.
        Constant.favoriteSubject = PHYSICS + " ";
    }

    /**
     * Writes a question under Questions; only the id, author, space-separated subjects, timestamp
     * and text vary, and the other constructor arguments are the same for every question.
     */
    private static void question(String id, String author, String subjects, long timeStamp, String text) {
        write("Questions/" + id, new Question("{}", "Jan 01, 2019", id, author, subjects, timeStamp, 0, 0, text, "tag", "", 0, false));
    }

    /**
     * Writes an answer under Answers/questionId/answerId; best sets the best-answer flag, and the
     * text is always "Normal Answer".
     */
    private static void answer(String questionId, String answerId, String author, long timeStamp, boolean best) {
        write("Answers/" + questionId + "/" + answerId, new Answer("{}", "Jan 01, 2019", answerId, author, timeStamp, false, questionId, best, "Normal Answer", false, "", 0));
    }

    private static SubjectActivity home() {
        return start(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class));
    }

    /**
     * Returns the view of the first fragment of the given tab class, and fails the test by name
     * when no such fragment is attached.
     */
    private static View page(SubjectActivity activity, Class<?> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static RecyclerView list(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // A RecyclerView only has view holders for children it has laid out, so without this
        // measure and layout at 1000 by 3000 findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** The question texts of the rows, top to bottom. */
    private static List<String> rows(View page) {
        RecyclerView list = list(page);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the question_1 text from each bound row; this assumes every row fits in the
            // 3000-pixel height given by list.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.question_1)).getText().toString());
        }
        return texts;
    }

    private static View row(SubjectActivity activity, int position) {
        // Row views always come from the Trending tab.
        return list(page(activity, TrendingFragment.class)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the Trending sort dropdown, clicks the option with the given id in the dialog it
     * shows, lets the reload run and returns the row texts in their new order.
     */
    private static List<String> sortTrendingBy(SubjectActivity activity, int option) {
        View page = page(activity, TrendingFragment.class);
        page.findViewById(R.id.dropdown_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
        return rows(page);
    }

    private static void pass(int millis) {
        // Moves the main looper's clock forward by millis so delayed tasks due in that time run,
        // then runs whatever they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // started activity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsShowTheirQuestionsInEachSortOrder() {
        // Three questions share the favourite subject; q4 is Chemistry only, so it never appears.
        // Date order is q2, q1, q3 by timestamp; likes are q1 3, q3 2, q2 1; views are q3 3, q2 2,
        // q1 0. Counting only likes and views stamped within the last day gives q2 3, q3 1 and q1
        // 0, the same order as the trending result.
        question("q1", "author", PHYSICS + " ", now - 4000, "Newton first law");
        question("q2", "author", PHYSICS + " ", now - 3000, "Ohm law");
        question("q3", "author", PHYSICS + " ", now - 5000, "Kepler orbits");
        question("q4", "author", CHEMISTRY + " ", now - 1000, "Benzene ring");
        for (String liker : new String[]{"a", "b", "c"}) {
            write("QuestionsLikes/q1/" + liker, new TimeStamp(twoDaysAgo));
            write("QuestionsLikes/q4/" + liker, new TimeStamp(now));
            write("QuestionsViews/q3/" + liker, new TimeStamp(twoDaysAgo));
        }
        write("QuestionsLikes/q2/d", new TimeStamp(now));
        write("QuestionsViews/q2/d", new TimeStamp(now));
        write("QuestionsViews/q2/e", new TimeStamp(now - 3600));
        write("QuestionsLikes/q3/d", new TimeStamp(now));
        write("QuestionsLikes/q3/e", new TimeStamp(twoDaysAgo));
        // q1's answer is an hour old and q3's ten hours old, while q2 has no answer.
        answer("q1", "a1", "author", now - 3600, false);
        answer("q3", "a3", "author", now - 10 * 3600, false);

        SubjectActivity activity = home();

        assertEquals(Arrays.asList("Ohm law", "Kepler orbits", "Newton first law"), sortTrendingBy(activity, R.id.trending));
        assertEquals(Arrays.asList("Ohm law", "Newton first law", "Kepler orbits"), sortTrendingBy(activity, R.id.date));
        assertEquals(Arrays.asList("Newton first law", "Kepler orbits", "Ohm law"), sortTrendingBy(activity, R.id.likes));
        assertEquals(Arrays.asList("Kepler orbits", "Ohm law", "Newton first law"), sortTrendingBy(activity, R.id.views));
        // Puts Trending back to its own order before the other tabs are read.
        sortTrendingBy(activity, R.id.trending);
        // Recent lists only q1, whose answer is an hour old, and not q3 with its ten-hour-old
        // answer; Unanswered lists only q2, the one favourite question without an answer.
        assertEquals(Arrays.asList("Newton first law"), rows(page(activity, RecentFragment.class)));
        assertEquals(Arrays.asList("Ohm law"), rows(page(activity, UnAnsweredFragment.class)));
        // The shared progress dialog must be closed once loading is done.
        assertFalse(SubjectActivity.progressDialog.isShowing());
    }

    @Test
    public void tabsSayThereIsNoQuestionWhenTheFavouriteSubjectsHaveNone() {
        // The only question is in Chemistry, outside the favourite subject, so no tab has a row.
        question("q4", "author", CHEMISTRY + " ", now, "Benzene ring");

        SubjectActivity activity = home();

        for (Class<?> tab : new Class<?>[]{TrendingFragment.class, RecentFragment.class}) {
            TextView empty = page(activity, tab).findViewById(R.id.empty_view);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("No questions yet.", empty.getText().toString());
        }
        // The Unanswered tab is checked only for an empty list, not for its empty text.
        assertEquals(0, list(page(activity, UnAnsweredFragment.class)).getAdapter().getItemCount());
        assertFalse(SubjectActivity.progressDialog.isShowing());
    }

    @Test
    public void openingAQuestionRecordsTheViewOnceAndOpensIt() {
        question("q1", "author", PHYSICS + " ", now - 60, "Newton first law");

        // The row click acts only after a short wait, so pass(300) lets that delayed work run; two
        // clicks within the wait count as a double tap, as doubleTapOnARowEnlargesTheFont shows.
        row(home(), 0).performClick();
        pass(300);

        // The first open raises viewsCount from 0 to 1 and stores a timestamp for this user under
        // QuestionsViews.
        assertEquals(1L, read("Questions/q1/viewsCount"));
        assertNotNull(((Map<?, ?>) read("QuestionsViews/q1/" + uid)).get("timeStamp"));
        Intent intent = started();
        assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("question", intent.getStringExtra("control"));
        assertEquals("q1", intent.getStringExtra("question_id"));
        assertEquals("author", intent.getStringExtra("uid"));
        assertEquals("Newton first law", intent.getStringExtra("normal_question"));
        assertEquals("Physics ", intent.getStringExtra("subject_name"));
        assertEquals(1L, intent.getLongExtra("views_count", -1));
        // questionView is false on the first open, as the view was recorded just now.
        assertFalse(intent.getBooleanExtra("questionView", true));
        // The opened question is also kept in the static TrendingAdapter.forEditQuestion.
        assertEquals("q1", TrendingAdapter.forEditQuestion.getQuestionId());

        // A second open on a new home screen leaves viewsCount at 1, because this user's view is
        // already recorded, and sends questionView as true.
        row(home(), 0).performClick();
        pass(300);

        assertEquals(1L, read("Questions/q1/viewsCount"));
        intent = started();
        assertEquals("q1", intent.getStringExtra("question_id"));
        assertEquals(1L, intent.getLongExtra("views_count", -1));
        assertTrue(intent.getBooleanExtra("questionView", false));
    }

    @Test
    public void likeAndTikAQuestionThenTakeThemBack() {
        // An empty milestone record, so the tik below has bronze and tikQuestion counters to raise
        // from zero.
        write("UsersMilestone/" + uid, new AwardModel());
        // The question is in two subjects, so a tik must be written under each of them.
        question("q1", "author", PHYSICS + " " + CHEMISTRY + " ", now - 60, "Newton first law");
        View row = row(home(), 0);
        TextView count = row.findViewById(R.id.likes_count);

        row.findViewById(R.id.likes_image).performClick();
        // The progress dialog shows while the like is being written and is closed once the queued
        // work has run.
        assertTrue(SubjectActivity.progressDialog.isShowing());
        idle();
        assertEquals("1", count.getText().toString());
        assertNotNull(((Map<?, ?>) read("QuestionsLikes/q1/" + uid)).get("timeStamp"));
        assertFalse(SubjectActivity.progressDialog.isShowing());

        row.findViewById(R.id.likes_image).performClick();
        idle();
        assertEquals("0", count.getText().toString());
        // The user's like was the only one, so the whole QuestionsLikes/q1 node is gone after the
        // unlike.
        assertNull(read("QuestionsLikes/q1"));
        assertFalse(SubjectActivity.progressDialog.isShowing());

        // A tik writes an entry under each subject of the question, adds 10 bronze and one
        // tikQuestion to the milestones and shows the award toast.
        row.findViewById(R.id.tick_question).performClick();
        idle();
        assertEquals("q1", ((Map<?, ?>) read("MyTiks/" + uid + "/" + PHYSICS + "/q1")).get("questionId"));
        assertEquals("q1", ((Map<?, ?>) read("MyTiks/" + uid + "/" + CHEMISTRY + "/q1")).get("questionId"));
        assertEquals(10L, read("UsersMilestone/" + uid + "/bronze"));
        assertEquals(1L, read("UsersMilestone/" + uid + "/tikQuestion"));
        assertEquals("You Won 10 bronze Medals", ShadowToast.getTextOfLatestToast());
        assertFalse(SubjectActivity.progressDialog.isShowing());

        // A second tik undoes the first: both entries go and both counters drop back to 0.
        row.findViewById(R.id.tick_question).performClick();
        idle();
        assertNull(read("MyTiks/" + uid));
        assertEquals(0L, read("UsersMilestone/" + uid + "/bronze"));
        assertEquals(0L, read("UsersMilestone/" + uid + "/tikQuestion"));
        assertFalse(SubjectActivity.progressDialog.isShowing());
    }

    @Test
    public void shareSendsTheShortLinkOfTheQuestion() {
        question("q1", "author", PHYSICS + " ", now - 60, "Newton first law");

        row(home(), 0).findViewById(R.id.share_question).performClick();
        idle();

        // The expected text is rebuilt the same way: a target URL carrying the Base64 user and
        // question ids, a long dynamic link on the given domain and Android package, then its
        // short link.
        String target = "http://qa-share.example/?user_id=" + Base64.encodeToString(uid.getBytes(), Base64.DEFAULT)
                + "&question_id=" + Base64.encodeToString("q1".getBytes(), Base64.DEFAULT);
        Uri longLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(target))
                .setDynamicLinkDomain("qa-links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.evvinor.edutech").build())
                .buildDynamicLink().getUri();
        Uri shortLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(longLink)
                .buildShortDynamicLink().getResult().getShortLink();
        // Sharing goes through a chooser, with the actual share intent held in its EXTRA_INTENT
        // extra.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shortLink.toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(SubjectActivity.progressDialog.isShowing());
    }

    @Test
    public void deletingOwnQuestionRemovesEveryNodeOfItAndReloads() {
        // q1 belongs to the signed-in user and has views, likes, a search entry, tiks from two
        // users, two answers with search and best-answer entries, and answer likes. q2 and its
        // entries must survive the deletion.
        question("q1", uid, PHYSICS + " " + CHEMISTRY + " ", now - 60, "Newton first law");
        question("q2", uid, PHYSICS + " ", now - 120, "Ohm law");
        write("QuestionsViews/q1/x", new TimeStamp(now));
        write("QuestionsLikes/q1/x", new TimeStamp(now));
        write("SearchQuestion/q1/normalQuestion", "newton first law");
        write("MyTiks/" + uid + "/" + PHYSICS + "/q1", "tik");
        write("MyTiks/x/" + CHEMISTRY + "/q1", "tik");
        write("MyTiks/x/" + PHYSICS + "/q2", "tik");
        answer("q1", "a1", "x", now - 30, true);
        answer("q1", "a2", "author", now - 20, false);
        write("AnswerSearch/a1/questionId", "q1");
        write("AnswerSearch/a2/questionId", "q1");
        write("AnswerSearch/a9/questionId", "q2");
        write("BestAnswers/x/a1/questionId", "q1");
        write("BestAnswers/x/a9/questionId", "q2");
        write("AnswersLikes/q1/a1/x", new TimeStamp(now));
        SubjectActivity activity = home();
        // The row is found by its text rather than by position, since the tab's sort order decides
        // where q1 sits.
        View row = row(activity, rows(page(activity, TrendingFragment.class)).indexOf("Newton first law"));

        // Opens the row's popup menu, fires its listener with the delete item, then confirms with
        // the dialog's positive button.
        row.findViewById(R.id.edit_question).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Every node of q1 is gone; MyTiks/uid disappears entirely because q1 was its only entry,
        // and x's Chemistry branch goes while x's Physics entry for q2 stays.
        for (String path : new String[]{"Questions/q1", "QuestionsViews/q1", "QuestionsLikes/q1", "SearchQuestion/q1",
                "MyTiks/" + uid, "MyTiks/x/" + CHEMISTRY, "AnswerSearch/a1", "AnswerSearch/a2", "BestAnswers/x/a1",
                "Answers/q1", "AnswersLikes/q1"}) {
            assertNull(path, read(path));
        }
        for (String path : new String[]{"Questions/q2", "MyTiks/x/" + PHYSICS + "/q2", "AnswerSearch/a9", "BestAnswers/x/a9"}) {
            assertNotNull(path, read(path));
        }
        // After the deletion ctx refers to a new screen instance, which shows only q2.
        SubjectActivity reloaded = (SubjectActivity) SubjectActivity.ctx;
        assertTrue(reloaded != activity);
        assertEquals(Arrays.asList("Ohm law"), rows(page(reloaded, TrendingFragment.class)));
    }

    @Test
    public void doubleTapOnARowEnlargesTheFont() {
        question("q1", "author", PHYSICS + " ", now - 60, "Newton first law");
        View row = row(home(), 0);

        // Two clicks within the 300 ms wait are a double tap, which zooms instead of opening the
        // question.
        row.performClick();
        row.performClick();
        pass(300);

        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("TechTik", Context.MODE_PRIVATE);
        // FontSizeValue goes from its default of 1 to 2 and FlagValue is set to 1.
        assertEquals(2, preferences.getInt("FontSizeValue", 1));
        assertEquals(1, preferences.getInt("FlagValue", 0));
        // The row is read from the screen that ctx now refers to, as the zoom rebuilds the screen;
        // no activity is started.
        TextView text = row((SubjectActivity) SubjectActivity.ctx, 0).findViewById(R.id.question_1);
        assertEquals(20f, text.getTextSize(), 0.01f);
        assertNull(started());
    }

    @Test
    public void drawerEntriesAndTheAskButtonOpenTheirScreens() {
        SubjectActivity activity = home();
        // The drawer is measured and laid out so getChildAt returns a view for every entry
        // position.
        ListView drawer = activity.findViewById(R.id.nav_list_view);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 260, 3000);
        // For each drawer position, the expected screen class and its control extra; the null at
        // position 7 is an entry that starts nothing. Position 10, log out, is covered by its own
        // test.
        Object[][] entries = {{MyTikSubject.class, null}, {BranchActivity.class, "home"}, {SubscribedFeedActivity.class, "subscribed"},
                {ActivityMonitor.class, null}, {RewardSystem.class, null}, {FollowActivity.class, "followers"},
                {FollowActivity.class, "followings"}, null, {HelpFeedback.class, null}, {SettingActivity.class, null}};

        for (int position = 0; position < entries.length; position++) {
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            Intent intent = started();
            if (entries[position] == null) {
                assertNull(intent);
                continue;
            }
            assertEquals(((Class<?>) entries[position][0]).getName(), intent.getComponent().getClassName());
            assertEquals(entries[position][1], intent.getStringExtra("control"));
        }
        // The first entry, opened again, also carries flag 5.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertEquals(5, started().getIntExtra("flag", 0));

        // The ask button opens the editor for a new question with no flag extra.
        activity.findViewById(R.id.fab_ask).performClick();
        Intent intent = started();
        assertEquals(EditorSubmit.class.getName(), intent.getComponent().getClassName());
        assertEquals("question", intent.getStringExtra("control"));
        assertNull(intent.getStringExtra("flag"));
    }

    @Test
    public void logOutSignsOutForgetsThisDeviceAndOpensLogin() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        String token = FirebaseInstanceId.getInstance().getToken();
        // Two token entries: this device's token, which log out must remove, and another device's,
        // which must stay.
        write("users/" + uid + "/FirebaseTokenId/" + token, new TimeStamp(now));
        write("users/" + uid + "/FirebaseTokenId/otherDevice", new TimeStamp(now));
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("TechTik", Context.MODE_PRIVATE);
        // After log out the preferences hold only login_value, reset from 3 to 0; isLoginRemember
        // and FontSizeValue are cleared.
        preferences.edit().putInt("login_value", 3).putBoolean("isLoginRemember", true).putInt("FontSizeValue", 2).commit();
        SubjectActivity activity = home();
        ListView drawer = activity.findViewById(R.id.nav_list_view);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 260, 3000);

        // Position 10 is the log-out entry.
        drawer.performItemClick(drawer.getChildAt(10), 10, 10);
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users/" + uid + "/FirebaseTokenId/" + token));
        assertNotNull(read("users/" + uid + "/FirebaseTokenId/otherDevice"));
        assertEquals("{login_value=0}", preferences.getAll().toString());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Log out also closes the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchListsTheBestMatchesFirstOrSaysNothingMatches() {
        // Search spans all subjects, not just the favourite: q2 contains both search words, q1
        // one, q3 none.
        question("q1", "author", PHYSICS + " ", now - 60, "Force of friction");
        question("q2", "author", CHEMISTRY + " ", now - 50, "What are force and mass");
        question("q3", "author", PHYSICS + " ", now - 40, "Boiling point");
        SubjectActivity activity = home();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();

        ((SearchView) item.getActionView()).setQuery("  FORCE  Mass ", true);
        // peek leaves the intent queued, so next can still open the results screen.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(Arrays.asList("force", "mass"), intent.getStringArrayListExtra("word_list"));
        SubscribedFeedActivity results = (SubscribedFeedActivity) next();

        // The question with both words comes before the one with a single word, and q3 is not
        // listed.
        assertEquals(Arrays.asList("What are force and mass", "Force of friction"), rows(results.findViewById(android.R.id.content)));

        ((SearchView) item.getActionView()).setQuery("photosynthesis", true);
        results = (SubscribedFeedActivity) next();

        TextView empty = results.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(results.getString(R.string.no_search_question), empty.getText().toString());
    }

    @Test
    public void loadKeepsEveryListAlignedWithItsQuestion() {
        // q1 is the user's own Physics question, q2 is Chemistry only and q3 is in both subjects,
        // so q1 and q3 are favourites.
        question("q1", uid, PHYSICS + " ", now - 300, "Newton first law");
        question("q2", "author", CHEMISTRY + " ", now - 200, "Benzene ring");
        question("q3", "author", CHEMISTRY + " " + PHYSICS + " ", now - 100, "Heat of fusion");
        write("QuestionsLikes/q1/x", new TimeStamp(now));
        write("QuestionsLikes/q2/x", new TimeStamp(now));
        write("QuestionsLikes/q2/" + uid, new TimeStamp(now));
        write("QuestionsViews/q3/" + uid, new TimeStamp(now));
        write("MyTiks/" + uid + "/" + CHEMISTRY + "/q3", new Question(uid, "q3"));
        answer("q3", "a1", "author", now - 50, false);
        // Written with its own text so the newest of q3's three answers, at now minus 10, can be
        // recognised.
        write("Answers/q3/a2", new Answer("{}", "Jan 01, 2019", "a2", "author", now - 10, false, "q3", false, "Latest answer", false, "", 0));
        answer("q3", "a3", "author", now - 30, false);

        home();

        List<String> ids = new ArrayList<>();
        for (Question question : SubjectActivity.questionArrayList) {
            ids.add(question.getQuestionId());
        }
        // All questions are listed newest first: q3 at now minus 100, q2 at now minus 200, q1 at
        // now minus 300.
        assertEquals(Arrays.asList("q3", "q2", "q1"), ids);
        // Expected per index of that order: q3 has no like and one view, q2 two likes including
        // this user's, q1 one like from x.
        long[] likes = {0, 2, 1};
        long[] views = {1, 0, 0};
        for (int i = 0; i < 3; i++) {
            assertEquals(likes[i], SubjectActivity.likesArrayList.get(i).getLikesCount());
            assertEquals(i == 1, SubjectActivity.likesArrayList.get(i).isLiked());
            assertEquals(views[i], SubjectActivity.viewsArrayList.get(i).getViewCount());
            assertEquals(i == 0, SubjectActivity.viewsArrayList.get(i).isViewed());
        }
        // The favourite lists hold q3 and q1 in that order, and each fav list lines up with them
        // by index.
        assertEquals(Arrays.asList(SubjectActivity.questionArrayList.get(0), SubjectActivity.questionArrayList.get(2)), SubjectActivity.favQuestionArrayList);
        // q3's answer entry is its newest answer; q1 has none, so its entry has empty text and a
        // zero timestamp.
        assertEquals("Latest answer", SubjectActivity.favAnswerArrayList.get(0).getNormalAnswer());
        assertEquals("", SubjectActivity.favAnswerArrayList.get(1).getNormalAnswer());
        assertEquals(0, SubjectActivity.favAnswerArrayList.get(1).getAnswerTimeStamp());
        assertEquals(1, SubjectActivity.favLikesArrayList.get(1).getLikesCount());
        assertTrue(SubjectActivity.favViewsArrayList.get(0).isViewed());
        // q3 counts as tiked although the tik record is stored under CHEMISTRY, not the favourite
        // subject.
        assertTrue(SubjectActivity.favMyTiksArrayList.get(0).isTiked());
        assertFalse(SubjectActivity.favMyTiksArrayList.get(1).isTiked());
        assertEquals("Physics ", SubjectActivity.subjectName);
    }

    @Test
    public void recreatingTheScreenShowsTheReloadedQuestionsInEveryTab() {
        question("q1", "author", PHYSICS + " ", now - 60, "Newton first law");
        SubjectActivity activity = home();
        // Written after the screen opened, so only a reload can show it.
        question("q2", "author", PHYSICS + " ", now - 30, "Ohm law");

        // as EditorSubmit does after posting, and the refresh, zoom and delete paths
        ((SubjectActivity) SubjectActivity.ctx).recreate();
        idle();

        // ctx refers to the new instance after recreation, and the new question heads both lists.
        SubjectActivity reloaded = (SubjectActivity) SubjectActivity.ctx;
        assertTrue(reloaded != activity);
        assertEquals(Arrays.asList("Ohm law", "Newton first law"), rows(page(reloaded, TrendingFragment.class)));
        assertEquals(Arrays.asList("Ohm law", "Newton first law"), rows(page(reloaded, UnAnsweredFragment.class)));
    }

    /** Shows a tab and drags its list down past the refresh distance, till the spinner's end starts the refresh. */
    private static void pull(SubjectActivity activity, int tab, Class<?> type) {
        // Switches the pager to the tab and lets the page change settle.
        SubjectActivity.viewPager.setCurrentItem(tab);
        pass(500);
        View swipe = page(activity, type).findViewById(R.id.swiperefresh);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at y 10, then moves to 60 and 1500 and up at 1500, a drag well past the refresh
        // distance.
        int[] ys = {10, 60, 1500, 1500};
        for (int i = 0; i < 4; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 500, ys[i], 0));
        }
        // frame by frame: the spinner keeps turning, so the looper is never idle
        for (long end = SystemClock.uptimeMillis() + 300; SystemClock.uptimeMillis() < end; ) {
            // runOneTask runs the next queued task and moves the clock to its time, so the loop
            // stops once uptime passes the 300 ms mark.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshReloadsTheScreenUnlessItWasClosedMeanwhile() {
        // Real draw traversals with native graphics let the spinner draw its frames; the setting
        // is static, so it is turned back off at the end.
        ShadowView.setUseRealDrawTraversals(true);
        question("q1", "author", PHYSICS + " ", now - 60, "Newton first law");
        SubjectActivity activity = home();
        pull(activity, 0, TrendingFragment.class);
        // The reload comes after a delay, and once it runs ctx refers to a new screen.
        pass(1000);
        assertTrue(SubjectActivity.ctx != activity);

        Class<?>[] tabs = {TrendingFragment.class, RecentFragment.class, UnAnsweredFragment.class};
        for (int i = 0; i < 3; i++) {
            // setup runs the new screen through create, start and resume before the pull.
            ActivityController<SubjectActivity> controller = Robolectric.buildActivity(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)).setup();
            idle();
            pull(controller.get(), i, tabs[i]);
            // left within the refresh's second: the delayed reload finds no screen
            controller.pause().stop().destroy();
            // Passes as long as the delayed reload causes no failure after its screen was
            // destroyed.
            pass(1000);
        }
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** What a notification tap sends while the app is in the foreground. */
    private static Intent deep(String questionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class);
        intent.putExtra("control", "deep").putExtra("notification", "foreground").putExtra("question_id", questionId);
        // SINGLE_TOP makes a repeat delivery to a running screen arrive through newIntent rather
        // than a new instance.
        return intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void deepLinkOpensItsQuestionOnStartAndThroughANewIntentOnce() {
        question("q1", "author", PHYSICS + " ", now - 60, "Newton first law");
        question("q2", "author", CHEMISTRY + " ", now - 30, "Benzene ring");
        // A tik on q1 by this user, so the opened question is sent with isTiked true.
        write("MyTiks/" + uid + "/" + PHYSICS + "/q1", new Question(uid, "q1"));
        ActivityController<SubjectActivity> controller = Robolectric.buildActivity(SubjectActivity.class, deep("q1")).setup();
        idle();

        Intent intent = started();
        assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("q1", intent.getStringExtra("question_id"));
        assertTrue(intent.getBooleanExtra("isTiked", false));
        assertEquals("q1", TrendingAdapter.forEditQuestion.getQuestionId());
        // The question is opened only once.
        assertNull(started());

        // q2 is in Chemistry, outside the favourites, yet the new intent still opens it with its
        // text.
        controller.newIntent(deep("q2"));
        idle();
        intent = started();
        assertEquals("q2", intent.getStringExtra("question_id"));
        assertEquals("Benzene ring", intent.getStringExtra("normal_question"));

        // Recreation keeps the same intent, but the question is not opened a second time.
        controller.recreate();
        idle();
        assertNull(started());
    }
}
