package com.zalvenia.security.tasks.optimizations.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Files found by one scan pattern, grouped by the package key the pattern captured.
 */
public class FilesToCleanStorage {
    private HashMap<String, ArrayList<File>> files = new HashMap<>();

    public void add(String packageKey, File file) {
        ArrayList<File> pkgFiles = files.get(packageKey);
        if (pkgFiles == null) {
            pkgFiles = new ArrayList<>();
            files.put(packageKey, pkgFiles);
        }
        pkgFiles.add(file);
    }

    /** The files of one package key; empty when none was found. */
    public List<File> getFiles(String packageKey) {
        ArrayList<File> pkgFiles = files.get(packageKey);
        return pkgFiles == null ? new ArrayList<File>() : pkgFiles;
    }

    /** The paths of all files, of every package key. */
    public List<String> getAllFilesAsArray() {
        List<String> res = new ArrayList<>();
        for (ArrayList<File> pkgFiles : files.values()) {
            for (File file : pkgFiles) {
                res.add(file.toString());
            }
        }
        return res;
    }
}
