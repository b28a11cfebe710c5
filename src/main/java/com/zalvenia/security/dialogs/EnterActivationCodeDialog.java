package com.zalvenia.security.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalvenia.security.R;
import com.zalvenia.security.components.licence.LicenceFrag;

/** Asks for a licence activation code; OK hands it to the licence screen, which checks it. */
public class EnterActivationCodeDialog extends AlertDialog {

    /**
     * Null until setHandler is called; OK then does nothing with the entered code.
     */
    private LicenceFrag handler;

    public EnterActivationCodeDialog(Context context) {
        super(context);
        // Inflated with no parent, because setView hands the view to the dialog, which places it.
        View view = LayoutInflater.from(context).inflate(R.layout.enter_activation_code_dialog, null);
        final EditText code = (EditText) view.findViewById(R.id.activation_code);
        setTitle(R.string.enter_licence_code);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    // Surrounding spaces are trimmed, e.g. " AB12-CD34 " is passed on as
                    // "AB12-CD34".
                    handler.checkLicenceKey(code.getText().toString().trim());
                }
            }
        });
        // A null listener only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setHandler(LicenceFrag handler) {
        this.handler = handler;
    }
}
