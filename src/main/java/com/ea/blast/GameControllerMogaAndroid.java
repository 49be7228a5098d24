package com.ea.blast;

// SKELETON: to be filled.
public class GameControllerMogaAndroid
{
    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
    }
}
