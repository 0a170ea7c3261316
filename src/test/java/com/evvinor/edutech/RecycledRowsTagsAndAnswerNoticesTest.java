/*
 * Robolectric tests that seed records through AppTest's write helper, start app screens and lay
 * out their RecyclerViews by hand to check what bound rows show. Helpers build questions and
 * answers over one shared serialized text, sign up a user with the home screen open, and open a
 * question's answer screen. The recycling tests scroll a short viewport far enough that holders
 * are rebound, then check each visible row against its own data. The notice tests seed five users
 * with tokens, answers and tiks, post an answer, wait for the posting screen to finish, and
 * compare the single FCM send's registration ids with the expected tokens.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evvinor.Adapters.TrendingAdapter;
import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserSettings;
import com.github.irshulx.Editor;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import fcm.FcmServer;

/**
 * Question and answer rows keep their own state when rebound, the editor offers every approved
 * subject as a tag, and a posted answer reaches everyone concerned in one send, each seen through
 * the screen that shows it.
 */
public class RecycledRowsTagsAndAnswerNoticesTest extends AppTest {

    /**
     * Subject ids; subject strings elsewhere join such ids, each followed by a space.
     */
    private static final String PHYSICS = "0jqxbemdn0009p34y6n3";
    private static final String CHEMISTRY = "0jqxbfxwr000wd25rq4f";
    /**
     * Editor content with one input node, used as every question and answer body; the scrolling
     * answer test swaps its text for a long run.
     */
    private static final String TEXT = "{\"nodes\":[{\"content\":[\"Use F = ma\"],\"contentStyles\":[],\"type\":\"INPUT\"}]}";

