/*
 * Drives the parental lock screen of MainActivity under Robolectric: setting and re-entering its
 * four-digit password on the on-screen keypad, switching the lock on and off, ticking categories
 * and the master box, and the lock's effect on browsing through ZasNewWebFilter. Every open builds
 * a new MainActivity and taps the lock's module button, so a test that calls open twice sees a
 * fresh screen that asks for the password again. Keypad input goes through enter, which maps each
 * character to a "key" view id and presses accept; SP is read directly to confirm which password,
 * switch state and categories were stored.
 */
package com.zalvenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.webfilter.services.ZasNewWebFilter;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.stubs.StandInServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The parental lock's password, toggle, categories and what the lock blocks. */
@RunWith(RobolectricTestRunner.class)
public class ParentalLockTest {
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // Granted before any activity starts, as in the other tests that begin from setUp.
        AppTestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        activity = AppTestSupport.start(null);
        AppTestSupport.openModule(activity, R.id.main_menu_button_parentallock);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /** Types the digits on the keypad and presses accept. */
    private void enter(String digits) {
        // For "1234" the ids looked up are key1, key2, key3 and key4; a character with no such id
        // gives 0, and findViewById then returns null, so clicking it throws.
        for (char c : digits.toCharArray()) {
            click(activity.getResources().getIdentifier("key" + c, "id", activity.getPackageName()));
        }
        click(R.id.accept_psw);
    }

    /**
     * The lock is waiting for a password while its keypad is visible and its category list is not.
     */
    private boolean asking() {
        return activity.findViewById(R.id.psw_container).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.cats_container).getVisibility() != View.VISIBLE;
    }

    /**
     * Rows of the category list are found by tag, e.g. "gambling".
     */
    private CheckBox category(String tag) {
        return (CheckBox) ((LinearLayout) activity.findViewById(R.id.cats_container)).findViewWithTag(tag);
    }

    @Test
    public void passwordIsSetTwiceAndAskedOnReopening() throws Exception {
        open();
        assertTrue(asking());
        // Three digits are refused with a toast, but they stay typed: the following "4" completes
        // "1234" and moves on to the confirmation field.
        enter("123");
        assertEquals(activity.getString(R.string.please_enter_4_digits), ShadowToast.getTextOfLatestToast());
        enter("4");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.psw2_container).getVisibility());
        // "1235" differs from "1234", so nothing is stored yet.
        enter("1235");
        assertEquals(activity.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(SP.getParentalPassword());
        // One delete removes the trailing 5; the added 4 makes "1234", which matches and is
        // stored.
        click(R.id.delete);
        enter("4");
        assertEquals("1234", SP.getParentalPassword());
        assertFalse(asking());

        // A new activity has to ask again even though a password is stored.
        open();
        assertTrue(asking());
        enter("9999");
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(asking());
        // Four deletes clear the four wrong digits before the right ones are typed.
        click(R.id.delete);
        click(R.id.delete);
        click(R.id.delete);
        click(R.id.delete);
        enter("1234");
        assertFalse(asking());
    }

    @Test
    public void lockOnBlocksSitesOfEnabledCategoriesAndMasterBoxFollowsRows() throws Exception {
        // No activity has started yet, so SP needs its context before the password can be written.
        SP.init(AppTestSupport.app());
        SP.setParentalPassword("5678");
        WebFilterTest.enableService(true);
        open();
        // The stored password unlocks the screen straight away; no confirmation is asked.
        enter("5678");
        click(R.id.parental_toggle);
        assertTrue(SP.getParentalEnabled());

        category("gambling").performClick();
        assertTrue(SP.getParentalCategory("gambling"));
        // One ticked row is not all rows, so the master box stays unticked.
        assertFalse(((CheckBox) activity.findViewById(R.id.all_lock)).isChecked());
        // Ticking the master box ticks every row, including adult and games.
        click(R.id.all_lock);
        assertTrue(SP.getParentalCategory("adult") && SP.getParentalCategory("games"));
        category("adult").performClick();
        assertFalse(SP.getParentalCategory("adult"));
        // Unticking any single row unticks the master box again.
        assertFalse(((CheckBox) activity.findViewById(R.id.all_lock)).isChecked());

        // The web filter itself is off: only the lock blocks.
        ZasNewWebFilter service = Robolectric.setupService(ZasNewWebFilter.class);
        // Gambling is enabled, so the page returned is the lock's block page, with its image
        // written next to it.
        File page = WebFilterTest.browse(service, "http://online-casino.example/");
        assertTrue(WebFilterTest.read(page).contains("<img src=\"pl_red.png\">"));
        assertTrue(new File(page.getParentFile(), "pl_red.png").exists());
        // Adult was unticked above, so that site passes.
        assertNull(WebFilterTest.browse(service, "adult-chat.example"));
        assertNull(WebFilterTest.browse(service, "phishing-login.example"));

        click(R.id.parental_toggle);
        assertFalse(SP.getParentalEnabled());
        // With the lock off, the casino site that was blocked above passes as well.
        assertNull(WebFilterTest.browse(service, "online-casino.example"));
    }
}
