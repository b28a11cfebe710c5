/*
 * Robolectric tests run the memory clean three ways: from the speed-up screen's button, from the
 * shortcut button in the app's ongoing notification, and from a broadcast to
 * SpeedupBroadcastReceiver in a process whose settings were never loaded. The
 * KillingActivityManager shadow replaces the system activity manager. Each killBackgroundProcesses
 * call records the package and adds 1 MB to the available memory, so every case expects "Freed:
 * 1.0 MB" after ending exactly com.example.notes. setUp installs that package, sets 4096 MB total
 * and 1024 MB available memory, and clears the static killed list before each test.
 */
package com.zalvenia.security.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvenia.security.AppTestSupport;
import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.speedup.SpeedupBroadcastReceiver;
import com.zalvenia.security.stubs.StandInServer;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ShortcutAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

/** The speed-up clean from the screen and from the notification's shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedupTest.KillingActivityManager.class)
public class SpeedupTest {
    /**
     * 1024 * 1024 bytes.
     */
    private static final long MB = 1048576;

    /** Records every ended package; each one frees 1 MB. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        /**
         * Static, so it outlives each test; setUp clears it.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // Reads back the memory info last set, raises its free memory by 1 MB and stores it
            // again, so the app sees 1 MB more free memory for each package it ends.
            getMemoryInfo(mi);
            mi.availMem += MB;
            setMemoryInfo(mi);
        }
    }

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        KillingActivityManager.killed.clear();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.notes";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(AppTestSupport.app().getPackageManager()).installPackage(pi);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 4096 MB total with 1024 MB free gives 3072 MB in use, shown as 3.0 GB, and 1.0 GB free.
        mi.totalMem = 4096 * MB;
        mi.availMem = 1024 * MB;
        ActivityManager am = (ActivityManager) AppTestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(mi);
    }

    private Callable<Boolean> toldFreed1MB(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no activity, the message is read from the latest toast, which is where a
                // clean run without the screen reports; otherwise it comes from the given view.
                CharSequence text = activity == null ? ShadowToast.getTextOfLatestToast() : ((TextView) activity.findViewById(id)).getText();
                return text != null && text.toString().equals("Freed: 1.0 MB");
            }
        };
    }

    @Test
    public void cleanButtonEndsOtherAppsAndShowsFreedMemory() throws Exception {
        final MainActivity activity = AppTestSupport.start(null);
        AppTestSupport.openModule(activity, R.id.main_menu_button_speedup);
        assertEquals("Memory in use: 3.0 GB", ((TextView) activity.findViewById(R.id.ram_used)).getText().toString());
        assertEquals("Free memory: 1.0 GB", ((TextView) activity.findViewById(R.id.ram_free)).getText().toString());

        activity.findViewById(R.id.ram_clean_button).performClick();
        // The optimize button is disabled while the clean runs and is enabled again after the
        // result shows.
        assertFalse(activity.findViewById(R.id.main_menu_button_optimize).isEnabled());
        AppTestSupport.waitFor(toldFreed1MB(activity, R.id.ram_result));
        // Only the installed example app is ended, and only once, which matches the 1 MB freed;
        // the app's own package is not in the list.
        assertEquals(Arrays.asList("com.example.notes"), KillingActivityManager.killed);
        assertTrue(activity.findViewById(R.id.main_menu_button_optimize).isEnabled());
    }

    @Test
    public void notificationShortcutCleansAndFinishes() throws Exception {
        AppTestSupport.activeLicence();
        MOD.setupZalveniaCustomNotification(AppTestSupport.app()); // the ongoing notification
        NotificationManager nm = (NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout parent = new FrameLayout(AppTestSupport.app());
        // Inflates the notification's remote views into a detached parent so that the speed-up
        // button can be clicked; the click starts the shortcut activity.
        notification.contentView.apply(AppTestSupport.app(), parent).findViewById(R.id.notif_speedup).performClick();
        Intent shortcut = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(ShortcutAction.class.getName(), shortcut.getComponent().getClassName());

        // setup() takes the activity through create, start and resume; it must already be
        // finishing, while the clean goes on and reports by toast.
        Activity action = Robolectric.buildActivity(ShortcutAction.class, shortcut).setup().get();
        assertTrue(action.isFinishing());
        AppTestSupport.waitFor(toldFreed1MB(null, 0));
        assertEquals(Arrays.asList("com.example.notes"), KillingActivityManager.killed);
    }

    @Test
    public void speedupBroadcastCleansInAFreshProcess() throws Exception {
        Field prefs = SP.class.getDeclaredField("prefs"); // as in a process MainActivity never set up
        prefs.setAccessible(true);
        // Clearing the static prefs and the initialized flag leaves the receiver without any
        // settings loaded by MainActivity.
        prefs.set(null, null);
        SP.initialized = false;
        Application app = AppTestSupport.app();
        // An explicit broadcast to the receiver with the n_speedup action.
        app.sendBroadcast(new Intent(app, SpeedupBroadcastReceiver.class).setAction("n_speedup"));
        AppTestSupport.waitFor(toldFreed1MB(null, 0));
        assertEquals(Arrays.asList("com.example.notes"), KillingActivityManager.killed);
    }
}
