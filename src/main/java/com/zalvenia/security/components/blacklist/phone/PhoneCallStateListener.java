/*
 * Ends incoming calls from numbers on the blocked-contact list, with the ring stream muted while
 * this happens. The constructor and every state change first make sure the static contact list and
 * enabled flag are loaded. They are loaded only while contacts is null, so all instances share one
 * list per process. On RINGING the number is matched against each contact through isBlocked. On a
 * match the hidden ITelephony interface is obtained from TelephonyManager to silence the ringer
 * and end the call.
 */
package com.zalvenia.security.components.blacklist.phone;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.zalvenia.security.components.blacklist.BLContact;
import com.zalvenia.security.components.blacklist.BlacklistFrag;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PhoneCallStateListener extends PhoneStateListener {

    /**
     * Shared by all listener instances and filled on first use; null means not yet loaded, and an
     * empty list means no number is treated as blocked.
     */
    public static ArrayList<BLContact> contacts = null;
    /**
     * Read together with contacts and only while contacts is null, so once the list has been
     * loaded a later change of the setting is not re-read by checkBlockedContactsList.
     */
    public static boolean blackListEnabled;
    private Context context;

    public PhoneCallStateListener(Context context) {
        super();
        this.context = context;
        checkBlockedContactsList();
    }

    /**
     * MOD.init(context) runs before both reads and uses the context of whichever listener triggers
     * the load.
     */
    private void checkBlockedContactsList() {
        if (contacts == null) {
            MOD.init(context);
            contacts = BlacklistFrag.getContacts(context);
            blackListEnabled = SP.getBlackListEnabled();
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Checked again here in case contacts was set back to null after construction, so the
        // ringing branch has a loaded list to scan.
        checkBlockedContactsList();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Only RINGING is acted on, and the list is scanned only when blocking is enabled,
                // because && short-circuits.
                if (blackListEnabled && isIncomingNumberIsBlackListed(incomingNumber)) {
                    // The ring stream is muted before the call is ended so the blocked call is not
                    // heard. It is unmuted below whatever ending the call does.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamMute(AudioManager.STREAM_RING, true);

                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Class<?> classTelephonyManager;
                    try {
                        // ITelephony is hidden, so it is reached through reflection to end the call
                        classTelephonyManager = Class.forName(telephonyManager.getClass().getName());
                        // The method is looked up on the runtime class of the manager instance; if
                        // it is absent, NoSuchMethodException is caught, the call is not ended,
                        // and the finally block still unmutes the ring stream.
                        Method method = classTelephonyManager.getDeclaredMethod("getITelephony");
                        method.setAccessible(true);
                        ITelephony telephonyService0 = (ITelephony) method.invoke(telephonyManager);
                        MOD.w("Blocking " + incomingNumber);
                        ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
                        try {
                            // Silencing has its own try so that a RemoteException or
                            // SecurityException here still lets endCall run.
                            telephonyService.silenceRinger();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        telephonyService.endCall();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } finally {
                        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                    }
                }
                break;
        }
        // The superclass handler is invoked for every state, after the local handling.
        super.onCallStateChanged(state, incomingNumber);
    }

    /**
     * Linear scan that stops at the first contact whose isBlocked accepts the number; with an
     * empty list the loop never runs and the result is false.
     */
    private boolean isIncomingNumberIsBlackListed(String incomingNumber) {
        boolean ret = false;
        for (int i = 0; i < contacts.size(); i++) {
            BLContact contact = contacts.get(i);
            // Logs one line per contact checked, and calls isBlocked a second time to build the
            // message.
            MOD.w("checking block: %d %s %s %b",
                    contacts.size(),
                    incomingNumber,
                    contact.number,
                    contact.isBlocked(incomingNumber)
            );
            if (contact.isBlocked(incomingNumber) == true) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
