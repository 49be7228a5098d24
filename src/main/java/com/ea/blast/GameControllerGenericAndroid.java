/*
 * Filters input events down to those from gamepads or joysticks and forwards them to native code,
 * keyed by device id. A key press or release becomes a button call, and each joystick move becomes
 * one native call per listed axis. Returning false hands the event back to the caller for other
 * handling.
 */
package com.ea.blast;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hands the buttons and axes of gamepads and joysticks to the native code. The native code
 * creates it and sets it with MainActivity.SetGenericGameController.
 */
public class GameControllerGenericAndroid
{
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only a controller's own keys are taken; any other key falls through to the keyboard.
        if (!IsFromGameController(event.getSource()))
        {
            return false;
        }
        NativeOnButtonDown(event.getDeviceId(), keyCode);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!IsFromGameController(event.getSource()))
        {
            return false;
        }
        NativeOnButtonUp(event.getDeviceId(), keyCode);
        return true;
    }

    public boolean onGenericMotionEvent(MotionEvent ev)
    {
        // Only moves are forwarded; any other joystick action, and all motion from other sources,
        // returns false.
        if (!ev.isFromSource(InputDevice.SOURCE_JOYSTICK) || ev.getActionMasked() != MotionEvent.ACTION_MOVE)
        {
            return false;
        }
        // Every axis in kAxes is sent on each move, including unchanged ones, so each event makes
        // eight native calls.
        for (int axis : kAxes)
        {
            NativeOnAxis(ev.getDeviceId(), axis, ev.getAxisValue(axis));
        }
        return true;
    }

    private static boolean IsFromGameController(int source)
    {
        // Every bit of the gamepad or joystick constant must be present for a match; other bits,
        // such as a keyboard's, may be set as well.
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    // Both sticks, the hat (d-pad) and the analog triggers.
    private static final int[] kAxes =
    {
        MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
        MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER
    };

    // Called from onKeyDown() for a controller's key
    public native void NativeOnButtonDown(final int deviceId, final int keyCode);

    // Called from onKeyUp() for a controller's key
    public native void NativeOnButtonUp(final int deviceId, final int keyCode);

    // Called from onGenericMotionEvent() once per axis of a joystick move
    public native void NativeOnAxis(final int deviceId, final int axis, final float value);
}
