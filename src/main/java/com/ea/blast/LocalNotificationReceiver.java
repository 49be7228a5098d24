/*
 * Turns each scheduled alarm broadcast into an OS bar entry and queues the intent for native code,
 * using the same scheme as C2DMReceiver. Startup lists are used when no game activity existed on
 * arrival and background lists otherwise, and each has a parallel list of bar ids.
 * ShowOSNotification and ClearOSNotifications are shared helpers that both receivers call with
 * their own tag, which keeps their bar entries apart. The Notify methods unpack the
 * NotificationAndroid extras and replay them without removing anything. The Clear methods then
 * empty the message lists or cancel bar entries, each separately.
 */
package com.ea.blast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.ea.game.monopolyclassic.MonopolyClassic;

import java.util.Vector;

/**
 * Receives the alarms that NotificationAndroid.ScheduleLocalNotification sets, shows them in the
 * OS notification bar and keeps them until the native code takes them through NotificationAndroid.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
    /**
     * Apart from logging, this string is the tag under which every bar entry from this receiver is
     * posted and cancelled.
     */
    private static final String LOG_TAG = "EAMCore/LocalNotificationReceiver";
    private static final boolean LOG_INFO_ENABLED = false;

    // From API 26 on, a notification without a channel is not shown.
    private static final String NOTIFICATION_CHANNEL_ID = "EANotifications";

    // The tap's PendingIntent keeps its own identity: MonopolyClassic.startDownload asks for one
    // with request code 0 for the same activity, without SINGLE_TOP.
    private static final int CONTENT_INTENT_REQUEST_CODE = 1;

    // The receiver that last ran. Android makes a new receiver for each broadcast, so the pending
    // lists are static and outlive it.
    static LocalNotificationReceiver instance;

    // Received while no game activity ran; the native code takes them when it starts.
    private static Vector<Intent> mPendingStartupMessages = new Vector<Intent>();
    /**
     * Parallel to mPendingStartupMessages and holds ids under LOG_TAG; it is emptied only by
     * ClearOSNotificationBarStartup.
     */
    private static Vector<Integer> mStartupOSNotificationIds = new Vector<Integer>();
    // Received while the game activity existed (foreground or background).
    private static Vector<Intent> mPendingBackgroundMessages = new Vector<Intent>();
    private static Vector<Integer> mBackgroundOSNotificationIds = new Vector<Integer>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        instance = this;
        // A missing id extra reads as 0, so all such alarms share one bar entry and each replaces
        // the last, though each one is still queued.
        int notificationId = intent.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, 0);
        LogInfo("onReceive - notificationId: " + notificationId);
        // The caller's notification id is also the OS notification's id, so a notification
        // scheduled again with the same id replaces its entry in the bar.
        ShowOSNotification(context, LOG_TAG, notificationId, intent);
        // MainActivity.onDestroy ends the process, so instance is only null in a process that no
        // game activity has run in yet.
        if (MainActivity.instance == null)
        {
            // The same id may be queued more than once; cancelling it twice later does no harm.
            mPendingStartupMessages.add(intent);
            mStartupOSNotificationIds.add(notificationId);
        }
        else
        {
            mPendingBackgroundMessages.add(intent);
            mBackgroundOSNotificationIds.add(notificationId);
        }
    }

    /**
     * Cancels and forgets the bar entries of startup notifications; the queued intents stay until
     * ClearPendingStartupMessages runs.
     */
    void ClearOSNotificationBarStartup(Activity activity)
    {
        ClearOSNotifications(activity, LOG_TAG, mStartupOSNotificationIds);
    }

    void ClearOSNotificationBarBackground(Activity activity)
    {
        ClearOSNotifications(activity, LOG_TAG, mBackgroundOSNotificationIds);
    }

    void ClearPendingStartupMessages()
    {
        mPendingStartupMessages.clear();
    }

    /**
     * Unpacks each queued intent into its five fields, with a missing string as null and a missing
     * number as 0, and sends them in arrival order; the list is left full.
     */
    void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
    {
        // The engine calls from its own thread while alarms arrive on the main thread.
        synchronized (mPendingStartupMessages)
        {
            for (Intent message : mPendingStartupMessages)
            {
                NativeOnStartupLocalNotification(srcModulePtr, listenerPtr,
                    message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY),
                    message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION),
                    message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME),
                    message.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER, 0),
                    message.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, 0));
            }
        }
    }

    /**
     * The background counterpart takes no native pointers and likewise removes nothing.
     */
    void NotifyPendingBackgroundLocalNotifications()
    {
        synchronized (mPendingBackgroundMessages)
        {
            for (Intent message : mPendingBackgroundMessages)
            {
                NativeOnBackgroundLocalNotification(
                    message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY),
                    message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION),
                    message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME),
                    message.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER, 0),
                    message.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID, 0));
            }
        }
    }

    void ClearPendingBackgroundMessages()
    {
        mPendingBackgroundMessages.clear();
    }

    /**
     * Shows a notification in the OS bar from the NotificationAndroid fields of the message: the
     * alert body as its text, the alert action as the label of a button that opens the game, the
     * default sound when a sound name is given and the badge number. Tapping it opens the game.
     * Also used by C2DMReceiver for push messages.
     */
    static void ShowOSNotification(Context context, String tag, int id, Intent message)
    {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created on every call and named after the app label;
            // IMPORTANCE_DEFAULT lets its notifications make sound.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }

        // The game activity's own icons when it runs and has set them, else the application's.
        int smallIconId = context.getApplicationInfo().icon;
        // Example: with no running activity, or with both getters returning -1, the small and
        // large icons are both the application icon.
        int largeIconId = smallIconId;
        MainActivity activity = MainActivity.instance;
        if (activity != null)
        {
            // -1 means the activity has not set that icon; each getter is checked on its own, so
            // one icon may be custom while the other falls back.
            if (activity.getNotificationSmallIconId() != -1)
            {
                smallIconId = activity.getNotificationSmallIconId();
            }
            if (activity.getNotificationLargeIconId() != -1)
            {
                largeIconId = activity.getNotificationLargeIconId();
            }
        }

        // SINGLE_TOP hands the intent to a running game activity (onNewIntent) instead of making
        // a second one, which MainActivity.onCreate would answer by ending the process.
        Intent gameIntent = new Intent(context, MonopolyClassic.class);
        gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A fixed request code, flags of 0 and an intent that never varies mean every entry shares
        // one PendingIntent, so a tap carries none of the message's data.
        PendingIntent contentIntent = PendingIntent.getActivity(context, CONTENT_INTENT_REQUEST_CODE, gameIntent, 0);

        String alertAction = message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION);
        String soundName = message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME);
        // setAutoCancel removes the entry from the bar when it is tapped, but its id stays in the
        // id list until a Clear call.
        builder.setSmallIcon(smallIconId)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
            .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
            .setContentText(message.getStringExtra(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY))
            .setNumber(message.getIntExtra(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER, 0))
            .setContentIntent(contentIntent)
            .setAutoCancel(true);
        if (alertAction != null && alertAction.length() > 0)
        {
            // The button reuses the tap's PendingIntent, so all it does is open the game; a null
            // or empty label adds no button.
            builder.addAction(0, alertAction, contentIntent);
        }
        if (soundName != null && soundName.length() > 0)
        {
            // Any non-empty sound name plays the default sound; the name itself is never used to
            // pick a sound.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // Tag and id together identify the entry, so posting again with an equal pair replaces the
        // earlier entry instead of adding a second one.
        manager.notify(tag, id, builder.build());
    }

    /**
     * Takes the given OS notifications away and forgets their ids.
     */
    static void ClearOSNotifications(Activity activity, String tag, Vector<Integer> ids)
    {
        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Locking the Vector itself keeps the receivers' add calls out between the cancel loop and
        // clear, so no id is cleared without first being cancelled.
        synchronized (ids)
        {
            for (int id : ids)
            {
                manager.cancel(tag, id);
            }
            ids.clear();
        }
    }

    private static void LogInfo(String logMessage)
    {
        if (LOG_INFO_ENABLED)
        {
            Log.i(LOG_TAG, logMessage);
        }
    }

    // Hands a notification received while no game activity ran to the native listener.
    private static native void NativeOnStartupLocalNotification(int srcModulePtr, int listenerPtr, String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId);

    // Hands a notification received while the game activity existed to the native code.
    private static native void NativeOnBackgroundLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId);
}
