package com.zalvenia.security.components.blacklist;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.zalvenia.security.R;

/**
 * Lists the calls of the call log, newest first; the one picked opens the edit screen to be added.
 */
public class BLAddFromCallLogFrag extends BLAddFromContactsFrag {

    @Override
    public int getTitle() {
        return R.string.from_call_log;
    }

    @Override
    protected Cursor query(ContentResolver resolver) {
        return resolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER},
                null, null, CallLog.Calls.DATE + " DESC");
    }
}
