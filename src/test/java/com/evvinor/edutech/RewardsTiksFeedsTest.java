/*
 * Robolectric tests that drive the drawer screens through the UI: rewards with their milestone
 * tabs, my tiks, the subscribed feed and the activity monitor. Each test first creates the
 * signed-in user with me() and seeds database records with write(). It then opens the home screen,
 * taps a drawer entry and asserts on the text of the screen that was started. The helpers share
 * one rule: tiked() writes under the `me` field, so a test must set `me` before calling it. Likes,
 * views and tiks are counted from the per-key marks written by marks(), not from the counters
 * stored in the question record.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.POJO.Answer;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.POJO.UserSettings;
import com.evvinor.fragments.RewardFragments.FollowersFragment;
import com.evvinor.fragments.RewardFragments.GeneralFragment;
import com.evvinor.fragments.RewardFragments.LikesFragment;
import com.evvinor.fragments.RewardFragments.ProfileFragment;
import com.evvinor.fragments.RewardFragments.ViewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer screens: rewards, my tiks, the subscribed feed and the activity monitor. */
public class RewardsTiksFeedsTest extends AppTest {

    /**
     * Subject keys as question records carry them; question() stores each with a trailing space
     * appended.
     */
    static final String PHYSICS = "0jqxbemdn0009p34y6n3", CHEMISTRY = "0jqxbfxwr000wd25rq4f";
    /**
     * Seconds, fixed once when the class loads, so every timestamp in a run shares one base;
     * questions made with larger offsets from it are older.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * Set by each test through me() before tiked() or any path built from it is used.
     */
    String me;

    /**
     * The nine AwardModel values give the expected ticks. follow=2 ticks 100 and 300 followers but
     * not 500. profile=3 ticks 25%, 50% and 75% but not 100%. view=2 ticks rows 0 and 1 but not
     * row 2. like=4 ticks 1, 10, 50 and 100 questions but not 150. The two BestAnswers records
     * make the count in "2 Best Answer".
     */
    @Test
    public void rewardsShowTotalsAndEachTabsMilestones() {
        me = me();
        // bronze, silver, gold, follow, general, profile, tik, view, like
        write("UsersMilestone/" + me, new AwardModel(41, 3, 1, 2, 2, 3, 1, 2, 4));
        write("BestAnswers/" + me + "/a1", answer("a1", me, "q1"));
        write("BestAnswers/" + me + "/a2", answer("a2", me, "q2"));
        // Drawer position 4 is the rewards screen; its three counts come straight from the bronze,
        // silver and gold values.
        Activity rewards = drawer(4);
        assertEquals(Arrays.asList("41", "3", "1"), Arrays.asList(text(rewards, R.id.bronze_count), text(rewards, R.id.silver_count), text(rewards, R.id.gold_count)));

        rewards.findViewById(R.id.achievements).performClick();
        AchievementActivity achievements = (AchievementActivity) next();
        // The activity keeps the viewed user in a static field, so the check reads it from the
        // class rather than from the instance.
        assertEquals(me, AchievementActivity.userId);
        assertEquals(Arrays.asList("Signing up in app +", "Like on facebook +", "Favorite a question thread +", "2 Best Answer + (10)"), tab(achievements, 0, GeneralFragment.class));
        assertEquals(Arrays.asList("Completing 25% profile +", "Completing 50% profile +", "Completing 75% profile +", "Completing 100% profile"), tab(achievements, 1, ProfileFragment.class));
        List<String> likes = tab(achievements, 2, LikesFragment.class);
        assertEquals(Arrays.asList("1 Question +", "10 Question +", "50 Question +", "100 Question +", "150 Question"), likes.subList(0, 5));
        // The tab lists every milestone, reached or not, which is why its size stays fixed while
        // only the tick suffix changes.
        assertEquals(22, likes.size());
        List<String> views = tab(achievements, 3, ViewsFragment.class);
        assertEquals(22, views.size());
        assertTrue(views.get(1).endsWith(" +"));
        assertFalse(views.get(2).endsWith(" +"));
        List<String> followers = tab(achievements, 4, FollowersFragment.class);
        assertEquals(Arrays.asList("100 Followers +", "300 Followers +", "500 Followers", "700 Followers"), followers.subList(0, 4));
        assertEquals(10, followers.size());
    }

