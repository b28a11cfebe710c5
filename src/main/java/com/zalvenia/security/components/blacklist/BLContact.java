package com.zalvenia.security.components.blacklist;

import android.telephony.PhoneNumberUtils;

/**
 * One entry of the blacklist, stored with TinyDB under BLACKLIST_CONTACTS.
 */
public class BLContact {
    public String name;
    public String number;
    public boolean blockCalls;
    public boolean blockSMS;

    /** True when calls from this entry are blocked and incomingNumber is its number. */
    public boolean isBlocked(String incomingNumber) {
        return blockCalls && PhoneNumberUtils.compare(number, incomingNumber);
    }
}
