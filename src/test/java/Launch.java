/*
 * Boots the app under Robolectric the way a device would and prints each screen it reaches. It
 * builds the region's permission launcher, answers its permission request as granted, follows it
 * to the activity it starts and runs the services started along the way. Printing walks the
 * visible view tree depth first and then adds the latest dialog if it is still showing.
 */
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs a launcher as Android would (-Dregion=row or na) and prints each screen it
 * reaches. Android's part: the permission answer of a user who grants it, the activity that the
 * launcher starts, and the services that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        Host.resetGame();
        // The region is spliced into the package name, so it must name a launcher that exists: na
        // gives com.renmelor.monopoly_na_wf.PermissionActivity.
        String region = System.getProperty("region", "row");
        Activity launcher = Robolectric.buildActivity(Class.forName("com.renmelor.monopoly_" + region + "_wf.PermissionActivity").asSubclass(Activity.class)).setup().get();
        // Drains the messages the launcher posted during setup, so print sees the screen they
        // produce.
        idle();
        print(launcher);
        if (shadowOf(launcher).getLastRequestedPermission() != null)
        {
            System.out.println("  [the user grants the storage permission]");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // The result is delivered by hand, since granting through the shadow alone does not
            // call the activity back.
            launcher.onRequestPermissionsResult(3, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        }
        Intent next;
        // Permission requests are recorded as started activities too, so they are skipped, and the
        // first other intent is the one the game is built from.
        do
            next = shadowOf(launcher).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        // The intent is passed on whole, so its extras reach the new activity as they would on a
        // device.
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Host.runStartedServices(RuntimeEnvironment.getApplication());
        print(game);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity)
    {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void print(View view, String indent)
    {
        // An invisible view hides its whole subtree, because the return also skips the recursion
        // below.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
        {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            // An image is identified by its size and the colour of its top-left pixel, printed as
            // ARGB hex.
            System.out.println(indent + "Image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + " #" + Integer.toHexString(image.getBitmap().getPixel(0, 0)));
        }
        else if (view.getClass().getSimpleName().equals("MainView"))
            System.out.println(indent + "GL view (the engine renders here)");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
