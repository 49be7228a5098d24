/*
 * Exercises the notification bridge: local notifications scheduled as alarms, push registration
 * and messages over the c2dm broadcasts, and URL launches. Every native callback is shadowed to
 * append its arguments to engine as a list string. start builds the game activity and empties both
 * receivers' pending queues before each test, so nothing carries over. Tests fire alarm
 * PendingIntents or send broadcasts, drain the main looper, then check the status bar, the alarm
 * manager and what the engine was handed.
 */
package com.ea.blast;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ea.game.monopolyclassic.MonopolyClassic;
import com.renmelor.monopoly_row_wf.R;

import host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NotificationTest.Local.class, NotificationTest.Push.class, NotificationTest.Url.class})
public class NotificationTest
{
    static List<String> engine = new ArrayList<>();

    static void log(Object... o)
    {
        // Lines look like [Roll!, Play, default, 3, 5], and the tests compare them verbatim.
        engine.add(asList(o).toString());
    }

    @Implements(LocalNotificationReceiver.class)
    public static class Local extends ShadowBroadcastReceiver
    {
        @Implementation
        protected static void NativeOnStartupLocalNotification(int m, int l, String b, String a, String s, int n, int id) { log(m, l, b, a, s, n, id); }
        @Implementation
        protected static void NativeOnBackgroundLocalNotification(String b, String a, String s, int n, int id) { log(b, a, s, n, id); }
    }

    @Implements(C2DMReceiver.class)
    public static class Push extends ShadowBroadcastReceiver
    {
        @Implementation
        protected static void NativeOnRegistration(String id) { log("id", id); }
        @Implementation
        protected static void NativeOnRegistrationError(String e) { log("error", e); }
        @Implementation
        protected static void NativeOnStartupPushNotification(int m, int l, Intent i) { log(m, l, i.getStringExtra("alert_body")); }
        @Implementation
        protected static void NativeOnBackgroundPushNotification(Intent i) { log(i.getStringExtra("alert_body")); }
    }

    @Implements(NotificationAndroid.class)
    public static class Url
    {
        @Implementation
        protected static void NativeOnNotifyOpenUrl(Intent i, String url) { log(url); }
    }

    Context app = RuntimeEnvironment.getApplication();
    NotificationAndroid na = new NotificationAndroid();
    // Shadows of the real services, so posted notifications and scheduled alarms can be read back.
    ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void start() throws Exception
    {
        Host.resetGame();
        Robolectric.buildActivity(MonopolyClassic.class).setup();
        LocalNotificationReceiver l = new LocalNotificationReceiver();
        l.ClearPendingStartupMessages();
        l.ClearPendingBackgroundMessages();
        C2DMReceiver c = new C2DMReceiver();
        c.ClearPendingStartupMessages();
        c.ClearPendingBackgroundMessages();
        engine.clear();
    }

