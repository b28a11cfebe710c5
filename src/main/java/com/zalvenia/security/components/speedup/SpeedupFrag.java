package com.zalvenia.security.components.speedup;

import com.zalvenia.security.components.BaseFragment;
import android.view.View;

public class SpeedupFrag extends BaseFragment {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public void onRAMOptimizerCleanClick(View view) {
    }

    public boolean isRunning() {
        return false;
    }
}
