package com.zalvenia.security.tasks.optimizations.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of the optimize scan: the installed packages and the files of the three scan stages.
 */
public class AppsAndFilesToClean {
    public ArrayList<String> apps;
    public FilesToCleanStorage stage1Files;
    public FilesToCleanStorage stage2Files;
    public FilesToCleanStorage stage3Files;

    /** Total length of the package's files over the three stages. */
    public long getAppTotalSize(String packageName) {
        long size = 0;
        for (File file : getAppsFiles(packageName)) {
            size += file.length();
        }
        return size;
    }

    public List<File> getAppsFiles(String packageName) {
        List<File> files = new ArrayList<>();
        files.addAll(stage1Files.getFiles(packageName));
        files.addAll(stage2Files.getFiles(packageName));
        files.addAll(stage3Files.getFiles(packageName));
        return files;
    }
}
