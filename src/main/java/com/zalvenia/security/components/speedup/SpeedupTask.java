package com.zalvenia.security.components.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.util.List;

/**
 * The speed-up clean that the screen, the notification shortcut and the receiver share: in the
 * background it ends the background processes of every other installed app, and returns how much
 * free memory that gained. By default the result is told in a toast.
 */
public class SpeedupTask extends AsyncTask<Void, Void, Long> {
    protected final Context ctx;

    public SpeedupTask(Context context) {
        ctx = context.getApplicationContext();
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        long availBefore = getMemoryInfo(ctx).availMem;
        List<ApplicationInfo> apps = MOD.getInstalledPackages(ctx, 0);
        for (int i = 0; i < apps.size(); i++) {
            String pname = apps.get(i).packageName;
            if (!pname.equals(ctx.getPackageName())) {
                am.killBackgroundProcesses(pname);
            }
        }
        return getMemoryInfo(ctx).availMem - availBefore;
    }

    /** The freed size as the result line; a drop in free memory shows as 0 B. */
    public String getResultText(Long freed) {
        return String.format(ctx.getString(R.string.ram_freed_s), MOD.convertToStringRepresentation(freed));
    }

    @Override
    protected void onPostExecute(Long freed) {
        // The shortcut and the receiver may run in a process that MainActivity never set up.
        if (!SP.initialized) SP.init(ctx);
        MOD.showToast(ctx, getResultText(freed));
    }
}
