// Replacement of the expansion-file downloader library (not served by any registry here): the helpers the game's
// download screen calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.ea.game.monopolyclassic.AndroidTools;
import com.renmelor.monopoly_row_wf.R;

import java.io.File;

public class Helpers
{
    /**
     * The share done in whole percent, for example "57%"; "0%" while the total is not known.
     */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal)
    {
        if (overallTotal == 0)
            return "0%";
        return Long.toString(overallProgress * 100 / overallTotal) + "%";
    }

    /**
     * The text that tells the user a state of the download.
     */
    public static int getDownloaderStringResourceIDFromState(int state)
    {
        switch (state)
        {
            case IDownloaderClient.STATE_IDLE:
                return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING:
                return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_disabled;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_unavailable;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                return R.string.state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return R.string.state_paused_sdcard_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return R.string.state_failed_cancelled;
            case IDownloaderClient.STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }

    /**
     * Takes versionCode as a String, where the library takes an int; both join it into the same
     * main. or patch. name.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, String versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * True when the expansion file is in the game's expansion folder with exactly fileSize bytes.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File file = new File(new AndroidTools(c).getExternalObbDir(), fileName);
        if (file.exists())
        {
            if (file.length() == fileSize)
                return true;
            if (deleteFileOnMismatch)
                file.delete();
        }
        return false;
    }
}
