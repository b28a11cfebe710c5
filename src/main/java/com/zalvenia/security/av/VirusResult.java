package com.zalvenia.security.av;

import java.io.File;

/** A threat found by a scan: an infected file, or an installed app (isAPK) with its APK. */
public class VirusResult {
    public boolean isAPK;
    public String packageName;
    private File file;
    private VirusSignature signature;

    public VirusResult(File file, String packageName, VirusSignature signature) {
        this.file = file;
        this.packageName = packageName;
        this.isAPK = packageName != null;
        this.signature = signature;
    }

    public File getFile() {
        return file;
    }

    public VirusSignature getVirusSgnature() {
        return signature;
    }
}
