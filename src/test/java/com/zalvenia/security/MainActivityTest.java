/*
 * Checks MainActivity's navigation under Robolectric: module buttons, back, horizontal and
 * downward swipes, the home icon's drop-down, and that a paid module is replaced by the licence
 * screen. setUp starts the StandInServer and the activity with no stored licence, and waits for
 * the resume's licence check, so every test begins on the main screen with that check answered.
 * Touch gestures are synthesized as motion events and the main looper is advanced so the resulting
 * fragment transactions and animations finish before the assertions read the container fragment.
 */
package com.zalvenia.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.activities.menu.MainDropdown;
import com.zalvenia.security.components.OptimizeFrag;
import com.zalvenia.security.components.licence.LicenceFrag;
import com.zalvenia.security.components.main.MainFragment;
import com.zalvenia.security.components.speedup.SpeedupFrag;
import com.zalvenia.security.stubs.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, main screen, navigation, drop-down, paid modules behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // No licence is stored here, so once the check answers, paid modules are expected to stay
        // locked.
        activity = AppTestSupport.startChecked();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Whatever fragment currently occupies the R.id.fragments container.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    @Test
    public void moduleButtonOpensModuleAndBackReturnsHome() throws Exception {
        assertTrue(shown() instanceof MainFragment);
        AppTestSupport.openModule(activity, R.id.main_menu_button_optimize);
        assertTrue(shown() instanceof OptimizeFrag);
        assertTrue(activity.findViewById(R.id.main_menu_button_optimize_img).isSelected());

        // Back from a module returns home and also clears the module button's selected state.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shown() instanceof MainFragment);
        assertFalse(activity.findViewById(R.id.main_menu_button_optimize_img).isSelected());
    }

    @Test
    public void swipesMoveBetweenModulesAndHomeItemReturns() throws Exception {
        AppTestSupport.openModule(activity, R.id.main_menu_button_optimize);
        // x goes from 300 to 50, a 250 px move to the left with no vertical change.
        fling(300, 50, 200, 200); // to the left: the next module
        assertTrue(shown() instanceof SpeedupFrag);
        fling(50, 300, 200, 200); // to the right: the previous one

        assertTrue(shown() instanceof OptimizeFrag);
        // y goes from 100 to 400 with x fixed, so the gesture is read as a downward swipe.
        fling(150, 150, 100, 400); // down: the drop-down
        assertTrue(((MainDropdown) activity.findViewById(R.id.maindd)).isVisible());
        shadowOf(activity).clickMenuItem(R.id.main_screen);
        AppTestSupport.idle();
        assertTrue(shown() instanceof MainFragment);
    }

    private void fling(float x1, float x2, float y1, float y2) {
        // All three events share this down time; their event times are 0, 20 and 40 ms after it.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // The MOVE event lands halfway, e.g. (175, 200) for the fling from 300 to 50.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
        // Advances the looper clock by a second so delayed posts from the gesture run before the
        // next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void menuIconTogglesDropdown() {
        MainDropdown dropdown = (MainDropdown) activity.findViewById(R.id.maindd);
        assertFalse(dropdown.isVisible());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(dropdown.isVisible());
        // A second tap on the same home item hides the drop-down again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(dropdown.isVisible());
    }

    @Test
    public void paidModuleOpensLicenceScreenWhileExpired() throws Exception {
        // With no licence, anti-theft is not opened; the licence screen takes its place.
        AppTestSupport.openModule(activity, R.id.main_menu_button_antitheft);
        assertTrue(shown() instanceof LicenceFrag);
    }
}
