package com.zalvenia.security.av;


public class ScannedFile {
    // SKELETON: compiles only; its job's issue writes the behaviour.
    public String hash;
    public int localPos;
    public FileToScan file;

    public ScannedFile(String hash, FileToScan file) {
        this.hash = hash;
        this.file = file;
    }
}
