/*
 * Wraps one Controller from the pad library. The constructor obtains it for the activity returned
 * by MainActivity.GetInstance, initializes it and registers a listener. The three lifecycle
 * methods are passed straight on to the Controller. The listener turns the pad's key, motion and
 * connection-state events into native calls that carry no device id.
 */
package com.ea.blast;

import android.os.Handler;
import android.os.Looper;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

/**
 * Connects a Moga gamepad and hands its buttons, axes and connection state to the native code.
 * The native code creates it and sets it with MainActivity.SetMogaGameController; the
 * connection then follows the activity: resumed, paused and released on destroy.
 */
public class GameControllerMogaAndroid
{
    public GameControllerMogaAndroid()
    {
        mController = Controller.getInstance(MainActivity.GetInstance());
        mController.init();
        // The pad's events arrive on the UI thread, as the activity's own input does.
        mController.setListener(mListener, new Handler(Looper.getMainLooper()));
    }

    public void onResume()
    {
        mController.onResume();
    }

    public void onPause()
    {
        mController.onPause();
    }

    public void onDestroy()
    {
        mController.exit();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setListener is called.
     */
    private final ControllerListener mListener = new ControllerListener()
    {
        public void onKeyEvent(KeyEvent event)
        {
            // Any action other than ACTION_DOWN, a release included, is sent as not pressed.
            NativeOnMogaKey(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN);
        }

        public void onMotionEvent(MotionEvent event)
        {
            // All six axes are read from every motion event and sent one at a time.
            for (int axis : kAxes)
            {
                NativeOnMogaAxis(axis, event.getAxisValue(axis));
            }
        }

        public void onStateEvent(StateEvent event)
        {
            // Other kinds of state are ignored; for a connection event, any action other than
            // ACTION_CONNECTED is reported as false.
            if (event.getState() == StateEvent.STATE_CONNECTION)
            {
                NativeOnMogaConnectionChanged(event.getAction() == StateEvent.ACTION_CONNECTED);
            }
        }
    };

    /**
     * Covers the sticks and triggers only; unlike the generic controller, the hat axes are not
     * read.
     */
    private static final int[] kAxes =
    {
        MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
        MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER
    };

    private Controller mController;

    // Called when a pad button is pressed (true) or released (false)
    public native void NativeOnMogaKey(final int keyCode, final boolean pressed);

    // Called once per stick and trigger axis when the pad moves
    public native void NativeOnMogaAxis(final int axis, final float value);

    // Called when the pad connects (true) or disconnects (false)
    public native void NativeOnMogaConnectionChanged(final boolean connected);
}
