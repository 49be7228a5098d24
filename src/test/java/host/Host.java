package host;

import android.os.Environment;

import com.ea.blast.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.security.Permission;

/** What the tests and the start need of the host around the game activity. */
public final class Host
{
    /** Thrown in place of ending the JVM where the code calls System.exit. */
    public static final class ExitCalled extends SecurityException
    {
        public final int status;

        ExitCalled(int status)
        {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static final class NoExit extends SecurityManager
    {
        @Override
        public void checkPermission(Permission perm)
        {
        }

        @Override
        public void checkExit(int status)
        {
            // Only the game's own calls are stopped; the test runner still ends its JVM.
            for (StackTraceElement frame : new Throwable().getStackTrace())
                if (frame.getClassName().startsWith("com.ea.") || frame.getClassName().startsWith("com.renmelor."))
                    throw new ExitCalled(status);
        }
    }

    private Host()
    {
    }

    /** Stops System.exit from ending the JVM, and forgets the game activity of an earlier test. */
    public static void resetGame() throws Exception
    {
        if (!(System.getSecurityManager() instanceof NoExit))
            System.setSecurityManager(new NoExit());
        Field exists = MainActivity.class.getDeclaredField("activityExists");
        exists.setAccessible(true);
        exists.setBoolean(null, false);
        MainActivity.instance = null;
    }

    /** Puts the main expansion file of this build, of the given size, where the game looks for it. */
    public static File placeExpansionFile(long size) throws Exception
    {
        String pkg = "com.renmelor.monopoly_row_wf";
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(obb, "rw"))
        {
            f.setLength(size);
        }
        return obb;
    }
}
