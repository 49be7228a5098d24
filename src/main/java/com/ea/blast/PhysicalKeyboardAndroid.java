package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

// SKELETON: to be filled.
public class PhysicalKeyboardAndroid
{
    public boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    }
}
