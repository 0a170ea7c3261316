/*
 * Receives Firebase Cloud Messaging messages and, when a user is signed in and the app is in the
 * foreground, posts a notification that opens SubjectActivity. The message's data map drives the
 * result: a flag of "question" adds deep-link extras for the question and, when present, the
 * answer, while any other flag opens the activity without them. initChannels runs before each
 * build so the "default" channel exists on API 26+. The static notificationId gives each
 * notification and its PendingIntent their own id.
 */
package com.evvinor.JavaClasses;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evvinor.edutech.R;
import com.evvinor.edutech.SplashActivity;
import com.evvinor.edutech.SubjectActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private DatabaseReference usersSetting;
    private String userId;

    /**
     * Static, so the count carries across messages for as long as the class stays loaded; it
     * starts at 0 and is incremented before its first use.
     */
    private static int notificationId=0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        Map<String, String> data = remoteMessage.getData();
        System.out.println(data.get("control"));
        System.out.println(data.get("userId"));

        // Only "question" gets deep-link extras; any other value takes the else branch.
        String flag = data.get("flag");


         usersSetting = FirebaseDatabase.getInstance().getReference("UsersSetting");
         // A message that arrives after sign-out is not shown.
         if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
         userId = FirebaseAuth.getInstance().getCurrentUser().getUid();


        // notifications are only shown while the app is in the foreground
        if (Constant.isAppInForeground(Constant.ctx)) {
            initChannels(Constant.ctx);
            // The same id serves as the PendingIntent request code and the notify id, so a new
            // message neither replaces an earlier notification nor, under FLAG_UPDATE_CURRENT,
            // overwrites its extras; for example, messages 1 and 2 post ids 1 and 2.
            notificationId++;
            if (flag.equals("question")) {
                Intent i = new Intent(this, SubjectActivity.class);
                // With SINGLE_TOP, a SubjectActivity already on top receives the intent through
                // onNewIntent instead of a new instance being started.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("control", "deep");
                i.putExtra("notification", "foreground");
                i.putExtra("question_id", data.get("questionId").toString());
                // answer_id is added only when the data carries answerId, so the receiving
                // activity must handle its absence.
                if (data.get("answerId") != null)
                    i.putExtra("answer_id", data.get("answerId").toString());
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                System.out.println("App is in Foreground Condition");

                NotificationCompat.Builder builder;

                // Below API 26 the builder takes no channel; from 26 on it must name "default",
                // the channel created by initChannels.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(getBaseContext());
                } else {
                    builder = new NotificationCompat.Builder(getBaseContext(), "default");
                }
                // Auto-cancel removes the notification once it is tapped; the body text comes from
                // the notification payload, not from the data map.
                builder.setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Edu Tech")
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentIntent(pendingIntent);


                // When sound is switched off, defaults are cleared to 0, which also removes the
                // vibration and lights set above.
                // On API 26+ the channel plays its sound unless the notification is a group child
                // that leaves alerting to its summary.
                if (!SplashActivity.notificationSound) {
                    builder.setDefaults(0);
                    builder.setSound(null);
                    builder.setGroup("silent").setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
                }

                NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());

            } else {
                // No extras are added here, so the activity opens without a question or answer id.
                Intent i = new Intent(this, SubjectActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                System.out.println("App is in Foreground Condition");

                NotificationCompat.Builder builder;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(getBaseContext());
                } else {
                    builder = new NotificationCompat.Builder(getBaseContext(), "default");
                }
                builder.setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Edu Tech")
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentIntent(pendingIntent);


                // Same silencing as in the question branch.
                if (!SplashActivity.notificationSound) {
                    builder.setDefaults(0);
                    builder.setSound(null);
                    builder.setGroup("silent").setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
                }

                NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());
            }
        }

    }

    public void initChannels(Context context) {
        // Notification channels exist only from API 26, so older devices need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the "default" passed to the builders; IMPORTANCE_DEFAULT lets the
        // channel make sound.
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        notificationManager.createNotificationChannel(channel);
    }

}
