package com.evvinor.JavaClasses;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evvinor.POJO.Question;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;
import com.evvinor.edutech.SubjectActivity;
import com.evvinor.edutech.SubscribedFeedActivity;

import java.util.List;

/**
 * State shared by the screens (the signed-in user's name and favourite subjects, the user a
 * profile screen shows, the Snackbar anchor) and small helpers.
 */
public class Constant {

    /**
     * Snackbar anchor shared by all screens; each screen points it at its own content view again
     * when it returns.
     */
    public static View parentLayout;
    public static String uName = "";
    public static String favoriteSubject = "";
    public static User person;
    public static UserMetaData userMeta;
    public static Context ctx;
    public static String refrershTokenId;
    /**
     * Deployment setting: the FCM server key. Not kept in the source.
     */
    public static final String LEGACY_SERVER_KEY = "SERVER_KEY_PLACEHOLDER";

    /**
     * Where the notification senders post; the system property "edutech.fcm.url" points it at
     * another server.
     */
    public static String fcmUrl() {
        // Read on every call, so a property set at run time applies to the next send.
        return System.getProperty("edutech.fcm.url", "https://fcm.googleapis.com/fcm/send");
    }

    public static void createToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once a question like is stored; closes the dialog the liking screen showed.
     */
    public static void questionLikeCount(Context ctx, String control, Question question) {
        dismissDialog(control);
    }

    /**
     * Same as questionLikeCount without a question; any control other than "question" or
     * "subscribed" closes nothing.
     */
    public static void questionDisLikeCount(Context ctx, String control) {
        dismissDialog(control);
    }

    private static void dismissDialog(String control) {
        // control must not be null, and the named screen's static progressDialog must already
        // exist, or this throws.
        if (control.equals("question")) {
            SubjectActivity.progressDialog.dismiss();
        } else if (control.equals("subscribed")) {
            SubscribedFeedActivity.progressDialog.dismiss();
        }
    }

    /**
     * True only when this app's own process is in the foreground; a null process list counts as
     * background.
     */
    public static boolean isAppInForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(ctx.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