    /**
     * With only bronze and general at 1 and no BestAnswers records, only the sign-up row is
     * ticked, and the best answer row shows a count of 0 with no tick.
     */
    @Test
    public void rewardTabsWithNothingReachedShowEveryMilestonePending() {
        me = me();
        write("UsersMilestone/" + me, new AwardModel(1, 0, 0, 0, 1, 0, 0, 0, 0));
        drawer(4).findViewById(R.id.achievements).performClick();
        AchievementActivity achievements = (AchievementActivity) next();
        assertEquals(Arrays.asList("Signing up in app +", "Favorite a question thread", "0 Best Answer (5)"), tab(achievements, 0, GeneralFragment.class));
        assertEquals("Completing 25% profile", tab(achievements, 1, ProfileFragment.class).get(0));
        assertEquals("100 Followers", tab(achievements, 4, FollowersFragment.class).get(0));
    }

    /**
     * Physics has three tiked questions, so it is listed first as "Physics (3)". The feed starts
     * newest first: qa (NOW-100), qb, then qc. By likes: qb has 2, qc 1 and qa 0. By views: qc has
     * 2, qa 1 and qb 0. Sorting by date again puts qa back on top.
     */
    @Test
    public void myTiksListsSubjectsWithCountsAndSortsTheirQuestions() {
        me = me();
        // Before anything is tiked, the list shows the no_tik message instead of subjects.
        assertEquals(getString(R.string.no_tik), text(drawer(0), R.id.empty_view));

        tiked(question("qa", "alice", PHYSICS, NOW - 100, "Why is the sky blue"), PHYSICS);
        tiked(question("qb", "alice", PHYSICS, NOW - 200, "What is inertia"), PHYSICS);
        tiked(question("qc", "bob", PHYSICS, NOW - 300, "What is a joule"), PHYSICS);
        tiked(question("qd", "bob", CHEMISTRY, NOW - 400, "What is a mole"), CHEMISTRY);
        marks("QuestionsLikes/qb", "u1", "u2");
        marks("QuestionsLikes/qc", "u1");
        marks("QuestionsViews/qa", "u1");
        marks("QuestionsViews/qc", "u1", "u2");
        Activity tiks = drawer(0);
        ListView subjects = tiks.findViewById(R.id.list_view);
        // A ListView creates child rows only after measure and layout; without these, getChildAt
        // returns null.
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1000, 2000);
        assertEquals("Physics (3)", ((TextView) subjects.getChildAt(0).findViewById(R.id.subject_name)).getText().toString());
        assertEquals("Chemistry (1)", ((TextView) subjects.getChildAt(1).findViewById(R.id.subject_name)).getText().toString());

