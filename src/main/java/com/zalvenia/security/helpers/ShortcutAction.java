package com.zalvenia.security.helpers;

import android.app.Activity;

public class ShortcutAction extends Activity {
    // SKELETON: compiles only; its job's issue writes the behaviour.
}
