/*
 * Forwards key events to native code together with the character each key types and returns true
 * for them, so the caller stops handling them. The volume keys are not forwarded and return false.
 * A configuration change reports whether a hardware keyboard is exposed.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Hands the key presses and releases of a physical keyboard, and its availability, to the native
 * code.
 */
public class PhysicalKeyboardAndroid
{
    public boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        if (IsHandledBySystem(keyCode))
        {
            return false;
        }
        // getUnicodeChar applies the event's meta state, so shift plus a letter key sends the
        // uppercase character.
        NativeOnKeyDown(keyCode, event.getUnicodeChar());
        return true;
    }

    public boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        if (IsHandledBySystem(keyCode))
        {
            return false;
        }
        NativeOnKeyUp(keyCode, event.getUnicodeChar());
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only HARDKEYBOARDHIDDEN_NO counts as available; both YES and UNDEFINED are reported as
        // false.
        NativeOnHardwareKeyboardAvailable(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    // The volume keys stay with Android, which applies them to the music stream chosen in
    // MainActivity.SetCommonPreferences.
    private boolean IsHandledBySystem(int keyCode)
    {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    // Called from OnKeyDown() with the key code and the character it types (0 if none)
    public native void NativeOnKeyDown(final int keyCode, final int unicodeChar);

    // Called from OnKeyUp()
    public native void NativeOnKeyUp(final int keyCode, final int unicodeChar);

    // Called from onConfigurationChanged()
    public native void NativeOnHardwareKeyboardAvailable(final boolean available);
}
