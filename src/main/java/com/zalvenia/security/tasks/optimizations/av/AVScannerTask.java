/*
 * An AsyncTask that collects external-storage files and installed APKs on its background thread,
 * hashes them through AVCore.scanFile, and checks each hash with AVCore.findThreats. Each hit is
 * named from the names file, saved at once through MOD.updateVirusReport, and also collected for
 * the result. onProgressUpdate and onPostExecute pass progress and the final list to the fragment
 * on the UI thread. Cancellation is checked between files.
 */
package com.zalvenia.security.tasks.optimizations.av;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.zalvenia.security.av.AVCore;
import com.zalvenia.security.av.FileToScan;
import com.zalvenia.security.av.ScannedFile;
import com.zalvenia.security.av.VirusResult;
import com.zalvenia.security.av.VirusSignature;
import com.zalvenia.security.components.BaseAVFrag;
import com.zalvenia.security.helpers.MOD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Background scan of every file on external storage and every installed app's APK through
 * AVCore. Each hash is looked up in its block of the signature file (the block is the hash's
 * first byte). Hits go to the virus report; progress is (files done, files in all, threats found).
 */
public class AVScannerTask extends AsyncTask<Void, Integer, ArrayList<VirusResult>> {
    /** Virus names of the database, one a line in the order of the hashes in base1.xml.sign. */
    private static final String NAMES_FILE = "base1.xml.names";

    /**
     * Held weakly so that a running scan does not keep a closed screen alive; callbacks are
     * dropped once the fragment is gone.
     */
    private WeakReference<BaseAVFrag> fragmentRef;
    /**
     * The application context outlives the fragment and is used on the background thread for the
     * app list.
     */
    private Context appContext;

    public AVScannerTask(BaseAVFrag frag) {
        fragmentRef = new WeakReference<BaseAVFrag>(frag);
        appContext = frag.getContext().getApplicationContext();
    }

    public boolean isForceCancelled() {
        return isCancelled();
    }

    @Override
    protected ArrayList<VirusResult> doInBackground(Void... voids) {
        ArrayList<VirusResult> found = new ArrayList<VirusResult>();
        AVCore core = new AVCore(this);
        // The names are read once, before any file, and shared by every hit of this scan.
        List<String> names = readVirusNames();

        ArrayList<FileToScan> files = new ArrayList<FileToScan>();
        for (File file : MOD.getListFiles(Environment.getExternalStorageDirectory())) {
            files.add(new FileToScan(file.toString()));
        }
        for (ApplicationInfo app : MOD.getAllApplications(appContext)) {
            // Apps whose sourceDir is null have no APK path to scan, so they are left out.
            if (app.sourceDir != null) {
                files.add(new FileToScan(app.sourceDir).apk(app.packageName));
            }
        }

        int lastPercent = -1;
        // A stop takes effect only between files, so the file being scanned when stop is pressed
        // is finished first.
        for (int i = 0; i < files.size() && !isCancelled(); i++) {
            FileToScan file = files.get(i);
            int foundBefore = found.size();
            try {
                List<ScannedFile> scanned = core.scanFile(file);
                // A null result from scanFile counts as nothing scanned.
                for (int j = 0; scanned != null && j < scanned.size(); j++) {
                    ScannedFile sf = scanned.get(j);
                    // An unreadable file has no hash.
                    if (sf.hash == null) continue;
                    // Each hash goes through findThreats on its own, because the block argument
                    // depends on that one hash.
                    ArrayList<ScannedFile> one = new ArrayList<ScannedFile>();
                    one.add(sf);
                    // The block is the first two hex digits read in base 16, so it lies between 0
                    // and 255. For example, a hash starting "3f" is looked up in block 63.
                    for (ScannedFile hit : core.findThreats(Integer.parseInt(sf.hash.substring(0, 2), 16), one)) {
                        VirusSignature vs = new VirusSignature();
                        vs.hash = hit.hash;
                        vs.hashType = "md5";
                        // A localPos of -42 gets the fixed name EICAR-Test-File. Otherwise
                        // localPos indexes the names list, and if the list is too short or empty,
                        // the hash itself is used as the name.
                        vs.virusName = hit.localPos == -42 ? "EICAR-Test-File"
                                : hit.localPos < names.size() ? names.get(hit.localPos) : hit.hash;
                        VirusResult vr = new VirusResult(hit.file, file.packageName, vs);
                        // Each hit is saved as it is found, so threats found before a stop stay in
                        // the report.
                        MOD.updateVirusReport(vr);
                        found.add(vr);
                    }
                }
            } catch (IOException e) {
                // An I/O error skips only this file, and the loop goes on with the next one.
                e.printStackTrace();
            }
            // Integer percentage. With 250 files, the first file gives 1*100/250 = 0 and the third
            // gives 1. Progress is published only when this value changes or a new threat appears,
            // which caps the UI updates at about 101 plus one per hit.
            int percent = (i + 1) * 100 / files.size();
            if (percent != lastPercent || found.size() != foundBefore) {
                lastPercent = percent;
                publishProgress(i + 1, files.size(), found.size());
            }
        }
        return found;
    }

    /**
     * If the names file is missing or unreadable, the list is empty (or holds the lines read so
     * far), and hits then fall back to their hash as the name.
     */
    private List<String> readVirusNames() {
        List<String> names = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(MOD.AVDB_TMP_PATH, NAMES_FILE)));
            for (String line; (line = reader.readLine()) != null; ) {
                names.add(line);
            }
            reader.close();
        } catch (IOException e) {
            MOD.w("no virus names: %s", e.getMessage());
        }
        return names;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Null once the fragment has been collected; the update is then dropped.
        BaseAVFrag frag = fragmentRef.get();
        if (frag != null) {
            frag.onScanProgress(values[0], values[1], values[2]);
        }
    }

    /** Skipped after a stop, so a stopped scan shows no result. */
    @Override
    protected void onPostExecute(ArrayList<VirusResult> found) {
        // As in onProgressUpdate, the result is dropped if the fragment is gone.
        BaseAVFrag frag = fragmentRef.get();
        if (frag != null) {
            frag.onScanComplete(found);
        }
    }
}
