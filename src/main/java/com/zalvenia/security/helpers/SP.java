/*
 * Static accessors, each bound to one key of a single SharedPreferences instance cached in prefs.
 * Most methods use prefs directly, while the licence and account methods take a Context and go
 * through get, which initialises on first use. Writes use apply, so later reads through the same
 * instance see the new value at once while the disk write is queued. The licence and database
 * timestamps are compared with DAY to decide whether a refresh is due. The virus report is kept as
 * one JSON array string.
 */
package com.zalvenia.security.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvenia.security.av.VirusResult;
import com.zalvenia.security.av.VirusSignature;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings and state, kept in the default shared preferences (MOD reads the antivirus
 * schedule keys there directly). init must run before the methods that take no Context.
 */
public class SP {

    /**
     * Public so callers can test it. init sets it, and get reads it to decide whether to call init
     * before returning prefs.
     */
    public static boolean initialized = false;

    /**
     * 86,400,000 ms. The L suffix makes the whole product a long, which the timestamp arithmetic
     * below uses.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs;

    public static void init(Context c) {
        // The application context is used so that the cached preferences do not keep an activity
        // alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
        initialized = true;
    }

    /**
     * Lets the Context-taking methods work before init has been called elsewhere. The methods
     * without a Context read prefs directly and have no such fallback.
     */
    private static SharedPreferences get(Context c) {
        if (!initialized) {
            init(c);
        }
        return prefs;
    }

    /** Base address (scheme, host, port) that every request of MOD's HTTP clients goes to; null keeps the servers as written. */
    public static String getServerUrl() {
        return prefs.getString("server_url", null);
    }

    // ---- settings ----

    public static String getLanguage() {
        return prefs.getString("language", "en");
    }

    public static void setLanguage(String language) {
        prefs.edit().putString("language", language).apply();
    }

    public static boolean isNotificationsEnabled() {
        return prefs.getBoolean("notifications", true);
    }

