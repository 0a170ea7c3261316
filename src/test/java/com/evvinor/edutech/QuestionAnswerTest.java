/*
 * Robolectric tests for asking, editing, previewing and answering questions, for answer likes with
 * best-answer awards, and for sharing, show more, related questions, refusals, removed images and
 * offline answering. Static helpers write the data (user, question, answer, body), move between
 * screens (home, open, menu) and drive the rich text editor (paragraph, tag, addImage). After an
 * activity restarts, tests reach the live screen through SubjectActivity.ctx and
 * AnswerActivity.ctx. A push notice is checked by taking fcm.messages().size() before an action
 * and reading from that index; pointing the edutech.fcm.url property at a closed local port forces
 * the send-failure toast.
 */
package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Answer;
import com.evvinor.POJO.AwardModel;
import com.evvinor.POJO.Question;
import com.evvinor.POJO.TimeStamp;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserSettings;
import com.github.irshulx.Editor;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Asking, editing, answering, answer likes and related questions, as their users run them. */
public class QuestionAnswerTest extends AppTest {
    /**
     * Subject ids used in the expected subjectId strings, where each id is followed by a space.
     */
    static final String PHYSICS = "0jqxbemdn0009p34y6n3", CHEMISTRY = "0jqxbfxwr000wd25rq4f", MATHS = "0jqxbh8bw000zr37e3p3";
    /**
     * Creation and like time in seconds, taken once when the class loads and shared by every
     * record.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /** An account with a profile, a device token and every notification setting on. */
    static String user(String email) {
        String uid = signUp(email);
        write("users/" + uid, new User(uid));
        // The token key is "token-" plus the uid, so recipient lists can be checked as
        // ["token-<uid>"].
        write("users/" + uid + "/FirebaseTokenId/token-" + uid, new TimeStamp(NOW));
        write("UsersSetting/" + uid, new UserSettings(true, true, true, true, true, true, true, true));
        return uid;
    }

