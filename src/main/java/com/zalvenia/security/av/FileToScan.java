package com.zalvenia.security.av;

import java.io.File;

/** A file to scan; for an installed app's APK (or the dex taken from it) also its package name. */
public class FileToScan extends File {
    public String packageName;
    public File rootFile;

    public FileToScan(String parent, String child) {
        super(parent, child);
    }

    public FileToScan(String path) {
        super(path);
    }

    public FileToScan apk(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
