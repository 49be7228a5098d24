/*
 * Gates launch of the main game activity on write access to external storage, showing a splash
 * image while it decides. onCreate picks and shows the splash, then either launches the game at
 * once (permission already held or pre-M device) or asks the system for the permission, first
 * explaining why if Android says a rationale is due. Answers come back through
 * onRequestPermissionsResult or, after a trip to the app settings screen, through
 * onActivityResult; each either launches the game or shows the explanation dialog again, until the
 * user grants or cancels. Separately, window focus changes drive a delayed runnable that hides or
 * dims the system bars.
 */
package com.renmelor.monopoly_row_wf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
    private static final boolean bLogOn = true;
    private static final String TAG = "MONOPOLY_PERMISSION";    
    /**
     * Set to this instance in onCreate; it is static, so it holds the most recently created
     * instance.
     */
    protected static Activity context = null;

    /**
     * One request code serves both the runtime permission request and the settings screen launch,
     * so both result callbacks match on this same value.
     */
    private static final int PERMISSIONS_REQUEST = 3;
    private static final int PICK_ACCOUNT_REQUEST = 4;

    private Handler handler;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle); 

        context = this;
        handler = new Handler();        
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Posting defers setContentView to a later turn of the main thread's message loop rather
        // than running it inside onCreate.
        handler.post(new Runnable() {
            public void run() {
                setContentView(_createSplashView());                
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {                
                // True when the user has denied the permission before, so the dialog is shown with
                // bShowSettings false and its OK button simply asks again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
                {
                    showPermissionDialog(false);
                } else {
                    requestSecurityPermissions();
                }
            } else {                
                runCreatedApplication();
            }
        }
        else 
        {
            runCreatedApplication();
        }

        // Runs on every path, including after runCreatedApplication has already called finish.
        setupSystemUiVisibility();
    }

    /**
     * Returns the smallest listed width at or above the screen's longer side, capped at 1280. A
     * 854x480 screen gives 854: 480 and 800 are below it, 960 is not, so the result is "960.png".
     * A 1920x1080 screen passes every entry, and the loop stops at the last index, giving
     * "1280.png".
     */
    private String _getSplashImage() {
        final int[] SIZES = new int[] { 480, 800, 960, 1024, 1280 };
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        _log("screenWidth " + screenWidth);
        int iSplashImage = 0;
        // The first condition keeps the index at or below the last entry so SIZES is never read
        // out of range.
        for (; (iSplashImage < SIZES.length - 1) && (SIZES[iSplashImage] < screenWidth); ++iSplashImage);
        return SIZES[iSplashImage] + ".png";
    }

    private View _createSplashView() {
        String splashImage = "adcui/" + _getSplashImage();
        ImageView imgView = new ImageView(this);
        Bitmap bmp = null;
        try {
            InputStream is = getAssets().open(splashImage);
            try {
                bmp = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }        	
        } catch (IOException e) {
        }

        if (bmp != null) {
            imgView.setImageBitmap(bmp);
            //centering the splash image if it does not fit the screen.
            imgView.setScaleType(ImageView.ScaleType.CENTER);
            // Fills the screen area around the centred image with the colour of the image's
            // top-left pixel.
            imgView.setBackgroundColor(bmp.getPixel(0, 0));
        }
        return imgView;
    }
     
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {        
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
            {
                if (grantResults.length == 0) {
                    showPermissionDialog(true);
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                } else {
                    boolean bGranted = true;
               
                    // All entries must be granted; a single denial turns bGranted false and leads
                    // to the settings-style dialog.
                    for (int i = 0; i < grantResults.length; i++) 
                    {
                        bGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }

                    if (bGranted)
                        runCreatedApplication();
                    else
                        showPermissionDialog(true);
                }
                break;
            }
             
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        switch(requestCode)
        {
            case PERMISSIONS_REQUEST:
            {            
                // The settings screen returns no permission result of its own, so the permission
                // is checked again here.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    runCreatedApplication();
                }
                else
                {                    
                    showPermissionDialog(true);
                }
            }
            break;
        }
    }

    private void showNoGPAccontDialog()
    {               
        handler.post(new Runnable()
        {
            public void run()
            {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.FE_NO_GP_Account)
                        .setOnCancelListener(new OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {                            
                            public void onClick(DialogInterface dialog, int whichButton)
                            {                                
                                dialog.dismiss();
                                finish();// click OK button will finish it
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * With bShowSettings true, OK opens this app's system settings page for the user to grant the
     * permission by hand; otherwise OK repeats the runtime request. Cancel, or backing out of the
     * dialog, finishes this activity and every activity below it in the task that shares its
     * affinity. runOnUiThread makes it callable from any thread.
     */
    private void showPermissionDialog(final boolean bShowSettings)
    {
        final Activity activity = this;       
        runOnUiThread(new Runnable() {
            public void run() {
        // Build the application's style-dependant dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.STR_PERMISSION_TEXT);
        builder.setPositiveButton(R.string.STR_PERMISSION_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                    if(bShowSettings)
                    {
                        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
                                                       Uri.parse("package:" + getPackageName()));

                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // Started for a result with PERMISSIONS_REQUEST so that returning from
                        // settings lands in onActivityResult, which checks the permission again.
                        startActivityForResult(appSettingsIntent, PERMISSIONS_REQUEST);
                    }
                    else
                    {
                        requestSecurityPermissions();
                    }
                }
            });

        builder.setNegativeButton(R.string.STR_PERMISSION_CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                { 
                     ActivityCompat.finishAffinity(activity); 
                }
            });
        final AlertDialog alertDialog = builder.create();
        // Touches outside the dialog are ignored, so the only ways out are its two buttons or
        // back, which triggers the cancel listener below.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel(final DialogInterface dialog) 
            { 
                 ActivityCompat.finishAffinity(activity); 
            }
            
        });
        
        alertDialog.show();
            }
        });
    } 

    private void requestSecurityPermissions()
    {
        // The answer arrives asynchronously in onRequestPermissionsResult under
        // PERMISSIONS_REQUEST.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);       
    }

    /**
     * Starts the game activity and then finishes this one, so pressing back from the game does not
     * return to the splash.
     */
    public void runCreatedApplication()
    {
        Intent mainLauncher = new Intent(this, MonopolyClassic.class);
        startActivity(mainLauncher);
        
        // End this splash activity.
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
        super.onResume();
    }
      
    private static final void _log(String msg) {
        // bLogOn is a compile-time constant, so logging can only be turned off by editing it.
        if (bLogOn)
            Log.i(TAG, msg);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Stored so the ICS visibility listener only schedules hiding while this window has focus.
        mHasFocus = hasFocus;
        if (mHasFocus)
            onSystemUiVisibilityChanged();
        else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * On KitKat and later only the translucent navigation flag is set, and hiding relies on focus
     * gains plus the sticky immersive flags. Between ICS and KitKat a listener schedules a new dim
     * each time the bar state changes while focused.
     */
    private void setupSystemUiVisibility() {
        if (isAtLeastAPI(Build.VERSION_CODES.KITKAT)) {
            //translucent navigation bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (mHasFocus)
                        onSystemUiVisibilityChanged();
                }
            });
        }        
    }

    //hide the navigation bar after 1 second IF the user hasn't activated it yet
    private final Runnable HideSystemKeys = new Runnable() {
        @Override
        public void run() {
            // The immersive-sticky flags hide both bars and let them return briefly on a swipe
            // without clearing the hidden state.
            if (isAtLeastAPI(Build.VERSION_CODES.KITKAT)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
            } else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                // Below API 19, the bars are only dimmed, and only if they are not dimmed already.
                if((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != View.SYSTEM_UI_FLAG_LOW_PROFILE)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    };

    private void onSystemUiVisibilityChanged() {
        // Posting on the content view ties the one-second delay to the main thread and to this
        // activity's view hierarchy.
        View decor = findViewById(android.R.id.content);
        decor.postDelayed(HideSystemKeys, 1000);
    }

    @SuppressLint("NewApi")
    public boolean isAtLeastAPI(int api) {
        return Build.VERSION.SDK_INT >= api;
    }    

    /**
     * Starts false, so nothing is hidden until the window first reports focus.
     */
    private boolean mHasFocus = false;
}
