/*
 * Runs a storage cleanup screen as a small state machine in state: START, PROGRESS while
 * OptmimizeTask gathers cleanable apps and files, DONE_APPS_READY while a checklist of apps is
 * shown, and DONE after deletion. The gathered AppsAndFilesToClean arrives in
 * onCleanWarmUpComplete, which sends one package size query per app by reflection; each answer
 * lands in onPackageStasGetterComplete, and the last one builds the checklist. Tapping clean hands
 * the checked package names to FileDeletingTask, which deletes their files in the background and
 * ends in onCleanComplete. The static packageStats list is shared by all instances, and setting it
 * to null is what makes late size answers get dropped.
 */
package com.zalvenia.security.components;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.databinding.OptimizeFragBinding;
import com.zalvenia.security.helpers.CircuraAnimation;
import com.zalvenia.security.helpers.GA;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.PartState;
import com.zalvenia.security.tasks.optimizations.files.AppsAndFilesToClean;
import com.zalvenia.security.tasks.optimizations.files.CachePackState;
import com.zalvenia.security.tasks.optimizations.files.OptmimizeTask;
import com.zalvenia.security.tasks.optimizations.files.SinglePackageToClean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base File Optimization functionality.
 */
public abstract class BaseOptimizeFrag extends BaseFragment {
    /**
     * Ten minutes in milliseconds. A checklist older than this, counted from startStateTime, is
     * thrown away by updateVisualState, which sends the screen back to START.
     */
    private final static long TIME_TO_KEEP_LIST_TO_CLEAN = 10 * 60 * 1000;

    /**
     * Set by setFilesResult. It supplies each app's file size for sorting and filtering and the
     * files that FileDeletingTask deletes.
     */
    public AppsAndFilesToClean appsAndData;
    private OptmimizeTask optimizeTask;
    /**
     * Size queries still awaited. When it reaches 0 the checklist is built.
     */
    private int numberOfCleanableApps;
    /**
     * App count at warm-up, used as the denominator of the 40 to 100 percent progress band.
     */
    private int totalNumberOfCleanableApps;

    private FileDeletingTask fileDeletingTask;

    /**
     * Static, so every instance shares it. It is non-null only while size answers are being
     * collected.
     */
    public static ArrayList<PackageStats> packageStats;
    private long totalCache;
    private ArrayList<SinglePackageToClean> dataToClean;

    /**
     * Free bytes on the data partition, captured each time the START state is shown and compared
     * with the free space once cleaning finishes.
     */
    private long prevMemValue;

    private PartState state;
    /**
     * Set when warm-up data arrives and used for the ten-minute checklist expiry.
     */
    public long startStateTime = 0;
    /**
     * Set when optimizing starts; a tap on the button within 300 ms of this is not taken as a
     * stop.
     */
    public long taskStartTime = 0;

    private OptimizeFragBinding layout;

    /**
     * Sum of the checked rows' sizes. It starts as the full listed total, changes with each
     * checkbox tap, and is the figure reported when deletion finishes.
     */
    private long cacheSizeToClean;

    /**
     * One-shot request, read and cleared in startOptimizingFromNotification on the next onStart.
     */
    public boolean needStartFromNotification = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = DataBindingUtil.inflate(inflater, R.layout.optimize_frag, container, false);

        return layout.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        setupViewXML();

