/*
 * Drives the game activity through its lifecycle, configuration, key, touch, GL config, audio, web
 * script, helper and NFC paths. Every native entry point is shadowed to append one space-joined
 * line to the shared list L. Each test then compares L, or the Android state the activity changed,
 * with what it expects. setUp resets the host, places an expansion file, shuts audio down and
 * clears L, so every test starts from the same process state. start builds the activity with an
 * optional intent and drains the main looper.
 */
package com.ea.blast;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.*;
import static com.ea.game.monopolyclassic.MonopolyClassic.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.database.*;
import android.media.*;
import android.net.Uri;
import android.net.wifi.*;
import android.nfc.*;
import android.opengl.GLSurfaceView;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.ea.EAAudioCore.AndroidEAAudioCore;
import com.ea.InAppWebBrowser.*;
import com.ea.game.monopolyclassic.LicenceTest;
import com.ea.game.monopolyclassic.MonopolyClassic;

import host.Host;

import java.lang.reflect.*;
import java.util.*;

import javax.microedition.khronos.egl.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTest.SM.class, GameTest.SR.class, GameTest.SK.class, GameTest.ST.class, GameTest.SG.class, GameTest.SW.class, GameTest.SA.class, GameTest.SE.class, LicenceTest.Hang.class})
public class GameTest
{
    // Shared by every shadow and cleared in setUp, so its order is the order in which the activity
    // called into native code.
    static List<String> L = new ArrayList<>();
    // Arguments are joined with single spaces, so l("size", 800, 480) stores "size 800 480".
    static void l(Object... a) { L.add(android.text.TextUtils.join(" ", a)); }

    @Implements(MainActivity.class) public static class SM extends ShadowActivity {
        @RealObject MainActivity r;
        @Implementation public void NativeOnCreate() { l("create"); }
        @Implementation public void NativeOnResume(boolean f) { l("resume", f); }
        /**
         * Logs whether the activity already counts as suspended when the native pause arrives; the
         * lifecycle test expects true.
         */
        @Implementation public void NativeOnPause() { l("pause", r.IsActivitySuspended()); }
        @Implementation public void NativeOnStop() { l("stop"); }
        @Implementation public void NativeOnWindowFocusChanged(boolean f) { l("focus", f); }
        @Implementation public void NativeOnLowMemory() { l("lowmem"); }
        @Implementation public void NativeOnOrientationChanged() { l("orient"); }
    }
    @Implements(AndroidRenderer.class) public static class SR {
        @Implementation public void NativeOnSurfaceCreated() { l("surface"); }
        @Implementation public void NativeOnSurfaceChanged(int w, int h) { l("size", w, h); }
        @Implementation public void NativeOnDrawFrame() { l("draw"); }
    }
    @Implements(PhysicalKeyboardAndroid.class) public static class SK {
        @Implementation public void NativeOnKeyDown(int k, int c) { l("kd", k, c); }
        @Implementation public void NativeOnKeyUp(int k, int c) { l("ku", k, c); }
        @Implementation public void NativeOnHardwareKeyboardAvailable(boolean b) { l("hk", b); }
    }
    @Implements(MotionEventAndroid.class) public static class ST {
        @Implementation public void NativeOnTouchEvent(int a, int p, float x, float y) { l("t", a, p, x, y); }
        @Implementation public void NativeOnGenericMotionEvent(int s, int a, float x, float y) { l("g", s, a, x, y); }
    }
    @Implements(GameControllerGenericAndroid.class) public static class SG {
        @Implementation public void NativeOnButtonDown(int d, int k) { l("bd", d, k); }
        @Implementation public void NativeOnButtonUp(int d, int k) { l("bu", d, k); }
        /**
         * Zero axis values are dropped, so only axes that moved appear in L.
         */
        @Implementation public void NativeOnAxis(int d, int a, float v) { if (v != 0) l("ax", d, a, v); }
    }
    @Implements(InAppWebBrowserWebViewClient.class) public static class SW {
        @Implementation public void NativeOnJavascriptResult(String r, String o, String f, String i) { l("js", r, o, f, i); }
        @Implementation public void NativeOnJavascriptNotification(String n) { l("jn", n); }
    }
    @Implements(AndroidEAAudioCore.class) public static class SA {
        @Implementation protected static void Init(AudioTrack t, int b, int c, int r, int o) { l("init", b, c, r, o); }
        @Implementation protected static void Release() { l("release"); }
    }
    // Stands in for an EGL config and carries its red, green, blue, alpha and depth sizes in that
    // order, as egl below reads them.
    static class Cfg extends EGLConfig { int[] v; }

