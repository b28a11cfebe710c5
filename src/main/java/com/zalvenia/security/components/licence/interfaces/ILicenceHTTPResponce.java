package com.zalvenia.security.components.licence.interfaces;

import android.content.Context;

import com.zalvenia.security.components.licence.LicenceResponse;

/** Who asks LicenceChecker for a check: gives the device id and context and takes the reply. */
public interface ILicenceHTTPResponce {
    String getDeviceId_2();

    Context getContext();

    void onLicenceResponse(LicenceResponse response);
}
