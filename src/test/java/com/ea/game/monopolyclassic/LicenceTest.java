/*
 * Robolectric tests of the licence-check step that follows when an expansion file of the expected
 * size is present. The Hang shadow stands in for LicenseServer.isLicensed: it records each
 * "package:version" it is asked about and blocks on a latch. closeGate gives each test a fresh
 * closed latch, and openGate releases any blocked thread afterwards. timeout() waits until the
 * check has been asked a given number of times, then moves the main looper's clock forward and
 * expects a retry dialog to appear only then.
 */
package com.ea.game.monopolyclassic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;

import com.renmelor.licenseserver.LicenseServer;
import com.renmelor.licensing.LicenseServerActivity;
import com.renmelor.monopoly_row_wf.R;

import host.Host;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
    /** A licence server that does not answer until the gate opens (never, unless a test opens it). */
    @Implements(LicenseServer.class)
    public static class Hang
    {
        /**
         * This list is written by the checking thread while the test thread polls it, so it is a
         * copy-on-write list.
         */
        static final List<String> asked = new CopyOnWriteArrayList<>();
        /**
         * The latch is not final so each test can install a new closed one; TermsTest also swaps
         * it.
         */
        static CountDownLatch gate = new CountDownLatch(1);

        @Implementation
        protected static boolean isLicensed(String pkg, int version)
        {
            asked.add(pkg + ":" + version);
            // An interrupt is swallowed, and every call answers false, so an opened gate still
            // gives a refusal.
            try { gate.await(); } catch (InterruptedException e) { }
            return false;
        }
    }

    static ActivityController<MonopolyClassic> start() throws Exception
    {
        Host.resetGame();
        // An expansion file of exactly this size makes start choose the licence step instead of
        // the download.
        Host.placeExpansionFile(280343833);
        return Robolectric.buildActivity(MonopolyClassic.class).setup();
    }

    @Before
    public void closeGate()
    {
        Hang.asked.clear();
        Hang.gate = new CountDownLatch(1);
    }

    @After
    public void openGate()
    {
        Hang.gate.countDown();
    }

    @Test
    public void refusedCheckEndsGame() throws Exception
    {
        ActivityController<MonopolyClassic> c = start();
        MonopolyClassic a = c.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Without the Hang shadow the real check runs in the background. This polls up to 500 × 10
        // ms of real time, idling the main looper so its result is delivered.
        for (int i = 0; i < 500 && !a.isFinishing(); i++)
        {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // A refusal ends the game without leaving any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // onDestroy when no check was ever started reaches the process end
        Field f = LicenseServerActivity.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        assertThrows(Host.ExitCalled.class, c::destroy);
    }

    @Test
    @Config(shadows = Hang.class)
    public void unansweredCheckOffersRetry() throws Exception
    {
        MonopolyClassic a = start().get();
        AlertDialog d = timeout(1);
        assertEquals(a.getString(R.string.license_failed), shadowOf(d).getMessage().toString());
        // The positive button asks again, so the second timeout waits for a second ask.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isShowing());
        d = timeout(2);
        // Both asks carry the same package name and version 1.
        assertEquals("com.renmelor.monopoly_row_wf:1", Hang.asked.get(0));
        assertEquals(Hang.asked.get(0), Hang.asked.get(1));
        assertFalse(a.isFinishing());
        // The negative button closes the dialog and finishes the activity.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = Hang.class)
    public void destroyClosesRetryDialog() throws Exception
    {
        ActivityController<MonopolyClassic> c = start();
        AlertDialog d = timeout(1);
        // Destroying while the retry dialog shows still ends in System.exit, but the dialog is
        // dismissed first.
        assertThrows(Host.ExitCalled.class, c::destroy);
        assertFalse(d.isShowing());
    }

    private static AlertDialog timeout(int asks) throws Exception
    {
        // Waits up to about 5 s of real time for the blocked check to have been asked enough
        // times.
        for (int i = 0; i < 500 && Hang.asked.size() < asks; i++)
            Thread.sleep(10);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // No retry dialog may be showing before the clock moves.
        assertTrue(before == null || !before.isShowing());
        // Advances the main looper's clock 31 seconds so that delayed work posted by the waiting
        // check runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }
}
