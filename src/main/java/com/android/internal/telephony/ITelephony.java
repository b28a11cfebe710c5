package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * The hidden telephony interface as apps of this era declared it for themselves: the two calls
 * PhoneCallStateListener makes on the object TelephonyManager.getITelephony() returns.
 */
public interface ITelephony {
    boolean endCall() throws RemoteException;

    void silenceRinger() throws RemoteException;
}
