/*
 * Shows used and free memory on each start and runs at most one clean at a time from this screen.
 * The click starts a SpeedupTask whose onPostExecute here updates the figures and the result line
 * instead of showing the task's toast. The task field is also the running flag that isRunning
 * reports, and MainActivity re-checks its buttons when a clean starts and when it ends.
 */
package com.zalvenia.security.components.speedup;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.helpers.MOD;

/**
 * The speed-up screen: memory in use and free, and a clean button that ends the background
 * processes of the other apps (SpeedupTask) and then shows how much memory that freed.
 */
public class SpeedupFrag extends BaseFragment {
    /**
     * Non-null exactly while a clean started here is in progress; set on click, cleared in the
     * task's onPostExecute.
     */
    private SpeedupTask task;

    private TextView ramUsed;
    private TextView ramFree;
    private TextView ramResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.speedup_frag, container, false);
        ramUsed = (TextView) root.findViewById(R.id.ram_used);
        ramFree = (TextView) root.findViewById(R.id.ram_free);
        ramResult = (TextView) root.findViewById(R.id.ram_result);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        showMemory();
    }

    @Override
    protected String getFragmentName() {
        return "screen speedup";
    }

    @Override
    public int getTitle() {
        return R.string.mn_speedup;
    }

    private void showMemory() {
        ActivityManager.MemoryInfo mi = SpeedupTask.getMemoryInfo(getActivity());
        // Used memory is total minus available, e.g. 4 GB total and 1.5 GB available shows 2.5 GB
        // used.
        ramUsed.setText(String.format(getString(R.string.ram_used_s), MOD.convertToStringRepresentation(mi.totalMem - mi.availMem)));
        ramFree.setText(String.format(getString(R.string.ram_free_s), MOD.convertToStringRepresentation(mi.availMem)));
    }

    /** OnClick handler of the clean button (routed by MainActivity). */
    public void onRAMOptimizerCleanClick(View view) {
        // A tap during a clean is ignored, so this screen never starts a second task.
        if (isRunning()) {
            return;
        }
        ramResult.setText(R.string.ram_cleaning);
        task = new SpeedupTask(getActivity()) {
            // Does not call super, so no toast appears; the result is shown inline.
            @Override
            protected void onPostExecute(Long freed) {
                // Cleared first so isRunning is already false when the buttons are re-checked
                // below.
                task = null;
                // The fragment may have been detached while the task ran; then no view or activity
                // is touched.
                if (isAdded()) {
                    showMemory();
                    ramResult.setText(getResultText(freed));
                    ((MainActivity) getActivity()).checkButtonsLockedByModule();
                }
            }
        };
        // The buttons are re-checked after task is set, so isRunning already reports true then.
        task.execute();
        ((MainActivity) getActivity()).checkButtonsLockedByModule();
    }

    public boolean isRunning() {
        return task != null;
    }
}
