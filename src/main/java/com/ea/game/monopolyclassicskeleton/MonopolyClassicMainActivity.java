/*
 * Game activity that loads the native game library when the class is first loaded and starts and
 * stops the audio core along with its own lifetime. It also keeps a static flag recording whether
 * other music was playing. onCreate samples that flag first, and later audio-focus changes and
 * regained window focus overwrite it. The static helpers let other code read the music state, open
 * a media viewer, send music-service commands and query Wi-Fi state. CheckAnotherMusicPlayAndroid
 * reads the static context, which is set in onCreate, so it must not run before onCreate; the
 * other helpers go through MainActivity.instance instead.
 */
package com.ea.game.monopolyclassicskeleton;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.ea.EAAudioCore.AndroidEAAudioCore;
import com.ea.blast.MainActivity;

public class MonopolyClassicMainActivity extends MainActivity
{
    protected PowerManager.WakeLock mWakeLock;

    protected boolean mBackLightEnabled = true;
    /**
     * Cached answer to whether other music is playing, returned by
     * CheckAnotherMusicPlayAndroid(true) instead of a live query.
     */
    private static boolean IsMusicPlayOnStartup = false;
    /**
     * Application context stored in onCreate; until then it is null and
     * CheckAnotherMusicPlayAndroid would throw.
     */
    private static Context context;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            System.out.println("--------------MonopolyClassicMainActivity::onAudioFocusChange:"+focusChange);

            // Any change other than a gain, such as a loss, a transient loss or ducking, marks
            // outside music as playing; a gain clears the flag.
            IsMusicPlayOnStartup = (focusChange != AudioManager.AUDIOFOCUS_GAIN);
        }
    };

    static
    {
        // Runs once when the class is first loaded, before any instance exists; if the library
        // cannot be loaded, an UnsatisfiedLinkError is thrown and the class is unusable.
        System.loadLibrary("MonopolyClassic");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        // Sampled before the audio core is started, so the flag reflects the music state at
        // launch.
        IsMusicPlayOnStartup = audioManager.isMusicActive();
        AndroidEAAudioCore.Startup();

		CheckAnotherMusicPlayAndroid(true);
    }

    @Override
    protected void onDestroy() {
        // Shut down before super.onDestroy, mirroring the Startup call in onCreate.
        AndroidEAAudioCore.Shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume ();
    }

    /**
     * With true, returns the cached flag; with false, asks AudioManager right now.
     */
    public static boolean CheckAnotherMusicPlayAndroid(boolean onStartup)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        return (onStartup ? IsMusicPlayOnStartup : (audioManager.isMusicActive()));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // From API 26 on, regaining window focus samples music state again and overwrites the
        // cached flag, unless this app's own track is playing and would count as music.
        if(hasFocus && isAtLeastAPI(Build.VERSION_CODES.O) && (AndroidEAAudioCore.sAudioTrack == null
                || AndroidEAAudioCore.sAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)){
            final AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            IsMusicPlayOnStartup = am.isMusicActive();
        }
    }

    /**
     * Opens the first audio row of external storage in a viewer; for example, row id 42 becomes
     * EXTERNAL_CONTENT_URI/42 with that row's MIME type. A null or empty cursor launches nothing.
     */
    public static void LaunchMusicInterface() {
        Cursor cursor = MainActivity.instance.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimetype);

            System.out.println("startActivity calling");
            MainActivity.instance.startActivity(intent);
            System.out.println("startActivity called");
        }
        // Placed outside the launch branch so the cursor is also closed when it has no rows.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Broadcasts a command string under the "command" extra; sendBroadcast does not report whether
     * any receiver acted on it.
     */
    public static void togglePauseUserMusic()
    {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "togglepause");
        MainActivity.instance.sendBroadcast(i);
    }

    public static void pauseUserMusic()
    {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        MainActivity.instance.sendBroadcast(i);
    }

    /**
     * Reports only whether the Wi-Fi radio is enabled, not whether a network is joined.
     */
    public static boolean isWifiAvailable(){
        System.out.println("isWifiAvailable called");
        WifiManager wifi = (WifiManager)MainActivity.instance.getSystemService(Context.WIFI_SERVICE);
        System.out.println("wifi object created in isWifiAvailable ");
        boolean isWifiAvailable = wifi.isWifiEnabled() ;
        System.out.println("wifi object created in isWifiAvailable, isWifiEnabled = %d "+isWifiAvailable);
        return isWifiAvailable ;
    }

    /**
     * Counts as connected only when the supplicant state is COMPLETED; with Wi-Fi disabled it
     * returns false without reading connection info.
     */
    public static boolean isWifiConnected(){
        System.out.println("isWifiConnected called");
        WifiManager wifi = (WifiManager)MainActivity.instance.getSystemService(Context.WIFI_SERVICE);
        System.out.println("wifi object created in isWifiConnected");
        boolean isCompleted = false;

        boolean isWifiAvailable = wifi.isWifiEnabled() ;
        System.out.println("before if block in isWifiConnected, isWifiAvailable = %d "+isWifiAvailable);
        if(isWifiAvailable){
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            isCompleted = (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED);
            System.out.println("inside if block in isWifiConnected, isCompleted = %d"+isCompleted);
        }
        return isCompleted;
    }

    public boolean isAtLeastAPI(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}
