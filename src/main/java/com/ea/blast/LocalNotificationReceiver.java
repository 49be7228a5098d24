package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be filled.
public class LocalNotificationReceiver extends BroadcastReceiver
{
    static LocalNotificationReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    void ClearOSNotificationBarStartup(Activity activity)
    {
    }

    void ClearOSNotificationBarBackground(Activity activity)
    {
    }

    void ClearPendingStartupMessages()
    {
    }

    void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
    {
    }

    void NotifyPendingBackgroundLocalNotifications()
    {
    }

    void ClearPendingBackgroundMessages()
    {
    }
}
