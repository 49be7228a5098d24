package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be filled.
public class C2DMReceiver extends BroadcastReceiver
{
    static C2DMReceiver instance;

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

    void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
    {
    }

    void NotifyPendingBackgroundPushNotifications()
    {
    }

    void ClearPendingBackgroundMessages()
    {
    }
}
