package com.zalvenia.security.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.zalvenia.security.R;

/** A plain spinning progress dialog shown while a server request is under way. */
public class ZProgressDialog extends ProgressDialog {

    public ZProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setMessage(context.getString(R.string.please_wait));
    }
}
