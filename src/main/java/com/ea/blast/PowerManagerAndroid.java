package com.ea.blast;

import android.os.PowerManager;

public class PowerManagerAndroid
{
	private PowerManager.WakeLock mWakeLock = null;
	private static final String kTag = "Electronic Arts";
    
    PowerManagerAndroid()
    {
    }
    
    /**
     * The body is empty, so the requested keep-awake state has no effect.
     */
    void ApplyKeepAwake(boolean funcIsKeepAwakeOn) 
    {
    }    
}
