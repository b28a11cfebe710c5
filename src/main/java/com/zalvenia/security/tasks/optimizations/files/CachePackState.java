/*
 * Forwards package statistics delivered through the platform's package stats callback to an
 * optimize fragment. The fragment is held only weakly, so a result that arrives after the fragment
 * has been collected is dropped; the success flag is ignored.
 */
package com.zalvenia.security.tasks.optimizations.files;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.zalvenia.security.components.BaseOptimizeFrag;

import java.lang.ref.WeakReference;

public class CachePackState extends IPackageStatsObserver.Stub {
    private final WeakReference<BaseOptimizeFrag> fragmentRef;

    public CachePackState(BaseOptimizeFrag fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {
        BaseOptimizeFrag frag = fragmentRef.get();
        if (frag != null) frag.onPackageStasGetterComplete(pStats);
    }
}
