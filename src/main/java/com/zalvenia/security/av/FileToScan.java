package com.zalvenia.security.av;

import java.io.File;

public class FileToScan extends File {
    // SKELETON: compiles only; its job's issue writes the behaviour.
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
