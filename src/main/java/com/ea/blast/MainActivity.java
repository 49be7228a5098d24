package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @brief The Android Main Activity that hosts the OpenGL ES view and forwards
 *        life cycle, input and controller events to the native code.
 *
 */

public class MainActivity extends Activity
{
    /**************************************************************
     * Don't remove the following code block. It loads
     * libgnustl_shared.so if our build configuration included it.
     *************************************************************/
    static
    {
        /*
         *  Attempt to load the GNU C++ Standard Template Library
         */
        try
        {
            // This is only a marker class. If it is absent from the build, ClassNotFoundException
            // skips the load. These messages use Log.d directly, so they are written even though
            // DEBUG_LOG_ENABLED is false.
            Class.forName("com.ea.blast.LibGnuStlSharedEnabled");
            Log.d(MainActivity.DEBUG_LOG_TAG, "Loading the GNU stdc++ library.");
            System.loadLibrary("gnustl_shared");
        }
        catch( Exception e )
        {
            Log.d(MainActivity.DEBUG_LOG_TAG, "The GNU stdc++ library is not enabled in the build.");
        }
    }

    public MainActivity()
    {
       super();
    }

    private static final String DEBUG_LOG_TAG = "EAMCore/MainActivity";

    private static final boolean DEBUG_LOG_ENABLED = false;

//***** Activity life cycle management
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

        Log("onCreate...");

        // activityExists is static and outlives any one Activity object. A second onCreate in the
        // same process therefore shuts the native side down and kills the whole process instead of
        // initializing twice. The flag only becomes true at the end of onCreate.
        if (activityExists)
        {
            NativeOsExit();
            android.os.Process.killProcess( android.os.Process.myPid() );
            return;
        }

        //Needs to be called first before we start setting the various parts.
        SetCommonPreferences();

        //Initialize the JNI key in the instance
        instance = this;

        // When activity is started, set requested orientation
        if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED )
        {
            // This runs only when nothing else has fixed the orientation. The Activity is then
            // locked to the natural orientation computed from the current display.
            setRequestedOrientation( getNaturalOrientation() );
        }

        //Needs to be called early. The C/C++ code requires these libraries to be initialized.
        initEAThread();
        initEAIO();
        initEAMIO();

        /**************************************************************
         * Don't move or call any other JNI code above this.
         *************************************************************/
        NativeOnCreate();

        //Building relative layout to contain the OpenGL ES View (and any other future views
        //that may need to get added).
        mGLView = new MainView(this);
        mGLView.setFocusable(true);
        // Focusable in touch mode, so the GL view keeps key focus after the user touches the
        // screen.
        mGLView.setFocusableInTouchMode(true);

        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.addView(mGLView);

        //FrameLayout to contain the relative layout (containing OpenGL ES View).
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(mRelativeLayout);

        //Setting FrameLayout as the content view
        setContentView(mFrameLayout);

        //Listen for storage being mounted/unmounted
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // With a data scheme set, the filter only matches intents that carry a file URI. The mount
        // and unmount broadcasts carry one.
        iFilter.addDataScheme("file");
        iFilter.addDataAuthority("*", null);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, iFilter);

        //Making sure that key presses (from physical keyboard) are handled here
        //Note that we still need the OnKeyDown to intercept a few things
        mPhysicalKeyboard = new PhysicalKeyboardAndroid();
        mMotionEvent = new MotionEventAndroid();
        activityExists = true;

        Log("...onCreate");
    }

    private enum LifeCycleState {
        Running,
        Suspended,
        Stopped
    }

    protected static LifeCycleState activityState = LifeCycleState.Running;
    /**
     * activityState is static, so it reflects the lifecycle calls of the most recent instance.
     */
    public boolean IsActivitySuspended() { return activityState == LifeCycleState.Suspended; }
    public boolean IsActivityStopped() { return activityState == LifeCycleState.Stopped; }

    public void SetGenericGameController(GameControllerGenericAndroid gameController)
    {
        mGenericGameController = gameController;
    }

    public void SetMogaGameController(GameControllerMogaAndroid gameController)
    {
        mMogaGameController = gameController;
    }

