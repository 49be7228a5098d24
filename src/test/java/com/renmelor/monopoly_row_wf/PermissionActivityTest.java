/*
 * Parameterized Robolectric tests run once for each of two launcher activities, each paired with
 * its expected splash colour. A launcher shows a splash bitmap chosen by screen size and asks for
 * WRITE_EXTERNAL_STORAGE with request code 3. When granted, it starts MonopolyClassic and
 * finishes. A denial or empty result shows an explanation dialog that leads to the app's settings
 * page, or closes the task. The helpers build the launcher and idle the looper, skip the system's
 * permission-request intents, and check that the dialog carries the permission text.
 */
package com.renmelor.monopoly_row_wf;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ea.game.monopolyclassic.MonopolyClassic;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Both launchers: the splash, then the storage permission, then the game. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PermissionActivityTest
{
    @Parameters(name = "{0}")
    public static Collection<Object[]> launchers()
    {
        // Each row pairs a launcher class with the expected ARGB value of its splash's top-left
        // pixel; "{0}" names each run after the class.
        return Arrays.asList(new Object[][] {
            { PermissionActivity.class, 0xFF005A28 },
            { com.renmelor.monopoly_na_wf.PermissionActivity.class, 0xFF0A2878 } });
    }

    private final Class<? extends Activity> launcher;
    private final int splashColour;

    public PermissionActivityTest(Class<? extends Activity> launcher, int splashColour)
    {
        this.launcher = launcher;
        this.splashColour = splashColour;
    }

    private Activity start()
    {
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Bitmap splash(Activity activity)
    {
        // The splash is the first child of the content view, an ImageView holding a bitmap
        // drawable.
        ImageView view = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The next activity started, past the system's permission request. */
    private Intent started(Activity activity)
    {
        // Requesting a permission also records an ACTION_REQUEST_PERMISSIONS intent. These are
        // skipped, and null means no other activity was started.
        Intent next;
        do
            next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    private void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertGameStarted(Activity activity)
    {
        Intent next = started(activity);
        assertEquals(MonopolyClassic.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private AlertDialog dialog()
    {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.STR_PERMISSION_TEXT), shadowOf(dialog).getMessage());
        return dialog;
    }

    private void deny(Activity activity, int... results)
    {
        // Request code 3 is the one the launcher uses, as earlierDenialExplainsFirstThenAsksAgain
        // asserts.
        activity.onRequestPermissionsResult(3, new String[] { WRITE_EXTERNAL_STORAGE }, results);
    }

    @Test
    public void startShowsSplashAsksAndStartsGameWhenGranted()
    {
        // At mdpi a 900 × 500 dp screen has a longest side of 900 pixels, and the splash chosen is
        // 960 wide.
        RuntimeEnvironment.setQualifiers("w900dp-h500dp-mdpi");
        Activity activity = start();
        assertEquals(960, splash(activity).getWidth());
        assertEquals(splashColour, splash(activity).getPixel(0, 0));
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        // The permission is granted in the package state before the result arrives, so both agree
        // that it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(3, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertGameStarted(activity);
    }

    @Test
    public void longestSideAbove1280GetsLastSplash()
    {
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        // A longest side of 1920 pixels gets the 1280-wide splash.
        assertEquals(1280, splash(start()).getWidth());
    }

    @Test
    public void grantedAlreadyStartsGameAtOnce()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Activity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertGameStarted(activity);
    }

    @Test
    public void emptyResultOrDenialLeadsToSettingsAndBack()
    {
        // Both an empty result array and a denial lead to the same dialog.
        for (int[] results : new int[][] { {}, { PackageManager.PERMISSION_DENIED } })
        {
            Activity activity = start();
            deny(activity, results);
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            Intent settings = started(activity);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:com.renmelor.monopoly_row_wf", settings.getDataString());

            // Returning from settings with the permission still denied shows the dialog again and
            // starts nothing. Once it has been granted, the same return starts the game.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertTrue(dialog().isShowing());
            assertNull(started(activity));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertGameStarted(activity);
            // Denying again returns the package to its starting state for the next round.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void earlierDenialExplainsFirstThenAsksAgain()
    {
        // When a rationale should be shown, the dialog comes first, and the permission is
        // requested only after its positive button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Activity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void cancelOrBackClosesTheTask()
    {
        Activity activity = start();
        // The negative button finishes the launcher, and so does cancelling the dialog after an
        // empty result.
        deny(activity, PackageManager.PERMISSION_DENIED);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = start();
        deny(activity);
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
