package com.zalvenia.security.helpers;

import android.content.Context;

/**
 * Stand-in for the analytics service the app reported to, which is not rebuilt here: each event
 * is handed to MOD.w with its category, whose writer the first commit leaves empty, so nothing
 * is recorded.
 */
public class GA {

    public static void general(Context ctx, String event) {
        send("general", event);
    }

    public static void opt(Context ctx, String event) {
        send("optimize", event);
    }

    public static void atheft(Context ctx, String event) {
        send("antitheft", event);
    }

    private static void send(String category, String event) {
        MOD.w("GA %s: %s", category, event);
    }
}
