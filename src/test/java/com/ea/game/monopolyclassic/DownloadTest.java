/*
 * Robolectric tests of the game activity's expansion-file download screen. Each test starts with
 * no expansion file placed, so setup makes the activity start a downloader service.
 * Host.runStartedServices then creates that service and connects the activity's binding, which
 * gives field s. The tests feed the activity's download-client callbacks directly, then run the
 * main looper and check the message panel, progress views and pause button. Whenever the looper is
 * idled, the licence-failed message with Retry is what the screen comes back to.
 */
package com.ea.game.monopolyclassic;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.renmelor.monopoly_row_wf.R;

import host.Host;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
    /**
     * The controller is kept so a test can pause and resume the activity it built.
     */
    ActivityController<MonopolyClassic> c;
    MonopolyClassic a;
    Service s;

    @Before
    public void start() throws Exception
    {
        // This must run before the activity is built, so that static game state and the exit guard
        // from an earlier test do not carry over.
        Host.resetGame();
        c = Robolectric.buildActivity(MonopolyClassic.class).setup();
        a = c.get();
        // The first service the activity started; the first test asserts it is the downloader
        // service.
        s = Host.runStartedServices(a.getApplication()).get(0);
    }

    String text(int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The message shown, with OK's text and Quit
    void message(int msg, int ok)
    {
        assertEquals(View.VISIBLE, a.findViewById(R.id.messageView).getVisibility());
        // The three texts are joined so one assertion checks the message, the OK label and the
        // cancel label together; the cancel label is the literal "Quit", not a resource.
        assertEquals(a.getString(msg) + a.getString(ok) + "Quit", text(R.id.messageText) + text(R.id.okButton) + text(R.id.cancelButton));
    }

    void click(int id)
    {
        a.findViewById(id).performClick();
    }

    void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void noMobileNetwork()
    {
        // Replaces the mobile network with a disconnected one, so that a cellular-permission state
        // leads to the wifi-unavailable message instead of the confirmation question.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(null, TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void startWithoutExpansionFileDownloadsAndIsRefusedLicence()
    {
        assertTrue(s instanceof MonopolyDownloaderService);
        message(R.string.license_failed, R.string.downloader_Retry);
        click(R.id.okButton);
        // Two single tasks, not idle: this steps just far enough to see the panel hidden and the
        // fetching status, before the failure is posted again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.GONE, a.findViewById(R.id.messageView).getVisibility());
        assertEquals(a.getString(R.string.state_fetching_url), text(R.id.statusText));
        idle();
        message(R.string.license_failed, R.string.downloader_Retry);
        click(R.id.cancelButton);
        idle();
        message(R.string.state_failed_cancelled, R.string.downloader_Retry);
        // Cancel both stops the service itself and finishes the activity.
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadScreenFollowsTheService() throws Exception
    {
        // Robolectric's default network is a connected mobile one.
        a.onDownloadStateChanged(STATE_DOWNLOADING);
        // Total 300000000 bytes, current 150 << 20 = 157286400. On the default connected mobile
        // network this progress asks to confirm downloading over cellular.
        a.onDownloadProgress(new DownloadProgressInfo(300000000, 150 << 20));
        message(R.string.downloader_Confirm3GNetwork, R.string.downloader_Continue);
        click(R.id.okButton);
        idle();
        message(R.string.license_failed, R.string.downloader_Retry);

        a.onDownloadStateChanged(STATE_DOWNLOADING);
        a.onDownloadProgress(new DownloadProgressInfo(300000000, 150 << 20));
        ProgressBar bar = a.findViewById(R.id.progressBar);
        // Text sizes are in units of 2^20 bytes: 300000000 / 1048576 is about 286.1, shown as 286,
        // and current is 150. The bar works in units of 256 bytes: max 300000000 >> 8 = 1171875,
        // progress (150 << 20) >> 8 = 150 << 12 = 614400. At 52% done the status is text_50_74.
        assertEquals("150 MB/ 286 MB " + (300000000 >> 8) + " " + (150 << 12) + a.getString(R.string.text_50_74),
                text(R.id.progressText) + " " + bar.getMax() + " " + bar.getProgress() + text(R.id.statusText));
        // 291000000 of 300000000 is 97%, and the status already reads text_100.
        a.onDownloadProgress(new DownloadProgressInfo(300000000, 291000000));
        assertEquals(a.getString(R.string.text_100), text(R.id.statusText));

        // The label turns to Resume only after the looper runs. Clicking again sets Pause at once,
        // and a later paused-by-request callback does not turn it back.
        click(R.id.pauseButton);
        idle();
        assertEquals("Resume", text(R.id.pauseButton));
        click(R.id.pauseButton);
        assertEquals("Pause", text(R.id.pauseButton));
        a.onDownloadStateChanged(STATE_PAUSED_BY_REQUEST);
        assertEquals("Pause", text(R.id.pauseButton));
        idle();
        message(R.string.license_failed, R.string.downloader_Retry);

        a.onDownloadStateChanged(STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        message(R.string.downloader_Confirm3GNetwork, R.string.downloader_Continue);
        click(R.id.okButton);
        idle();
        // The downloader's private flags field is read by reflection; after OK on the cellular
        // question it must hold 1.
        Field flags = DownloaderService.class.getDeclaredField("mFlags");
        flags.setAccessible(true);
        assertEquals(1, flags.getInt(s));
        message(R.string.license_failed, R.string.downloader_Retry);
        noMobileNetwork();
        a.onDownloadStateChanged(STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        message(R.string.state_paused_wifi_unavailable, R.string.downloader_Retry);
        a.onDownloadStateChanged(STATE_FAILED);
        message(R.string.state_failed, R.string.downloader_Retry);

        View pause = a.findViewById(R.id.pauseButton);
        a.onDownloadStateChanged(STATE_COMPLETED);
        // A product of 1 means max and progress are both 1, so the bar is full.
        assertEquals(1, bar.getMax() * bar.getProgress());
        assertFalse(pause.isClickable());
        assertEquals("false", new AndroidTools(a).GetLoadinginfo("Copied"));
        // Portrait orientation with mFrameLayout as the content view are the signs that the
        // licence step has begun, as the licence() helper in StartUpTest checks.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertSame(a.mFrameLayout, shadowOf(a).getContentView());
    }

    @Test
    public void backAndPauseWhileDownloading()
    {
        // Back sends the task to the background instead of finishing the activity.
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        c.pause();
        // Pausing unbinds the one service connection, and resuming binds it again.
        assertEquals(1, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
        c.resume();
        assertEquals(1, shadowOf(a.getApplication()).getBoundServiceConnections().size());
    }
}
