package com.zalvenia.security.helpers;

import com.zalvenia.security.components.licence.LicenceResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence as last reported by the licence server. Without any report it is EXPIRED, so the
 * paid modules stay locked until the server grants a licence.
 */
public class ZLicence {

    public enum Status {
        ACTIVE, EXPIRED, TEST
    }

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private Status status = Status.EXPIRED;
    private long startDate;
    private long expiration;
    private long requestTime;

    public ZLicence() {
    }

    public ZLicence(LicenceResponse resp) {
        status = resp.isTestLicence() ? Status.TEST : Status.ACTIVE;
        startDate = parseDate(resp.getStartDate());
        expiration = parseDate(resp.getExpiration());
    }

    /** Dates come as epoch seconds or as text; what cannot be read counts as not given (0). */
    private static long parseDate(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim()) * 1000;
        } catch (NumberFormatException e) {
            // not epoch seconds
        }
        for (String f : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return 0;
    }

    private boolean isOutOfDate() {
        return expiration > 0 && System.currentTimeMillis() > expiration;
    }

    public boolean isActive() {
        return status == Status.ACTIVE && !isOutOfDate();
    }

    public boolean isExpired() {
        return status == Status.EXPIRED || isOutOfDate();
    }

    public Status getStatus() {
        return isOutOfDate() ? Status.EXPIRED : status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /** Whole days left until the expiration date, 0 when none is left or none is known. */
    public long getDuration() {
        if (expiration <= 0 || isOutOfDate()) {
            return 0;
        }
        return (expiration - System.currentTimeMillis() + DAY - 1) / DAY;
    }

    String toJson() {
        try {
            return new JSONObject().put("status", status.name()).put("start", startDate)
                    .put("expires", expiration).put("request", requestTime).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    static ZLicence fromJson(String s) {
        ZLicence zl = new ZLicence();
        if (s != null) {
            try {
                JSONObject json = new JSONObject(s);
                zl.status = Status.valueOf(json.getString("status"));
                zl.startDate = json.optLong("start");
                zl.expiration = json.optLong("expires");
                zl.requestTime = json.optLong("request");
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return zl;
    }
}
