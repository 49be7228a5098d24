/*
 * Sorts each incoming broadcast by action into registration answers and push messages. A
 * registration answer goes straight to native code, but only while the game activity exists. Each
 * message gets a fresh OS notification id and is posted through
 * LocalNotificationReceiver.ShowOSNotification. It is then queued in the startup or background
 * list, depending on whether MainActivity.instance was set, and each list has a parallel id list.
 * The Notify methods replay a list to native code without emptying it, so calling a Clear method
 * before Notify would lose the messages.
 */
package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Vector;

/**
 * Receives the push service's broadcasts: the answer to NotificationAndroid's registration goes to
 * the native code; a message is shown in the OS notification bar and kept, like a local
 * notification, until the native code takes it through NotificationAndroid.
 */
public class C2DMReceiver extends BroadcastReceiver
{
    /**
     * These are the only actions onReceive acts on; a broadcast with any other action is ignored.
     */
    private static final String REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    private static final String REGISTRATION_FIELD_REGISTRATION_ID = "registration_id";
    private static final String REGISTRATION_FIELD_ERROR = "error";

    private static final String LOG_TAG = "EAMCore/C2DMReceiver";
    /**
     * While this is false LogInfo prints nothing.
     */
    private static final boolean LOG_INFO_ENABLED = false;

    // The receiver that last ran. Android makes a new receiver for each broadcast, so the pending
    // lists are static and outlive it.
    static C2DMReceiver instance;

    // A push message has no id of its own; each one gets the next OS notification id.
    private static int mNextOSNotificationId = 0;
    // Received while no game activity ran; the native code takes them when it starts.
    private static Vector<Intent> mPendingStartupMessages = new Vector<Intent>();
    /**
     * Kept index for index with mPendingStartupMessages but cleared separately:
     * ClearOSNotificationBarStartup empties this list and ClearPendingStartupMessages empties the
     * messages.
     */
    private static Vector<Integer> mStartupOSNotificationIds = new Vector<Integer>();
    // Received while the game activity existed (foreground or background).
    private static Vector<Intent> mPendingBackgroundMessages = new Vector<Intent>();
    /**
     * Parallel to mPendingBackgroundMessages in the same way, and emptied only by
     * ClearOSNotificationBarBackground.
     */
    private static Vector<Integer> mBackgroundOSNotificationIds = new Vector<Integer>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set on every broadcast, so it stays null until the first broadcast this process
        // receives.
        instance = this;
        LogInfo("onReceive - action: " + intent.getAction());
        if (REGISTRATION_INTENT.equals(intent.getAction()))
        {
            HandleRegistration(intent);
        }
        else if (RECEIVE_INTENT.equals(intent.getAction()))
        {
            HandleMessage(context, intent);
        }
    }

    private void HandleRegistration(Intent intent)
    {
        // The native code is loaded with the game activity; an answer that comes without one has
        // nobody to go to.
        if (MainActivity.instance == null)
        {
            return;
        }
        // An answer with an error is reported as an error even if it also carries an id; an answer
        // with neither extra is dropped.
        String error = intent.getStringExtra(REGISTRATION_FIELD_ERROR);
        String registrationId = intent.getStringExtra(REGISTRATION_FIELD_REGISTRATION_ID);
        if (error != null)
        {
            NativeOnRegistrationError(error);
        }
        else if (registrationId != null)
        {
            NativeOnRegistration(registrationId);
        }
    }

    private void HandleMessage(Context context, Intent intent)
    {
        int osNotificationId;
        synchronized (C2DMReceiver.class)
        {
            // The post-increment runs under the class lock, so each message gets its own id: the
            // first gets 0, the next 1, and so on.
            osNotificationId = mNextOSNotificationId++;
        }
        // The entry is posted under this receiver's own tag, so its ids cannot collide with local
        // notifications that use the same numbers under their tag.
        LocalNotificationReceiver.ShowOSNotification(context, LOG_TAG, osNotificationId, intent);
        // MainActivity.onDestroy ends the process, so instance is only null in a process that no
        // game activity has run in yet.
        if (MainActivity.instance == null)
        {
            // Vector.add locks the vector itself, which is the monitor the Notify loops hold, so
            // an add waits while a replay is running.
            mPendingStartupMessages.add(intent);
            mStartupOSNotificationIds.add(osNotificationId);
        }
        else
        {
            mPendingBackgroundMessages.add(intent);
            mBackgroundOSNotificationIds.add(osNotificationId);
        }
    }

    /**
     * Cancels the bar entries of startup messages and empties their id list, but leaves the
     * messages queued.
     */
    void ClearOSNotificationBarStartup(Activity activity)
    {
        LocalNotificationReceiver.ClearOSNotifications(activity, LOG_TAG, mStartupOSNotificationIds);
    }

    void ClearOSNotificationBarBackground(Activity activity)
    {
        LocalNotificationReceiver.ClearOSNotifications(activity, LOG_TAG, mBackgroundOSNotificationIds);
    }

    /**
     * Drops the queued startup messages without touching their bar entries or their id list.
     */
    void ClearPendingStartupMessages()
    {
        mPendingStartupMessages.clear();
    }

    /**
     * Replays every queued startup message in arrival order and passes the caller's pointers
     * through unchanged; the list is not emptied, so a second call replays the same messages
     * again.
     */
    void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
    {
        // The engine calls from its own thread while messages arrive on the main thread.
        synchronized (mPendingStartupMessages)
        {
            for (Intent message : mPendingStartupMessages)
            {
                NativeOnStartupPushNotification(srcModulePtr, listenerPtr, message);
            }
        }
    }

    /**
     * Does the same replay for background messages, without pointers; the list stays as it is
     * until ClearPendingBackgroundMessages runs.
     */
    void NotifyPendingBackgroundPushNotifications()
    {
        synchronized (mPendingBackgroundMessages)
        {
            for (Intent message : mPendingBackgroundMessages)
            {
                NativeOnBackgroundPushNotification(message);
            }
        }
    }

    void ClearPendingBackgroundMessages()
    {
        mPendingBackgroundMessages.clear();
    }

    private static void LogInfo(String logMessage)
    {
        if (LOG_INFO_ENABLED)
        {
            Log.i(LOG_TAG, logMessage);
        }
    }

    // Hands the registration id given by the push service to the native code.
    private static native void NativeOnRegistration(String registrationId);

    // Hands the push service's registration error to the native code.
    private static native void NativeOnRegistrationError(String error);

    // Hands a message received while no game activity ran to the native listener. The message's
    // extras are the data the sender pushed.
    private static native void NativeOnStartupPushNotification(int srcModulePtr, int listenerPtr, Intent message);

    // Hands a message received while the game activity existed to the native code.
    private static native void NativeOnBackgroundPushNotification(Intent message);
}
