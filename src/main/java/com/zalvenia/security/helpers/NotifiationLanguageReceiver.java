package com.zalvenia.security.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Sent by MainActivity after a language change: rebuilds the ongoing notification in the new language. */
public class NotifiationLanguageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SP.init(context);
        MOD.setupLanguage(context);
        MOD.setupZalveniaNotification(context);
    }
}
