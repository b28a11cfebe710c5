package com.zalvenia.security.components.webfilter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

/**
 * The web filter button of the ongoing notification: switches the filter, or opens the web filter
 * screen when the accessibility service must be enabled first, then rebuilds the notification.
 */
public class NotifWebfilterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SP.init(context);
        if (SP.getWebFilterEnabled()) {
            SP.setWebFilterEnabled(false);
        } else if (ZasNewWebFilter.isAccessibilityEnabled(context)) {
            SP.setWebFilterEnabled(true);
        } else {
            Intent main = new Intent(context, MainActivity.class);
            main.setAction("n_webfilter");
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
        MOD.setupZalveniaCustomNotification(context);
    }
}
