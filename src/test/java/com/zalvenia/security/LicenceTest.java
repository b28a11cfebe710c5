/*
 * Drives MainActivity under Robolectric against the StandInServer that setUp starts and tearDown
 * stops, and checks how the stored licence reacts to the server's answers. Each test starts the
 * activity through AppTestSupport, triggers a network round trip (resume, activation dialog or
 * purchase callback), then polls with waitFor until the answer shows in SP or in a dialog, and
 * only then asserts on the server's recorded request lines, the stored licence and the views. The
 * helpers text and openLicenceScreen read the activity field, so a test must assign it before
 * calling them.
 */
package com.zalvenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.licence.LicenceFrag;
import com.zalvenia.security.dialogs.EnterActivationCodeDialog;
import com.zalvenia.security.dialogs.ZProgressDialog;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.stubs.StandInServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The licence check on resume, the licence screen's activation code and buy button. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * Fresh for each test; its requests list holds "METHOD path" entries in arrival order, which
     * the tests search with contains, indexOf and lastIndexOf.
     */
    private StandInServer server;
    /**
     * Null until a test assigns it from one of the AppTestSupport start methods.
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

    /**
     * Throws if the id is missing from the current layout or is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openLicenceScreen() {
        // The home item opens the drop-down; the click goes to the row that holds licence_status,
        // not to the text view itself.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ((View) activity.findViewById(R.id.licence_status).getParent()).performClick();
        AppTestSupport.idle();
    }

    /** An active licence last checked two days ago is checked again on resume; the refusal expires it. */
    @Test
    public void refusedCheckExpiresLicence() throws Exception {
        AppTestSupport.activeLicence();
        // Backdates the last check by 2 * 24 * 3600 * 1000 = 172,800,000 ms, so the resume sees a
        // stale licence and asks the server again.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit()
                .putLong("licence_update", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        // Anti-theft starts enabled so that its switch-off can be observed once the licence
        // expires.
        SP.setATCategory("AT_ENABLED", true);

        activity = AppTestSupport.start(null);
        // The check answers asynchronously; waitFor idles the main looper up to 200 times, 50 ms
        // apart, until the stored licence reads as expired.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SP.getLicence(activity).isExpired();
            }
        });
        assertTrue(server.requests.contains("POST /api/check-license"));
        assertFalse("anti-theft turned off", SP.getATCategory("AT_ENABLED"));
        // The refused answer still counts as a completed check, so no new check is due.
        assertFalse(SP.needLicenceUpdate());
        assertEquals(activity.getString(R.string.expired_licence), text(R.id.licence_status));

        // openModule sleeps 260 ms first, since the module buttons ignore taps within 250 ms of
        // the last switch.
        AppTestSupport.openModule(activity, R.id.main_menu_button_antitheft);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragments) instanceof LicenceFrag);
        assertEquals(activity.getString(R.string.expired_licence), text(R.id.licence_type));
        assertEquals("0 " + activity.getString(R.string.days), text(R.id.licence_duration));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expired_hint).getVisibility());
    }

    @Test
    public void activationCodeAndBuyAreRefused() throws Exception {
        activity = AppTestSupport.start(null);
        openLicenceScreen();

        activity.findViewById(R.id.enter_licence_code_btn).performClick();
        final Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertTrue(codeDialog instanceof EnterActivationCodeDialog);
        ((EditText) codeDialog.findViewById(R.id.activation_code)).setText("ABCD-1234");
        ((AlertDialog) codeDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code dialog is itself an AlertDialog, so the wait also compares identity to detect
        // the separate dialog carrying the server's answer.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != codeDialog;
            }
        });
        assertTrue(server.requests.contains("POST /api/activate-license"));
        assertEquals(activity.getString(R.string.error_400), message(ShadowDialog.getLatestDialog()));
        // The second-to-last shown dialog is the progress dialog of the activation request; it
        // must already be closed once the answer arrives.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertTrue(progress instanceof ZProgressDialog && !progress.isShowing());
        // Closing the error first keeps the next latest dialog the one the buy tap produces.
        ShadowDialog.getLatestDialog().dismiss();

        // No Play Store here: the buy button shows the error instead of a purchase.
        activity.findViewById(R.id.buy_1y).performClick();
        AppTestSupport.idle();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Google Play services"));
    }

    /** A purchase (made paid by this test alone) goes to the server's order check, then to a new licence check. */
    @Test
    public void purchaseGoesToOrderCheck() throws Exception {
        // startChecked waits until the resume's own check-license has finished; otherwise that
        // request could arrive after check-transaction and satisfy the ordering test below by
        // accident.
        activity = AppTestSupport.startChecked();
        // Calls the billing callback directly with purchase JSON and an empty signature, bypassing
        // any store.
        activity.onProductPurchased("1year.subscriprion.abis.android.99", new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"GPA.1\",\"productId\":\"1year.subscriprion.abis.android.99\",\"purchaseToken\":\"t1\"}", "")));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int order = server.requests.indexOf("POST /api/check-transaction");
                // Example: requests [check-license, check-transaction, check-license] give order 1
                // and a last check-license at 2, so the condition holds.
                return order >= 0 && server.requests.lastIndexOf("POST /api/check-license") > order;
            }
        });
        assertTrue(SP.getLicence(activity).isExpired());
    }

    /**
     * android.R.id.message is the view in which an AlertDialog shows its message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
