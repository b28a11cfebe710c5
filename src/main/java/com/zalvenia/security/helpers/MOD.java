/*
 * Static helpers shared across the app, all working on class-level state rather than instances.
 * init(Context) must run first: it stores the package name, orientation, display density and
 * screen size, calls SP.init, and, when external storage may be written, builds the temp directory
 * and copies the HTML images there; dp2px, copyHtmlImages and saveResponse depend on those fields.
 * The two notification builders post under the same id 9999 and each starts by cancelling every
 * notification of the app, so the last call wins. The virus report is kept as a JSON string in SP
 * and rewritten whole on each update. Scan scheduling turns the weekday preferences into one alarm
 * for the next run, and getNewHttpClient builds the shared OkHttp client.
 */
package com.zalvenia.security.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.av.AVScanScheduleBroadcastReceiver;
import com.zalvenia.security.av.DeleteNotificationBroadcastReceiver;
import com.zalvenia.security.av.VirusResult;
import com.zalvenia.security.components.AVFrag;
import com.zalvenia.security.components.speedup.SpeedupBroadcastReceiver;
import com.zalvenia.security.components.webfilter.services.NotifWebfilterReceiver;
import com.zalvenia.security.components.webfilter.services.ZasNewWebFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOD {

    /**
     * Stays "en" until setupLanguage replaces it with the stored language.
     */
    public static String LANGUAGE = "en";
    public static String PACKAGE_NAME;
    /**
     * Defaults to 1 until init reads the display density, so dp2px returns dp unchanged if called
     * before init.
     */
    public static float density = 1.f;
    /**
     * Set by createAVDirs: AVDB_PATH stays a relative path, while AVDB_TMP_PATH is rewritten to an
     * absolute path under external storage.
     */
    public static String AVDB_PATH;
    public static String AVDB_TMP_PATH;
    private static String TAG="AS";
    /**
     * Screen size in pixels; -1 until init fills them.
     */
    public static int width=-1;
    public static int height=-1;
    public static boolean isTablet;
    public static boolean isSmallHeight;
    public static boolean isLandscape=false;
    public static boolean needToWriteCleanDataToFile = false;

    /**
     * Lower-case digits, so bytesToHex output is lower case.
     */
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Each byte becomes two hex characters, high nibble first; for example {0x0F, 0xA0} gives
     * "0fa0", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0..255, so a byte of -96 (0xA0) indexes
            // as 160 rather than a negative number.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static void write(String format, Object... args) {
    }

    public static void w(String format, Object... args){
        write(format, args);
    }

    public static void w(String msg){
        write("%s", msg);
    }
    public static void w(long msg){
        write("%d", msg);
    }

    /**
     * Reads the saved language from SP, so SP must already be initialised; the locale is applied
     * to this context's resources only.
     */
    public static void setupLanguage(Context c){
        LANGUAGE = SP.getLanguage();
        Resources res = c.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(LANGUAGE.toLowerCase());
        res.updateConfiguration(conf, dm);

    }

    /**
     * Picks the largest binary unit the value reaches and formats it with one decimal, e.g. 1536
     * becomes "1.5 KB" and 500 becomes "500.0 B"; values below 1, including negatives, give "0 B".
     */
    public static String convertToStringRepresentation(final long value){
        // Dividers are powers of 1024 from TB down to bytes, tried in descending order so the
        // first match is the largest unit.
        final long[] dividers = new long[] { 1099511627776L, 1073741824L, 1048576L, 1024L, 1L };
        final String[] units = { "TB", "GB" , "MB", "KB", "B" };
        if(value < 1){
            return "0 B";
        }
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value,final long divider,final String unit){
        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %s", Double.valueOf(result), unit);
    }

    /**
     * Multiplies by the density found by init and rounds to the nearest pixel, e.g. density 1.5
     * and 3 dp gives 4.5, which rounds to 5; a null Integer throws NullPointerException on
     * unboxing.
     */
    public static int dp2px(Integer dp){
        return Math.round(dp * density);
    }

    public static int dp2px(float dp){
        return Math.round(dp * density);
    }

    /**
     * Creates the temp directory, including any missing parents, under external storage; the db
     * path is left relative and no directory is made for it.
     */
    public static void createAVDirs(){
        AVDB_PATH = String.format("Android/angelbinary_av/db");
        AVDB_TMP_PATH = String.format("Android/angelbinary_av/tmp");

        File tmpDir = new File(Environment.getExternalStorageDirectory(), AVDB_TMP_PATH);
        AVDB_TMP_PATH = tmpDir.toString();
        w("%s: %b", tmpDir.toString(), tmpDir.exists());
        if(tmpDir.exists() == false){
            tmpDir.mkdirs();
        }

    }
    /**
     * Requires createAVDirs to have set AVDB_TMP_PATH. Each asset is copied only when its target
     * is missing or SP asks for a forced copy; the first IOException stops the remaining copies
     * and skips the flag update.
     */
    public static void copyHtmlImages(Context c){
        AssetManager ast = c.getAssets();

        boolean forceCopy = SP.needForceCopyHtmlImages();

        File f = null;
        try {
            f = new File(AVDB_TMP_PATH, "webfilter_red.png");
            if(!f.exists() || forceCopy){
                try (InputStream is = ast.open("html/webfilter_red.png"); OutputStream out = new FileOutputStream(f)) {
                    copyFile(is, out);
                }
            }

            // An empty .nomedia file in the directory keeps media scanners from indexing the
            // images stored there.
            f = new File(AVDB_TMP_PATH, ".nomedia");
            if(!f.exists() || forceCopy){
                try (InputStream is = ast.open("html/nomedia.file"); OutputStream out = new FileOutputStream(f)) {
                    copyFile(is, out);
                }
            }

            f = new File(AVDB_TMP_PATH, "angelbinary_logo.png");
            if(!f.exists() || forceCopy){
                try (InputStream is = ast.open("html/angelbinary_logo.png"); OutputStream out = new FileOutputStream(f)) {
                    copyFile(is, out);
                }
            }

            f = new File(AVDB_TMP_PATH, "pl_red.png");
            if(!f.exists() || forceCopy){
                try (InputStream is = ast.open("html/pl_red.png"); OutputStream out = new FileOutputStream(f)) {
                    copyFile(is, out);
                }
            }

            SP.setForceCopyHtmlImages(true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies in 1 KB chunks until end of stream, then closes both streams; this copy takes
     * ownership of them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();

        out.close();
    }

    /**
     * Order matters here: SP.init runs before copyHtmlImages, which reads its force-copy flag, and
     * the directories are made before the images are copied into them. Orientation is read once,
     * so isLandscape does not follow later rotations.
     */
    public static void init(Context c) {
        PACKAGE_NAME = c.getPackageName();
        isLandscape = (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        SP.init(c);

        // Without write permission no directory or images are created and AVDB_TMP_PATH stays
        // unset.
        if(Permissions.isWriteExternalStorageGranted(c) == true){
            MOD.createAVDirs();
            MOD.copyHtmlImages(c);
        }

        density = c.getResources().getDisplayMetrics().density;

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // Display.getSize exists from API 13; older devices fall back to the getWidth/getHeight
        // calls.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else
        {
            width = display.getWidth();
            height = display.getHeight();
        }
        w("<<<< Density: %.2f | screen: %s>>>>", density, getScreenSizeCategory(c.getResources().getConfiguration()));
    }

    /**
     * Runs the Context version, then also logs the density bucket, which needs the activity's
     * window manager.
     */
    public static void init(Activity c){
        init((Context)c);

        w("<<<< density2: %s >>>>", getScreenDensity(c.getWindowManager()));

        w("MOD init complete");
    }


    /**
     * Keeps only the size bits of screenLayout, so other layout flags such as long or RTL do not
     * change the result.
     */
    private static String getScreenSizeCategory(Configuration conf){

        if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
            return "large";
        } else if ((conf.screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return "normal";
        } else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return "small";
        } else if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "xlarge";
        } else {
            return "undefined";
        }
    }

    /**
     * Labels known density buckets and appends the dpi value, e.g. 480 dpi gives "xxhigh/480"; a
     * value matching no bucket, such as 420, gives "unknown/ 420".
     */
    private static String getScreenDensity(WindowManager wm){
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        if (density==DisplayMetrics.DENSITY_HIGH)
            return "high/" + String.valueOf(density);
        else if (density==DisplayMetrics.DENSITY_MEDIUM)
            return "medium/" + String.valueOf(density);
        else if (density==DisplayMetrics.DENSITY_LOW)
            return "low/" + String.valueOf(density);
        else if (density==DisplayMetrics.DENSITY_XHIGH)
            return "xhigh/" + String.valueOf(density);
        else if (density==DisplayMetrics.DENSITY_TV)
            return "tvdpi/" + String.valueOf(density);
        else if (density==DisplayMetrics.DENSITY_XXHIGH)
            return "xxhigh/" + String.valueOf(density);
        else if (density==DisplayMetrics.DENSITY_XXXHIGH)
            return "xxxhigh/" + String.valueOf(density);

        return "unknown/ " + String.valueOf(density);
    }

    /**
     * Applies alpha through a zero-length animation kept after it ends, so the view shows alpha a
     * until another animation replaces it or the animation is cleared.
     */
    public static void setViewAlpha(View v, float a){
        AlphaAnimation ale = new AlphaAnimation(a, a);
        ale.setDuration(0);
        ale.setFillAfter(true);
        v.startAnimation(ale);

    }

    /**
     * Walks the tree depth-first and returns only files, never directories. A null or unreadable
     * directory, where listFiles returns null, adds nothing; an exception keeps the files
     * collected before it.
     */
    public static List<File> getListFiles(File parentDir) {
        List<File> inFiles = new ArrayList<File>();
        try {
            if (parentDir == null) {
                inFiles = new ArrayList<File>();
            }
            else {
                File[] files = parentDir.listFiles();
                if (files == null) {
                    inFiles = new ArrayList<File>();
                }
                else {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            inFiles.addAll(getListFiles(file));
                        } else {
                            inFiles.add(file);

                        }

                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return inFiles;
    }

    /**
     * Maps 1 to Monday through 7 to Sunday; any other value comes back as its number, e.g. 9 gives
     * "9".
     */
    public static String getDayString(int day){
        String s = Integer.toString(day);
        switch (day) {
            case 1:
                s = "Monday";
                break;
            case 2:
                s = "Tuesday";
                break;
            case 3:
                s = "Wednesday";
                break;
            case 4:
                s = "Thursday";
                break;
            case 5:
                s = "Friday";
                break;
            case 6:
                s = "Saturday";
                break;
            case 7:
                s = "Sunday";
                break;
        }
        return s;
    }

    /**
     * Uses Calendar numbering, where SUNDAY is 1, so an input of 1 gives "Sunday" here but
     * "Monday" from getDayString.
     */
    public static String getDayStringCalendar(int day){
        String s = Integer.toString(day);
        switch (day) {
            case Calendar.SUNDAY:
                s = "Sunday";
                break;
            case Calendar.MONDAY:
                s = "Monday";
                break;
            case Calendar.TUESDAY:
                s = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                s = "Wednesday";
                break;
            case Calendar.THURSDAY:
                s = "Thursday";
                break;
            case Calendar.FRIDAY:
                s = "Friday";
                break;
            case Calendar.SATURDAY:
                s = "Saturday";
                break;
        }
        return s;
    }

    /**
     * setupScheduledAVTask passes (i+1) % 7, so preference index 0 becomes MONDAY and index 6
     * becomes SUNDAY.
     */
    public static int getDayOfWeek(int day){
        // maps 0..6 to Calendar.SUNDAY..Calendar.SATURDAY, other values are returned unchanged
        switch (day) {
            case 0:
                day = Calendar.SUNDAY;
                break;
            case 1:
                day = Calendar.MONDAY;
                break;
            case 2:
                day = Calendar.TUESDAY;
                break;
            case 3:
                day = Calendar.WEDNESDAY;
                break;
            case 4:
                day = Calendar.THURSDAY;
                break;
            case 5:
                day = Calendar.FRIDAY;
                break;
            case 6:
                day = Calendar.SATURDAY;
                break;
        }
        return day;
    }

    /**
     * Resolves the string resource, then shows it only if notifications are enabled in SP.
     */
    public static void showToast(Context ctx, int strId){
        showToast(ctx, ctx.getString(strId));
    }

    public static void showToast(Context ctx, String text){
        if(SP.isNotificationsEnabled()){
            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastForce(Context ctx, int strId){
        showToastForce(ctx, ctx.getString(strId));
    }

    /**
     * Shows the toast whatever the notification setting in SP.
     */
    public static void showToastForce(Context ctx, String text){
            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the ongoing notification from scratch: everything is cancelled first, and nothing
     * is posted again when notifications are disabled. An active licence gets the full layout with
     * shortcut buttons; otherwise a layout whose main area opens the licence screen.
     */
    public static void setupZalveniaCustomNotification(Context ctx){
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        if(SP.isNotificationsEnabled() == true){
            int ico =  R.drawable.ic_launcher;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                ico = R.drawable.notif;
            }

            String s = "com.angelbinary.mobile.app2";
            if(s.indexOf("angel") > -1){
                ico = R.drawable.app_notif;
            }

            RemoteViews rv = null;
            if(SP.getLicence(ctx).isActive() == true){
                rv = new RemoteViews(ctx.getPackageName(), R.layout.custom_notifitaction);

                ZasNewWebFilter.isAccessibilityEnabled(ctx);
                if(SP.getWebFilterEnabled() == true){
                    rv.setInt(R.id.n_webfilter, "setImageResource", R.drawable.menu_webfilter_on);
                } else {
                    rv.setInt(R.id.n_webfilter, "setImageResource", R.drawable.menu_webfilter_drw);
                }

                // All activity PendingIntents use request code 0, so their different actions are
                // what keep them apart; without distinct actions FLAG_UPDATE_CURRENT would merge
                // them into one intent.
                Intent mainIntent = new Intent(ctx, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.setAction("n_main");
                PendingIntent piMain = PendingIntent.getActivity(ctx, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.notif_main, piMain);

                Intent avIntent = new Intent(ctx, MainActivity.class);
                avIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                avIntent.setAction("n_antivirus");
                PendingIntent piAV = PendingIntent.getActivity(ctx, 0, avIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.notif_av, piAV);

                Intent wfIntent = new Intent(ctx, NotifWebfilterReceiver.class);
                // FLAG_ONE_SHOT lets this PendingIntent fire only once; rebuilding the
                // notification through this method creates a fresh one.
                PendingIntent piWF = PendingIntent.getBroadcast(ctx, 0, wfIntent, PendingIntent.FLAG_ONE_SHOT);
                rv.setOnClickPendingIntent(R.id.notif_webfilter, piWF);

                Intent optIntent = new Intent(ctx, MainActivity.class);
                optIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                optIntent.setAction("n_optimize");
                PendingIntent piOPT = PendingIntent.getActivity(ctx, 0, optIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.notif_optimize, piOPT);


                Intent spdIntent = new Intent(ctx, SpeedupBroadcastReceiver.class);
                spdIntent.setAction("n_speedup");
                // The speed-up button opens ShortcutAction with the "shortcut" extra set to true,
                // clearing any copy of it above the stack and without a transition animation.
                Intent shortcutIntent = new Intent(ctx, ShortcutAction.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                shortcutIntent.putExtra("shortcut", true);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                PendingIntent piSPD = PendingIntent.getActivity( ctx, 0, shortcutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.notif_speedup, piSPD);

            } else {
                rv = new RemoteViews(ctx.getPackageName(), R.layout.notif_licence_expired);

                Intent licenceIntent = new Intent(ctx, MainActivity.class);
                licenceIntent.setAction("n_licence");
                licenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                licenceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                licenceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                PendingIntent piSPD = PendingIntent.getActivity( ctx, 0, licenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.notif_main, piSPD);

            }

            Intent deleteIntent = new Intent(ctx, DeleteNotificationBroadcastReceiver.class);


            // When the user dismisses the notification, the system sends the broadcast to
            // DeleteNotificationBroadcastReceiver.
            PendingIntent deletePi = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, deleteIntent, 0);
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctx);
            nBuilder.setDeleteIntent(deletePi);


            // Ongoing, so the user cannot swipe it away; the id 9999 is shared with
            // showStatusBarNotification, which therefore replaces it.
            nBuilder.setOngoing(true);
            nBuilder.setContent(rv);
            nBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            nBuilder.setSmallIcon(ico);
            notificationManager.notify(9999, nBuilder.build());
        }
    }

    /**
     * Posts a plain, dismissible notification with the app name as title under id 9999, opening
     * pendingIntent on tap; when notifications are disabled, it only cancels.
     */
    public static void showStatusBarNotification(Context ctx, String text, PendingIntent pendingIntent){
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification of this app, including the ongoing one from
        // setupZalveniaCustomNotification, before deciding whether to post.
        notificationManager.cancelAll();

        if(SP.isNotificationsEnabled()){
            int ico =  R.drawable.ic_launcher;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                ico = R.drawable.notif;
            }

            Intent deleteIntent = new Intent(ctx, DeleteNotificationBroadcastReceiver.class);

            PendingIntent deletePi = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, deleteIntent, 0);
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctx);
            nBuilder.setDeleteIntent(deletePi);

            nBuilder.setContentIntent(pendingIntent);
            nBuilder.setContentTitle(ctx.getString(R.string.app_name));
            nBuilder.setContentText(text);

            nBuilder.setSmallIcon(ico);
            notificationManager.notify(9999, nBuilder.build());
        }

    }

    /**
     * Overwrites "<action>_log.txt" in the temp directory, e.g. action "login" gives
     * login_log.txt; the bytes use the platform default charset and write failures are only
     * printed.
     */
    public static void saveResponse(String resp, String action) {
        File of = new File(AVDB_TMP_PATH, String.format("%s_log.txt",action));
        try (FileOutputStream out = new FileOutputStream(of)) {
            out.write(resp.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags of 0 mean an existing matching PendingIntent is reused as it is; the tap opens
     * MainActivity on top of a cleared stack.
     */
    public static void showStatusBarNotification(Context ctx, String text){
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);
        showStatusBarNotification(ctx, text, pi);

    }

    /**
     * Returns the ApplicationInfo of each installed package, or an empty list for a null context.
     * The shell command is used only when the PackageManager call throws.
     */
    public static List<ApplicationInfo> getInstalledPackages(Context context, int flags) {
        List<ApplicationInfo> result = new ArrayList<>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    List<PackageInfo> tmp = pm.getInstalledPackages(flags);
                    for (int i = 0; i < tmp.size(); i++) {
                        result.add(tmp.get(i).applicationInfo);
                    }
                    return result;
                } catch (Exception e) {
                }
            }
            // Discards any entries gathered before the PackageManager failure, so the fallback
            // list starts empty.
            if (result.size() > 0) {
                result = new ArrayList<>();
            }
            BufferedReader reader = null;
            if (pm != null) {
                try {
                    Process process = Runtime.getRuntime().exec("pm list packages");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Output lines look like "package:name", so everything after the first
                        // colon is the package name; a line with no colon is used whole.
                        String packageName = line.substring(line.indexOf(':') + 1);
                        // A package that cannot be looked up throws and ends the loop, leaving the
                        // list with the packages read before it.
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
                        result.add(packageInfo.applicationInfo);
                    }
                    process.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null)
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        }
        return result;
    }


    public static List<ApplicationInfo> getAllApplications(Context c){
        // GET_UNINSTALLED_PACKAGES also includes apps removed with their data kept.
        return c.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);
    }
    
    /**
     * Read-modify-write of the stored report: an APK result matches an entry with the same package
     * name and a file result matches the same file path, and the two kinds never match each other.
     * A match is replaced only when replaceIfExists is true, otherwise the old entry stays; with
     * no match the result is appended. The whole list is then saved.
     */
    public static void updateVirusReport(VirusResult scanResult, boolean replaceIfExists){
        ArrayList<VirusResult> res = SP.getVirusReport();

        boolean needToAdd = true;
        for(int i=0; i<res.size(); ++i){
            VirusResult vr = res.get(i);
            if ((vr.isAPK && scanResult.isAPK && vr.packageName.equals(scanResult.packageName)) || //apk
                    (!vr.isAPK && !scanResult.isAPK && vr.getFile().toString().equals(scanResult.getFile().toString()))){ //file
                needToAdd = false;
                if(replaceIfExists){
                    res.set(i, scanResult);
                }
                break;
            }
        }
        if(res.size() == 0) {
            needToAdd = true;
        }
        if(needToAdd){
            res.add(scanResult);
        }

        try {
            MOD.saveVirusReport(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateVirusReport(VirusResult scanResult){
        updateVirusReport(scanResult, false);
    }
    
    
    /**
     * Serialises each result as a JSON object and stores the array as one string in SP, replacing
     * the previous report.
     */
    public static void saveVirusReport(ArrayList<VirusResult> virReport) throws JSONException {
        JSONArray ja = new JSONArray();

        for(int i=0; i<virReport.size(); ++i){
            JSONObject json = new JSONObject();

            VirusResult vr = virReport.get(i);
            if(vr.isAPK == true){
                // With the org.json JSONObject, putting null removes the key, so APK entries are
                // stored with no "file" field at all.
                json.put("file", null);
            } else {
                json.put("file", vr.getFile().toString());
            }

            json.put("fileType", vr.getVirusSgnature().fileType);
            json.put("hash", vr.getVirusSgnature().hash);
            json.put("isAPK", vr.isAPK);
            json.put("packageName", vr.packageName);

            json.put("hashType", vr.getVirusSgnature().hashType);
            json.put("riskType", vr.getVirusSgnature().riskType);
            json.put("virusName", vr.getVirusSgnature().virusName);

            ja.put(json);
        }

        w("save report: %s", ja.toString());

        SP.saveVirusReport(ja.toString());
    }

    public static void setupScheduledAVTask(Context ctx){
        setupScheduledAVTask(ctx,false);
    }



    /**
     * Computes the next scan time from the weekday preferences and the stored hour and minute,
     * then replaces any pending alarm with one for that time, or leaves none if no day is enabled.
     * With skipToday, today's slot is moved to the same day next week.
     */
    public static void setupScheduledAVTask(Context ctx, boolean skipToday){
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        long currentTime = cal.getTimeInMillis();
        Calendar today = Calendar.getInstance();

        // The default schedule is today at 12:00; seconds and milliseconds still come from the
        // current time, which is why they are cleared before the alarm is set.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        long scheduleTime = sprefs.getLong("av_schedule_time", cal.getTimeInMillis());
        // DAY_OF_WEEK is later set within the week of the stored schedule time, which can be in
        // the past; the catch-up loop below moves such times forward.
        cal.setTimeInMillis(scheduleTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        ArrayList<Long> times = new ArrayList<>();

        w("---------------------------");

        for(int i=0; i<AVFrag.scheduleDayIds.length; ++i){
            String paramName = String.format("day_scheduled_%d", (i+1));
            if(sprefs.getBoolean(paramName, false) == true){
                // Preference keys run from day_scheduled_1 to day_scheduled_N; index i maps to a
                // weekday through (i+1) % 7, e.g. i=0 is Monday and i=6 is Sunday.
                cal.set(Calendar.DAY_OF_WEEK, getDayOfWeek((i+1) % 7));

                boolean isToday = (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) && (today.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) && (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR));

                if(!isToday || !skipToday){
                    w("%s %d:%d | %s", getDayString(i+1), hour, minute, sdf.format(cal.getTime()));
                    times.add(cal.getTimeInMillis());
                } else {
                    times.add(cal.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * 7));
                }
            }
        }
        w("==============");
        // Every time before now gets a copy one week later appended, and the loop also visits the
        // appended copies, so a time two weeks old first gains a copy one week old and then one in
        // the future.
        for(int i=0; i<times.size(); ++i){
            if(times.get(i) < currentTime){
                times.add(times.get(i) + (AlarmManager.INTERVAL_DAY * 7));
            }
        }
        // After sorting, the first entry later than now is the earliest upcoming scan.
        Collections.sort(times);
        long nextAVScanTime = -1;

        for(int i=0; i<times.size(); ++i){
            if(times.get(i) > currentTime){
                cal.setTimeInMillis(times.get(i));
                w("Scheduling AVTask at: %s",sdf.format(cal.getTime()));

                //reset seconds and ms in current time stamp
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                nextAVScanTime = cal.getTimeInMillis();
                break;
            }
        }

        // The alarm intent has no extras and request code 0, so each call finds and replaces the
        // same PendingIntent.
        Intent intent = new Intent(ctx, AVScanScheduleBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); //cancel previous AlarmManager.set
        pi.cancel();

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        if(nextAVScanTime != -1){
            PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, nextAVScanTime, sender);
        }
    }

    /**
     * Either posts the ongoing notification or, when SP turns it off, clears all of the app's
     * notifications.
     */
    public static void setupZalveniaNotification(Context ctx) {
        NotificationManager notificationManger = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if(SP.showStatusBarOngoingNotification() == true){
            setupZalveniaCustomNotification(ctx);
        } else {
            notificationManger.cancelAll();
        }
    }

    /**
     * Wraps runtime permission checks and requests; each request uses its own request code from 0
     * to 7, so the result callback can tell which permission was asked for.
     */
    public static class Permissions {

        /**
         * A null context counts as not granted instead of throwing.
         */
        public static boolean isGranted(Context ctx, String permission){
            if(ctx != null && ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {
                return false;
            }
        }
        public static boolean isWriteExternalStorageGranted(Context ctx){
            return isGranted(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        public static void requestWriteExternalStorage(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);

        }

        public static boolean isCallPhoneGranted(Context ctx){
            return isGranted(ctx, Manifest.permission.CALL_PHONE);
        }
        public static void requestCallPhone(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);

        }

        public static boolean isReadContactsGranted(Activity act){
            return isGranted(act, Manifest.permission.READ_CONTACTS);
        }
        public static void requestReadContacts(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    2);

        }

        public static boolean isReceiveSMSGranted(Activity act){
            return isGranted(act, Manifest.permission.RECEIVE_SMS);
        }
        public static void requestReceiveSMS(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    3);

        }

        public static boolean isReadCallLogGranted(Activity act){
            return isGranted(act, Manifest.permission.READ_CALL_LOG);
        }
        public static void requestReadCallLog(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.READ_CALL_LOG},
                    4);

        }

        public static boolean isGPSGranted(Context ctx){
            return isGranted(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        public static void requestGPS(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    5);

        }

        public static boolean isCameraGranted(Context ctx){
            return isGranted(ctx, Manifest.permission.CAMERA);
        }
        public static void requestCamera(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.CAMERA},
                    6);

        }

        public static boolean isGetAccountsGranted(Context ctx){
            return isGranted(ctx, Manifest.permission.GET_ACCOUNTS);
        }
        public static void requestGetAccounts(Activity act){
            ActivityCompat.requestPermissions(act,
                    new String[]{android.Manifest.permission.GET_ACCOUNTS},
                    7);

        }
    }



    public static String getDomainName(String url) {
        String domain = null;
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            if(domain != null){
                return domain.startsWith("www.") ? domain.substring(4) : domain;
            } else {
                return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Reads with the platform default charset and joins lines without separators, so "a\nb"
     * becomes "ab"; the stream is closed afterward, and read errors return the text read so far.
     */
    public static String convertStreamToString(final InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Compares the class name against every running service the ActivityManager reports; only the
     * class name is checked, not the package.
     */
    public static boolean isServiceRunning(final Context ctx, final Class<?> service) {
        final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo singleService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(singleService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the whole string against the platform email pattern; a null argument throws.
     */
    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Known codes map to localised string resources; any other code, e.g. 404, returns
     * defaultMessage, with null turned into "".
     */
    public static String getErrorMessagebyCode(Context c, int code, String defaultMessage) {
        String m = defaultMessage;
        if(m == null){
            m = "";
        }

        switch (code) {
            case 100:   m = c.getString(R.string.error_100); break;
            case 101:   m = c.getString(R.string.error_101); break;
            case 102:   m = c.getString(R.string.error_102); break;
            case 300:   m = c.getString(R.string.error_300); break;
            case 301:   m = c.getString(R.string.error_301); break;
            case 302:   m = c.getString(R.string.error_302); break;
            case 303:   m = c.getString(R.string.error_303); break;
            case 304:   m = c.getString(R.string.error_304); break;
            case 400:   m = c.getString(R.string.error_400); break;
            case 401:   m = c.getString(R.string.error_401); break;
            case 402:   m = c.getString(R.string.error_402); break;
            case 403:   m = c.getString(R.string.error_403); break;
            case 500:   m = c.getString(R.string.error_500); break;
            case 501:   m = c.getString(R.string.error_501); break;
            case 502:   m = c.getString(R.string.error_502); break;
            case 503:   m = c.getString(R.string.error_503); break;
            case 504:   m = c.getString(R.string.error_504); break;
            case 505:   m = c.getString(R.string.error_505); break;
            case 506:   m = c.getString(R.string.error_506); break;
            case 507:   m = c.getString(R.string.error_507); break;
            case 508:   m = c.getString(R.string.error_508); break;
            case 509:   m = c.getString(R.string.error_509); break;
        }
        return m;
    }

    /**
     * Below API 22, makes the builder use a TLS 1.2 socket factory and tries a TLS 1.2-only spec
     * first, then compatible TLS, then cleartext. It changes the builder it was given, and on
     * failure only logs, so the builder may end up partly configured.
     */
    private static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                w("OkHttpTLSCompat Error while setting TLS 1.2 " + exc.toString());
            }
        }

        return client;
    }

    /**
     * Each call builds a new client with no cache, redirects followed and 5-second connect, read
     * and write timeouts.
     */
    public static OkHttpClient getNewHttpClient() {
        OkHttpClient.Builder client = new okhttp3.OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);

        enableTls12OnPreLollipop(client);

        // The server setting sends every request to another base address (a stand-in server).
        final HttpUrl server = SP.initialized && SP.getServerUrl() != null ? HttpUrl.parse(SP.getServerUrl()) : null;
        if (server != null) {
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Only scheme, host and port are swapped; the path, query and headers of the
                    // request stay as they were, e.g. a request to /api?x=1 goes to the same path
                    // and query on the configured server and port.
                    HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }

        return client.build();
    }

}