    /** Opens the home screen of the account signed up last. */
    static SubjectActivity home() {
        // Two favourite subjects, each followed by a space, the same layout the questions'
        // subjectId uses.
        Constant.favoriteSubject = PHYSICS + " " + CHEMISTRY + " ";
        return start(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class));
    }

    static void question(String qid, String author, String title, String tag, String subjectId) {
        // The title also goes into the body as "About <title>", which the editor and answer screen
        // tests read back.
        write("Questions/" + qid, new Question(body("About " + title), "Jan 01, 2019", qid, author, subjectId, NOW, 0, 0, title, tag, "", 0L, false));
    }

    static void answer(String qid, String aid, String author, String text) {
        write("Answers/" + qid + "/" + aid, new Answer(body(text), "Jan 01, 2019", aid, author, NOW, false, qid, false, "Normal Answer", false, "", 0L));
    }

    /**
     * Builds the serialized editor content for one plain INPUT paragraph; the text is inserted
     * without escaping, so it must hold no quotes or backslashes.
     */
    static String body(String text) {
        return "{\"nodes\":[{\"content\":[\"" + text + "\"],\"contentStyles\":[],\"type\":\"INPUT\"}]}";
    }

    static RecyclerView list(Object activity) {
        // Measures and lays out a 1000 by 2000 box so the list creates its rows before they are
        // looked up.
        RecyclerView list = ((Activity) activity).findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static View row(Object activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the position must fit in the box that list gives it.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the home row with this title and follows it to the question screen. */
    static AnswerActivity open(SubjectActivity home, String title) {
        RecyclerView rows = list(home);
        // Rows are matched on the exact title text; with no match the helper throws an
        // AssertionError that names the title.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(home, i);
            if (((TextView) row.findViewById(R.id.question_1)).getText().toString().equals(title)) {
                row.performClick();
                // Moves the main looper 300 ms ahead so work the row click delays has run before
                // the question screen is taken.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return (AnswerActivity) next();
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void menu(View anchor, int item) {
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly with the chosen item, as a menu tap would
        // call it, and the writes it starts are idled.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    static EditText paragraph(Activity editor, int index) {
        // Child index of the editor's body; index 0 is the first paragraph.
        return (EditText) ((Editor) editor.findViewById(R.id.editor)).getChildAt(index);
    }

    static void tag(Activity editor, String name) {
        ((EditText) editor.findViewById(R.id.question_tag)).setText(name);
        editor.findViewById(R.id.add_tag).performClick();
    }

    /** Takes a photo with the camera or picks one from the gallery, crops it with the crop screen and lets the editor upload it. */
    static void addImage(Activity editor, boolean camera) throws Exception {
        editor.findViewById(R.id.action_insert_image).performClick();
        if (camera) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "camera";
            app.activityInfo.name = "camera.Camera";
            shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
            // as on a device, the public DCIM folder lies in the external storage the file provider shares
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
            new File(dcim, "Camera").mkdirs();
            ProviderInfo provider = new ProviderInfo();
            provider.authority = "com.evvinor.edutech.fileprovider";
            provider.grantUriPermissions = true;
            // Registers FileProvider under the app's authority so the content URI given to the
            // camera can be opened for writing.
            Robolectric.buildContentProvider(FileProvider.class).create(provider);
        }
        // Item 0 of the insert dialog is the camera and item 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        ShadowActivity.IntentForResult taken = shadowOf(editor).getNextStartedActivityForResult();
        // The camera writes to the EXTRA_OUTPUT URI the app passed; for the gallery a temp file
        // stands in for the picked photo and is returned as the result data.
        Uri photo = camera ? (Uri) taken.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(File.createTempFile("photo", ".png"));
        OutputStream out = editor.getContentResolver().openOutputStream(photo);
        // A 40 by 30 PNG gives the crop screen a real image to load.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(editor).receiveResult(taken.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        final Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Done is clicked until the crop screen finishes, since it may not finish while the image
        // is still loading.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                cropper.findViewById(R.id.btn_done).performClick();
                return cropper.isFinishing();
            }
        });
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Idling after the crop result lets the editor upload the image and insert its node.
        idle();
    }

    static void waitFinished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Generated keys are not known to the test, so this asserts the node has exactly one child and
     * returns that child.
     */
    static Map<String, Object> only(String path) {
        Map<String, Object> children = (Map<String, Object>) read(path);
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    @Test
    public void askWithTwoTagsAndImage() throws Exception {
        String me = user("me@b.com");
        SubjectActivity home = home();
        home.findViewById(R.id.fab_ask).performClick();
        EditorSubmit editor = (EditorSubmit) next();
        ((EditText) editor.findViewById(R.id.question_title)).setText("What is force");
        paragraph(editor, 0).setText("Mass times acceleration");
        tag(editor, "Physics");
        tag(editor, "Chemistry");
        addImage(editor, false);
        editor.findViewById(R.id.post).performClick();
        idle();

        Map<String, Object> question = only("Questions");
        assertEquals("What is force", question.get("normalQuestion"));
        // The body keeps the typed paragraph and adds an img node whose content is a file URI for
        // a .jpg under a questions folder.
        assertTrue(question.get("question").toString().matches(".*Mass times acceleration.*\"file:[^\"]*/questions/[^\"]*\\.jpg\"\\],\"contentStyles\":\\[\\],\"type\":\"img\".*"));
        // The tag names and their ids are both stored in the order the tags were added, each
        // followed by a space.
        assertEquals(PHYSICS + " " + CHEMISTRY + " ", question.get("subjectId"));
        assertEquals("Physics Chemistry ", question.get("questionTag"));
        assertEquals(me, question.get("userId"));
        assertTrue(editor.isFinishing());
        // The home screen, reached through SubjectActivity.ctx, now lists the new question.
        assertEquals(1, list(SubjectActivity.ctx).getAdapter().getItemCount());
    }

    @Test
    public void previewThenPost() throws Exception {
        user("me@b.com");
        SubjectActivity home = home();
        home.findViewById(R.id.fab_ask).performClick();
        EditorSubmit editor = (EditorSubmit) next();
        ((EditText) editor.findViewById(R.id.question_title)).setText("Why is the sky blue");
        paragraph(editor, 0).setText("Rayleigh");
        editor.findViewById(R.id.action_h1).performClick();
        // The appended line becomes a second paragraph; bold and the link apply to it, while H1
        // stays on the first.
        paragraph(editor, 0).append("\nScattering");
        editor.findViewById(R.id.action_bold).performClick();
        editor.findViewById(R.id.action_insert_link).performClick();
        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(link).getView()).setText("https://example.org");
        link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.findViewById(R.id.action_bulleted).performClick();
        // Child 2 of the editor is the bulleted list; its first child is the item row, whose last
        // child is the item's text field.
        ViewGroup item = (ViewGroup) ((ViewGroup) ((Editor) editor.findViewById(R.id.editor)).getChildAt(2)).getChildAt(0);
        ((EditText) item.getChildAt(item.getChildCount() - 1)).setText("Blue light");
        tag(editor, "Physics");
        editor.findViewById(R.id.preview).performClick();
        EditorActivity preview = (EditorActivity) next();
        assertEquals("Why is the sky blue", ((TextView) preview.findViewById(R.id.question_title)).getText().toString());
        // The preview shows the title and the same three editor blocks.
        assertEquals(3, ((Editor) preview.findViewById(R.id.editor)).getChildCount());
        preview.findViewById(R.id.post).performClick();
        idle();

        Map<String, Object> question = only("Questions");
        // The stored body keeps each block's style and type: H1, BOLD with the anchor, and a ul
        // item.
        assertEquals("{\"nodes\":[{\"content\":[\"Rayleigh\"],\"contentStyles\":[\"H1\"],\"type\":\"INPUT\"},"
                + "{\"content\":[\"Scattering<a href=\\\"https://example.org\\\">https://example.org</a>\"],\"contentStyles\":[\"BOLD\"],\"type\":\"INPUT\"},"
                + "{\"content\":[\"Blue light\"],\"contentStyles\":[],\"type\":\"ul\"}]}", question.get("question"));
        assertEquals("Physics ", question.get("questionTag"));
        // Posting from the preview finishes both the preview and the editor.
        assertTrue(preview.isFinishing() && editor.isFinishing());
        assertEquals(1, list(SubjectActivity.ctx).getAdapter().getItemCount());
    }

    @Test
    public void editOwnQuestionFromRowAndFromAnswerScreen() throws Exception {
        String me = user("me@b.com");
        question("q1", me, "Old title", "Physics ", PHYSICS + " ");
        SubjectActivity home = home();
        // The row's edit button opens a popup; the edit item opens the editor filled with the
        // stored title and body.
        menu(row(home, 0).findViewById(R.id.edit_question), R.id.edit);
        EditorSubmit editor = (EditorSubmit) next();
        EditText title = editor.findViewById(R.id.question_title);
        assertEquals("Old title", title.getText().toString());
        assertEquals("About Old title", paragraph(editor, 0).getText().toString());
        title.setText("Row title");
        tag(editor, "Chemistry");
        editor.findViewById(R.id.post).performClick();
        idle();
        assertEquals("Row title", read("Questions/q1/normalQuestion"));
        assertEquals(true, read("Questions/q1/isEdited"));
        // Adding Chemistry appends its id to the existing PHYSICS id and marks the question
        // edited.
        assertEquals(PHYSICS + " " + CHEMISTRY + " ", read("Questions/q1/subjectId"));

        // The home screen has been replaced, so the live one is taken from SubjectActivity.ctx.
        AnswerActivity screen = open((SubjectActivity) SubjectActivity.ctx, "Row title");
        screen.findViewById(R.id.edit_question).performClick();
        editor = (EditorSubmit) next();
        ((EditText) editor.findViewById(R.id.question_title)).setText("Screen title");
        paragraph(editor, 0).setText("New body");
        editor.findViewById(R.id.post).performClick();
        idle();
        assertEquals("Screen title", read("Questions/q1/normalQuestion"));
        assertEquals(body("New body"), read("Questions/q1/question"));
        assertEquals(true, read("Questions/q1/isEdited"));
        assertTrue(editor.isFinishing());
        // The answer screen, taken through AnswerActivity.ctx, shows the edited title and body.
        AnswerActivity shown = (AnswerActivity) AnswerActivity.ctx;
        assertEquals("Screen title", ((TextView) shown.findViewById(R.id.question_title)).getText().toString());
        assertEquals("New body", ((TextView) ((Editor) shown.findViewById(R.id.question_body)).getChildAt(0)).getText().toString());

        menu(row(SubjectActivity.ctx, 0).findViewById(R.id.edit_question), R.id.edit);
        // A third tag added through the preview path extends both the tag names and the ids to
        // three entries.
        tag(editor = (EditorSubmit) next(), "Mathematics");
        editor.findViewById(R.id.preview).performClick();
        next().findViewById(R.id.post).performClick();
        idle();
        assertEquals("Physics Chemistry Mathematics ", read("Questions/q1/questionTag"));
        assertEquals(PHYSICS + " " + CHEMISTRY + " " + MATHS + " ", read("Questions/q1/subjectId"));
    }

    @Test
    public void answerNotifiesTheAuthor() throws Exception {
        String author = user("author@b.com");
        String me = user("me@b.com");
        question("q1", author, "What is force", "Physics ", PHYSICS + " ");
        AnswerActivity screen = open(home(), "What is force");
        // The edit button is hidden from anyone but the question's author.
        assertEquals(View.GONE, screen.findViewById(R.id.edit_question).getVisibility());
        assertEquals("What is force", ((TextView) screen.findViewById(R.id.question_title)).getText().toString());
        assertEquals("About What is force", ((TextView) ((Editor) screen.findViewById(R.id.question_body)).getChildAt(0)).getText().toString());
        assertEquals("Physics", ((TextView) screen.findViewById(R.id.question_tag)).getText().toString());
        // Opening the question counts one view.
        assertEquals("1 Views", ((TextView) screen.findViewById(R.id.views_count)).getText().toString());
        final int sent = fcm.messages().size();
        screen.findViewById(R.id.write_answer).performClick();
        final EditorSubmit editor = (EditorSubmit) next();
        paragraph(editor, 0).setText("Push it");
        editor.findViewById(R.id.post).performClick();
        waitFinished(editor);

        Map<String, Object> answer = only("Answers/q1");
        assertEquals(body("Push it"), answer.get("serializedAnswer"));
        assertEquals(me, answer.get("uid"));
        // A copy of the answer is written under AnswerSearch by its generated id and must equal
        // the stored answer.
        assertEquals(answer, read("AnswerSearch/" + answer.get("answerId")));
        // Exactly one notice goes to the author's token, with the answer and question ids in its
        // data.
        assertEquals(sent + 1, fcm.messages().size());
        JSONObject message = fcm.messages().get(sent).body;
        assertEquals("[\"token-" + author + "\"]", message.getJSONArray("registration_ids").toString());
        assertEquals("Someone Replied on Question", message.getJSONObject("notification").getString("body"));
        assertEquals(answer.get("answerId"), message.getJSONObject("data").getString("answerId"));
        assertEquals("q1", message.getJSONObject("data").getString("questionId"));
        assertEquals(1, list(AnswerActivity.ctx).getAdapter().getItemCount());

        // Port 1 on the local host refuses the connection, so every later send fails and shows the
        // failure toast.
        System.setProperty("edutech.fcm.url", "http://127.0.0.1:1/fcm/send");
        for (boolean preview : new boolean[]{false, true}) {
            ((Activity) AnswerActivity.ctx).findViewById(R.id.write_answer).performClick();
            EditorSubmit again = (EditorSubmit) next();
            paragraph(again, 0).setText("Pull it");
            // An image is added and removed again before each post, both when posting straight
            // from the editor and from the preview.
            addAndRemoveImage(again, false);
            if (preview) {
                again.findViewById(R.id.preview).performClick();
            }
            // Clearing toasts means the wait below can match only a toast from this post.
            ShadowToast.reset();
            (preview ? next() : again).findViewById(R.id.post).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Message Failed, Unknown error occurred.".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // Once the send has failed, the progress dialog is closed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void editAndDeleteOwnAnswer() throws Exception {
        String me = user("me@b.com");
        question("q1", me, "What is force", "Physics ", PHYSICS + " ");
        answer("q1", "a1", me, "First try");
        // The search copy is seeded equal to the answer, so the edit can be shown to keep the two
        // in step.
        write("AnswerSearch/a1", read("Answers/q1/a1"));
        write("AnswersLikes/q1/a1/" + me, new TimeStamp(NOW));
        AnswerActivity screen = open(home(), "What is force");
        menu(row(screen, 0).findViewById(R.id.edit_answer), R.id.edit);
        EditorSubmit editor = (EditorSubmit) next();
        assertEquals("First try", paragraph(editor, 0).getText().toString());
        paragraph(editor, 0).setText("Second try");
        editor.findViewById(R.id.post).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(body("Second try"), read("Answers/q1/a1/serializedAnswer"));
        assertEquals(true, read("Answers/q1/a1/isEdited"));
        assertEquals(read("Answers/q1/a1"), read("AnswerSearch/a1"));

        screen = (AnswerActivity) AnswerActivity.ctx;
        // The delete item asks first; confirming removes the answer, its likes and its search
        // copy, and the list empties.
        menu(row(screen, 0).findViewById(R.id.edit_answer), R.id.delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("Answers/q1"));
        assertNull(read("AnswersLikes/q1"));
        assertNull(read("AnswerSearch"));
        assertEquals(0, list(AnswerActivity.ctx).getAdapter().getItemCount());
    }

    @Test
    public void tenthLikeMakesBestAnswerAndUnlikeUndoesIt() throws Exception {
        String author = user("author@b.com");
        String writer = user("writer@b.com");
        // The writer has milestone records so the best-answer award has somewhere to go.
        write("UsersMilestone/" + writer, new AwardModel());
        String me = user("me@b.com");
        question("q1", author, "What is force", "Physics ", PHYSICS + " ");
        answer("q1", "a1", writer, "Push it");
        // Nine likes are seeded, so my like is the tenth.
        for (int i = 0; i < 9; i++) {
            write("AnswersLikes/q1/a1/liker" + i, new TimeStamp(NOW));
        }
        AnswerActivity screen = open(home(), "What is force");
        final int sent = fcm.messages().size();
        row(screen, 0).findViewById(R.id.likes_image).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The tenth like sends two notices to the writer: the best-answer award and the
                // like.
                return fcm.messages().size() == sent + 2;
            }
        });
        assertEquals("10", ((TextView) row(screen, 0).findViewById(R.id.likes_count)).getText().toString());
        assertEquals(true, read("BestAnswers/" + writer + "/a1/isBestAnswer"));
        assertEquals(true, read("Answers/q1/a1/isBestAnswer"));
        // The award marks the answer best in both places and sets the writer's bronze to 5.
        assertEquals(5L, read("UsersMilestone/" + writer + "/bronze"));
        String bodies = "";
        // The two bodies are joined with semicolons so the checks below do not depend on the order
        // they were sent in.
        for (int i = sent; i < sent + 2; i++) {
            bodies += fcm.messages().get(i).body.getJSONObject("notification").getString("body") + ";";
            assertEquals("[\"token-" + writer + "\"]", fcm.messages().get(i).body.getJSONArray("registration_ids").toString());
        }
        assertTrue(bodies, bodies.contains("Your answer has been awarded best answer;"));
        assertTrue(bodies, bodies.contains("Someone has liked the answer submitted by you;"));

        // Unliking goes back to 9 likes and removes my like, the BestAnswers entry, the answer's
        // best flag and the bronze award.
        row(screen, 0).findViewById(R.id.likes_image).performClick();
        idle();
        assertEquals("9", ((TextView) row(screen, 0).findViewById(R.id.likes_count)).getText().toString());
        assertNull(read("AnswersLikes/q1/a1/" + me));
        assertNull(read("BestAnswers"));
        assertEquals(false, read("Answers/q1/a1/isBestAnswer"));
        assertEquals(0L, read("UsersMilestone/" + writer + "/bronze"));

        // Liked again while two others hold best answers, with the notice server unreachable.
        write("BestAnswers/other1/b1/isBestAnswer", true);
        write("BestAnswers/other2/b2/isBestAnswer", true);
        System.setProperty("edutech.fcm.url", "http://127.0.0.1:1/fcm/send");
        row(screen, 0).findViewById(R.id.likes_image).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Message Failed, Unknown error occurred.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(true, read("BestAnswers/" + writer + "/a1/isBestAnswer"));
        assertEquals(5L, read("UsersMilestone/" + writer + "/bronze"));
    }

    @Test
    public void shareAnswerAndShowMore() throws Exception {
        String writer = user("writer@b.com");
        user("me@b.com");
        question("q1", writer, "What is force", "Physics ", PHYSICS + " ");
        // new char[900] holds 900 NUL characters, all replaced by x, which gives a 900-character
        // answer long enough to be collapsed.
        answer("q1", "a1", writer, new String(new char[900]).replace('\0', 'x'));
        AnswerActivity screen = open(home(), "What is force");
        View row = row(screen, 0);
        row.findViewById(R.id.share_question).performClick();
        idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing starts a chooser whose inner intent carries a link in EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://links.example/"));

        TextView showMore = row.findViewById(R.id.show_more);
        View renderer = row.findViewById(R.id.renderer);
        assertEquals(View.VISIBLE, showMore.getVisibility());
        // Collapsed, the renderer has a fixed height of 570; Show More switches it to
        // WRAP_CONTENT, and a second click sets it back.
        assertEquals(570, renderer.getLayoutParams().height);
        showMore.performClick();
        assertEquals("Show Less", showMore.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, renderer.getLayoutParams().height);
        showMore.performClick();
        assertEquals(".....Show More", showMore.getText().toString());
        assertEquals(570, renderer.getLayoutParams().height);
    }

    @Test
    public void relatedQuestions() throws Exception {
        String writer = user("writer@b.com");
        user("me@b.com");
        question("q1", writer, "What is force", "Physics ", PHYSICS + " ");
        question("q2", writer, "Force and motion", "Physics ", PHYSICS + " ");
        question("q3", writer, "Force of bonds", "Chemistry ", CHEMISTRY + " ");
        question("q4", writer, "Newton laws", "Physics ", PHYSICS + " ");
        open(home(), "What is force").findViewById(R.id.related_questions).performClick();
        // peek leaves the intent in place so next() can still start the related screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The word list is the lower-cased title split into words.
        assertEquals("[what, is, force]", intent.getStringArrayListExtra("word_list").toString());
        Activity related = next();
        RecyclerView rows = list(related);
        // q3 shares "force" but has another subject, and q4 shares no word; only q2 is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Force and motion", ((TextView) row(related, 0).findViewById(R.id.question_1)).getText().toString());
    }

    static boolean shows(View view, String text) {
        // Searches the whole view tree for a TextView whose text is exactly this string, depth
        // first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof test in the loop condition guards the cast, so a leaf view simply ends
        // the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void refusals() throws Exception {
        String me = user("me@b.com");
        question("q1", me, "What is force", "Physics ", PHYSICS + " ");
        SubjectActivity home = home();
        home.findViewById(R.id.fab_ask).performClick();
        EditorSubmit editor = (EditorSubmit) next();
        editor.findViewById(R.id.post).performClick();
        // An empty title is refused before any tag check.
        assertEquals("Question can not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.question_title)).setText("What is force");
        editor.findViewById(R.id.preview).performClick();
        // Preview needs at least one tag.
        assertEquals("Enter atleast one Question tag", ShadowToast.getTextOfLatestToast());
        tag(editor, "Astrology");
        // A name that is not a known subject is refused.
        assertEquals("Tag not available", ShadowToast.getTextOfLatestToast());
        tag(editor, "Physics");
        tag(editor, "Physics");
        assertEquals("Already added to tag container.", ShadowToast.getTextOfLatestToast());
        tag(editor, "Chemistry");
        tag(editor, "Mathematics");
        tag(editor, "Biology");
        // A fourth tag is refused, so the container keeps the first three in the order they were
        // added.
        assertEquals("Max three tag allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("[Physics, Chemistry, Mathematics]", EditorSubmit.tagContainerLayout.getTags().toString());
        idle();
        assertEquals(1, ((Map<String, Object>) read("Questions")).size());
        // Only the seeded question exists and no screen was started by the refused actions.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        open(home, "What is force").findViewById(R.id.write_answer).performClick();
        editor = (EditorSubmit) next();
        editor.findViewById(R.id.post).performClick();
        assertEquals("Answer can not be empty", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        editor.findViewById(R.id.preview).performClick();
        // An empty answer is refused both when posting and when previewing.
        assertEquals("Answer can not be empty", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(read("Answers"));
        assertFalse(editor.isFinishing());
    }

    /** Adds a photo, then removes it again with the image's own button; returns its stored file. */
    static File addAndRemoveImage(Activity editor, boolean camera) throws Exception {
        addImage(editor, camera);
        Editor body = editor.findViewById(R.id.editor);
        // After the image is added, node 1 of the serialized body is the image, and its first
        // content entry is the uploaded file's URI.
        String url = new JSONObject(body.getContentAsSerialized()).getJSONArray("nodes").getJSONObject(1).getJSONArray("content").getString(0);
        File upload = new File(URI.create(url));
        assertTrue(upload.isFile());
        ((ViewGroup) body.getChildAt(1)).getChildAt(1).performClick();
        return upload;
    }

    @Test
    public void removedImagesAreDeletedOnPost() throws Exception {
        String author = user("author@b.com");
        user("me@b.com");
        question("q1", author, "Why is the sky blue", "Physics ", PHYSICS + " ");
        SubjectActivity home = home();
        home.findViewById(R.id.fab_ask).performClick();
        EditorSubmit editor = (EditorSubmit) next();
        ((EditText) editor.findViewById(R.id.question_title)).setText("What is force");
        tag(editor, "Physics");
        // The camera image is removed before posting, and the post deletes its uploaded file.
        File upload = addAndRemoveImage(editor, true);
        // This upload is deleted beforehand, so the post must cope with a removed image whose file
        // is already gone.
        addAndRemoveImage(editor, false).delete();
        editor.findViewById(R.id.post).performClick();
        idle();
        assertFalse(upload.exists());
        // The read map is copied so q1 can be dropped, which leaves the new question, with an
        // empty body since both images were removed.
        Map<String, Object> questions = new HashMap<>((Map<String, Object>) read("Questions"));
        questions.remove("q1");
        assertEquals(body(""), ((Map<String, Object>) questions.values().iterator().next()).get("question"));
        assertTrue(editor.isFinishing());

        open((SubjectActivity) SubjectActivity.ctx, "Why is the sky blue").findViewById(R.id.write_answer).performClick();
        editor = (EditorSubmit) next();
        paragraph(editor, 0).setText("Scattering");
        upload = addAndRemoveImage(editor, false);
        addAndRemoveImage(editor, false).delete();
        editor.findViewById(R.id.preview).performClick();
        EditorActivity preview = (EditorActivity) next();
        final int sent = fcm.messages().size();
        preview.findViewById(R.id.post).performClick();
        waitFinished(preview);
        assertFalse(upload.exists());
        assertEquals(body("Scattering"), only("Answers/q1").get("serializedAnswer"));
        // One answer notice went to the question's author.
        assertEquals(sent + 1, fcm.messages().size());
        assertEquals("[\"token-" + author + "\"]", fcm.messages().get(sent).body.getJSONArray("registration_ids").toString());
        assertTrue(editor.isFinishing());

        ((Activity) AnswerActivity.ctx).findViewById(R.id.write_answer).performClick();
        editor = (EditorSubmit) next();
        paragraph(editor, 0).setText("Light");
        addAndRemoveImage(editor, false).delete();
        editor.findViewById(R.id.post).performClick();
        waitFinished(editor);
        // The answer posted straight from the editor sends a second notice.
        assertEquals(sent + 2, fcm.messages().size());
        ((Activity) SubjectActivity.ctx).findViewById(R.id.fab_ask).performClick();
        editor = (EditorSubmit) next();
        ((EditText) editor.findViewById(R.id.question_title)).setText("What is mass");
        tag(editor, "Physics");
        addAndRemoveImage(editor, false).delete();
        editor.findViewById(R.id.preview).performClick();
        preview = (EditorActivity) next();
        preview.findViewById(R.id.post).performClick();
        waitFinished(preview);
        // The question posted through the preview brings the total to three.
        assertEquals(3, ((Map<String, Object>) read("Questions")).size());
    }

    @Test
    public void answeringWithoutRecipientsOrOffline() throws Exception {
        String author = user("author@b.com");
        // With this setting off, answering sends the author no notice; the count stays the same to
        // the end of the test.
        write("UsersSetting/" + author + "/isSubmittedQuestions", false);
        user("me@b.com");
        question("q1", author, "What is force", "Physics ", PHYSICS + " ");
        AnswerActivity screen = open(home(), "What is force");
        int sent = fcm.messages().size();
        screen.findViewById(R.id.write_answer).performClick();
        EditorSubmit editor = (EditorSubmit) next();
        paragraph(editor, 0).setText("Push it");
        editor.findViewById(R.id.post).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(1, list(AnswerActivity.ctx).getAdapter().getItemCount());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the like shows the offline message inside the screen and writes
        // no like.
        shadowOf(network).setActiveNetworkInfo(null);
        screen = (AnswerActivity) AnswerActivity.ctx;
        row(screen, 0).findViewById(R.id.likes_image).performClick();
        idle();
        assertTrue(shows(screen.getWindow().getDecorView(), "No! Internet Connection."));
        assertNull(read("AnswersLikes"));
        screen.findViewById(R.id.write_answer).performClick();
        editor = (EditorSubmit) next();
        paragraph(editor, 0).setText("Pull it");
        // Answering still works while offline: the answer is stored and listed, and nothing is
        // sent.
        editor.findViewById(R.id.post).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(2, ((Map<String, Object>) read("Answers/q1")).size());
        assertEquals(2, list(AnswerActivity.ctx).getAdapter().getItemCount());
        assertEquals(sent, fcm.messages().size());
    }
}
