package com.zalvenia.security.components.blacklist;


public class BLContact {
    // SKELETON: compiles only; its job's issue writes the behaviour.
    public String name;
    public String number;
    public boolean blockSMS;

    public boolean isBlocked(String incomingNumber) {
        return false;
    }
}
