package com.zalvenia.security.components.webfilter.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

public class ZasNewWebFilter extends AccessibilityService {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public static boolean isAccessibilityEnabled(Context ctx) {
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
