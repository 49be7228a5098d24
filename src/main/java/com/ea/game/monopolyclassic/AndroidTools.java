package com.ea.game.monopolyclassic;

import android.app.Activity;

// SKELETON: to be filled.
public class AndroidTools
{
    public AndroidTools(Activity activity)
    {
    }

    public String getExternalStorageDir()
    {
        return "";
    }

    public String getInternalDataDir()
    {
        return "";
    }

    public String getExternalObbDir()
    {
        return "";
    }

    public String GetLoadinginfo(String key)
    {
        return "";
    }

    public void writeloadedIndicate(boolean copied) throws Exception
    {
    }
}
