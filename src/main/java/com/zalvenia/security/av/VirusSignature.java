package com.zalvenia.security.av;


public class VirusSignature {
    // SKELETON: compiles only; its job's issue writes the behaviour.
    public String hash;
    public String fileType;
    public String hashType;
    public String riskType;
    public String virusName;
}
