/*
 * Connects the app's native side to Android notifications. It starts the Google registration
 * service for push messages and passes pending push and local notifications on from their
 * receivers. It schedules local notifications with AlarmManager, and it sends the activity's
 * launch URL to a native method. Each scheduled notification is saved in a private
 * SharedPreferences file, keyed by its PendingIntent request code. GetAllLocalNotifications, the
 * cancel methods and id allocation all read that saved schedule. A static in-memory map links
 * request codes back to the caller's ids, and every write to the preferences happens under one
 * static lock.
 */
package com.ea.blast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;

class NotificationAndroid
{	
    // Intent extra keys for local notification data
	public static final String NOTIFICATION_FIELD_NOTIFICATION_ID = "notification_id";
	public static final String NOTIFICATION_FIELD_BADGE_NUMBER = "badge_number";
	public static final String NOTIFICATION_FIELD_SOUND_NAME = "sound_name";
	public static final String NOTIFICATION_FIELD_ALERT_BODY = "alert_body";
    public static final String NOTIFICATION_FIELD_ALERT_ACTION = "alert_action";
    
    /**
     * Each key in this file is a request code written as a decimal string. Each value is a JSON
     * array string holding that notification's fields.
     */
    private static final String LOCAL_NOTIFICATION_SAVE_FILE = "EAScheduledLocalNotifications";

        // Google registration and unregistration actions
	private static final String REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER";
	private static final String UNREGISTER_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	// The registration service's package; from API 21 on, a service intent must be explicit.
	private static final String REGISTRATION_SERVICE_PACKAGE = "com.google.android.gsf";
	/**
	 * This is the action of every local-notification broadcast. Cancelling rebuilds an Intent with
	 * this same action and the same request code, so that PendingIntent matching finds the one
	 * that was scheduled.
	 */
	private static final String LOCAL_NOTIFICATION_SCHEDULE_INTENT = "com.google.android.local.intent.SCHEDULE";
	private static final String LOG_TAG = "EAMCore/NotificationAndroid";
	/**
	 * While both flags are false, LogInfo and LogError print nothing.
	 */
	private static final boolean LOG_INFO_ENABLED = false;
	private static final boolean LOG_ERROR_ENABLED = false;

	/**
	 * Only GenerateUniqueNotificationId draws from this.
	 */
	private Random mRNG;
	/**
	 * Static, so every instance shares it. Each key is a request code and each value is the
	 * caller's id. Several request codes can map to one caller id when that id was already taken
	 * in the saved schedule.
	 */
	private static HashMap<Integer, Integer> notificationIdMap = new HashMap<Integer, Integer> ();
	
	/**
	 * Stays true until NotifyPendingStartupLocalNotifications runs while a receiver exists. While
	 * it is true, RemovePendingNotificationIdFromSchedule deletes saved entries.
	 */
	private static boolean mFirstPendingNotificationCheck = true;
	/**
	 * Held while allocating ids and whenever the saved schedule is written, so a check and the
	 * write that follows it are not interleaved with another locked writer.
	 */
	private static Object NotificationIdLock = new Object();

	NotificationAndroid()
	{
		LogInfo("NotificationAndroid Constructor");
		mRNG = new Random();
	}
	
        /**
         * MainActivity.instance must already be set. The "app" extra is a broadcast PendingIntent
         * on an empty Intent, which lets the service identify the calling package.
         */
        public void RegisterApplicationForNotifications(String senderEmail)
	{
		LogInfo("RegisterApplicationForNotifications - Starting Registration Service, senderEmail: " + senderEmail);
		Activity mainActivity = MainActivity.instance;
		Intent registrationIntent = new Intent(REGISTER_INTENT);
		registrationIntent.setPackage(REGISTRATION_SERVICE_PACKAGE);
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(mainActivity, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", senderEmail);
		mainActivity.startService(registrationIntent);
	}

	/**
	 * After asking the service to unregister, this clears the pending startup and background
	 * messages of both receivers, so nothing queued before unregistering is delivered later. Each
	 * receiver is skipped when its instance is null.
	 */
	public void UnregisterApplicationForNotifications()
	{
		LogInfo("UnregisterApplicationForNotifications - Starting Unregistration Service");
		Activity mainActivity = MainActivity.instance;
		Intent unregistrationIntent = new Intent(UNREGISTER_INTENT);
		unregistrationIntent.setPackage(REGISTRATION_SERVICE_PACKAGE);
		unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(mainActivity, 0, new Intent(), 0));
		mainActivity.startService(unregistrationIntent);
		if(C2DMReceiver.instance != null)
		{
            C2DMReceiver.instance.ClearPendingStartupMessages();
            C2DMReceiver.instance.ClearPendingBackgroundMessages();
		}
		if(LocalNotificationReceiver.instance!=null)
		{
		    LocalNotificationReceiver.instance.ClearPendingStartupMessages();
		    LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
		}
	}