//***** Near field communication (NFC) support. Requires API 14

    @Override
    public void onNewIntent( Intent intent )
    {
      setIntent( intent );
    }

    protected void ProcessNearFieldCommunicationIntent()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            // getIntent() is null once an earlier resume has consumed an NFC intent with
            // setIntent(null).
            if ( getIntent() != null )
            {
                if ( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( getIntent().getAction() ) )
                {
                    Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra( NfcAdapter.EXTRA_NDEF_MESSAGES );
                    if ( rawMsgs != null )
                    {
                        NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                        for ( int i = 0; i < rawMsgs.length; i++ )
                        {
                            msgs[i] = (NdefMessage) rawMsgs[i];
                            // mPendingNFCList is static and this class only appends to it. Entries
                            // stay there across resumes.
                            mPendingNFCList.add( msgs[i] );
                        }
                        // Clearing the intent keeps the same NDEF messages from being added again
                        // on the next onResume. onNewIntent only stores the intent, so a newly
                        // delivered tag is picked up here at the following resume.
                        setIntent( null );
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
    	Log("onResume...");
        super.onResume();

		ProcessNearFieldCommunicationIntent();

        // Marked Running before the native resume. The native side is told whether the window
        // already has focus, because focus may only arrive later through onWindowFocusChanged.
        activityState = LifeCycleState.Running;

        /**************************************************************
         * Don't move or call any other JNI code above this.
         *************************************************************/
        NativeOnResume(hasWindowFocus());
        mGLView.onResume();

        /**************************************************************
         * Resume the Moga Controller
         *************************************************************/
        if(mMogaGameController != null)
        {
            mMogaGameController.onResume();
        }

        Log("...onResume");
    }

    @Override
    protected void onPause()
    {
    	Log("onPause...");
        // Set first, so IsActivitySuspended() is already true during the native pause and the GL
        // view pause that follow.
        activityState = LifeCycleState.Suspended;

        //By default when an Activity that uses a input method is shown, virtual keyboard will be displayed.
        //When the user exits the Activity, virtual keyboard stays. So, we explicitly take care of hiding
        //the virtual keyboard.
        ForceHideVirtualKeyboard();

        /**************************************************************
         * Don't move or call any other JNI code below this.
         *************************************************************/
        NativeOnPause();
        // The native code is paused before the GL render thread, and super.onPause() runs last.
        mGLView.onPause();

        /*************************************************************
         * Moga OnPause
         *************************************************************/
        if(mMogaGameController != null)
        {
            mMogaGameController.onPause();
        }

        super.onPause();
        Log("...onPause");
    }

    public void onStop()
    {
    	Log("onStop...");
        activityState = LifeCycleState.Stopped;
        super.onStop();
        NativeOnStop();
        Log("...onStop");
    }

    @Override
    protected void onDestroy()
    {
    	Log("onDestroy...");

    	//Shutting down the Moga controller
    	if(mMogaGameController != null)
        {
            mMogaGameController.onDestroy();
        }

		// Unregister receivers or handlers for modules that were initialized in Activity.onCreate().
		// e.g. BroadCastReceivers, EventBus, etc.
        unregisterReceiver(mBroadcastReceiver);

        /**************************************************************
         * Shut down the C/C++ code before modules
         *************************************************************/
        NativeOsExit();

        //platform modules are being shutdown
        shutdownEAMIO();
        // EAMIO is shut down before EAIO, the reverse of their startup order in onCreate.
        shutdownEAIO();

        mGLView.onDestroy();

        shutdownEAThread();

        super.onDestroy();
        Log("...onDestroy");

        // System.exit ends the process with the code chosen by the native side. Static state such
        // as activityExists and instance never reaches another Activity in this process.
        System.exit(NativeGetExitCode());
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (mGLView != null)
        {
            // Frames render continuously only while the window has focus. Without focus, a frame
            // is drawn only on requestRender.
            mGLView.setRenderMode(hasFocus ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            // If the focus is LOST, rendering is no longer continuous; request one last frame.
            if (!hasFocus)
            {
                Log("FocusLOST");
                mGLView.requestRender();
            }
        }

        Log("onWindowFocusChanged");
        NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory()
    {
        Log("onLowMemory");
        NativeOnLowMemory();
    }

//***** Forcibly hide virtual keyboard on pause

    private void ForceHideVirtualKeyboard()
    {
        View v = getCurrentFocus();
        if ( v != null )
        {
            InputMethodManager manager = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
            manager.hideSoftInputFromWindow( v.getWindowToken(), 0 );
        }
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

    //Returns whether the app is installed on external storage (SdCard).
    public boolean IsAppInstalledOnSdCard()
    {
    	boolean app_installed = false;
        final PackageManager pm = getPackageManager();

        try
        {
            final ApplicationInfo packageInfo = pm.getApplicationInfo(getPackageName(), 0);
            // This tests the FLAG_EXTERNAL_STORAGE bit. If the package lookup fails, the method
            // returns false.
            app_installed = ((packageInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        //Treated as not installed on SdCard
            e.printStackTrace();
        }

        return app_installed;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        super.onKeyDown(keycode, event);

        // Give the generic game controller the first chance to handle the key
        if (mGenericGameController != null)
        {
            // The generic controller gets each key first, and a true result consumes it. Otherwise
            // the physical keyboard's result is returned. The result of super.onKeyDown is not
            // used.
            if (mGenericGameController.onKeyDown(keycode, event))
            {
                return true;
            }
        }

        // Otherwise pass it to the physical keyboard handler
        return(mPhysicalKeyboard.OnKeyDown(keycode, event));
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event)
    {
        super.onKeyUp(keycode, event);

        if (mGenericGameController != null)
        {
            // Same order as onKeyDown: controller first, then the physical keyboard.
            if (mGenericGameController.onKeyUp(keycode, event))
            {
                return true;
            }
        }

        return (mPhysicalKeyboard.OnKeyUp(keycode, event));
    }

    /**
     * The back key is ignored here.
     * Note: This method should be overridden to prevent calling super's implementation of onBackPressed.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * This is invoked when the user does anything on the touch screen with a finger or stylus.
     */
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Every touch is consumed. MainView forwards its own touches here as well.
        mMotionEvent.onTouchEvent( ev );
        return true;
    }

    /**
     * This is invoked when the event is not generated from touch or key presses.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev)
    {
    	mMotionEvent.onGenericMotionEvent(ev);
        // Both handlers see every generic motion event. The return value comes from super, not
        // from either handler.
        if (mGenericGameController != null) mGenericGameController.onGenericMotionEvent(ev);
        return super.onGenericMotionEvent(ev);
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
    	Log("onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

        Log("onConfigurationChanged");

        mPhysicalKeyboard.onConfigurationChanged( newConfig );

        // The native side is notified only when the orientation value actually changes. The first
        // call always notifies, because the field starts as ORIENTATION_UNDEFINED.
        if ( mConfigurationOrientation != newConfig.orientation )
        {
            mConfigurationOrientation = newConfig.orientation;
            NativeOnOrientationChanged();
        }
    }

    public int getDisplayWidth()
    {
        int displayWidth = 0;

        if ( mFrameLayout != null )
        {
            displayWidth = mFrameLayout.getWidth();
        }

        // This is 0 until the frame layout exists and has been laid out.
        Log( "Current display width = " + displayWidth );

        return displayWidth;
    }

    public int getDisplayHeight()
    {
        int displayHeight = 0;

        if ( mFrameLayout != null )
        {
            displayHeight = mFrameLayout.getHeight();
        }

        Log( "Current display height= " + displayHeight );

        return displayHeight;
    }

    public int getNaturalOrientation()
    {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics( metrics );

        int rotation = display.getRotation();
        // ROTATION_90 and ROTATION_270 swap the current width and height relative to the device's
        // natural axes.
        boolean isReversed = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;


        // For example, 1080x1920 at ROTATION_0 and 1920x1080 at ROTATION_90 both yield portrait. A
        // square display counts as portrait because of the >=.
        boolean isPortrait = metrics.heightPixels >= metrics.widthPixels;

        // if the device's natural orientation is portrait:
        if (( isPortrait && !isReversed ) || ( !isPortrait && isReversed ))
        {
            Log( "The device natural orientation is portrait." );
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        {
            // if the device's natural orientation is landscape:
            Log( "The device natural orientation is landscape." );
        }

        return orientation;
    }


    private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;
    private PhysicalKeyboardAndroid mPhysicalKeyboard;
    private MotionEventAndroid mMotionEvent;
    public  GameControllerGenericAndroid mGenericGameController;
    public  GameControllerMogaAndroid mMogaGameController;

    public MainView mGLView;
    public RelativeLayout mRelativeLayout;
    public FrameLayout mFrameLayout;

//****** Android common preferences

    public static MainActivity instance = null;

    protected static boolean activityExists = false;

    public static List<Object> mPendingNFCList = new ArrayList<Object>();

    private void SetCommonPreferences()
    {
        // Remove the title bar
        requestWindowFeature( android.view.Window.FEATURE_NO_TITLE );

        // Fullscreen (need to call before setContentView)
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // Set the hardware buttons to control the music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Ensure that the back/home buttons do not auto-show the softkeyboard
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

    // Used by fragments, etc to get at the main activity
    public static MainActivity GetInstance()
    {
        return instance;
    }

// ***** Activity life cycle connector to native

    // Called from onCreate()
    public native void NativeOnCreate();

    // Called from onResume()
    public native void NativeOnResume( final boolean bFocused );

    // Called from onPause()
    public native void NativeOnPause();

    // Called from onStop()
    public native void NativeOnStop();

    // Called from onDestroy()
    public native void NativeOsExit();

    // Called at the end of onDestroy() to get the process exit code.
    public native int NativeGetExitCode();
    public native void NativeOnBackPressed();

//***** Connector from android Activity LifeCycle to native LiveCycle

    // Called from onWindowFocusChanged()
    public native void NativeOnWindowFocusChanged( final boolean bFocused );

    // Called from onLowMemory()
    public native void NativeOnLowMemory();

    // Called from onConfigurationChanged()
    public native void NativeOnOrientationChanged();

//*** Logging ****************************************************************

    // Filtered message logging.
    private void Log( String s )
    {
        // DEBUG_LOG_ENABLED is a compile-time false, so every message sent through this method is
        // dropped.
        if ( DEBUG_LOG_ENABLED )
        {
            Log.d( DEBUG_LOG_TAG, s );
        }
    }

// ***** Initialization *******************************************************

    private void initEAThread()
    {
        try
        {
            // Loaded by reflection, so the Activity still starts when the class is absent.
            // Failures only go to printStackTrace and the filtered log.
            Class.forName("com.ea.EAThread.EAThread").getMethod("Init").invoke(null);
        }
        catch ( Exception e )
        {
            Log("Unable to initialize EAThread using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAThread()
    {
    }

    /**
     * Initialize EAIO
     */
    private void initEAIO()
    {
        try
        {
            // Startup receives this Activity, while Shutdown takes no arguments.
            Class.forName("com.ea.EAIO.EAIO").getMethod("Startup", Activity.class).invoke(null, this);
        }
        catch (Exception e)
        {
            Log("Unable to initialize EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAIO()
    {
        try
        {
            Class.forName("com.ea.EAIO.EAIO").getMethod("Shutdown").invoke(null);
        }
        catch ( Exception e )
        {
            Log("Exception: Unable to shutdown EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void initEAMIO()
    {
        try
        {
            Class.forName("com.ea.EAMIO.StorageDirectory").getMethod("Startup", Activity.class).invoke(null, this);
        }
        catch ( Exception e )
        {
            Log("Exception: Unable to initialize EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAMIO()
    {
        try
        {
            Class.forName("com.ea.EAMIO.StorageDirectory").getMethod("Shutdown").invoke(null);
        }
        catch ( Exception e )
        {
            Log("Exception: Unable to shutdown EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //Shutting down if app is installed on Sdcard and sdcard is unmounted.
            if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
            {
                // The process exits with code 1 only when the app itself lives on external
                // storage. For any other install location, unmount broadcasts are ignored.
                if(IsAppInstalledOnSdCard())
                {
                    System.exit(1);
                }
            }
        }
    };


    // localized application notification icon (large)
    protected int largeNotificationIconId = -1;

    // localized application notification icon (small)
    protected int smallNotificationIconId = -1;

    /**
     * setter for large application notification icon
     *
     * @param resId
     */
    protected void setNotificationLargeIconId(int resId)
    {
        largeNotificationIconId = resId;
    }

    /**
     * setter for small application notification icon
     *
     * @param resId
     */
    protected void setNotificationSmallIconId(int resId)
    {
        smallNotificationIconId = resId;
    }

    /**
     * @return the resource ID of a localized large application icon
     */
    public int getNotificationLargeIconId()
    {
        return largeNotificationIconId;
    }

    /**
     * @return the resource ID of a localized small application icon
     */
    public int getNotificationSmallIconId()
    {
        return smallNotificationIconId;
    }
}