        // Every onStart resets the screen to START, so a checklist from before does not survive
        // onStart; the notification request can then start a fresh run.
        setStateToStart();
        startOptimizingFromNotification();
    }

    @Override
    protected String getFragmentName() {
        return "screen optimize";
    }

    public void startOptimizingFromNotification() {
        // Starts only from START, and the flag is cleared either way, so a stale request cannot
        // start a run later.
        if(needStartFromNotification && state == PartState.START) {
            startOptimizing();
            ((MainActivity)getActivity()).checkButtonsLockedByModule();
        }

        needStartFromNotification = false;
    }

    /** OnClick handler for the optimize button */
    public void onOptimizeClick(View view) {
        // Without write access to external storage the tap only asks for the permission and does
        // nothing else; the user must tap again once it is granted.
        if (!MOD.Permissions.isWriteExternalStorageGranted(getActivity())) {
            MOD.Permissions.requestWriteExternalStorage(getActivity());
        } else {
            if (state == PartState.START) {
                startOptimizing();
            }
            // After a start in this same tap the state is already PROGRESS, but taskStartTime was
            // just set, so the 300 ms check keeps a single tap from starting and at once stopping.
            if ((state == PartState.PROGRESS) && (System.currentTimeMillis() - taskStartTime > 300)) {
                stopTask();
            }
        MainActivity act = (MainActivity)getActivity();
        if(act != null)
            act.checkButtonsLockedByModule();
        }
    }

    /** Actually do the scanning, with visual changes */
    public void startOptimizing() {
        state = PartState.PROGRESS;
        taskStartTime = System.currentTimeMillis();
        // Cancels any earlier run first, so only one OptmimizeTask reports to this fragment at a
        // time.
        if (optimizeTask != null) {
            optimizeTask.cancel(true);
            optimizeTask = null;
        }
        optimizeTask = new OptmimizeTask(this);

        // From Honeycomb on, the thread pool executor is used instead of the default serial one,
        // so this task does not wait behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            optimizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            optimizeTask.execute();
        }

        GA.opt(getActivity(), "optimize start");
        updateVisualState();
    }

    public void stopTask() {
        if (optimizeTask != null && optimizeTask.getStatus() == AsyncTask.Status.RUNNING) {
            optimizeTask.cancel(true);
        }
        setStateToStart();
    }

    public void setFilesResult(AppsAndFilesToClean data) {
        appsAndData = data;
        if (MOD.needToWriteCleanDataToFile) {
            dumpCleanDataToFile(data);
        }
    }

    /**
     * Writes every file path from the three stages, one per line, to opt_data.txt at the root of
     * external storage. The stream closes through try-with-resources, and errors are only printed.
     */
    private void dumpCleanDataToFile(AppsAndFilesToClean data) {
        File storageDir = Environment.getExternalStorageDirectory();
        try (FileOutputStream fos = new FileOutputStream(new File(storageDir, "opt_data.txt"))) {
            writeToFile(fos, data.stage1Files.getAllFilesAsArray());
            writeToFile(fos, data.stage2Files.getAllFilesAsArray());
            writeToFile(fos, data.stage3Files.getAllFilesAsArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeToFile(FileOutputStream fos, List<String> data) throws IOException {
        int pathCount = data.size();
        for (int i = 0; i < pathCount; i++) {
            // getBytes with no argument encodes with the platform's default charset.
            fos.write(String.format("%s\n", data.get(i)).getBytes());
        }
    }

    /**
     * Called once per dispatched size query. When the pending counter reaches 0, the list is built
     * on the UI thread. Otherwise, progress covers the 40–100% band. With 10 apps and 5 still
     * pending: 40 + 5/10 * 60 = 70. Answers that arrive after a stop or restart (no list) or after
     * the screen has gone are dropped. Answers come on binder threads, one at a time.
     */
    public synchronized void onPackageStasGetterComplete(final PackageStats pStats) {
        if (packageStats == null || getActivity() == null) return;
        numberOfCleanableApps--;

        packageStats.add(pStats);

        // The float division keeps the fraction; with integer division the result would stay at 40
        // until the last answer.
        final int pct = 40 + (int) ((totalNumberOfCleanableApps - numberOfCleanableApps) / (float) totalNumberOfCleanableApps * 60);

        if (numberOfCleanableApps == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildAppsToCleanCache(packageStats);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateOptimizationProgress(pct);
                }
            });
        }
    }

    /**
     * The parameter hides the static field of the same name. A null list becomes an empty one, so
     * the screen still reaches the checklist state and, with nothing listed, goes straight on to
     * the already optimized result.
     */
    public void buildAppsToCleanCache(ArrayList<PackageStats> packageStats) {
        if (packageStats == null) {
            packageStats = new ArrayList<>();
        }

        // The state is set before the rows are added. If the warm-up was more than ten minutes
        // ago, updateVisualState sends the screen back to START instead.
        state = PartState.DONE_APPS_READY;
        updateVisualState();

        layout.appsOptimizeContainer.removeAllViews();

        totalCache = 0;
        // Sorts largest first by cache plus file size, so the biggest apps head the list.
        Collections.sort(packageStats, new PackageSizeComparator());

        dataToClean = new ArrayList<>();

        // One listener shared by all rows recomputes the total whenever any row's checkbox is
        // tapped.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recalcSpaceToClean();
            }
        };

        for (int i = 0; i < packageStats.size(); i++) {
            SinglePackageToClean spo = new SinglePackageToClean(getContext());
            long appFilesSize = appsAndData.getAppTotalSize(packageStats.get(i).packageName);
            long shownSize = appFilesSize + packageStats.get(i).cacheSize;
            // From Android M on only the app's files count and cache size is left out. With 8000
            // file bytes and 6000 cache bytes, an older device shows 14000 and lists the app,
            // while M and later shows 8000 and skips it at the check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shownSize = appFilesSize;
            }

            // Rows whose size is under 12289 are not listed, and neither is this app's own
            // package.
            if (shownSize >= 12289 && !packageStats.get(i).packageName.equals(MOD.PACKAGE_NAME)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    totalCache += appFilesSize;
                } else {
                    totalCache += (packageStats.get(i).cacheSize + appFilesSize);
                }
                spo.init(packageStats.get(i), appFilesSize);
                spo.setCBOnClickListenr(ocl);
                dataToClean.add(spo);
                layout.appsOptimizeContainer.addView(spo);
            }
        }
        // Starts the checked total at the full listed amount.
        cacheSizeToClean = totalCache;
        layout.cacheToCleanSize.setText(String.format(getContext().getString(R.string.cache_to_clean_s), MOD.convertToStringRepresentation(totalCache)));
        // With nothing listed, the override path moves to DONE and shows the already optimized
        // text instead of a cleaned size.
        if (totalCache == 0) {
            onCleanComplete(totalCache, true);
        }
    }

    /**
     * Returns if the fragment is detached. getPackageSizeInfo is looked up by reflection. The
     * counter rises only for queries that were invoked, so completion waits on exactly those
     * callbacks, which wait until all queries are sent. If no query is sent (no apps, or the method
     * is absent or fails), the list is built at once.
     */
    public synchronized void onCleanWarmUpComplete(AppsAndFilesToClean data) {
        if(getContext() == null)
            return;

        // Both counters are reset for this run; the pending count is raised again below, once for
        // each query sent.
        numberOfCleanableApps = 0;
        totalNumberOfCleanableApps = data.apps.size();
        setFilesResult(data);

        startStateTime = System.currentTimeMillis();
        // A fresh list marks collection as active, so onPackageStasGetterComplete accepts answers
        // again.
        packageStats = new ArrayList<>();

        MOD.w("optimize %d", data.apps.size());

        PackageManager pm = getContext().getPackageManager();
        if (pm != null) {
            try {

                Method getPackageSizeInfo = null;

                    if (pm != null) {
                    getPackageSizeInfo = pm.getClass().getMethod(
                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                }

                for (int i = 0; i < data.apps.size(); i++) {
                    try {
                        if (getPackageSizeInfo != null) {
                            // Each query gets its own CachePackState observer, which holds this
                            // fragment.
                            getPackageSizeInfo.invoke(pm, data.apps.get(i), new CachePackState(this));
                        }
                        numberOfCleanableApps++;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (numberOfCleanableApps == 0) {
            buildAppsToCleanCache(packageStats);
        }
    }

    protected void setupViewXML() {
        // Runs on every onStart and sets the listeners again on the same views.
        layout.doFilesClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCleaningFiles();
            }
        });

        layout.allFilesCleanCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The master checkbox copies its own checked state to every row, then the total is
                // recomputed.
                boolean val = ((CheckBox) view).isChecked();
                for (int i = 0; i < dataToClean.size(); i++) {
                    SinglePackageToClean spo = dataToClean.get(i);
                    spo.setChecked(val);
                }
                recalcSpaceToClean();
            }
        });
    }

    /**
     * Sums getAppSize of the checked rows only: rows of 50000 and 20000 with the second unchecked
     * give 50000.
     */
    private void recalcSpaceToClean() {
        cacheSizeToClean = 0;
        for (int i = 0; i < dataToClean.size(); i++) {
            SinglePackageToClean spo = dataToClean.get(i);
            if (spo.isChecked()) {
                cacheSizeToClean += spo.getAppSize();
            }
        }
        layout.cacheToCleanSize.setText(String.format(getContext().getString(R.string.cache_to_clean_s), MOD.convertToStringRepresentation(cacheSizeToClean)));
    }

    private void startCleaningFiles() {
        // The clean button is swapped for the progress bar so it cannot be tapped twice.
        layout.doFilesClean.setVisibility(View.GONE);
        layout.cleanProgress.setVisibility(View.VISIBLE);
        // A total of 0 clears the percentage text before deletion starts.
        updateOptimizationProgress(0, 0);
        ArrayList<String> pkgs = new ArrayList<>();
        // Package names are read from dataToClean, which still holds the rows after the views are
        // removed below.
        for (int i = 0; i < dataToClean.size(); i++) {
            if (dataToClean.get(i).isChecked())
                pkgs.add(dataToClean.get(i).getPackageName());
        }
        layout.cleanProgress.setProgress(0);
        if (layout.appsOptimizeContainer != null) {
            layout.appsOptimizeContainer.removeAllViews();
        }
        fileDeletingTask = new FileDeletingTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fileDeletingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkgs);
        } else {
            fileDeletingTask.execute(pkgs);
        }

        if (getActivity() != null)
            GA.opt(getActivity(), "optimize clean");
    }

    /**
     * Maps file progress onto the 0 to 40 percent band: 3 of 6 gives 20 percent. A total of 0
     * shows empty text.
     */
    public void updateOptimizationProgress(Integer current, Integer total) {
        if (total == 0) {
            layout.filesValue.setText("");
        } else {
            int pct = (int) (current / (float) total * 40);
            layout.filesValue.setText(String.format("%d%%", pct));
        }
    }

    public void updateOptimizationProgress(int pct) {
        if (layout.filesValue != null) {
            layout.filesValue.setText(String.format("%d%%", pct));
        }
    }

    /**
     * The override path skips the cleaned size and shows the already optimized text instead.
     */
    public void onCleanComplete(Long deletedSize, boolean override) {
        if (override) {
            setStateToEnd();
            layout.filesValue.setText(R.string.already_optimized);
        } else {
            onCleanComplete(deletedSize);
        }
    }


    /**
     * Before Lollipop the free bytes are free blocks times block size, with both cast to long
     * first: 2000000 blocks of 4096 bytes is 8192000000, past the int range.
     */
    private long getFreeStorageMem() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? stat.getAvailableBytes() : (stat == null ? 0 : (long) stat.getFreeBlocks() * (long) stat.getBlockSize());
    }

    public void setStateToStart() {
        // Clearing packageStats makes any late size answers from an earlier run get dropped.
        state = PartState.START;
        packageStats = null;
        updateVisualState();
    }

    public void setStateToEnd() {
        // Clearing packageStats here also drops size answers that come in after cleaning.
        state = PartState.DONE;
        packageStats = null;
        updateVisualState();
    }

    /** Update visual state with respect to state */
    protected void updateVisualState() {
        // Maps state to what is visible. Each case sets only some views, so what a view shows also
        // depends on earlier cases.
        switch (state) {
            case START:
                layout.optimizeButton.setText(R.string.start);
                layout.appsSv.setVisibility(View.GONE);
                layout.filesNum.setText("");
                layout.filesValue.setText("0%");

                layout.optimizeAnimCotainer.setVisibility(View.GONE);
                layout.optimizeLargeImage.setImageResource(R.drawable.optimize_start);
               if (MOD.isSmallHeight){
                    layout.optimizeLargeImage.setVisibility(View.GONE);
               } else {
                   layout.optimizeLargeImage.setVisibility(View.VISIBLE);
               }
                // Snapshot of free storage taken on entering START, compared in onCleanComplete.
                prevMemValue = getFreeStorageMem();
                layout.optimizeButton.setVisibility(View.VISIBLE);
                layout.filesTvs.setVisibility(View.GONE);
                // The master checkbox starts checked for each new run.
                layout.allFilesCleanCb.setChecked(true);
                layout.cleanProgress.setVisibility(View.GONE);
                break;
            case PROGRESS:
                layout.filesTvs.setVisibility(View.VISIBLE);
                layout.optimizeLargeImage.setVisibility(View.GONE);

                if (MOD.isSmallHeight) {
                    layout.optimizeAnimCotainer.setVisibility(View.GONE);
                } else {
                    animateHand();
                }
                layout.optimizeButton.setText(R.string.stop);
                break;
            case DONE_APPS_READY:
                // Example: warm-up at time t and this call at t plus 11 minutes puts the list past
                // the limit, so the screen resets to START.
                if (System.currentTimeMillis() - TIME_TO_KEEP_LIST_TO_CLEAN > startStateTime) {
                    setStateToStart();
                    break;
                }

                layout.filesTvs.setVisibility(View.GONE);
                layout.optimizeLargeImage.setVisibility(View.GONE);
                layout.appsSv.setVisibility(View.VISIBLE);
                layout.optimizeAnimCotainer.setVisibility(View.GONE);
                layout.doFilesClean.setVisibility(View.VISIBLE);
                layout.cleanProgress.setVisibility(View.GONE);
                break;
            case DONE:
                // The optimize button is hidden, so DONE lasts until the next onStart resets the
                // screen to START.
                layout.optimizeButton.setVisibility(View.GONE);

                layout.filesTvs.setVisibility(View.VISIBLE);

                if (MOD.isSmallHeight) {
                    layout.optimizeLargeImage.setVisibility(View.GONE);
                } else {
                    layout.optimizeLargeImage.setVisibility(View.VISIBLE);
                }
                layout.optimizeAnimCotainer.setVisibility(View.GONE);
                layout.appsSv.setVisibility(View.GONE);
                layout.doFilesClean.setVisibility(View.GONE);
                layout.cleanProgress.setVisibility(View.GONE);
                break;
        }

        // lock nav buttons if needed:
        MainActivity act = (MainActivity)getActivity();
        if(act != null)
            act.checkButtonsLockedByModule();
    }

    /**
     * Shows the animation container and loops the hand in 3 second cycles without end, with 10 dp
     * in pixels passed to CircuraAnimation. It is started again each time PROGRESS is shown.
     */
    protected void animateHand() {
        layout.optimizeAnimCotainer.setVisibility(View.VISIBLE);
        Animation animation = new CircuraAnimation(layout.optimizeHand, MOD.dp2px(10));
        animation.setDuration(3000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        layout.optimizeHand.startAnimation(animation);
    }

    public void onCleanComplete(Long deletedSize) {
        setStateToEnd();

        // Freed space is the free bytes now minus the START snapshot, floored at 0 and only
        // logged; the text shown always uses deletedSize.
        long freedStorage = getFreeStorageMem() - prevMemValue;
        String memValue = String.format(getContext().getString(R.string.cleaned_s), MOD.convertToStringRepresentation(deletedSize));
        if (freedStorage <= 0) {
            freedStorage = 0;
        } else {
            memValue = String.format(getContext().getString(R.string.cleaned_s), MOD.convertToStringRepresentation(deletedSize));
        }
        layout.filesValue.setText(memValue);
        MOD.w(">>> %d %s", freedStorage, MOD.convertToStringRepresentation(freedStorage));
    }

    @Override
    public int getTitle() {
        return R.string.mn_optimize;
    }

    public boolean isRunning() {
        return state == PartState.PROGRESS;
    }

    /**
     * Orders by cache plus file size, largest first, whatever the SDK level. It compares values
     * instead of subtracting them, so large longs cannot overflow the result.
     */
    private class PackageSizeComparator implements Comparator<PackageStats> {
        @Override
        public int compare(PackageStats p1, PackageStats p2) {
            long s1 = p1.cacheSize + appsAndData.getAppTotalSize(p1.packageName);
            long s2 = p2.cacheSize + appsAndData.getAppTotalSize(p2.packageName);

            if (s1 < s2) return 1;
            if (s1 > s2) return -1;

            return 0;
        }
    }

    private class FileDeletingTask extends AsyncTask<ArrayList<String>, Integer, Long> {
        @SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources"})
        @Override
        protected Long doInBackground(ArrayList<String>... strs) {

            // Asks the system to free cache before any app files are deleted.
            cleanDeviceSystemCache();

            long deletedSize = 0;
            ArrayList<String> pkgs = strs[0];
            ArrayList<File> files = new ArrayList<>();
            for (int i = 0; i < pkgs.size(); i++) {
                // Gathers the files of every checked package into one list, so progress runs over
                // all files together.
                files.addAll(appsAndData.getAppsFiles(pkgs.get(i)));
            }
            int filesLength = files.size();
            for (int n = 0; n < filesLength; n++) {
                // The length is read before the delete, since a file that no longer exists reports
                // a length of 0.
                deletedSize += files.get(n).length();
                files.get(n).delete();
                // n counts from zero, so the last report is filesLength - 1 out of filesLength.
                publishProgress(n, filesLength);
            }

            MOD.w("Tounched size: %s", MOD.convertToStringRepresentation(deletedSize));

            return deletedSize;
        }

        /**
         * Searches the package manager's declared methods for freeStorageAndNotify and calls the
         * first match. The arguments differ by SDK: from M on a null, the byte count and a null,
         * before M the byte count and a null. An IllegalArgumentException, raised when the
         * arguments do not fit the signature, is ignored.
         */
        private void cleanDeviceSystemCache() {
            PackageManager pm = getContext().getPackageManager();
            Method[] methods = pm.getClass().getDeclaredMethods();
            long desiredFreeStorage = Long.MAX_VALUE; // Request the maximum amount
            for (Method m : methods) {
                if (m.getName().equals("freeStorageAndNotify")) {
                    try {
                        // invoke the method
                        MOD.w("SDK_INT: %d", Build.VERSION.SDK_INT);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            m.invoke(pm, (Object) null, desiredFreeStorage, (Object) null);
                            MOD.w("call succsess 1");

                        } else {
                            m.invoke(pm, desiredFreeStorage, null);
                            MOD.w("call succsess 2");
                        }
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException ee) {
                    }
                    break;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The bar's maximum is the total file count and its value the current zero-based
            // index; the text shows the total number of files.
            layout.cleanProgress.setMax(values[1]);
            layout.cleanProgress.setProgress(values[0]);
            layout.filesNum.setText(String.format(getContext().getString(R.string.files_d), values[1]));
        }

        @Override
        protected void onPostExecute(Long deletedSize) {
            super.onPostExecute(deletedSize);
            // Reports cacheSizeToClean, the checked rows' total, rather than the byte count the
            // background work returned.
            onCleanComplete(cacheSizeToClean);
        }
    }
}
