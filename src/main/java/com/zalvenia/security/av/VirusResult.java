package com.zalvenia.security.av;

import java.io.File;

public class VirusResult {
    // SKELETON: compiles only; its job's issue writes the behaviour.
    public boolean isAPK;
    public String packageName;

    public File getFile() {
        return null;
    }

    public VirusSignature getVirusSgnature() {
        return null;
    }
}
