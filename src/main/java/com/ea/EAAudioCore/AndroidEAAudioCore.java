/*
 * Creates one streaming 16-bit PCM AudioTrack at the device's native music output rate and hands
 * it to native code, along with a buffer size, the channel count and a flag for whether other
 * music is playing. Static fields hold the shared state: sInit makes repeated Startup calls do
 * nothing until Shutdown runs, and sIsOtherMusicPlaying is filled in only by the Activity overload
 * before it delegates to Startup.
 */
package com.ea.EAAudioCore;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AndroidEAAudioCore {

    public static AudioTrack sAudioTrack;

    private native static void Init(AudioTrack audioTrack, int buffersSize, int numChannels, int nativeOutputSampleRate, int otherMusicIsPlaying);
    private native static void Release();

    private static boolean sInit = false;
    /**
     * Stays -1 when no Activity overload has queried the AudioManager; otherwise it is 0 or 1.
     */
    private static int sIsOtherMusicPlaying = -1;

    public static void Startup() {

        final int kNumChannels = 1;
        Startup(kNumChannels);
    }

    public static void Startup(final int kNumChannels) {

        if(!sInit)
        {
            // Clamp the channel count to at most stereo (1 = mono, 2 = stereo).
            final int kClampedNumChannels = (kNumChannels > 2 ? 2 : kNumChannels);

            final int kNativeOutputSampleRate = (AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC));
            final int kChannelConfiguration = ((kClampedNumChannels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
            final int kAudioEncodingPcm16Bit = AudioFormat.ENCODING_PCM_16BIT;

            // The smallest buffer the platform accepts for this rate, channel layout and encoding
            // is used for the AudioTrack itself.
            final int kBufferSize = AudioTrack.getMinBufferSize(kNativeOutputSampleRate, kChannelConfiguration, kAudioEncodingPcm16Bit);
            sAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, kNativeOutputSampleRate, kChannelConfiguration, kAudioEncodingPcm16Bit, kBufferSize, AudioTrack.MODE_STREAM);

            // Initialize the native code
            final int buffersSize = kBufferSize * 2;
            // Native code is told twice the track's minimum size, so a 3840-byte minimum gives
            // 7680.
            Init(sAudioTrack, buffersSize, kClampedNumChannels, kNativeOutputSampleRate, sIsOtherMusicPlaying);
            // Set only after Init succeeds, so an exception above leaves startup retryable.
            sInit = true;
        }
    }

    public static void Startup(Activity activity, final int kNumChannels) {

        if(!sInit)
        {
            final AudioManager kAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Record whether another app is already playing music, so the native side can take it into account.
            if (!kAudioManager.isMusicActive()) {
                sIsOtherMusicPlaying = 0;
            } else {
                sIsOtherMusicPlaying = 1;
            }

            Startup(kNumChannels);
        }
    }

    public static void Shutdown() {

        if(sInit)
        {
            // Pending queued samples are discarded before the track is released.
            sAudioTrack.flush();
            sAudioTrack.release();

            Release();
            sInit = false;
            // Reset so a later Startup without an Activity passes -1 again instead of a stale
            // value.
            sIsOtherMusicPlaying = -1;
        }
    }
}
