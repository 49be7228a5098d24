package com.ea.blast;

import android.view.KeyEvent;
import android.view.MotionEvent;

// SKELETON: to be filled.
public class GameControllerGenericAndroid
{
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onGenericMotionEvent(MotionEvent ev)
    {
        return false;
    }
}
