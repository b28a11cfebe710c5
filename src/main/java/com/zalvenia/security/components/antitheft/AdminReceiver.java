package com.zalvenia.security.components.antitheft;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvenia.security.helpers.SP;

/**
 * The device administrator of the anti-theft module (policies in res/xml/device_admin.xml: lock,
 * password reset and data wipe), enabled by the user from the security settings that the anti-theft admin
 * dialog opens. It stores whether it is active, and AntitheftFrag reports the change on its next
 * resume.
 */
public class AdminReceiver extends DeviceAdminReceiver
{
    @Override
    public void onEnabled(Context context, Intent intent)
    {
        setDeviceAdmin(context, true);
    }

    @Override
    public void onDisabled(Context context, Intent intent)
    {
        setDeviceAdmin(context, false);
    }

    private void setDeviceAdmin(Context context, boolean enabled)
    {
        if (!SP.initialized) SP.init(context);
        SP.setDeviceAdmin(enabled);
        AntitheftFrag.needTrackDeviceAdmin = true;
    }
}
