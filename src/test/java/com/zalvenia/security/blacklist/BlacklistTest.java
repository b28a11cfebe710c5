/*
 * Drives the blacklist module from the main screen. Numbers are added by hand or picked from
 * contacts and call log, then read back from the list view, the counter text and
 * BlacklistFrag.getContacts. Calls are made to ring by setting the telephony shadow's call state,
 * and SMS blocking is judged by whether a bad_sms notification is posted. setUp grants call, SMS,
 * contacts and call-log permissions and opens the module in a fresh MainActivity.
 */
package com.zalvenia.security.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenia.security.AppTestSupport;
import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.blacklist.BLContact;
import com.zalvenia.security.components.blacklist.BLEditContactFrag;
import com.zalvenia.security.components.blacklist.BlacklistFrag;
import com.zalvenia.security.components.blacklist.phone.PhoneCallStateListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The blacklist screens, its storage, and the call and SMS paths that read it. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        PhoneCallStateListener.contacts = null; // a static cache outlives the app between tests
        AppTestSupport.grant("android.permission.CALL_PHONE", "android.permission.RECEIVE_SMS",
                "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG");
        a = AppTestSupport.start(null);
        AppTestSupport.openModule(a, R.id.main_menu_button_blacklist);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    private void addByHand(String number) {
        // Opens the add flow, types the number and ticks SMS blocking before saving; a saved
        // number returns to the list screen, a refused one leaves the edit screen shown.
        click(R.id.add_contact);
        click(R.id.add_new);
        ((EditText) a.findViewById(R.id.number_input)).setText(number);
        click(R.id.block_sms);
        click(R.id.save);
    }

    private void ring(String number) {
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies registered call-state listeners during this call, so an error thrown
        // on the blocking path reaches the caller of ring.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    /**
     * True when any posted notification's text is the bad_sms string; String.valueOf turns a
     * missing text into the string null, so such notifications just don't match.
     */
    private boolean badSmsNotified() {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (a.getString(R.string.bad_sms).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    @Test
    public void numberAddedByHandIsListedStoredAndBlocksCallsAndSms() {
        click(R.id.bl_toggle);
        ring("5551234"); // not listed yet; the listener caches the list here
        addByHand("5551234");

        assertTrue(shown() instanceof BlacklistFrag);
        // One row and a counter of 1 show the saved number, and the stored contact matches only
        // that number.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.bl_list)).getChildCount());
        assertEquals(a.getString(R.string.blocked_numbers_d, 1), ((TextView) a.findViewById(R.id.bl_blocked_num)).getText().toString());
        ArrayList<BLContact> stored = BlacklistFrag.getContacts(a);
        assertTrue(stored.get(0).isBlocked("5551234"));
        assertFalse(stored.get(0).isBlocked("5559999"));

        // SDK 35's ITelephony has no silenceRinger/endCall: the blocked call gets as far as calling it.
        try {
            ring("5551234");
            fail("blocked call did not reach ITelephony");
        } catch (NoSuchMethodError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ITelephony.silenceRinger"));
        }
        // ending the call failed, yet later calls ring: the ring stream is unmuted again
        assertFalse(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_RING));
        // An unlisted number must ring without throwing.
        ring("5559999");

        // SMS from an unlisted number posts nothing; one from the listed number posts bad_sms.
        AppTestSupport.sms("5559999", "Hi");
        assertFalse(badSmsNotified());
        AppTestSupport.sms("5551234", "Hi");
        assertTrue(badSmsNotified());

        click(R.id.bl_toggle); // off: the listener's cache is dropped, the call rings on
        ring("5551234");
    }

    @Test
    public void emptyNumberIsNotSaved() {
        // A number made only of a space is refused: the edit screen stays and nothing is stored.
        addByHand(" ");
        assertTrue(shown() instanceof BLEditContactFrag);
        assertEquals(0, BlacklistFrag.getContacts(a).size());
    }

    private void picks(Uri uri, int button, String name, final String number) throws Exception {
        // One row of name and number, returned by every query on the provider registered for the
        // URI's authority.
        final MatrixCursor c = new MatrixCursor(new String[]{"name", "number"});
        c.addRow(new Object[]{name, number});
        ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return c; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        click(R.id.add_contact);
        click(button);
        final ListView list = (ListView) a.findViewById(R.id.bl_pick_list);
        // The picker loads its list asynchronously, so the test waits until the adapter holds
        // exactly the one row.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // Each item joins name and number with a newline; clicking it must put only the number in
        // the input.
        assertEquals(name + "\n" + number, list.getAdapter().getItem(0));
        // A null view is enough here, since performItemClick passes it to the item click listener
        // as is.
        list.performItemClick(null, 0, 0);
        AppTestSupport.idle();
        assertEquals(number, ((EditText) a.findViewById(R.id.number_input)).getText().toString());
        click(R.id.save);
    }

    @Test
    public void addsFromContactsAndCallLog() throws Exception {
        picks(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, R.id.add_from_contacts, "Ann", "5550001");
        picks(CallLog.Calls.CONTENT_URI, R.id.add_from_call_history, "Bob", "5550002");
        // Two picks through different providers must give two rows.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.bl_list)).getChildCount());
    }
}
