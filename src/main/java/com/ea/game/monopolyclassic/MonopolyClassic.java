/*
 * Launcher activity that makes sure the game's main expansion file is on the device, moves saved
 * files from older storage folders, and drives a download screen until the data arrives. It then
 * runs a licence check and a terms-acceptance dialog before it shows the game view in landscape.
 * Control runs from onCreate to checkAndDownloadFilesIfNeeded, which either calls startLicenseCode
 * at once or starts the downloader; the downloader callbacks update the progress panel and call
 * startLicenseCode on completion. The licence callbacks either start the game or show the
 * acceptance dialog, whose Accept button stores a flag in shared preferences. Static fields hold
 * the instance and open dialogs for static helpers, the rotation listener and resize code, and the
 * activity keeps the system bars hidden whenever it has focus.
 */
package com.ea.game.monopolyclassic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ea.game.monopolyclassicskeleton.MonopolyClassicMainActivity;
import com.renmelor.licensing.ILicenseServerActivityCallback;
import com.renmelor.licensing.LicenseServerActivity;
import com.renmelor.monopoly_row_wf.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * Acts both as the client that receives progress and state from the expansion downloader service
 * and as the callback target of the licence server activity.
 */
@SuppressWarnings("unused") 
public class MonopolyClassic extends MonopolyClassicMainActivity implements IDownloaderClient, ILicenseServerActivityCallback
{	
	private static final String TAG                         = "MonopolyClassic";
	static final String EXP_PATH                            = "/Android/obb/";
	private static final boolean USE_DRM                    = true;
	/**
	 * Set in onCreate and returned by getActivityPackageName, so it stays null if read before the
	 * first onCreate.
	 */
	public static String PACKAGE_NAME;
	public static PackageManager pm                         = null;
	private static final String LOG_TAG						= "MonopolyClassic";
	
	/**
	 * Filled from the package info in onCreate and stays 0 if that lookup throws;
	 * GetVersionCodeFromManifest returns it as text.
	 */
	public static int versionCode                           = 0;
	public static String mVersionName;
	public static String locale_name;	
	private static final boolean bLogOn		                = true;
	
	/**
	 * Key and preferences file for the terms acceptance flag; clearApplicationData spares every
	 * data entry whose name contains the file name, so the acceptance survives a data wipe.
	 */
	private static final String LICENSE_ENTRY               = "LicenseAccepted";
	private static final String LICENSE_DATABASE            = "ActiveAcceptance";
	
	/**
	 * Non-null only while the acceptance dialog is on screen; the rotation listener and
	 * _resizeIfShownAAS do nothing while it is null.
	 */
	static Dialog dialogWindow                              = null;
	/**
	 * Holds the last dialog opened by showStaticTextDialog; its back-key handler dismisses and
	 * clears it.
	 */
	static Dialog textDialogWindow                          = null;
	/**
	 * Static copy of this activity, used by minimizeApp to reach the UI thread and start the home
	 * screen.
	 */
	protected static Activity context                       = null;	
	
	/**
	 * Diagonal in inches worked out in onCreate from pixel counts and dpi;
	 * isScreenOptimalForTableTop compares it against 6.5.
	 */
	public static double mScreenSizeInInches                  = 0.0;
	public static int mDPI                                 = 0;
	
	/**
	 * Created only just before startDownload, so it stays null when no download is needed; onPause
	 * and onResume check for that.
	 */
	private IStub mDownloaderClientStub;
	/**
	 * Set in onServiceConnected and null until the service connects, so the button handlers test
	 * it before use.
	 */
	private IDownloaderService mRemoteService;
	
	private ProgressBar mProgressBar                      = null;
	private TextView mProgressText;
	/**
	 * Total download size in whole megabytes, taken from the first progress report and reused for
	 * the size text and the completed state.
	 */
	private long m_TotalDownloadSize                      = 0;
	private TextView mProgressTextSmall;
	
	private Button mPause;
	private Button mOK;
	private Button mCancel;
	
	/**
	 * Last state reported by the downloader; onDownloadStateChanged ignores repeats of it and the
	 * OK and Pause handlers branch on it.
	 */
	private int mState;
	private boolean mCancelValidation;
	
	private TextView mMessageText;
	private View mMessageView;
	private View mProgressView;
	/**
	 * Records which panel is visible so showMessage and hideMessage only swap visibility when the
	 * panel actually changes.
	 */
	private boolean mShowingMessage;
	
	private boolean mHasFocus           = false;
	/**
	 * True from the moment startDownload starts the service until STATE_COMPLETED; it gates stub
	 * connect and disconnect and the back key.
	 */
	private boolean mIsDownloading      = false;	
	
	Bundle m_savedInstanceState;
	/**
	 * Static instance used by startLicenseCode, finishActivity, OSExit and deleteOldExpansionFile.
	 */
	private static MonopolyClassic instance;
	private static boolean jniRegDone   = false;
	
	/**
	 * Helper for storage paths and the loading indicator, created in checkAndDownloadFilesIfNeeded
	 * and again in deleteOldExpansionFile.
	 */
	private AndroidTools m_tools;
    // 3G check state
    private boolean isFirstTime3GCheck          = true;
    /**
     * Marks that the next paused-by-request state comes from the mobile-network prompt, so that
     * prompt stays visible instead of being hidden.
     */
    private boolean pausedFor3GCheck            = false;
	
    private static ImageView m_ImgView;
	
	// Listener that follows the device rotation while the acceptance dialog is shown
	private OrientationEventListener listener;
	
