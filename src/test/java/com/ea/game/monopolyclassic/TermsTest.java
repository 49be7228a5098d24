/*
 * Robolectric tests of the terms-acceptance dialog shown once the licence result is granted, and
 * of the static text dialogs. The Hang shadow keeps the real licence check blocked for the whole
 * test, so only the direct onLicenseResultStart calls drive the step. setUp closes a new gate
 * before start, and tearDown opens it and restores the default locale. assertGame checks the game
 * layout: landscape, with mFrameLayout as the first child of the content view.
 */
package com.ea.game.monopolyclassic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmelor.monopoly_row_wf.R;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LicenceTest.Hang.class)
public class TermsTest
{
    /**
     * The locale is saved so that termsLinksAndBack's changes do not leak into later tests.
     */
    private final Locale was = Locale.getDefault();
    private ActivityController<MonopolyClassic> game;
    private MonopolyClassic a;

    @Before
    public void setUp() throws Exception
    {
        // The gate is closed before start so that the background check stays blocked.
        LicenceTest.Hang.gate = new CountDownLatch(1);
        game = LicenceTest.start();
        a = game.get();
    }

    @After
    public void tearDown()
    {
        LicenceTest.Hang.gate.countDown();
        Locale.setDefault(was);
    }

    private Dialog granted()
    {
        // onLicenseResultStart is called directly, as a granted result would call it; the dialog
        // it shows is then the latest one.
        a.onLicenseResultStart();
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog d, int id)
    {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void assertGame()
    {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertSame(a.mFrameLayout, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void acceptedTermsStartGame()
    {
        Dialog d = granted();
        assertTrue(d.isShowing());
        int[] ids = { R.id.textViewHeading, R.id.buttonAccept, R.id.buttonEULA, R.id.buttonPrivacy };
        int[] texts = { R.string.FE_Acceptance_Body, R.string.FE_Acceptance_Accept, R.string.FE_Acceptance_EULA, R.string.FE_About_Body_PrivacyPolicy };
        for (int i = 0; i < ids.length; i++)
            assertEquals(a.getString(texts[i]), text(d, ids[i]));
        // Rotation is handled without recreating the activity, and the dialog is resized each time
        // to 98% of the display's long side and 95% of its short side. For example, on an 800 ×
        // 480 display it is 784 wide and 456 high.
        for (String q : new String[] { "port", "land" })
        {
            RuntimeEnvironment.setQualifiers(q);
            Configuration c = new Configuration(a.getResources().getConfiguration());
            c.orientation = q.equals("land") ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            game.configurationChange(c);
            assertSame(a, game.get());
            Display s = a.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = d.getWindow().getAttributes();
            assertEquals((int) (Math.max(s.getWidth(), s.getHeight()) * 0.98), p.width);
            assertEquals((int) (Math.min(s.getWidth(), s.getHeight()) * 0.95), p.height);
        }
        d.findViewById(R.id.buttonAccept).performClick();
        assertFalse(d.isShowing());
        // Accepting records LicenseAccepted = true in the ActiveAcceptance preferences and
        // switches to the game layout.
        assertTrue(a.getSharedPreferences("ActiveAcceptance", 0).getBoolean("LicenseAccepted", false));
        assertGame();
        // Once accepted, a second grant shows no new dialog and restores landscape even after
        // portrait was requested.
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertSame(d, granted());
        assertGame();
        assertFalse(a.isFinishing());
    }

    @Test
    public void termsLinksAndBack()
    {
        // Each locale maps to the code placed in the terms and privacy addresses: zh-TW to tc,
        // zh-CN to sc, fr-FR to fr.
        String[][] cases = { { "zh", "TW", "tc" }, { "zh", "CN", "sc" }, { "fr", "FR", "fr" } };
        Dialog d = null;
        for (String[] c : cases)
        {
            Locale.setDefault(new Locale(c[0], c[1]));
            d = granted();
            d.findViewById(R.id.buttonEULA).performClick();
            assertEquals("http://tos.ea.com/legalapp/WEBTERMS/US/" + c[2] + "/PC/", shadowOf(a).getNextStartedActivity().getDataString());
            d.findViewById(R.id.buttonPrivacy).performClick();
            assertEquals("http://tos.ea.com/legalapp/WEBPRIVACY/US/" + c[2] + "/PC/", shadowOf(a).getNextStartedActivity().getDataString());
        }
        // Back on the terms dialog closes it and finishes the activity.
        d.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void staticTextDialogs()
    {
        // "eula" and "pp" each open a titled dialog with the matching body text, which the back
        // key closes.
        String[] words = { "eula", "pp" };
        int[][] texts = { { R.string.FE_Acceptance_EULA, R.string.ST_EULA }, { R.string.FE_About_Body_PrivacyPolicy, R.string.ST_PP } };
        for (int i = 0; i < words.length; i++)
        {
            MonopolyClassic.showStaticTextDialog(words[i], a);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(a.getString(texts[i][0]), shadowOf(d).getTitle().toString());
            assertEquals(a.getString(texts[i][1]), text(d, R.id.textContent));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(d.isShowing());
        }
        Dialog last = ShadowDialog.getLatestDialog();
        // "about" shows no new dialog.
        MonopolyClassic.showStaticTextDialog("about", a);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
