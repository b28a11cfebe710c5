/*
 * Exercises the anti-theft module through its screen, its static entry points on AntitheftFrag and
 * the system events that reach it. Covered are account registration and login against the
 * StandInServer, the keypad password, the protection categories, the silent photo, the sound
 * alarm, location reports, SMS commands and the SIM check. Every test starts with an active
 * licence, a running server and account and storage permissions. loggedIn() puts the same session
 * key on the server's record and on the stored account, so what the app sends can be matched
 * against it. Asynchronous results are awaited with waitFor on the server's recorded lists.
 */
package com.zalvenia.security.antitheft;

import static com.zalvenia.security.AppTestSupport.app;
import static com.zalvenia.security.AppTestSupport.grant;
import static com.zalvenia.security.AppTestSupport.idle;
import static com.zalvenia.security.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvenia.security.AppTestSupport;
import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.antitheft.AccountFragment;
import com.zalvenia.security.components.antitheft.AdminReceiver;
import com.zalvenia.security.components.antitheft.AntitheftFrag;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZalveniaAccount;
import com.zalvenia.security.stubs.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Anti-theft account, keypad password, protections, silent photo and the remote calls. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftTest {
    /**
     * One address shared by registration, login and the account screen check.
     */
    private static final String EMAIL = "ann@example.com";
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.activeLicence();
        server = AppTestSupport.server();
        grant(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        activity = AppTestSupport.start(null);
        AppTestSupport.openModule(activity, R.id.main_menu_button_antitheft);
        assertTrue(shown() instanceof AntitheftFrag);
    }

    /** Stores an account whose session key the stand-in knows (as a login would). */
    private void loggedIn() {
        // register returns the server's record for the address; its session key is set to the same
        // value given to the stored account, and the photo and location tests expect that value in
        // what the server receives.
        server.register(EMAIL, "secret1").sessionKey = "key-1";
        SP.setZalveniaAccount(app(), new ZalveniaAccount(EMAIL, 1, "key-1"));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private boolean visible(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private void keys(String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit is pressed on its own button, found by the id name key0 to key9; a
            // character with no such button gives no view and the click fails.
            click(activity.getResources().getIdentifier("key" + c, "id", activity.getPackageName()));
        }
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or it lacks the standard message view, so waitFor can
        // poll this before the dialog appears.
        TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private CheckBox category(int i) {
        // Each child of the categories container is one protection row, and every row's checkbox
        // has the same id, so the index alone picks the category.
        return (CheckBox) ((ViewGroup) v(R.id.cats_container)).getChildAt(i).findViewById(R.id.at_cat_cb);
    }

    @Test
    public void registerThenKeypadPasswordReachesProtections() throws Exception {
        open();
        click(R.id.create_acc_btn);
        // The register form must show its repeat field and hide the keypad's.
        assertTrue(visible(R.id.psw3_container)); // the account form's repeat field, not the keypad's
        assertFalse(visible(R.id.psw2_container));
        type(R.id.acc_name, EMAIL);
        type(R.id.psw_input, "secret1");
        type(R.id.psw_input2, "secret1");
        click(R.id.create_acc_btn_finish);
        // Registration answers asynchronously; the keypad appears only afterwards, and the stored
        // session key must equal the one the server issued.
        waitFor(() -> visible(R.id.password_container));
        assertEquals(server.accounts.get(EMAIL).sessionKey, SP.getZalveniaAccount(app()).sessionKey);

        // The password is entered twice, once to set and once to confirm; only then do the seven
        // protection categories show.
        keys("1234");
        click(R.id.accept_psw);
        keys("1234");
        click(R.id.accept_psw);
        assertTrue(visible(R.id.antitheft_container));
        assertEquals(7, ((ViewGroup) v(R.id.cats_container)).getChildCount());
        assertEquals("1234", SP.getAntitheftPassword());
        // The new password must also reach the server once, under device.device_pass.
        waitFor(() -> server.devicePasswords.size() == 1);
        assertEquals("1234", server.devicePasswords.get(0).getAsJsonObject("device").get("device_pass").getAsString());

        // Anti-theft is switched on before the profile opens; back must return to the anti-theft
        // screen rather than leave it.
        click(R.id.at_toggle);
        click(R.id.profile_button);
        assertTrue(shown() instanceof AccountFragment);
        assertTrue(((TextView) v(R.id.account_email)).getText().toString().contains(EMAIL));
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof AntitheftFrag);
    }

    @Test
    public void keypadRefusesWrongShortLongAndUnmatchedPasswords() throws Exception {
        loggedIn();
        SP.setAntitheftPassword("1234");
        open();
        // A wrong password keeps the keypad open with its digits still typed, which the four
        // deletes then clear.
        keys("1235");
        click(R.id.accept_psw);
        assertToast(R.string.wrong_password);
        assertTrue(visible(R.id.password_container));
        for (int i = 0; i < 4; i++) {
            click(R.id.delete);
        }
        keys("1234");
        click(R.id.accept_psw);
        assertTrue(visible(R.id.antitheft_container));

        click(R.id.set_password); // change: the old password first
        keys("1234");
        click(R.id.accept_psw);
        // Length bounds: 3 digits is refused as too short, and since those 3 stay typed, 456789
        // makes 123456789, 9 digits, refused as over 8; the field is then emptied directly.
        keys("123");
        click(R.id.accept_psw);
        assertToast(R.string.please_enter_4_digits);
        keys("456789");
        click(R.id.accept_psw);
        assertToast(R.string.please_enter_no_more_than_8_digits);
        type(R.id.password_input, "");
        keys("5678");
        click(R.id.accept_psw);
        // A confirmation that differs is refused, and the stored password stays 1234.
        keys("5679");
        click(R.id.accept_psw);
        assertToast(R.string.passwords_do_not_match);
        assertEquals("1234", SP.getAntitheftPassword());
    }

    @Test
    public void serverErrorsAreShownAndLoginProceeds() throws Exception {
        // The address is already registered, so registering it again must bring the error_302
        // dialog and keep the register form.
        server.register(EMAIL, "secret1");
        open();
        click(R.id.create_acc_btn);
        type(R.id.acc_name, EMAIL);
        type(R.id.psw_input, "other1");
        type(R.id.psw_input2, "other1");
        click(R.id.create_acc_btn_finish);
        waitFor(() -> activity.getString(R.string.error_302).equals(dialogMessage()));
        assertTrue(visible(R.id.at_register));

        // On the login form a wrong password brings error_303 and stores no account; the right one
        // then goes on to the keypad.
        click(R.id.i_have_account_btn);
        type(R.id.acc_name, EMAIL);
        type(R.id.psw_input, "wrong1");
        click(R.id.create_acc_btn_finish);
        waitFor(() -> activity.getString(R.string.error_303).equals(dialogMessage()));
        assertNull(SP.getZalveniaAccount(app()));

        type(R.id.acc_name, EMAIL);
        type(R.id.psw_input, "secret1");
        click(R.id.create_acc_btn_finish);
        waitFor(() -> visible(R.id.password_container));
        assertEquals(server.accounts.get(EMAIL).sessionKey, SP.getZalveniaAccount(app()).sessionKey);
    }

    @Test
    public void serverErrorsWithFailureStatusAreShownToo() throws Exception {
        // The same errors must still appear when the server sends them with status 400.
        server.errorStatus = 400;
        serverErrorsAreShownAndLoginProceeds();
    }

    @Test
    public void loginButtonLogsInAgainAfterAFailedLogin() throws Exception {
        open();
        click(R.id.i_have_account_btn);
        server.stop(); // no answer: the login fails
        // Looping twice shows the button keeps logging in after a failure, with no register-form
        // check in between.
        for (int i = 0; i < 2; i++) {
            type(R.id.acc_name, EMAIL);
            type(R.id.psw_input, "secret1");
            click(R.id.create_acc_btn_finish);
            assertNull(ShadowToast.getTextOfLatestToast()); // a login, not the register form's checks
            waitFor(() -> ((EditText) v(R.id.acc_name)).getText().length() == 0); // the failed login clears the form
        }
    }

    @Test
    public void toggleAndCategoriesAreStored() throws Exception {
        loggedIn();
        // Fine location is granted first, so the GPS row can be checked without a prompt.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        click(R.id.at_toggle);
        assertTrue(SP.getATCategory("AT_ENABLED"));

        category(0).performClick(); // GPS, permission granted
        assertTrue(SP.getATCategory("AT_GPS"));
        category(4).performClick(); // photo, no camera permission
        assertFalse(category(4).isChecked());
        assertFalse(SP.getATCategory("AT_PHOTO"));
        category(1).performClick(); // lock, no device admin: the admin dialog
        idle();
        assertFalse(SP.getATCategory("AT_LOCK"));
        assertEquals(activity.getString(R.string.enable_device_admin_dlg), dialogMessage());

        // Calling onEnabled directly must make SP.isDeviceAdmin true and set needTrackDeviceAdmin;
        // after that the lock row checks.
        new AdminReceiver().onEnabled(app(), new Intent());
        assertTrue(SP.isDeviceAdmin() && AntitheftFrag.needTrackDeviceAdmin);
        category(1).performClick();
        assertTrue(SP.getATCategory("AT_LOCK"));
    }

    @Test
    public void silentPhotoReachesStandInWithSessionKey() throws Exception {
        loggedIn();
        SP.setATCategory("AT_ENABLED", true);
        SP.setATCategory("AT_PHOTO", true);
        grant(Manifest.permission.CAMERA);
        // The camera feature, camera permission and a front-facing camera at index 0 are all set,
        // so the photo path finds a front camera.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        // Robolectric creates no real surface, so surfaceChanged is sent by hand to every callback
        // registered on the capture screen's surface holder.
        activity = AppTestSupport.start("photo");
        SurfaceView surface = (SurfaceView) v(R.id.surface_view);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceChanged(holder, 0, 640, 480);
        }
        // The main looper is advanced a second so delayed capture steps run; the upload must then
        // carry the stored session key as the bytes of its session_key part.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> server.photos.size() == 1);
        assertEquals("key-1", new String(server.photos.get(0).get("session_key"), "UTF-8"));
    }

    @Test
    public void alarmAndLocationFollowTheirCategories() throws Exception {
        loggedIn();
        SP.setATCategory("AT_ENABLED", true);
        // Every media source reports a 1000 ms duration, so a MediaPlayer can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // fcmAlert is a private static field read by reflection: null means no alarm player
        // exists, non-null is the player in use.
        Field alert = AntitheftFrag.class.getDeclaredField("fcmAlert");
        alert.setAccessible(true);
        AntitheftFrag.playNotification(app()); // sound category off: nothing plays
        assertNull(alert.get(null));
        SP.setATCategory("AT_SOUND", true);
        AntitheftFrag.playNotification(app());
        assertTrue(((MediaPlayer) alert.get(null)).isPlaying());
        AntitheftFrag.stopNotification(app());
        assertNull(alert.get(null));

        // With the GPS category on, the report must carry the session key and the exact
        // coordinates of the fix.
        SP.setATCategory("AT_GPS", true);
        gpsFix();
        AntitheftFrag.getLastKnownGPSLocation(app());
        waitFor(() -> server.locations.size() == 1);
        JsonObject sent = server.locations.get(0);
        assertEquals("key-1", sent.get("session_key").getAsString());
        assertEquals("50.45", sent.getAsJsonObject("location").get("lat").getAsString());
        assertEquals("30.52", sent.getAsJsonObject("location").get("lng").getAsString());
    }

    private static void gpsFix() {
        // Fine location is granted, the GPS provider enabled and its last known fix set to 50.45,
        // 30.52, the values the location tests expect to see sent.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Anti-theft on with SMS commands, location and lock, password 1234, device admin active. */
    private ShadowDevicePolicyManager smsCommandsOn() {
        loggedIn();
        SP.setAntitheftPassword("1234");
        for (String category : new String[]{"AT_ENABLED", "AT_SMS", "AT_GPS", "AT_LOCK"}) {
            SP.setATCategory(category, true);
        }
        // Device admin is marked both through SP.setDeviceAdmin and as active in the policy
        // manager's shadow.
        SP.setDeviceAdmin(true);
        ShadowDevicePolicyManager sdpm = shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE));
        sdpm.setActiveAdmin(new ComponentName(app(), AdminReceiver.class));
        return sdpm;
    }

    private static boolean locked() {
        // True once the lock command or the SIM check has locked the device.
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    @Test
    public void smsCommandWithPasswordReachesItsHandler() throws Exception {
        ShadowDevicePolicyManager sdpm = smsCommandsOn();
        gpsFix();
        // Commands match regardless of case: lowercase locate and uppercase LOCK both act when
        // followed by the right password.
        AppTestSupport.sms("5551234", "locate 1234");
        waitFor(() -> server.locations.size() == 1);
        assertEquals("50.45", server.locations.get(0).getAsJsonObject("location").get("lat").getAsString());
        AppTestSupport.sms("5551234", "LOCK 1234");
        // LOCK must set 1234, the anti-theft password, as the device password and then lock.
        assertEquals("1234", sdpm.getLastSetPassword());
        assertTrue(locked());
    }

    @Test
    public void smsCommandWithWrongPasswordDoesNothing() {
        ShadowDevicePolicyManager sdpm = smsCommandsOn();
        // The same command with another password must neither set a device password nor lock.
        AppTestSupport.sms("5551234", "LOCK 4321");
        assertNull(sdpm.getLastSetPassword());
        assertFalse(locked());
    }

    @Test
    public void bootChecksSimAndSetsScheduledScan() {
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // SIM 111 is saved, then the card reads 222, so the boot check finds a changed SIM.
        shadowOf(tm).setSimSerialNumber("111");
        AntitheftFrag.saveSIMNumber(app());
        shadowOf(tm).setSimSerialNumber("222");
        // The day_scheduled_1 flag in default preferences must lead the boot broadcast to schedule
        // an alarm.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("day_scheduled_1", true).commit();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("Wrong SIM number", lastNotification());
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void simNumberSavedThenChangedSimLocks() throws Exception {
        AntitheftFrag.saveSIMNumber(app()); // no phone permission: only a toast
        assertNull(SP.getSIMNumber());
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber("111");
        AntitheftFrag.saveSIMNumber(app());
        assertEquals("111", SP.getSIMNumber());
        // Saved and current serial are equal, so the check posts the OK text.
        AntitheftFrag.checkSIMNumber(app());
        assertEquals("SIM number OK", lastNotification());

        shadowOf(tm).setSimSerialNumber("222");
        SP.setAntitheftPassword("1234");
        SP.setDeviceAdmin(true);
        SP.setATCategory("AT_ENABLED", true);
        SP.setATCategory("AT_GPS", true);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager sdpm = shadowOf(dpm);
        sdpm.setActiveAdmin(new ComponentName(app(), AdminReceiver.class));
        // With location on and lock off, a changed SIM leaves the device unlocked; once lock is
        // on, the same check notifies, sets the password and locks.
        AntitheftFrag.checkSIMNumber(app());
        assertFalse(locked()); // location on, remote lock off
        SP.setATCategory("AT_LOCK", true);
        AntitheftFrag.checkSIMNumber(app());
        assertEquals("Wrong SIM number", lastNotification());
        assertEquals("1234", sdpm.getLastSetPassword());
        assertTrue(locked());
    }

    private String lastNotification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text of the notification at index 0 of the shadow's list; an empty list throws
        // IndexOutOfBoundsException.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
