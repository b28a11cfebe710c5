/*
 * Tests the web filter from switch to block. The accessibility service is enabled by writing
 * Settings.Secure directly, the toggle on the web-filter screen is read back through
 * SP.getWebFilterEnabled, and ZasNewWebFilter is fed a hand-built browser window whose address bar
 * holds a given address. When the service blocks, it starts the browser on a local block page, and
 * the tests read that file and its images from disk. The notification's web-filter button is
 * driven by broadcasting to NotifWebfilterReceiver and read back through the icon resource in the
 * inflated notification.
 */
package com.zalvenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.webfilter.services.NotifWebfilterReceiver;
import com.zalvenia.security.components.webfilter.services.ZasNewWebFilter;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.stubs.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web filter's toggle, service, block page and notification button. */
@RunWith(RobolectricTestRunner.class)
public class WebFilterTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Overwrites the platform's enabled-services list with the app's flattened component name, or
     * with an empty string to disable; either way any other listed service is replaced.
     */
    static void enableService(boolean enabled) {
        Settings.Secure.putString(AppTestSupport.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                enabled ? "com.zalvenia.security/.components.webfilter.services.ZasNewWebFilter" : "");
    }

    /** The service sees Chrome showing address; returns the block page it sends Chrome to, or null. */
    static File browse(ZasNewWebFilter service, String address) {
        // A root with a single child carrying the browser's URL bar view id gives the service an
        // address bar to read.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
        bar.setViewIdResourceName("com.android.chrome:id/url_bar");
        bar.setText(address);
        shadowOf(root).addChild(bar);
        shadowOf(service).setRootInActiveWindow(root);
        // A window-content-changed event from the browser package is delivered by calling
        // onAccessibilityEvent directly, with no system dispatch.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.android.chrome");
        service.onAccessibilityEvent(event);
        // No started activity means the address passed; a block must target the browser package
        // with a URI whose path is the block page file.
        Intent sent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        if (sent == null) return null;
        assertEquals("com.android.chrome", sent.getPackage());
        return new File(sent.getData().getPath());
    }

    /**
     * Reads the whole file as UTF-8; a missing file makes Files.readAllBytes throw.
     */
    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void toggleOnBlocksListedAddressOnly() throws Exception {
        enableService(true);
        MainActivity activity = AppTestSupport.start("n_webfilter");
        activity.findViewById(R.id.webfilter_toggle).performClick();
        assertTrue(SP.getWebFilterEnabled());

        ZasNewWebFilter service = Robolectric.setupService(ZasNewWebFilter.class);
        // The listed host is blocked even with a path and query attached, while the same name
        // appearing only in another site's path is allowed.
        File page = browse(service, "www.phishing-login.example/account?id=1");
        // The page refers to its image by a bare file name, so the image and the logo must sit in
        // the page's own directory.
        assertTrue(read(page).contains("<img src=\"webfilter_red.png\">"));
        assertTrue(new File(page.getParentFile(), "webfilter_red.png").exists());
        assertTrue(new File(page.getParentFile(), "angelbinary_logo.png").exists());
        assertNull(browse(service, "https://news.example/phishing-login.example"));
        // A parental category's site is not the web filter's.
        assertNull(browse(service, "online-casino.example"));

        // Switched off, even the bare listed host passes.
        activity.findViewById(R.id.webfilter_toggle).performClick();
        assertFalse(SP.getWebFilterEnabled());
        assertNull(browse(service, "phishing-login.example"));
    }

    @Test
    public void serviceDisabledStoresOffAndToggleOpensAccessibilitySettings() throws Exception {
        enableService(false);
        SP.init(AppTestSupport.app());
        SP.setWebFilterEnabled(true);
        // With the service off, the accessibility check must also leave the filter reading as off,
        // though true was just set.
        assertFalse(ZasNewWebFilter.isAccessibilityEnabled(AppTestSupport.app()));
        assertFalse(SP.getWebFilterEnabled());

        MainActivity activity = AppTestSupport.start("n_webfilter");
        // Starts recorded while the activity launched are cleared, so the next started activity is
        // the one the toggle sent.
        shadowOf(AppTestSupport.app()).clearNextStartedActivities();
        activity.findViewById(R.id.webfilter_toggle).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(SP.getWebFilterEnabled());
    }

    /**
     * Inflates the latest notification id 9999 and returns the resource id that the web-filter
     * button's drawable was created from, so the icon reflects the state after each broadcast.
     */
    private static int notificationIcon() {
        NotificationManager nm = (NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(9999);
        View v = n.contentView.apply(AppTestSupport.app(), new FrameLayout(AppTestSupport.app()));
        return shadowOf(((ImageView) v.findViewById(R.id.n_webfilter)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationButtonSwitchesFilter() {
        AppTestSupport.activeLicence();
        Intent tap = new Intent(AppTestSupport.app(), NotifWebfilterReceiver.class);
        enableService(true);
        // Each broadcast to the receiver flips the filter and the icon: on with menu_webfilter_on
        // after the first, off with menu_webfilter_drw after the second.
        AppTestSupport.app().sendBroadcast(tap);
        AppTestSupport.idle();
        assertTrue(SP.getWebFilterEnabled());
        assertEquals(R.drawable.menu_webfilter_on, notificationIcon());
        AppTestSupport.app().sendBroadcast(tap);
        AppTestSupport.idle();
        assertFalse(SP.getWebFilterEnabled());
        assertEquals(R.drawable.menu_webfilter_drw, notificationIcon());

        // With the service disabled the button opens the web filter screen instead.
        enableService(false);
        AppTestSupport.app().sendBroadcast(tap);
        AppTestSupport.idle();
        assertFalse(SP.getWebFilterEnabled());
        Intent opened = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n_webfilter", opened.getAction());
    }
}
