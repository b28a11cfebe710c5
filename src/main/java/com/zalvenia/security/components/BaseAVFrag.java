/*
 * Drives the antivirus screen through five states held in state, and every change redraws through
 * refresh or updateVisualState. updateVisualState dispatches to one state method and then has
 * MainActivity recheck its locked navigation buttons. A scan runs as an AVScannerTask on the
 * thread pool, and onScanProgress and onScanComplete take its progress and result. The threats are
 * kept by SP as the virus report, which the list view prunes and saves back. The schedule panel
 * stores day flags and a time in default SharedPreferences and has MOD re-arm the alarm after each
 * change, while subclasses draw the scanning visuals in stateProgressUpdate.
 */
package com.zalvenia.security.components;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.av.VirusResult;
import com.zalvenia.security.databinding.AvFragBinding;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.tasks.optimizations.av.AVScannerTask;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Base antivirus screen: the scan (start, progress, result, stop), the virus report kept by SP
 * with its list of threats and their actions, and the scheduled-scan panel.
 */
public abstract class BaseAVFrag extends BaseFragment {

    /** The day toggles of the schedule panel, Monday to Sunday; day N is kept as day_scheduled_N. */
    public static int[] scheduleDayIds = {R.id.sc_day1, R.id.sc_day2, R.id.sc_day3, R.id.sc_day4,
            R.id.sc_day5, R.id.sc_day6, R.id.sc_day7};

    /**
     * START is the idle screen, PROGRESS a running scan, NO_VIRUSES and VIRUSES_FOUND a finished
     * scan, and VIRUS_LIST the stored report with its actions.
     */
    private enum State {
        START, PROGRESS, NO_VIRUSES, VIRUSES_FOUND, VIRUS_LIST
    }

    private State state = State.START;
    protected AvFragBinding layout;
    private AVScannerTask scannerTask;
    /**
     * Wall-clock start of the current scan; updateAVScanningProgress measures elapsed time from
     * it.
     */
    private long taskStartTime;
    /**
     * True only for a scan started from onResume's notification path. The button path clears it,
     * and onScanComplete posts a status-bar notice only when it is set.
     */
    private boolean scanFromNotification;

    /**
     * The last values from onScanProgress. startScanning resets them to zero, and the state
     * methods read them.
     */
    protected int currentFileNum;
    protected int totalFilesNum;
    protected int virusesFoundNum;
    protected int scannedProgressPercent;
    protected boolean isPreVirusFound;

    /**
     * One-shot requests that onResume reads and then clears, whether it acted on them or not.
     */
    public boolean needToShowVirusList;
    public boolean startScanningFromNotification;

