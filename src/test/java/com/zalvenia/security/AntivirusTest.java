/*
 * Robolectric tests that drive MainActivity and AVFrag against the server from AppTestSupport,
 * which each test starts fresh and tearDown stops. Tests write files into emulated external
 * storage, open the antivirus screen through its menu button, and poll for background work with
 * AppTestSupport.waitFor. The schedule tests read the next alarm from Robolectric's AlarmManager
 * shadow, and the database tests set the served version and lines before the app starts.
 */
package com.zalvenia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.av.AVCore;
import com.zalvenia.security.av.AVScanScheduleBroadcastReceiver;
import com.zalvenia.security.av.FileToScan;
import com.zalvenia.security.av.VirusResult;
import com.zalvenia.security.components.AVFrag;
import com.zalvenia.security.components.BaseAVFrag;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scan, virus report and list, stop, scheduled scan, database update. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
    /**
     * The standard EICAR antivirus test string. The doubled backslash is a Java escape, so the
     * file holds a single backslash.
     */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // The scan walks external storage, so both storage permissions are granted before each
        // test.
        AppTestSupport.grant("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File write(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates folders such as Download so that the file can be opened.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // US-ASCII bytes are written so that the file matches, byte for byte, what the md5 helper
        // hashes.
        out.write(content.getBytes("US-ASCII"));
        out.close();
        return file;
    }

    private AVFrag openAV() {
        activity = AppTestSupport.start(null);
        // After the click and an idle pass, the fragment is read from the R.id.fragments
        // container.
        activity.findViewById(R.id.main_menu_button_av).performClick();
        AppTestSupport.idle();
        return (AVFrag) activity.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    /** The antivirus screen once the start has downloaded the stand-in's database (automatic updates). */
    private AVFrag openAVWithDatabase() throws Exception {
        // A one-line database of version 1 is set before the app starts, so that the automatic
        // update at start downloads it.
        server.setAvDatabase("1", Arrays.asList("00000000000000000000000000000000 Other.A"));
        AVFrag av = openAV();
        // The database counts as loaded once its version has been saved as "1".
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(SP.getCurrentDatabaseVersion());
            }
        });
        return av;
    }

    private void scan(final AVFrag av) throws Exception {
        av.getView().findViewById(R.id.av_button).performClick();
        // The scan must count as running immediately after the click, before any background work
        // has finished.
        assertTrue(av.isRunning());
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !av.isRunning();
            }
        });
    }

    @Test
    public void eicarFileIsFoundAndListed() throws Exception {
        File eicar = write("Download/eicar.com", EICAR);
        AVFrag av = openAVWithDatabase(); // EICAR is found by the first commit's own rule, with a database loaded
        scan(av);

        View root = av.getView();
        // Checks the exact counter text shown after the scan.
        assertEquals("Threats found: 1", ((TextView) root.findViewById(R.id.viruses_num)).getText().toString());
        root.findViewById(R.id.av_report2).performClick();
        assertTrue(av.isVirusList());
        // The first row of virus_list. Its first child is the entry text, and its second is the
        // Delete button used below.
        TextView entry = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) root.findViewById(R.id.virus_list)).getChildAt(0)).getChildAt(0);
        // The entry shows the virus name, then the file path on the next line.
        assertEquals("EICAR-Test-File\n" + eicar, entry.getText().toString());

        // its Delete button removes the file and the report entry
        ((android.view.ViewGroup) entry.getParent()).getChildAt(1).performClick();
        assertFalse(eicar.exists());
        assertEquals(0, SP.getVirusReport().size());
    }

    @Test
    public void databaseHashIsFoundAfterUpdateOnly() throws Exception {
        // commit writes synchronously, so automatic updates are already off when the app starts
        // and the first scan runs with no database.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putBoolean("auto_updates", false).commit();
        String content = "A plain file of eighty bytes that the stand-in's database lists as a virus.....\n";
        write("Documents/listed.txt", content);
        // Version 7 lists the file's MD5 between two unrelated hashes, so the match must land on
        // the correct line and its name.
        server.setAvDatabase("7", Arrays.asList("00000000000000000000000000000000 Other.A",
                md5(content) + " Test.Listed", "ffffffffffffffffffffffffffffffff Other.B"));
        AVFrag av = openAV();
        scan(av);
        // With no database loaded yet, the listed file is not reported.
        assertEquals(0, SP.getVirusReport().size());

        activity.onUpdateDBClick(null);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "7".equals(SP.getCurrentDatabaseVersion());
            }
        });
        // needBDUpdate is false right after the update, because the update stamped the current
        // time.
        assertFalse(SP.needBDUpdate());
        scan(av);
        ArrayList<VirusResult> report = SP.getVirusReport();
        assertEquals(1, report.size());
        // The name comes from the line whose hash matched, which shows that names and hashes keep
        // the same order.
        assertEquals("Test.Listed", report.get(0).getVirusSgnature().virusName);
    }

    private static String md5(String s) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("US-ASCII"));
        // Signum 1 keeps the number positive, and %032x pads with leading zeros to 32 lowercase
        // hex digits, the form used in the database lines.
        return String.format("%032x", new java.math.BigInteger(1, d));
    }

    @Test
    public void installScanOfFileWithoutDexFindsNothing() throws Exception {
        openAV();
        File plain = write("Download/a.txt", "plain");
        File apk = new File(plain.getParentFile(), "nodex.apk");
        // A zip that holds only a manifest entry and no dex.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.close();
        AVCore core = new AVCore(null);
        // Both the dex-less zip and a plain text file are expected to give null.
        assertNull(core.scanApplicationOnInstall(new FileToScan(apk.toString())));
        assertNull(core.scanApplicationOnInstall(new FileToScan(plain.toString())));
    }

    @Test
    public void stopEndsRunningScan() throws Exception {
        write("Download/eicar.com", EICAR);
        AVFrag av = openAV();
        View button = av.getView().findViewById(R.id.av_button);
        button.performClick();
        assertTrue(av.isRunning());
        // A second click on the same button stops the scan.
        button.performClick();
        assertFalse(av.isRunning());
        // Waits about two seconds in 100 ms steps, idling each time so that any late callback of
        // the stopped task would run and show up in the checks below.
        for (int i = 0; i < 20; i++) { // a scan not stopped ends well within this
            Thread.sleep(100);
            AppTestSupport.idle();
        }
        assertFalse(av.isRunning());
        assertEquals("Start", ((TextView) button).getText().toString());
        assertEquals(View.GONE, av.getView().findViewById(R.id.scan_progress).getVisibility());
    }

    @Test
    public void enablingDayAndTimeSetsAlarmForNextSuchDay() throws Exception {
        View root = openAV().getView();
        root.findViewById(R.id.av_schedule_icon).performClick();
        // Turns the schedule on before the time and day are chosen.
        root.findViewById(R.id.scan_scheduled_toggle).performClick();
        // 12:00 (the default) -> 14:30
        root.findViewById(R.id.time_h_2).performClick();
        root.findViewById(R.id.time_h_2).performClick();
        root.findViewById(R.id.time_m_1).performClick();
        root.findViewById(R.id.time_m_1).performClick();
        root.findViewById(R.id.time_m_1).performClick();
        // Tomorrow is chosen so that 14:30 on that day is always in the future, whatever the time
        // the test runs.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        root.findViewById(BaseAVFrag.scheduleDayIds[dayIndex(expected)]).performClick();

        expected.set(Calendar.HOUR_OF_DAY, 14);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // The alarm must fall exactly at 14:30:00.000 tomorrow.
        assertEquals(expected.getTimeInMillis(), nextAlarm());

        // Sunday, the seventh toggle, alone: the alarm falls on a Sunday
        root.findViewById(BaseAVFrag.scheduleDayIds[dayIndex(expected)]).performClick();
        root.findViewById(BaseAVFrag.scheduleDayIds[6]).performClick();
        // Only the weekday is checked, because the date of the next Sunday depends on today.
        expected.setTimeInMillis(nextAlarm());
        assertEquals(Calendar.SUNDAY, expected.get(Calendar.DAY_OF_WEEK));
    }

    /** Index into scheduleDayIds (Monday first) of the calendar's day. */
    private static int dayIndex(Calendar c) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Monday (2) maps to (2+5)%7 = 0, and
        // Sunday (1) maps to 6.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static long nextAlarm() {
        AlarmManager am = (AlarmManager) AppTestSupport.app().getSystemService(Context.ALARM_SERVICE);
        // The trigger time, in ms, of the earliest alarm the shadow holds.
        return shadowOf(am).getNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void receiverStartsScanAndSetsNextWeeksAlarm() throws Exception {
        write("Download/eicar.com", EICAR);
        openAVWithDatabase();
        Calendar today = Calendar.getInstance();
        // Today at 23:59:00.000, which is used as both the selected day and the scheduled time.
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The day keys are numbered from 1. For example, Monday gives index 0 and the key
        // day_scheduled_1.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit()
                .putBoolean("day_scheduled_" + (dayIndex(today) + 1), true)
                .putLong("av_schedule_time", today.getTimeInMillis()).commit();

        // The receiver is called directly with an empty intent, as if the alarm had fired.
        new AVScanScheduleBroadcastReceiver().onReceive(AppTestSupport.app(), new Intent());
        // today's slot is the one that fired: the next is a week on
        assertEquals(today.getTimeInMillis() + 7 * AlarmManager.INTERVAL_DAY, nextAlarm());

        // The receiver is expected to start an activity with the action n_antivirus. The test
        // builds MainActivity from that intent and waits until the scan has reported the EICAR
        // file.
        Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals("n_antivirus", started.getAction());
        Robolectric.buildActivity(MainActivity.class, started).setup();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SP.getVirusReport().size() == 1;
            }
        });
    }
}
