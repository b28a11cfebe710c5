package com.zalvenia.security.helpers;

/** Stages of the optimize screen. */
public enum PartState {
    START, PROGRESS, DONE_APPS_READY, DONE
}
