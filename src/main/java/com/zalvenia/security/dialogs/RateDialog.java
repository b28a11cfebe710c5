package com.zalvenia.security.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.zalvenia.security.R;

/** Asks the user to rate the app: rate opens the app's store page, later closes the dialog. */
public class RateDialog extends AlertDialog {

    /**
     * The context is final because the button listener uses it after the constructor returns.
     */
    public RateDialog(final Context context) {
        super(context);
        setTitle(R.string.rate_title);
        setMessage(context.getString(R.string.rate_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rate), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pkg = context.getPackageName();
                try {
                    // The market: address opens the store app's page for this package name.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (ActivityNotFoundException e) {
                    // Without an app for market: addresses, the same page is opened on the web
                    // instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });
        // A null listener only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.later), (OnClickListener) null);
    }
}
