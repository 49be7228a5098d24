// Stand-in for the Moga controller SDK's state event (com.bda.controller): a change of the pad's
// connection.
package com.bda.controller;

public final class StateEvent
{
    public static final int STATE_CONNECTION = 1;

    public static final int ACTION_CONNECTED = 1;

    private final int mState;
    private final int mAction;

    public StateEvent(int state, int action)
    {
        mState = state;
        mAction = action;
    }

    public int getState()
    {
        return mState;
    }

    public int getAction()
    {
        return mAction;
    }
}
