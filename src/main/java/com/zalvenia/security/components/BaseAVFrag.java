package com.zalvenia.security.components;

import android.view.View;
import com.zalvenia.security.databinding.AvFragBinding;

public class BaseAVFrag extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.
    public static int[] scheduleDayIds = new int[7];
    protected AvFragBinding layout;
    protected int currentFileNum;
    protected int totalFilesNum;
    protected int virusesFoundNum;
    protected int scannedProgressPercent;
    protected boolean isPreVirusFound;
    public boolean needToShowVirusList;
    public boolean startScanningFromNotification;

    public boolean isVirusList() {
        return false;
    }

    public void setStateToStart() {
    }

    public boolean isRunning() {
        return false;
    }

    public void onStartAVClick(View view) {
    }

    protected void updateAVScanningProgress(int current, int total, int viruses, boolean animate) {
    }

    protected void setFilesScanned(int current, int total) {
    }

    protected void hideSchedulePanel() {
    }

    protected void stateNoViruses() {
    }

    protected void updateVisualState() {
    }

    protected void stateProgressUpdate() {
    }
}
