package com.zalvenia.security.dialogs;

import android.app.Dialog;
import android.content.Context;

public class ZProgressDialog extends Dialog {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public ZProgressDialog(Context context) {
        super(context);
    }
}
