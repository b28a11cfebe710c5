package com.zalvenia.security.components.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.util.Locale;

/**
 * Carries out the anti-theft commands sent by SMS (category "SMS commands"): a message of a
 * command word and the anti-theft password, e.g. "LOCATE 4712", case of the word aside. Nothing
 * is done while anti-theft or the SMS category is off, for a wrong password or an unknown word.
 * The handlers keep their own category checks.
 */
public class ATSMSListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        MOD.init(context);

        if (!SP.getATCategory("AT_ENABLED") || !SP.getATCategory("AT_SMS")) return;

        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.get("pdus") == null) return;

        // The parts of a message are joined before the command is read.
        String body = "";
        for (Object pdu : (Object[]) bundle.get("pdus")) {
            body += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
        }
        String[] words = body.trim().split("\\s+");
        if (words.length == 2 && words[1].equals(SP.getAntitheftPassword())) {
            runCommand(context, words[0].toUpperCase(Locale.ROOT));
        }
    }

    private void runCommand(Context context, String command) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        switch (command) {
            case "LOCATE":
                AntitheftFrag.getLastKnownGPSLocation(context);
                break;
            case "ALARM":
                AntitheftFrag.playNotification(context);
                break;
            case "STOP":
                AntitheftFrag.stopNotification(context);
                break;
            case "PHOTO":
                Intent photo = new Intent(context, MainActivity.class);
                photo.setAction("photo");
                photo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(photo);
                break;
            case "LOCK":
                // as checkSIMNumber does: the device password becomes the anti-theft password
                if (SP.getATCategory("AT_LOCK") && SP.isDeviceAdmin()) {
                    dpm.resetPassword(SP.getAntitheftPassword(), 0);
                    dpm.lockNow();
                }
                break;
            case "WIPE":
                if (SP.getATCategory("AT_WIPE") && SP.isDeviceAdmin()) {
                    dpm.wipeData(0);
                }
                break;
        }
    }
}
