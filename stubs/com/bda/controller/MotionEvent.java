// Stand-in for the Moga controller SDK's motion event (com.bda.controller): the positions of the
// pad's two sticks and two triggers. Axis ids are Android's.
package com.bda.controller;

public final class MotionEvent
{
    public static final int AXIS_X = android.view.MotionEvent.AXIS_X;
    public static final int AXIS_Y = android.view.MotionEvent.AXIS_Y;
    public static final int AXIS_Z = android.view.MotionEvent.AXIS_Z;
    public static final int AXIS_RZ = android.view.MotionEvent.AXIS_RZ;
    public static final int AXIS_LTRIGGER = android.view.MotionEvent.AXIS_LTRIGGER;
    public static final int AXIS_RTRIGGER = android.view.MotionEvent.AXIS_RTRIGGER;

    private final float mX, mY, mZ, mRz, mLTrigger, mRTrigger;

    public MotionEvent(float x, float y, float z, float rz, float lTrigger, float rTrigger)
    {
        mX = x;
        mY = y;
        mZ = z;
        mRz = rz;
        mLTrigger = lTrigger;
        mRTrigger = rTrigger;
    }

    /**
     * 0 for an axis the pad does not have.
     */
    public float getAxisValue(int axis)
    {
        switch (axis)
        {
            case AXIS_X: return mX;
            case AXIS_Y: return mY;
            case AXIS_Z: return mZ;
            case AXIS_RZ: return mRz;
            case AXIS_LTRIGGER: return mLTrigger;
            case AXIS_RTRIGGER: return mRTrigger;
            default: return 0f;
        }
    }
}
