package com.zalvenia.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.licence.LicenceResponse;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZLicence;
import com.zalvenia.security.stubs.StandInServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared test setup: the stand-in server behind the server setting, the licence state, the app's start. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and points the app's server setting at it. */
    public static StandInServer server() throws Exception {
        StandInServer server = new StandInServer();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("server_url", server.baseUrl()).commit();
        return server;
    }

    /** Test setup behind the licence check: stores an active licence checked just now. */
    public static void activeLicence() {
        SP.init(app());
        SP.putLicence(app(), new ZLicence(new LicenceResponse(
                "{\"success\":1,\"successMessage\":\"ok\",\"expires\":\"2099-01-01\",\"activate\":\"2020-01-01\",\"time\":\"0\"}")));
        SP.setLicenceUpdate();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static MainActivity start(String action) {
        Intent intent = new Intent(app(), MainActivity.class).setAction(action);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a module button the way a user does: the buttons ignore taps within 250 ms of the last switch. */
    public static void openModule(MainActivity activity, int buttonId) throws InterruptedException {
        Thread.sleep(260);
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /** Starts MainActivity and waits until the licence check of its resume has its answer. */
    public static MainActivity startChecked() throws Exception {
        MainActivity activity = start(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SP.needLicenceUpdate();
            }
        });
        return activity;
    }

    /** An incoming SMS: a GSM SMS-DELIVER PDU from sender (digits) with text (letters, digits, spaces). */
    public static void sms(String sender, String text) {
        StringBuilder hex = new StringBuilder("0004").append(String.format("%02X81", sender.length()));
        String d = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < d.length(); i += 2) hex.append(d.charAt(i + 1)).append(d.charAt(i));
        hex.append("0000" + "62217121000000").append(String.format("%02X", text.length()));
        // GSM 7-bit alphabet (same codes as ASCII for these), septets packed low bits first
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) hex.append(String.format("%02X", acc & 0xFF));
        }
        if (bits > 0) hex.append(String.format("%02X", acc & 0xFF));
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }
}
