/*
 * Helpers for the tests around the game activity. resetGame installs a security manager that turns
 * System.exit calls made from the game's packages into an ExitCalled exception, and it clears
 * MainActivity's static instance state between tests. placeExpansionFile creates the main
 * expansion file of a chosen size where start looks for it. runStartedServices does the platform's
 * part for services the app started: it creates and starts each one and hands its binder to
 * bindService and to bindings already waiting.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.ea.blast.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** What the tests and the start need of the host around the game activity. */
public final class Host
{
    /** Thrown in place of ending the JVM where the code calls System.exit. */
    public static final class ExitCalled extends SecurityException
    {
        /**
         * The status the game passed to System.exit.
         */
        public final int status;

        ExitCalled(int status)
        {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static final class NoExit extends SecurityManager
    {
        /**
         * Left empty so that installing this manager refuses nothing apart from the exits below.
         */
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
        // Installed only once; later calls keep the same manager.
        if (!(System.getSecurityManager() instanceof NoExit))
            System.setSecurityManager(new NoExit());
        // MainActivity's private static activityExists flag and its instance are cleared, so the
        // next activity built in this JVM is treated as the first.
        Field exists = MainActivity.class.getDeclaredField("activityExists");
        exists.setAccessible(true);
        exists.setBoolean(null, false);
        MainActivity.instance = null;
    }

    /** Puts the main expansion file of this build, of the given size, where the game looks for it. */
    public static File placeExpansionFile(long size) throws Exception
    {
        String pkg = "com.renmelor.monopoly_row_wf";
        // The path is Android/obb/<package>/main.1.<package>.obb under external storage.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(obb, "rw"))
        {
            // Only the length is set; no content is written.
            f.setLength(size);
        }
        return obb;
    }

    /**
     * Does Android's part for the services the app started: creates and starts each, lets bindService reach it and
     * connects the bindings made before it ran (Robolectric answered those with no binder). Returns the services.
     */
    public static List<Service> runStartedServices(Application app) throws Exception
    {
        ShadowApplication sa = Shadows.shadowOf(app);
        Map<ComponentName, IBinder> binders = new LinkedHashMap<>();
        List<Service> services = new ArrayList<>();
        // Drains the queue of started-service intents until it is empty.
        for (Intent i; (i = sa.getNextStartedService()) != null; )
        {
            // Robolectric lists the intents of bindService here too.
            ComponentName cn = i.getComponent();
            // A component already created is skipped, so a bind intent for it does not create a
            // second service.
            if (binders.containsKey(cn))
                continue;
            // Builds the service with its intent, then runs onCreate and onStartCommand with flags
            // 0 and start id 1.
            Service s = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1).get();
            binders.put(cn, s.onBind(i));
            // Later bindService calls for this component then receive this binder.
            sa.setComponentNameAndServiceForBindService(cn, binders.get(cn));
            services.add(s);
        }
        // Which service a waiting binding is for is not known here: only a single service is connected.
        if (binders.size() == 1)
            for (Map.Entry<ComponentName, IBinder> e : binders.entrySet())
                for (ServiceConnection c : sa.getBoundServiceConnections())
                    c.onServiceConnected(e.getKey(), e.getValue());
        // Runs the work that creating, starting and connecting posted to the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return services;
    }
}
