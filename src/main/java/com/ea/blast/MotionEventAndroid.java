/*
 * Forwards touch and generic motion events to native code and keeps no state of its own. A touch
 * is split into one native call per pointer, each with that pointer's own action. Generic motion
 * is forwarded only from pointer-class or trackball-class sources.
 */
package com.ea.blast;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Hands touches, and mouse, trackball and hover motion, to the native code.
 */
public class MotionEventAndroid
{
    public boolean onTouchEvent(MotionEvent ev)
    {
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        for (int i = 0; i < ev.getPointerCount(); i++)
        {
            // A pointer down or up concerns only the pointer at the action index; the other
            // pointers of the event are reported as moving.
            int pointerAction = action;
            // Example: a second finger lands at pointer index 1, and the event carries both
            // pointers, so index 0 is sent as ACTION_MOVE and index 1 as ACTION_POINTER_DOWN.
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) && i != actionIndex)
            {
                pointerAction = MotionEvent.ACTION_MOVE;
            }
            NativeOnTouchEvent(pointerAction, ev.getPointerId(i), ev.getX(i), ev.getY(i));
        }
        // Every touch is consumed, whatever its action.
        return true;
    }

    public boolean onGenericMotionEvent(MotionEvent ev)
    {
        // Mouse and hover events come from pointer sources, trackball events from the trackball
        // class. Joystick motion is left to the game controller.
        if (ev.isFromSource(InputDevice.SOURCE_CLASS_POINTER) || ev.isFromSource(InputDevice.SOURCE_CLASS_TRACKBALL))
        {
            // getX and getY without an index read pointer index 0, so only that pointer's position
            // is sent.
            NativeOnGenericMotionEvent(ev.getSource(), ev.getActionMasked(), ev.getX(), ev.getY());
            return true;
        }
        return false;
    }

    // Called from onTouchEvent() once per pointer
    public native void NativeOnTouchEvent(final int action, final int pointerId, final float x, final float y);

    // Called from onGenericMotionEvent()
    public native void NativeOnGenericMotionEvent(final int source, final int action, final float x, final float y);
}
