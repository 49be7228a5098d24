/*
 * Entry activity that shows a splash image and gates the game on the external-storage write
 * permission before starting MonopolyClassic and finishing itself. From API 23 on, onCreate either
 * launches at once or asks for the permission, showing a rationale dialog first if the system says
 * one is due. Replies from the permission prompt arrive in onRequestPermissionsResult, and returns
 * from the app settings screen arrive in onActivityResult. Both are keyed on PERMISSIONS_REQUEST,
 * and while the permission is missing each path ends in another dialog. Declining a dialog closes
 * the whole task. Separately, the system bars are hidden again one second after focus or
 * bar-visibility changes while the window has focus.
 */
package com.renmelor.monopoly_na_wf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ea.game.monopolyclassic.MonopolyClassic;

import java.io.IOException;
import java.io.InputStream;

public class PermissionActivity extends Activity {

    private final static String TAG = "MONOPOLY_PERMISSION";
    private final static boolean bLogOn = true;

    /**
     * Also used as the request code for the app settings screen. Both results are therefore routed
     * on this value.
     */
    private final static int PERMISSIONS_REQUEST = 3;
    private final static int PICK_ACCOUNT_REQUEST = 4;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler;
    /**
     * Last window-focus state; the bar-visibility listener only re-hides the bars while this is
     * true.
     */
    private boolean mHasFocus = false;
    /**
     * Static reference to the latest instance, set in onCreate and used as the builder context for
     * the no-account dialog.
     */
    protected static Activity context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        handler = new Handler();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The splash view is set on a later pass of the main looper rather than inside onCreate
        // itself.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                setContentView(_createSplashView());
            }
        });

        // check the permission for Android M and above
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
         {
            // Not yet granted: if the system flags that a rationale is due, the explanation dialog
            // comes first and its button re-requests; otherwise the prompt is shown directly.
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
               if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
               {
                   showPermissionDialog(false);
               }
                else
               {
                    requestSecurityPermissions();
               }
            }
            else
            {
                // Already granted, so the game starts at once.
                runCreatedApplication();
            }
       }
        else
        {
            // Below API 23, permissions are granted at install time, so no runtime check is
            // needed.
            runCreatedApplication();
        }

        // Runs even on paths that already called finish through runCreatedApplication.
        setupSystemUiVisibility();
    }

    /**
     * Picks the smallest listed size that is at least the screen's longer side. The loop stops at
     * the last index, so larger screens fall back to 1280. For example, 540x960 gives "960.png",
     * 480x854 gives "960.png", and 1080x1920 gives "1280.png".
     */
    private String _getSplashImage()
    {
        int iSplashImage = 0;
        final int[] SIZES =
                {
                        480, 800, 960, 1024, 1280,
                };

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the longer side so the choice is the same in portrait and landscape.
        final int screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        _log("screenWidth " + screenWidth);
        for (; iSplashImage < (SIZES.length - 1); ++iSplashImage)
        {
            if (SIZES[iSplashImage] >= screenWidth)
            {
                break;
            }
        }

        return (SIZES[iSplashImage] + ".png");
    }

    private View _createSplashView()
    {
        // Yields an asset path such as "adcui/na/960.png".
        final String splashImage = "adcui/na/" + _getSplashImage();

        // Create the View that will display the asset image
        final ImageView imgView = new ImageView(this);

        Bitmap bmp = null;
        try
        {
            // A missing asset throws IOException, which is caught below, leaving an empty
            // ImageView; the finally block closes the stream even if decoding throws.
            final InputStream is = getAssets().open(splashImage);
            try
            {
                bmp = BitmapFactory.decodeStream(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            // No resource!
        }

        // decodeStream returns null for undecodable data, so the image is applied only on success.
        if (bmp != null)
        {
            imgView.setImageBitmap(bmp);
            imgView.setScaleType(ImageView.ScaleType.CENTER);
            // CENTER shows the image unscaled, and filling the background with the top-left pixel
            // colour makes the uncovered margins match the image edge.
            imgView.setBackgroundColor(bmp.getPixel(0, 0));
        }

        return imgView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSIONS_REQUEST is handled; results for other request codes are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // If no results came back, show dialog to send the user to the app settings
                if (grantResults.length == 0){
                    showPermissionDialog(true);
                }
                else {
                    // Ensure all the requested permissions are granted
                    boolean granted = true;
                    // AND-accumulates the results, so a single denial makes granted false.
                    for (int i = 0; i < grantResults.length; i++) {
                        granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    // If all the permissions are granted based on the user response, launch the game
                    if (granted)
                    {
                        runCreatedApplication();
                    }
                    else
                    {
                        // Show the dialog to navigate user to app settings to enable the permission
                        showPermissionDialog(true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not consulted; the permission itself is checked again after returning from
        // the settings screen.
        if(requestCode == PERMISSIONS_REQUEST)
        {
            // Launch the game if the permission was enabled from the app settings
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                runCreatedApplication();
            }
            else {
                // Show the dialog to navigate user to app settings to enable the permission
                showPermissionDialog(true);
            }
        }
    }

    /**
     * Posts an account notice; both OK and cancel dismiss it and finish only this activity, not
     * the task.
     */
    private void showNoGPAccontDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.FE_NO_GP_Account)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                PermissionActivity.this.finish();
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PermissionActivity.this.finish();
                            }
                        })
                        .create();
                // Touching outside does not dismiss the dialog, but back still cancels it, which
                // reaches onCancel.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * With bShowSettings true, the positive button opens this app's settings page for a result;
     * with false, it re-requests the runtime permission. The negative button and cancel both call
     * finishAffinity. The dialog is built on the UI thread because callers include permission and
     * activity callbacks.
     */
    private void showPermissionDialog(final boolean bShowSettings){

        final Activity activity = this;
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.STR_PERMISSION_TEXT);
                builder.setPositiveButton(R.string.STR_PERMISSION_OK, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bShowSettings) {

                            // The "package:" URI selects this app's own details page.
                            Intent appSettingsIntent= new Intent(	Settings.ACTION_APPLICATION_DETAILS_SETTINGS,  Uri.parse("package:" + getPackageName()) );
                            // Keeps the settings screen out of the recent-apps list.
                            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // onActivityResult re-checks the permission on return.
                            startActivityForResult(appSettingsIntent, PERMISSIONS_REQUEST);
                        } else {
                            requestSecurityPermissions();
                        }
                    }
                });

                builder.setNegativeButton(R.string.STR_PERMISSION_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes this activity and all activities below it in the task that
                        // share its affinity.
                        ActivityCompat.finishAffinity(activity);
                    }
                });

                final AlertDialog alertDialog = builder.create();
                // Outside touches are blocked, yet back still cancels, so the cancel listener
                // closes the task as well.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityCompat.finishAffinity(activity);
                    }
                });

                alertDialog.show();
            }
        });
    }

    private void requestSecurityPermissions()
    {
       // The reply comes back through onRequestPermissionsResult under the same request code.
       ActivityCompat.requestPermissions(this,  new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE } ,PERMISSIONS_REQUEST);
    }

    /**
     * Finishes right after starting the game so back does not return to the splash and permission
     * screen.
     */
    public void runCreatedApplication() {
        startActivity(new Intent(this, MonopolyClassic.class));
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume ();
    }

    /**
     * Writes at info level under TAG.
     */
    private static final void _log(final String message)
    {
        Log.i(TAG, message);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Stored before use because the visibility listener reads it to decide whether to re-hide.
        mHasFocus = hasFocus;
        if (mHasFocus) {
            // Regaining focus schedules hiding; losing it shows the bars again from API 14 on.
            onSystemUiVisibilityChanged();
        }
        else
        {
            if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
            {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void setupSystemUiVisibility()
    {
        if (isAtLeastAPI(Build.VERSION_CODES.KITKAT))
        {
            // From API 19, makes the navigation bar translucent over the content.
            getWindow ().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
            // When the bars reappear, for example after a swipe, hiding is rescheduled, but only
            // while focused.
            getWindow ().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if(mHasFocus)
                    {
                        onSystemUiVisibilityChanged();
                    }
                }
            });
        }
    }

    private void onSystemUiVisibilityChanged()
    {
        // Queues HideSystemKeys one second later on the content view; each call posts its own
        // runnable.
        findViewById(android.R.id.content).postDelayed(HideSystemKeys, 1000);
    }

    private final Runnable HideSystemKeys = new Runnable() {
        @Override
        public void run()
        {
            // API 19+ uses sticky immersive mode, so a swipe shows the bars only briefly before
            // they hide again.
            if (isAtLeastAPI(Build.VERSION_CODES.KITKAT))
            {
                // Hide all the system stuff
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
            {
                // Dim the system bars
                if ((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != View.SYSTEM_UI_FLAG_LOW_PROFILE)
                {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        }
    };

    /**
     * True when the running platform's SDK level is at least the given level.
     */
    public boolean isAtLeastAPI(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}