    public static void setNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("notifications", enabled).apply();
    }

    public static boolean showStatusBarOngoingNotification() {
        return prefs.getBoolean("statusbar_notification", true);
    }

    public static void setShowStatusBarOngoingNotification(boolean show) {
        prefs.edit().putBoolean("statusbar_notification", show).apply();
    }

    public static boolean isAutoUpdatesEnabled() {
        return prefs.getBoolean("auto_updates", true);
    }

    public static void setAutoUpdatesEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_updates", enabled).apply();
    }

    public static int getInitialScreen() {
        return prefs.getInt("initial_screen", 0);
    }

    public static void setInitialScreen(int screen) {
        prefs.edit().putInt("initial_screen", screen).apply();
    }

    public static boolean needForceCopyHtmlImages() {
        return prefs.getBoolean("force_copy_html_images", false);
    }

    public static void setForceCopyHtmlImages(boolean force) {
        prefs.edit().putBoolean("force_copy_html_images", force).apply();
    }

    public static String getFCMToken() {
        return prefs.getString("fcm_token", null);
    }

    // ---- licence ----

    public static ZLicence getLicence(Context c) {
        // fromJson turns a null or unreadable value into a default EXPIRED licence, so this never
        // returns null.
        return ZLicence.fromJson(get(c).getString("licence", null));
    }

    public static void putLicence(Context c, ZLicence licence) {
        get(c).edit().putString("licence", licence.toJson()).apply();
    }

    /** True when the last licence check is a day old or there was none. */
    public static boolean needLicenceUpdate() {
        // An absent value defaults to 0, which makes the difference enormous. For example, a check
        // 25 hours ago gives 90,000,000 ms, which is at least DAY, so the result is true; a check
        // 23 hours ago gives false.
        return System.currentTimeMillis() - prefs.getLong("licence_update", 0) >= DAY;
    }

    public static void setLicenceUpdate() {
        prefs.edit().putLong("licence_update", System.currentTimeMillis()).apply();
    }

    // ---- antivirus ----

    /** The threats of the last scan, as MOD.saveVirusReport stored them; empty when there is none. */
    public static ArrayList<VirusResult> getVirusReport() {
        // Every entry is rebuilt from the stored JSON text into a new VirusSignature and
        // VirusResult.
        ArrayList<VirusResult> report = new ArrayList<VirusResult>();
        try {
            JSONArray ja = new JSONArray(prefs.getString("virus_report", "[]"));
            for (int i = 0; i < ja.length(); i++) {
                // The text fields use optString with a null fallback, so an absent field becomes
                // null rather than failing.
                JSONObject json = ja.getJSONObject(i);
                VirusSignature vs = new VirusSignature();
                vs.fileType = json.optString("fileType", null);
                vs.hash = json.optString("hash", null);
                vs.hashType = json.optString("hashType", null);
                vs.riskType = json.optString("riskType", null);
                vs.virusName = json.optString("virusName", null);
                String file = json.optString("file", null);
                // A missing isAPK makes getBoolean throw JSONException, which ends the loop.
                // Entries parsed before it stay in the returned list. The package name is kept
                // only for APK entries.
                report.add(new VirusResult(file == null ? null : new File(file),
                        json.getBoolean("isAPK") ? json.optString("packageName", null) : null, vs));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report;
    }

    public static void saveVirusReport(String json) {
        // Replaces the whole stored report with the given text, which getVirusReport expects to be
        // a JSON array of entry objects.
        prefs.edit().putString("virus_report", json).apply();
    }

    public static String getCurrentDatabaseVersion() {
        // Returns the string "0" until a database version has been saved.
        return prefs.getString("db_version", "0");
    }

    public static void setCurrentDatabaseVersion(String version) {
        prefs.edit().putString("db_version", version).apply();
    }

    /** Records now as the time of the last database update, which needBDUpdate reads. */
    public static void setDBUpdated() {
        prefs.edit().putLong("db_update", System.currentTimeMillis()).apply();
    }

    /** True when the database was last updated a day ago or never. */
    public static boolean needBDUpdate() {
        // Works the same way as needLicenceUpdate, on the db_update timestamp that setDBUpdated
        // writes.
        return System.currentTimeMillis() - prefs.getLong("db_update", 0) >= DAY;
    }

    // ---- anti-theft ----

    public static String getAntitheftPassword() {
        return prefs.getString("antitheft_password", null);
    }

    public static void setAntitheftPassword(String password) {
        prefs.edit().putString("antitheft_password", password).apply();
    }

    public static boolean isDeviceAdmin() {
        return prefs.getBoolean("device_admin", false);
    }

    /** Set by the device-admin receiver when the user enables or disables it. */
    public static void setDeviceAdmin(boolean enabled) {
        prefs.edit().putBoolean("device_admin", enabled).apply();
    }

    public static ZalveniaAccount getZalveniaAccount(Context c) {
        SharedPreferences p = get(c);
        // The session key alone decides whether an account exists. The e-mail falls back to null
        // and the user id to 0.
        String sessionKey = p.getString("account_session", null);
        if (sessionKey == null) {
            return null;
        }
        return new ZalveniaAccount(p.getString("account_email", null), p.getInt("account_user", 0), sessionKey);
    }

    /**
     * Puts all three fields in one edit, so they are applied together.
     */
    public static void setZalveniaAccount(Context c, ZalveniaAccount account) {
        get(c).edit().putString("account_email", account.email).putInt("account_user", account.userId)
                .putString("account_session", account.sessionKey).apply();
    }

    /**
     * The key is used exactly as given, with no prefix, unlike the parental categories below.
     */
    public static boolean getATCategory(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void setATCategory(String key, boolean enabled) {
        prefs.edit().putBoolean(key, enabled).apply();
    }

    public static String getSIMNumber() {
        return prefs.getString("sim_number", null);
    }

    public static void saveSIMNumber(String number) {
        prefs.edit().putString("sim_number", number).apply();
    }

    // ---- blacklist ----

    public static boolean getBlackListEnabled() {
        return prefs.getBoolean("blacklist_enabled", false);
    }

    public static void setBlackListEnabled(boolean enabled) {
        prefs.edit().putBoolean("blacklist_enabled", enabled).apply();
    }

    // ---- web filter ----

    public static boolean getWebFilterEnabled() {
        return prefs.getBoolean("webfilter_enabled", false);
    }

    public static void setWebFilterEnabled(boolean enabled) {
        prefs.edit().putBoolean("webfilter_enabled", enabled).apply();
    }

    // ---- parental lock ----

    public static String getParentalPassword() {
        return prefs.getString("parental_password", null);
    }

    public static void setParentalPassword(String password) {
        prefs.edit().putString("parental_password", password).apply();
    }

    public static boolean getParentalEnabled() {
        return prefs.getBoolean("parental_enabled", false);
    }

    public static void setParentalEnabled(boolean enabled) {
        prefs.edit().putBoolean("parental_enabled", enabled).apply();
    }

    /** Whether the parental lock blocks the sites of a category (a list name of the sites file). */
    public static boolean getParentalCategory(String category) {
        // The "parental_cat_" prefix keeps category flags apart from the other keys in the same
        // preferences. For example, category "x" is stored as "parental_cat_x".
        return prefs.getBoolean("parental_cat_" + category, false);
    }

    public static void setParentalCategory(String category, boolean enabled) {
        prefs.edit().putBoolean("parental_cat_" + category, enabled).apply();
    }
}