	/**
	 * Startup notifications are removed from the OS notification bar before the pending startup
	 * pushes go to the listener named by the two ints. Without a receiver instance, nothing
	 * happens.
	 */
	public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
	{
		if(C2DMReceiver.instance != null)
		{
			C2DMReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
			C2DMReceiver.instance.NotifyPendingStartupPushNotifications(srcModulePtr, listenerPtr);
		}
	}
		
	/**
	 * The queue is cleared after notifying, so each background push is handed over only once.
	 */
	public void NotifyPendingBackgroundPushNotifications()
	{
		if(C2DMReceiver.instance != null)
		{
			C2DMReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
			C2DMReceiver.instance.NotifyPendingBackgroundPushNotifications();
			C2DMReceiver.instance.ClearPendingBackgroundMessages();
		}
	}
	
    /**
     * The flag is cleared only when a receiver exists. With no receiver, later launch tokens are
     * still checked against the schedule.
     */
    public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
    {
        if(LocalNotificationReceiver.instance != null)
        {
            LocalNotificationReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
            LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(srcModulePtr, listenerPtr);
            // token has been checked for expired notifications
            mFirstPendingNotificationCheck = false;
        }
    }

    /**
     * Like the push version: bar cleared, listeners notified, then the queue emptied so no message
     * repeats.
     */
    public void NotifyPendingBackgroundLocalNotifications()
    {
        if(LocalNotificationReceiver.instance != null)
        {
            LocalNotificationReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
            LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
            LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
        }
    }

	/**
	 * Reads the data URI of the Intent that launched the activity. The native side is called only
	 * when that URI is present.
	 */
	public void VerifyUrlLaunch()
	{
        Intent launchIntent = MainActivity.instance.getIntent();
        String launchUrl = launchIntent.getDataString();
        LogInfo("LaunchUrl: " + launchUrl);
        if(launchUrl != null)
        {
            NativeOnNotifyOpenUrl(launchIntent, launchUrl);
        }
	}