    ActivityController<MonopolyClassic> c;
    MonopolyClassic a;

    @Before public void setUp() throws Exception
    {
        Host.resetGame();
        MainActivity.mPendingNFCList.clear();
        // Every test here starts with this expansion file in place; the number is passed as it
        // stands.
        Host.placeExpansionFile(280343833);
        // Stops any audio core left from an earlier test, so start logs a fresh init.
        AndroidEAAudioCore.Shutdown();
        L.clear();
    }


    void start(Intent i) { c = Robolectric.buildActivity(MonopolyClassic.class, i).setup(); a = c.get(); idle(); }
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    // Reads a private GLSurfaceView field by reflection to reach the renderer or config chooser
    // the activity installed.
    static Object field(Object o, String n) throws Exception { Field f = GLSurfaceView.class.getDeclaredField(n); f.setAccessible(true); return f.get(o); }
    // Action 0 is down and 1 is up; device id 7 is what reappears as the first number of the bd
    // and bu lines.
    static KeyEvent key(boolean down, int code, int source) { return new KeyEvent(0, 0, down ? 0 : 1, code, 0, 0, 7, 0, 0, source); }

    @Test public void lifeCycle() throws Exception
    {
        start(null);
        // The renderer callbacks are called by hand, so surface, size and draw appear in L at
        // known points.
        GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) field(a.mGLView, "mRenderer");
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 800, 480);
        r.onDrawFrame(null);
        c.windowFocusChanged(false);
        // Losing focus switches rendering to on demand, and regaining focus switches it back to
        // continuous.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, a.mGLView.getRenderMode());
        c.windowFocusChanged(true);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, a.mGLView.getRenderMode());
        InputMethodManager im = a.getSystemService(InputMethodManager.class);
        shadowOf(a).setCurrentFocus(a.mGLView);
        im.showSoftInput(a.mGLView, 0);
        c.pause();
        assertFalse(shadowOf(im).isSoftInputVisible());
        // This frame is drawn while paused and logs nothing; only the frame after resume adds
        // draw.
        r.onDrawFrame(null);
        c.resume();
        r.onDrawFrame(null);
        c.pause().stop();
        a.onLowMemory();
        Configuration n = new Configuration(a.getResources().getConfiguration());
        n.orientation = Configuration.ORIENTATION_LANDSCAPE;
        n.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        a.onConfigurationChanged(n);
        a.onConfigurationChanged(n);
        n.orientation = Configuration.ORIENTATION_PORTRAIT;
        n.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        a.onConfigurationChanged(n);
        // The init line holds platform-dependent buffer sizes, so it is removed by position, right
        // after create, before the exact compare.
        assertTrue(L.remove(1).startsWith("init"));
        // The two identical landscape changes both log hk true but orient only once, so orient
        // follows a real orientation change; the portrait change logs hk false and orient.
        assertEquals(asList("create", "resume false", "surface", "size 800 480", "draw", "focus false", "focus true", "pause true",
            "resume true", "draw", "pause true", "stop", "lowmem", "hk true", "orient", "hk true", "hk false", "orient"), L);
    }

    @Test public void rotationAndKeyboardKeepGame() throws Exception
    {
        start(null);
        L.clear();
        Configuration n = new Configuration(a.getResources().getConfiguration());
        n.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swapping the dp sizes makes the new configuration look like a real rotation.
        n.screenWidthDp = n.screenHeightDp;
        n.screenHeightDp = n.smallestScreenWidthDp;
        c.configurationChange(n);
        n = new Configuration(n);
        n.keyboard = Configuration.KEYBOARD_QWERTY;
        n.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        c.configurationChange(n);
        // configurationChange recreates the activity unless it handles the change itself, so the
        // same instance shows that rotation and keyboard changes keep the running game.
        assertSame(a, c.get());
        assertFalse(a.isFinishing());
        // The keyboard change logs only hk true because the orientation stayed landscape.
        assertEquals(asList("hk false", "orient", "hk true"), L);
    }

    @Test public void keys() throws Exception
    {
        start(null);
        L.clear();
        int kb = InputDevice.SOURCE_KEYBOARD, pad = InputDevice.SOURCE_GAMEPAD;
        assertTrue(a.onKeyDown(KEYCODE_A, key(true, KEYCODE_A, kb)));
        assertTrue(a.onKeyUp(KEYCODE_A, key(false, KEYCODE_A, kb)));
        // Volume keys are not consumed, so the system still handles them.
        assertFalse(a.onKeyDown(KEYCODE_VOLUME_UP, key(true, KEYCODE_VOLUME_UP, kb)));
        a.dispatchKeyEvent(key(true, KEYCODE_BACK, kb));
        a.dispatchKeyEvent(key(false, KEYCODE_BACK, kb));
        // Back reaches native as keycode 4 with no character, and the activity stays open.
        assertFalse(a.isFinishing());
        a.SetGenericGameController(new GameControllerGenericAndroid());
        // With a generic controller set, a gamepad button goes to bd and bu as device 7 with
        // KEYCODE_BUTTON_A (96), while a keyboard A still goes to kd.
        assertTrue(a.onKeyDown(KEYCODE_BUTTON_A, key(true, KEYCODE_BUTTON_A, pad)));
        assertTrue(a.onKeyUp(KEYCODE_BUTTON_A, key(false, KEYCODE_BUTTON_A, pad)));
        assertTrue(a.onKeyDown(KEYCODE_A, key(true, KEYCODE_A, kb)));
        // kd 29 97 is KEYCODE_A with its character a.
        assertEquals(asList("kd 29 97", "ku 29 97", "kd 4 0", "ku 4 0", "bd 7 96", "bu 7 96", "kd 29 97"), L);
    }

    @Test public void touches() throws Exception
    {
        start(null);
        L.clear();
        PointerProperties p0 = new PointerProperties(), p1 = new PointerProperties();
        p0.id = 0;
        p1.id = 5;
        PointerCoords c0 = new PointerCoords(), c1 = new PointerCoords();
        c0.x = 10; c0.y = 20; c1.x = 30; c1.y = 40;
        PointerProperties[] pp = {p0, p1};
        // A pointer-down on index 1 logs one t line per pointer: id 0 with action 2 (move) and id
        // 5 with action 5 (pointer down), each with its own coordinates.
        assertTrue(a.mGLView.dispatchTouchEvent(obtain(0, 0, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 2, pp, new PointerCoords[] {c0, c1}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)));
        assertTrue(a.onTouchEvent(obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0)));
        MotionEvent m = obtain(0, 0, ACTION_HOVER_MOVE, 1, 2, 0);
        // A mouse hover goes to the generic path as source 8194 with action 7.
        m.setSource(InputDevice.SOURCE_MOUSE);
        a.onGenericMotionEvent(m);
        a.SetGenericGameController(new GameControllerGenericAndroid());
        c1.setAxisValue(AXIS_HAT_X, 1);
        // With a controller set, a joystick event from device 3 logs each non-zero axis: X 30, Y
        // 40 and hat X 1, numbered 0, 1 and 15.
        a.onGenericMotionEvent(obtain(0, 0, ACTION_MOVE, 1, pp, new PointerCoords[] {c1}, 0, 0, 1, 1, 3, 0, InputDevice.SOURCE_JOYSTICK, 0));
        a.onGenericMotionEvent(m);
        assertEquals(asList("t 2 0 10.0 20.0", "t 5 5 30.0 40.0", "t 1 0 50.0 60.0", "g 8194 7 1.0 2.0",
            "ax 3 0 30.0", "ax 3 1 40.0", "ax 3 15 1.0", "g 8194 7 1.0 2.0"), L);
    }

    static EGLConfig cfg(int... v) { Cfg c = new Cfg(); c.v = v; return c; }
    // Shadows EGLImpl's constructor and native class setup, so the anonymous subclass in egl can
    // be built without native code.
    @org.robolectric.annotation.internal.DoNotInstrument @Implements(className = "com.google.android.gles_jni.EGLImpl") public static class SE {
        @Implementation protected void __constructor__() { }
        @Implementation protected static void _nativeClassInit() { }
    }
    static EGL10 egl(EGLConfig... cs)
    {
        return new com.google.android.gles_jni.EGLImpl() {
            // Copies the first n configs when an output array is given and always reports how many
            // exist, so the chooser can size its array first.
            public boolean eglChooseConfig(EGLDisplay d, int[] l, EGLConfig[] o, int n, int[] k) { if (o != null) System.arraycopy(cs, 0, o, 0, n); k[0] = cs.length; return true; }
            // The five size attributes are read from the Cfg in order; any other attribute reads
            // as 0.
            public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { int i = asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE).indexOf(a); v[0] = i < 0 ? 0 : ((Cfg) c).v[i]; return true; }
        };
    }

    @Test public void configChooser() throws Exception
    {
        start(null);
        GLSurfaceView.EGLConfigChooser ch = (GLSurfaceView.EGLConfigChooser) field(a.mGLView, "mEGLConfigChooser");
        EGLConfig[] cs = {cfg(8, 8, 8, 8, 24), cfg(5, 6, 5, 0, 8), cfg(5, 6, 5, 0, 16)};
        // Of 8888 with depth 24, 565 with depth 8 and 565 with depth 16, only the last is chosen.
        assertSame(cs[2], ch.chooseConfig(egl(cs), null));
        // With only the 8888 config on offer the chooser finds no match and returns null.
        assertNull(ch.chooseConfig(egl(cs[0]), null));
        // An empty config list makes the chooser throw IllegalArgumentException.
        try { ch.chooseConfig(egl(), null); fail(); } catch (IllegalArgumentException e) { }
    }

    @Test public void audio() throws Exception
    {
        start(null);
        // Minimum buffer sizes are read here so the expected init lines need no fixed numbers; the
        // core asks for twice the minimum.
        int mono = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int stereo = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack t = AndroidEAAudioCore.sAudioTrack;
        assertEquals(48000, t.getSampleRate());
        shadowOf(a.getSystemService(AudioManager.class)).setIsMusicActive(true);
        AndroidEAAudioCore.Startup(a, 3);
        AndroidEAAudioCore.Shutdown();
        // Shutdown leaves the old track uninitialized; the next Startup builds a new one.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, t.getState());
        AndroidEAAudioCore.Startup(a, 3);
        assertEquals(2, AndroidEAAudioCore.sAudioTrack.getChannelCount());
        // The Startup made while audio already ran logs nothing. Only after release does Startup
        // init again, now with 2 channels and the stereo buffer, once music was marked active.
        assertEquals(asList("create", "init " + 2 * mono + " 1 48000 -1", "resume false", "release", "init " + 2 * stereo + " 2 48000 1"), L);
    }

    @Test public void scripts() throws Exception
    {
        // No activity is started: the script bridge forwards results and notifications straight to
        // the native callbacks.
        JavascriptInterface j = new JavascriptInterface(new InAppWebBrowserWebViewClient());
        j.ReceiveResult("{\"a\":1}", "obj", "fn", "42");
        j.Notify("closed");
        assertEquals(asList("js {\"a\":1} obj fn 42", "jn closed"), L);
    }

    @Test public void engineHelpers() throws Exception
    {
        start(null);
        shadowOf(a.getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(CheckAnotherMusicPlayAndroid(false));
        // With music active, false as the argument gives true and true gives false.
        assertFalse(CheckAnotherMusicPlayAndroid(true));
        ShadowActivity s = shadowOf(a);
        LaunchMusicInterface();
        // With no audio in the media store, nothing is launched.
        assertNull(s.getNextStartedActivity());
        ContentValues v = new ContentValues();
        v.put("mime_type", "audio/mpeg");
        a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        v.put("mime_type", "audio/ogg");
        a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        LaunchMusicInterface();
        Intent i = s.getNextStartedActivity();
        // With two audio rows, the intent views the first one inserted, id 1, with its own MIME
        // type.
        assertEquals("content://media/external/audio/media/1 audio/mpeg", i.getData() + " " + i.getType());
        togglePauseUserMusic();
        pauseUserMusic();
        List<Intent> b = shadowOf(a.getApplication()).getBroadcastIntents();
        assertEquals("togglepause pause", b.get(0).getStringExtra("command") + " " + b.get(1).getStringExtra("command"));
        WifiManager w = a.getSystemService(WifiManager.class);
        w.setWifiEnabled(false);
        assertFalse(isWifiAvailable() || isWifiConnected());
        w.setWifiEnabled(true);
        assertTrue(isWifiAvailable());
        // Wi-Fi that is on but not associated counts as available but not connected; a COMPLETED
        // supplicant state then makes it connected.
        assertFalse(isWifiConnected());
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(w).setConnectionInfo(wi);
        assertTrue(isWifiConnected());
        assertTrue(minimizeApp());
        assertTrue(s.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        assertEquals(m.widthPixels + "x" + m.heightPixels, a.getDisplayWidth() + "x" + a.getDisplayHeight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getNaturalOrientation());
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The default display reads as portrait; reporting rotation 90 for the same display turns
        // the answer to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getNaturalOrientation());
        PowerManagerAndroid pw = new PowerManagerAndroid();
        pw.ApplyKeepAwake(true);
        pw.ApplyKeepAwake(true);
        // Two keep-awake calls in a row leave one latest wake lock, which false releases and a
        // later true takes again.
        PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
        assertEquals("Electronic Arts", shadowOf(wl).getTag());
        pw.ApplyKeepAwake(false);
        assertFalse(wl.isHeld());
        pw.ApplyKeepAwake(true);
        assertTrue(wl.isHeld());
        finishActivity();
        assertTrue(a.isFinishing());
    }

    @Test public void sdCardAndNfc() throws Exception
    {
        Intent t = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createUri("http://a"))});
        start(t);
        c.pause().resume();
        // The NFC intent the activity started with is queued once across the pause and resume, and
        // a new intent adds a second entry.
        assertEquals(1, MainActivity.mPendingNFCList.size());
        c.newIntent(t).pause().resume();
        assertEquals(2, MainActivity.mPendingNFCList.size());
        Intent u = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard"));
        a.sendBroadcast(u);
        idle();
        // While the app is on internal storage, an unmount broadcast is ignored.
        assertFalse(a.IsAppInstalledOnSdCard());
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertTrue(a.IsAppInstalledOnSdCard());
        a.sendBroadcast(u);
        // Once the flag says the app lives on external storage, the next unmount ends the process
        // with status 1, which Host raises as ExitCalled from the looper.
        try { idle(); fail(); } catch (Host.ExitCalled e) { assertEquals(1, e.status); }
    }
}
