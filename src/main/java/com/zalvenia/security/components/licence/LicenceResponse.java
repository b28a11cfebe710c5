/*
 * Holds the outcome of a licence request: an OK flag, a message, the expiry, activation and
 * server-time strings, a test-licence flag and the raw text. The two-argument constructor takes
 * the status explicitly and reads dates only when it is true. The one-argument constructor derives
 * status and message from the error and success fields of a JSON reply. Callers may localise the
 * message with updateTexts and then read the results through the getters.
 */
package com.zalvenia.security.components.licence;

import android.content.Context;

import com.zalvenia.security.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenceResponse {
    private String dateString;
    private String dateStartString;
    private String ctime;

    private String raw;
    private String message;
    /**
     * Starts true, so a reply to the one-argument constructor that is valid JSON but has neither
     * error nor success equal to 1 counts as OK, with no message or dates.
     */
    private boolean status = true;
    private boolean testLicence = false;

    public LicenceResponse(boolean status, String resp) {
        this.status = status;
        this.raw = resp;

        // When resp is not JSON, as with the fixed "Unexpected error" text, parsing fails, the
        // date fields stay null and status keeps the value passed in.
        try {
            JSONObject json = new JSONObject(resp);

            if (status) {
                dateString = json.getString("expires");
                dateStartString = json.getString("activate");
                ctime = json.getString("time");
            } else {
                // Failed responses get epoch dates, formatted by Date.toString in the device's
                // time zone.
                dateString = new Date(0).toString();
                dateStartString = new Date(0).toString();
                ctime = new Date(0).toString();
            }
            testLicence = json.optBoolean("test_license", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LicenceResponse(String resp) {
        this.raw = resp;
        JSONObject json;
        try {
            json = new JSONObject(resp);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The error and success checks are separate, so if both are 1 the success block runs last
        // and its status and message win.
        try {
            if (json.getInt("error") == 1) {
                status = false;
                message = json.getString("errorMessage");
            }
        } catch (JSONException e) {
            // do nothig
        }

        try {
            if (json.getInt("success") == 1) {
                status = true;
                message = json.getString("successMessage");

                // A missing expires, time or activate field throws partway through, and the fields
                // assigned before it, including status and message, keep their values.
                dateString = json.getString("expires");
                ctime = json.getString("time");
                dateStartString = json.getString("activate");
                testLicence = json.optBoolean("test_license", false);
            }
        } catch (JSONException e) {
            // do nothig
        }
    }

    public void updateTexts(Context ctx) {
        // Only this exact English server message is replaced; any other message is left as the
        // server sent it.
        if ("License has expired".equals(message)) {
            message = ctx.getString(R.string.licence_expired_msg);
        }
    }

    public boolean isOK() {
        return status;
    }

    public boolean isTestLicence() {
        return testLicence;
    }

    @Override
    public String toString() {
        // Shows the raw text as received, not the parsed fields.
        return String.format("LicenceResponse: %s", raw);
    }

    public String getMessage() {
        return message;
    }

    public String getExpiration() {
        return dateString;
    }

    public String getStartDate() {
        return dateStartString;
    }

    public String getTime() {
        return ctime;
    }
}
