package com.zalvenia.security.tasks.optimizations.files;

import android.content.Context;
import java.util.ArrayList;

public class AppDetails {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public static class PackageInfoStruct {
        public String pname;
    }

    public AppDetails(Context context) {
    }

    public ArrayList<PackageInfoStruct> getPackages() {
        return new ArrayList<>();
    }
}