	//Orientation handling
	private int currentRotation;
	/**
	 * Quarter-turn bucket from 0 to 3 computed from the latest sensor angle.
	 */
	private int newRotation;
	
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
       	// Stored before anything else so static helpers can reach the activity as soon as it
       	// exists.
       	context = this;
    	// Window features must be requested before any content is set, which is why this comes
    	// ahead of super.onCreate and setupUI.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // From here on the static helpers and startLicenseCode use this object.
        instance = this;
        setNotificationSmallIconId(R.drawable.adc_notification_icon);
        setNotificationLargeIconId(R.drawable.icon);
        m_savedInstanceState = savedInstanceState;        
        PACKAGE_NAME = getApplicationContext().getPackageName();
        pm = getPackageManager();
        // Full locale text such as "en_US"; getActivitylocale later keeps only the first two
        // letters.
        locale_name = getApplicationContext().getResources().getConfiguration().locale.toString();
        currentRotation     = 0;        
        // Tracks device rotation and flips between landscape and reverse landscape, but only while
        // the acceptance dialog is shown.
        listener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) 
		{
			@Override
			public void onOrientationChanged(int orientation) 
			{
				// Rounds the sensor angle to the nearest quarter turn: 100 gives (145/90)%4 = 1,
				// 350 gives (395/90)%4 = 0, and -1 gives 44/90 = 0.
				newRotation = ((orientation + 45)/90)%4;
				if (newRotation != currentRotation)
				{										
					// With no acceptance dialog the change is dropped and currentRotation is left
					// as it was, so the orientation stays as set elsewhere.
					if (dialogWindow == null)
						return;
					
					currentRotation = newRotation;
					// Only bucket 1 selects reverse landscape; buckets 0, 2 and 3 all select
					// normal landscape.
					if(currentRotation == 0)
					{
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else if(currentRotation == 1)
					{
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
					else if(currentRotation == 2)
					{
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else 
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		};
		// Devices without a usable sensor get no listener, and onDestroy checks for null before
		// disabling it.
		if (listener.canDetectOrientation())
			listener.enable();
		else
			listener = null;
        
        try
    	{
    		// Version code and name read here serve the static getters; on failure they keep 0 and
    		// null.
    		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);    	 
            versionCode = pinfo.versionCode;
            _log(" Rin::Version code is "+versionCode);
            mVersionName=pinfo.versionName;
           _log(" Rin::Version code is "+ mVersionName);  		
    	}
    	catch(Exception e)
    	{
    		_log( "Unable to get Package information");
    		e.printStackTrace();
    	}
        // Get the screen size and density of the device
        Context context = getApplicationContext ( );
	    try
	    {
		     DisplayMetrics dm = context.getResources ( ).getDisplayMetrics ( );
		     // Physical width and height in inches: for example 1280 x 800 pixels at 160 dpi gives
		     // 8 x 5 inches, and the diagonal sqrt(64 + 25) is about 9.43.
		     float screenWidth = dm.widthPixels / dm.xdpi;
		     float screenHeight = dm.heightPixels / dm.ydpi;
		     mScreenSizeInInches  = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		     mDPI = dm.densityDpi;
		     _log("Rin:: Screendensity for this device is " + mDPI);		    
	    }
	    catch(Throwable t)
	    {
		    // On failure the size and density stay 0, so isScreenOptimalForTableTop returns false
		    // and getPixelDensityDPI returns 0.
		    Log.e( TAG, " DisplayMatrics failed" );
	    } 
	   
        // Bar handling is set up before the download check so the downloader screen is already
        // shown without system bars.
        setupSystemUiVisibility();
        // Starts the data check, which ends either in a download or in the licence check.
        checkAndDownloadFilesIfNeeded();
    }
	
	/**
     * Hides the system UI again when the window gains focus and shows it when focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag is kept so the visibility listener only hides the bars again while the activity
        // holds focus.
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        if (mHasFocus) {
            // Regaining focus schedules the bars to be hidden again after the delay in
            // onSystemUiVisibilityChanged.
            onSystemUiVisibilityChanged();
        } else {
            if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                // While another window has focus the bars are made visible again.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
    
    /**
     * Sets a translucent navigation bar on 4.4+ devices, or listens for system UI
     * visibility changes on 4.0+ devices.
     */
    private void setupSystemUiVisibility() {	
        // On 4.4 and later only the translucent navigation flag is set here; the hiding itself
        // comes from the sticky immersive flags in HideSystemKeys, and no visibility listener is
        // registered.
        if (isAtLeastAPI(Build.VERSION_CODES.KITKAT)) {
        	//Set translucent navigation flag on KitKat devices
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            //Listen for Visibility changes only for devices API 14 and above
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        public void onSystemUiVisibilityChange(int visibility) {
                            // If we're supposed to have focus but the nav bar visibility changes
                            // it means a new UI element may have taken focus. When it goes away,
                            // we re-apply the hidden state to keep everything hidden.
                            if (mHasFocus) {
                                // A change while focused means the bars came back, so they are
                                // hidden again after the delay.
                                onSystemUiVisibilityChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Hides the system UI again after a short delay.
     */
    private void onSystemUiVisibilityChanged() {
    	// Each call posts another run of HideSystemKeys one second later on the content view;
    	// several pending runs just apply the same flags more than once.
    	findViewById(android.R.id.content).postDelayed(HideSystemKeys, 1000);
    }

    private final Runnable HideSystemKeys = new Runnable() {
        public void run() {
            // Sticky immersive mode lets a swipe show the bars for a moment and hides them again
            // by itself.
            if (isAtLeastAPI(Build.VERSION_CODES.KITKAT)) {
                // Sticky immersive mode with hidden navigation and status bars
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
													| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
													| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (isAtLeastAPI(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                // Before 4.4 only the low-profile flag is used, and it is set only when it is not
                // already present.
                if((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != View.SYSTEM_UI_FLAG_LOW_PROFILE)
                {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        }
    };
    
    /**
     * Plain SDK comparison, for example 19 >= 14 is true on a 4.4 device.
     */
    @Override
    public boolean isAtLeastAPI(int api) { return Build.VERSION.SDK_INT >= api; }
	
    /**
     * The licence check runs in portrait and shows the base class frame layout behind it; the
     * result arrives in onLicenseResultStart or onLicenseResultEnd.
     */
    public void startLicenseCode()
    {	 	
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	setContentView(instance.mFrameLayout);    		  	
        	// This activity hears the answer: onLicenseResultStart or onLicenseResultEnd.
        	LicenseServerActivity.getInstance().startLicenseServerActivity(this, this);
    }
    
    // Puts the GL view, where the engine runs, in front in landscape.
    public void StartGameActivity()
    {
    	// Restores landscape after the portrait licence screen, then shows the same frame layout
    	// again.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	setContentView(mFrameLayout);
    }

    // The licence was granted: the game starts once the terms are accepted.
    @Override
    public void onLicenseResultStart()
    {
    	// A stored acceptance skips the terms dialog; without it showAAS is shown and its Accept
    	// button starts the game.
    	if (_hasUserAcceptedTheLicense())
    	{
    		_log("Rin::onLicenseResultStart()... Check succeeded.. Starting game activity now");
    		StartGameActivity();
    	}
    	else
    		showAAS();
    }

    // The licence was refused: the game ends.
    @Override
    public void onLicenseResultEnd()
    {
    	_log("Rin::onLicenseResultEnd()... Check failed.. Finishing");
    	// Refusal closes the activity, which leads to onDestroy and the process kill there.
    	finish();
    }

    //get the PixelDensity of device
    public static int getPixelDensityDPI() {	       
    	return mDPI;    	
    }
    
    // get the versionName defined in the manifest
    public static String getVersionNameFromManifest() {		  	
    	 return mVersionName;
    }
 
    /**
     * Chooses between launching and downloading: with the indicator file present it checks the
     * "Copied" entry and the main file; without it, old folders are cleaned first. Whenever the
     * main expansion file checks out, the licence check starts, and otherwise a downloader stub is
     * created and the download starts.
     */
    public void checkAndDownloadFilesIfNeeded()
    {    	
    	// The downloader layout goes up first so the progress views exist before any download
    	// callback uses them.
    	setupUI();
    	boolean dirExists=false;
	        m_tools = new AndroidTools(instance);
	        File extStorage		 = Environment.getExternalStorageDirectory();
	    	String oldEAMTAssetsPath= extStorage.getAbsolutePath()+"/games/com.renmelor.monopolyclassic/";
	    	// The older storage folder comes from AndroidTools and is the same folder that holds
	    	// the indicator file and the files copied by copyFile.
	    	String oldAirplayAssetsPath=m_tools.getExternalStorageDir();
	    	File dirEAMT		 = new File(oldEAMTAssetsPath);
	    	File dirAirplay		 = new File(oldAirplayAssetsPath);

	    	// Expansion.indicate marks that the expansion data has been handled before
	        File indicatorFile = new File(m_tools.getExternalStorageDir(), "Expansion.indicate");
	        // With no indicator present, data from older installs is migrated and removed before
	        // the checks below.
	        if(!indicatorFile.exists())
	        {
	        	_log("................Expansion.indicate does not exists ................");
	        	if(dirAirplay.exists())
	        	{
	        		// Old data present: clear app data, copy the saved files back and remove the old directory
	        		clearApplicationData();
	        		// copyFile reads from the files subfolder of the older storage folder, so it
	        		// has to run before deleteFile removes that folder.
	        		copyFile();  				    			
			  	    deleteFile(dirAirplay);
	        	}
	        	if(dirEAMT.exists())
	        	{
	        		// Old data from an earlier installation: clear app data and remove the old directory
	        		clearApplicationData();
			  	    deleteFile(dirEAMT);
	        	}
	        }
	        else
	        {
	        	// dirExists here means the indicator file was found, not that a data folder
	        	// exists.
	        	dirExists=true;	        	
	        }
	        
	       if (dirExists)
	       {
	    	   _log("................data directory exists ................");
	    	   // The loading info is compared as the text "true"; any other value takes the else
	    	   // branch.
	    	   if(m_tools.GetLoadinginfo("Copied").equals("true"))
	    	   {
	    		   	_log("................Copied true hence files copied................");
	    		   	//check for expansion file, if missing download it from google play
	                if(expansionFilesDelivered(true)) 
	                {
	                	_log("................Main.obb present and hence launching Game Activity................");
	                	startLicenseCode();
	                }
	                else
	                {
	                	_log("................Copied true but Main not present hence downloading................");
	                    // The stub must exist before startDownload so onResume can connect it and
	                    // onServiceConnected can hand its messenger to the service.
	                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MonopolyDownloaderService.class);
	                    startDownload();
	                }
				}		    		   
	            else
	            {
	            	_log("................ Copied false Checking if main present ................");
	            	if (expansionFilesDelivered(true))
	                {
	            		_log("................ Copied false But main is present. Launch game activity................");
	            		try	{
	            			// Failures of the indicator write are ignored so the launch still goes
	            			// ahead.
	            			m_tools.writeloadedIndicate(false);
	            		}
	            		catch(Exception ex){ }
	                	startLicenseCode();
	                }
	                else 
	                {
	                	_log("................ Copied false, main not present hence downloading ................");
	                	mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MonopolyDownloaderService.class);
	                    startDownload();
	                }
	            }
	       }
	       else
	       {
	    	   _log("................data directory does not exists ................");
	    	   if (expansionFilesDelivered(true))
	           {
	    		 _log("................data directory does not exists main present hence Launching game ................");
	    		 try {
	    			m_tools.writeloadedIndicate(false);
	    		 }
	    		 catch(Exception e) {}
	           	 startLicenseCode();
	           }
	           else 
	           {
	        	   try {
	        		   // Written as true only on the path where there is no indicator and no main
	        		   // file, just before a fresh download starts.
	        		   m_tools.writeloadedIndicate(true);
	        	   }
	        	   catch(Exception e) {}
	        	   //Copied false, data directory does not exist, main not present, hence downloading
	        	   _log("................data directory does not exists main not present hence downloading................");
	               mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MonopolyDownloaderService.class);
	               startDownload();
	           }
	       }
    }

	/**
	 * Works from the parent of the cache folder, the app's private data folder, and passes every
	 * entry except "lib" and the acceptance preferences file to deleteFile.
	 */
	public void clearApplicationData() 
	{
		_log("Rin::Trying to delete App Data");
		File cache = getCacheDir();
	    File appDir = new File(cache.getParent());
	    if(appDir.exists()){
	        _log("Rin::App dir found");
	        String[] children = appDir.list();
	        for(String s : children){
	            if(!s.equals("lib") && !s.contains("ActiveAcceptance")){
	            	deleteFile(new File(appDir, s));
	            	_log("Rin::File /data/data/APP_PACKAGE/" + s +" DELETED");
	            }
	        }
	    }
	}

	/**
	 * Deletes depth first and stops at the first child that cannot be deleted, returning false and
	 * leaving the rest in place; a plain file is deleted directly.
	 */
	public static boolean deleteDataDir(File dir) 
	{
		if (dir!= null && dir.isDirectory()) 
		{
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) 
            {
                boolean success = deleteDataDir(new File(dir, children[i]));
                if (!success) 
                {
                    return false;
                }
            }
		}
		// The directory is now empty so delete it
		return dir.delete();
	}
	//Recursively delete the directory, keeping any PrefCurApp.bin file
	private void deleteFile(File dir)
	{
		// Recurses through subfolders but keeps any file named PrefCurApp.bin, matched without
		// regard to case, at any depth.
		File fileList[] = dir.listFiles();
		for (int i = 0; i < fileList.length; i++) 
		{
			if(fileList[i].getName().equalsIgnoreCase("PrefCurApp.bin"))
			{
				continue;
			}
			else
			{
				if(fileList[i].isDirectory())
				{
					deleteFile(fileList[i]);
					_log("................ Inside "+ fileList[i].getName()+ "/................" );
				}
				else
				{
					boolean delete = fileList[i].delete();    	 
					_log("................"+ fileList[i].getName()+" --> "+delete +"................" );
				}
			}
		}	
		// A folder that still holds a kept PrefCurApp.bin is not empty, so this delete fails and
		// the folder stays; the result is not checked.
		dir.delete();
	}
   	
    /**
     * Getters used by code outside this class to reach the progress widgets.
     */
    public ProgressBar getProgressBar()     { return mProgressBar; }
    public TextView    getProgressTextView(){ return mProgressTextSmall; }
    public TextView    getProgressTitleView(){ return mProgressText; }
    public void        disablePauseButton() {mPause.setClickable(false); } 
    
    public void setupUI()
    {
    	// The layout must be set before the findViewById calls below, or they find nothing.
    	setContentView(R.layout.downloader);
    	mProgressBar = (ProgressBar)findViewById(R.id.progressBar);    	
    	mProgressText = (TextView)findViewById(R.id.statusText);
    	mProgressTextSmall = (TextView)findViewById(R.id.progressText);
    	mMessageText = (TextView)findViewById(R.id.messageText);
    	mMessageView = findViewById(R.id.messageView);
    	mProgressView = findViewById(R.id.progressView);
     	
        mPause = (Button)findViewById(R.id.pauseButton);
        mOK = (Button)findViewById(R.id.okButton);
        mCancel = (Button)findViewById(R.id.cancelButton);
        
        // The OK button belongs to the message panel; showMessage sets its label to Continue or
        // Retry, and both continue the download.
        mOK.setOnClickListener(new View.OnClickListener() 
        {
            /**
             * 
             * @param v The view object that was clicked.
             */
			@Override
			public void onClick(View v) {
                // respond to click
                if (mState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION
                        || mState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) {
                    // In the states that need cellular permission, the download is first allowed
                    // over mobile data before it is asked to continue.
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                }
                if (mRemoteService != null)
                {
                    // Continues after any message, whether a failure, a pause or the
                    // mobile-network prompt.
                    mRemoteService.requestContinueDownload();			
                    // A confirmation over a mobile network continues a download paused for it.
                    mPause.setText(R.string.downloader_Pause);
                }
			}
        });
        
        // Pause toggles: in the paused-by-request state it resumes and relabels to Pause,
        // otherwise it requests a pause and onDownloadStateChanged relabels the button to Resume
        // when that state arrives.
        mPause.setOnClickListener(new View.OnClickListener() {
            /**
             * 
             * @param v The view object that was clicked.
             */
			@Override public void onClick(View v) {
                // respond to click
                if (mRemoteService != null)
                {
	                if (IDownloaderClient.STATE_PAUSED_BY_REQUEST == mState) 
	                {
		                mRemoteService.requestContinueDownload();
		                mPause.setText(R.string.downloader_Pause);
	                }
	                else
	                {
	                	 mRemoteService.requestPauseDownload();
	                }
              }
            }
        });
        
        // Quit aborts the download when the service is connected and closes the activity in every
        // case.
        mCancel.setOnClickListener(new View.OnClickListener() {
            /**
             * 
             * @param v The view object that was clicked.
             */
			@Override public void onClick(View v) {
                // respond to click
                if (mRemoteService != null) 
                	mRemoteService.requestAbortDownload();                                          
                finish();
            }
        });
    }
    
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
    	_log("Download Progress ...........!");
    	// Ask once for confirmation when downloading over a mobile network
        if (isFirstTime3GCheck) {
            try {
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Any exception in this check ends it for good and clears the pause marker, and
                // the progress update below then goes ahead.
                boolean is3G = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                if (is3G) {
                    isFirstTime3GCheck = false;
        	        if (mRemoteService != null)
                    {
                        pausedFor3GCheck = true;
                        mRemoteService.requestPauseDownload();
       	                showMessage(getString(R.string.downloader_Confirm3GNetwork),
       	        	            R.string.downloader_Continue,
       	        	            R.string.downloader_Quit);

                        return;
                    }
                }
            }
            catch (Exception e) {
            	_log(".............................error at 3G check.............................");
                isFirstTime3GCheck = false;
                pausedFor3GCheck = false;
            }
       }
       
    	// Bytes per megabyte (2 to the power 20), used for whole-megabyte figures.
    	int factorForSizeInMB = 1048576;
    	
    	if (m_TotalDownloadSize == 0)
    	{
    		// Fixed once from the first report: 300,000,000 bytes divides down to 286 MB after
    		// integer division.
    		m_TotalDownloadSize = (progress.mOverallTotal/factorForSizeInMB);
    	}
    	
        // Shifting both values right by 8 divides them by 256, keeping their ratio while fitting
        // an int: 3,000,000,000 bytes becomes 11,718,750.
        mProgressBar.setMax((int) (progress.mOverallTotal >> 8));
        mProgressBar.setProgress((int) (progress.mOverallProgress >> 8));
 
        // Integer division gives text such as "150 MB/ 286 MB".
        mProgressTextSmall.setText(((progress.mOverallProgress / factorForSizeInMB)+"") + " MB/ " + m_TotalDownloadSize + " MB"  );
        
       	// Every non-digit character is stripped from the helper's percentage text before it is
       	// parsed as a whole number.
       	int downloadSizeInPercentage = Integer.parseInt(Helpers.getDownloadProgressPercent(progress.mOverallProgress,progress.mOverallTotal).replaceAll("[\\D]", ""));
       
        // Bands are 0 to 24, 25 to 49, 50 to 74 and 75 to 94; 95 and above fall to the final text.
        if(downloadSizeInPercentage >= 0 && downloadSizeInPercentage  < 25)
        	mProgressText.setText(R.string.text_0_24);
        else if(downloadSizeInPercentage >= 25 && downloadSizeInPercentage  < 50)
        	mProgressText.setText(R.string.text_25_49);
        else if(downloadSizeInPercentage >= 50 && downloadSizeInPercentage  < 75)
        	mProgressText.setText(R.string.text_50_74);
        else if(downloadSizeInPercentage >= 75  && downloadSizeInPercentage  < 95)
        	mProgressText.setText(R.string.text_75_99);
        else
        	mProgressText.setText(R.string.text_100);
    }
    
    @Override
    public void onDownloadStateChanged(int newState) {
        // A repeated state changes nothing, so the message and button labels stay as they are.
        if (mState == newState)
            return;
        mState = newState;
        // The status line is set from the state first; STATE_COMPLETED overwrites it further down.
        mProgressText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        boolean indeterminate;
        switch (newState) {        	
            case IDownloaderClient.STATE_IDLE:
        		_log(".............................STATE_IDLE.............................");
                indeterminate = true;
                hideMessage();
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
            	_log(".............................STATE_CONNECTING/STATE_FETCHING_URL.............................");
                indeterminate = true;
                hideMessage();
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
            	_log(".............................STATE_DOWNLOADING.............................");
                indeterminate = false;
                hideMessage();
                break;
                
            // Every failure shows the state's message with Retry and Quit; Retry is the OK button
            // and asks the service to continue.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            	_log(".............................STATE_FAILED.............................");
            	indeterminate = false;            	
            	showMessage(getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
            			R.string.downloader_Retry, R.string.downloader_Quit);       	
            	break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            	_log(".............................STATE_PAUSED_BY_REQUEST.............................");
                indeterminate = false;                
                // The button now resumes, matching the toggle in the Pause handler.
                mPause.setText(R.string.downloader_Resume);
                // A pause made for the mobile-network prompt keeps the prompt on screen and uses
                // up the marker; any other pause returns to the progress panel.
                if(pausedFor3GCheck == false)
                    hideMessage();
                else
                    pausedFor3GCheck = false;

            	break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            	_log("............................STATE_PAUSED_ROAMING/STATE_PAUSED_SDCARD_UNAVAILABLE..............................");
                indeterminate = false;
                showMessage(getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
            			R.string.downloader_Retry, R.string.downloader_Quit);
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            	_log(".............................STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION.............................");
            	// Ask for confirmation when a mobile network is available
                try {
                    ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean is3G = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                    // On mobile data the Continue or Quit prompt replaces the state message, and
                    // the early return leaves the progress bar's indeterminate mode untouched.
                    if (is3G) {
                        isFirstTime3GCheck = false;

                        if (mRemoteService != null)
                        {
                        	showMessage(getString(R.string.downloader_Confirm3GNetwork),
                        		R.string.downloader_Continue,
                        		R.string.downloader_Quit);
                            return;
                        }
                    }
                    else
                        showMessage(getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
                                    R.string.downloader_Retry,
                                    R.string.downloader_Quit);
                }
                catch (Exception e) {
                    // On failure the plain state message is shown and the first-time mobile check
                    // is turned off.
                    isFirstTime3GCheck = false;
                    _log(".............................error at 3G check.............................");
                    showMessage(getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
                                R.string.downloader_Retry,
                                R.string.downloader_Quit);
                }
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
            	_log(".............................STATE_COMPLETED.............................");
            	// Show the progress as complete before starting the game
                mProgressTextSmall.setText(m_TotalDownloadSize+"/"+m_TotalDownloadSize + " MBs" );
                mProgressText.setText(R.string.text_100);
                // A max and progress of 1 fill the bar however large the download was.
                mProgressBar.setMax(1);
                mProgressBar.setProgress(1);
                // Pausing is no longer possible once the data is complete.
                disablePauseButton();
                //do not write to copied indicator
                try {
                    m_tools.writeloadedIndicate(false);
                }
                catch(Exception ex){ }
                hideMessage();
                // Cleared so onPause and onResume stop using the stub.
                mIsDownloading = false;
                // Replaces the downloader layout with the frame layout and starts the licence
                // check; the return skips the indeterminate update below.
                startLicenseCode();
                return;
            // An unlicensed download shows the licence-failed message with Retry/Quit.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            	_log(".............................License check failed.............................");
          	     indeterminate = false;
               	 // A failed licence during download shows the licence message with Retry and Quit.
               	 showMessage(getString(R.string.license_failed),
               			R.string.downloader_Retry, R.string.downloader_Quit);  
            break;
            // Any other state shows an indeterminate bar and the progress panel.
            default:
            	    indeterminate = true;
                    hideMessage();
                }
         // Reached by every case except the mobile-network prompt and completion, which return
         // early.
         mProgressBar.setIndeterminate(indeterminate);
         
    }
    
    /**
     * Only acts when the message panel is showing, swapping back to the progress panel.
     */
    public void hideMessage() {
        if (mShowingMessage) {
            mMessageView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mShowingMessage = false;
        }
    }

    /**
     * Panels are swapped only once, but the text and both labels are replaced on every call, so a
     * new message overwrites the one shown.
     */
    public void showMessage(String message, int idOK, int idCancel) {
        if (!mShowingMessage) {
        	mMessageView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
            mShowingMessage = true;
        }
        mMessageText.setText(message);
        mOK.setText(idOK);
        mCancel.setText(idCancel);
       
    }
    
    @Override
    public void onServiceConnected(Messenger m) 
    {
        // The proxy sends pause, continue, abort and flag requests back to the download service.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Hands the service this client's messenger so progress and state callbacks reach this
        // activity; it needs the stub created before startDownload.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        if (mRemoteService != null)
        {
       		_log("............................. mRemoteService initialized! .............................");
        }
        _log("............................. onServiceConnected! .............................");
    }
    
    /**
     * Builds the expected file name from the current version code and checks that the file exists
     * with exactly the fixed size; false leaves a file of the wrong size in place.
     */
    boolean expansionFilesDelivered(boolean isMain) 
    {
    	String fileName = Helpers.getExpansionAPKFileName(this,isMain,""+getVersionCode());
    	_log("............................."+fileName+".............................");
    	long fileSize = 280343833;
    	return Helpers.doesFileExist(this, fileName, fileSize, false);
    }
   
	/**
	 * Clears the expansion folder first, then asks the library to start the service only when the
	 * file is still needed.
	 */
	private void startDownload() {
		// Build an intent that we will use to start the main activity if
		// the download isn't required
		deleteOldExpansionFile();
		try {
			// The notification reopens this activity; CLEAR_TOP brings back an existing instance
			// instead of stacking a new one.
			Intent notifierIntent = new Intent(this, MonopolyClassic.class);
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
					PendingIntent.getActivity(this, 0, notifierIntent,PendingIntent.FLAG_UPDATE_CURRENT),MonopolyDownloaderService.class);
					// Any result other than NO_DOWNLOAD_REQUIRED means the service was started, so
					// the lifecycle methods begin connecting the stub.
					if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
						_log(".............................Should start downloading!.............................");
						mIsDownloading = true;
					} else {
						_log(".............................No download required!.............................");
					}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found no download starts and mIsDownloading stays false.
			Log.e(TAG,".............................Cannot find package!.............................");
			e.printStackTrace();
		}
	
	}
    
    public int getVersionCode() 
    {
	    // Returns 0 when the package lookup fails, which then goes into the expansion file name.
	    int iApkVersionCode = 0;
	    PackageManager packageManager = this.getPackageManager();
	    try 
	    {
	    	PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
	    	iApkVersionCode = packageInfo.versionCode;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    	Log.e(TAG,".............................Cannot read value in manifest. Expected android:versionCode.............................");
	    	e.printStackTrace();
	    }
	    return iApkVersionCode ;
    }
    
    public void OSExit()
    {    	
    	// Finishes the activity, then ends the whole process at once without waiting for the
    	// lifecycle callbacks.
    	instance.finish();
    	System.exit(0);
    }
    
    @Override
	public void onPause()
    {    	  
		super.onPause();
		
         // Paired with onResume: the stub is disconnected while hidden and reconnected on return,
         // but only during a download.
         if ( mIsDownloading) {
         if (mDownloaderClientStub != null)
         {
        	 mDownloaderClientStub.disconnect(this);
         }        
      }
		 _log("................onPause of MonopolyClassic .............");
    }    
	
	@Override
	public void onResume()
	{	
		super.onResume();
		  if (mIsDownloading) {
	         if (mDownloaderClientStub != null)
	            mDownloaderClientStub.connect(this);
	      }
		  _log("................OnResume of MonopolyClassic .............");
	}	
	
    @Override
    public void onBackPressed() {
        // While downloading, back sends the task to the background; at other times back does
        // nothing, since the base handler is not called.
        if (mIsDownloading) {
            moveTaskToBack(true);
        }
    }
    
    public static boolean minimizeApp()
    {
    	// Posts to the UI thread and returns true at once, before the home screen has opened.
    	context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{			
		    	// A MAIN intent with the HOME category opens the launcher and leaves this task
		    	// running behind it.
		    	Intent startMain = new Intent(Intent.ACTION_MAIN);
		    	startMain.addCategory(Intent.CATEGORY_HOME);
		    	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(startMain);	
			}
		});  	
    	
    	return true;
    }
    
    //method to handle device orientation
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
 
       // Landscape and portrait both resize whichever dialogs are open to the new display size;
       // other orientations are ignored.
       if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
           _resizeIfShownAAS();
           _resizeIfTextDialogShown();
        }
       else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
           _resizeIfShownAAS();
           _resizeIfTextDialogShown();
       }
       
    }
	
    //Destroy the instance
    @Override
    public void onDestroy() {
    		// The licence server activity is torn down before the base class destroys this one.
    		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
            super.onDestroy();
              
            if(listener != null)
            	listener.disable();
            
            // Ends the process after the activity is destroyed, which also clears every static
            // field.
            android.os.Process.killProcess(android.os.Process.myPid());

    }
	//Method to finish the current activity
    public static void finishActivity()
    {
    	// Finishes the activity held in the static instance, not necessarily the caller.
    	instance.finish();
    }
    
    public static String getActivitylocale()
    {    	 
    	// Keeps the first two letters in lowercase, for example "en_US" gives "en".
    	_log("locale is " + locale_name.substring(0, 2).toLowerCase()); 
    	return locale_name.substring(0, 2).toLowerCase();   	
    }
    public static String getActivityPackageName()
    {
    	_log("PackageName is " + PACKAGE_NAME);
    	return PACKAGE_NAME;
    }
    //get the versionCode defined in the manifest
    public static String GetVersionCodeFromManifest() {		  	
    	_log("Rin::GetVersionCodeFromManifest()... versionCode is" + versionCode);
    	return  Integer.toString(versionCode);
    }
          
    public  static boolean isScreenOptimalForTableTop() {
    	_log("Rin::getScreenSizeinInches()... ScreenSize is" + mScreenSizeInInches);
    	// True only above 6.5 inches: a 9.43 inch diagonal gives true, a 5.0 inch diagonal false,
    	// and 0.0 after a failed measurement false.
    	return mScreenSizeInInches > 6.5;    	
    }
    
	/**
	 * Copies the plain files from the older folder's files subfolder into the internal data
	 * folder, skipping folders and names containing "monopoly". It copies only when PrefCurApp.bin
	 * is not already there internally; any exception ends the copy and only prints the stack
	 * trace.
	 */
	public void copyFile() 
    {
    	try
        {
    	File d=new File(m_tools.getExternalStorageDir() + "/files");
  		File f=new File(m_tools.getInternalDataDir());
  		File fileList[] = d.listFiles();
  		
  		// Copy only if the PrefCurApp file does not exist yet
  		File prefCurApp = new File(m_tools.getInternalDataDir(), "PrefCurApp.bin");
  		_log("Tam prefCurApp.exists................ " + prefCurApp.exists());
   		if(!prefCurApp.exists())
		{
   		
  		for(int count=0; count<fileList.length; count++)
  		{
  			_log("Tam copying................count " + count + " length " + fileList.length);
  			// Skip directories and files containing "monopoly"
        	if(!fileList[count].getName().contains("monopoly") && !fileList[count].isDirectory())
        	{
	        		File srcFile=new File(fileList[count].getAbsolutePath());
	        		File dstFile =new File(m_tools.getInternalDataDir()+"/"+fileList[count].getName() );
	        		
	        		_log("Tam copying................" + fileList[count].getName() );
			        // Create channel on the source
			        FileChannel src = new FileInputStream(srcFile).getChannel();
				    // Create channel on the destination
				    FileChannel dst = new FileOutputStream(dstFile).getChannel();
				    // Copy file contents from source to destination
				    src.transferTo(0, src.size(), dst);
				    _log("Tam copied................" + fileList[count].getName() );
				    if (src != null) src.close();
			        if (dst != null) dst.close();
        	}
  		}
		}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    /**
     * Deletes each entry in the expansion folder before a download so only the newly downloaded
     * file remains there; a folder inside is deleted only if empty.
     */
    void deleteOldExpansionFile()
    {
    	m_tools = new AndroidTools(instance);
		File dir = new File( m_tools.getExternalObbDir());
		if(dir.exists()) 
		{
			File[] fList = dir.listFiles();
			for (int i = 0; i<fList.length; i++) 
			{
				fList[i].delete();    	 
			}
		}
	}  
   
    /**
     * Logging is controlled by the constant bLogOn and goes to the info level under TAG.
     */
    private static final void _log(String message) {
        if (bLogOn) Log.i(TAG, message);
    }
    
    private void showAAS() {
        // The language code goes into the path of both legal pages.
        final String lang      = _getLanguageForURL();
        final MonopolyClassic            classic  = this;
        final Dialog           d        = new Dialog(this, R.style.FullHeightDialog);
        d.setContentView(R.layout.active_acceptance_screen);
        // Touching outside does not close the dialog, so the user has to accept or cancel.
        d.setCanceledOnTouchOutside(false);
               
        // Keep the dialog unfocusable and copy the activity's system UI visibility
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The dialog copies the activity's current bar visibility so opening it does not bring the
        // system bars back.
        d.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
       
        // Cancelling the dialog closes the activity
        d.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
				@Override
			public void onCancel(DialogInterface dialog)
			{
				d.dismiss();
				dialogWindow = null;
				classic.finish();				
			}
		});

        // Swallow the search key
        d.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{	
				// Only the first search key event is consumed; repeats and every other key go
				// through.
				if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
					return true;
				
				return false;
			}
		});

        Button acceptButton = (Button) d.findViewById(R.id.buttonAccept);
        acceptButton.setText(R.string.FE_Acceptance_Accept);
        acceptButton.getBackground().setColorFilter(new LightingColorFilter(0xFF309F20, 0));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit writes the flag before the game starts, so _hasUserAcceptedTheLicense
                // returns true on later launches and the dialog is skipped.
                getSharedPreferences(LICENSE_DATABASE, MODE_PRIVATE).edit()
                    .putBoolean(LICENSE_ENTRY, true).commit();
                d.dismiss();                
    			// Cleared before the game starts so the rotation listener stops changing
    			// orientation.
    			dialogWindow = null;
    			_log("Rin::onLicenseResultStart()... Check succeeded.. Starting game activity now");
    			MonopolyClassic.this.StartGameActivity();
                
            }});

        Button eulaButton = (Button) d.findViewById(R.id.buttonEULA);
        eulaButton.setText(R.string.FE_Acceptance_EULA);
        eulaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the terms page in the browser through openUrl, using the language code
                // from _getLanguageForURL.
                openUrl(classic, "http://tos.ea.com/legalapp/WEBTERMS/US/" + lang + "/PC/");
            }});

        Button privacyButton = (Button) d.findViewById(R.id.buttonPrivacy);
        privacyButton.setText(R.string.FE_About_Body_PrivacyPolicy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(classic, "http://tos.ea.com/legalapp/WEBPRIVACY/US/" + lang + "/PC/");
            }});

        TextView tv = (TextView) d.findViewById(R.id.textViewHeading);
        tv.setText(R.string.FE_Acceptance_Body);

        
        _log("SHOW AAS");
        d.show();
        // Stored only after show, so the rotation listener and the resize code act from this point
        // on.
        dialogWindow = d;
        // Sized at once so the dialog fits the screen without waiting for a configuration change.
        _resizeIfShownAAS();   	
      
    }

    private static String _getLanguageForURL() {
        // Chinese is split by country: zh with TW gives "tc", any other zh gives "sc", and other
        // languages pass through, such as "fr".
        String deviceLang = Locale.getDefault().getLanguage();
        if (deviceLang.equalsIgnoreCase("zh")) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("tw")) {
                deviceLang = "tc";
            } else {
                deviceLang = "sc";
            }
        }
        return deviceLang;
    }

    private void showEULA() {
    	// Both helpers pass a key to showStaticTextDialog, which knows only "eula" and "pp".
    	showStaticTextDialog("eula", this);
    }

    private void showPrivacyPolicy() {
    	showStaticTextDialog("pp", this);
    }

    private boolean _hasUserAcceptedTheLicense() {
        // Defaults to false until the Accept button has stored the flag.
        return getSharedPreferences(LICENSE_DATABASE, MODE_PRIVATE).getBoolean(LICENSE_ENTRY,
                false);
    }
    
    private void _resizeIfShownAAS() {
        if (dialogWindow != null) {
          Display display = getWindowManager().getDefaultDisplay();
          int shortSide;
          // Sized from the display's sides, so the dialog is the same size in either orientation,
          // for example 1254 x 760 on a 1280 x 800 screen (98% and 95%).
          if (display.getHeight() < display.getWidth())
              shortSide = display.getHeight();
          else
              shortSide = display.getWidth();
          int longSide;
          if (display.getHeight() > display.getWidth())
              longSide = display.getHeight();
          else 
              longSide = display.getWidth();
            // 98% of the long side for width and 95% of the short side for height keep the size
            // the same after rotation.
            int w = (int)(longSide * 0.98);
          dialogWindow.getWindow().setLayout(w, (int)(shortSide * 0.95));
        }
    }
    
    /**
     * Maps a key to a title, a body text resource and a page address; an unknown key leaves all
     * three unset and nothing is shown. The dialog shows only the bundled text, and the address is
     * only tested for null.
     */
    public static void showStaticTextDialog(String whatText, final Activity activity) 
	{
        String lang = _getLanguageForURL();
        int idTitle = 0;
        int idBody = 0;
        String url = null;
        
        if (whatText.equals("eula"))
	    {
            idTitle = R.string.FE_Acceptance_EULA;
            idBody = R.string.ST_EULA;
            url = "http://tos.ea.com/legalapp/WEBTERS/US/" + lang + "/PC/";
        }
        else if (whatText.equals("pp"))
	    {
            idTitle = R.string.FE_About_Body_PrivacyPolicy;
            idBody = R.string.ST_PP;
            url = "http://tos.ea.com/legalapp/WEBPRIVACY/US/" + lang + "/PC/";
        }
        
        if (idBody != 0 || idTitle != 0)
	    {
            if (url != null) 
		    {
                Dialog d = new Dialog(activity, R.style.TitledDialog);
                d.setContentView(R.layout.text_view);
                // Back closes the dialog, search is swallowed
                d.setOnKeyListener(new DialogInterface.OnKeyListener()
		        {
	    			@Override
	    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	    			{	
	    				// Back closes the text dialog through the static field and clears it;
	    				// search is consumed as in the acceptance dialog.
	    				if(keyCode == KeyEvent.KEYCODE_BACK)
	    				{
	   					    textDialogWindow.dismiss();
	                        textDialogWindow = null;
	                        return true;
	    				}
	    				else if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
	    					return true;
	    				
	    				return false;
	    			}
	    		});
                d.setTitle(idTitle);
        
                TextView tv = (TextView) d.findViewById(R.id.textContent);
                // The text view scrolls by itself because the body can be longer than the dialog.
                tv.setMovementMethod(new ScrollingMovementMethod());
                tv.setText(idBody);
                if (textDialogWindow != null) 
				{
                    textDialogWindow = null;
                }
                textDialogWindow = d;
                 	
                Display display = activity.getWindowManager().getDefaultDisplay();
                int h = display.getHeight();
                // Unlike the acceptance dialog this follows the current orientation: 1280 x 800
                // gives 1254 x 760, and 800 x 1280 gives 784 x 1216.
                int w = (int)(display.getWidth() * 0.98);

                textDialogWindow.getWindow().setLayout(w, (int)(h*0.95));
                textDialogWindow.show();
            }
        }
    }
    private void _resizeIfTextDialogShown()
    {
	  // Called from onConfigurationChanged, so the sizes are taken from the display after
	  // rotation.
	  if (textDialogWindow != null)
	  {
	  	Display display = getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		int w = (int)(display.getWidth() * 0.98);
		
		textDialogWindow.getWindow().setLayout(w, (int)(h*0.95));
		
		// show is called again after the new layout is applied.
		textDialogWindow.show();
	  }
    }
    private static boolean openUrl(Activity activity, String url) {
        boolean success = false;
        try {
            // Hands the address to any app that can view it; when none can, the exception is
            // logged and false is returned.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(viewIntent);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to open url. Error: "+e.toString());
        }
        return success;
    }
 }
