// Replacement of the expansion-file downloader library (not served by any registry here). SKELETON: to be filled.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.ea.game.monopolyclassic.AndroidTools;

import java.io.File;

public class Helpers
{
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal)
    {
        return "0%";
    }

    public static int getDownloaderStringResourceIDFromState(int state)
    {
        return 0;
    }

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
