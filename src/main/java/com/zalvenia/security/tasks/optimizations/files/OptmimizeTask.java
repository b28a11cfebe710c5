/*
 * Scans external storage in the background and sorts cache-like files by the package or storage
 * folder their paths name, then collects package names from AppDetails and bundles both into an
 * AppsAndFilesToClean for the fragment. The file scan runs first and fills the three stage stores,
 * filesNumber and totalSize, which the package step reuses both to offset its progress and to
 * build its result. Progress is one running count out of totalSize across both phases. Results,
 * progress and toasts go through a weakly held fragment that onConfigurationChanged can replace.
 * On cancel, work stops early and the fragment is not told of completion.
 */
package com.zalvenia.security.tasks.optimizations.files;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.zalvenia.security.components.BaseOptimizeFrag;
import com.zalvenia.security.helpers.MOD;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OptmimizeTask extends AsyncTask<Void, Integer, AppsAndFilesToClean> {
    private WeakReference<BaseOptimizeFrag> fragmentRef;
    /**
     * Files under an app's cache or .cache folder, keyed by the package folder name taken from the
     * path.
     */
    private FilesToCleanStorage stage1Files;
    /**
     * Files under a .public_cache folder, keyed by the storage path segment that comes before it.
     */
    private FilesToCleanStorage stage2Files;
    /**
     * Files in a thumb-prefixed folder directly under an app's data folder, keyed by the package
     * folder name.
     */
    private FilesToCleanStorage stage3Files;
    private List<ApplicationInfo> appsNum;

    /**
     * Count of scanned files; the package phase adds it to its index so progress keeps rising
     * instead of restarting at zero.
     */
    private int filesNumber;

    /**
     * Running total of cache bytes, added to by the inner stats observer.
     */
    private long packagesCacheSize;
    /**
     * Progress denominator: scanned files plus installed packages. With 100 files and 20 packages
     * it is 120, and package 5 reports 105 of 120.
     */
    private int totalSize;

    public OptmimizeTask(BaseOptimizeFrag fragment) {
        fragmentRef = new WeakReference<BaseOptimizeFrag>(fragment);
    }


    @Override
    protected AppsAndFilesToClean doInBackground(Void... voids) {
        // Must run before getClenableApps, which reads filesNumber, totalSize and the three stage
        // stores that this step fills.
        gatherFilesForCacheClean();
        return getClenableApps();
    }

    @Override
    protected void onPostExecute(AppsAndFilesToClean apps) {
        // A cancelled task ends without notifying the fragment.
        if (!isCancelled()) {
            super.onPostExecute(apps);
            fragmentRef.get().onCleanWarmUpComplete(apps);
        }
    }

    /**
     * Repoints the task at a recreated fragment so later progress and the result reach the live
     * instance.
     */
    public void onConfigurationChanged(BaseOptimizeFrag fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    private void showToast(final String str) {
        // Called from the worker thread, so the toast is posted to the main looper, because a
        // Toast needs a thread with a looper.
        Handler handler = new Handler(fragmentRef.get().getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fragmentRef.get().getContext().getApplicationContext(), str, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the number of items done and values[1] is the total, in the order passed to
        // publishProgress.
        fragmentRef.get().updateOptimizationProgress(values[0], values[1]);
    }

    /**
     * Lists external storage and files each path into the stage stores using the regexes below,
     * publishing one progress step per file.
     */
    private void gatherFilesForCacheClean() {
        List<File> files = null;
        try {
            files = MOD.getListFiles(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 51");
        }
        // Falls back to the standard public directories when listing the storage root threw or
        // gave null.
        if (files == null) {
            try {
                files = getPublicDirectoriesFiles();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("error 60");
            }
        }

        // Group 1 is the package folder. For example, "/Android/data/com.example/cache/a.tmp"
        // gives "com.example", and so does a cache folder deeper in it. The optional dot also
        // accepts ".cache".
        Pattern cachePattern = Pattern.compile("/Android/data/([^/]*)/(?:.*/)?\\.?cache/");
        // The lazy group stops at the first /.public_cache/, so
        // /storage/emulated/0/.public_cache/a gives emulated/0.
        Pattern publicCachePattern = Pattern.compile("/storage/(.*?)/\\.public_cache/");
        // Matches folders whose names start with thumb or .thumb right under the package folder,
        // such as .thumbnails, with the package name as group 1.
        Pattern thumbPattern = Pattern.compile("/Android/data/([^/]*)/\\.?thumb");


        stage1Files = new FilesToCleanStorage();
        stage2Files = new FilesToCleanStorage();
        stage3Files = new FilesToCleanStorage();
        filesNumber = files.size();
        // GET_UNINSTALLED_PACKAGES also counts packages that were uninstalled but kept their data
        // directories.
        int flags = PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES
                | PackageManager.GET_UNINSTALLED_PACKAGES;
        totalSize = filesNumber + MOD.getInstalledPackages(fragmentRef.get().getContext(), flags).size();
        for (int i = 0; i < filesNumber; i++) {
            // Stops midway on cancel and leaves the stores partly filled; onPostExecute then does
            // nothing.
            if (isCancelled()) return;
            publishProgress(i, totalSize);
            String fpath = files.get(i).toString();
            Matcher cacheMatcher = cachePattern.matcher(fpath);
            Matcher publicCacheMatcher = publicCachePattern.matcher(fpath);
            Matcher thumbMatcher = thumbPattern.matcher(fpath);
            // The three checks are independent, so a path such as /Android/data/p/.thumb/cache/x
            // lands in more than one stage.
            if(cacheMatcher.find()) {
                try {stage1Files.add(cacheMatcher.group(1), files.get(i));} catch (java.lang.IllegalStateException e) {e.printStackTrace();}
            }
            if(publicCacheMatcher.find()) { try {stage2Files.add(publicCacheMatcher.group(1), files.get(i));} catch (java.lang.IllegalStateException e) {e.printStackTrace();}}
            if(thumbMatcher.find()) { try {stage3Files.add(thumbMatcher.group(1), files.get(i));} catch (java.lang.IllegalStateException e) {}}
        }
        MOD.w("-------------------------- %d", stage1Files.getAllFilesAsArray().size());
        MOD.w("========================== %d", stage2Files.getAllFilesAsArray().size());
        MOD.w("++++++++++++++++++++++++++ %d", stage3Files.getAllFilesAsArray().size());



    }



    /**
     * Each public directory is listed in its own try block, so a failure in one shows a toast and
     * the others are still gathered; the list may be empty but is never null.
     */
    private List<File> getPublicDirectoriesFiles() {
        List<File> files = new ArrayList<>();
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_ALARMS)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 115");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DCIM)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 123");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOCUMENTS)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 132");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOWNLOADS)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 141");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_MOVIES)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 150");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_MUSIC)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 159");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_NOTIFICATIONS)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 168");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 177");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PODCASTS)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 186");
        }
        try {
            files.addAll(MOD.getListFiles(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_RINGTONES)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("error 194");
        }
        return files;
    }

    /**
     * Runs the package gathering and discards its result.
     */
    private void getCacheDir() {

        getClenableApps();
    }

    /**
     * Returns null when AppDetails gives no package list or when the task is cancelled mid-loop.
     * Otherwise it returns the package names together with the stage stores from the file scan,
     * and its progress continues from filesNumber.
     */
    private AppsAndFilesToClean getClenableApps() {

        AppsAndFilesToClean appsAndFilesRes = null;
        AppDetails cAppDetails = new AppDetails(fragmentRef.get().getContext());
        ArrayList<AppDetails.PackageInfoStruct> res = cAppDetails.getPackages();
        if (res != null) {
            ArrayList<String> apps = new ArrayList<String>();
            for (int m = 0; m < res.size(); m++) {
                if (isCancelled()) return appsAndFilesRes;
                publishProgress(filesNumber + m, totalSize);

                try {
                    apps.add(res.get(m).pname);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            appsAndFilesRes = new AppsAndFilesToClean();
            appsAndFilesRes.apps = apps;
            appsAndFilesRes.stage1Files = stage1Files;
            appsAndFilesRes.stage2Files = stage2Files;
            appsAndFilesRes.stage3Files = stage3Files;
            MOD.w("++++ here");
        }

        return appsAndFilesRes;
    }

    /**
     * Sums the sizes of files whose own name or parent folder starts with a dot, so
     * /storage/emulated/0/.foo/a.txt counts through .foo. It then logs that total along with this
     * app's internal and external cache sizes, and returns null rather than a list.
     */
    private List<File> getAllTemporaryFiles() {
        List<File> files = MOD.getListFiles(Environment.getExternalStorageDirectory());
        long size = 0;
        for (int i = 0; i < files.size(); i++) {
            String[] parts = files.get(i).toString().split("/");
            int partsLen = parts.length;
            if (parts[partsLen - 1].startsWith(".") || parts[partsLen - 2].startsWith(".")) {
                size += files.get(i).length();
            }
        }
        MOD.w("Temp files size %s", MOD.convertToStringRepresentation(size));
        MOD.w("getCacheDir size: %s", MOD.convertToStringRepresentation(getFilesSize(fragmentRef.get().getContext().getCacheDir())));

        MOD.w("getExternalCacheDir size: %s", MOD.convertToStringRepresentation(getFilesSize(fragmentRef.get().getContext().getExternalCacheDir())));

        return null;
    }

    /**
     * File.length gives 0 for a missing file, so entries that vanished after listing add nothing.
     */
    private long getFilesSize(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    private long getFilesSize(File filePath) {

        return getFilesSize(MOD.getListFiles(filePath));
    }

    /**
     * An inner observer, separate from the top-level class of the same name: it logs each
     * package's cache size and adds it to this task's packagesCacheSize.
     */
    public class CachePackState extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {
            MOD.w("%s Cache Size: %s, %d", pStats.packageName, MOD.convertToStringRepresentation(pStats.cacheSize), pStats.cacheSize);
            packagesCacheSize += pStats.cacheSize;

        }
    }

}
