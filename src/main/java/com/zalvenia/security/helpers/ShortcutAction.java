package com.zalvenia.security.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.zalvenia.security.components.speedup.SpeedupTask;

/**
 * Started by the speed-up button of the ongoing notification (extra "shortcut"). It has no
 * screen (Theme.NoDisplay), so it finishes at once; the clean goes on and toasts its result.
 */
public class ShortcutAction extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("shortcut", false)) {
            new SpeedupTask(this).execute();
        }
        finish();
    }
}
