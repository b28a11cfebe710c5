package com.zalvenia.security.tasks.optimizations.av;


public class AVScannerTask {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public boolean isForceCancelled() {
        return false;
    }
}
