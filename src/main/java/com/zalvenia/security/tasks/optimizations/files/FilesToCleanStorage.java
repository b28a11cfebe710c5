package com.zalvenia.security.tasks.optimizations.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesToCleanStorage {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public void add(String packageKey, File file) {
    }

    public List<String> getAllFilesAsArray() {
        return new ArrayList<>();
    }
}
