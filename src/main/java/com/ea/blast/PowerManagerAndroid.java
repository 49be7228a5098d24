package com.ea.blast;

import android.content.Context;
import android.os.PowerManager;

public class PowerManagerAndroid
{
	private PowerManager.WakeLock mWakeLock = null;
	private static final String kTag = "Electronic Arts";
    
    PowerManagerAndroid()
    {
    }
    
    /**
     * True keeps the screen on with a wake lock tagged kTag, acquired once however often it is
     * asked; false releases it if it is held.
     */
    void ApplyKeepAwake(boolean funcIsKeepAwakeOn) 
    {
        if (funcIsKeepAwakeOn)
        {
            if (mWakeLock == null)
            {
                PowerManager pm = (PowerManager) MainActivity.GetInstance().getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, kTag);
            }
            if (!mWakeLock.isHeld())
            {
                mWakeLock.acquire();
            }
        }
        else if (mWakeLock != null && mWakeLock.isHeld())
        {
            mWakeLock.release();
        }
    }    
}