    /**
     * The schedule time being edited, hour 0–23 and minute 0–59, shown one digit per view by
     * showScheduleTime.
     */
    private int scheduleHour;
    private int scheduleMinute;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = DataBindingUtil.inflate(inflater, R.layout.av_frag, container, false);
        // The report button switches to the threat list.
        layout.avReport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = State.VIRUS_LIST;
                refresh();
            }
        });
        setupSchedulePanel();
        return layout.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending list request is dropped while a scan runs, because PROGRESS must stay until
        // the scan ends or is stopped.
        if (needToShowVirusList && state != State.PROGRESS) {
            state = State.VIRUS_LIST;
        }
        needToShowVirusList = false;
        updateVisualState();

        // The flag is set after startScanning, which does not touch it.
        if (startScanningFromNotification && state != State.PROGRESS) {
            startScanning();
            scanFromNotification = true;
        }
        startScanningFromNotification = false;
    }

    @Override
    protected String getFragmentName() {
        return "screen antivirus";
    }

    @Override
    public int getTitle() {
        return R.string.mn_antivirus;
    }

    /** OnClick handler of the scan button: starts a scan, or stops the running one. */
    public void onStartAVClick(View view) {
        if (state == State.PROGRESS) {
            stopScanning();
        } else {
            startScanning();
            scanFromNotification = false;
        }
    }

    private void startScanning() {
        // Without storage permission it only asks for it and returns, leaving state and counters
        // unchanged.
        if (!MOD.Permissions.isWriteExternalStorageGranted(getActivity())) {
            MOD.Permissions.requestWriteExternalStorage(getActivity());
            return;
        }
        // A scan reports afresh.
        SP.saveVirusReport("[]");
        currentFileNum = 0;
        totalFilesNum = 0;
        virusesFoundNum = 0;
        scannedProgressPercent = 0;
        isPreVirusFound = false;
        taskStartTime = System.currentTimeMillis();

        // A fresh task for each scan. Running it on the thread pool rather than AsyncTask's serial
        // default keeps it from waiting behind other tasks.
        scannerTask = new AVScannerTask(this);
        scannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        state = State.PROGRESS;
        layout.virusSv.setVisibility(View.GONE);
        refresh();
    }

    private void stopScanning() {
        if (scannerTask != null) {
            // cancel(true) may interrupt the task's thread. The screen then returns to START, and
            // MainActivity is told no virus was found.
            scannerTask.cancel(true);
        }
        setStateToStart();
        checkAVReport(false);
    }

    public void onScanProgress(int current, int total, int viruses) {
        currentFileNum = current;
        totalFilesNum = total;
        virusesFoundNum = viruses;
        // Integer percent: for current 37 and total 150, 3700 / 150 gives 24. A total of 0 gives 0
        // instead of dividing by zero.
        scannedProgressPercent = total > 0 ? current * 100 / total : 0;
        isPreVirusFound = viruses > 0;
        // Progress is drawn only in PROGRESS, so a late callback after a stop or a switch to the
        // list changes counters but not the screen.
        if (state == State.PROGRESS) {
            refresh();
        }
    }

    public void onScanComplete(ArrayList<VirusResult> found) {
        // The final list's size replaces the running count.
        virusesFoundNum = found.size();
        state = found.isEmpty() ? State.NO_VIRUSES : State.VIRUSES_FOUND;
        refresh();
        checkAVReport(!found.isEmpty());

        // A scan the user did not start by hand tells its find in the status bar; the
        // notification opens the virus list.
        if (scanFromNotification && !found.isEmpty() && getContext() != null) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("viruslist", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier pending intent of this
            // kind, with its extras replaced.
            PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            MOD.showStatusBarNotification(getContext(), getString(R.string.av_scan_done_d, found.size()), pi);
        }
    }

    private void checkAVReport(boolean isVirusFound) {
        // getActivity is null once the fragment is detached, so that case is skipped. The cast
        // relies on MainActivity being the host.
        MainActivity act = (MainActivity) getActivity();
        if (act != null) {
            act.checkAVReport(isVirusFound);
        }
    }

    public boolean isRunning() {
        return state == State.PROGRESS;
    }

    public boolean isVirusList() {
        return state == State.VIRUS_LIST;
    }

    public void setStateToStart() {
        state = State.START;
        refresh();
    }

    /** Redraws the state while the screen has its views. */
    private void refresh() {
        // getView is null before onCreateView and after the view is destroyed. State changes then
        // only wait for the next onResume.
        if (getView() != null) {
            updateVisualState();
        }
    }

    protected void updateVisualState() {
        switch (state) {
            case START:
                stateStart();
                break;
            case PROGRESS:
                stateProgressUpdate();
                break;
            case NO_VIRUSES:
                stateNoViruses();
                break;
            case VIRUSES_FOUND:
                stateVirusesFound();
                break;
            case VIRUS_LIST:
                stateVirusList();
                break;
        }

        // lock nav buttons while scanning
        MainActivity act = (MainActivity) getActivity();
        if (act != null)
            act.checkButtonsLockedByModule();
    }

    /** The scanning visuals; called on entering the scan and on each progress step. */
    protected abstract void stateProgressUpdate();

    private void stopAnimations() {
        // Resets the visuals shared by all non-scanning states. Each state method calls it first
        // and then changes only what differs.
        layout.avScanBg.clearAnimation();
        layout.avBubble1.clearAnimation();
        layout.avBubble2.clearAnimation();
        layout.avBubble3.clearAnimation();
        layout.avNoVirusBubble.clearAnimation();
        layout.avVirusBubble.clearAnimation();
        layout.avAnimCotainer.setVisibility(View.GONE);
        layout.avProgress.setVisibility(View.GONE);
        layout.avScheduleIcon.setVisibility(View.VISIBLE);
        layout.virusSv.setVisibility(View.GONE);
        layout.avImage.setVisibility(View.VISIBLE);
        layout.avButton.setText(R.string.start);
    }

    private void stateStart() {
        stopAnimations();
        layout.avImage.setImageResource(R.drawable.av_scan_viruses);
        layout.scanProgress.setVisibility(View.GONE);
        // The report of the last scan stays reachable.
        layout.avReport2.setVisibility(SP.getVirusReport().size() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void stateNoViruses() {
        stopAnimations();
        // A finished scan shows every file as done, for example 150 of 150.
        setFilesScanned(totalFilesNum, totalFilesNum);
        layout.scanProgress.setVisibility(View.VISIBLE);
        layout.virusesNum.setText(R.string.av_no_viruses);
        layout.avReport2.setVisibility(View.GONE);
    }

    private void stateVirusesFound() {
        stopAnimations();
        layout.avImage.setImageResource(R.drawable.av_bubble_virus);
        setFilesScanned(totalFilesNum, totalFilesNum);
        layout.scanProgress.setVisibility(View.VISIBLE);
        layout.virusesNum.setText(getString(R.string.av_viruses_found_d, virusesFoundNum));
        layout.avReport2.setVisibility(View.VISIBLE);
    }

    /** One line a threat: its name and file or app, with the button that removes it. */
    private void stateVirusList() {
        stopAnimations();
        hideSchedulePanel();
        layout.avImage.setVisibility(View.GONE);
        layout.avScheduleIcon.setVisibility(View.GONE);
        layout.scanProgress.setVisibility(View.GONE);
        layout.avReport2.setVisibility(View.GONE);
        layout.virusSv.setVisibility(View.VISIBLE);
        layout.virusList.removeAllViews();

        // Threats removed since (a deleted file, an uninstalled app) leave the report.
        ArrayList<VirusResult> report = SP.getVirusReport();
        // Walks backward so removing index i never shifts an entry not yet checked.
        for (int i = report.size() - 1; i >= 0; i--) {
            // App entries count as gone when the package is no longer installed, file entries when
            // the file no longer exists.
            if (report.get(i).isAPK ? !isInstalled(report.get(i).packageName) : !report.get(i).getFile().exists()) {
                report.remove(i);
            }
        }
        try {
            // The pruned report is saved back. A JSON error is only logged, and the pruned list is
            // still shown.
            MOD.saveVirusReport(report);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkAVReport(false);

        for (final VirusResult vr : report) {
            LinearLayout row = new LinearLayout(getContext());
            row.setBaselineAligned(false); // the text's lines start at the top, none cut off
            TextView text = new TextView(getContext());
            text.setText(vr.getVirusSgnature().virusName + "\n" + (vr.isAPK ? vr.packageName : vr.getFile().toString()));
            // Width 0 with weight 1 gives the text all space the button leaves.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button action = new Button(getContext());
            action.setText(vr.isAPK ? R.string.uninstall : R.string.delete);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vr.isAPK) {
                        // Opens the system uninstall screen. On return, onResume redraws
                        // VIRUS_LIST, which drops the app if it is now gone.
                        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + vr.packageName)));
                    } else {
                        // After the delete, the redraw prunes the missing file. If the delete
                        // failed, the file still exists and its line stays.
                        vr.getFile().delete();
                        stateVirusList();
                    }
                }
            });
            row.addView(action);
            layout.virusList.addView(row);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void updateAVScanningProgress(int current, int total, int viruses, boolean animate) {
        // The percent comes from the field computed in onScanProgress, not from the arguments.
        layout.avScanPercent.setText(scannedProgressPercent + "%");
        long seconds = (System.currentTimeMillis() - taskStartTime) / 1000;
        // Elapsed time as minutes and seconds: 125 seconds shows as 2:05.
        layout.avScanTime.setText(getString(R.string.av_scan_time_s, String.format("%d:%02d", seconds / 60, seconds % 60)));
        layout.virusesNum.setText(getString(R.string.av_viruses_found_d, viruses));
        // The maximum is set before the progress so the bar scales to this scan's total.
        layout.avCleanProgress.setMax(total);
        layout.avCleanProgress.setProgress(current);
    }

    protected void setFilesScanned(int current, int total) {
        layout.filesScannedNum.setText(getString(R.string.av_files_scanned_d_d, current, total));
    }

    // ---- scheduled scan ----

    protected void hideSchedulePanel() {
        layout.schedulePanel.setVisibility(View.GONE);
    }

    /**
     * The panel keeps its settings where MOD.setupScheduledAVTask reads them: day_scheduled_N per
     * day and av_schedule_time, whose hour and minute are the scan's time. The main toggle shows
     * whether any day is on; turning it off turns every day off.
     */
    private void setupSchedulePanel() {
        final SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        layout.avScheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon toggles the panel. bringToFront draws it above its siblings.
                layout.schedulePanel.setVisibility(layout.schedulePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                layout.schedulePanel.bringToFront();
            }
        });

        boolean anyDay = false;
        for (int i = 0; i < scheduleDayIds.length; i++) {
            // Day i + 1 maps to the toggle at index i, so index 0 uses day_scheduled_1.
            final String key = String.format("day_scheduled_%d", i + 1);
            ToggleButton day = (ToggleButton) layout.getRoot().findViewById(scheduleDayIds[i]);
            // Each day is checked before its listener is attached, so loading neither writes
            // preferences nor reschedules.
            day.setChecked(sprefs.getBoolean(key, false));
            anyDay |= day.isChecked();
            day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sprefs.edit().putBoolean(key, isChecked).apply();
                    MOD.setupScheduledAVTask(getContext());
                }
            });
        }
        // Set before the listener exists, so the initial value does not clear any day.
        layout.scanScheduledToggle.setChecked(anyDay);
        showScheduleDetails(anyDay);
        layout.scanScheduledToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Each day's own listener stores false and reschedules. Turning the toggle on
                    // checks no day and only shows the details.
                    for (int id : scheduleDayIds) {
                        ((ToggleButton) layout.getRoot().findViewById(id)).setChecked(false);
                    }
                }
                showScheduleDetails(isChecked);
            }
        });

        // MOD's default time is 12:00.
        Calendar cal = Calendar.getInstance();
        // The stored value is a full timestamp, and only its hour and minute are read. With no
        // stored value, 12:00 is used.
        cal.setTimeInMillis(sprefs.getLong("av_schedule_time", 0));
        scheduleHour = sprefs.contains("av_schedule_time") ? cal.get(Calendar.HOUR_OF_DAY) : 12;
        scheduleMinute = sprefs.contains("av_schedule_time") ? cal.get(Calendar.MINUTE) : 0;
        showScheduleTime();

        // Each tap on a digit counts it up, within a 24-hour time.
        View.OnClickListener digitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.time_h_1:
                        // Tens of hours cycle 0, 1, 2, capped at 23: 19 becomes min(23, 29) = 23,
                        // and 23 becomes 3.
                        scheduleHour = Math.min(23, (scheduleHour / 10 + 1) % 3 * 10 + scheduleHour % 10);
                        break;
                    case R.id.time_h_2:
                        // Units of hours run to 9, or to 3 when the tens digit is 2: 23 becomes
                        // 20, and 9 becomes 0.
                        scheduleHour = scheduleHour / 10 * 10 + (scheduleHour % 10 + 1) % (scheduleHour / 10 == 2 ? 4 : 10);
                        break;
                    case R.id.time_m_1:
                        // Tens of minutes cycle 0 to 5: 55 becomes 5.
                        scheduleMinute = (scheduleMinute / 10 + 1) % 6 * 10 + scheduleMinute % 10;
                        break;
                    case R.id.time_m_2:
                        // Units of minutes cycle 0 to 9: 59 becomes 50.
                        scheduleMinute = scheduleMinute / 10 * 10 + (scheduleMinute % 10 + 1) % 10;
                        break;
                }
                // Stores today's date at the chosen hour and minute with seconds cleared. MOD then
                // re-arms the alarm from these settings.
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, scheduleHour);
                time.set(Calendar.MINUTE, scheduleMinute);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                sprefs.edit().putLong("av_schedule_time", time.getTimeInMillis()).apply();
                showScheduleTime();
                MOD.setupScheduledAVTask(getContext());
            }
        };
        layout.timeH1.setOnClickListener(digitClick);
        layout.timeH2.setOnClickListener(digitClick);
        layout.timeM1.setOnClickListener(digitClick);
        layout.timeM2.setOnClickListener(digitClick);
    }

    private void showScheduleDetails(boolean show) {
        layout.scheduleContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        layout.timeSelector.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showScheduleTime() {
        // Each digit view shows one decimal digit, so 9:05 shows as 0, 9, 0, 5.
        layout.timeH1.setText(String.valueOf(scheduleHour / 10));
        layout.timeH2.setText(String.valueOf(scheduleHour % 10));
        layout.timeM1.setText(String.valueOf(scheduleMinute / 10));
        layout.timeM2.setText(String.valueOf(scheduleMinute % 10));
    }
}
