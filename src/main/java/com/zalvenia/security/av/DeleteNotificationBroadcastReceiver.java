package com.zalvenia.security.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

/** The app's notification was removed: puts the ongoing notification back as the settings want. */
public class DeleteNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SP.init(context);
        MOD.setupZalveniaNotification(context);
    }
}
