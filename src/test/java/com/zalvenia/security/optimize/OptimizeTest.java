/*
 * Robolectric tests drive the optimize screen of MainActivity against a StandInServer that is
 * started before each test and stopped after it. Each test sets storage permissions and package
 * data, then openAndOptimize starts the activity, opens the optimize module and taps its button.
 * Assertions then poll views through shows and AppTestSupport.waitFor. The activity field is
 * shared state that openAndOptimize must fill before any shows predicate is polled. The cases are
 * a found cache that is listed and cleaned, nothing to clean, a scan stopped mid-way followed by a
 * scan with no apps, and a missing storage permission.
 */
package com.zalvenia.security.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenia.security.AppTestSupport;
import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseOptimizeFrag;
import com.zalvenia.security.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The optimize screen scans caches, lists apps with their size and cleans them. */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {
    private StandInServer server;
    /**
     * Set by openAndOptimize; the shows predicates read it when they are polled, not when they are
     * built.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Robolectric's package manager reports no size or icon unless given: every package has them. */
    private void packageSizes(String... extraPackages) throws Exception {
        PackageManager pm = AppTestSupport.app().getPackageManager();
        for (String pkg : extraPackages) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            shadowOf(pm).installPackage(pi);
            shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        }
        // Runs after the installs above, so every installed package, the added ones and the app's
        // own, gets stats with a 4096-byte cache.
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            PackageStats stats = new PackageStats(pi.packageName);
            stats.cacheSize = 4096;
            shadowOf(pm).addPackage(pi, stats);
        }
    }

    private void openAndOptimize() throws Exception {
        activity = AppTestSupport.start(null);
        AppTestSupport.openModule(activity, R.id.main_menu_button_optimize);
        activity.findViewById(R.id.optimize_button).performClick();
    }

    private Callable<Boolean> shows(final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        };
    }

    @Test
    public void optimizeListsAppWithSizeAndCleansIt() throws Exception {
        AppTestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 20480-byte file in the external data cache folder of com.example.notes; 20480 / 1024
        // gives the "20.0 KB" expected on the app row and in the cleaned total.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.notes/cache/img.tmp");
        cache.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[20480]);
        out.close();
        packageSizes("com.example.notes");

        openAndOptimize();
        // The speed-up menu button is disabled while the scan runs and is enabled again once the
        // app row shows its size.
        assertFalse(activity.findViewById(R.id.main_menu_button_speedup).isEnabled());
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.apps_optimize_container);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        AppTestSupport.waitFor(shows(R.id.app_cache_size, "20.0 KB"));
        assertEquals("com.example.notes", ((TextView) list.findViewById(R.id.app_name)).getText().toString());
        assertTrue(activity.findViewById(R.id.main_menu_button_speedup).isEnabled());

        activity.findViewById(R.id.do_files_clean).performClick();
        AppTestSupport.waitFor(shows(R.id.files_value, "Cleaned: 20.0 KB"));
        // Cleaning deletes the file itself, not only its reported size.
        assertFalse(cache.exists());
    }

    @Test
    public void nothingToCleanSaysAlreadyOptimized() throws Exception {
        AppTestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        packageSizes();
        openAndOptimize();
        AppTestSupport.waitFor(shows(R.id.files_value, "Already optimized"));
    }

    @Test
    public void stopWhileSizeQueriesArePendingAndAScanWithNoAppsBothEnd() throws Exception {
        AppTestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        packageSizes();
        openAndOptimize();
        // the queries are sent, their answers still queued on the main looper: the user taps stop
        while (BaseOptimizeFrag.packageStats == null) {
            // Runs one queued task per pass, so the loop stops as soon as the stats field is set
            // and the remaining answers stay queued when stop is tapped.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(310);
        activity.findViewById(R.id.optimize_button).performClick();
        AppTestSupport.idle();
        // After the stop, the button label is back to Start.
        assertEquals("Start", ((TextView) activity.findViewById(R.id.optimize_button)).getText().toString());

        // Removing the app's own package leaves the second scan with no apps to size, and it must
        // still end with "Already optimized".
        shadowOf(activity.getPackageManager()).deletePackage(activity.getPackageName());
        Thread.sleep(310);
        activity.findViewById(R.id.optimize_button).performClick();
        AppTestSupport.waitFor(shows(R.id.files_value, "Already optimized"));
    }

    @Test
    public void withoutStoragePermissionTheButtonAsksForIt() throws Exception {
        // No permission is granted in this test, so the tap asks for write access and the label
        // stays Start.
        openAndOptimize();
        AppTestSupport.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Start", ((TextView) activity.findViewById(R.id.optimize_button)).getText().toString());
    }
}
