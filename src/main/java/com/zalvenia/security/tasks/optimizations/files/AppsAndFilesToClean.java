package com.zalvenia.security.tasks.optimizations.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppsAndFilesToClean {
    // SKELETON: compiles only; its job's issue writes the behaviour.
    public ArrayList<String> apps;
    public FilesToCleanStorage stage1Files;
    public FilesToCleanStorage stage2Files;
    public FilesToCleanStorage stage3Files;

    public long getAppTotalSize(String packageName) {
        return 0;
    }

    public List<File> getAppsFiles(String packageName) {
        return new ArrayList<>();
    }
}