        // Position 0 is Physics, because it was asserted above to be the first row.
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);
        Activity feed = next();
        assertEquals("Physics", text(feed, R.id.subject_name));
        assertEquals(Arrays.asList("Why is the sky blue", "What is inertia", "What is a joule"), rows(feed));
        sortBy(feed, R.id.likes);
        assertEquals(Arrays.asList("What is inertia", "What is a joule", "Why is the sky blue"), rows(feed));
        sortBy(feed, R.id.views);
        assertEquals(Arrays.asList("What is a joule", "Why is the sky blue", "What is inertia"), rows(feed));
        sortBy(feed, R.id.date);
        assertEquals("Why is the sky blue", rows(feed).get(0));
    }

    /**
     * The feed takes questions only from followed authors who have not blocked the user. While
     * nothing is followed it shows following_you. Following only bob, who blocked the user, shows
     * the different subscribed_you message. After following alice, only her two questions appear,
     * newest first. Carol's question and the user's own are left out.
     */
    @Test
    public void subscribedFeedShowsFollowedAuthorsWhoDidNotBlockYou() {
        me = me();
        question("q1", "alice", PHYSICS, NOW - 300, "Alice asks first");
        question("q2", "alice", CHEMISTRY, NOW - 100, "Alice asks again");
        question("q3", "bob", PHYSICS, NOW - 200, "Bob asks");
        question("q4", "carol", PHYSICS, NOW - 50, "Carol asks");
        question("q5", me, PHYSICS, NOW - 10, "I ask");
        assertEquals(getString(R.string.following_you), text(drawer(2), R.id.empty_view));

        write("UsersFollowing/" + me + "/bob", new TimeStamp(NOW));
        write("UsersBlockList/bob/" + me, new TimeStamp(NOW));
        assertEquals(getString(R.string.subscribed_you), text(drawer(2), R.id.empty_view));

        write("UsersFollowing/" + me + "/alice", new TimeStamp(NOW));
        marks("QuestionsLikes/q2", "u1", "u2");
        marks("QuestionsViews/q1", "u1");
        Activity feed = drawer(2);
        assertEquals(Arrays.asList("Alice asks again", "Alice asks first"), rows(feed));
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        // The like and view counts come from the marks: q2 has 2 likes and no views, q1 has no
        // likes and 1 view.
        assertEquals("2 0", ((TextView) list.getChildAt(0).findViewById(R.id.likes_count)).getText() + " " + ((TextView) list.getChildAt(0).findViewById(R.id.views_count)).getText());
        assertEquals("0 1", ((TextView) list.getChildAt(1).findViewById(R.id.likes_count)).getText() + " " + ((TextView) list.getChildAt(1).findViewById(R.id.views_count)).getText());
    }

    /**
     * After the subscribed feed is left and destroyed, a change to UsersFollowing must not alter
     * the tik feed opened later. That feed still lists only Bob's question.
     */
    @Test
    public void leftSubscribedFeedNoLongerRebuildsWhenTheFollowingListChanges() {
        me = me();
        question("q1", "alice", PHYSICS, NOW - 300, "Alice asks");
        write("UsersFollowing/" + me + "/alice", new TimeStamp(NOW));
        tapDrawer(2);
        // The controller is built from the intent the drawer tap started, so the test can drive
        // the screen through pause, stop and destroy itself.
        Robolectric.buildActivity(SubscribedFeedActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // Lets callbacks queued during teardown run before the following list changes.
        idle();

        tiked(question("qa", "bob", PHYSICS, NOW - 100, "Bob asks"), PHYSICS);
        ListView subjects = drawer(0).findViewById(R.id.list_view);
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1000, 2000);
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);
        Activity feed = next();
        // This write happens while the tik feed is in front; sorting afterwards forces a rebuild
        // that would show any stray rows.
        write("UsersFollowing/" + me + "/carol", new TimeStamp(NOW));
        sortBy(feed, R.id.date);
        assertEquals(Arrays.asList("Bob asks"), rows(feed));
    }

    /**
     * Question(3) counts q1 to q3, the ones the user asked. Answer(2) counts a1 and a2; a3 is
     * alice's. Views are 2, the marks on q1 only, because q4 belongs to alice. Likes are 4: 1 on
     * q2 plus 3 on answer a2. Tiks are 3: two under Physics and one under Chemistry. graph1 opens
     * the best-answered question, graph2 the answered ones and graph3 the user's own questions.
     */
    @Test
    public void activityMonitorCountsYourWorkAndOpensEachGraphsQuestions() {
        me = me();
        question("q1", me, PHYSICS, NOW - 100, "My first");
        question("q2", me, PHYSICS, NOW - 200, "My second");
        question("q3", me, CHEMISTRY, NOW - 300, "My third");
        question("q4", "alice", PHYSICS, NOW - 400, "Alice answered by me");
        question("q5", "alice", PHYSICS, NOW - 500, "Alice best answered by me");
        write("AnswerSearch/a1", answer("a1", me, "q4"));
        write("AnswerSearch/a2", answer("a2", me, "q5"));
        write("AnswerSearch/a3", answer("a3", "alice", "q1"));
        write("BestAnswers/" + me + "/a2", answer("a2", me, "q5"));
        marks("QuestionsViews/q1", "u1", "u2");
        marks("QuestionsViews/q4", "u1", "u2", "u3");
        marks("QuestionsLikes/q2", "u1");
        marks("AnswersLikes/q5/a2", "u1", "u2", "u3");
        marks("MyTiks/" + me + "/" + PHYSICS, "q4", "q5");
        marks("MyTiks/" + me + "/" + CHEMISTRY, "q4");
        ActivityController<ActivityMonitor> controller = monitor();
        ActivityMonitor monitor = controller.get();
        assertEquals(Arrays.asList("Question(3)", "Answer(2)", "Best Answer(1)", "2", "4", "3"), Arrays.asList(text(monitor, R.id.question),
                text(monitor, R.id.answer), text(monitor, R.id.best_answer), text(monitor, R.id.views_count), text(monitor, R.id.likes_count), text(monitor, R.id.mytik_count)));
        assertEquals(Arrays.asList("50%", "40%", "60%"), Arrays.asList(graph(monitor, R.id.graph1), graph(monitor, R.id.graph2), graph(monitor, R.id.graph3)));

        monitor.findViewById(R.id.graph1).performClick();
        idle();
        assertEquals(Arrays.asList("Alice best answered by me"), rows(next()));
        // Brings the monitor back to the foreground after the previous graph opened a list, so the
        // next tap starts from the resumed screen.
        controller.pause().resume();
        monitor.findViewById(R.id.graph2).performClick();
        idle();
        assertEquals(Arrays.asList("Alice answered by me", "Alice best answered by me"), rows(next()));
        controller.pause().resume();
        monitor.findViewById(R.id.graph3).performClick();
        assertEquals(Arrays.asList("My first", "My second", "My third"), rows(next()));
    }

    /**
     * Alice's answer to her own question counts for nobody, and the best answer points at a
     * question that does not exist. Each graph therefore shows a toast instead of starting a
     * screen.
     */
    @Test
    public void activityMonitorWithNothingShowsZerosAndFindsNoQuestions() {
        me = me();
        question("q1", "alice", PHYSICS, NOW - 100, "Alice asks");
        write("AnswerSearch/a1", answer("a1", "alice", "q1"));
        // a best answer whose question is gone is not found either
        write("BestAnswers/" + me + "/a9", answer("a9", me, "gone"));
        ActivityMonitor monitor = monitor().get();
        assertEquals(Arrays.asList("Question(0)", "Answer(0)", "0", "0", "0"), Arrays.asList(text(monitor, R.id.question),
                text(monitor, R.id.answer), text(monitor, R.id.views_count), text(monitor, R.id.likes_count), text(monitor, R.id.mytik_count)));
        assertEquals(Arrays.asList("0%", "0%"), Arrays.asList(graph(monitor, R.id.graph2), graph(monitor, R.id.graph3)));
        int[] graphs = {R.id.graph1, R.id.graph2, R.id.graph3};
        String[] toasts = {"Best answer not found", "Answer not found", "Question not found"};
        for (int i = 0; i < 3; i++) {
            monitor.findViewById(graphs[i]).performClick();
            idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The drawer intent was already taken by monitor(), so null here means none of the three
        // taps started anything.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The signed-in user with the records sign-up creates. */
    private static String me() {
        // Sign-up returns the new account's uid, and every record below is keyed by it.
        String uid = signUp("me@edutech.com");
        write("users/" + uid, new User(uid));
        write("UsersSetting/" + uid, new UserSettings());
        write("UsersMetaData/" + uid, new UserMetaData());
        write("UsersMilestone/" + uid, new AwardModel());
        return uid;
    }

    /**
     * Writes the question and a bare user record for its author, then returns the question so
     * tiked() can store a copy. The likes and views fields stay 0, so the counts shown come only
     * from marks.
     */
    private static Question question(String id, String uid, String subject, long time, String text) {
        Question question = new Question("{}", "Jan 01, 2019", id, uid, subject + " ", time, 0, 0, text, "tag", "", 0, false);
        write("Questions/" + id, question);
        write("users/" + uid, new User(uid));
        return question;
    }

    /**
     * Stores the whole question under MyTiks/me/subject/id; the subject list counts these children
     * per subject.
     */
    private void tiked(Question question, String subject) {
        write("MyTiks/" + me + "/" + subject + "/" + question.getQuestionId(), question);
    }

    /**
     * Builds the answer without writing it; callers choose AnswerSearch or BestAnswers as the
     * path.
     */
    private static Answer answer(String id, String uid, String questionId) {
        return new Answer("{}", "Jan 01, 2019", id, uid, NOW, false, questionId, false, "An answer", false, "", 0L);
    }

    /** One entry per key under path, as likes, views and tiks are stored. */
    private static void marks(String path, String... keys) {
        // Only the number of keys matters to the counts; each key gets the same NOW timestamp.
        for (String key : keys) {
            write(path + "/" + key, new TimeStamp(NOW));
        }
    }

    /** Opens the home screen, taps a drawer entry and starts the screen it asks for. */
    private static Activity drawer(int position) {
        // next() returns the activity the tap started.
        tapDrawer(position);
        return next();
    }

    private static void tapDrawer(int position) {
        // A fresh home screen is started on every call, so each drawer tap comes from a newly
        // loaded home.
        SubjectActivity home = start(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class));
        ListView nav = home.findViewById(R.id.nav_list_view);
        nav.measure(0, 0);
        // The tall layout lets every entry up to the highest position used here become a child.
        nav.layout(0, 0, 500, 3000);
        nav.performItemClick(nav.getChildAt(position), position, position);
    }

    /** The activity monitor from the drawer, kept as a controller so it can be left and resumed. */
    private static ActivityController<ActivityMonitor> monitor() {
        // Position 3 is the activity monitor. setup() runs create, start and resume, and idle lets
        // its database reads finish before the first assertion.
        tapDrawer(3);
        ActivityController<ActivityMonitor> controller = Robolectric.buildActivity(ActivityMonitor.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String graph(Activity activity, int id) {
        // Each graph exposes its percentage only through its content description.
        return activity.findViewById(id).getContentDescription().toString();
    }

    /** Question texts of a feed's rows, top to bottom. */
    private static List<String> rows(Activity feed) {
        // Only laid-out children are read, so the 5000-pixel height has to hold every row these
        // tests expect.
        RecyclerView list = feed.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Runs pending main-looper work so adapter updates from the data loads are applied before
        // the rows are read.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.question_1)).getText().toString());
        }
        return rows;
    }

    private static void sortBy(Activity feed, int option) {
        // The dropdown opens a dialog of sort options; the option is tapped inside the latest
        // dialog, and idle lets the re-sort apply.
        feed.findViewById(R.id.dropdown_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * Taps a reward tab and reads its rows: the label, " +" when reached (the tick), and the
     * bronze count when the row shows one beside the medal label.
     */
    private static List<String> tab(AchievementActivity activity, int position, Class<? extends Fragment> type) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        idle();
        // Confirms that the tap really moved the pager before its fragment is read.
        assertEquals(position, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        ListView list = null;
        // Finds the fragment of the given class; if several match, the last one found is used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                list = fragment.getView().findViewById(R.id.list_view);
            }
        }
        List<String> rows = new ArrayList<>();
        // Rows are built through the adapter rather than read from laid-out children, so every row
        // is read, including off-screen ones.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String label = ((TextView) row.findViewById(R.id.label)).getText().toString();
            // A reached row is recognised by its right-hand image having been created from the
            // tick drawable.
            if (shadowOf(((ImageView) row.findViewById(R.id.right)).getDrawable()).getCreatedFromResId() == R.drawable.tick) {
                label += " +";
            }
            // The bronze count is appended only to Best Answer rows, even where other rows show
            // it.
            if (row.findViewById(R.id.bronze_count).getVisibility() == View.VISIBLE && label.contains("Best Answer")) {
                label += " " + ((TextView) row.findViewById(R.id.bronze_count)).getText();
            }
            rows.add(label);
        }
        return rows;
    }
}
