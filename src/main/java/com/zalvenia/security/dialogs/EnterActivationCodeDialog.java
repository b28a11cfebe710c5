package com.zalvenia.security.dialogs;

import android.app.Dialog;
import android.content.Context;
import com.zalvenia.security.components.licence.LicenceFrag;

public class EnterActivationCodeDialog extends Dialog {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public EnterActivationCodeDialog(Context context) {
        super(context);
    }

    public void setHandler(LicenceFrag handler) {
    }
}
