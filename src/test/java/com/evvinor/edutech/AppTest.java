package com.evvinor.edutech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evvinor.JavaClasses.Constant;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import fcm.FcmServer;

/**
 * Base of the app's tests: an empty database with the sample subjects, nobody signed in, and
 * the notification senders pointed at a local FCM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started at most once per JVM and shared by all tests.
     */
    protected static FcmServer fcm;

    @Before
    public void resetApp() throws Exception {
        // Set before the reset, so the fresh database loads this seed.
        System.setProperty("edutech.database.seed", "stubs/sample-database.json");
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        // These statics would otherwise carry one test's user and settings into the next.
        Constant.uName = "";
        Constant.favoriteSubject = "";
        SubjectActivity.uName = "";
        SplashActivity.notificationSound = true;
        // FileProvider caches its folders in a static, but every test gets new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        if (fcm == null) {
            fcm = new FcmServer();
            fcm.start();
        }
        // Set before every test, because each test begins from freshly set properties.
        System.setProperty("edutech.fcm.url", fcm.url());
    }

    /** Creates an account, which signs it in, and returns its uid. */
    protected static String signUp(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // Sign-up completes on the looper, so the current user exists only after idling.
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value at path: a leaf value, a Map for a node, or null. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value out.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Null when the listener never ran or the read was cancelled.
        return value[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background work (sends) time. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of about 25 ms each, so roughly 5 seconds before failing.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the given one asked for, as the system would. */
    protected static Activity next() {
        // Precondition: an activity was started; otherwise getComponent() is called on null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
