package com.ea.blast;

import android.view.MotionEvent;

// SKELETON: to be filled.
public class MotionEventAndroid
{
    public boolean onTouchEvent(MotionEvent ev)
    {
        return true;
    }

    public boolean onGenericMotionEvent(MotionEvent ev)
    {
        return true;
    }
}
