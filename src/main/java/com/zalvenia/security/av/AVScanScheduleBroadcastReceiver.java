package com.zalvenia.security.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.helpers.MOD;

/** The scheduled scan's alarm: starts a scan as the notification's antivirus button does, and sets the next alarm. */
public class AVScanScheduleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent scan = new Intent(context, MainActivity.class);
        scan.setAction("n_antivirus");
        scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(scan);

        MOD.setupScheduledAVTask(context, true);
    }
}
