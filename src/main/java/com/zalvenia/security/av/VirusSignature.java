package com.zalvenia.security.av;

/** One database entry that a scanned file matched: its hash and the virus name the database gives it. */
public class VirusSignature {
    public String hash;
    public String fileType;
    public String hashType;
    public String riskType;
    public String virusName;
}