    /**
     * The trigger time is the wall-clock time now plus triggerDelay seconds, and RTC_WAKEUP wakes
     * the device when it fires. Example: if id 7 is already a saved key, a random request code R
     * is drawn, the map gets R→7, and the entry saved under R carries 7 as its fifth field. The
     * result is true in every case.
     */
    public boolean ScheduleLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int triggerDelay, int notificationId) {
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.SECOND, triggerDelay);
    	int pendingIntentId = notificationId;
		// A request code already in the saved schedule is not reused. Reusing it would match the
		// earlier PendingIntent, and the alarm set below would replace the earlier alarm and its
		// saved entry.
		if(!IsNotificationIdAvailable(notificationId))
		{
			pendingIntentId = GenerateUniqueNotificationId();
		}
		
		// In-memory only, keyed by request code and mapping to the caller's id. After a process
		// restart it is empty, and CancelLocalNotification finds the caller's id in the schedule.
		notificationIdMap.put(pendingIntentId, notificationId);
		// Besides building the PendingIntent, this call saves the notification to the schedule.
		PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(alertBody, alertAction, soundName, badgeNumber, notificationId, pendingIntentId);
		AlarmManager am = (AlarmManager)MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);

    	// Setting an alarm for a PendingIntent that matches an existing alarm replaces that alarm.
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    	return true;
    }
    
    // loads all saved notifications from shared preferences
    // returns an array of String in the format:
    /*
     * notification_id,
     * alert_body,
     * alert_action,
     * sound_name,
     * badge_number
     */
    public Object[] GetAllLocalNotifications() {
		// The result is flat, five strings per saved entry: the key (a request code, which can
		// differ from the caller's id), then body, action, sound and badge. Its length is
		// therefore always a multiple of five. Entry order follows the map's key iteration.
		ArrayList<String> notificationList = new ArrayList<String>();
		
		synchronized(NotificationIdLock){
			SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
			Map<String, ?> storedNotifications = sharedPreferences.getAll();
			Set<String> keys = storedNotifications.keySet();
			for(String scheduledNotificationId : keys) {
				notificationList.add(scheduledNotificationId);
				Object dataString = storedNotifications.get(scheduledNotificationId);
				if(dataString instanceof String){
					try {
						JSONArray notificationDataArray = new JSONArray((String)dataString);
						// optString fills gaps in short arrays: the text fields become empty and
						// the badge becomes "0".
						notificationList.add(notificationDataArray.optString(0, ""));
						notificationList.add(notificationDataArray.optString(1, ""));
						notificationList.add(notificationDataArray.optString(2, ""));
						notificationList.add(notificationDataArray.optString(3, "0"));
					} catch (Exception e) {
						LogError("GetAllLocalNotifications: Error parsing saved data.");
						notificationList.add("");
						notificationList.add("");
						notificationList.add("");
						notificationList.add("0");
					}
				} else {
					notificationList.add("");
					notificationList.add("");
					notificationList.add("");
					notificationList.add("0");
				}
			}
		}
		// Because the array is presized, toArray fills and returns that same array.
		String[] notificationsArray = new String[notificationList.size()];
		String[] returnArray = notificationList.toArray(notificationsArray);
		return returnArray;
	}

    /**
     * Collects request codes in two steps: from the in-memory map, whose matching entries are
     * removed, and from saved entries whose fifth field equals the id. Example: id 7 scheduled
     * twice, under 7 and under R, gives [7, R] either way.
     */
    public boolean CancelLocalNotification(int notificationId) {
    	Vector<Integer> pendingIntentId = getPendingIds(notificationId);
    	// The map is empty after a process restart: every schedule entry saved for the caller's id
    	// is cancelled too. When nothing is found, nothing is cancelled and the method returns true.
    	Map<String, ?> storedNotifications = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE).getAll();
    	for (String scheduledNotificationId : storedNotifications.keySet()) {
    		// Each key is parsed back into the request code it was saved under.
    		Integer scheduledId = Integer.valueOf(scheduledNotificationId);
    		try {
    			// An entry saved without the caller's id counts as saved under it.
    			if (!pendingIntentId.contains(scheduledId) && new JSONArray((String)storedNotifications.get(scheduledNotificationId)).optInt(4, scheduledId) == notificationId) {
    				pendingIntentId.add(scheduledId);
    			}
    		} catch (Exception e) {
    			LogError("CancelLocalNotification: Error parsing saved data.");
    		}
    	}
    	// Stays true unless removing one of the collected ids from the schedule fails.
    	boolean cancelled = true;
    	for (int i = 0;i < pendingIntentId.size(); i++) {
    		int currentPendingIntentId =  pendingIntentId.get(i);
	    	// An id not found in the saved schedule makes the method return false, after the
	    	// other ids are cancelled.
	    	if (RemoveNotificationIdFromSchedule(currentPendingIntentId))
	    	{
	    		// The extras are left out here because PendingIntent matching ignores them. Action
	    		// plus request code is enough to find the scheduled intent for am.cancel.
	    		PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(currentPendingIntentId);
	    		AlarmManager am = (AlarmManager)MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);
	        	am.cancel(sender);
	        	LogInfo("CancelLocalNotification: " + currentPendingIntentId);
	        	continue;
	    	} else {
	    		LogError("CancelLocalNotification: Failed to remove notification from schedule list.");
	    		cancelled = false;
	    	}
    	}
    	return cancelled;
    }
    
    /**
     * The alarm for every saved key is cancelled first. Then the whole preference file and the
     * in-memory map are emptied, all under the lock.
     */
    public void CancelAllLocalNotifications() {
    	synchronized(NotificationIdLock){
			SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
			Map<String, ?> storedNotifications = sharedPreferences.getAll();
			Set<String> keys = storedNotifications.keySet();
			for(String scheduledNotificationId : keys) {
	    		// The saved key is the request code, so it rebuilds the matching PendingIntent.
	    		PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(Integer.valueOf(scheduledNotificationId));
	    		AlarmManager am = (AlarmManager)MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);
	        	am.cancel(sender);
	        	LogInfo("CancelAllLocalNotifications: " + scheduledNotificationId);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
			notificationIdMap.clear();
    	}
    }
    
    /**
     * The extras are filled and the entry is saved before the PendingIntent is created. If saving
     * fails, that is logged and the PendingIntent is still returned.
     */
    private PendingIntent GeneratePendingIntentFromLocalNotificationData(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, int pendingIntentId) {
                Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
		intent.putExtra(NOTIFICATION_FIELD_ALERT_BODY, alertBody);
		intent.putExtra(NOTIFICATION_FIELD_ALERT_ACTION, alertAction);
		intent.putExtra(NOTIFICATION_FIELD_SOUND_NAME, soundName);
		intent.putExtra(NOTIFICATION_FIELD_BADGE_NUMBER, badgeNumber);
		// The caller's id is the one carried in the Intent, not the request code, so the receiver
		// sees the id that was asked for.
		intent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_ID, notificationId);
		if(!AddNotificationIdToSchedule(alertBody, alertAction, soundName, badgeNumber, notificationId, pendingIntentId))
		    {
                LogError("Fail to schedule the notification");
		}

		LogInfo("GeneratePendingIntentFromLocalNotificationData - pendingIntentId: " + pendingIntentId);
		LogInfo("GeneratePendingIntentFromLocalNotificationData - notificationId: " + notificationId);

		// FLAG_UPDATE_CURRENT puts this notification's extras into an existing PendingIntent for the
		// same action and request code, so a notification scheduled again brings its new text.
		return PendingIntent.getBroadcast(MainActivity.instance, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * The argument is used as the request code. Flags 0 still return a PendingIntent that matches
     * one made with FLAG_UPDATE_CURRENT, because flags are not part of matching.
     */
    private PendingIntent GeneratePendingIntentFromLocalNotificationData(int notificationId) {
		Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
		return PendingIntent.getBroadcast(MainActivity.instance, notificationId, intent, 0);
    }

    /**
     * Draws random ints from 0 to Integer.MAX_VALUE minus one until it finds one that is not a key
     * in the saved schedule. The loop has no bound; it ends at the first free draw. The in-memory
     * map is not consulted.
     */
    public int GenerateUniqueNotificationId() {
    	int uniqueId = 0;
    	synchronized(NotificationIdLock){
	    	boolean successful = false;
			while (!successful) {
				uniqueId = mRNG.nextInt(Integer.MAX_VALUE);
				boolean idAvailable = IsNotificationIdAvailable(uniqueId);
				if (idAvailable) {
					successful = true;
				}
			}
			return uniqueId;
    	}
    }

	/**
	 * Removing through the iterator is what allows entries to be deleted while the HashMap is
	 * being walked. The comparison unboxes the Integer, so it compares numeric values.
	 */
	private Vector<Integer> getPendingIds(int notificationId){
		Vector<Integer> pendingIntentId = new Vector<Integer>();
		Iterator<Map.Entry<Integer, Integer>> iter = notificationIdMap.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<Integer, Integer> entry = iter.next();
		    Integer key = entry.getKey();
		    Integer value = entry.getValue();
		    if (value == notificationId) {
		    	pendingIntentId.add(key);
		    	iter.remove();
		    }
		}
		return pendingIntentId;
	}

	/**
	 * An id counts as available only when no saved entry uses it as a key.
	 */
	private static boolean IsNotificationIdAvailable(int notificationId)
	{
		SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);

		if (sharedPreferences.contains(String.valueOf(notificationId))) {
			return false;
		}

		return true;
	}
	
	/**
	 * Any existing entry under the same key is overwritten. commit writes synchronously and
	 * returns whether the write succeeded, and that result is what the caller logs.
	 */
	private boolean AddNotificationIdToSchedule(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, int pendingIntentId) {
		synchronized(NotificationIdLock) {
			SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			ArrayList<String> notificationData = new ArrayList<String>();
			notificationData.add(alertBody);
			notificationData.add(alertAction);
			notificationData.add(soundName);
			notificationData.add(String.valueOf(badgeNumber));
			notificationData.add(String.valueOf(notificationId));
			// Stored as a JSON array: body, action, sound, badge as a string, the caller's id.
			// GetAllLocalNotifications reads the first four fields in this order.
			JSONArray jsArray = new JSONArray(notificationData);

			// The key is the request code as a decimal string, the same form that later code
			// parses with Integer.valueOf.
			editor.putString(String.valueOf(pendingIntentId), jsArray.toString());
			return editor.commit();
        }
	}

	/**
	 * The argument is used as a preference key, which is a request code. Returns false when no
	 * entry exists, which CancelLocalNotification counts as a failure. Otherwise it returns the
	 * result of commit.
	 */
	public static boolean RemoveNotificationIdFromSchedule(int notificationId) {

		synchronized (NotificationIdLock) {
			boolean isIdAvailable = IsNotificationIdAvailable(notificationId);
			if(!isIdAvailable){
				SharedPreferences sharedPreferences = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.remove(String.valueOf(notificationId));
				return editor.commit();
			}
			return false;
		}
	}
	// only check if the token is from a expired local notification if it comes from app launch.
	// additional checks are unnecessary.
	public static void RemovePendingNotificationIdFromSchedule(int notificationId)
	{
		// Once the first startup check has run, later tokens leave the schedule unchanged.
		if(mFirstPendingNotificationCheck){
			RemoveNotificationIdFromSchedule(notificationId);
		}
	}

	/**
	 * Messages are built by the callers even when this flag stops them being printed.
	 */
	private static void LogInfo(String logMessage)
	{
		if(LOG_INFO_ENABLED)
		{
			Log.i(LOG_TAG, logMessage);
		}
	}

	private static void LogError(String logMessage)
	{
		if(LOG_ERROR_ENABLED)
		{
			Log.e(LOG_TAG, logMessage);
		}
	}

    /**
     * This call goes to the registered native implementation, with the launch Intent and its data
     * string.
     */
    private static native void NativeOnNotifyOpenUrl(Intent intent, String url);
}
