/*
 * Builds and posts push notifications for a Parse push receiver, picking one of three paths from
 * the JSON payload. Payloads with a "dl" key get an alert that opens InitialActivity directly with
 * the raw JSON, "chat" payloads get the standard alert, and anything else goes to the parent
 * class. Both custom paths post under one fixed notification id, using the opponent id as the tag
 * when there is one, which is the pairing dismissPush relies on to cancel a single conversation's
 * alert. Tapping a push only runs the parent's open handling when no task rooted at
 * InitialActivity or MainActivity is found.
 */
package com.parse;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.chat.MessengerManager;

import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class DangjibPushBroadcastReceiver extends ParsePushBroadcastReceiver {

    public static final String KEY_DATA = "data";
    public static final String DATA_KEY_DL = "dl";
    public static final String EXTRA_DYNAMIC_LINK_DATA = "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA";
    private static final String KEY_OPPONENT_ID = "opponentId";
    private static final String KEY_TYPE = "type";
    private static final String TYPE_CHAT = "chat";
    /**
     * Every custom notification shares this id, so tagged alerts differ only by their tag, while
     * untagged ones replace each other.
     */
    private static final int NOTIFICATION_ID_MESSENGER = 15226796;


    /**
     * Cancels only a notification posted with this exact tag and the shared id, such as one posted
     * with an opponent id as its tag.
     */
    public static void dismissPush(Context context, String key) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(key, NOTIFICATION_ID_MESSENGER);
    }

    @SuppressLint("LaunchActivityFromNotification")
    @Override
    protected NotificationCompat.Builder getNotification( Context context, Intent intent ) {
        String channelId = null;
        final Bundle extras = intent.getExtras();

        final JSONObject pushData = this.getPushData( intent );

        // A null return tells callers to post nothing; both callers in this class check for it.
        if ( ( null == pushData ) || ( !pushData.has( "alert" ) && !pushData.has( "title" ) ) ) {
            return null;
        }

        // A missing title falls back to the app's display name, and a missing alert falls back to
        // a fixed sentence.
        final String title = pushData.optString( "title", ManifestInfo.getDisplayName( context ) );
        final String message = pushData.optString( "alert", "Notification received." );
        final String tickerText = String.format( Locale.getDefault(), "%s: %s", title, message );

        // Random request codes keep each notification's pending intents distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras held by another notification's intent.
        final Random random = new Random();
        final int contentIntentRequestCode = random.nextInt();
        final int deleteIntentRequestCode = random.nextInt();

        final String packageName = context.getPackageName();
        final Intent contentIntent = getContentIntent( extras, packageName );
        final Intent deleteIntent = getDeleteIntent( extras, packageName );

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE only exists from API 23 on, so it is added only on those releases.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        final PendingIntent pContentIntent = PendingIntent.getBroadcast( context,
                contentIntentRequestCode, contentIntent, flags );
        final PendingIntent pDeleteIntent = PendingIntent.getBroadcast( context,
                deleteIntentRequestCode, deleteIntent, flags );

        // Channels exist only from API 26 on; on older releases channelId stays null and the
        // builder ignores it.
        if ( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
            final NotificationChannel channel = this.getNotificationChannel( context, intent );
            createNotificationChannel( context, channel );
            channelId = channel.getId();
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle( title )
                .setContentText( message )
                .setTicker( tickerText )
                .setSmallIcon( getSmallIconId( context, intent ) )
                .setLargeIcon( this.getLargeIcon( context, intent ) )
                .setContentIntent( pContentIntent )
                .setDeleteIntent( pDeleteIntent )
                .setAutoCancel( true )
                .setDefaults( NotificationCompat.DEFAULT_ALL );

        // Longer alerts get an expandable style. For example, a 40-character message is over the
        // 38 limit and gets BigTextStyle, while a 30-character one keeps the single-line text.
        if ( null != message && message.length() > 38 ) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                    .bigText( message );
            notification.setStyle( style );
        }

        return notification;
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Looks at no more than 100 running tasks and stops at the first one whose base activity
        // is either entry activity.
        ActivityManager mngr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(100);

        boolean alreadyRunning = false;

        for (Iterator<ActivityManager.RunningTaskInfo> it = taskList.iterator(); it.hasNext(); ) {
            ActivityManager.RunningTaskInfo task = it.next();

            ComponentName baseActivity = task.baseActivity;

            String className = baseActivity.getClassName();

            if (InitialActivity.class.getName().equals(className) ||
                    MainActivity.class.getName().equals(className)) {
                alreadyRunning = true;
                break;
            }
        }

        // the app is already open, so the push does not launch it again
        if (alreadyRunning == false) {
            super.onPushOpen(context, intent);
        }
    }

    @Override
    protected void onPushReceive( final Context context, final Intent intent ) {
        // An empty or missing payload posts nothing and skips the parent handler as well.
        final String rawData = intent.getStringExtra( KEY_PUSH_DATA );

        if ( TextUtils.isEmpty( rawData ) ) {
            return;
        }

        JSONObject data = null;
        try {
            // Unparseable JSON leaves data null, so the payload falls through to the parent
            // handler.
            data = new JSONObject( rawData );
        } catch ( final JSONException e ) {}

        if (data != null) {
            if ( data.has( DangjibPushBroadcastReceiver.DATA_KEY_DL ) ) {
                // The content intent from getNotification is replaced here, so tapping opens
                // InitialActivity directly with the raw JSON under KEY_DATA instead of sending a
                // broadcast.
                NotificationCompat.Builder notification = this.getNotification( context, intent );

                if (notification != null) {
                    PendingIntent contentIntent = null;
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;

                    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }

                    Intent fakeIntent = new Intent(context, InitialActivity.class).putExtra(KEY_DATA, rawData)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    contentIntent = PendingIntent.getActivity(context,
                            new Random().nextInt(), fakeIntent, flags);

                    notification.setContentIntent(contentIntent);

                    // With an opponent id, the alert is posted only when isUnsubscribed returns
                    // true, and the id becomes the tag. Without one, the untagged post replaces
                    // any earlier untagged alert.
                    final String opponentId = data.optString(KEY_OPPONENT_ID);
                    if (!TextUtils.isEmpty(opponentId)) {
                        if (MessengerManager.initialize().isUnsubscribed(opponentId) == true) {
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                    .notify(opponentId, NOTIFICATION_ID_MESSENGER, notification.build());
                        }
                    } else {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                .notify(NOTIFICATION_ID_MESSENGER, notification.build());
                    }
                }
                // The "dl" path never reaches the parent handler, even when no notification was
                // built.
                return;
            }

            String type = data.optString(DangjibPushBroadcastReceiver.KEY_TYPE);

            // Chat pushes keep the broadcast content intent from getNotification, post only under
            // the same opponent-id rule, and are dropped when the id is empty.
            if (TYPE_CHAT.equals(type)) {
                final String opponentId = data.optString(DangjibPushBroadcastReceiver.KEY_OPPONENT_ID);
                if (TextUtils.isEmpty(opponentId) == false) {
                    if (MessengerManager.initialize().isUnsubscribed(opponentId) == true) {
                        NotificationCompat.Builder notification = this.getNotification(context, intent);
                        if (notification != null) {
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                    .notify(opponentId, NOTIFICATION_ID_MESSENGER, notification.build());
                        }
                    }
                }
                return;
            }
        }

        // Reached for payloads that failed to parse and for payloads that are neither "dl" nor
        // chat.
        super.onPushReceive(context, intent);
    }
}