    /** The answer screen of a question, opened as its row opens it. */
    private static RecyclerView answerScreen(Question question) {
        // The question is stored and also passed through the static field and the intent extras
        // before the screen starts.
        write("Questions/" + question.getQuestionId(), question);
        TrendingAdapter.forEditQuestion = question;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class).putExtra("question_id", question.getQuestionId())
                .putExtra("uid", question.getUserId()).putExtra("subject_id", question.getSubjectId());
        RecyclerView list = start(AnswerActivity.class, intent).findViewById(R.id.recycler_view);
        // The started list has no bounds yet, so it is laid out here so that row() can find bound
        // holders.
        relayout(list);
        return list;
    }

    private static void relayout(RecyclerView list) {
        // A measure spec of 0 means UNSPECIFIED mode with size 0. The layout then fixes a 1000 by
        // 4000 box, and idle lets posted work run.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when no holder is bound at that position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Stores the user record and settings with all eight flags true, and sets Physics as the
     * favorite so the home screen lists it.
     */
    private static String signedInWithHome(String email) {
        String uid = signUp(email);
        write("users/" + uid, new User(uid));
        write("UsersSetting/" + uid, new UserSettings(true, true, true, true, true, true, true, true));
        Constant.favoriteSubject = PHYSICS + " ";
        start(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class));
        return uid;
    }

    private static Question question(String id, String userId, String subjectIds, String normalQuestion, String tags) {
        // The creation time is in seconds. Every question shares the same body text.
        return new Question(TEXT, "Jan 01, 2019", id, userId, subjectIds, System.currentTimeMillis() / 1000, 0, 0, normalQuestion, tags, "", 0, false);
    }

    private static Answer answer(String id, String uid, boolean edited) {
        long now = System.currentTimeMillis() / 1000;
        // Created ten minutes ago. Only an edited answer gets an edit date and an edit time two
        // minutes ago; otherwise these are "" and 0.
        return new Answer(TEXT, "Jan 01, 2019", id, uid, now - 600, false, "q1", false, "Normal Answer", edited, edited ? "Jan 01, 2019" : "", edited ? now - 120 : 0L);
    }

    @Test
    public void answerRowsKeepTheirOwnLikesAndEditedLabelWhenRebound() {
        String me = signedInWithHome("me@edu.com");
        write("Answers/q1/a1", answer("a1", me, true));
        write("Answers/q1/a2", answer("a2", me, false));
        // Fourteen likers: i from 0 to 4 like a1 (5), and i from 5 to 13 like a2 (9).
        for (int i = 0; i < 14; i++) {
            write("AnswersLikes/q1/" + (i < 5 ? "a1" : "a2") + "/liker" + i, new TimeStamp(1));
        }
        RecyclerView list = answerScreen(question("q1", me, PHYSICS + " ", "What is force", "Physics "));

        // My like lifts a1 from 5 to 6. The full data change then rebinds both rows, so a count or
        // label carried from the other row would show.
        row(list, 0).findViewById(R.id.likes_image).performClick();
        idle();
        list.getAdapter().notifyDataSetChanged();
        relayout(list);

        assertEquals("6", text(row(list, 0), R.id.likes_count));
        assertEquals("9", text(row(list, 1), R.id.likes_count));
        // Only a1 was written as edited.
        assertTrue(text(row(list, 0), R.id.edited_ques).startsWith("Edited : "));
        assertEquals("", text(row(list, 1), R.id.edited_ques));
    }

    @Test
    public void questionRowsShowOnlyTheirOwnTagChipsWhileScrolling() {
        String me = signUp("me@edu.com");
        write("users/" + me, new User(me));
        // Thirty questions. Even-numbered ones are edited, and each tag string "TopicN Physics "
        // should give exactly two chips.
        for (int q = 0; q < 30; q++) {
            Question question = question("q" + q, me, PHYSICS + " ", "Question " + q, "Topic" + q + " Physics ");
            question.isEdited = q % 2 == 0;
            write("Questions/q" + q, question);
        }
        Constant.favoriteSubject = PHYSICS + " ";
        SubjectActivity home = start(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class));
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // An exact 300 px height keeps only a few rows attached at a time.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        // Scrolled past the 20 rows the list keeps cached, rows are rebound into recycled holders.
        for (int p = 0; p < 60; p++) {
            // Sixty steps of 150 px, 9000 px in all.
            list.scrollBy(0, 150);
        }

        assertEquals(30, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup chips = list.getChildAt(i).findViewById(R.id.linear_layout_tag);
            List<String> shown = new ArrayList<>();
            for (int c = 0; c < chips.getChildCount(); c++) {
                shown.add(((TextView) chips.getChildAt(c)).getText().toString());
            }
            // The question text gives the row's number. The chips must be exactly that question's
            // two tags, in order, with none left over from an earlier binding.
            String number = text(list.getChildAt(i), R.id.question_1).substring("Question ".length());
            assertEquals(Arrays.asList("Topic" + number, "Physics"), shown);
            assertEquals(Integer.parseInt(number) % 2 == 0, text(list.getChildAt(i), R.id.edited_ques).startsWith("Edited : "));
        }
    }

    @Test
    public void answerRowsShowTheirOwnShowMoreAndEditedLabelWhileScrolling() {
        String me = signedInWithHome("me@edu.com");
        // A 900-character char array of NULs, turned into 'x' characters.
        String longText = TEXT.replace("Use F = ma", new String(new char[900]).replace('\0', 'x'));
        for (int i = 0; i < 30; i++) {
            // Ids a10 to a39. Answers at multiples of 3 are edited, and the even ones get the long
            // body.
            Answer answer = answer("a" + (10 + i), me, i % 3 == 0);
            answer.setSerializedAnswer(i % 2 == 0 ? longText : TEXT);
            write("Answers/q1/a" + (10 + i), answer);
        }
        RecyclerView list = answerScreen(question("q1", me, PHYSICS + " ", "What is force", "Physics "));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        for (int p = 0; p < 60; p++) {
            list.scrollBy(0, 300);
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                // The checks take adapter position i to hold the answer written at index i.
                int i = list.getChildAdapterPosition(row);
                assertEquals(i % 2 == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.show_more).getVisibility());
                // Long answers show "Show more" and have their renderer capped at 570; short ones
                // hide the button and wrap content.
                assertEquals(i % 2 == 0 ? 570 : ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.renderer).getLayoutParams().height);
                assertEquals(i % 3 == 0, text(row, R.id.edited_ques).startsWith("Edited : "));
            }
        }
        // After 18000 px of scrolling, the last attached row is the final answer, position 29.
        assertEquals(29, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void lastApprovedSubjectCanBeSuggestedAndTagged() {
        signedInWithHome("me@edu.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorSubmit.class).putExtra("control", "question");
        EditorSubmit editor = start(EditorSubmit.class, intent);
        AutoCompleteTextView tag = editor.findViewById(R.id.question_tag);
        ListAdapter suggestions = tag.getAdapter();

        // Twelve suggestions with "Business Studies" last. Typing it and pressing add puts exactly
        // that one tag in the static container.
        assertEquals(12, suggestions.getCount());
        assertEquals("Business Studies", suggestions.getItem(11));
        tag.setText("Business Studies");
        editor.findViewById(R.id.add_tag).performClick();
        assertEquals(Arrays.asList("Business Studies"), EditorSubmit.tagContainerLayout.getTags());
    }

    /**
     * A question by A, answered before by B, tiked by C1 (under both its subjects) and C2 (under
     * one); E tiked another question. Each wants every notice. Returns the tokens expected.
     */
    private static Set<String> seedAnswerRecipients() {
        Set<String> tokens = new HashSet<>();
        // Each user gets a record, settings all true, and one token; every token starts out as
        // expected.
        for (String user : new String[]{"A", "B", "C1", "C2", "E"}) {
            write("users/" + user, new User(user));
            write("UsersSetting/" + user, new UserSettings(true, true, true, true, true, true, true, true));
            write("users/" + user + "/FirebaseTokenId/token-" + user, new TimeStamp(1));
            tokens.add("token-" + user);
        }
        // A, the author, has a second token, and it is expected too.
        write("users/A/FirebaseTokenId/token-A2", new TimeStamp(2));
        tokens.add("token-A2");
        // E tiked only q9, so E's token must not be sent.
        tokens.remove("token-E");
        Question question = question("q1", "A", PHYSICS + " " + CHEMISTRY + " ", "What is force", "Physics Chemistry ");
        // B's earlier answer makes B a recipient.
        write("Answers/q1/b1", answer("b1", "B", false));
        // C1 tiked q1 under both subjects, while C2 tiked it under Chemistry alone; each is
        // expected once.
        write("MyTiks/C1/" + PHYSICS + "/q1", question);
        write("MyTiks/C1/" + CHEMISTRY + "/q1", question);
        write("MyTiks/C2/" + CHEMISTRY + "/q1", question);
        write("MyTiks/E/" + PHYSICS + "/q9", question("q9", "A", PHYSICS + " ", "What is heat", "Physics "));
        return tokens;
    }

    /** Posts an answer from the editor, or from its preview, and expects one send to every recipient. */
    private static void answerAndExpectOneSend(boolean throughPreview) throws Exception {
        signedInWithHome("me@edu.com");
        Set<String> tokens = seedAnswerRecipients();
        answerScreen(question("q1", "A", PHYSICS + " " + CHEMISTRY + " ", "What is force", "Physics Chemistry "));
        // Only messages sent after this count belong to this post.
        int before = fcm.messages().size();
        EditorSubmit editorSubmit = start(EditorSubmit.class, new Intent(RuntimeEnvironment.getApplication(), EditorSubmit.class).putExtra("control", "answer"));
        ((EditText) ((Editor) editorSubmit.findViewById(R.id.editor)).getChildAt(0)).setText("Use F = ma");
        Activity sender = editorSubmit;
        if (throughPreview) {
            // The preview opens another screen, and that screen does the posting.
            editorSubmit.findViewById(R.id.preview).performClick();
            sender = next();
        }
        sender.findViewById(R.id.post).performClick();

        final Activity poster = sender;
        // Polls until the posting screen is finishing, taken as the end of the post.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return poster.isFinishing();
            }
        });
        // Only messages sent after the recorded count are examined.
        List<FcmServer.Message> sent = fcm.messages().subList(before, fcm.messages().size());
        assertEquals(1, sent.size());
        // Collected into a set, the ids must equal the expected tokens exactly.
        JSONArray ids = sent.get(0).body.getJSONArray("registration_ids");
        Set<String> got = new HashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            got.add(ids.getString(i));
        }
        assertEquals(tokens, got);
    }

    @Test
    public void postedAnswerNotifiesAuthorAnswerersAndTikHoldersInOneSend() throws Exception {
        // Posted directly from the editor.
        answerAndExpectOneSend(false);
    }

    @Test
    public void previewedAnswerNotifiesAuthorAnswerersAndTikHoldersInOneSend() throws Exception {
        // Posted from the preview screen.
        answerAndExpectOneSend(true);
    }
}
