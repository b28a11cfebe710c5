package com.zalvenia.security.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AVScanScheduleBroadcastReceiver extends BroadcastReceiver {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
