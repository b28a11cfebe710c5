package com.zalvenia.security.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvenia.security.components.antitheft.AntitheftFrag;

/**
 * At the phone's start: the anti-theft SIM check, and the scheduled scan's alarm set again, as
 * alarms do not outlive a restart.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MOD.init(context);
        AntitheftFrag.checkSIMNumber(context);
        MOD.setupScheduledAVTask(context);
    }
}
