package com.zalvenia.security.av;

/** The hash of a scanned file; localPos is the matching hash's place in the database (-42 for EICAR). */
public class ScannedFile {
    public String hash;
    public int localPos;
    public FileToScan file;

    public ScannedFile(String hash, FileToScan file) {
        this.hash = hash;
        this.file = file;
    }
}
