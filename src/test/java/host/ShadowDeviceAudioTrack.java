/*
 * Robolectric shadow of AudioTrack whose only change is the static native output-rate query, so
 * every stream type reads DEVICE_SAMPLE_RATE, 48000 Hz, instead of the inherited shadow's answer.
 */
package host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio device: under Robolectric the native output rate is 0, which a real
 * device never reports.
 */
@Implements(AudioTrack.class)
public class ShadowDeviceAudioTrack extends ShadowAudioTrack
{
    public static final int DEVICE_SAMPLE_RATE = 48000;

    @Implementation
    protected static int native_get_output_sample_rate(int streamType)
    {
        return DEVICE_SAMPLE_RATE;
    }
}
