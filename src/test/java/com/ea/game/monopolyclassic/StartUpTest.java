/*
 * Robolectric tests of what the game activity does at start, depending on the files it finds. They
 * cover moving old saves from the external app folder into internal files, clearing the data
 * directory and the external games folder, and choosing between the licence step and the download.
 * That choice rests on the expansion file's size and on the "Copied" loading indicator. The fields
 * fix the paths: old is external Android/data/<package>, data is the app's data directory (the
 * parent of the cache directory), and in is the internal files directory.
 */
package com.ea.game.monopolyclassic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Environment;

import com.renmelor.monopoly_row_wf.R;

import host.Host;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest
{
    /**
     * An expansion file of this size leads to the licence step; one byte less leads to the
     * download.
     */
    static final long SIZE = 280343833;
    Application app = RuntimeEnvironment.getApplication();
    File ext = Environment.getExternalStorageDirectory();
    File old = new File(ext, "Android/data/" + app.getPackageName());
    File data = app.getCacheDir().getParentFile();
    File in = app.getFilesDir();

    static File mk(File dir, String name) throws Exception
    {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // The content is the file's own name; the tests only look at which files exist.
        new FileWriter(f).append(name).close();
        return f;
    }

    MonopolyClassic start() throws Exception
    {
        Host.resetGame();
        // Clearing the started services lets licence() see only the services of this start.
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(MonopolyClassic.class).setup().get();
    }

    // True when the licence step started, false when the download did
    boolean licence(MonopolyClassic a)
    {
        // Four signs must agree: portrait orientation, mFrameLayout as the content view, no
        // progress bar, and no started service.
        boolean l = a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        assertEquals(l, shadowOf(a).getContentView() == a.mFrameLayout);
        assertEquals(!l, a.findViewById(R.id.progressBar) != null);
        assertEquals(!l, shadowOf(app).getNextStartedService() != null);
        return l;
    }

    String copied()
    {
        return new AndroidTools(app).GetLoadinginfo("Copied");
    }

    @Test
    public void firstStartMigratesOldDataAndDownloads() throws Exception
    {
        // After start, a.sav and b.sav are moved and PrefCurApp.bin is copied. monopoly.dat and
        // sub/c.sav are removed from the old folder and not copied.
        for (String n : new String[] {"a.sav", "b.sav", "monopoly.dat", "sub/c.sav", "PrefCurApp.bin"})
            mk(old, "files/" + n);
        // Unknown entries in the data directory are deleted, but lib and ActiveAcceptance.xml are
        // kept.
        mk(data, "junk/x");
        mk(data, "lib/x.so");
        mk(data, "ActiveAcceptance.xml");
        MonopolyClassic a = start();
        assertFalse(new File(data, "junk").exists());
        assertTrue(new File(data, "lib/x.so").exists() && new File(data, "ActiveAcceptance.xml").exists());
        String[] copiedFiles = in.list();
        Arrays.sort(copiedFiles);
        assertEquals("[PrefCurApp.bin, a.sav, b.sav]", Arrays.toString(copiedFiles));
        String[] left = new File(old, "files").list();
        assertEquals("[PrefCurApp.bin]", Arrays.toString(left));
        assertFalse(licence(a));
        assertEquals("true", copied());

        // These static getters report the last started activity under Robolectric's defaults:
        // density 160, version code "1", name "1.0" and locale "en".
        assertEquals(160, MonopolyClassic.getPixelDensityDPI());
        assertEquals("1", MonopolyClassic.GetVersionCodeFromManifest());
        assertEquals("1.0", MonopolyClassic.getVersionNameFromManifest());
        assertEquals("en", MonopolyClassic.getActivitylocale());
        assertEquals(app.getPackageName(), MonopolyClassic.getActivityPackageName());
        assertFalse(MonopolyClassic.isScreenOptimalForTableTop());
        // On a 1280 × 800 dp screen a new start reports the table-top layout as optimal; the
        // default screen does not.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        start();
        assertTrue(MonopolyClassic.isScreenOptimalForTableTop());
    }

    @Test
    public void oldFoldersAreClearedOnlyWhereNeeded() throws Exception
    {
        // The external games folder is deleted at start, and so is data-directory junk.
        File eamt = mk(ext, "games/com.renmelor.monopolyclassic/x").getParentFile();
        mk(data, "junk/x");
        start();
        assertFalse(eamt.exists() || new File(data, "junk").exists());
        // With the old folder's Expansion.indicate removed and PrefCurApp.bin already in internal
        // files, the old a.sav is not brought in.
        new File(old, "Expansion.indicate").delete();
        mk(old, "files/a.sav");
        mk(in, "PrefCurApp.bin");
        start();
        assertFalse(new File(in, "a.sav").exists());
    }

    @Test
    public void expansionFileChoosesLicenceOrDownload() throws Exception
    {
        // Six cases: indicator true, false or unwritten, each with the exact size and one byte
        // less. Licence follows the size alone. Copied keeps a written value, or when none was
        // written becomes "false" for the exact size and "true" otherwise. a.sav moves in only
        // when no indicator was written. For example, unwritten with SIZE - 1 gives download,
        // "true" and a moved a.sav.
        for (String c : new String[] {"true", "false", null})
            for (long size : new long[] {SIZE, SIZE - 1})
            {
                // Clears the previous round's indicator and saves.
                MonopolyClassic.deleteDataDir(old);
                if (c != null)
                    new AndroidTools(app).writeloadedIndicate(Boolean.parseBoolean(c));
                mk(old, "files/a.sav");
                Host.placeExpansionFile(size);
                String msg = c + " " + size;
                assertEquals(msg, size == SIZE, licence(start()));
                assertEquals(msg, c != null ? c : size == SIZE ? "false" : "true", copied());
                assertEquals(msg, c == null, new File(in, "a.sav").exists());
            }
    }
}
