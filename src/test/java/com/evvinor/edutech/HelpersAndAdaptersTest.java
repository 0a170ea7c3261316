/*
 * Exercises the helper and adapter classes the way callers do and checks the results in the
 * database, the shown dialog and the bound views. Each test hosts its views in a bare
 * AppCompatActivity from screen(). The database is reset before every test by AppTest.resetApp, so
 * data written in one test is not visible in the next. The reward test also rebinds the same row
 * holders to check that a bind clears what an earlier bind set.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.Adapters.BranchAdapter;
import com.evvinor.Adapters.RewardListAdapterRecyclerView;
import com.evvinor.FirebaseDB.FirebaseDB;
import com.evvinor.JavaClasses.AlertDialogBox;
import com.evvinor.JavaClasses.SingleRewardList;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** FirebaseDB, AlertDialogBox, BranchAdapter and RewardListAdapterRecyclerView, used as a caller would. */
public class HelpersAndAdaptersTest extends AppTest {

    /**
     * Setting up a plain AppCompatActivity through its lifecycle gives a real context and window
     * for the dialogs and views under test.
     */
    private static AppCompatActivity screen() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void firebaseDbPointsAtTheNodesAndAddsCategories() {
        FirebaseDB database = new FirebaseDB();
        DatabaseReference[] references = {FirebaseDB.users, FirebaseDB.catagories, FirebaseDB.questions, FirebaseDB.subCatagories,
                FirebaseDB.questionsLikes, FirebaseDB.questionsViews, FirebaseDB.answers, FirebaseDB.myTiks, FirebaseDB.answersLikes, FirebaseDB.answersViews};
        // The expected keys keep the database's own spelling and case, for example lowercase
        // "users" beside "Questions".
        String[] keys = {"users", "catagories", "Questions", "sub_catagories", "QuestionsLikes", "QuestionsViews", "Answers", "MyTiks", "AnswersLikes", "AnswersViews"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], references[i].getKey());
        }

        // createCatagories stores the category under a generated child key, so the test checks the
        // only value rather than a known key.
        database.createCatagories("Science");
        database.createSubCatagories("Optics");
        Map<?, ?> categories = (Map<?, ?>) read("catagories");
        assertEquals(1, categories.size());
        assertEquals("Science", ((Map<?, ?>) categories.values().iterator().next()).get("branch_id"));
        // The reset database's sample subjects do not include this branch key, so after one call
        // it holds exactly the new subject.
        Map<?, ?> subjects = (Map<?, ?>) read("sub_catagories/-L4zIQKQeShkFiLRK2eK");
        assertEquals(1, subjects.size());
        Map<?, ?> subject = (Map<?, ?>) subjects.values().iterator().next();
        assertEquals("Optics", subject.get("subjectName"));
        // A newly added subject has isVarify set to false.
        assertEquals(false, subject.get("isVarify"));
    }

    @Test
    public void alertDialogBoxShowsTitleAndMessageUntilOk() {
        AlertDialogBox.callAlertDialogBox(screen(), "Your answer was saved.", "Saved");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.msg);
        // The title and the OK button are found through the message's parent.
        View box = (View) message.getParent();

        assertEquals("Saved", ((TextView) box.findViewById(R.id.title)).getText().toString());
        assertEquals("Your answer was saved.", message.getText().toString());
        // Back does not close the dialog, so it closes only through OK.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        box.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void branchAdapterShowsOneUpperCaseNamePerImage() {
        AppCompatActivity activity = screen();
        ListView list = new ListView(activity);
        // Three names against two images give a count of two, so "History" is never shown; each
        // name is shown in upper case.
        list.setAdapter(new BranchAdapter(new String[]{"Physics", "computer science", "History"}, new int[]{R.drawable.ic_reward, R.drawable.ic_reward}, activity));

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("COMPUTER SCIENCE", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.subject_name)).getText().toString());
    }

    @Test
    public void rewardRowsShowTickAndNonZeroMedalCounts() {
        AppCompatActivity activity = screen();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<SingleRewardList> rewards = new ArrayList<>(Arrays.asList(
                new SingleRewardList("1 Question", 0, 0, 1, true), new SingleRewardList("2000 Question", 1, 3, 0, false)));
        list.setAdapter(new RewardListAdapterRecyclerView(activity, rewards));
        activity.setContentView(list);
        // An explicit measure and layout make the RecyclerView create and bind its rows without a
        // running layout pass.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(2, list.getChildCount());
        View reached = list.getChildAt(0);
        View pending = list.getChildAt(1);
        assertEquals(R.drawable.tick, shadowOf(((ImageView) reached.findViewById(R.id.right)).getDrawable()).getCreatedFromResId());
        assertEquals("1 Question", ((TextView) reached.findViewById(R.id.label)).getText().toString());
        // The constructor numbers are gold, silver and bronze counts, followed by the reached
        // flag. A count shows in parentheses, and a zero count's view is GONE.
        assertEquals("(1)", ((TextView) reached.findViewById(R.id.bronze_count)).getText().toString());
        assertEquals(View.GONE, reached.findViewById(R.id.gold_count).getVisibility());
        assertFalse(R.drawable.tick == shadowOf(((ImageView) pending.findViewById(R.id.right)).getDrawable()).getCreatedFromResId());
        assertEquals("(1)", ((TextView) pending.findViewById(R.id.gold_count)).getText().toString());
        assertEquals("(3)", ((TextView) pending.findViewById(R.id.silver_count)).getText().toString());
        assertEquals(View.GONE, pending.findViewById(R.id.bronze_count).getVisibility());

        // The same holders rebound to rows with no tick and no medals show neither.
        rewards.set(0, new SingleRewardList("5 Question", 0, 0, 0, false));
        rewards.set(1, new SingleRewardList("10 Question", 0, 0, 0, false));
        // Rebinding reuses the same holders, so the bind must reset the tick and the visibility
        // that the earlier bind set.
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (View row : new View[]{reached, pending}) {
            // Either label is accepted because the test does not fix which holder receives which
            // row.
            assertTrue(((TextView) row.findViewById(R.id.label)).getText().toString().matches("(5|10) Question"));
            // A row without the tick is expected to have left padding on its right-hand image.
            assertTrue(row.findViewById(R.id.right).getPaddingLeft() > 0);
            assertFalse(R.drawable.tick == shadowOf(((ImageView) row.findViewById(R.id.right)).getDrawable()).getCreatedFromResId());
            // With zero medals, every medal icon and count view is GONE.
            for (int id : new int[]{R.id.bronze, R.id.bronze_count, R.id.silver, R.id.silver_count, R.id.gold, R.id.gold_count}) {
                assertEquals(View.GONE, row.findViewById(id).getVisibility());
            }
        }
    }
}
