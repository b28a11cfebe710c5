/*
 * A list row that shows one package's name, icon and cleanable size next to a check box. Every
 * constructor inflates the data-bound layout into the row. init must come before the size and name
 * getters, which read the PackageStats it stores. init shows the raw package name at once and
 * starts a background task that later swaps in the app's icon and label.
 */
package com.zalvenia.security.tasks.optimizations.files;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvenia.security.R;
import com.zalvenia.security.databinding.OptimizeSingleAppBinding;
import com.zalvenia.security.helpers.MOD;

import java.lang.ref.WeakReference;

public class SinglePackageToClean extends LinearLayout {

    private OptimizeSingleAppBinding layout;

    private PackageStats packageStats;
    private long filesSize;

    public SinglePackageToClean(Context context) {
        super(context);
        setupViewXML();
    }

    public SinglePackageToClean(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViewXML();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SinglePackageToClean(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViewXML();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SinglePackageToClean(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViewXML();
    }

    protected void setupViewXML() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this row.
        layout = DataBindingUtil.inflate(vi, R.layout.optimize_single_app, this, true);
    }

    public void init(PackageStats ps, long filesSize) {
        packageStats = ps;
        this.filesSize = filesSize;
        layout.appName.setText(ps.packageName);
        // Loads the icon and label off the UI thread; the package name stays visible until
        // updateAppData replaces it.
        new AppIconAndLabelTask(getContext(), this).execute(ps.packageName);
    }

    public void setChecked(boolean val) {
        layout.appCb.setChecked(val);
    }

    public boolean isChecked() {
        return layout.appCb.isChecked();
    }

    /**
     * Cache bytes plus the files size passed to init, on every API level, unlike the displayed
     * size.
     */
    public long getAppSize() {
        return packageStats.cacheSize + filesSize;
    }

    public void setCBOnClickListenr(View.OnClickListener ocl) {
        layout.appCb.setOnClickListener(ocl);
    }

    public String getPackageName() {
        return packageStats.packageName;
    }

    /**
     * Holds the context and the row weakly so a pending load does not keep a discarded row alive.
     */
    private class AppIconAndLabelTask extends AsyncTask<String, Void, AppData> {
        private WeakReference<Context> ctx;
        private WeakReference<SinglePackageToClean> item;

        public AppIconAndLabelTask(Context context, SinglePackageToClean item) {
            ctx = new WeakReference<>(context);
            this.item = new WeakReference<>(item);
        }

        @Override
        protected AppData doInBackground(String... strings) {
            String pname = strings[0];
            AppData res = new AppData();
            try {
                res.appIco = ctx.get().getPackageManager().getApplicationIcon(pname);
                res.appName = ctx.get().getPackageManager().getApplicationLabel(ctx.get().getPackageManager().getApplicationInfo(pname, 0)).toString();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Gone since the scan: the row still shows the package name and its size.
                res.appIco = ctx.get().getPackageManager().getDefaultActivityIcon();
                res.appName = pname;
            }
            return res;
        }

        @Override
        protected void onPostExecute(AppData appData) {
            super.onPostExecute(appData);
            SinglePackageToClean row = item.get();
            // The row may have been collected by the time loading ends; in that case the result is
            // dropped.
            if (row != null) row.updateAppData(appData);
        }
    }

    private class AppData {
        public Drawable appIco;
        public String appName;
    }

    private void updateAppData(AppData appData) {
        // With no icon the row keeps the package name, and the size text is not set.
        if (appData.appIco != null) {
            layout.appIcon.setImageDrawable(appData.appIco);
            layout.appName.setText(appData.appName);
            long size = filesSize + packageStats.cacheSize;
            // From Android M the cache size is left out, so only filesSize is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                size = filesSize;
            }
            // Sizes up to 8193 bytes display as zero: before M, 5000 file bytes plus 2000 cache
            // bytes is 7000, which is shown as 0.
            if (size <= 8193) size  = 0;

            layout.appCacheSize.setText(MOD.convertToStringRepresentation(size));
        }
    }
}
