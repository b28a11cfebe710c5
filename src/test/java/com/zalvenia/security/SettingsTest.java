/*
 * Drives MainActivity under Robolectric to check four things: settings choices take effect on the
 * next start, the ongoing notification with id 9999 follows its setting and licence state, its
 * buttons lead to the right screens, and the rate dialog opens a store page. Screens are reached
 * through menu(), which opens the drop-down from the home item and clicks the entry whose text
 * matches. The screen shown is read back as whichever fragment fills the fragments container.
 * Notification buttons are tested by inflating the notification's RemoteViews and clicking views
 * inside them.
 */
package com.zalvenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.AVFrag;
import com.zalvenia.security.components.OptimizeFrag;
import com.zalvenia.security.components.SettingsFrag;
import com.zalvenia.security.components.licence.LicenceFrag;
import com.zalvenia.security.components.main.MainFragment;
import com.zalvenia.security.components.webfilter.WebfilterFragNew;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ShortcutAction;
import com.zalvenia.security.stubs.StandInServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings, the ongoing status-bar notification and its buttons, the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;
    /**
     * Each test sets this before calling menu(), because menu() and its helpers read it; it is
     * null until a test starts one.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so a server is never left running into the
        // next test's setUp.
        server.stop();
    }

    /**
     * Depth-first search that returns the first TextView, or subclass such as Button, whose text
     * equals the string exactly, or null when none does. Children are walked in index order, so
     * with duplicate labels the earliest in tree order wins; for a view that is not a ViewGroup,
     * the instanceof test ends the loop before any cast.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a drop-down entry, found by its text. */
    private void menu(int text) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The entry is found by its localized string, so the search follows the current language;
        // when nothing matches, byText returns null and the click throws a NullPointerException.
        byText(activity.findViewById(R.id.maindd), activity.getString(text)).performClick();
        AppTestSupport.idle();
    }

    private Fragment shown(MainActivity a) {
        // The checks match on fragment type, not instance, because each start creates new
        // fragments.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    private NotificationManager nm() {
        return (NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Spinner position 5 of the initial-screen setting must make a fresh start open OptimizeFrag;
     * position 1 of the language setting must switch the app to Ukrainian and restart it.
     */
    @Test
    public void initialScreenAndLanguageApply() {
        activity = AppTestSupport.start(null);
        menu(R.string.settings);
        assertTrue(shown(activity) instanceof SettingsFrag);
        ((Spinner) activity.findViewById(R.id.initial_screen)).setSelection(5);
        AppTestSupport.idle();
        // A second start is needed because the chosen initial screen only shows when MainActivity
        // starts, so the selection must have been stored.
        assertTrue(shown(AppTestSupport.start(null)) instanceof OptimizeFrag);

        ((Spinner) activity.findViewById(R.id.language)).setSelection(1);
        AppTestSupport.idle();
        // The language change finishes this activity instead of recreating it in place, and hands
        // its replacement an intent with the langchanged extra.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("langchanged", false));
        assertEquals("uk", MOD.LANGUAGE);
        assertEquals("uk", activity.getResources().getConfiguration().locale.getLanguage());
        // Robolectric records started activities without launching them, so the restart intent is
        // launched by hand; the antivirus button's third child must then show the Ukrainian label.
        MainActivity restarted = org.robolectric.Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        ViewGroup avButton = (ViewGroup) restarted.findViewById(R.id.main_menu_button_av);
        assertEquals("Антивірус", ((TextView) avButton.getChildAt(2)).getText().toString());
    }

    /** Clicks the notification's view id and returns the intent its PendingIntent sends. */
    private Intent clickNotification(Notification n, int id) {
        // RemoteViews.apply inflates the layout with its click PendingIntents attached, so
        // performClick fires the same intent a tap in the status bar would.
        View v = n.contentView.apply(AppTestSupport.app(), new FrameLayout(AppTestSupport.app()));
        v.findViewById(id).performClick();
        AppTestSupport.idle();
        // A button may start an activity or send a broadcast; a started activity is preferred,
        // otherwise the latest broadcast is taken, and a button that does neither makes get(-1)
        // throw.
        Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        List<Intent> sent = shadowOf(AppTestSupport.app()).getBroadcastIntents();
        return started != null ? started : sent.get(sent.size() - 1);
    }

    private Notification notification() {
        // Null means nothing with id 9999 is posted.
        return shadowOf(nm()).getNotification(9999);
    }

    /** Off: nothing posted, not even after the licence check; on: posted with its buttons; off again: removed. */
    @Test
    public void statusBarNotificationFollowsSettingAndButtonsOpenScreens() throws Exception {
        // SP.init runs before the setter so the app starts with the notification switched off.
        SP.init(AppTestSupport.app());
        SP.setShowStatusBarOngoingNotification(false);
        activity = AppTestSupport.startChecked();
        assertNull(notification());

        menu(R.string.settings);
        View statusBar = activity.findViewById(R.id.statusbar_notification);
        statusBar.performClick();
        Notification n = notification();
        // Without an active licence the notification uses the licence-expired layout, and its main
        // area must lead to LicenceFrag when the clicked intent's action is given to a new start.
        assertEquals(R.layout.notif_licence_expired, n.contentView.getLayoutId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shown(AppTestSupport.start(clickNotification(n, R.id.notif_main).getAction())) instanceof LicenceFrag);

        // Removed from outside: its delete intent puts it back.
        nm().cancelAll();
        n.deleteIntent.send();
        AppTestSupport.idle();
        assertTrue(notification() != null);

        // With a licence active, the first click switches the setting off and removes the
        // notification; the second switches it on again, and cancelAll clears what that click
        // posted, so the next start has to post it itself.
        AppTestSupport.activeLicence();
        statusBar.performClick();
        assertNull(notification());
        statusBar.performClick();
        nm().cancelAll();
        AppTestSupport.start(null); // active licence checked today: no check, the start itself posts it
        n = notification();
        // The licensed layout carries the module buttons, each checked by the screen a start with
        // its action opens.
        assertEquals(R.layout.custom_notifitaction, n.contentView.getLayoutId());
        assertTrue(shown(AppTestSupport.start(clickNotification(n, R.id.notif_main).getAction())) instanceof MainFragment);
        assertTrue(shown(AppTestSupport.start(clickNotification(n, R.id.notif_av).getAction())) instanceof AVFrag);
        assertTrue(shown(AppTestSupport.start(clickNotification(n, R.id.notif_optimize).getAction())) instanceof OptimizeFrag);
        // the web filter button's receiver opens the web filter screen while its service is off
        assertTrue(shown(AppTestSupport.start(clickNotification(n, R.id.notif_webfilter).getAction())) instanceof WebfilterFragNew);
        // The speed-up button is checked by target class, not screen, because its intent names
        // ShortcutAction.
        assertEquals(ShortcutAction.class.getName(), clickNotification(n, R.id.notif_speedup).getComponent().getClassName());
    }

    @Test
    public void rateButtonOpensStorePage() {
        activity = AppTestSupport.start(null);
        // Confirming the rate dialog must start an ACTION_VIEW intent on the app's market page.
        menu(R.string.rate_app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalvenia.security", store.getDataString());
    }
}
