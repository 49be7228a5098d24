// Stand-in for the Moga controller SDK's Controller (com.bda.controller), which no registry serves.
// Only the calls GameControllerMogaAndroid makes. No Moga pad and no Moga service exist on this
// host: init() finds no service, so no pad connects and the listener never receives an event.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public final class Controller
{
    private Context mContext;
    private ControllerListener mListener;
    private Handler mHandler;

    private Controller(Context context)
    {
        mContext = context;
    }

    public static Controller getInstance(Context context)
    {
        return new Controller(context);
    }

    /**
     * Connects to the Moga service. There is none on this host, so it returns false.
     */
    public boolean init()
    {
        return false;
    }

    /**
     * The listener would receive the pad's events on the handler's thread.
     */
    public void setListener(ControllerListener listener, Handler handler)
    {
        mListener = listener;
        mHandler = handler;
    }

    public void onResume()
    {
        // The service would resume sending events; no service is connected here.
    }

    public void onPause()
    {
        // The service would stop sending events; no service is connected here.
    }

    /**
     * Releases the controller: the listener and the context are dropped.
     */
    public void exit()
    {
        mListener = null;
        mHandler = null;
        mContext = null;
    }
}
