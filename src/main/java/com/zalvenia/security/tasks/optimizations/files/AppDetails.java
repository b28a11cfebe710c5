/*
 * Asks MOD.getInstalledPackages for the installed apps with flags 0 and copies each package name
 * into a PackageInfoStruct, keeping the order of the list it gets back.
 */
package com.zalvenia.security.tasks.optimizations.files;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zalvenia.security.helpers.MOD;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages, for the optimize scan.
 */
public class AppDetails {
    private Context context;

    /**
     * Holds only the package name, one instance per installed app.
     */
    public static class PackageInfoStruct {
        public String pname;
    }

    public AppDetails(Context context) {
        this.context = context;
    }

    public ArrayList<PackageInfoStruct> getPackages() {
        ArrayList<PackageInfoStruct> res = new ArrayList<>();
        List<ApplicationInfo> apps = MOD.getInstalledPackages(context, 0);
        for (int i = 0; i < apps.size(); i++) {
            PackageInfoStruct pis = new PackageInfoStruct();
            pis.pname = apps.get(i).packageName;
            res.add(pis);
        }
        return res;
    }
}