    void fire(PendingIntent p) throws Exception
    {
        p.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void push(Intent i)
    {
        // Setting the package keeps the broadcast inside the app, so the app's own receiver gets
        // it.
        app.sendBroadcast(i.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int i)
    {
        return bar.getAllNotifications().get(i).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void localAlarmWhileGameRuns() throws Exception
    {
        assertTrue(na.ScheduleLocalNotification("Roll!", "Play", "default", 3, 60, 5));
        na.ScheduleLocalNotification("Again", "", "", 0, 60, 5);
        assertEquals(2, alarms.getScheduledAlarms().size());
        PendingIntent first = alarms.getScheduledAlarms().get(0).operation, second = alarms.getScheduledAlarms().get(1).operation;
        // Alarm order is not fixed, so the alarm whose request code equals the id 5 is made first;
        // the second schedule of that id gets another request code.
        if (shadowOf(first).getRequestCode() != 5) { PendingIntent t = first; first = second; second = t; }
        assertNotEquals(5, shadowOf(second).getRequestCode());
        List<Object> all = asList(na.GetAllLocalNotifications());
        int at = all.indexOf("5");
        // Each notification is five strings, the id and then the first four schedule arguments, so
        // two schedules give 10.
        assertEquals(10, all.size());
        assertEquals(asList("5", "Roll!", "Play", "default", "3"), all.subList(at, at + 5));

        fire(first);
        Notification n = bar.getAllNotifications().get(0);
        assertEquals("Roll!", text(0));
        assertEquals("Play", n.actions[0].title);
        assertEquals(R.drawable.adc_notification_icon, n.getSmallIcon().getResId());
        assertEquals(MonopolyClassic.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing while the game runs only posts to the status bar; the engine hears nothing until
        // it asks.
        assertTrue(engine.isEmpty());
        na.NotifyPendingBackgroundLocalNotifications();
        // The second call finds the queue empty, so only one line reaches engine, and the handover
        // also removes the notification from the status bar.
        na.NotifyPendingBackgroundLocalNotifications();
        assertEquals(asList("[Roll!, Play, default, 3, 5]"), engine);
        assertEquals(0, bar.size());

        assertTrue(na.CancelLocalNotification(5));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, na.GetAllLocalNotifications().length);
        // Cancelling an id with nothing left still returns true; only an id removed by
        // RemoveNotificationIdFromSchedule makes cancel return false.
        assertTrue(na.CancelLocalNotification(5));
        na.ScheduleLocalNotification("x", "", "", 0, 60, 8);
        na.CancelAllLocalNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size() + na.GetAllLocalNotifications().length);
        na.ScheduleLocalNotification("y", "", "", 0, 60, 7);
        NotificationAndroid.RemoveNotificationIdFromSchedule(7);
        assertFalse(na.CancelLocalNotification(7));
    }

    @Test
    public void cancelReachesEveryAlarmOfTheId() throws Exception
    {
        Field f = NotificationAndroid.class.getDeclaredField("notificationIdMap");
        f.setAccessible(true);
        // The map is keyed by request code, as the third case takes a key and uses it as one.
        Map<?, ?> requestCodes = (Map<?, ?>) f.get(null);
        // after a cancel-all, the same id scheduled again
        na.ScheduleLocalNotification("a", "", "", 0, 60, 9);
        na.ScheduleLocalNotification("b", "", "", 0, 60, 9);
        na.CancelAllLocalNotifications();
        na.ScheduleLocalNotification("c", "", "", 0, 60, 9);
        assertTrue(na.CancelLocalNotification(9));
        assertEquals(0, alarms.getScheduledAlarms().size());
        // after a process restart
        na.ScheduleLocalNotification("a", "", "", 0, 60, 9);
        na.ScheduleLocalNotification("b", "", "", 0, 60, 9);
        // Clearing the map stands for a process restart, so cancel must still reach both alarms
        // without it.
        requestCodes.clear();
        assertTrue(na.CancelLocalNotification(9));
        assertEquals(0, alarms.getScheduledAlarms().size() + na.GetAllLocalNotifications().length);
        // one of its request codes already left the schedule
        na.ScheduleLocalNotification("a", "", "", 0, 60, 9);
        na.ScheduleLocalNotification("b", "", "", 0, 60, 9);
        int gone = (Integer) requestCodes.keySet().iterator().next();
        NotificationAndroid.RemoveNotificationIdFromSchedule(gone);
        // When one request code has already left the schedule, cancel reports false and leaves
        // that alarm in place.
        assertFalse(na.CancelLocalNotification(9));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(gone, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void rescheduleAfterCancelFiresNewText() throws Exception
    {
        na.ScheduleLocalNotification("Your turn", "", "", 0, 60, 7);
        na.CancelLocalNotification(7);
        na.ScheduleLocalNotification("Auction starts", "", "", 0, 60, 7);
        // The fired alarm carries the text of the schedule made after the cancel, not the
        // cancelled one.
        fire(alarms.getScheduledAlarms().get(0).operation);
        // handed over now: the host delivers the PendingIntent's own Intent, which the next schedule updates
        na.NotifyPendingBackgroundLocalNotifications();
        na.CancelAllLocalNotifications();
        na.ScheduleLocalNotification("Bid", "", "", 0, 60, 7);
        fire(alarms.getScheduledAlarms().get(0).operation);
        // Bid, not Auction starts, is posted, so a schedule after cancel-all updates the intent
        // the alarm delivers.
        assertEquals("Bid", text(0));
        na.NotifyPendingBackgroundLocalNotifications();
        assertEquals(asList("[Auction starts, , , 0, 7]", "[Bid, , , 0, 7]"), engine);
    }

    @Test
    public void tapAfterDownloadScreenReachesRunningGame()
    {
        // start() had no expansion file: the download screen asked for its own PendingIntent
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert_body", "Hi"));
        Intent tap = shadowOf(bar.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The tap must bring an existing game to the top instead of stacking a new one.
        assertNotEquals(0, tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void localAlarmWithoutGameIsHandedAtStart() throws Exception
    {
        na.ScheduleLocalNotification("Back", "", "", 0, 60, 11);
        na.ScheduleLocalNotification("Later", "", "", 0, 60, 12);
        List<ShadowAlarmManager.ScheduledAlarm> a = alarms.getScheduledAlarms();
        // Resetting the host leaves no running game when the alarms fire.
        Host.resetGame();
        fire(a.get(0).operation);
        fire(a.get(1).operation);
        // Without a running game the notifications use the plain icon and stay in the status bar.
        assertEquals(R.drawable.icon, bar.getAllNotifications().get(0).getSmallIcon().getResId());
        assertEquals(2, bar.size());

        Robolectric.buildActivity(MonopolyClassic.class).setup();
        NotificationAndroid.RemovePendingNotificationIdFromSchedule(11);
        na.NotifyPendingStartupLocalNotifications(1, 2);
        NotificationAndroid.RemovePendingNotificationIdFromSchedule(12);
        // containsAll is used because the handover order is not asserted; the two numbers passed
        // in lead each line.
        assertTrue(engine.containsAll(asList("[1, 2, Back, , , 0, 11]", "[1, 2, Later, , , 0, 12]")));
        assertEquals(0, bar.size());
        // Only id 12 is still listed: 11 was removed before the handover and 12 after it.
        assertEquals(asList("12", "Later", "", "", "0"), asList(na.GetAllLocalNotifications()));
    }

    @Test
    public void pushRegistrationAndMessages() throws Exception
    {
        na.RegisterApplicationForNotifications("sender@example.com");
        Intent reg;
        do // past the game's own downloader service
            reg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (reg.getComponent() != null);
        // The registration request names the sender and carries an app extra.
        assertEquals("com.google.android.c2dm.intent.REGISTER", reg.getAction());
        assertEquals("sender@example.com", reg.getStringExtra("sender"));
        assertNotNull(reg.getParcelableExtra("app"));
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert_body", "Hi"));
        assertEquals("Hi", text(0));
        na.NotifyPendingBackgroundPushNotifications();
        na.NotifyPendingBackgroundPushNotifications();
        // Registration, error and message each reach the engine once, in broadcast order; the
        // second background call adds nothing.
        assertEquals(asList("[id, r1]", "[error, SERVICE_NOT_AVAILABLE]", "[Hi]"), engine);
        assertEquals(0, bar.size());

        engine.clear();
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert_body", "Lost"));
        na.UnregisterApplicationForNotifications();
        // After unregistering, the pending Lost message is not handed over, as the final list
        // shows.
        na.NotifyPendingBackgroundPushNotifications();
        Host.resetGame();
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert_body", "Start"));
        Robolectric.buildActivity(MonopolyClassic.class).setup();
        // Start was pushed with no game running and arrives through the startup path, with the two
        // numbers in front.
        na.NotifyPendingStartupPushNotifications(3, 4);
        assertEquals(asList("[3, 4, Start]"), engine);
    }

    @Test
    public void urlLaunch()
    {
        na.VerifyUrlLaunch();
        // Without a URL intent, the check hands nothing over.
        assertTrue(engine.isEmpty());
        // A VIEW intent delivered to the running activity is what makes the next check pass its
        // URL on.
        MainActivity.instance.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")));
        na.VerifyUrlLaunch();
        assertEquals(asList("[game://open]"), engine);
    }
}
