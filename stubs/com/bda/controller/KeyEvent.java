// Stand-in for the Moga controller SDK's key event (com.bda.controller): a pad button pressed or
// released. Key codes are Android's gamepad key codes.
package com.bda.controller;

public final class KeyEvent
{
    public static final int ACTION_DOWN = 0;

    private final int mKeyCode;
    private final int mAction;

    public KeyEvent(int keyCode, int action)
    {
        mKeyCode = keyCode;
        mAction = action;
    }

    public int getKeyCode()
    {
        return mKeyCode;
    }

    public int getAction()
    {
        return mAction;
    }
}
