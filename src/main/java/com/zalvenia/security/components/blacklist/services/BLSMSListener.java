/*
 * Handles incoming SMS broadcasts and posts a status-bar notification when a message comes from a
 * contact marked to block SMS. Nothing happens unless SP.getBlackListEnabled() is true and the
 * SMS_RECEIVED action arrives with an extras bundle. Each PDU is decoded in turn, and its sender
 * is matched against a freshly loaded contact list. The first match posts the notification and
 * stops handling of the remaining PDUs.
 */
package com.zalvenia.security.components.blacklist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.zalvenia.security.R;
import com.zalvenia.security.components.blacklist.BLContact;
import com.zalvenia.security.components.blacklist.BlacklistFrag;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.util.ArrayList;

public class BLSMSListener extends BroadcastReceiver {

    private ArrayList<BLContact> contacts;

    @Override
    public void onReceive(Context context, Intent intent) {

        MOD.init(context);

        // Checked before the action, so a disabled list skips all parsing.
        if (!SP.getBlackListEnabled()) return;

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                try {
                    // A missing pdus extra leaves pdus null, and the length access then throws;
                    // the broad catch below absorbs it and no notification is shown.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        msgs[i] = SmsMessage.createFromPdu(pdu);
                        String msg = msgs[i].getMessageBody();
                        String incomingNumber = msgs[i].getOriginatingAddress();

                        MOD.init(context);
                        // The list is reloaded for each PDU, so list edits apply from the next
                        // message onward.
                        contacts = BlacklistFrag.getContacts(context);

                        if (isBadSMS(incomingNumber, msg)) {
                            MOD.showStatusBarNotification(context, context.getString(R.string.bad_sms));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isBadSMS(String incomingNumber, String msg) {
        boolean ret = false;
        for (int i = 0; i < contacts.size(); i++) {
            BLContact contact = contacts.get(i);
            if (contact.blockSMS) {
                // Matching is exact string equality with the stored number or name, unlike the
                // isBlocked check used for calls; for example, +15550100 does not match a stored
                // 15550100.
                if (contact.number.equals(incomingNumber) || contact.name.equals(incomingNumber)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
