package com.zalvenia.security.helpers;

import android.content.Context;
import java.util.ArrayList;

public class TinyDB {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public TinyDB(Context context) {
    }

    public ArrayList<?> getListObject(String key, Class<?> cls) {
        return new ArrayList<>();
    }
}
