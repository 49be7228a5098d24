/*
 * Builds path strings for the app's folders, and reads and writes a properties file named
 * Expansion.indicate in the external-storage folder. GetLoadinginfo and writeloadedIndicate share
 * that file, and the writer stores only the Copied key, set to true or false.
 */
package com.ea.game.monopolyclassic;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The folders the game's data lives in, and the Expansion.indicate file that records whether the
 * data of an older install has been handled.
 */
public class AndroidTools
{
	private static final String INDICATE_FILE = "Expansion.indicate";

	private final Context mContext;

	public AndroidTools(Context context)
	{
		mContext = context;
	}

	// The older install's data folder on external storage
	public String getExternalStorageDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName();
	}

	public String getInternalDataDir()
	{
		return mContext.getFilesDir().getAbsolutePath();
	}

	// The folder of the expansion files
	public String getExternalObbDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + MonopolyClassic.EXP_PATH + mContext.getPackageName();
	}

	// The value stored under key in Expansion.indicate, or "" when there is none
	public String GetLoadinginfo(String key)
	{
		Properties info = new Properties();
		try
		{
			// A missing or unreadable file is swallowed by the catch below, which leaves info
			// empty so that every key yields the default.
			FileInputStream in = new FileInputStream(new File(getExternalStorageDir(), INDICATE_FILE));
			try
			{
				info.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
		}
		// Example: after writeloadedIndicate(true), GetLoadinginfo("Copied") returns "true".
		return info.getProperty(key, "");
	}

	public void writeloadedIndicate(boolean copied) throws IOException
	{
		File dir = new File(getExternalStorageDir());
		// If the folder cannot be made, opening the file below throws an IOException to the
		// caller.
		dir.mkdirs();
		Properties info = new Properties();
		info.setProperty("Copied", String.valueOf(copied));
		FileOutputStream out = new FileOutputStream(new File(dir, INDICATE_FILE));
		try
		{
			// The whole file is overwritten, so any other key it held is lost.
			info.store(out, null);
		}
		finally
		{
			out.close();
		}
	}
}
