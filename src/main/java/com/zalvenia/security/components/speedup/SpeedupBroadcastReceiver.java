package com.zalvenia.security.components.speedup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the speed-up clean for the n_speedup action and tells the result in a toast.
 */
public class SpeedupBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the broadcast alive until the clean has finished.
        final PendingResult result = goAsync();
        new SpeedupTask(context) {
            @Override
            protected void onPostExecute(Long freed) {
                super.onPostExecute(freed);
                result.finish();
            }
        }.execute();
    }
}
